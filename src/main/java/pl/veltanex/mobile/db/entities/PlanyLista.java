/*
 * Mutable bean of a name, a description, a double plan value, rok and miesiac ints, and a link id,
 * with no logic.
 */
package pl.veltanex.mobile.db.entities;

public class PlanyLista {
	private long id;
	private int rok;
	/**
	 * rok and miesiac are stored as given; neither setter checks the range.
	 */
	private int miesiac;
	private String nazwa;
	private String opis;
	private double plan;
	/**
	 * A primitive long, so an unset link reads 0 rather than null.
	 */
	private long szablonPlanuId;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public int getRok() {
		return rok;
	}
	public void setRok(int rok) {
		this.rok = rok;
	}
	public int getMiesiac() {
		return miesiac;
	}
	public void setMiesiac(int miesiac) {
		this.miesiac = miesiac;
	}
	public String getNazwa() {
		return nazwa;
	}
	public void setNazwa(String nazwa) {
		this.nazwa = nazwa;
	}
	public String getOpis() {
		return opis;
	}
	public void setOpis(String opis) {
		this.opis = opis;
	}
	public double getPlan() {
		return plan;
	}
	public void setPlan(double plan) {
		this.plan = plan;
	}
	public long getSzablonPlanuId() {
		return szablonPlanuId;
	}
	public void setSzablonPlanuId(long szablonPlanuId) {
		this.szablonPlanuId = szablonPlanuId;
	}
}
