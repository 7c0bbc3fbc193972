package pl.veltanex.mobile.fiscal;

import java.io.InputStream;
import java.io.OutputStream;

public interface FiscalSerialPort {

	/**
	 *  Inicjalizacja portu szeregowego
	 *  
	 */
	public void initFiscalSerialPort (InputStream input, OutputStream output) throws FiscalException;
	
	/**
	 *  Sprawdzenie czy port szeregowy jest otwarty
	 *  
	 *  @return boolean
	 */
	public boolean isFiscalPortOpen ();

	/**
	 *  Sprawdzenie czy polaczenie z drukarka jest TCP
	 *  
	 *  @return boolean
	 */
	public boolean isTcp ();
	
	/**
	 *  Zamkniecie portu szeregowego
	 *  
	 */
	public void closeFiscalPort () throws FiscalException;
	
	
}
