/*
 * Holds one PdKom row, each field with a plain getter and setter. It has four long values, id,
 * idMio, idKli and lp, declared together, plus a komunikat string. The longs default to 0 and
 * komunikat to null.
 */
package pl.veltanex.mobile.db.entities;

public class PdKom{
	private long id, idMio, idKli, lp;
	private String komunikat;
	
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
	public long getLp() {
		return lp;
	}
	public void setLp(long lp) {
		this.lp = lp;
	}
	public String getKomunikat() {
		return komunikat;
	}
	public void setKomunikat(String komunikat) {
		this.komunikat = komunikat;
	}
	
	
}
