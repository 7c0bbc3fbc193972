/*
 * Stores a regula string, a wzorzec string, an int typ and a double proc under an id.
 */
package pl.veltanex.mobile.db.entities;

/**
 * Klasa modelu danych UpustMu (upusty/narzuty).
 */
public class UpustMu {
	private long id;
	private String regula;
	private String wzorzec;
	/**
	 * typ accepts any int and proc any double; neither is limited here to a set of values or a
	 * range.
	 */
	private int typ;
	private double proc;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getRegula() {
		return regula;
	}
	public void setRegula(String regula) {
		this.regula = regula;
	}
	public String getWzorzec() {
		return wzorzec;
	}
	public void setWzorzec(String wzorzec) {
		this.wzorzec = wzorzec;
	}
	public int getTyp() {
		return typ;
	}
	public void setTyp(int typ) {
		this.typ = typ;
	}
	public double getProc() {
		return proc;
	}
	public void setProc(double proc) {
		this.proc = proc;
	}
}
