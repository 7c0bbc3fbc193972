/*
 * Plain data holder for one row: a numeric id, an idMio link, three text fields (grupa, producent,
 * symbolAk) and a double pozostalo, each read and written through a matching getter and setter
 * with no checks or derived values.
 */
package pl.veltanex.mobile.db.entities;

/**
 * Akwizycja produktowa
 */
public class AkProd {

	private long id;

	private long idMio;

	private String grupa;

	private String producent;

	private String symbolAk;

	/**
	 * A double, so fractional remainders are kept, and nothing here stops a negative value from
	 * being stored.
	 */
	private double pozostalo;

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

	public String getGrupa() {
		return grupa;
	}

	public void setGrupa(String grupa) {
		this.grupa = grupa;
	}

	public String getProducent() {
		return producent;
	}

	public void setProducent(String producent) {
		this.producent = producent;
	}

	public String getSymbolAk() {
		return symbolAk;
	}

	public void setSymbolAk(String symbolAk) {
		this.symbolAk = symbolAk;
	}

	public double getPozostalo() {
		return pozostalo;
	}

	public void setPozostalo(double pozostalo) {
		this.pozostalo = pozostalo;
	}

}
