/*
 * Prints a warehouse stock report. It resets the printer, selects a code page, writes the
 * non-empty header fields of the Magaz record, then a title with the warehouse and the current
 * time. The item table is built with a StreamingTable whose output goes through an anonymous
 * Appendable that writes straight to the printer stream, turning line ends into CRLF. After the
 * rows come per-unit sums from Linia.createSums, and then either a form feed or a set number of
 * blank lines. The skipLine field is shared between the class and that Appendable.
 */
package pl.veltanex.mobile.printing.printer.bix4.rpt;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.nocrala.tools.texttablefmt.BorderStyle;
import org.nocrala.tools.texttablefmt.CellStyle;
import org.nocrala.tools.texttablefmt.ShownBorders;
import org.nocrala.tools.texttablefmt.StreamingTable;

import pl.veltanex.mobile.db.entities.Magaz;
import pl.veltanex.mobile.printing.CharEncoding;
import pl.veltanex.mobile.printing.JFoxMobilePrintForm;
import pl.veltanex.mobile.printing.printer.bix4.DmCodes;
import pl.veltanex.mobile.printing.printer.pojo.Linia;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.conv.StringUtil;

public class Bix4VanStan implements JFoxMobilePrintForm {
  /**
   * Supplies the header lines and the warehouse name for the title.
   */
  private final Magaz mag;

  public Bix4VanStan(Magaz mag, List<Linia> zwots, int wierszyPoWydruku) {
    this.mag = mag;
    this.linie = zwots;
    this.wierszyPoWydruku = wierszyPoWydruku;
  }
  private List<Linia> linie;
  /**
   * Zero or below ends the printout with a form feed; a positive value advances by that many blank
   * lines instead.
   */
  private final int wierszyPoWydruku;
  /**
   * While true, the Appendable drops text chunks. For the next chunk that contains a newline, it
   * writes a bare CRLF and then clears the flag.
   */
  boolean skipLine = false;

