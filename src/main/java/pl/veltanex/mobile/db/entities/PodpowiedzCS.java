/*
 * Holds one PodpowiedzCS entry and is Serializable. It has an id, the poprzednik, nastepnik and
 * komunikat strings, and the booleans juzBylKomunikat and jestNaDok.
 */
package pl.veltanex.mobile.db.entities;

import java.io.Serializable;

public class PodpowiedzCS implements Serializable {
	private long id;
	private String poprzednik;
	private String nastepnik;
	private String komunikat;
	/**
	 * Both booleans start false and change only through their setters. Reading komunikat never
	 * sets juzBylKomunikat by itself.
	 */
	private boolean juzBylKomunikat;
	private boolean jestNaDok;

	public long getId() {
		return this.id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getPoprzednik() {
		return this.poprzednik;
	}

	public void setPoprzednik(String poprzednik) {
		this.poprzednik = poprzednik;
	}

	public String getNastepnik() {
		return this.nastepnik;
	}

	public void setNastepnik(String nastepnik) {
		this.nastepnik = nastepnik;
	}

	public String getKomunikat() {
		return this.komunikat;
	}

	public void setKomunikat(String komunikat) {
		this.komunikat = komunikat;
	}

	public boolean isJestNaDok() {
		return this.jestNaDok;
	}

	public void setJestNaDok(boolean jestNaDok) {
		this.jestNaDok = jestNaDok;
	}
	
	public boolean isJuzBylKomunikat() {
		return this.juzBylKomunikat;
	}

	public void setJuzBylKomunikat(boolean juzBylKomunikat) {
		this.juzBylKomunikat = juzBylKomunikat;
	}
}
