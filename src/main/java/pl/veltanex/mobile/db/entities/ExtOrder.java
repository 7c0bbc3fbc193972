/*
 * Mutable holder of one order header with the same core fields as Dokument (dates, idKli, idMio,
 * discount, totals, dok, lines), plus three text fields: zamZrod, wuzet and refExt. Every member
 * is a plain getter or setter. Unlike Dokument, it has no derived values such as a gross total or
 * a correction check, and it has no wyslane, wydruk or fiskalny flags.
 */
package pl.veltanex.mobile.db.entities;

import java.util.ArrayList;

public class ExtOrder {

	private long id;

	private int data;

	/**
	 * Stored apart from pozycje; nothing here keeps this count equal to the list size.
	 */
	private int pozycji;

	private long idKli;

	/**
	 * Boxed Long, so it may be null, while idKli is a primitive that reads as 0 when never set.
	 */
	private Long idMio;

	private double upust;

	private int termin;

	/**
	 * wartZl and wartVat are kept separately; no method here sums or rounds them, so any gross
	 * figure has to be computed by the caller.
	 */
	private double wartZl;

	private double wartVat;

	private String uwaga;

	private long czas;

	private String magazyn;

	private String dok;

	private double procentd;

	private int dats;

	private String klientLabel;

	private String mioLabel;

	private String sposobZaplaty;
	
	/**
	 * Held by reference: setPozycje keeps the caller's list and getPozycje hands back that same
	 * instance, so changes made through either one are shared.
	 */
	private ArrayList<GenericPozycja> pozycje;

	private String zamZrod;
	
	private String wuzet;
	
	/**
	 * Free text with no format check; a null value is stored and returned as is.
	 */
	private String refExt;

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

	public String getZamZrod() {
		return zamZrod;
	}

	public void setZamZrod(String zamZrod) {
		this.zamZrod = zamZrod;
	}

	public String getWuzet() {
		return wuzet;
	}

	public void setWuzet(String wuzet) {
		this.wuzet = wuzet;
	}

	public String getRefExt() {
		return refExt;
	}

	public void setRefExt(String refExt) {
		this.refExt = refExt;
	}
}
