/*
 * Prints a summary of outstanding receivables to an already-prepared output stream, one row per
 * invoice record with its document number, date, due date, value and value minus cash paid,
 * followed by a total of those outstanding amounts. Text is encoded in CP852, and a condensed-mode
 * byte is sent before the column headings. The header row, the item rows and the total all share
 * one fixed column grid, so that figures line up.
 */
package pl.veltanex.mobile.printing.printer.bix4;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import pl.veltanex.mobile.db.entities.Fakturan;
import pl.veltanex.mobile.printing.CharEncoding;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.conv.DateFormat;
import pl.veltanex.mobile.tools.conv.StringUtil;

public class NalPrintHelper {

  public static void print(OutputStream os, List<Fakturan> klList) throws IOException {
    // A null or empty list writes nothing at all, not even the leading CRLF.
    if (klList == null || klList.size() <= 0) {
      return;
    }

    os.write(DmCodes.CRLF);

    os.write(CharEncoding.stringToCp852("Zestawienie wierzytelności terminowych:"));

    os.write(new byte[] { 0xF }); // condensed
    os.write(DmCodes.CRLF);

    // Columns are a leading space, then 25, 10, 10, 14 and 14 characters, joined by two spaces;
    // the rows below use the same layout, so the header widths define the grid.
    os.write(
            CharEncoding.stringToCp852(
              " "
              + StringUtil.rpad("Dokument", ' ', 25)
              + "  "
              + StringUtil.rpad("Data", ' ', 10)
              + "  "
              + StringUtil.rpad("Termin", ' ', 10)
              + "  "
              + StringUtil.lpad(
                "",
                ' ',
                14
              )
              + "  "
              + StringUtil.lpad(
                "",
                ' ',
                14
              )
            )
          );

    os.write(DmCodes.CRLF);

    double sumaWart = 0d;

    for (Fakturan fklist : klList) {
      // Amounts are left-padded to 14 so they end flush right; the last column is the amount still
      // outstanding, the same value that is added to the total.
      os.write(
              CharEncoding.stringToCp852(
                " "
                + StringUtil.rpad(
                  fklist.getNrDok().replaceAll("", ""),
                  ' ',
                  25
                )
                + "  "
                + DateFormat.formatToDate(fklist.getData())
                + "  "
                + DateFormat.formatToDate(fklist.getTermin())
                + "  "
                + StringUtil.lpad(
                  FormatUtil.doubleToCash(fklist.getWartZl()),
                  ' ',
                  14
                )
                + "  "
                + StringUtil.lpad(
                  FormatUtil.doubleToCash(
                    fklist.getWartZl()
                    - fklist.getKasa()
                  ),
                  ' ',
                  14
                )
              )
            );

      os.write(DmCodes.CRLF);
      // For example, a value of 100.00 with 40.00 paid adds 60.00 to the total.
      sumaWart += (fklist.getWartZl() - fklist.getKasa());
    }

    // The separator string is 26 characters, left-padded to 82, the full row width
    // (1+25+2+10+2+10+2+14+2+14), so its run of '=' ends under the last column.
    os.write(
            CharEncoding.stringToCp852(
              StringUtil.lpad(
                "               ===========",
                ' ',
                82
              )
            )
          );
    os.write(DmCodes.CRLF);
    // 68 spaces put the 14-wide total exactly under the last column, which starts at
    // 1+25+2+10+2+10+2+14+2 = 68.
    os.write(
            CharEncoding.stringToCp852(
              StringUtil.lpad(
                "",
                ' ',
                68
              )
              + StringUtil.lpad(
                FormatUtil.doubleToCash(sumaWart),
                ' ',
                14
              )
            )
          );
    os.write(DmCodes.CRLF);
    os.write(DmCodes.CRLF);

    // The stream is flushed but left open for the caller.
    os.flush();
  }
}
