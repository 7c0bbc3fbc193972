/*
 * Keeps an id, a long range dataOd to dataDo, three longs cAdd, cMove and cDel, and a text opis,
 * with no checks in any setter.
 */
package pl.veltanex.mobile.db.entities;

public class Trasa {
	private long id;
	/**
	 * dataOd and dataDo are long here but int in Survey and TowarAkcja, so copying from here into
	 * those needs an explicit narrowing cast that can lose high bits.
	 */
	private long dataOd;
	private long dataDo;
	private long cAdd;
	private long cMove;
	private long cDel;
	private String opis;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getDataOd() {
		return dataOd;
	}
	public void setDataOd(long dataOd) {
		this.dataOd = dataOd;
	}
	public long getDataDo() {
		return dataDo;
	}
	public void setDataDo(long dataDo) {
		this.dataDo = dataDo;
	}
	public long getcAdd() {
		return cAdd;
	}
	public void setcAdd(long cAdd) {
		this.cAdd = cAdd;
	}
	public long getcMove() {
		return cMove;
	}
	public void setcMove(long cMove) {
		this.cMove = cMove;
	}
	public long getcDel() {
		return cDel;
	}
	public void setcDel(long cDel) {
		this.cDel = cDel;
	}
	public String getOpis() {
		return opis;
	}
	public void setOpis(String opis) {
		this.opis = opis;
	}
}
