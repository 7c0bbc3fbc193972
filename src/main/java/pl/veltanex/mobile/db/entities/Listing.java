/*
 * Holds one Listing with a long listingId, a nazwa string, the int range dataOd to dataDo, an int
 * akcjaKli and a boolean akcjaKliZrealizowana, all through plain getters and setters.
 */
package pl.veltanex.mobile.db.entities;

public class Listing{
	private long listingId;
	private String nazwa;
	/**
	 * Both are plain ints that are set independently and read 0 until set. Nothing checks that
	 * dataOd is not after dataDo.
	 */
	private int dataOd,dataDo;
	private int akcjaKli;
	private boolean akcjaKliZrealizowana;
	
	public void setListingId(long listingId) {
		this.listingId = listingId;
	}
	public long getListingId() {
		return listingId;
	}
	public void setNazwa(String nazwa) {
		this.nazwa = nazwa;
	}
	public String getNazwa() {
		return nazwa;
	}
	public void setDataOd(int dataOd) {
		this.dataOd = dataOd;
	}
	public int getDataOd() {
		return dataOd;
	}
	public void setDataDo(int dataDo) {
		this.dataDo = dataDo;
	}
	public int getDataDo() {
		return dataDo;
	}
	public void setAkcjaKli(int akcjaKli) {
		this.akcjaKli = akcjaKli;
	}
	public int getAkcjaKli() {
		return akcjaKli;
	}
	public void setAkcjaKliZrealizowana(boolean akcjaKliZrealizowana) {
		this.akcjaKliZrealizowana = akcjaKliZrealizowana;
	}
	public boolean isAkcjaKliZrealizowana() {
		return akcjaKliZrealizowana;
	}
	
	
}
