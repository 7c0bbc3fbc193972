/*
 * Places one idKli and idMio pair on the Trasa whose id equals trasaId, together with a sortOrder
 * value.
 */
package pl.veltanex.mobile.db.entities;

public class TrasaPunkt {
	private long id;
	private long trasaId;
	private long idKli;
	private long idMio;
	/**
	 * Neither ordering by sortOrder nor its uniqueness within one trasaId is enforced by this
	 * class.
	 */
	private long sortOrder;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getTrasaId() {
		return trasaId;
	}
	public void setTrasaId(long trasaId) {
		this.trasaId = trasaId;
	}
	public long getIdKli() {
		return idKli;
	}
	public void setIdKli(long idKli) {
		this.idKli = idKli;
	}
	public long getIdMio() {
		return idMio;
	}
	public void setIdMio(long idMio) {
		this.idMio = idMio;
	}
	public long getSortOrder() {
		return sortOrder;
	}
	public void setSortOrder(long sortOrder) {
		this.sortOrder = sortOrder;
	}
}
