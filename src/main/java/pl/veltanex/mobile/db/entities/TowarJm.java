/*
 * Describes one entry for an idTow with a jm string, a multiplier mnoznik and a sortOrder, as a
 * Serializable bean holding only primitives and Strings.
 */
package pl.veltanex.mobile.db.entities;

import java.io.Serializable;

/**
 * Klasa modelu danych TowarJm.
 */
public class TowarJm implements Serializable {
	private long id;
	private long idTow;
	private String towar;
	private String jm;
	private double opa;
	private String kk;
	/**
	 * mnoznik defaults to 0 and is never checked, so code that multiplies or divides by it must
	 * handle an unset value.
	 */
	private double mnoznik;
	/**
	 * sortOrder is only stored; sorting entries by it is up to the code that reads them.
	 */
	private long sortOrder;
	
	public long getIdTow() {
		return idTow;
	}
	public void setIdTow(long idTow) {
		this.idTow = idTow;
	}
	public String getTowar() {
		return towar;
	}
	public void setTowar(String towar) {
		this.towar = towar;
	}
	public String getJm() {
		return jm;
	}
	public void setJm(String jm) {
		this.jm = jm;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getId() {
		return id;
	}
	public void setOpa(double opa) {
		this.opa = opa;
	}
	public double getOpa() {
		return opa;
	}
	public void setKk(String kk) {
		this.kk = kk;
	}
	public String getKk() {
		return kk;
	}
	public void setMnoznik(double mnoznik) {
		this.mnoznik = mnoznik;
	}
	public double getMnoznik() {
		return mnoznik;
	}
	public void setSortOrder(long sortOrder) {
		this.sortOrder = sortOrder;
	}
	public long getSortOrder() {
		return sortOrder;
	}
}
