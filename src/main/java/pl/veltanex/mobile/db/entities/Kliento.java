/*
 * Holds one Kliento record as private fields, with a getter and setter for each and no checks or
 * conversion. The ids and cdPmp are long. bazaD4G, negCmi and negMn are double. klient refers to a
 * Klient object, and the other fields are strings. Unset numbers read as 0 and unset strings as
 * null, except fid and kodSap, which start as a single space.
 */
package pl.veltanex.mobile.db.entities;

public class Kliento{
	private long id;
	private long idKli;
	private long idMio;
	private String nazwisko;
	private String ulica;
	private String pna;
	private String miasto;
	private String telefon;
	private double bazaD4G;	
	private String lokalizacja;
	/**
	 * Stays null until setKlient is called. The setter keeps the very object passed in, so later
	 * changes to that Klient show through getKlient.
	 */
	private Klient klient;
	private double negCmi,negMn;
	private String negNowy;
	/**
	 * Starts as a single space rather than null, so getFid returns a non-null String until a
	 * caller sets something else. setFid does accept null.
	 */
	private String fid = " ";
	private String siec;
	private String kolor;
	private long cdPmp;
	/**
	 * Like fid, this starts as a single space, so reads made before setKodSap return a non-null
	 * String.
	 */
	private String kodSap = " ";
	
	
	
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
	public long getIdMio() {
		return idMio;
	}
	public void setIdMio(long idMio) {
		this.idMio = idMio;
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
	public String getTelefon() {
		return telefon;
	}
	public void setTelefon(String telefon) {
		this.telefon = telefon;
	}
	public double getBazaD4G() {
		return bazaD4G;
	}
	public void setBazaD4G(double bazaD4G) {
		this.bazaD4G = bazaD4G;
	}
	
	public void setLokalizacja(String lokalizacja) {
		this.lokalizacja = lokalizacja;
	}
	public String getLokalizacja() {
		return lokalizacja;
	}
	
	public void setKlient(Klient klient) {
		this.klient = klient;
	}
	public Klient getKlient() {
		return klient;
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
	public long getCdPmp() {
		return cdPmp;
	}
	public void setCdPmp(long cdPmp) {
		this.cdPmp = cdPmp;
	}
	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getKodSap() {
		return kodSap;
	}
	public void setKodSap(String kodSap) {
		this.kodSap = kodSap;
	}


}
