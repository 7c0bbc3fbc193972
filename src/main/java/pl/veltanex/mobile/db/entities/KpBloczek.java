/*
 * Holds a KpBloczek with an id, an nrBlok string, the long range nrOd to nrDo and an akt string,
 * all through plain getters and setters. Nothing checks that nrOd does not exceed nrDo.
 */
package pl.veltanex.mobile.db.entities;

public class KpBloczek {
	
	private long id;
	private String nrBlok = " ";
	private long nrOd;
	private long nrDo;
	/**
	 * Defaults to the string N, and nrBlok defaults to a single space, so both are non-null before
	 * their setters run.
	 */
	private String akt = "N";
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getNrBlok() {
		return nrBlok;
	}
	public void setNrBlok(String nrBlok) {
		this.nrBlok = nrBlok;
	}
	public long getNrOd() {
		return nrOd;
	}
	public void setNrOd(long nrOd) {
		this.nrOd = nrOd;
	}
	public long getNrDo() {
		return nrDo;
	}
	public void setNrDo(long nrDo) {
		this.nrDo = nrDo;
	}
	public String getAkt() {
		return akt;
	}
	public void setAkt(String akt) {
		this.akt = akt;
	}
	
	

}
