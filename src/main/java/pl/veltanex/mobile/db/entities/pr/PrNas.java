/*
 * Record with a PrNasTyp, a string wartosc and three doubles, linked to another record by promoId.
 * matches tests a product id against this entry: it loads the Towar through TowarSelectHelper and
 * compares either the id itself or one of the Towar's fields with wartosc, depending on the type.
 */
package pl.veltanex.mobile.db.entities.pr;

import android.database.sqlite.SQLiteDatabase;

import pl.veltanex.mobile.db.entities.Towar;
import pl.veltanex.mobile.db.entities.pr.st.PrNasTyp;
import pl.veltanex.mobile.db.helpers.TowarSelectHelper;
import pl.veltanex.mobile.tools.conv.StringUtil;

public class PrNas {
    private long id;
    private long promoId;
    private PrNasTyp typ;
    private String wartosc;
    private double liczba;
    private double liczba2;
    private double liczba3;

    public PrNas() {
    }

    public PrNas(PrNasTyp typ, String wartosc, double liczba, double liczba2, double liczba3) {
        this.typ = typ;
        this.wartosc = wartosc;
        this.liczba = liczba;
        this.liczba2 = liczba2;
        this.liczba3 = liczba3;
    }

    public PrNasTyp getTyp() {
        return typ;
    }

    public void setTyp(PrNasTyp typ) {
        this.typ = typ;
    }

    /**
     * Maps a stored int to the enum by ordinal position, so the result depends on the declaration
     * order of PrNasTyp. An index outside 0 to values().length-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setTyp(int id) {
        this.typ = PrNasTyp.values()[id];
    }

    public String getWartosc() {
        return wartosc;
    }

    public void setWartosc(String wartosc) {
        this.wartosc = wartosc;
    }

    public double getLiczba() {
        return liczba;
    }

    public void setLiczba(double liczba) {
        this.liczba = liczba;
    }

    public double getLiczba2() {
        return liczba2;
    }

    public void setLiczba2(double liczba2) {
        this.liczba2 = liczba2;
    }

    public long getPromoId() {
        return promoId;
    }

    public void setPromoId(long promoId) {
        this.promoId = promoId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * The Towar is fetched before the switch for every type, even for CONST_PRICE, which only
     * compares wartosc with the decimal form of idTow; for example, wartosc "123" matches idTow
     * 123. The two percent types run StringUtil.like on the product's group or producer. Any other
     * type returns false, and a null typ throws NullPointerException at the switch.
     */
    public boolean matches(SQLiteDatabase db, long idTow) {

        Towar towar = TowarSelectHelper.getTowar(db, idTow);
        switch (getTyp()) {
            case CONST_PRICE:
                return wartosc.equals("" + idTow);
            case GROUP_PERCENT:
                return StringUtil.like(towar.getGrupa(), wartosc);
            case PROD_PERCENT:
                return StringUtil.like(towar.getToProduc(), wartosc);
            default:
                return false;
        }

    }

    public double getLiczba3() {
        return liczba3;
    }

    public void setLiczba3(double liczba3) {
        this.liczba3 = liczba3;
    }
}
