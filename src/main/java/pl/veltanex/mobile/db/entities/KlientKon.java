/*
 * Mutable holder for one idKli and idMio plus three parallel groups, a, b and c, each made of a
 * String Nr and two longs, Ter and Opl. Accessors keep the lowercase prefix, so aNr is read with
 * getaNr and set with setaNr. Nothing links the groups or checks values; numbers start at zero and
 * strings at null.
 */
package pl.veltanex.mobile.db.entities;

public class KlientKon {
	private long idKli;
	private long idMio;
	/**
	 * Group a; the b and c fields repeat the same shape but are declared in a different order.
	 */
	private String aNr;
	private long cTer;
	private long cOpl;
	private long bTer;
	private long bOpl;
	private long aTer;
	private long aOpl;
	private String bNr;
	private String cNr;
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
	public String getaNr() {
		return aNr;
	}
	public void setaNr(String aNr) {
		this.aNr = aNr;
	}
	public long getaOpl() {
		return aOpl;
	}
	public void setaOpl(long aOpl) {
		this.aOpl = aOpl;
	}
	public long getaTer() {
		return aTer;
	}
	public void setaTer(long aTer) {
		this.aTer = aTer;
	}
	public String getbNr() {
		return bNr;
	}
	public void setbNr(String bNr) {
		this.bNr = bNr;
	}
	public long getbOpl() {
		return bOpl;
	}
	public void setbOpl(long bOpl) {
		this.bOpl = bOpl;
	}
	public long getbTer() {
		return bTer;
	}
	public void setbTer(long bTer) {
		this.bTer = bTer;
	}
	public String getcNr() {
		return cNr;
	}
	public void setcNr(String cNr) {
		this.cNr = cNr;
	}
	public long getcOpl() {
		return cOpl;
	}
	public void setcOpl(long cOpl) {
		this.cOpl = cOpl;
	}
	public long getcTer() {
		return cTer;
	}
	public void setcTer(long cTer) {
		this.cTer = cTer;
	}	
	
	
}
