/*
 * Bean that links a record through idCzynnosc, idKli and idMio. It carries a long czas, a long
 * wyslano, three doubles and three strings. It has no logic, so each value is exactly what its
 * setter stored.
 */
package pl.veltanex.mobile.db.entities;

public class TrasaRealizacja {
	private long id;
	private long idCzynnosc;
	private long idKli;
	private long idMio;
	/**
	 * czas is a bare long; nothing in this class fixes its unit or origin.
	 */
	private long czas;
	/**
	 * wyslano is a long rather than a boolean, so any value can be stored, and it reads 0 until
	 * set.
	 */
	private long wyslano;
	private double n1;
	private double n2;
	private double n3;
	private String a1;
	private String a2;
	private String a3;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getIdCzynnosc() {
		return idCzynnosc;
	}
	public void setIdCzynnosc(long idCzynnosc) {
		this.idCzynnosc = idCzynnosc;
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
	public long getCzas() {
		return czas;
	}
	public void setCzas(long czas) {
		this.czas = czas;
	}
	public long getWyslano() {
		return wyslano;
	}
	public void setWyslano(long wyslano) {
		this.wyslano = wyslano;
	}
	public double getN1() {
		return n1;
	}
	public void setN1(double n1) {
		this.n1 = n1;
	}
	public double getN2() {
		return n2;
	}
	public void setN2(double n2) {
		this.n2 = n2;
	}
	public double getN3() {
		return n3;
	}
	public void setN3(double n3) {
		this.n3 = n3;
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
}
