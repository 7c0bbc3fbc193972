/*
 * Holds one open item with its amounts and labels, and derives the amount still due from two of
 * them. Apart from getDoRozliczenia, all members are plain accessors, so wartZl and kasa must both
 * be set before that method gives a meaningful figure.
 */
package pl.veltanex.mobile.db.entities;

import pl.veltanex.mobile.tools.conv.NumberUtil;

/**
 * Faktura nierozliczona
 */
public class Fakturan {

	private long id;

	private long idKli;

	private int data;
	
	private int termin;
	
	private double kasa;
	
	private double wartZl;
	
	private String nrDok;
	
	private String magazyn;
	
	private String magazynRozl;
	
	/**
	 * A primitive long here, unlike the boxed idMio in Dokument, so an unset value reads as 0
	 * rather than null.
	 */
	private long idMio;
	
	private String typ;

	private String splitpay;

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

	public int getData() {
		return data;
	}

	public void setData(int data) {
		this.data = data;
	}

	public int getTermin() {
		return termin;
	}

	public void setTermin(int termin) {
		this.termin = termin;
	}

	public double getKasa() {
		return kasa;
	}

	public void setKasa(double kasa) {
		this.kasa = kasa;
	}

	public double getWartZl() {
		return wartZl;
	}

	public void setWartZl(double wartZl) {
		this.wartZl = wartZl;
	}

	public String getNrDok() {
		return nrDok;
	}

	public void setNrDok(String nrDok) {
		this.nrDok = nrDok;
	}
	
	/**
	 * Computed on each call as wartZl minus kasa, passed to NumberUtil.round with 2: wartZl 150.00
	 * and kasa 40.50 give 109.50. If kasa exceeds wartZl the result is negative, since nothing
	 * clamps it.
	 */
	public double getDoRozliczenia() {
		return NumberUtil.round(this.wartZl - this.kasa, 2);
	}

	public void setMagazyn(String magazyn) {
		this.magazyn = magazyn;
	}

	public String getMagazyn() {
		return magazyn;
	}

	public void setMagazynRozl(String magazynRozl) {
		this.magazynRozl = magazynRozl;
	}

	public String getMagazynRozl() {
		return magazynRozl;
	}

	public void setIdMio(long idMio) {
		this.idMio = idMio;
	}

	public long getIdMio() {
		return idMio;
	}

	public String getTyp() {
		return typ;
	}

	public void setTyp(String typ) {
		this.typ = typ;
	}

	public String getSplitpay() {
		return splitpay;
	}

	public void setSplitpay(String splitpay) {
		this.splitpay = splitpay;
	}

}
