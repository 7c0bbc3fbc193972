/*
 * Record that selects positions by a PrTow selector and wartosc, with a unit PrTowJm, two
 * quantities and the ints grp and mlt. sumIloscWartosc walks a list of GenericPozycja and filters
 * it twice, first by each position's selected promotions and then by the selector. It adds up the
 * quantity of each kept position scaled to the requested unit, loading Towar rows through
 * TowarSelectHelper when the position itself does not hold the needed data.
 */
package pl.veltanex.mobile.db.entities.pr;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import pl.veltanex.mobile.db.entities.GenericPozycja;
import pl.veltanex.mobile.db.entities.Towar;
import pl.veltanex.mobile.db.entities.pr.st.PrTow;
import pl.veltanex.mobile.db.entities.pr.st.PrTowJm;
import pl.veltanex.mobile.db.helpers.TowarSelectHelper;
import pl.veltanex.mobile.tools.conv.StringUtil;

public class PrPopTow {
    private long id;
    private long promoId;
    /**
     * Defaults to JM, so an instance built with the no-argument constructor already has a unit
     * before setJm is called.
     */
    private PrTowJm jm = PrTowJm.JM;
    private PrTow tow;
    private String wartosc;
    private double ilosc;
    private double ilosc2;
    private int grp;
    private int mlt;

    public PrPopTow() {
    }

    public PrPopTow(PrTow tow, String wartosc, PrTowJm jm, double ilosc, double ilosc2, int grp, int mlt) {
        this.tow = tow;
        this.wartosc = wartosc;
        this.jm = jm;
        this.ilosc = ilosc;
        this.ilosc2 = ilosc2;
        this.grp = grp;
        this.mlt = mlt;
    }

    public PrTow getTow() {
        return tow;
    }

    public void setTow(PrTow tow) {
        this.tow = tow;
    }

    /**
     * setTow(int) and setJm(int) both resolve by enum ordinal, so stored numbers follow
     * declaration order and out-of-range values throw ArrayIndexOutOfBoundsException.
     */
    public void setTow(int id) {
        this.tow = PrTow.values()[id];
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

    public PrTowJm getJm() {
        return jm;
    }

    public void setJm(int id) {
        this.jm = PrTowJm.values()[id];
    }

    public void setJm(PrTowJm jm) {
        this.jm = jm;
    }

    public double getIlosc() {
        return ilosc;
    }

    public void setIlosc(double ilosc) {
        this.ilosc = ilosc;
    }

    /**
     * Takes the unit from the prTowJm argument, not from the jm field, and matches positions with
     * this object's tow and wartosc. An empty poz gives 0.
     */
    public double sumIloscWartosc(SQLiteDatabase db, List<GenericPozycja> poz, PrTowJm prTowJm, long self, List<Long> promoIds) {
        double sum = 0;
        for (GenericPozycja pozycja : poz) {
            boolean brk = false;
            // A position is skipped if any of its selected promotion ids is neither self nor in
            // promoIds; a null promoIds allows only self. Any exception in this block, for example
            // from a null list, is swallowed and leaves the position counted.
            try {
                for (Long pr : pozycja.getSelectedProm()){
                    if (pr != self && (promoIds == null || !promoIds.contains(pr))){
                    brk = true;
                    break;
                }}
            if (brk) {
                continue;
            }}catch (Exception ex){
                //na razie nie obsługujemy
            }
            // The multiplier is worked out before the selector test, so KG and L read the Towar
            // even for positions that are skipped later. PLN uses wartosc/ilosc, so the product
            // equals the position's value: ilosc 4 and wartosc 20 give mn 5 and add 20. An ilosc
            // of 0 makes the product NaN, which then carries into sum.
            double mn;
            switch (prTowJm) {
                case PLN:
                    mn = pozycja.getWartosc() / pozycja.getIlosc();
                    break;
                case JM:
                    mn = 1;
                    break;
                case KG:
                    mn = TowarSelectHelper.getTowar(db, pozycja.getIdTow()).getKg();
                    break;

                case L:
                    mn = TowarSelectHelper.getTowar(db, pozycja.getIdTow()).getLitry();
                    break;
                default:
                    mn = 1;
                    break;
            }
            double towVal = 0;

            // ID_TOW compares wartosc exactly with the decimal idTow. KOD and GRUPA apply
            // StringUtil.like to the position's own fields, and PRODUCENT loads the Towar to read
            // its producer. A miss, or any other selector, moves on to the next position without
            // adding anything.
            switch (getTow()) {
                case ID_TOW:
                    if (getWartosc().equals("" + pozycja.getIdTow())) {
                        towVal = pozycja.getIlosc();
                    } else {
                        continue;
                    }
                    break;
                case KOD:
                    if (StringUtil.like(pozycja.getKod(), getWartosc())) {
                        towVal = pozycja.getIlosc();
                    } else {
                        continue;
                    }
                    break;
                case PRODUCENT:
                    Towar tow = TowarSelectHelper.getTowar(db, pozycja.getIdTow());
                    if (StringUtil.like(tow.getToProduc(), getWartosc())) {
                        towVal = pozycja.getIlosc();
                    } else {
                        continue;
                    }
                    break;
                case GRUPA:
                    if (StringUtil.like(pozycja.getGrupa(), getWartosc())) {
                        towVal = pozycja.getIlosc();
                    } else {
                        continue;
                    }
                    break;
                default:
                    continue;
            }
            // With JM and matching positions of ilosc 3 and 2, the result is 5. With KG and a
            // Towar of 0.5 per unit, a position with ilosc 4 adds 2.0.
            sum += towVal * mn;
        }
        return sum;
    }

    public double getIlosc2() {
        return ilosc2;
    }

    public void setIlosc2(double ilosc2) {
        this.ilosc2 = ilosc2;
    }

    public int getGrp() {
        return grp;
    }

    public void setGrp(int grp) {
        this.grp = grp;
    }

    public int getMlt() {
        return mlt;
    }

    public void setMlt(int mlt) {
        this.mlt = mlt;
    }
}
