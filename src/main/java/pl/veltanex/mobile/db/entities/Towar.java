/*
 * Holds one record keyed by idTow as a Serializable bean with a public no-argument constructor and
 * one getter and one setter per field; no method reads or combines more than one field. Because
 * every field is a primitive or a String, an instance can be serialized whole with no further
 * requirement on the stored values. Numeric fields start at 0 and String fields at null, and
 * setters copy the argument in without validation, so a partly filled object is possible.
 */
package pl.veltanex.mobile.db.entities;

import java.io.Serializable;

public class Towar implements Serializable {
	/**
	 * Same name and long type as idTow in Stan, TowarAkcja, TowarDedyk, TowarJm and Towtab;
	 * matching a record here to those records by this value is left entirely to callers.
	 */
	private long idTow;
	/**
	 * towar and jm also appear in TowarJm; the two classes keep separate copies, so changing one
	 * object does not update the other.
	 */
	private String towar;
	private String jm;
	private String grupa;
	/**
	 * kod, kod2, kod3 and kod4 are four independent Strings; the class does not check that they
	 * differ or that any of them is non-null.
	 */
	private String kod;
	private String kod2;
	private String kod3;
	private String kod4;
	/**
	 * vat is a plain double with no range check; whatever the caller passes, including negative
	 * numbers or NaN, is stored and returned unchanged.
	 */
	private double vat;
	private String toProduc;
	/**
	 * The doubles cenaCentr1, cenaCentr2 and cenaProm, like toCeMax, toCeMinc, toPapmax and
	 * cenaStala further down, are unrelated inside this class: no setter compares them or keeps
	 * one within another's bounds.
	 */
	private double cenaCentr1;
	private double cenaCentr2;
	private double cenaProm;
	/**
	 * promOd and promDo are ints, unlike the long range fields of RaportKasowy and Trasa, and
	 * nothing checks that promOd is not greater than promDo.
	 */
	private int promOd;
	private int promDo;
	private String toStatus;
	private String pkwiu;
	private double toCeMax;
	private double toCeMinc;
	private double toPapmax;
	private String lupupro;
	private int promKey;
	private String kolor;
	private String alkKon;
	private double cezakwr;
	private double cenglob;
	/**
	 * dedyk, kontrce, noTandt, noUidz and splitpay are Strings rather than booleans, so any text
	 * or null is accepted and callers must interpret the stored text themselves.
	 */
	private String dedyk;
	private String kontrce;
	private double kg;
	private double litry;
	private double cenewid;
	private double cenaStala;
	private String jmNm;
	private String noTandt;
	private String noUidz;
	private String splitpay;
	private String toEurokod;
	private String grupaAd;
	private String link;
	private String toEwidSn;
	private double wKaucja;
	
	public Towar() {
		super();
	}
	
