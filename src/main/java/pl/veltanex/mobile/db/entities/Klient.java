/*
 * Mutable data holder for one idKli record: dozens of string, numeric and flag fields, each with a
 * plain getter and setter, plus a few methods that derive answers from them. getNip(boolean) can
 * mask part of nip, the is methods test string flags for Y, isOdbloMin combines odblomin with
 * StringUtil list lookups on blomingr and blominpr, and getCurrentLimit picks limit or limitCh
 * from the current date converted through FormatUtil. The derived methods read fields at call
 * time, so they give meaningful results only after the relevant setters have run. Early string
 * fields start null, while the later block starts from N or single-space defaults.
 */
package pl.veltanex.mobile.db.entities;

import java.util.Date;

import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.conv.StringUtil;

/**
 * No constructor is declared, so an instance starts with Java defaults and the initializers below,
 * and callers fill it entirely through setters; nothing validates the values passed in.
 */
public class Klient {
    /**
     * The same long idKli appears, by name and type, in KlientCenaMin, KlientKon, KlientMsg,
     * KlientPn, KlientTerm and KlientUpu.
     */
    private long idKli;
    private String nazwisko;
    private String ulica;
    private String pna;
    private String miasto;
    /**
     * Stored exactly as passed; masking happens only on read in getNip(boolean) and never alters
     * this field.
     */
    private String nip;
    private long grRab;
    private String telefon;
    private String symbol_o;
    private String wz;
    private String spos_zap;
    private int termin;
    private double saldo_od;
    /**
     * The pricing fields come in groups by suffix: cena_p with upu_p, cena_g with upu_g, and
     * cena_t with upu_t0 to upu_t3 and ter_t1 to ter_t3; this class keeps them independent and
     * enforces no relation between them.
     */
    private String cena_p;
    private double upu_p;
    private String cena_g;
    private double upu_g;
    private String cena_t;
    private double upu_t0;
    private double upu_t1;
    private double upu_t2;
    private double upu_t3;
    private int ter_t1;
    private int ter_t2;
    private int ter_t3;
    private String blokada;
    private String blokadat;
    private String blokadad;
    private String cena_f;
    /**
     * towtab through bezspec have no initializer, so they are null until set, and the matching is
     * methods call equals on them directly, throwing NullPointerException on a record where that
     * setter was never called.
     */
    private String towtab;
    private String centab;
    private String bezprom;
    private String cena_spec_2;
    private String cena_spec_3;
    private String cena_spec_4;
    private String cena_spec_6;
    private String akcja_5;
    private String bezspec;
    /**
     * Unlike the flags above, a null odblomin is tolerated, because isOdbloMin reads null as N.
     */
    private String odblomin;
    private double bazaD4G;
    private String lokalizacja;
    private String pelnaNazwa;
    private String bankk;
    /**
     * limit is the value getCurrentLimit normally returns, and limitCh the one it returns while
     * the current date, as converted by FormatUtil.dateToInt, lies in the inclusive range
     * limitOdDt to limitDt; all four start at zero.
     */
    private double limit;
    private double limitCh;
    private int limitDt;
    private int limitOdDt;
    private double upuTopr;
    private int datTopr;
    private long newMsg;
    private double negCmi;
    private double negMn;
    private String negNowy;
    private String bProProd;
    private String bProProdW;
    /**
     * These four start as N rather than null, so a record whose setters never ran reads N from
     * each getter.
     */
    private String kNoweBan = "N";
    private String kBezTerm = "N";
    private String kNoweOpa = "N";
    private String mobBezFa = "N";

    /**
     * From here the fields carry defaults: a single space for text, N for the two-state ones and
     * zero for numbers, so these getters return null only if null was explicitly set. akcjaNr
     * starting at 0 keeps isAkcja5 false until a positive value is stored.
     */
    private String akcjaNa = " ";
    private long akcjaNr = 0;
    private String cenGlob = "N";
    private String siec = " ";
    private String kolor = " ";
    private String grupa3 = " ";
    private long cdPmp = 0;
    private String bminlog = "N";
    private double wartpote = 0;
    private String kBezCest = "N";
    private double kNarzutPro = 0.0;
    private String kU1 = " ";
    private String kU2 = " ";
    private String kU3 = " ";
    private String kU4 = " ";
    private String kU5 = " ";
    private String eoid = " ";
    private String kRodoWyd = "N";
    private String kGot2Prz = " ";
    private String kAml="N";
    private String kTowmix="N";
    private String kodSap = " ";
    private String blomingr = " ";
    private String blominpr = " ";

