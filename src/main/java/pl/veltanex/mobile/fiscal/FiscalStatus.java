package pl.veltanex.mobile.fiscal;

import java.io.IOException;

public interface FiscalStatus {
	
	public String getNazwaDrukarki ();
	
	/**
	 * Odczyt stanu drukarki
	 * 
	 * @return boolean
	 * @exception FiscalException
	 */
	public boolean[] getStanDrukarki () throws IOException, FiscalException;
	
	/**
	 * Odczyt statusu drukarki
	 * 
	 * @return boolean
	 */
	public boolean[] getStatusDrukarki () throws IOException;
	
	/**
	 * W razie błędnego wprowadzenia pozycji sprawdzenie z jaką przyczyną zostało odrzuczone
	 * @return int
	 * @throws IOException
	 * @throws FiscalException
	 */
	public int getPrzyczynaUniewaznieniaOstParagonu() throws IOException, FiscalException;
	
	/**
	 *  Sprawdzenie statusu drukarki automatycznie po dodniu każdej pozycji podczas drukowana paragonu
	 *  
	 *  @return boolean
	 */
	public boolean[] getStatusPoPozycji() throws IOException;
	
	/**
	 * Sprdzenie czy drukarka pracuje w trybie fiskalnym
	 * 
	 * @return boolean
	 * @exception IOException
	 */
	public boolean isTrybFiskalny() throws IOException;

}
