/*
 * Bean of three strings, slownik, kod and opis, plus an int lp, and it has no id field. lp reads 0
 * and the strings read null until set.
 */
package pl.veltanex.mobile.db.entities;

public class Slownik {
	private String slownik;
	private String kod;
	private String opis;
	private int lp;
	
	public String getSlownik() {
		return slownik;
	}
	public void setSlownik(String slownik) {
		this.slownik = slownik;
	}
	public String getKod() {
		return kod;
	}
	public void setKod(String kod) {
		this.kod = kod;
	}
	public String getOpis() {
		return opis;
	}
	public void setOpis(String opis) {
		this.opis = opis;
	}
	public int getLp() {
		return lp;
	}
	public void setLp(int lp) {
		this.lp = lp;
	}
}