    /**
     * Left explicitly null, unlike its neighbours, so callers of getAdnotacjaFaktoring must handle
     * null.
     */
    private String adnotacjaFaktoring = null;

    public long getIdKli() {
        return idKli;
    }

    public void setIdKli(long idKli) {
        this.idKli = idKli;
    }

    public String getNazwisko() {
        return nazwisko;
    }

    public void setNazwisko(String nazwisko) {
        this.nazwisko = nazwisko;
    }

    public String getUlica() {
        return ulica;
    }

    public void setUlica(String ulica) {
        this.ulica = ulica;
    }

    public String getPna() {
        return pna;
    }

    public void setPna(String pna) {
        this.pna = pna;
    }

    public String getMiasto() {
        return miasto;
    }

    public void setMiasto(String miasto) {
        this.miasto = miasto;
    }

    /**
     * Returns nip unmasked, the same value as getNip(false).
     */
    public String getNip() {
        return nip;
    }

    /**
     * With secure true, replaceFirst swaps the first run of two or three digits, a dash and two or
     * three more digits for ***-***: 123-456-78-90 becomes ***-***-78-90, and text with no such
     * run comes back unchanged. The secure branch calls a method on nip and so fails with
     * NullPointerException when nip is null, whereas secure false simply returns null.
     */
    public String getNip(boolean secure) {
        if (secure) {
            return  nip.replaceFirst("\\d{2,3}-\\d{2,3}", "***-***");
        } else {
            return nip;
        }
    }

    public void setNip(String nip) {
        this.nip = nip;
    }

    public long getGrRab() {
        return grRab;
    }

    public void setGrRab(long grRab) {
        this.grRab = grRab;
    }

    public String getTelefon() {
        return telefon;
    }

    public void setTelefon(String telefon) {
        this.telefon = telefon;
    }

    public String getSymbol_o() {
        return symbol_o;
    }

    public void setSymbol_o(String symbol_o) {
        this.symbol_o = symbol_o;
    }

    public String getWz() {
        return wz;
    }

    public void setWz(String wz) {
        this.wz = wz;
    }

    public String getSpos_zap() {
        return spos_zap;
    }

    public void setSpos_zap(String spos_zap) {
        this.spos_zap = spos_zap;
    }

    public int getTermin() {
        return termin;
    }

    public void setTermin(int termin) {
        this.termin = termin;
    }

    /**
     * Reads saldo_od; the setter for the same field is named setSaldo_od.
     */
    public double getSaldoOd() {
        return saldo_od;
    }

    public void setSaldo_od(double saldo_od) {
        this.saldo_od = saldo_od;
    }

    public String getCena_p() {
        return cena_p;
    }

    public void setCena_p(String cena_p) {
        this.cena_p = cena_p;
    }

    public double getUpu_p() {
        return upu_p;
    }

    public void setUpu_p(double upu_p) {
        this.upu_p = upu_p;
    }

    public String getCena_g() {
        return cena_g;
    }

    public void setCena_g(String cena_g) {
        this.cena_g = cena_g;
    }

    public double getUpu_g() {
        return upu_g;
    }

    public void setUpu_g(double upu_g) {
        this.upu_g = upu_g;
    }

    public String getCena_t() {
        return cena_t;
    }

    public void setCena_t(String cena_t) {
        this.cena_t = cena_t;
    }

    public double getUpu_t0() {
        return upu_t0;
    }

    public void setUpu_t0(double upu_t0) {
        this.upu_t0 = upu_t0;
    }

    public double getUpu_t1() {
        return upu_t1;
    }

    public void setUpu_t1(double upu_t1) {
        this.upu_t1 = upu_t1;
    }

    public double getUpu_t2() {
        return upu_t2;
    }

    public void setUpu_t2(double upu_t2) {
        this.upu_t2 = upu_t2;
    }

    public double getUpu_t3() {
        return upu_t3;
    }

    public void setUpu_t3(double upu_t3) {
        this.upu_t3 = upu_t3;
    }

