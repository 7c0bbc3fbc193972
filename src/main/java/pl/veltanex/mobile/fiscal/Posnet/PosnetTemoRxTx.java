/*
 * Frames commands and replies for the printer. A frame is byte 0x02, the text, '#', four hex
 * digits of a CRC16 over the text, then 0x03. wyslijZadanie writes one such frame and flushes.
 * odbierzOdpowiedz reads one frame back, checks its checksum, and turns error replies into a
 * PosnetProtocolException carrying the printer's code.
 */
package pl.veltanex.mobile.fiscal.Posnet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import pl.veltanex.mobile.fiscal.FiscalException;

public class PosnetTemoRxTx {

    
	/**
	 * Bytes up to 0x03 are cast to char one by one, so each byte becomes the char of the same
	 * value. The frame must contain '#'; otherwise indexOf returns -1 and substring throws.
	 */
	public static String odbierzOdpowiedz(InputStream is) throws FiscalException, IOException {
		StringBuffer buf = new StringBuffer(50);
		if (is.read() != 0x2) {
			throw new PosnetProtocolException(15, "Niepoprawny pierwszy bajt odpowiedzi");
		}
		String odp;
		while (true) {
			int bajt = is.read();
			if (bajt == -1) {
				throw new IOException("Koniec strumienia przed koncem ramki odpowiedzi");
			}
			if (bajt == 03) {
				odp = buf.toString();
				System.out.println("POSNET-response: " + odp);
				String dane, sumaKontrolna;
				// Dane ramki przed znakiem #
				dane = odp.substring(0, odp.indexOf(("#")));
				// Suma kontrolna po znaku #
				sumaKontrolna = odp.substring(odp.indexOf("#") + 1);
				System.out.println("CRC16: " + (new String(CRC16.liczSume(dane.getBytes()))));
				System.out.println("Odp:" + sumaKontrolna);
				// Porownywanie wartosci sumy policzonej z tym co przyszlo od
				// drukarki
				if (!(new String(CRC16.liczSume(dane.getBytes())).toUpperCase()).equals(sumaKontrolna.toUpperCase())) {
					throw new PosnetProtocolException(5,"Niepoprawna suma odpowiedzi!!");
				}
				// An error reply reads ERR, tab, '?', code, tab. For example, ERR\t?21\t gives
				// code 21, which PosnetErrorCodes maps to a message.
				if (dane.startsWith("ERR\t?")) {
					String err = dane.substring(dane.indexOf("?") + 1);
					String errno = err.substring(0, err.indexOf("\t"));
					System.out.println("POSNET-err ERRNO: " + Integer.parseInt(errno));
					int errCode = Integer.parseInt(errno);
					throw new PosnetProtocolException(errCode, "Błąd ramki: " + PosnetErrorCodes.getErrorMsg(errCode));
				}

				// Jezeli odpowiedz zawiera "\t?"

				if (dane.contains("\t?")) {
					
					// Any other reply containing a tab followed by '?' is treated as an error too.
					// Its code is read after the first '?' in the data, and the exception carries
					// only the bare message.
					String err = dane.substring(dane.indexOf("?") + 1);
					String errno = err.substring(0, err.indexOf("\t"));
					System.out.println("POSNET-err ERRNO: " + Integer.parseInt(errno));
					int errCode = Integer.parseInt(errno);
					throw new PosnetProtocolException(errCode, PosnetErrorCodes.getErrorMsg(errCode));
				}
				return dane;
			}
			buf.append((char) bajt);
		}
	}
	public static void wyslijZadanie(OutputStream os, String polecenie)
			throws IOException {
		System.out.println("POSNET-request: " + polecenie);
		os.write(new byte[] { 0x2 });
		// na razie kodowanie polskie cp1250
		os.write(polecenie.getBytes("cp1250"));
		os.write(new byte[] { '#' });
		// The checksum covers only the cp1250 bytes of the command, not the start byte or '#'. For
		// example, a CRC of 0x1a2 is written as the four ASCII bytes 01a2.
		os.write(CRC16.liczSume(polecenie.getBytes("cp1250")));
		os.write(new byte[] { 0x3 });
		os.flush();
	}
}
