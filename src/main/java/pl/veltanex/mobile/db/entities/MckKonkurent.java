/*
 * Plain bean of a long id plus symbol and opis strings, with getters and setters. It defines no
 * equals, hashCode or toString, so two instances compare by identity.
 */
package pl.veltanex.mobile.db.entities;

public class MckKonkurent {
	private long id;
	private String symbol;
	private String opis;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getSymbol() {
		return symbol;
	}
	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}
	public String getOpis() {
		return opis;
	}
	public void setOpis(String opis) {
		this.opis = opis;
	}
}
