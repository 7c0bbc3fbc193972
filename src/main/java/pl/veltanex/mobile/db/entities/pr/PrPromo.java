/*
 * Holds one promotion's settings and decides whether it applies. matches(db, towar) tests a
 * product against the popTow criteria, and matches(klient, kliento, filia) tests a customer
 * against popKli. fullfill checks one order line, or for MULTI_LINE the whole order, against the
 * quantity thresholds. Thresholds are min/max pairs compared by isIloscOk, where a max of 0 leaves
 * the upper end open and a negative min demands a whole multiple. The int setters for jm and typ
 * decode enum ordinals, and fullfill sorts popTow by group in place, so that list's order changes
 * after the first call.
 */
package pl.veltanex.mobile.db.entities.pr;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pl.veltanex.mobile.db.entities.GenericPozycja;
import pl.veltanex.mobile.db.entities.Klient;
import pl.veltanex.mobile.db.entities.Kliento;
import pl.veltanex.mobile.db.entities.Towar;
import pl.veltanex.mobile.db.entities.pr.st.PrNasTyp;
import pl.veltanex.mobile.db.entities.pr.st.PrTowJm;
import pl.veltanex.mobile.db.entities.pr.st.PrTyp;
import pl.veltanex.mobile.db.helpers.TowarSelectHelper;
import pl.veltanex.mobile.tools.conv.NumberUtil;
import pl.veltanex.mobile.tools.conv.StringUtil;

public class PrPromo {
    private long id;
    private String tytul;
    private String opis;
    private int dataod;
    private int datado;
    private int rodz;
    /**
     * Promotion-level minimum here and maximum in ilosc2, both for the amount summed in jm; a
     * maximum of 0 leaves the upper end open and a negative minimum requires a multiple.
     */
    private double ilosc;
    private double ilosc2;
    private PrTowJm jm;
    private PrTyp typ;
    private boolean fullfill;


    /**
     * Ids handed, together with the promo id, to every PrPopTow.sumIloscWartosc call in fullfill.
     */
    private List<Long> workWith = new ArrayList<Long>();

    /**
     * Unlike popKli and popTow it starts as null, so it must be set before isConstPrice handles a
     * MULTI_LINE promo.
     */
    private List<PrNas> nas;
    private List<PrPopKli> popKli = new ArrayList<PrPopKli>();
    private List<PrPopTow> popTow = new ArrayList<PrPopTow>();

    public double getIlosc() {
        return ilosc;
    }