  @Override
  public void print(final OutputStream os) throws IOException {
    // The reset is sent before the code-page selection, so the selection made afterwards is not
    // cleared by it.
    os.write(DmCodes.RESET_TO_DEFAULT);
    os.write(DmCodes.SELECT_CP852);
    os.flush();
    // Each of the nine header fields gets its own line only when it is not null or empty, so blank
    // fields leave no gap.
    if (StringUtil.notNullnotEmpty(mag.getA1())) {
      os.write(CharEncoding.stringToCp852(mag.getA1()));
      os.write(DmCodes.CRLF);
    }
    if (StringUtil.notNullnotEmpty(mag.getA2())) {
      os.write(CharEncoding.stringToCp852(mag.getA2()));
      os.write(DmCodes.CRLF);
    }

    if (StringUtil.notNullnotEmpty(mag.getA3())) {
      os.write(CharEncoding.stringToCp852(mag.getA3()));
      os.write(DmCodes.CRLF);
    }
    if (StringUtil.notNullnotEmpty(mag.getC1())) {
      os.write(CharEncoding.stringToCp852(mag.getC1()));
      os.write(DmCodes.CRLF);
    }
    if (StringUtil.notNullnotEmpty(mag.getC2())) {
      os.write(CharEncoding.stringToCp852(mag.getC2()));
      os.write(DmCodes.CRLF);
    }
    if (StringUtil.notNullnotEmpty(mag.getC3())) {
      os.write(CharEncoding.stringToCp852(mag.getC3()));
      os.write(DmCodes.CRLF);
    }
    if (StringUtil.notNullnotEmpty(mag.getD1())) {
      os.write(CharEncoding.stringToCp852(mag.getD1()));
      os.write(DmCodes.CRLF);
    }
    if (StringUtil.notNullnotEmpty(mag.getD2())) {
      os.write(CharEncoding.stringToCp852(mag.getD2()));
      os.write(DmCodes.CRLF);
    }
    if (StringUtil.notNullnotEmpty(mag.getD3())) {
      os.write(CharEncoding.stringToCp852(mag.getD3()));
      os.write(DmCodes.CRLF);
    }
    os.write(DmCodes.CRLF);
    // The timestamp is the moment of printing, not a date stored with the data.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    os.write(CharEncoding.stringToCp852("STAN MAGAZYNOWY: " + mag.getMagazyn() + " "));
    os.write(CharEncoding.stringToCp852(sdf.format(new Date())));
    os.write(DmCodes.CRLF);

    CellStyle numberStyle = new CellStyle(CellStyle.HorizontalAlign.RIGHT, CellStyle.AbbreviationStyle.DOTS, CellStyle.NullStyle.EMPTY_STRING);

    // writes the table text to the printer, converting line ends to CRLF
    Appendable appendable = new Appendable() {

      // The range and char overloads both route into append(CharSequence), so all table output
      // gets the same CP852 conversion and skipLine handling.
      @Override
      public Appendable append(CharSequence csq, int start, int end) throws IOException {
        append(csq.toString().substring(start, end));
        return this;
      }

      @Override
      public Appendable append(char c) throws IOException {
        append(c + "");
        return this;
      }

      @Override
      public Appendable append(CharSequence csq) throws IOException {
        // A chunk holding a newline has each "\n" replaced by "\r\n" and is flushed at once.
        // Chunks without one are written unflushed; the replace in that branch changes nothing.
        if (csq.toString().contains("\n")) {
          if (!skipLine) {
            os.write(CharEncoding.stringToCp852(csq.toString().replace("\n", "\r\n")));
            os.flush();
          } else {
            os.write("\r\n".getBytes());
            os.flush();
          }
          skipLine = false;
        } else {
          if (!skipLine) {
            os.write(CharEncoding.stringToCp852(csq.toString().replace("\n", "\r\n")));
          }
        }
        return this;
      }
    };

    os.write(new byte[] { 15 }); // condensed

    // The table has four columns of 13, 32, 10 and 5 characters. Cells fill rows left to right, so
    // every group of four addCell calls forms one row, and an odd count would shift all later
    // cells.
    StreamingTable st = new StreamingTable(appendable, 4, BorderStyle.CLASSIC, new ShownBorders(""), false, 0);
    st.setColumnWidth(0, 13);
    st.setColumnWidth(1, 32);
    st.setColumnWidth(2, 10);
    st.setColumnWidth(3, 5);

    try {
      // The header row labels only the second column; the next four cells draw a dashed rule
      // exactly as wide as each column.
      st.addCell("");
      st.addCell(" Towar");
      st.addCell("", numberStyle);
      st.addCell("");
      st.addCell(StringUtil.lpad("", '-', 13));
      st.addCell(StringUtil.lpad("", '-', 32));
      st.addCell(StringUtil.lpad("", '-', 10));
      st.addCell(StringUtil.lpad("", '-', 5));

      for (Linia p : this.linie) {
        st.addCell(" " + p.getKod());
        st.addCell(" " + p.getTowar());
        // The quantity uses numberStyle: right-aligned, cut with dots if wider than 10, and empty
        // if null.
        st.addCell(FormatUtil.doubleToCash(p.getIlosc()), numberStyle);
        st.addCell(p.getJm());
      }
      st.addCell(StringUtil.lpad("", '=', 13));
      st.addCell(StringUtil.lpad("", '=', 32));
      st.addCell(StringUtil.lpad("", '=', 10));
      st.addCell(StringUtil.lpad("", '=', 5));

      // One summary row is printed for each Linia returned, labelled with that entry's unit.
      List<Linia> sums = Linia.createSums(this.linie);
      for (Linia s : sums) {
        st.addCell(" ");
        st.addCell(" Suma stan " + s.getJm() + ":");
        // The trailing space keeps the sum one character short of the column's right edge.
        st.addCell(FormatUtil.doubleToCash(s.getIlosc()) + " ", numberStyle);
        st.addCell("");
      }
      // finishTable is needed to emit any buffered rows. An IOException from the table is only
      // printed as a stack trace, and the footer is still written.
      st.finishTable();
    } catch (IOException e) {
      e.printStackTrace();
    }

    os.write(DmCodes.CRLF);
    os.flush();

    if (wierszyPoWydruku <= 0) {
      // form feed
      Log.i("", "FORM FEED");
      os.write(DmCodes.CRLF);
      os.write('\r');
      os.write('\014');
      os.write(" ".getBytes());
      os.write(DmCodes.CRLF);
    } else {
      // For example, a value of 3 writes three CRLFs, then a space and a final CRLF.
      for (int i = 0; i < wierszyPoWydruku; i++) {
        os.write(DmCodes.CRLF);
      }
      os.write(" ".getBytes());
      os.write(DmCodes.CRLF);
    }
    // The stream is flushed but not closed.
    os.flush();
  }
}
