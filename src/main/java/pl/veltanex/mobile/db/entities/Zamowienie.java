/*
 * Mutable record with a header of ids, counts, amounts, text fields and flags, plus an attached
 * list of GenericPozycja positions. Every method is a plain getter or setter. Nothing here
 * computes totals or keeps the fields consistent with one another, so any derived values such as
 * wartZl, wartVat or pozycji must be set by the caller.
 */
package pl.veltanex.mobile.db.entities;

import java.util.ArrayList;

public class Zamowienie {
    private long id;
    /**
     * data and dats are int, while czas is a long. All three are stored exactly as given, with no
     * conversion between them.
     */
    private int data;
    private int dats;
    /**
     * This count is kept separately from pozycje. setPozycje does not update it, so callers must
     * keep the two in step themselves.
     */
    private int pozycji;
    private long idKli;
    /**
     * Boxed, unlike idKli, so it can be null and stays null until it is set. Unboxing a null
     * result of getIdMio into a long throws NullPointerException.
     */
    private Long idMio;
    private double upust;
    private int termin;
    private double wartZl;
    private double wartVat;
    private String uwaga;
    private long czas;
    private String magazyn;
    private String dok;
    private double procentd;
    private double kwotaImp;
    /**
     * Both this flag and wydruk start out false on a new instance.
     */
    private boolean wyslane;
    private String klientLabel;
    private String mioLabel;
    /**
     * Null until setPozycje is called. The setter stores the caller's list reference, and
     * getPozycje returns that same object, so changes made through either side are seen by both.
     */
    private ArrayList<GenericPozycja> pozycje;
    private String sposobZaplaty;
    private String lokalizacja;
    private String zamZnacznik;
    private boolean wydruk;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }

    public int getDats() {
        return dats;
    }

    public void setDats(int dats) {
        this.dats = dats;
    }

    public int getPozycji() {
        return pozycji;
    }

    public void setPozycji(int pozycji) {
        this.pozycji = pozycji;
    }

    public long getIdKli() {
        return idKli;
    }

    public void setIdKli(long idKli) {
        this.idKli = idKli;
    }

    public Long getIdMio() {
        return idMio;
    }

    public void setIdMio(Long idMio) {
        this.idMio = idMio;
    }

    public double getUpust() {
        return upust;
    }

    public void setUpust(double upust) {
        this.upust = upust;
    }

    public int getTermin() {
        return termin;
    }

    public void setTermin(int termin) {
        this.termin = termin;
    }

    public double getWartZl() {
        return wartZl;
    }

    public void setWartZl(double wartZl) {
        this.wartZl = wartZl;
    }

    public double getWartVat() {
        return wartVat;
    }

    public void setWartVat(double wartVat) {
        this.wartVat = wartVat;
    }

    public String getUwaga() {
        return uwaga;
    }

    public void setUwaga(String uwaga) {
        this.uwaga = uwaga;
    }

    public long getCzas() {
        return czas;
    }

    public void setCzas(long czas) {
        this.czas = czas;
    }

    public String getMagazyn() {
        return magazyn;
    }

    public void setMagazyn(String magazyn) {
        this.magazyn = magazyn;
    }

    public String getDok() {
        return dok;
    }

    public void setDok(String dok) {
        this.dok = dok;
    }

    public double getProcentd() {
        return procentd;
    }

    public void setProcentd(double procentd) {
        this.procentd = procentd;
    }

    public double getKwotaImp() {
        return kwotaImp;
    }

    public void setKwotaImp(double kwotaImp) {
        this.kwotaImp = kwotaImp;
    }

    public boolean isWyslane() {
        return wyslane;
    }

    public void setWyslane(boolean wyslane) {
        this.wyslane = wyslane;
    }

    public void setKlientLabel(String klientLabel) {
        this.klientLabel = klientLabel;
    }

    public String getKlientLabel() {
        return klientLabel;
    }

    public void setMioLabel(String mioLabel) {
        this.mioLabel = mioLabel;
    }

    public String getMioLabel() {
        return mioLabel;
    }

    public void setPozycje(ArrayList<GenericPozycja> pozycje) {
        this.pozycje = pozycje;
    }

    public ArrayList<GenericPozycja> getPozycje() {
        return pozycje;
    }

    public void setSposobZaplaty(String sposobZaplaty) {
        this.sposobZaplaty = sposobZaplaty;
    }

    public String getSposobZaplaty() {
        return sposobZaplaty;
    }

    public void setLokalizacja(String lokalizacja) {
        this.lokalizacja = lokalizacja;
    }

    public String getLokalizacja() {
        return lokalizacja;
    }

    public boolean isWydruk() {
        return wydruk;
    }

    public void setWydruk(boolean wydruk) {
        this.wydruk = wydruk;
    }

    public String getZamZnacznik() {
        return zamZnacznik;
    }

    public void setZamZnacznik(String zamZnacznik) {
        this.zamZnacznik = zamZnacznik;
    }
}
