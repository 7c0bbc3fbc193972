/*
 * Result of a printed receipt: receipt number, device unique number, printer date and report
 * number, read back after closing. Any of them can be null when its read failed, since the receipt
 * is already printed by then.
 */
package pl.veltanex.mobile.fiscal.wrapper;

import java.util.Date;

public class ParagonWynik {
	
	private String numerParagonu;
	private String numerUnikatowyUrzadzenia;
	private Date dataDrukarki;
	private String numerRaportu;
	public ParagonWynik(String numerParagonu, String numerUnikatowyUrzadzenia, Date dataDrukarki,
			String numerRaportu) {
		super();
		this.numerParagonu = numerParagonu;
		this.numerUnikatowyUrzadzenia = numerUnikatowyUrzadzenia;
		this.dataDrukarki = dataDrukarki;
		this.numerRaportu = numerRaportu;
	}
	public String getNumerParagonu() {
		return numerParagonu;
	}
	public String getNumerUnikatowyUrzadzenia() {
		return numerUnikatowyUrzadzenia;
	}
	public Date getDataDrukarki() {
		return dataDrukarki;
	}
	public String getNumerRaportu() {
		return numerRaportu;
	}

	@Override
	public String toString(){
		// Null fields appear as the text null.
		return  "Numer unikatowy drukarki: " + numerUnikatowyUrzadzenia + " ,numer paragonu: " + numerParagonu + " , numer raportu:" 
				+ numerRaportu + " ,data z drukarki: " + dataDrukarki;
		
	}
	

}
