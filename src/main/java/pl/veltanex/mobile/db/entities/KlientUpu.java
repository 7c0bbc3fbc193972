/*
 * Mutable holder for a double cena tied to idKli and idTow, with two longs dod and ddo and an int
 * wyslano. Values are stored as given; wyslano is initialized to 0 and changes only through
 * setWyslano.
 */
package pl.veltanex.mobile.db.entities;

public class KlientUpu {
	private long idTow;
	private long idKli;
	private double cena;
	private long dod;
	private long ddo;
	private int wyslano = 0;
	
	public long getIdKli() {
		return idKli;
	}
	public void setIdKli(long idKli) {
		this.idKli = idKli;
	}
	public long getIdTow() {
		return idTow;
	}
	public void setIdTow(long idTow) {
		this.idTow = idTow;
	}
	public double getCena() {
		return cena;
	}
	public void setCena(double cena) {
		this.cena = cena;
	}
	public long getDod() {
		return dod;
	}
	public void setDod(long dod) {
		this.dod = dod;
	}
	public long getDdo() {
		return ddo;
	}
	public void setDdo(long ddo) {
		this.ddo = ddo;
	}
	public int getWyslano() {
		return wyslano;
	}
	public void setWyslano(int wyslano) {
		this.wyslano = wyslano;
	}
	

}
