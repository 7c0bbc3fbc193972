/*
 * Pairs an idTow with an idKli under its own id; all three are longs starting at 0, and the
 * setters accept any value, duplicates included.
 */
package pl.veltanex.mobile.db.entities;

/**
 * Klasa modelu danych TowarDedyk.
 */
public class TowarDedyk {
	private long id;
	private long idTow;
	private long idKli;
	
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
	public long getIdKli() {
		return idKli;
	}
	public void setIdKli(long idKli) {
		this.idKli = idKli;
	}
}