	public long getIdTow() {
		return idTow;
	}
	public void setIdTow(long idTow) {
		this.idTow = idTow;
	}
	public String getTowar() {
		return towar;
	}
	public void setTowar(String towar) {
		this.towar = towar;
	}
	public String getJm() {
		return jm;
	}
	public void setJm(String jm) {
		this.jm = jm;
	}
	public String getGrupa() {
		return grupa;
	}
	public void setGrupa(String grupa) {
		this.grupa = grupa;
	}
	public String getKod() {
		return kod;
	}
	public void setKod(String kod) {
		this.kod = kod;
	}
	public String getKod2() {
		return kod2;
	}
	public void setKod2(String kod2) {
		this.kod2 = kod2;
	}
	public String getKod3() {
		return kod3;
	}
	public void setKod3(String kod3) {
		this.kod3 = kod3;
	}
	public double getVat() {
		return vat;
	}
	public void setVat(double vat) {
		this.vat = vat;
	}
	public String getToProduc() {
		return toProduc;
	}
	public void setToProduc(String toProduc) {
		this.toProduc = toProduc;
	}
	public double getCenaCentr1() {
		return cenaCentr1;
	}
	public void setCenaCentr1(double cenaCentr1) {
		this.cenaCentr1 = cenaCentr1;
	}
	public double getCenaCentr2() {
		return cenaCentr2;
	}
	public void setCenaCentr2(double cenaCentr2) {
		this.cenaCentr2 = cenaCentr2;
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
	public void setToStatus(String toStatus) {
		this.toStatus = toStatus;
	}
	public String getToStatus() {
		return toStatus;
	}
	public void setPkwiu(String pkwiu) {
		this.pkwiu = pkwiu;
	}
	public String getPkwiu() {
		return pkwiu;
	}
	public void setToCeMax(double toCeMax) {
		this.toCeMax = toCeMax;
	}
	public double getToCeMax() {
		return toCeMax;
	}
	public void setToCeMinc(double toCeMinc) {
		this.toCeMinc = toCeMinc;
	}
	public double getToCeMinc() {
		return toCeMinc;
	}
	public void setToPapmax(double toPapmax) {
		this.toPapmax = toPapmax;
	}
	public double getToPapmax() {
		return toPapmax;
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
	public void setKolor(String kolor) {
		this.kolor = kolor;
	}
	public String getKolor() {
		return kolor;
	}
	public String getAlkKon() {
		return alkKon;
	}
	public void setAlkKon(String alkKon) {
		this.alkKon = alkKon;
	}
	public double getCezakwr() {
		return cezakwr;
	}
	public void setCezakwr(double cezakwr) {
		this.cezakwr = cezakwr;
	}
	public double getCenglob() {
		return cenglob;
	}
	public void setCenglob(double cenglob) {
		this.cenglob = cenglob;
	}
	public String getDedyk() {
		return dedyk;
	}
	public void setDedyk(String dedyk) {
		this.dedyk = dedyk;
	}
	public String getKontrce() {
		return kontrce;
	}
	public void setKontrce(String kontrce) {
		this.kontrce = kontrce;
	}
	public double getKg() {
		return kg;
	}
	public void setKg(double kg) {
		this.kg = kg;
	}
	public double getLitry() {
		return litry;
	}
	public void setLitry(double litry) {
		this.litry = litry;
	}
	public double getCenewid() {
		return cenewid;
	}
	public void setCenewid(double cenewid) {
		this.cenewid = cenewid;
	}
	public double getCenaStala() {
		return cenaStala;
	}
	public void setCenaStala(double cenaStala) {
		this.cenaStala = cenaStala;
	}
	public String getKod4() {
		return kod4;
	}
	public void setKod4(String kod4) {
		this.kod4 = kod4;
	}
	public String getJmNm() {
		return jmNm;
	}
	public void setJmNm(String jmNm) {
		this.jmNm = jmNm;
	}
	public String getNoTandt() {
		return noTandt;
	}
	public void setNoTandt(String noTandt) {
		this.noTandt = noTandt;
	}
	public String getNoUidz() {
		return noUidz;
	}
	public void setNoUidz(String noUidz) {
		this.noUidz = noUidz;
	}
	public String getSplitpay() {
		return splitpay;
	}
	public void setSplitpay(String splitpay) {
		this.splitpay = splitpay;
	}
	public String getToEurokod() {
		return toEurokod;
	}
	public void setToEurokod(String toEurokod) {
		this.toEurokod = toEurokod;
	}
	public String getGrupaAd() {
		return grupaAd;
	}
	public void setGrupaAd(String grupaAd) {
		this.grupaAd = grupaAd;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public String getToEwidSn() {
		return toEwidSn;
	}
	public void setToEwidSn(String toEwidSn) {
		this.toEwidSn = toEwidSn;
	}
	public double getWKaucja() {
		return wKaucja;
	}
	public void setWKaucja(double wKaucja) {
		this.wKaucja = wKaucja;
	}
}
