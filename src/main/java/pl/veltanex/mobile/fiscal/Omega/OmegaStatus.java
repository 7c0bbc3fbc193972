/*
 * Reads printer state over OmegaSerialPort's shared streams. Each status query writes a request
 * and reads one byte, BytesConversion turns that byte into a boolean array, and selected elements
 * are returned in a fixed order. The cancellation-reason query sends a two-byte command, checks
 * the reply for NAK, then maps the next byte onto numeric reason codes.
 */
package pl.veltanex.mobile.fiscal.Omega;

import java.io.IOException;

import pl.veltanex.mobile.fiscal.FiscalException;
import pl.veltanex.mobile.fiscal.FiscalStatus;
import static pl.veltanex.mobile.fiscal.Omega.OmegaConst.NAK;

public final class OmegaStatus implements FiscalStatus {

	/**
	 * Each status helper writes its request and returns the raw read() value, which is -1 at end
	 * of stream.
	 */
	protected static int getZeroStatusByte() throws IOException {
		OmegaSerialPort.outputStream.write( new byte[] {  } );
		return OmegaSerialPort.inputStream.read();
	}

	protected static int getFirstStatusByte() throws IOException {
		OmegaSerialPort.outputStream.write( new byte[] {  } );
		return OmegaSerialPort.inputStream.read();
	}

	protected static int getSecondStatusByte() throws IOException {
		OmegaSerialPort.outputStream.write( new byte[] {  } );
		return OmegaSerialPort.inputStream.read();
	}

	protected static int getThirdStatusByte() throws IOException {
		OmegaSerialPort.outputStream.write( new byte[] {  } );
		return OmegaSerialPort.inputStream.read();
	}

	protected static int getFourthStatusByte() throws IOException, FiscalException {
		OmegaSerialPort.outputStream.write( new byte[] {  } );
		return OmegaSerialPort.inputStream.read();
	}

	@Override
	public int getPrzyczynaUniewaznieniaOstParagonu() throws IOException, FiscalException {
		OmegaSerialPort.outputStream.write( new byte[] { 27, 'P'} );
		
		if ( NAK == (byte)OmegaSerialPort.inputStream.read() )
			throw new OmegaException( "Drukarka odrzuciła żądanie." );
		
		// The reason byte is read only after the acknowledgement byte has been checked.
		byte b = (byte)OmegaSerialPort.inputStream.read();
		
		int response = 0;
		// Zero gives 40; '1' to '7', 'B' to 'K' and 'R' to 'T' give codes 41 to 52, with some
		// sharing a code ('1', '3' and 'H' all give 41); any other byte, such as '8' or 'A', gives
		// 53.
		switch ( b ) {
			case   0: response = 40; break;
			default: // pomijamy
				switch ( b ) {
					case '1': response = 41; break;
					case '2': response = 42; break;
					case '3': response = 41; break;
					case '4': response = 43; break;
					case '5': response = 44; break;
					case '6': response = 45; break;
					case '7': response = 46; break;
					case 'B': response = 47; break;
					case 'C': response = 48; break;
					case 'D': response = 49; break;
					case 'E': response = 49; break;
					case 'F': response = 50; break;
					case 'G': response = 50; break;
					case 'H': response = 41; break;
					case 'I': response = 52; break;
					case 'J': response = 46; break;
					case 'K': response = 46; break;
					default: // pomijamy
						switch ( b ) {
							case 'R': response = 51; break;
							case 'S': response = 50; break;
							case 'T': response = 51; break;
							default:
								response = 53;
						}
				}
		}
		
		return response;
	}

	@Override
	public boolean[] getStatusDrukarki() throws IOException {
		// One request is made for each status byte; the result takes element 5 of the first and
		// elements 2, 3, 6 and 4 of the second, in that order.
		boolean[] b6 = BytesConversion.convertIntToBits( getFirstStatusByte() );
		boolean[] b7 = BytesConversion.convertIntToBits( getSecondStatusByte() );
		
		return new boolean[] {
				b6[ 5 ],
				b7[ 2 ],
				b7[ 3 ],
				b7[ 6 ],
				b7[ 4 ]
		};
	}

	@Override
	public boolean[] getStatusPoPozycji() throws IOException {
		// Only the second status byte is read, and the fifth flag is always false.
		boolean[] b7 = BytesConversion.convertIntToBits( getSecondStatusByte() );
		
		return new boolean[] {
				b7[ 5 ],
				b7[ 6 ],
				b7[ 4 ],
				b7[ 2 ],
				false
		};
	}

	@Override
	public boolean isTrybFiskalny() throws IOException {
		// The request is written inline, and the result is element 3 of the converted reply.
		OmegaSerialPort.outputStream.write( new byte[] {  } );
		
		boolean[] b1 = BytesConversion.convertIntToBits( OmegaSerialPort.inputStream.read() );

		return b1[ 3 ];
	}

	@Override
	public boolean[] getStanDrukarki() throws IOException, FiscalException {
		// These three replies are read and discarded; fresh first, second and fourth bytes are
		// then requested for the result.
		getFirstStatusByte();
		getSecondStatusByte();
		getFourthStatusByte();

		boolean[] b6 = BytesConversion.convertIntToBits( getFirstStatusByte() );
		boolean[] b7 = BytesConversion.convertIntToBits( getSecondStatusByte() );
		boolean b34 = b7[ 2 ];
		
		int b = getFourthStatusByte();
		boolean[] b6_2 = BytesConversion.convertIntToBits( b );

		// bit zegara (b34) zwracany na dwoch pozycjach
		return new boolean[] {
				b7[ 7 ],
				b34,
				b6[ 4 ],
				b34,
				b6[ 3 ],
				b6[ 1 ],
				b7[ 3 ],
				b7[ 1 ],
				b6_2[ 1 ]
		};
	}

	@Override
	public String getNazwaDrukarki() {
		// Returns an empty name without contacting the printer.
		return "";
	}
}
