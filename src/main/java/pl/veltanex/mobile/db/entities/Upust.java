/*
 * Holds one record per id for an idKli: several name Strings, a cena, two separate doubles upust
 * and upustC, and an int range dataPocz to dataKonc. All setters store their argument without
 * checks.
 */
package pl.veltanex.mobile.db.entities;

/**
 * Klasa modelu danych Upust.
 */
public class Upust {
	private long id;
	private long idKli;
	private String nazNgk;
	private String ngk;
	private String nazSzabl;
	private String nazwa;
	private double cena;
	/**
	 * upust and upustC are independent: setting one leaves the other as it was, and nothing here
	 * computes either from the other or from cena.
	 */
	private double upust;
	private double upustC;
	private String bezopu;
	private String rodzajUpu;
	/**
	 * dataPocz and dataKonc are ints with no order check, so a record with dataPocz greater than
	 * dataKonc can be built; both start at 0.
	 */
	private int dataPocz;
	private int dataKonc;
	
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
	public String getNazNgk() {
		return nazNgk;
	}
	public void setNazNgk(String nazNgk) {
		this.nazNgk = nazNgk;
	}
	public String getNgk() {
		return ngk;
	}
	public void setNgk(String ngk) {
		this.ngk = ngk;
	}
	public String getNazSzabl() {
		return nazSzabl;
	}
	public void setNazSzabl(String nazSzabl) {
		this.nazSzabl = nazSzabl;
	}
	public String getNazwa() {
		return nazwa;
	}
	public void setNazwa(String nazwa) {
		this.nazwa = nazwa;
	}
	public double getCena() {
		return cena;
	}
	public void setCena(double cena) {
		this.cena = cena;
	}
	public double getUpust() {
		return upust;
	}
	public void setUpust(double upust) {
		this.upust = upust;
	}
	public String getBezopu() {
		return bezopu;
	}
	public void setBezopu(String bezopu) {
		this.bezopu = bezopu;
	}
	public String getRodzajUpu() {
		return rodzajUpu;
	}
	public void setRodzajUpu(String rodzajUpu) {
		this.rodzajUpu = rodzajUpu;
	}
	public double getUpustC() {
		return upustC;
	}
	public void setUpustC(double upustC) {
		this.upustC = upustC;
	}
	public int getDataPocz() {
		return dataPocz;
	}
	public void setDataPocz(int dataPocz) {
		this.dataPocz = dataPocz;
	}
	public int getDataKonc() {
		return dataKonc;
	}
	public void setDataKonc(int dataKonc) {
		this.dataKonc = dataKonc;
	}
}
