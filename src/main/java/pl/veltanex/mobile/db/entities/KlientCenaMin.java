/*
 * Mutable holder pairing a double cenamin with idKli, idTow and siec, plus its own id. It only
 * stores and returns values; nothing is checked or derived, and fields start at zero or null.
 */
package pl.veltanex.mobile.db.entities;

public class KlientCenaMin {
	private long id;
	private long idKli;
	private long idTow;
	private String siec;
	private double cenamin;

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
	public String getSiec() {
		return siec;
	}
	public void setSiec(String siec) {
		this.siec = siec;
	}
	public double getCenamin() {
		return cenamin;
	}
	public void setCenamin(double cenamin) {
		this.cenamin = cenamin;
	} 
	
	
}
