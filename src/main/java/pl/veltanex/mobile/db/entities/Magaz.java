/*
 * Mutable bean that holds one row of values: a long id, many strings, and some int and double
 * fields. Each field has one getter and one setter. No logic runs on any field: nothing is
 * validated, derived or converted. Every read returns exactly what the last setter stored, or the
 * Java default if no setter has run.
 */
package pl.veltanex.mobile.db.entities;

public class Magaz {
	/**
	 * A primitive long, so a fresh instance reads 0 until setId runs. An id that was never set
	 * can't be told apart from a real id of 0.
	 */
	private long id;
	/**
	 * Every String field, from this one on, starts as null. Getters return that null, not an empty
	 * string, so readers of an unset field must handle null.
	 */
	private String magazyn;
	private String nazmag;
	/**
	 * Like every int and double field here, this reads 0 until set. None of their setters checks
	 * the range.
	 */
	private int nrmag;
	private String doodrazem;
	private String magUpuC;
	private String magUpuO;
	private String magUpuF;
	private String magLFarm;
	private String magLUsl;
	private String magCenF;
	private String magRodzaj;
	private String magMpk;
	private String magDg;
	private int magTypkat;
	/**
	 * Setters for double fields accept any value, including negatives, NaN and infinity.
	 */
	private double magProcUpu;
	private int van;
	/**
	 * The a1 through m string fields are only stored and returned. No member of this class reads
	 * them or combines them.
	 */
	private String a1;
	private String a2;
	private String a3;
	private String b0;
	private String c1;
	private String c2;
	private String c3;
	private String d1;
	private String d2;
	private String d3;
	private String m;
	private String magKlimag;
	/**
	 * An int rather than a boolean, so any int value can be stored here. A new instance reads 0.
	 */
	private int ukryty;
	private int towded;
	private String upudo;
	private double minlog;
	private int sort;
	private int magIdCen;
	
	/**
	 * Getters hand back the field itself, so a returned String is the same reference that was
	 * stored.
	 */
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getMagazyn() {
		return magazyn;
	}
	/**
	 * Setters overwrite the field unconditionally, and null is accepted.
	 */
	public void setMagazyn(String magazyn) {
		this.magazyn = magazyn;
	}
	public String getNazmag() {
		return nazmag;
	}
	public void setNazmag(String nazmag) {
		this.nazmag = nazmag;
	}
	public int getNrmag() {
		return nrmag;
	}
	public void setNrmag(int nrmag) {
		this.nrmag = nrmag;
	}
	public String getDoodrazem() {
		return doodrazem;
	}
	public void setDoodrazem(String doodrazem) {
		this.doodrazem = doodrazem;
	}
	public String getMagUpuC() {
		return magUpuC;
	}
	public void setMagUpuC(String magUpuC) {
		this.magUpuC = magUpuC;
	}
	public String getMagUpuO() {
		return magUpuO;
	}
	public void setMagUpuO(String magUpuO) {
		this.magUpuO = magUpuO;
	}
	public String getMagUpuF() {
		return magUpuF;
	}
	public void setMagUpuF(String magUpuF) {
		this.magUpuF = magUpuF;
	}
	public String getMagLFarm() {
		return magLFarm;
	}
	public void setMagLFarm(String magLFarm) {
		this.magLFarm = magLFarm;
	}
	public String getMagLUsl() {
		return magLUsl;
	}
	public void setMagLUsl(String magLUsl) {
		this.magLUsl = magLUsl;
	}
	public String getMagCenF() {
		return magCenF;
	}
	public void setMagCenF(String magCenF) {
		this.magCenF = magCenF;
	}
	public String getMagRodzaj() {
		return magRodzaj;
	}
	public void setMagRodzaj(String magRodzaj) {
		this.magRodzaj = magRodzaj;
	}
	public String getMagMpk() {
		return magMpk;
	}
	public void setMagMpk(String magMpk) {
		this.magMpk = magMpk;
	}
	public String getMagDg() {
		return magDg;
	}
	public void setMagDg(String magDg) {
		this.magDg = magDg;
	}
	public int getMagTypkat() {
		return magTypkat;
	}
	public void setMagTypkat(int magTypkat) {
		this.magTypkat = magTypkat;
	}
	public double getMagProcUpu() {
		return magProcUpu;
	}
	public void setMagProcUpu(double magProcUpu) {
		this.magProcUpu = magProcUpu;
	}
	public int getVan() {
		return van;
	}
	public void setVan(int van) {
		this.van = van;
	}
	public String getA1() {
		return a1;
	}
	public void setA1(String a1) {
		this.a1 = a1;
	}
	public String getA2() {
		return a2;
	}
	public void setA2(String a2) {
		this.a2 = a2;
	}
	public String getA3() {
		return a3;
	}
	public void setA3(String a3) {
		this.a3 = a3;
	}
	public String getB0() {
		return b0;
	}
	public void setB0(String b0) {
		this.b0 = b0;
	}
	public String getC1() {
		return c1;
	}
	public void setC1(String c1) {
		this.c1 = c1;
	}
	public String getC2() {
		return c2;
	}
	public void setC2(String c2) {
		this.c2 = c2;
	}
	public String getC3() {
		return c3;
	}
	public void setC3(String c3) {
		this.c3 = c3;
	}
	public String getD1() {
		return d1;
	}
	public void setD1(String d1) {
		this.d1 = d1;
	}
	public String getD2() {
		return d2;
	}
	public void setD2(String d2) {
		this.d2 = d2;
	}
	public String getD3() {
		return d3;
	}
	public void setD3(String d3) {
		this.d3 = d3;
	}
	public String getM() {
		return m;
	}
	public void setM(String m) {
		this.m = m;
	}
	public String getMagKlimag() {
		return magKlimag;
	}
	public void setMagKlimag(String magKlimag) {
		this.magKlimag = magKlimag;
	}
	public int getUkryty() {
		return ukryty;
	}
	public void setUkryty(int ukryty) {
		this.ukryty = ukryty;
	}
	public int getTowded() {
		return towded;
	}
	public void setTowded(int towded) {
		this.towded = towded;
	}
	public String getUpudo() {
		return upudo;
	}
	public void setUpudo(String upudo) {
		this.upudo = upudo;
	}
	public double getMinlog() {
		return minlog;
	}
	public void setMinlog(double minlog) {
		this.minlog = minlog;
	}
	public int getSort() {
		return sort;
	}
	public void setSort(int sort) {
		this.sort = sort;
	}
	public int getMagIdCen() {
		return magIdCen;
	}
	public void setMagIdCen(int magIdCen) {
		this.magIdCen = magIdCen;
	}
}
