/*
 * Holds one MckCena row as plain fields, each with a getter and setter. It has its own id, the
 * long konkurentId, zrodloId, plikId, towId and promId, a konkrentText string, magazyn, a double
 * cena, a long wyslano, uwagi and a long czas. No field has an initializer, so numbers start at 0
 * and strings at null, and no setter checks its argument.
 */
package pl.veltanex.mobile.db.entities;

public class MckCena {
	
	private long id;
	private long konkurentId;
	/**
	 * Stored apart from konkurentId, with no link between the two. Setting one does not change the
	 * other.
	 */
	private String konkrentText;
	private long zrodloId;
	private long plikId;
	private long towId;
	private long promId;
	private String magazyn;
	private double cena;
	/**
	 * Held as a long rather than a boolean, so any long can be stored and read back. The class
	 * gives no meaning to particular values.
	 */
	private long wyslano;
	private String uwagi;
	private long czas;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getKonkurentId() {
		return konkurentId;
	}
	public void setKonkurentId(long konkurentId) {
		this.konkurentId = konkurentId;
	}
	public String getKonkrentText() {
		return konkrentText;
	}
	public void setKonkrentText(String konkrentText) {
		this.konkrentText = konkrentText;
	}
	public long getZrodloId() {
		return zrodloId;
	}
	public void setZrodloId(long zrodloId) {
		this.zrodloId = zrodloId;
	}
	public long getPlikId() {
		return plikId;
	}
	public void setPlikId(long plikId) {
		this.plikId = plikId;
	}
	public long getTowId() {
		return towId;
	}
	public void setTowId(long towId) {
		this.towId = towId;
	}
	public long getPromId() {
		return promId;
	}
	public void setPromId(long promId) {
		this.promId = promId;
	}
	public long getCzas() {
		return czas;
	}
	public void setCzas(long czas) {
		this.czas = czas;
	}
	public String getMagazyn() {
		return magazyn;
	}
	public void setMagazyn(String magazyn) {
		this.magazyn = magazyn;
	}
	public double getCena() {
		return cena;
	}
	public void setCena(double cena) {
		this.cena = cena;
	}
	
	public long getWyslano() {
		return wyslano;
	}
	public void setWyslano(long wyslano) {
		this.wyslano = wyslano;
	}
	public String getUwagi() {
		return uwagi;
	}
	public void setUwagi(String uwagi) {
		this.uwagi = uwagi;
	}
	
	

}
