/*
 * Holds one Klimag record keyed by idKli as plain fields, each with a getter and setter, and no
 * defaults, checks or computed values. String cena fields sit beside double upu fields for the p,
 * g and t suffixes. The t group widens to four upu values and three int ter values. cena_f,
 * magazyn, akwi1, akwi2 and kolor are further strings. Every field starts at Java's default of 0,
 * 0.0 or null until it is set.
 */
package pl.veltanex.mobile.db.entities;

public class Klimag {
	private long idKli;
	private long grRab;
	private String cena_p;
	private double upu_p;
	private String cena_g;
	private double upu_g;
	private String cena_t;
	/**
	 * These four doubles are numbered 0 to 3, while the ter fields below start at 1, so upu_t0 has
	 * no ter partner. Nothing in the class links the two groups or checks one against the other.
	 */
	private double upu_t0,upu_t1,upu_t2,upu_t3;
	/**
	 * Three ints numbered 1 to 3, each defaulting to 0. Their setters accept any int, negatives
	 * included.
	 */
	private int ter_t1,ter_t2,ter_t3 ;
	private String cena_f;
	private String magazyn;
	private String akwi1;
	private String akwi2;
	private String kolor;
       
	/**
	 * A separate double with no matching cena field. It reads 0.0 until setUpupapdo is called.
	 */
	private double upupapdo;	

	public long getIdKli() {
		return idKli;
	}
	public void setIdKli(long idKli) {
		this.idKli = idKli;
	}
	public long getGrRab() {
		return grRab;
	}
	public void setGrRab(long grRab) {
		this.grRab = grRab;
	}
	public String getCena_p() {
		return cena_p;
	}
	public void setCena_p(String cena_p) {
		this.cena_p = cena_p;
	}
	public double getUpu_p() {
		return upu_p;
	}
	public void setUpu_p(double upu_p) {
		this.upu_p = upu_p;
	}
	public String getCena_g() {
		return cena_g;
	}
	public void setCena_g(String cena_g) {
		this.cena_g = cena_g;
	}
	public double getUpu_g() {
		return upu_g;
	}
	public void setUpu_g(double upu_g) {
		this.upu_g = upu_g;
	}
	public String getCena_t() {
		return cena_t;
	}
	public void setCena_t(String cena_t) {
		this.cena_t = cena_t;
	}
	public double getUpu_t0() {
		return upu_t0;
	}
	public void setUpu_t0(double upu_t0) {
		this.upu_t0 = upu_t0;
	}
	public double getUpu_t1() {
		return upu_t1;
	}
	public void setUpu_t1(double upu_t1) {
		this.upu_t1 = upu_t1;
	}
	public double getUpu_t2() {
		return upu_t2;
	}
	public void setUpu_t2(double upu_t2) {
		this.upu_t2 = upu_t2;
	}
	public double getUpu_t3() {
		return upu_t3;
	}
	public void setUpu_t3(double upu_t3) {
		this.upu_t3 = upu_t3;
	}
	public int getTer_t1() {
		return ter_t1;
	}
	public void setTer_t1(int ter_t1) {
		this.ter_t1 = ter_t1;
	}
	public int getTer_t2() {
		return ter_t2;
	}
	public void setTer_t2(int ter_t2) {
		this.ter_t2 = ter_t2;
	}
	public int getTer_t3() {
		return ter_t3;
	}
	public void setTer_t3(int ter_t3) {
		this.ter_t3 = ter_t3;
	}
	public String getCena_f() {
		return cena_f;
	}
	public void setCena_f(String cena_f) {
		this.cena_f = cena_f;
	}
	
	public void setMagazyn(String magazyn) {
		this.magazyn = magazyn;
	}
	public String getMagazyn() {
		return magazyn;
	}	
	
	public void setAkwi1(String akwi1) {
		this.akwi1 = akwi1;
	}
	public String getAkwi1() {
		return akwi1;
	}
	public void setAkwi2(String akwi2) {
		this.akwi2 = akwi2;
	}
	public String getAkwi2() {
		return akwi2;
	}
	
	public String getKolor() {
		return kolor;
	}
	public void setKolor(String kolor) {
		this.kolor = kolor;
	}
	
	public void setUpupapdo(double upupapdo) {
		this.upupapdo = upupapdo;
	}
	public double getUpupapdo() {
		return upupapdo;
	}
	

	
}
