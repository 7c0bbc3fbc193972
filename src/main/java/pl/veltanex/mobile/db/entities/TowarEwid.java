/*
 * Bean of a row tied to another record through idTow and a magazyn string. It carries six
 * short-named strings, kolor, and four double amounts. Nothing is computed: every value is exactly
 * what a setter stored.
 */
package pl.veltanex.mobile.db.entities;

public class TowarEwid {
	private long id;
	/**
	 * A primitive long, so a missing link reads 0 rather than null.
	 */
	private long idTow;
	private String magazyn;
	/**
	 * The e1 through c3 strings and kolor stay null until set. No member of this class reads them.
	 */
	private String e1;
	private String e2;
	private String e3;
	private String c1;
	private String c2;
	private String c3;
	private String kolor;
	/**
	 * ilosc and the three ktw doubles start at 0.0. Their setters accept any value, including
	 * negatives and NaN.
	 */
	private double ilosc;
	private double ktwCebaz;
	private double ktwWyprz;
	private double ktwMin;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getIdTow() {
		return idTow;
	}
	public void setIdTow(long idTow) {
		this.idTow = idTow;
	}
	public String getMagazyn() {
		return magazyn;
	}
	public void setMagazyn(String magazyn) {
		this.magazyn = magazyn;
	}
	public String getE1() {
		return e1;
	}
	public void setE1(String e1) {
		this.e1 = e1;
	}
	public String getE2() {
		return e2;
	}
	public void setE2(String e2) {
		this.e2 = e2;
	}
	public String getE3() {
		return e3;
	}
	public void setE3(String e3) {
		this.e3 = e3;
	}
	public String getC1() {
		return c1;
	}
	public void setC1(String c1) {
		this.c1 = c1;
	}
	public String getC2() {
		return c2;
	}
	public void setC2(String c2) {
		this.c2 = c2;
	}
	public String getC3() {
		return c3;
	}
	public void setC3(String c3) {
		this.c3 = c3;
	}
	public String getKolor() {
		return kolor;
	}
	public void setKolor(String kolor) {
		this.kolor = kolor;
	}
	public double getIlosc() {
		return ilosc;
	}
	public void setIlosc(double ilosc) {
		this.ilosc = ilosc;
	}
	public double getKtwCebaz() {
		return ktwCebaz;
	}
	public void setKtwCebaz(double ktwCebaz) {
		this.ktwCebaz = ktwCebaz;
	}
	public double getKtwWyprz() {
		return ktwWyprz;
	}
	public void setKtwWyprz(double ktwWyprz) {
		this.ktwWyprz = ktwWyprz;
	}
	public double getKtwMin() {
		return ktwMin;
	}
	public void setKtwMin(double ktwMin) {
		this.ktwMin = ktwMin;
	}
}