    public int getTer_t1() {
        return ter_t1;
    }

    public void setTer_t1(int ter_t1) {
        this.ter_t1 = ter_t1;
    }

    public int getTer_t2() {
        return ter_t2;
    }

    public void setTer_t2(int ter_t2) {
        this.ter_t2 = ter_t2;
    }

    public int getTer_t3() {
        return ter_t3;
    }

    public void setTer_t3(int ter_t3) {
        this.ter_t3 = ter_t3;
    }

    public String getBlokada() {
        return blokada;
    }

    public void setBlokada(String blokada) {
        this.blokada = blokada;
    }

    public String getBlokadat() {
        return blokadat;
    }

    public void setBlokadat(String blokadat) {
        this.blokadat = blokadat;
    }

    public String getBlokadad() {
        return blokadad;
    }

    public void setBlokadad(String blokadad) {
        this.blokadad = blokadad;
    }

    public String getCena_f() {
        return cena_f;
    }

    public void setCena_f(String cena_f) {
        this.cena_f = cena_f;
    }

    public String getTowtab() {
        return towtab;
    }

    public void setTowtab(String towtab) {
        this.towtab = towtab;
    }

    public String getCentab() {
        return centab;
    }

    public void setCentab(String centab) {
        this.centab = centab;
    }

    public void setBezprom(String bezprom) {
        this.bezprom = bezprom;
    }

    public String getBezprom() {
        return bezprom;
    }

    public void setCena_spec_2(String cena_spec_2) {
        this.cena_spec_2 = cena_spec_2;
    }

    public String getCena_spec_2() {
        return cena_spec_2;
    }

    public void setCena_spec_3(String cena_spec_3) {
        this.cena_spec_3 = cena_spec_3;
    }

    public String getCena_spec_3() {
        return cena_spec_3;
    }

    public void setCena_spec_4(String cena_spec_4) {
        this.cena_spec_4 = cena_spec_4;
    }

    public String getCena_spec_4() {
        return cena_spec_4;
    }

    public void setCena_spec_6(String cena_spec_6) {
        this.cena_spec_6 = cena_spec_6;
    }

    public String getCena_spec_6() {
        return cena_spec_6;
    }

    public void setAkcja_5(String akcja_5) {
        this.akcja_5 = akcja_5;
    }

    public void setBazaD4G(double bazaD4G) {
        this.bazaD4G = bazaD4G;
    }

    public String getAkcja_5() {
        return akcja_5;
    }

    public void setBezspec(String bezspec) {
        this.bezspec = bezspec;
    }

    public String getBezspec() {
        return bezspec;
    }

    /**
     * Matches exactly Y, case-sensitive; N, lowercase y, a space or an empty string all give
     * false.
     */
    public boolean isTowtab() {
        return towtab.equals("Y");
    }

    public boolean isCentab() {
        return centab.equals("Y");
    }

    /**
     * The four cena_spec tests each check their own field only, so several can be true at once.
     */
    public boolean isCena_spec_2() {
        return cena_spec_2.equals("Y");
    }

    public boolean isCena_spec_3() {
        return cena_spec_3.equals("Y");
    }

    public boolean isCena_spec_4() {
        return cena_spec_4.equals("Y");
    }

    public boolean isCena_spec_6() {
        return cena_spec_6.equals("Y");
    }

    /**
     * Needs both akcja_5 equal to Y and akcjaNr above zero: with akcja_5 Y and akcjaNr at its
     * default 0 the answer is false. akcja_5 is checked first, so a null akcja_5 throws before
     * akcjaNr is read.
     */
    public boolean isAkcja5() {
        return akcja_5.equals("Y") && akcjaNr > 0;
    }

    public boolean isBezspec() {
        return bezspec.equals("Y");
    }

    public boolean isBezprom() {
        return bezprom.equals("Y");
    }

    public double getBazaD4G() {
        return bazaD4G;
    }

    public void setOdblomin(String odblomin) {
        this.odblomin = odblomin;
    }

    public String getOdblomin() {
        return odblomin;
    }

    public void setLokalizacja(String lokalizacja) {
        this.lokalizacja = lokalizacja;
    }

    public String getLokalizacja() {
        return lokalizacja;
    }

    public String getPelnaNazwa() {
        return pelnaNazwa;
    }

