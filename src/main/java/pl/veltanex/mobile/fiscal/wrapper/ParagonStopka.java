/*
 * A footer message code and its text; the constructor rejects codes outside 21 to 29 with a
 * FiscalException, so 20 and 30 both fail.
 */
package pl.veltanex.mobile.fiscal.wrapper;

import pl.veltanex.mobile.fiscal.FiscalException;

public class ParagonStopka {
	
	private int komunikat;
	private String wartosc;
	
	public ParagonStopka (int komunikat, String wartosc) throws FiscalException{
		if(komunikat < 21 || komunikat > 29){
			throw new FiscalException("Wartość parametru 'komunikat' jest nieprawidłowa");
		}
		this.komunikat = komunikat;
		this.wartosc = wartosc;
	}

	public int getKomunikat() {
		return komunikat;
	}

	public String getWartosc() {
		return wartosc;
	}
}
