/*
 * Mutable record of long ids, a sequence number lp, a type string and a long data value, read and
 * written through accessors. setNieplanowanaId is the only method with logic: it derives id from
 * data, idMio and the current minute, so data and idMio must be set before it is called.
 */
package pl.veltanex.mobile.db.entities;

import java.text.SimpleDateFormat;
import java.util.Date;

import pl.veltanex.mobile.tools.conv.StringUtil;

public class Wizyta {
    private long id;
    private long idKli;
    private long idMio;
    private long lp;
    private String typ;
    private long data;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getIdKli() {
        return idKli;
    }

    public void setIdKli(long idKli) {
        this.idKli = idKli;
    }

    public long getIdMio() {
        return idMio;
    }

    public void setIdMio(long idMio) {
        this.idMio = idMio;
    }

    public long getLp() {
        return lp;
    }

    public void setLp(long lp) {
        this.lp = lp;
    }

    public String getTyp() {
        return typ;
    }

    public void setTyp(String typ) {
        this.typ = typ;
    }

    public long getData() {
        return data;
    }

    public void setData(long data) {
        this.data = data;
    }

    /**
     * Keeps the decimal digits of data after the first three, appends idMio as passed through
     * StringUtil.lpad with '0' and 10, appends the local HHmm time, and parses the whole string as
     * a long. A data value shorter than three characters throws, and two calls in the same minute
     * give the same id.
     */
    public void setNieplanowanaId() {
        String tm = new SimpleDateFormat("HHmm").format(new Date());
        this.id = Long.parseLong(""+String.valueOf(data).substring(3) +  StringUtil.lpad("" + this.idMio, '0', 10) + tm  + "") ;
    }
}
