/*
 * Prints a table of outstanding invoices to a printer stream, encoding text as Windows-1250. It
 * writes a heading, a column header, one row per invoice with value and unpaid amount, and a
 * right-aligned total of the unpaid amounts. Nothing is written or flushed when the list is null
 * or empty.
 */
package pl.veltanex.mobile.printing.printer.zebra4;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import pl.veltanex.mobile.db.entities.Fakturan;
import pl.veltanex.mobile.printing.CharEncoding;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.conv.DateFormat;
import pl.veltanex.mobile.tools.conv.StringUtil;

public class NalPrintHelper {

	public static void print(OutputStream out, List<Fakturan> fak) throws IOException{
		double razem = 0.0;
		if (fak != null && fak.size() > 0){
			out.write(DmCodes.CRLF);
			out.write(CharEncoding.stringToWin1250("Zestawienie wierzytelności terminowych:"));
			out.write(new byte[]{0x0F});
			out.write(DmCodes.CRLF);
			// The header columns are 21+2+10+2+10+1+10+2+10 = 68 characters wide, which matches
			// the 68-wide separator and total line below.
			out.write(CharEncoding.stringToWin1250(StringUtil.rpad("Dokument", ' ', 21) + "  " +
						StringUtil.rpad("Data", ' ', 10) + "  " + 
						StringUtil.rpad("Termin", ' ', 10) + " " +
                        StringUtil.lpad("Wartość", ' ', 10) + "  " +
                        StringUtil.lpad("Zaległość", ' ', 10)));
			out.write(DmCodes.CRLF);					
			for (Fakturan fakturan : fak){
				
				// The regex removes parenthesised groups of one to ten digits from the document
				// number, so "FV 12(345)" prints as "FV 12". The unpaid column is wartZl minus
				// kasa.
				out.write(CharEncoding.stringToWin1250(StringUtil.rpad(fakturan.getNrDok().replaceAll("\\(\\d{1,10}\\)", ""), ' ', 21) + "  " +
						DateFormat.formatToDate(fakturan.getData()) + " " + 
						DateFormat.formatToDate(fakturan.getTermin()) + "  " +
                        StringUtil.lpad(FormatUtil.doubleToCash(fakturan.getWartZl()), ' ', 10) + "  " +
                        StringUtil.lpad(FormatUtil.doubleToCash(fakturan.getWartZl() - fakturan.getKasa()), ' ', 10)));
				out.write(DmCodes.CRLF);
				// The total adds the same wartZl minus kasa value that is shown in each row's last
				// column.
				razem += fakturan.getWartZl() - fakturan.getKasa();
			}
			out.write(CharEncoding.stringToWin1250(StringUtil.lpad("==========", ' ', 68)));			
			out.write(DmCodes.CRLF);
			// A 54-wide label and a 14-wide amount also make 68, so the total lines up under the
			// last column.
			out.write(CharEncoding.stringToWin1250(StringUtil.lpad(" Razem: ", ' ', 54) + StringUtil.lpad(FormatUtil.doubleToCash(razem), ' ', 14) ));
			out.write(DmCodes.CRLF);
			out.write(DmCodes.CRLF);
			out.flush();
		}
		
	}
	
}