    public void setPelnaNazwa(String pelnaNazwa) {
        this.pelnaNazwa = pelnaNazwa;
    }

    /**
     * Returns true only when odblomin is Y in any letter case and either StringUtil.isOnList call
     * returns true: one with blomingr and the blokada argument, the other with blominpr and
     * blokadaProm. Both calls run before the OR, so the second is evaluated even when the first
     * already returned true.
     */
    public boolean isOdbloMin(String blokada, String blokadaProm) {
        String odbloMin = getOdblomin();
        // Mapping null to N makes a record that never had setOdblomin called answer false instead
        // of throwing.
        if ("Y".equalsIgnoreCase(odbloMin == null ? "N" : odbloMin)) {
            // blokada here is the parameter, which shadows the field of the same name; this method
            // never reads the field.
            boolean zk = StringUtil.isOnList(getBlomingr(), blokada, true);
            boolean prom = StringUtil.isOnList(getBlominpr(), blokadaProm, true);
            return zk || prom;
        } else {
            return false;
        }
    }

    public void setBankk(String bankk) {
        this.bankk = bankk;
    }

    public String getBankk() {
        return bankk;
    }

    public void setLimit(double limit) {
        this.limit = limit;
    }

    public double getLimit() {
        return limit;
    }

    public void setLimitCh(double limitCh) {
        this.limitCh = limitCh;
    }

    public double getLimitCh() {
        return limitCh;
    }

    /**
     * Upper inclusive bound of the window in which getCurrentLimit returns limitCh.
     */
    public void setLimitDt(int limitDt) {
        this.limitDt = limitDt;
    }

    public int getLimitDt() {
        return limitDt;
    }

    /**
     * Converts the current date with FormatUtil.dateToInt and returns limitCh if it lies within
     * limitOdDt to limitDt inclusive, else limit; with bounds 100 and 200, a converted date of 150
     * or 200 yields limitCh and 201 yields limit. With both bounds at their default zero, limit
     * comes back unless the converted date is 0.
     */
    public double getCurrentLimit() {
        int data = FormatUtil.dateToInt(new Date());
        // Because the date is read on every call, two calls on the same record can return
        // different values if the converted date changes between them.
        if (limitOdDt <= data && limitDt >= data) {
            return limitCh;
        } else {
            return limit;
        }
    }

    public void setUpuTopr(double upuTopr) {
        this.upuTopr = upuTopr;
    }

    public double getUpuTopr() {
        return upuTopr;
    }

    public void setDatTopr(int datTopr) {
        this.datTopr = datTopr;
    }

    public int getDatTopr() {
        return datTopr;
    }

    public void setNewMsg(long newMsg) {
        this.newMsg = newMsg;
    }

    public long getNewMsg() {
        return newMsg;
    }

    public void setNegCmi(double negCmi) {
        this.negCmi = negCmi;
    }

    public double getNegCmi() {
        return negCmi;
    }

    public void setNegMn(double negMn) {
        this.negMn = negMn;
    }

    public double getNegMn() {
        return negMn;
    }

    public void setNegNowy(String negNowy) {
        this.negNowy = negNowy;
    }

    public String getNegNowy() {
        return negNowy;
    }

    public void setbProProd(String bProProd) {
        this.bProProd = bProProd;
    }

    public String getbProProd() {
        return bProProd;
    }

    public void setbProProdW(String bProProdW) {
        this.bProProdW = bProProdW;
    }

    public String getbProProdW() {
        return bProProdW;
    }

    public String getkNoweBan() {
        return kNoweBan;
    }

    public void setkNoweBan(String kNoweBan) {
        this.kNoweBan = kNoweBan;
    }

    public String getMobBezFa() {
        return mobBezFa;
    }

    public void setMobBezFa(String mobBezFa) {
        this.mobBezFa = mobBezFa;
    }

    public String getAkcjaNa() { return akcjaNa;  }

    public void setAkcjaNa(String akcjaNa) { this.akcjaNa = akcjaNa; }

    public long getAkcjaNr() {  return akcjaNr; }

    public void setAkcjaNr(long akcjaNr) { this.akcjaNr = akcjaNr; }

    public String getCenGlob() {  return cenGlob; }

