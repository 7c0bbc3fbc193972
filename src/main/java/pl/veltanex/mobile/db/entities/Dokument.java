/*
 * Mutable header of one document: idKli and idMio links, dates, totals, discount, flags and the
 * list of GenericPozycja lines, filled through setters and read back through getters. Two methods
 * derive values instead of storing them: isKorekta reads the dok code, and getBrutto adds wartZl
 * and wartVat and rounds the result with NumberUtil. Neither checks that pozycji, wartZl or
 * wartVat agree with pozycje, so callers must set them consistently.
 */
package pl.veltanex.mobile.db.entities;

import java.util.ArrayList;

import pl.veltanex.mobile.tools.conv.NumberUtil;

public class Dokument {

	private long id;

	private int data;

	/**
	 * Line count kept as a separate number; setPozycje does not update it, so it can differ from
	 * pozycje.size() unless callers set both.
	 */
	private int pozycji;

	private long idKli;

	/**
	 * Boxed Long, unlike idKli, so it can be null; getIdMio returns that null, and unboxing it
	 * into a long would throw NullPointerException.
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

	private int dats;

	private boolean wyslane;

	private String klientLabel;

	private String mioLabel;

	private String lokalizacja;

	private String sposobZaplaty;

	private boolean wydruk;

	private long dokNumer;

	private int rok;
	
	private boolean fiskalny;

	/**
	 * The setter stores the caller's list itself and the getter returns that same list, so edits
	 * made through either side change this document's lines.
	 */
	private ArrayList<GenericPozycja> pozycje;
	
	private long korDokId;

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

	public long getDokNumer() {
		return dokNumer;
	}

	public void setDokNumer(long dokNumer) {
		this.dokNumer = dokNumer;
	}

	public int getRok() {
		return rok;
	}

	public void setRok(int rok) {
		this.rok = rok;
	}

	public void setFiskalny(boolean fiskalny) {
		this.fiskalny = fiskalny;
	}

	public boolean isFiskalny() {
		return fiskalny;
	}

	public void setKorDokId(long korDokId) {
		this.korDokId = korDokId;
	}

	public long getKorDokId() {
		return korDokId;
	}

	/**
	 * True only when dok is exactly "Z" or "K"; the comparison is case sensitive, and a null dok
	 * gives false rather than an exception because the literal is the receiver of equals.
	 */
	public boolean isKorekta() {
		return "Z".equals(getDok()) || "K".equals(getDok());
	}

	/**
	 * Gross value computed on each call and never stored: for wartZl 100.10 and wartVat 23.02 the
	 * sum goes through NumberUtil.round with 2, giving 123.12.
	 */
	public double getBrutto() {
		return NumberUtil.round(getWartZl() + getWartVat(), 2);
	}
	
}
