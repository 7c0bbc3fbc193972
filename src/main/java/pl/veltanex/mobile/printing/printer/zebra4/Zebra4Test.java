/*
 * Sends a fixed sample page to the print stream: page-begin, line-spacing and left-margin
 * commands, blank lines, one ASCII line and one line of Polish letters encoded as Windows-1250,
 * more blank lines, then the page-end command and a final flush.
 */
package pl.veltanex.mobile.printing.printer.zebra4;

import java.io.IOException;
import java.io.OutputStream;

import pl.veltanex.mobile.printing.CharEncoding;
import pl.veltanex.mobile.printing.EpsonCodes;
import pl.veltanex.mobile.printing.JFoxMobilePrintForm;

public class Zebra4Test implements JFoxMobilePrintForm {

	@Override
	public void print(OutputStream os) throws IOException {
		os.write("! U1 BEGIN-PAGE ".getBytes());
		os.write(DmCodes.CRLF);
		os.write("! U1 SETLP AND.CPF 0 24 ".getBytes());
		os.write(DmCodes.CRLF);
		os.write("! U1 LMARGIN 20 ".getBytes());
		os.write(DmCodes.CRLF);
		os.flush();
		
		
		
		os.flush();
		os.write(EpsonCodes.CRLF);
		os.write(EpsonCodes.CRLF);
		os.write(EpsonCodes.CRLF);
		os.write(CharEncoding.stringToWin1250("TEST TEST TEST"));
		os.write(EpsonCodes.CRLF);
		os.write(EpsonCodes.CRLF);
		// Upper- and lower-case Polish letters go through the same Windows-1250 encoding as the
		// real forms, so this line shows how the printer renders that code page.
		os.write(CharEncoding.stringToWin1250("ą ś ę ć ń ł ó Ą Ż Ś Ę Ć Ń Ł Ó"));
		os.write(EpsonCodes.CRLF);
		os.write(EpsonCodes.CRLF);
		
		
		os.write(EpsonCodes.CRLF);
		os.write(EpsonCodes.CRLF);
		os.write(EpsonCodes.CRLF);
		os.write(EpsonCodes.CRLF);
		os.write(EpsonCodes.CRLF);
		os.write(EpsonCodes.CRLF);
		
		os.write("! U1 END-PAGE ".getBytes());
		os.write(DmCodes.CRLF);
       	os.flush();
	}

}
