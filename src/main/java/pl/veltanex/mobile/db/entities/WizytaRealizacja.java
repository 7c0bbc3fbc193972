/*
 * Mutable record that carries the id, data, idKli, idMio and typ of a Wizyta together with
 * koordynaty, dystans, doWeryfikacji, zamId, powodId, sent, dtStart and dtKoniec. The copying
 * constructor seeds it from a Wizyta, and every other field is filled through setters.
 */
package pl.veltanex.mobile.db.entities;

public class WizytaRealizacja {
    private long id;
    private long idKli;
    private long idMio;
    private String typ;
    private long data;
    private String koordynaty;
    private double dystans;
    private long doWeryfikacji;
    private long zamId;
    private long powodId;
    /**
     * Held as a long, not a boolean. Both constructors leave it at 0.
     */
    private long sent;
    private long dtStart;
    private long dtKoniec;

    /**
     * Leaves every field at its Java default: 0 for the numeric fields and null for typ and
     * koordynaty.
     */
    public WizytaRealizacja(){}

    /**
     * Copies id, data, idKli, idMio and typ from the given Wizyta. The Wizyta's lp has no field
     * here and is dropped, and a null wizyta throws NullPointerException at the first getter call.
     */
    public WizytaRealizacja(Wizyta wizyta){
        this.id = wizyta.getId();
        this.data = wizyta.getData();
        this.idKli =wizyta.getIdKli();
        this.idMio = wizyta.getIdMio();
        this.typ = wizyta.getTyp();
        this.sent = 0;
    }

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

    public String getKoordynaty() {
        return koordynaty;
    }

    public void setKoordynaty(String koordynaty) {
        this.koordynaty = koordynaty;
    }

    public double getDystans() {
        return dystans;
    }

    public void setDystans(double dystans) {
        this.dystans = dystans;
    }

    public long getDoWeryfikacji() {
        return doWeryfikacji;
    }

    public void setDoWeryfikacji(long doWeryfikacji) {
        this.doWeryfikacji = doWeryfikacji;
    }

    public long getDtStart() {
        return dtStart;
    }

    public void setDtStart(long dtStart) {
        this.dtStart = dtStart;
    }

    public long getDtKoniec() {
        return dtKoniec;
    }

    public void setDtKoniec(long dtKoniec) {
        this.dtKoniec = dtKoniec;
    }

    public long getZamId() {
        return zamId;
    }

    public void setZamId(long zamId) {
        this.zamId = zamId;
    }

    public long getPowodId() {
        return powodId;
    }

    public void setPowodId(long powodId) {
        this.powodId = powodId;
    }

    public long getSent() {
        return sent;
    }

    public void setSent(long sent) {
        this.sent = sent;
    }
}
