/*
 * Carries one set of values keyed by idTow, mostly doubles plus a few ints and Strings, as a plain
 * mutable bean with no constructor logic and no checks in its setters. Unlike several sibling
 * entities it does not implement Serializable, so passing an instance to Java object serialization
 * as it stands fails with NotSerializableException.
 */
package pl.veltanex.mobile.db.entities;

public class Stan {
	/**
	 * idTow has the same name and long type as the field in Towar, TowarJm and Towtab; nothing
	 * here ties a Stan to a matching record, so callers do that lookup themselves.
	 */
	private long idTow;
	/**
	 * cenaProm, lupupro, promOd, promDo and promKey repeat fields of Towar with identical types;
	 * no value is shared, so each object keeps its own copy set through its own setters.
	 */
	private double cenaProm;
	/**
	 * The String fields start null and stay null until set, and the getters return them as stored,
	 * so callers must allow for null.
	 */
	private String magazyn;
	private String lupupro;
	private int promOd;
	private int promDo;
	private int promKey;
	private int rlStatus;
	private double stanMag;
	private double stCenaMin;
	private double zamow;
	private double rezerw;
	private double stcOnWay;
	private double stcTreshold;
	private String stcStatusEs;
	private String stcNextDeliv;
	private double toCenaMin;
	private double toCeZakWr;
	
	public String getMagazyn() {
		return magazyn;
	}
	public void setMagazyn(String magazyn) {
		this.magazyn = magazyn;
	}
	public double getStanMag() {
		return stanMag;
	}
	public void setStanMag(double stanMag) {
		this.stanMag = stanMag;
	}
	public double getStCenaMin() {
		return stCenaMin;
	}
	public void setStCenaMin(double stCenaMin) {
		this.stCenaMin = stCenaMin;
	}
	public double getZamow() {
		return zamow;
	}
	public void setZamow(double zamow) {
		this.zamow = zamow;
	}
	public double getRezerw() {
		return rezerw;
	}
	public void setRezerw(double rezerw) {
		this.rezerw = rezerw;
	}
	public long getIdTow() {
		return idTow;
	}
	public void setIdTow(long idTow) {
		this.idTow = idTow;
	}
	public double getCenaProm() {
		return cenaProm;
	}
	public void setCenaProm(double cenaProm) {
		this.cenaProm = cenaProm;
	}
	public int getPromOd() {
		return promOd;
	}
	public void setPromOd(int promOd) {
		this.promOd = promOd;
	}
	public int getPromDo() {
		return promDo;
	}
	public void setPromDo(int promDo) {
		this.promDo = promDo;
	}
	public void setLupupro(String lupupro) {
		this.lupupro = lupupro;
	}
	public String getLupupro() {
		return lupupro;
	}
	public int getPromKey() {
		return promKey;
	}
	public void setPromKey(int promKey) {
		this.promKey = promKey;
	}
	public int getRlStatus() {
		return rlStatus;
	}
	public void setRlStatus(int rlStatus) {
		this.rlStatus = rlStatus;
	}
	public double getStcTreshold() {
		return stcTreshold;
	}
	public void setStcTreshold(double stcTreshold) {
		this.stcTreshold = stcTreshold;
	}
	public double getStcOnWay() {
		return stcOnWay;
	}
	public void setStcOnWay(double stcOnWay) {
		this.stcOnWay = stcOnWay;
	}
	public String getStcNextDeliv() {
		return stcNextDeliv;
	}
	public void setStcNextDeliv(String stcNextDeliv) {
		this.stcNextDeliv = stcNextDeliv;
	}
	public String getStcStatusEs() {
		return stcStatusEs;
	}
	public void setStcStatusEs(String stcStatusEs) {
		this.stcStatusEs = stcStatusEs;
	}
	public double getToCenaMin() {
		return toCenaMin;
	}
	public void setToCenaMin(double toCenaMin) {
		this.toCenaMin = toCenaMin;
	}
	public double getToCeZakWr() {
		return toCeZakWr;
	}
	public void setToCeZakWr(double toCeZakWr) {
		this.toCeZakWr = toCeZakWr;
	}
}
