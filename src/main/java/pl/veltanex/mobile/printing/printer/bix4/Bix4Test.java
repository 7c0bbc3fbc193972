/*
 * Prints a short test page: a centred test line, then a bold line of Polish letters that shows
 * whether CP852 encoding works, then three blank lines.
 */
package pl.veltanex.mobile.printing.printer.bix4;

import java.io.IOException;
import java.io.OutputStream;

import pl.veltanex.mobile.printing.CharEncoding;
import pl.veltanex.mobile.printing.JFoxMobilePrintForm;

public class Bix4Test implements JFoxMobilePrintForm {

    @Override
    public void print(final OutputStream os) throws IOException {

        os.write(DmCodes.RESET_TO_DEFAULT);
        os.write(DmCodes.SELECT_CP852);
        os.flush();

        os.write(DmCodes.CRLF);

        os.write(DmCodes.JUST_CNTR);
        os.write(CharEncoding.stringToCp852("TEST TEST TEST"));
        os.write(DmCodes.CRLF);

        os.write(DmCodes.JUST_LEFT);
        // Bold is switched off again after the line, so later output stays in normal weight.
        os.write(DmCodes.SET_BOLD);
        os.write(CharEncoding.stringToCp852("ąćęłóńŁÓŃĘĆ"));
        os.write(DmCodes.CRLF);
        os.write(DmCodes.UNSET_BOLD);

        os.write(DmCodes.CRLF);
        os.write(DmCodes.CRLF);
        os.write(DmCodes.CRLF);

        os.flush();

    }

}