    public void setIlosc(double ilosc) {
        this.ilosc = ilosc;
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

    public void setJm(PrTowJm jm) {
        this.jm = jm;
    }

    /**
     * Decodes a stored ordinal, so the constant order in PrTowJm must match the stored values; an
     * index outside 0..3 throws ArrayIndexOutOfBoundsException.
     */
    public void setJm(int x) {
        jm = PrTowJm.values()[x];
    }

    public PrTyp getTyp() {
        return typ;
    }

    public void setTyp(PrTyp typ) {
        this.typ = typ;
    }

    /**
     * Decodes a stored ordinal by PrTyp's constant order; an index outside 0..2 throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setTyp(int x) {
        typ = PrTyp.values()[x];
    }

    public List<PrNas> getNas() {
        return nas;
    }

    public void setNas(List<PrNas> nas) {
        this.nas = nas;
    }


    public List<PrPopKli> getPopKli() {
        return popKli;
    }

    public void setPopKli(List<PrPopKli> popKli) {
        this.popKli = popKli;
    }





    public List<PrPopTow> getPopTow() {
        return popTow;
    }

    public void setPopTow(List<PrPopTow> popTow) {
        this.popTow = popTow;
    }

    /**
     * Returns true as soon as one popTow entry matches the product, so the criteria are
     * alternatives, and an empty popTow list gives false; a GRATIS promo whose first nas entry
     * names a product missing from the database is rejected before that.
     */
    public boolean matches(SQLiteDatabase db, Towar towar) {
        //if are there any GRATIS to be given with this promotion and for this necessity towar is missing
        try {
            // A non-numeric value or a null nas list throws here; the exception is only logged,
            // and matching goes on as if the check had passed.
            if (getNas().size() > 0 && getNas().get(0).getTyp() == PrNasTyp.GRATIS) {
                if (TowarSelectHelper.getTowar(db, Long.parseLong(getNas().get(0).getWartosc())) == null) return false;
            }
        } catch (Exception e) {
            Log.e("gratis", "err?", e);
        }
        //<editor-fold desc="Co można kupić">
        for (PrPopTow prPopTow : popTow) {
            switch (prPopTow.getTow()){
                case ID_TOW:
                    // Exact comparison with the id written as a decimal string, while the other
                    // criteria use StringUtil.like pattern matching.
                    if (prPopTow.getWartosc().equals(""+towar.getIdTow())) return true;
                    break;
                case KOD:
                    if (StringUtil.like(towar.getKod(), prPopTow.getWartosc())) return true;
                    break;
                case PRODUCENT:
                    if (StringUtil.like(towar.getToProduc(), prPopTow.getWartosc())) return true;
                    break;
                case GRUPA:
                    if (StringUtil.like(towar.getGrupa(), prPopTow.getWartosc())) return true;
                    break;
            }
        }
        //</editor-fold>
        return false;
    }

    /**
     * Any single matching popKli entry is enough; entries whose needed customer object or filia is
     * null are skipped, and an empty list yields false.
     */
    public boolean matches(Klient klient, Kliento kliento, String filia) {
        //<editor-fold desc="Dla jakich klientów">
        for (PrPopKli prPopKli : popKli) {
            switch (prPopKli.getKli()){
                case ID_MIO:
                    if (kliento == null) break;
                    if (prPopKli.getWartosc().equals(""+kliento.getIdMio())) return true;
                    break;
                case ID_KLI:
                    if (klient == null) break;
                    if (prPopKli.getWartosc().equals(""+klient.getIdKli())) return true;
                    break;
                case SIEC:
                    // Chain criteria are checked against both customer objects, and either one
                    // matching suffices.
                    if (kliento != null && StringUtil.like(kliento.getSiec(), prPopKli.getWartosc())) return true;
                    if (klient != null && StringUtil.like(klient.getSiec(), prPopKli.getWartosc())) return true;
                    break;
                case FILIA:
                    if (filia != null && prPopKli.getWartosc() != null && StringUtil.like(filia, prPopKli.getWartosc())) return true;
                    break;
            }
        }
        //</editor-fold>
        return false;
    }

    /**
     * SINGLE_LINE and CONST_PRICE compare only the given line, converted to jm, with the promo
     * thresholds, e.g. jm KG with 4 units of a 2.5 kg product checks 10 against ilosc..ilosc2.
     * MULTI_LINE checks popTow entries against the merged order positions: entries are grouped by
     * grp, each group needs one entry meeting its own thresholds, and the overall sum must meet
     * the promo thresholds.
     */
    public boolean fullfill(SQLiteDatabase db, GenericPozycja pozycja, Towar towar, List<GenericPozycja> pozycje) {
        switch (getTyp()) {
            case CONST_PRICE:
            case SINGLE_LINE:
                switch (getJm()) {
                    case PLN:
                        // Line value after the base discount, multiplied by the quantity.
                        return isIloscOk(NumberUtil.applyDiscount(pozycja.getCena(), pozycja.getUpustBazowy()) * pozycja.getIlosc(), getIlosc(), getIlosc2());
                    case JM:
                        return isIloscOk(pozycja.getIlosc(), getIlosc(), getIlosc2());
                    case KG:
                        return isIloscOk(pozycja.getIlosc() * towar.getKg(), getIlosc(), getIlosc2());
                    case L:
                        return isIloscOk(pozycja.getIlosc() * towar.getLitry(), getIlosc(), getIlosc2());
                }
                break;
            // Leaves the switch and continues into the multi-line block below.
            case MULTI_LINE:
                break;
            default:
                return false;
        }
        //<editor-fold desc="MULTI">
        double sum = 0;
        // the new position first, then the other positions without repeating the same towar and gratis flag
        List<GenericPozycja> plusja = new ArrayList<GenericPozycja>();
        // The new position goes first, so an existing position with the same idTow and gratis flag
        // is skipped, e.g. an edited line replaces its old copy from the order list.
        plusja.add(pozycja);
        for(GenericPozycja poz : pozycje) {
            boolean isAdded = false;
            for(GenericPozycja polus : plusja) {
                if (poz.getIdTow() == polus.getIdTow() && poz.getGratis() == polus.getGratis()) {
                    isAdded = true;
                    break;
                }
            }
            if (!isAdded) plusja.add(poz);
        }

        // Sorting puts equal grp values next to each other, which the group-change detection below
        // relies on; it reorders the field's own list.
        Collections.sort(popTow, new Comparator<PrPopTow>() {
            @Override
            public int compare(PrPopTow prPopTow, PrPopTow prPopTow1) {
                return prPopTow.getGrp() - prPopTow1.getGrp();
            }
        });
        // realSum totals the current group only, stanQty carries a multiplier from a group-0 entry
        // to later groups, bQuit records whether the last checked entry or its group passed, and
        // cnt indexes checked.
        double realSum = 0;
        double stanQty = 0;
        boolean bQuit = true;
        int cnt = 0;
        // Entries where both the entry and the promo have no thresholds are skipped, so cnt indexes
        // the checked entries and the previous and next entry below are checked ones.
        List<PrPopTow> checked = new ArrayList<PrPopTow>();
        for (PrPopTow popTow : this.popTow) {
            // The promo-level thresholds are part of this test, so when the promo has any
            // threshold every entry is kept.
            if(popTow.getIlosc() == 0 && popTow.getIlosc2() == 0 && getIlosc() == 0 && getIlosc2() == 0) continue;
            checked.add(popTow);
        }
        for (PrPopTow popTow : checked) {
            // multiplier used for this entry
            double qty = stanQty;
            // Runs when a new group starts, to close the previous group.
            if(cnt>0 && popTow.getGrp() != checked.get(cnt-1).getGrp()) {
                //sprawdzamy prevTow wiemy że mamy próg od-do
                PrPopTow prevTow = checked.get(cnt-1);
                if(bQuit && prevTow.getGrp() == 0 && prevTow.getMlt() != 0) {
                    // A passed group 0 with a multiplier turns its total into a whole count, e.g.
                    // realSum 30 with mlt 10 gives 3, which may raise qty, while 35 gives 3.5 and
                    // the promo fails.
                    double groupQty = NumberUtil.round(realSum / prevTow.getMlt(), 2);
                    if (NumberUtil.round(groupQty, 0) != NumberUtil.round(groupQty, 2)) return false;
                    if (qty<groupQty) qty = groupQty;
                }
                // The closed group's total must not exceed the previous entry's maximum, where 0
                // means no limit.
                boolean isOk = isIloscOk(realSum, 0, prevTow.getIlosc2());
                if (!isOk) return false;
                realSum = 0;
                bQuit = false;
            }
            // s stays in the entry's own unit for its own threshold check, while sum and realSum
            // always receive the amount in the promo's jm.
            double s = popTow.sumIloscWartosc(db, plusja, popTow.getJm(), getId(), getWorkWith());
            if (popTow.getJm() == getJm()){
                sum += s;
                realSum += s;
            } else {
                double s2 = popTow.sumIloscWartosc(db, plusja, getJm(), getId(), getWorkWith());
                sum += s2;
                realSum += s2;
            }
            //trzeba sumować cały prog
            if (bQuit && cnt>0 && popTow.getGrp() == checked.get(cnt-1).getGrp()) {
                stanQty = qty;
                cnt++;
                continue;
            }
            // Thresholds of groups above 0 are scaled by qty, e.g. ilosc 2 with qty 3 requires 6.
            bQuit = isIloscOk(s, popTow.getIlosc(), popTow.getIlosc2(), popTow.getGrp(), qty);
            if(!bQuit) {
                boolean checkThat = false;
                // A failing entry ends the check only when the next checked entry starts another
                // group; otherwise the next entry of the same group gets a chance, and a failure
                // on the last entry leaves bQuit false for the final result.
                if (checked.size() - 1 > cnt) {
                    if (checked.get(cnt + 1).getGrp() != popTow.getGrp()) {
                        checkThat = true;
                    }
                }
                if (checkThat) return false;
            }
            if (bQuit && popTow.getGrp() == 0 && popTow.getMlt() != 0) {
                // Same whole-count rule as at a group change, and a multiplier found earlier is
                // kept over this one.
                stanQty = NumberUtil.round(s / popTow.getMlt(), 2);
                if (NumberUtil.round(stanQty, 0) != NumberUtil.round(stanQty, 2)) return false;
                if (qty != 0) stanQty = qty;
            } else {
                stanQty = qty;
            }
            cnt++;
        }
        //</editor-fold>
        boolean result = isIloscOk(sum, getIlosc(), getIlosc2());
        // Both the overall sum in jm and the state of the last checked entry must hold; with no
        // popTow entries only a sum of 0 is tested against the promo thresholds.
        if (!result) return false;
        return bQuit;
    }

    public int getDataod() {
        return dataod;
    }

    public void setDataod(int dataod) {
        this.dataod = dataod;
    }

    public int getDatado() {
        return datado;
    }

    public void setDatado(int datado) {
        this.datado = datado;
    }

    public String getTytul() {
        return tytul;
    }

    public void setTytul(String tytul) {
        this.tytul = tytul;
    }

    public String getOpis() {
        return opis;
    }

    public void setOpis(String opis) {
        this.opis = opis;
    }

    public boolean isFullfill() {
        return fullfill;
    }

    public void setFullfill(boolean fullfill) {
        this.fullfill = fullfill;
    }

    public List<Long> getWorkWith() {
        return workWith;
    }

    public void setWorkWith(List<Long> workWith) {
        this.workWith = workWith;
    }

    public double getIlosc2() {
        return ilosc2;
    }

    public void setIlosc2(double ilosc2) {
        this.ilosc2 = ilosc2;
    }

    /**
     * CONST_PRICE promos fix the price of every product they cover, MULTI_LINE ones only of
     * products named by id in a CONST_PRICE nas entry, and SINGLE_LINE ones never.
     */
    public boolean isConstPrice(long idTow) {
        switch (getTyp()) {
            case CONST_PRICE:
                return true;
            case MULTI_LINE:
                for (PrNas promoNas : getNas()) {
                    if (promoNas.getTyp() == PrNasTyp.CONST_PRICE) {
                        if (promoNas.getWartosc().equals(""+idTow)) return true;
                    }
                }
                return false;
            default:
                return false;
        }
    }

    public boolean isIloscOk(double val, double min, double max) {
        return isIloscOk(val, min, max, 0, 0);
    }

    public int getRodz() {
        return rodz;
    }

    public void setRodz(int rodz) {
        this.rodz = rodz;
    }

    /**
     * bTraceQty scales both bounds only for groups above 0 and only when it is positive.
     */
    public boolean isIloscOk(double val, double min, double max, int grp, double bTraceQty) {
        if (grp > 0 && bTraceQty > 0) {
            min = min * bTraceQty;
            max = max * bTraceQty;
        }
        // a negative minimum means the value has to be a multiple of it
        if (Math.abs(min) != min) {
            // E.g. min -6 with val 18 gives 3.0 and goes on to the range check with min 6, while
            // val 15 gives 2.5 and fails; rounding to three decimals absorbs floating-point noise.
            double realMultipl = NumberUtil.round(val / Math.abs(min), 3);
            if (realMultipl != NumberUtil.round(realMultipl, 0)) return false;
            min = Math.abs(min);
        }
        // A max of 0 means there is no upper limit.
        return val >= min && (val <= max || max == 0);
    }
}
