/*
 * Stores an id, blokId, the nrBlok string, the nrAnulowany number and the przyczyna string, each
 * through a plain getter and setter with no checks. Unlike in KpBloczek, nrBlok here has no
 * initializer. It and przyczyna read as null until set, and the long fields read as 0.
 */
package pl.veltanex.mobile.db.entities;

public class  KpBloczekAnulowany {
	
	private long id;
	private long blokId;
	private String nrBlok;
	private long nrAnulowany;
	private String przyczyna;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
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
	public long getNrAnulowany() {
		return nrAnulowany;
	}
	public void setNrAnulowany(long nrAnulowany) {
		this.nrAnulowany = nrAnulowany;
	}
	public String getPrzyczyna() {
		return przyczyna;
	}
	public void setPrzyczyna(String przyczyna) {
		this.przyczyna = przyczyna;
	}
	
	

	
	

}
