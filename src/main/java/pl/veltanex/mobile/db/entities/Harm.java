/*
 * Plain record of one entry tying idMio and magazyn to a dataOd and dataDo pair and a dni string,
 * exposed through getters and setters.
 */
package pl.veltanex.mobile.db.entities;

public class Harm {
	
	private long id;
	
	private long idMio;
	
	private String magazyn;

	/**
	 * Nothing here checks that dataOd is not after dataDo; both read as 0 when unset.
	 */
	private int dataOd;
	
	private int dataDo;
	
	private String dni;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getIdMio() {
		return idMio;
	}

	public void setIdMio(long idMio) {
		this.idMio = idMio;
	}

	public String getMagazyn() {
		return magazyn;
	}

	public void setMagazyn(String magazyn) {
		this.magazyn = magazyn;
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

	public String getDni() {
		return dni;
	}

	public void setDni(String dni) {
		this.dni = dni;
	}

}
