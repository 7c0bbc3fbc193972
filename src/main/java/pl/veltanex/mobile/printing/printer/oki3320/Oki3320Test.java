/*
 * Prints a short check page: it resets the printer, sets 12 cpi, then writes a plain test line and
 * a line of Polish letters encoded as CP852, so the code page can be checked on paper.
 */
package pl.veltanex.mobile.printing.printer.oki3320;

import java.io.IOException;
import java.io.OutputStream;

import pl.veltanex.mobile.printing.CharEncoding;
import pl.veltanex.mobile.printing.EpsonCodes;
import pl.veltanex.mobile.printing.JFoxMobilePrintForm;

public class Oki3320Test implements JFoxMobilePrintForm {

	@Override
	public void print(OutputStream os) throws IOException {
		os.write(EpsonCodes.RESET_TO_DEFAULT);
		os.write(EpsonCodes.SET_12_CPI);
		os.flush();

		os.write(EpsonCodes.CRLF);
		
		os.write(CharEncoding.stringToCp852("TEST TEST TEST"));
		os.write(EpsonCodes.CRLF);
		// Covers both lower- and upper-case diacritics passed through stringToCp852.
		os.write(CharEncoding.stringToCp852("ąćęłóńŁÓŃĘĆ"));
		os.write(EpsonCodes.CRLF);
		os.write(EpsonCodes.CRLF);
		os.flush();

	}

}
