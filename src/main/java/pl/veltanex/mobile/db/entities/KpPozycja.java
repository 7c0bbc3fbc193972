/*
 * Holds one KpPozycja line with id, nalId, numer, rok, a tytulem string and a double wplata. The
 * class can be serialized and copied with clone.
 */
package pl.veltanex.mobile.db.entities;

import java.io.Serializable;

public class KpPozycja implements Serializable,Cloneable {
	
	/**
	 * id and nalId start at -1 rather than 0. A reading of -1 therefore means the setter was never
	 * called or was given -1.
	 */
	private long id=-1;
	private long numer;
	private long rok;
	private long nalId=-1;
	private String tytulem;
	private double wplata;
	
	
	public void setId(long id) {
		this.id = id;
	}
	public long getId() {
		return id;
	}
	/**
	 * Relies on Object.clone for a field-by-field copy. Every field is a primitive or an immutable
	 * String, so the copy shares nothing mutable with the source. Because the class implements
	 * Cloneable, Object.clone does not throw here. If anything else did throw, the trace is
	 * printed and null is returned.
	 */
	@Override
	public Object clone() {
		try {
		   return super.clone();
		}
		catch( Exception ex ) {
		   ex.printStackTrace(); return null;
		}
	}
	public void setNumer(long numer) {
		this.numer = numer;
	}
	public long getNumer() {
		return numer;
	}
	
	public void setRok(long rok) {
		this.rok = rok;
	}
	public long getRok() {
		return rok;
	}
	
	public void setNalId(long nalId) {
		this.nalId = nalId;
	}
	public long getNalId() {
		return nalId;
	}
	public void setTytulem(String tytulem) {
		this.tytulem = tytulem;
	}
	/**
	 * Returns the field that setTytulem stores, even though this getter has the shorter name.
	 */
	public String getTytul() {
		return tytulem;
	}

	
	
	public void setWplata(double wplata) {
		this.wplata = wplata;
	}
	public double getWplata() {
		return wplata;
	}	
	
	
	

}
