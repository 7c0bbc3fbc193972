/*
 * Prints non-fiscal reports by writing two-byte commands to OmegaSerialPort's shared output
 * stream, then reads one reply byte and throws OmegaException on NAK. The static drukujTest prints
 * a test line between a start and an end command, and checks for NAK after each command. Every
 * method needs an initialised port, since the static streams are used directly.
 */
package pl.veltanex.mobile.fiscal.Omega;

import java.io.IOException;

import pl.veltanex.mobile.fiscal.FiscalException;
import pl.veltanex.mobile.fiscal.FiscalRaportyNiefiskalne;
import static pl.veltanex.mobile.fiscal.Omega.OmegaConst.NAK;

public class OmegaRaportyNiefiskalne implements FiscalRaportyNiefiskalne {

	@Override
	public void drukujRaportStanuDrukarki() throws IOException, FiscalException {
		OmegaSerialPort.outputStream.write( new byte[] { 27, '&' } );
		
		if ( NAK == (byte)OmegaSerialPort.inputStream.read() )
			throw new OmegaException( "Drukarka odrzuciła żądanie." );
	}
	
	@Override
	public void drukujRaportTowarowZablokowanych() throws IOException, FiscalException {
		OmegaSerialPort.outputStream.write( new byte[] { 27, '"' } );
		
		if ( NAK == (byte)OmegaSerialPort.inputStream.read() )
			throw new OmegaException( "Drukarka odrzuciła żądanie." );
	}

	@Override
	public void drukujRaportOpisuStalych() throws IOException, FiscalException {
		OmegaSerialPort.outputStream.write( new byte[] { 27, '0' } );

		if ( NAK == (byte)OmegaSerialPort.inputStream.read() )
			throw new OmegaException( "Drukarka odrzuciła żądanie." );
	}
	
	@Override
	public void drukujRaportTowarowStawek() throws IOException, FiscalException {
		OmegaSerialPort.outputStream.write( new byte[] { 27, '"' } );

		if ( NAK == (byte)OmegaSerialPort.inputStream.read() )
			throw new OmegaException( "Drukarka odrzuciła żądanie." );
	}
	
	public static void drukujTest() throws IOException, FiscalException {
		byte[] PUSTE = new byte[] {};
		byte[] START = new byte[] { 27, 's' };
		byte[] KONIEC = new byte[] { 27, 'Q' };
		
		OmegaSerialPort.outputStream.write( START );
		// The test text is sent only after the start command is accepted, because a NAK throws
		// first.
		if ( NAK == (byte)OmegaSerialPort.inputStream.read() )
			throw new OmegaException( "Drukarka odrzuciła żądanie." );
		
		OmegaSerialPort.outputStream.write( PUSTE );
		// getBytes() uses the platform default charset, not the CP852 conversion that receipt text
		// goes through.
		OmegaSerialPort.outputStream.write( " napis testowy ".getBytes() );
		OmegaSerialPort.outputStream.write( 10 );
		
		OmegaSerialPort.outputStream.write( KONIEC );
		if ( NAK == (byte)OmegaSerialPort.inputStream.read() )
			throw new OmegaException( "Drukarka odrzuciła żądanie." );
	}
}
