/*
 * Implements the remaining printer commands by writing raw bytes to the shared OmegaSerialPort
 * output stream and reading the reply byte by byte from its input stream. Most commands send ESC
 * and a one-character code, then compare the first reply byte with NAK or ACK to choose between
 * failing and parsing the payload. Each method reads a fixed number of reply bytes, so the streams
 * must already be initialized and no other code may read the same reply.
 */
package pl.veltanex.mobile.fiscal.Omega;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import pl.veltanex.mobile.fiscal.FiscalException;
import pl.veltanex.mobile.fiscal.FiscalInneFunkcje;
import pl.veltanex.mobile.fiscal.FiscalPrinter;

public class OmegaInne implements FiscalInneFunkcje {

	@Override
	public Date odczytDaty() throws IOException {
        OmegaSerialPort.outputStream.write(new byte[]{OmegaConst.BYTE_ESC, '5'});
        // A NAK reply yields null; any other first byte counts as acceptance, and ten digit bytes
        // follow.
        if(OmegaConst.BYTE_NAK == (byte)OmegaSerialPort.inputStream.read()) {
            return null;
        } else {
            Calendar c = Calendar.getInstance();
	        // Each field arrives as two bytes combined as tens and units, and the year is offset
	        // by 2000.
	        int rok = (byte)OmegaSerialPort.inputStream.read() * 10;
	        rok += (byte)OmegaSerialPort.inputStream.read();
	        rok += 2000;
	        int miesiac = (byte)OmegaSerialPort.inputStream.read() * 10;
	        miesiac += (byte)OmegaSerialPort.inputStream.read();
	        // Calendar months start at 0, so month bytes 0 and 9 give 9 and then 8.
	        miesiac = miesiac - 1;
	        int dzien = (byte)OmegaSerialPort.inputStream.read() * 10;
	        dzien += (byte)OmegaSerialPort.inputStream.read();
	        int godzina = (byte)OmegaSerialPort.inputStream.read() * 10;
	        godzina += (byte)OmegaSerialPort.inputStream.read();
	        int minuta = (byte)OmegaSerialPort.inputStream.read() * 10;
	        minuta += (byte)OmegaSerialPort.inputStream.read();
	        // Seconds and milliseconds are not set, so they keep the values taken from the current
	        // time by Calendar.getInstance.
	        c.set(rok, miesiac, dzien, godzina, minuta);
	        return c.getTime();
        }
	}

	@Override
	public void wylaczDrukarke() throws IOException {
    	byte[] komenda =new byte[]{ '0', '0', '0', '0', '0' };
    	OmegaSerialPort.outputStream.write(new byte[]{});
    	// Only a reply other than NAK leads to sending the five-character command and closing the
    	// port through the FiscalPrinter driver; a FiscalException from closing is ignored.
    	if(OmegaConst.BYTE_NAK != (byte)OmegaSerialPort.inputStream.read()) {
        	OmegaSerialPort.outputStream.write(komenda);
        	try {
				FiscalPrinter.fiscalSerialPort.closeFiscalPort();
			} catch (FiscalException e) {
			}
        }
	}

	@Override
	public String getNumerUnikatowy() throws IOException {
        OmegaSerialPort.outputStream.write(new byte[]{OmegaConst.BYTE_ESC, 'q'});
		// On acceptance exactly 11 bytes are read, and each one is cast straight to a char.
		if(OmegaConst.BYTE_NAK == (byte)OmegaSerialPort.inputStream.read()) {
	         return null;
		} else {
			StringBuffer sb = new StringBuffer(11);
			int i = 0;
			while(i < 11) {
				sb.append((char)OmegaSerialPort.inputStream.read());
				i++;
			}
			return sb.toString();
		}
	}

	@Override
	public boolean drukujPonownie() throws IOException {
        OmegaSerialPort.outputStream.write(new byte[]{OmegaConst.BYTE_ESC, '*'});
		// Returns true for any first byte other than NAK.
		if(OmegaConst.BYTE_NAK == (byte)OmegaSerialPort.inputStream.read()) {
	         return false;
		} else {
            return true;
		}
	}

	@Override
	public HashMap<Double, Integer> getStawki() throws IOException, FiscalException {
        OmegaSerialPort.outputStream.write(new byte[]{});
		// Any reply but ACK throws an OmegaException with an empty message, which also copies the
		// status flags.
		if((byte)OmegaSerialPort.inputStream.read() != OmegaConst.BYTE_ACK) {
			throw new OmegaException("");
		}
		HashMap<Double, Integer> result = new HashMap<Double, Integer>();
		byte[] temp = new byte[14];
		// The reply carries 14 bytes: seven rates as high and low byte pairs.
		for (int i = 0; i < 14; i++){
			temp[i] = (byte)OmegaSerialPort.inputStream.read();
		}
		for (int i = 0; i < 7; i++){
			// A pair that decodes to -10 is left out, while -5 is kept; each kept rate maps to i +
			// 0x1F, so the first slot gives 31 and the seventh 37. Equal rates in two slots share
			// one key, and the later slot wins.
			double y = BytesConversion.convertTwoIntsTabToDoubleVat(temp[0 + (i * 2)], temp[1 + (i * 2)]);
			if (y != -10){
				result.put(y, i + '\u001F');
			}
		}
		return result;
	}

	@Override
	public void identyfikacjaDrukarki() throws IOException, FiscalException {
        int[] tab = new int[]{OmegaConst.BYTE_ESC, 0xFF};
        // ESC and 0xFF go out one at a time through write(int), which sends the low eight bits of
        // each value.
        for(int i =0; i < 2; i++) {
        	OmegaSerialPort.outputStream.write(tab[i]);
        }
        // After ACK the next byte must be 44, or an OmegaException with an empty message is
        // thrown; a first byte other than ACK throws with a refusal message.
        if((byte)OmegaSerialPort.inputStream.read() == OmegaConst.BYTE_ACK) {
            if(OmegaSerialPort.inputStream.read() != 44){
            	throw new OmegaException("");
            }
    	} else {
    		throw new OmegaException("Drukarka odrzuciła żądanie.");
    	}
	}
}
