/*
 * Holds a MarzaNaGrupachTow with id, nazwa and grupy, an int cena, the doubles minMarza and
 * currMarza, and a list of GenericPozycja entries. The list is created empty, so it is never null,
 * and the class itself only appends to it.
 */
package pl.veltanex.mobile.db.entities;

import java.util.ArrayList;
import java.util.List;

public class MarzaNaGrupachTow {
	private long id;
	private String nazwa;
	private String grupy;
	private int cena;
	private double minMarza;
	private double currMarza;
	private List<GenericPozycja> pozycje = new ArrayList<>();

	public long getId() {
		return this.id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getNazwa() {
		return this.nazwa;
	}

	public void setNazwa(String nazwa) {
		this.nazwa = nazwa;
	}

	public String getGrupy() {
		return this.grupy;
	}

	public void setGrupy(String grupy) {
		this.grupy = grupy;
	}

	public int getCena() {
		return this.cena;
	}

	/**
	 * Narrows the long to int with a plain cast, which keeps only the low 32 bits. For example, 5L
	 * stays 5, but 4294967301L becomes 5. A call with an int argument picks the int overload below
	 * instead.
	 */
	public void setCena(long cena) {
		this.cena = (int) cena;
	}
	
	public void setCena(int cena) {
		this.cena = cena;
	}

	public double getMinMarza() {
		return this.minMarza;
	}

	public void setMinMarza(double minMarza) {
		this.minMarza = minMarza;
	}

	public double getCurrMarza() {
		return this.currMarza;
	}

	public void setCurrMarza(double currMarza) {
		this.currMarza = currMarza;
	}

	/**
	 * Returns the live list, not a copy, so any change the caller makes alters this object's
	 * entries.
	 */
	public List<GenericPozycja> getPozycje() {
		return this.pozycje;
	}

	/**
	 * Appends to the end of the list. Duplicates and null are accepted, because ArrayList allows
	 * both.
	 */
	public void addPozycja(GenericPozycja pozycja) {
		this.pozycje.add(pozycja);
	}
}
