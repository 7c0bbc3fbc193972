/*
 * Holds one Kp record as plain getters and setters with no checks. It carries the nrZblok, nrBlok
 * and blokId fields, idKli with klientLabel, numer and rok, the double wartosc, the wyslane flag,
 * czas and data, komentarz, anulowane, and a list of KpPozycja lines. wyslane starts false, and
 * komentarz and anulowane start as a single space. Every other field starts at 0 or null.
 */
package pl.veltanex.mobile.db.entities;

import java.util.ArrayList;

public class Kp {
	private long nrZblok;
	private String nrBlok;
	private long blokId;	
	private long idKli;
	private long numer;
	private long rok;
	private double wartosc;
	/**
	 * Starts false, so a newly built Kp reads as not wyslane until setWyslane(true) is called.
	 */
	private boolean wyslane = false;
	private String	klientLabel;
	private long czas;
	private int data;	
	/**
	 * Has no initializer, so getPozycje returns null until setPozycje runs. The setter keeps the
	 * caller's own list, so later changes to that list show through this object.
	 */
	private ArrayList<KpPozycja> pozycje;
	private String komentarz = " ";
	private String anulowane = " ";
	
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
	public void setPozycje(ArrayList<KpPozycja> pozycje) {
		this.pozycje = pozycje;
	}
	public ArrayList<KpPozycja> getPozycje() {
		return pozycje;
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
	public void setKomentarz(String komentarz) {
		this.komentarz = komentarz;
	}
	public String getKomentarz() {
		return komentarz;
	}
	public void setAnulowane(String anulowane) {
		this.anulowane = anulowane;
	}
	public String getAnulowane() {
		return anulowane;
	}
	public long getBlokId() {
		return blokId;
	}
	public void setBlokId(long blokId) {
		this.blokId = blokId;
	}
	public String getNrBlok() {
		return nrBlok;
	}
	public void setNrBlok(String nrBlok) {
		this.nrBlok = nrBlok;
	}
	public long getNrZblok() {
		return nrZblok;
	}
	public void setNrZblok(long nrZblok) {
		this.nrZblok = nrZblok;
	}
	
	
	
}