    public void setCenGlob(String cenGlob) { this.cenGlob = cenGlob; }

    public String getSiec() {
        return siec;
    }

    public void setSiec(String siec) {
        this.siec = siec;
    }

    public String getKolor() {
        return kolor;
    }

    public void setKolor(String kolor) {
        this.kolor = kolor;
    }

    public String getGrupa3() {
        return grupa3;
    }

    public void setGrupa3(String grupa3) {
        this.grupa3 = grupa3;
    }

    public long getCdPmp() { return cdPmp; }

    public void setCdPmp(long cdPmp) {
        this.cdPmp = cdPmp;
    }

    public String getBminlog() {
        return bminlog;
    }

    public void setBminlog(String bminlog) {
        this.bminlog = bminlog;
    }

    public double getWartpote() { return wartpote; }


    public void setWartpote(double wartpote) {
        this.wartpote = wartpote;
    }

    public String getkU5() {
        return kU5;
    }

    public void setkU5(String kU5) {
        this.kU5 = kU5;
    }

    public String getkU4() {
        return kU4;
    }

    public void setkU4(String kU4) {
        this.kU4 = kU4;
    }

    public String getkU3() {
        return kU3;
    }

    public void setkU3(String kU3) {
        this.kU3 = kU3;
    }

    public String getkU2() {
        return kU2;
    }

    public void setkU2(String kU2) {
        this.kU2 = kU2;
    }

    public String getkU1() {
        return kU1;
    }

    public void setkU1(String kU1) {
        this.kU1 = kU1;
    }

    public double getkNarzutPro() {
        return kNarzutPro;
    }

    public void setkNarzutPro(double kNarzutPro) {
        this.kNarzutPro = kNarzutPro;
    }

    public String getkBezCest() {
        return kBezCest;
    }

    public void setkBezCest(String kBezCest) {
        this.kBezCest = kBezCest;
    }

    public String getkBezTerm() {
        return kBezTerm;
    }

    public void setkBezTerm(String kBezTerm) {
        this.kBezTerm = kBezTerm;
    }

    public String getkNoweOpa() {
        return kNoweOpa;
    }

    public void setkNoweOpa(String kNoweOpa) {
        this.kNoweOpa = kNoweOpa;
    }

    public int getLimitOdDt() {
        return limitOdDt;
    }

    /**
     * Lower inclusive bound for getCurrentLimit; if it is set above limitDt the window is empty
     * and getCurrentLimit always returns limit.
     */
    public void setLimitOdDt(int limitOdDt) {
        this.limitOdDt = limitOdDt;
    }

    public String getEoid() {
        return eoid;
    }

    public void setEoid(String eoid) {
        this.eoid = eoid;
    }

    public String getkRodoWyd() {
        return kRodoWyd;
    }

    public void setkRodoWyd(String kRodoWyd) {
        this.kRodoWyd = kRodoWyd;
    }

    public String getkGot2Prz() {
        return kGot2Prz;
    }

    public void setkGot2Prz(String kGot2Prz) {
        this.kGot2Prz = kGot2Prz;
    }

    public String getkAml() {
        return kAml;
    }

    public void setkAml(String kAml) {
        this.kAml = kAml;
    }

    public String getkTowmix() {
        return kTowmix;
    }

    public void setkTowmix(String kTowmix) {
        this.kTowmix = kTowmix;
    }

    public String getAdnotacjaFaktoring() {
        return adnotacjaFaktoring;
    }

    public void setAdnotacjaFaktoring(String adnotacjaFaktoring) {
        this.adnotacjaFaktoring = adnotacjaFaktoring;
    }

    public String getKodSap() {
        return kodSap;
    }

    public void setKodSap(String kodSap) {
        this.kodSap = kodSap;
    }

    /**
     * Passed to StringUtil.isOnList together with the blokada argument of isOdbloMin; defaults to
     * a single space.
     */
    public String getBlomingr() {
        return blomingr;
    }

    public void setBlomingr(String blomingr) {
        this.blomingr = blomingr;
    }

    /**
     * Passed to StringUtil.isOnList together with blokadaProm in isOdbloMin; also defaults to a
     * single space.
     */
    public String getBlominpr() {
        return blominpr;
    }

    public void setBlominpr(String blominpr) {
        this.blominpr = blominpr;
    }
}
