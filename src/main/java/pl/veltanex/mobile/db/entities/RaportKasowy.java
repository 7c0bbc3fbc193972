/*
 * Holds one record of numeric ranges, amounts and a sent flag as a mutable bean: a public
 * no-argument constructor plus one getter and one setter per field, with no logic joining the
 * fields. It implements Serializable, so an instance can be written whole with Java object
 * serialization, and because every field is a primitive this needs nothing further from the stored
 * values.
 */
package pl.veltanex.mobile.db.entities;

import java.io.Serializable;

public class RaportKasowy implements Serializable {
	/**
	 * Starts at -1 while every other numeric field starts at 0, so an object that was never given
	 * an id can be told apart from one given 0 or a positive value.
	 */
	private long id = -1;
	private long data = 0;
	private long czas = 0;
	/**
	 * Each Od/Do pair, here and below, is two independent longs; no setter checks that the first
	 * is not greater than the second.
	 */
	private long dokOd = 0;
	private long dokDo = 0;
	private long kpOd = 0;
	private long kpDo = 0;
	private long kpOdRok = 0;
	private long kpDoRok = 0;
	private long kwOd = 0;
	private long kwDo = 0;
	private long kwOdRok = 0;
	private long kwDoRok = 0;
	/**
	 * The four doubles are stored separately: setting stPocz, wplaty or wyplaty does not change
	 * stKonc, so any relation between them must be computed and set by the caller.
	 */
	private double stPocz = 0; 
	private double stKonc = 0;
	private double wplaty = 0;
	private double wyplaty = 0;
	private boolean wyslane = false;
	
	public RaportKasowy() {
		super();
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setData(long data) {
		this.data = data;
	}

	public long getData() {
		return data;
	}

	public void setCzas(long czas) {
		this.czas = czas;
	}

	public long getCzas() {
		return czas;
	}

	public void setDokOd(long dokOd) {
		this.dokOd = dokOd;
	}

	public long getDokOd() {
		return dokOd;
	}

	public void setDokDo(long dokDo) {
		this.dokDo = dokDo;
	}

	public long getDokDo() {
		return dokDo;
	}

	public void setKpOd(long kpOd) {
		this.kpOd = kpOd;
	}

	public long getKpOd() {
		return kpOd;
	}

	public void setKpDo(long kpDo) {
		this.kpDo = kpDo;
	}

	public long getKpDo() {
		return kpDo;
	}

	public void setKpOdRok(long kpOdRok) {
		this.kpOdRok = kpOdRok;
	}

	public long getKpOdRok() {
		return kpOdRok;
	}

	public void setKpDoRok(long kpDoRok) {
		this.kpDoRok = kpDoRok;
	}

	public long getKpDoRok() {
		return kpDoRok;
	}

	public void setKwOd(long kwOd) {
		this.kwOd = kwOd;
	}

	public long getKwOd() {
		return kwOd;
	}

	public void setKwDo(long kwDo) {
		this.kwDo = kwDo;
	}

	public long getKwDo() {
		return kwDo;
	}

	public void setKwOdRok(long kwOdRok) {
		this.kwOdRok = kwOdRok;
	}

	public long getKwOdRok() {
		return kwOdRok;
	}

	public void setKwDoRok(long kwDoRok) {
		this.kwDoRok = kwDoRok;
	}

	public long getKwDoRok() {
		return kwDoRok;
	}

	public void setStPocz(double stPocz) {
		this.stPocz = stPocz;
	}

	public double getStPocz() {
		return stPocz;
	}

	public void setStKonc(double stKonc) {
		this.stKonc = stKonc;
	}

	public double getStKonc() {
		return stKonc;
	}

	public void setWyslane(boolean wyslane) {
		this.wyslane = wyslane;
	}

	public boolean isWyslane() {
		return wyslane;
	}

	public double getWplaty() {
		return wplaty;
	}

	public void setWplaty(double wplaty) {
		this.wplaty = wplaty;
	}

	public double getWyplaty() {
		return wyplaty;
	}

	public void setWyplaty(double wyplaty) {
		this.wyplaty = wyplaty;
	}
	
}
