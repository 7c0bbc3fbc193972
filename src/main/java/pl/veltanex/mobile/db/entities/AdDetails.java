/*
 * A plain data holder with one private field and one get/set pair for each value: ids as long,
 * texts as String, and a double sum. No method checks, converts or derives anything, and unset
 * fields stay at Java defaults: 0 for numbers and null for Strings.
 */
package pl.veltanex.mobile.db.entities;

public class AdDetails {
	/**
	 * id and adId are separate values; nothing here links them or keeps them in step.
	 */
	private long id;
	private long adId;
	private long idMio;
	private String idPh;
	private String nazwisko;
	private String ulica;
	private String nip;
	private String pelnaNazwa;
	private String miasto;
	private String kod;
	private String mio;
	private String detailCol;
	/**
	 * A double, so sums built from many amounts can carry binary rounding; round them before
	 * comparing.
	 */
	private double suma;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getAdId() {
		return adId;
	}
	public void setAdId(long adId) {
		this.adId = adId;
	}
	public long getIdMio() {
		return idMio;
	}
	public void setIdMio(long idMio) {
		this.idMio = idMio;
	}
	public String getIdPh() {
		return idPh;
	}
	public void setIdPh(String idPh) {
		this.idPh = idPh;
	}
	public String getNazwisko() {
		return nazwisko;
	}
	public void setNazwisko(String nazwisko) {
		this.nazwisko = nazwisko;
	}
	public String getUlica() {
		return ulica;
	}
	public void setUlica(String ulica) {
		this.ulica = ulica;
	}
	public String getNip() {
		return nip;
	}
	public void setNip(String nip) {
		this.nip = nip;
	}
	public String getPelnaNazwa() {
		return pelnaNazwa;
	}
	public void setPelnaNazwa(String pelnaNazwa) {
		this.pelnaNazwa = pelnaNazwa;
	}
	public String getMiasto() {
		return miasto;
	}
	public void setMiasto(String miasto) {
		this.miasto = miasto;
	}
	public String getKod() {
		return kod;
	}
	public void setKod(String kod) {
		this.kod = kod;
	}
	public String getMio() {
		return mio;
	}
	public void setMio(String mio) {
		this.mio = mio;
	}
	public String getDetailCol() {
		return detailCol;
	}
	public void setDetailCol(String detailCol) {
		this.detailCol = detailCol;
	}
	public double getSuma() {
		return suma;
	}
	public void setSuma(double suma) {
		this.suma = suma;
	}
}
