/*
 * Holds one pairing of an idKli with an idTow under its own id; setters store values as given,
 * with no check that the pair is unique or nonzero.
 */
package pl.veltanex.mobile.db.entities;

/**
 * Klasa dla blokad klient - towar
 */
public class BlokKliTow {

	private long id;

	private long idKli;

	private long idTow;

	public long getIdKli() {
		return idKli;
	}

	public void setIdKli(long idKli) {
		this.idKli = idKli;
	}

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

}
