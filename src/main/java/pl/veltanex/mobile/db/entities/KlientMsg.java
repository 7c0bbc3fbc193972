/*
 * Mutable holder for one record tied to an idKli: a row id, the nadawca and tresc strings, a long
 * czas, an int wyslano and a senderUserId. Values are stored as given with no checks; the numbers
 * start at zero and the strings at null.
 */
package pl.veltanex.mobile.db.entities;

public class KlientMsg {
	private long id;
	private long idKli;
	private String nadawca;
	private String tresc;
	private long czas;
	private int wyslano;
	private long senderUserId;
	
	public long getIdKli() {
		return idKli;
	}
	public void setIdKli(long idKli) {
		this.idKli = idKli;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getId() {
		return id;
	}
	public void setNadawca(String nadawca) {
		this.nadawca = nadawca;
	}
	public String getNadawca() {
		return nadawca;
	}
	public void setTresc(String tresc) {
		this.tresc = tresc;
	}
	public String getTresc() {
		return tresc;
	}
	public void setCzas(long czas) {
		this.czas = czas;
	}
	public long getCzas() {
		return czas;
	}
	public void setWyslano(int wyslano) {
		this.wyslano = wyslano;
	}
	public int getWyslano() {
		return wyslano;
	}
	public void setSenderUserId(long senderUserId) {
		this.senderUserId = senderUserId;
	}
	public long getSenderUserId() {
		return senderUserId;
	}
	

}
