/*
 * Holds the one pair of streams that every Omega class uses to send commands and read replies, as
 * static fields shared by all instances. Initialisation stores them once and discards bytes
 * already waiting, so the first reply read belongs to the first command. Closing clears the flag
 * and the references.
 */
package pl.veltanex.mobile.fiscal.Omega;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import pl.veltanex.mobile.fiscal.FiscalException;
import pl.veltanex.mobile.fiscal.FiscalSerialPort;

public class OmegaSerialPort implements FiscalSerialPort {
	private static boolean initiated = false;

	protected static InputStream inputStream;
	protected static OutputStream outputStream;
	
	@Override
	public void initFiscalSerialPort(InputStream inputStream, OutputStream outputStream) throws FiscalException {
		// While the port is open, a later call keeps the first streams and ignores the new ones.
		if ( isInitiated() )
			return;
		
		OmegaSerialPort.inputStream = inputStream;
		OmegaSerialPort.outputStream = outputStream;
		
		try {
			int bajtyWKolejce = inputStream.available();
			System.out.println( "bajty w kolejce: " + bajtyWKolejce );
			// Failures while draining are only printed and do not stop initialisation.
			OmegaSerialPort.inputStream.skip( bajtyWKolejce );
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		initiated = true;
	}

	@Override
	public void closeFiscalPort() throws FiscalException {
		try {
			// The flag is cleared before closing, so a failed close still reports the port as not
			// open; the references are nulled only after both closes succeed.
			initiated = false;
			inputStream.close();
			outputStream.close();
		} catch (IOException e) {
			throw new OmegaException( "" );
		}
		
		inputStream = null;
		outputStream = null;
	}

	@Override
	public boolean isFiscalPortOpen() {
		return isInitiated();
	}
	
	@Override
	public boolean isTcp() { return false; }
	
	
	private static boolean isInitiated() {
		return initiated;
	}
}
