/*
 * Ties an idTow to an idAkcja under its own id, with an int range dataOd to dataDo and a double
 * procent, as a plain mutable bean.
 */
package pl.veltanex.mobile.db.entities;

public class TowarAkcja {
	private long id;
	private long idTow;
	private long idAkcja;
	private int dataOd;
	private int dataDo;
	/**
	 * procent is stored as passed; the class neither limits it to a range nor applies it to any
	 * price.
	 */
	private double procent;
	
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
	public long getIdAkcja() {
		return idAkcja;
	}
	public void setIdAkcja(long idAkcja) {
		this.idAkcja = idAkcja;
	}
	public int getDataOd() {
		return dataOd;
	}
	public void setDataOd(int dataOd) {
		this.dataOd = dataOd;
	}
	public int getDataDo() {
		return dataDo;
	}
	public void setDataDo(int dataDo) {
		this.dataDo = dataDo;
	}
	public double getProcent() {
		return procent;
	}
	public void setProcent(double procent) {
		this.procent = procent;
	}
}
