/*
 * Stores a double cenat for a pair of idTow and idKli, plus a siec string, each record under its
 * own id.
 */
package pl.veltanex.mobile.db.entities;

/**
 * Klasa modelu danych Towtab (ceny produktów).
 */
public class Towtab {
	private long id;
	private long idTow;
	/**
	 * idKli starts at 0, and no rule here stops two records from sharing the same idTow and idKli
	 * pair.
	 */
	private long idKli;
	private double cenat;
	private String siec;
	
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
	public void setIdKli(long idKli) {
		this.idKli = idKli;
	}
	public long getIdKli() {
		return idKli;
	}
	public void setCenat(double cenat) {
		this.cenat = cenat;
	}
	public double getCenat() {
		return cenat;
	}
	public String getSiec() {
		return siec;
	}
	public void setSiec(String siec) {
		this.siec = siec;
	}
}
