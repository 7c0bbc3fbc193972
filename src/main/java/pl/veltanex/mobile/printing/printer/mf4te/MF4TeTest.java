/*
 * Prints a short test page: it resets the printer and selects CP852, then writes a fixed text line
 * and a line of Polish accented letters so the code page output can be checked by eye.
 */
package pl.veltanex.mobile.printing.printer.mf4te;

import java.io.IOException;
import java.io.OutputStream;

import pl.veltanex.mobile.printing.CharEncoding;
import pl.veltanex.mobile.printing.EpsonCodes;
import pl.veltanex.mobile.printing.JFoxMobilePrintForm;

public class MF4TeTest implements JFoxMobilePrintForm {

    @Override
    public void print(final OutputStream os) throws IOException {
        os.write(DmCodes.RESET_TO_DEFAULT);
        os.write(DmCodes.SELECT_CP852);
        os.flush();

        os.write(EpsonCodes.CRLF);
        os.write(CharEncoding.stringToCp852("TEST TEST TEST"));
        os.write(EpsonCodes.CRLF);
        os.write(CharEncoding.stringToCp852("ąćęłóńŁÓŃĘĆ"));
        os.write(EpsonCodes.CRLF);
        os.write(EpsonCodes.CRLF);

        os.flush();
    }
}
