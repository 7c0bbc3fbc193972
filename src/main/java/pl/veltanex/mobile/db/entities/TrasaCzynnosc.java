/*
 * Mutable record attached to another record through punktId. It carries long codes, three numbers,
 * three strings, a title, a description, and two boolean flags. compareTo orders instances by
 * sortOrder, so a sorted list follows that field. No other method holds logic.
 */
package pl.veltanex.mobile.db.entities;

public class TrasaCzynnosc implements Comparable<TrasaCzynnosc> {
	private long id;
	private long punktId;
	/**
	 * obowiazkowy and typ are kept as long rather than boolean, so their setters accept any value.
	 */
	private long obowiazkowy;
	private long typ;
	/**
	 * A long, and compareTo compares it with Long.compare, so the full long range orders
	 * correctly.
	 */
	private long sortOrder;
	private double n1;
	private double n2;
	private double n3;
	private String a1;
	private String a2;
	private String a3;
	private String tytul;
	private String opis;
	/**
	 * Both flags start false for a new instance until their setters run.
	 */
	private boolean aktywna;
	private boolean zrealizowana;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getPunktId() {
		return punktId;
	}
	public void setPunktId(long punktId) {
		this.punktId = punktId;
	}
	public long getObowiazkowy() {
		return obowiazkowy;
	}
	public void setObowiazkowy(long obowiazkowy) {
		this.obowiazkowy = obowiazkowy;
	}
	public long getTyp() {
		return typ;
	}
	public void setTyp(long typ) {
		this.typ = typ;
	}
	public long getSortOrder() {
		return sortOrder;
	}
	public void setSortOrder(long sortOrder) {
		this.sortOrder = sortOrder;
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
	public String getTytul() {
		return tytul;
	}
	public void setTytul(String tytul) {
		this.tytul = tytul;
	}
	public String getOpis() {
		return opis;
	}
	public void setOpis(String opis) {
		this.opis = opis;
	}
	public boolean isAktywna() {
		return aktywna;
	}
	public void setAktywna(boolean aktywna) {
		this.aktywna = aktywna;
	}
	public boolean isZrealizowana() {
		return zrealizowana;
	}
	public void setZrealizowana(boolean zrealizowana) {
		this.zrealizowana = zrealizowana;
	}
	/**
	 * Long.compare gives the sign directly and avoids the overflow of subtracting two longs and
	 * casting to int. For example, sortOrder 10 against 3 returns a positive value, putting the 3
	 * first. Equal sortOrder values compare as 0, so a stable sort such as Collections.sort keeps
	 * their existing relative order.
	 */
	public int compareTo(TrasaCzynnosc another) {
		return Long.compare(sortOrder, another.getSortOrder());
	}
}
