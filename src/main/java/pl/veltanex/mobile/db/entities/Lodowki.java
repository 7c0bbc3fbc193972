/*
 * Holds one Lodowki row through plain getters and setters. It has the long id and idKli and the
 * typ, nrser, data and wlasciciel strings, and no defaults.
 */
package pl.veltanex.mobile.db.entities;

public class Lodowki{
	private long id;
	private long idKli;
	private String typ;
	private String nrser;	
	/**
	 * Unlike the int data fields in Kp and Kw, this one is a String. Whatever text the caller sets
	 * is kept as is, and no format is checked.
	 */
	private String data;
	private String wlasciciel;
	
	
	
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
	public void setTyp(String typ) {
		this.typ = typ;
	}
	public String getTyp() {
		return typ;
	}
	public void setNrser(String nrser) {
		this.nrser = nrser;
	}
	public String getNrser() {
		return nrser;
	}
	public void setData(String data) {
		this.data = data;
	}
	public String getData() {
		return data;
	}
	public void setWlasciciel(String wlasciciel) {
		this.wlasciciel = wlasciciel;
	}
	public String getWlasciciel() {
		return wlasciciel;
	}
	
}
