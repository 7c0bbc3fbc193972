/*
 * Prints a table of outstanding receivables in condensed mode after a heading. Each Fakturan
 * becomes one fixed-width row with its document number, date, due date, value and amount still
 * owed (value minus paid cash), followed by a total of the amounts owed. A null or empty list
 * writes nothing.
 */
package pl.veltanex.mobile.printing.printer.mf4te;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import pl.veltanex.mobile.db.entities.Fakturan;
import pl.veltanex.mobile.printing.CharEncoding;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.conv.DateFormat;
import pl.veltanex.mobile.tools.conv.StringUtil;

public class NalPrintHelper {

	public static void print(final OutputStream os, List<Fakturan> naleznosci) throws IOException {
		if (naleznosci != null && naleznosci.size() > 0) {
		
			os.write(DmCodes.CRLF);
			os.write(CharEncoding.stringToCp852("Zestawienie wierzytelności terminowych:"));
			// condensed print
			os.write(new byte[] { 0x0F });
			os.write(DmCodes.CRLF);
			os.write(CharEncoding.stringToCp852(
					" " +
					StringUtil.rpad("Dokument", ' ', 25)
					 + "  " + StringUtil.rpad("Data", ' ', 10) + "  " + StringUtil.rpad("Termin", ' ', 10) + "  "
					+ StringUtil.lpad("Wartość", ' ', 14)
					+ "  " + StringUtil.lpad("Zaległość", ' ', 14) ));
			os.write(DmCodes.CRLF);

			double total_wartosc_slownie = 0.0;
			for (Fakturan faktural : naleznosci) {
				// The pattern removes each parenthesised run of 1 to 10 digits, so "FV 12 (4567)"
				// becomes "FV 12 " before padding to 25.
				os.write(CharEncoding.stringToCp852(" " +
						StringUtil.rpad(faktural.getNrDok().replaceAll("\\(\\d{1,10}\\)", ""), ' ', 25)
						+ "  "
						+ DateFormat
								.formatToDate(faktural.getData())
						+ "  "
						+ DateFormat
								.formatToDate(faktural.getTermin())
						+ "  "
						+ StringUtil.lpad(FormatUtil.doubleToCash(faktural
								.getWartZl()), ' ', 14)
						+ "  "
						+ StringUtil.lpad(FormatUtil.doubleToCash(faktural
								.getWartZl() - faktural.getKasa()), ' ', 14)));
				os.write(DmCodes.CRLF);
				total_wartosc_slownie = total_wartosc_slownie
						+ (faktural.getWartZl() - faktural.getKasa());
			}
			// The row widths are 1+25+2+10+2+10+2+14+2+14 = 82, so padding to 82 places the rule
			// under the owed column.
			os.write(CharEncoding.stringToCp852(StringUtil
					.lpad("               ===========", ' ', 82)));
			os.write(DmCodes.CRLF);
			// A label padded to 68 plus a 14-wide amount gives 82 characters, which aligns the
			// total under the owed column.
			os.write(CharEncoding
					.stringToCp852(StringUtil.lpad(" Łącznie: ", ' ',
													68)
							+ StringUtil
									.lpad(FormatUtil.doubleToCash(total_wartosc_slownie),
											' ', 14)));
			os.write(DmCodes.CRLF);

			os.write(DmCodes.CRLF);
			os.flush();
		}
	}
}
