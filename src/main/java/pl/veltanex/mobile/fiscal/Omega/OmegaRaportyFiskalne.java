/*
 * Requests the daily fiscal report with a two-byte command and throws OmegaException with a
 * message if the single reply byte equals NAK.
 */
package pl.veltanex.mobile.fiscal.Omega;

import java.io.IOException;

import pl.veltanex.mobile.fiscal.FiscalException;
import pl.veltanex.mobile.fiscal.FiscalRaportyFiskalne;
import static pl.veltanex.mobile.fiscal.Omega.OmegaConst.NAK;

public class OmegaRaportyFiskalne implements FiscalRaportyFiskalne {

	@Override
	public void drukujRaportDobowy() throws IOException, FiscalException {
		OmegaSerialPort.outputStream.write( new byte[] { 27, '%' } );

		if ( NAK == (byte)OmegaSerialPort.inputStream.read() )
			throw new OmegaException( "Drukarka odrzuciła żądanie wykonania raportu dobowego." );
	}

}
