/*
 * Prints the outstanding invoices of a Fakturan list, one line each with number, date, due date,
 * value and arrears, then the summed arrears; a null or empty list prints nothing.
 */
package pl.veltanex.mobile.printing.printer.oki3320;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import pl.veltanex.mobile.db.entities.Fakturan;
import pl.veltanex.mobile.printing.CharEncoding;
import pl.veltanex.mobile.printing.EpsonCodes;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.conv.DateFormat;
import pl.veltanex.mobile.tools.conv.StringUtil;

public class NalPrintHelper {



	public static void print(OutputStream os, List<Fakturan> nal) throws IOException {

		if (nal != null && nal.size() > 0) {
			os.write(CharEncoding.stringToCp852("Zestawienie wierzytelności terminowych:"));
			os.write(EpsonCodes.SET_10_CPI);
			os.write(new byte[] { 15 });
			os.write(EpsonCodes.CRLF);

			double sum = 0;
			for (Fakturan f : nal) {

				// Parenthesised digit groups are removed from the number, e.g. "A/1(23)" becomes
				// "A/1"; arrears is wartZl minus kasa, e.g. 100.00 - 40.00 = 60.00.
				os.write(CharEncoding.stringToCp852(
						   "  " + StringUtil.rpad(f.getNrDok().replaceAll("\\(\\d{1,10}\\)", ""), ' ', 27) + "  "
								+ "z dnia " + DateFormat.formatToDate(f.getData())
								+ "  "
								+ "termin " + DateFormat.formatToDate(f.getTermin()) + " wartość: "
								+ StringUtil.lpad(FormatUtil.doubleToCash(f.getWartZl()), ' ', 11)
								+ "  zaległość: " + StringUtil.lpad(FormatUtil.doubleToCash(f.getWartZl() - f.getKasa()), ' ', 11)));
				os.write(EpsonCodes.CRLF);
				sum += f.getWartZl() - f.getKasa();
			}

			// 101 is the width before the last amount when each date is ten characters
			// (2+27+2+7+10+2+7+10+10+11+13), so the total lines up under the arrears column.
			os.write(CharEncoding.stringToCp852(StringUtil.lpad(" Łącznie: ", ' ', 101)
					+ StringUtil.lpad(FormatUtil.doubleToCash(sum), ' ', 11)));
			os.write(EpsonCodes.CRLF);
			os.write(new byte[] { 18 });
			os.write(EpsonCodes.SET_12_CPI);
			os.write(EpsonCodes.CRLF);
			os.flush();
		}

	}
}
