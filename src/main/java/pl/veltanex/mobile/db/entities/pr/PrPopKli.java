/*
 * Record pairing a PrKli selector with a string wartosc, linked to another record by promoId. It
 * has no logic beyond its accessors.
 */
package pl.veltanex.mobile.db.entities.pr;

import pl.veltanex.mobile.db.entities.pr.st.PrKli;

public class PrPopKli {
    private long id;
    private long promoId;
    private PrKli kli;
    private String wartosc;

    public PrPopKli() {
    }

    public PrPopKli(PrKli kli, String wartosc) {
        this.kli = kli;
        this.wartosc = wartosc;
    }

    public PrKli getKli() {
        return kli;
    }

    public void setKli(PrKli kli) {
        this.kli = kli;
    }

    /**
     * Resolves the int by ordinal in PrKli.values(), so reordering the enum changes which constant
     * a stored number means. An out-of-range index throws ArrayIndexOutOfBoundsException.
     */
    public void setKli(int id) {
        this.kli = PrKli.values()[id];
    }

    public String getWartosc() {
        return wartosc;
    }

    public void setWartosc(String wartosc) {
        this.wartosc = wartosc;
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
}
