/*
 * Holds one Kw record through plain getters and setters with no checks. It carries idKli,
 * klientLabel, numer and rok, the double wartosc, the wyslane flag, the dodatki and tytul strings,
 * and the data and czas values. It shares Kp's header fields but has no list of lines and no block
 * fields.
 */
package pl.veltanex.mobile.db.entities;

public class Kw {
	
	private long idKli;
	private long numer;
	private long rok;
	private double wartosc;
	/**
	 * wyslane starts false, and dodatki and tytul start as a single space, so these three hold
	 * non-null defaults on a new object. klientLabel has no initializer and reads as null.
	 */
	private boolean wyslane = false;
	private String dodatki = " ";
	private String	klientLabel;
	private long czas;
	private String tytul = " ";
	private int data;
		
	public int getData() {
		return data;
	}
	public void setData(int data) {
		this.data = data;
	}
	public long getIdKli() {
		return idKli;
	}
	public void setIdKli(long idKli) {
		this.idKli = idKli;
	}
	public long getCzas() {
		return czas;
	}
	public void setCzas(long czas) {
		this.czas = czas;
	}
	
	public void setKlientLabel(String klientLabel) {
		this.klientLabel = klientLabel;
	}
	public String getKlientLabel() {
		return klientLabel;
	}
	
	public void setNumer(long numer) {
		this.numer = numer;
	}
	public long getNumer() {
		return numer;
	}
	public void setRok(long rok) {
		this.rok = rok;
	}
	public long getRok() {
		return rok;
	}
	public void setWartosc(double wartosc) {
		this.wartosc = wartosc;
	}
	public double getWartosc() {
		return wartosc;
	}
	public void setWyslane(boolean wyslane) {
		this.wyslane = wyslane;
	}
	public boolean isWyslane() {
		return wyslane;
	}
	public void setDodatki(String dodatki) {
		this.dodatki = dodatki;
	}
	public String getDodatki() {
		return dodatki;
	}
	public void setTytul(String tytul) {
		this.tytul = tytul;
	}
	public String getTytul() {
		return tytul;
	}
	
	
	

}
