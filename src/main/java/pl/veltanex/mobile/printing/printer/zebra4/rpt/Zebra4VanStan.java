/*
 * Prints a van warehouse stock report as line-mode text to a Zebra printer stream. Control lines
 * open the page, then come the warehouse address fields and a title with a timestamp. A
 * four-column table follows with code, product, quantity and unit, then per-unit totals, a paper
 * feed and the page-close command. StreamingTable lays out the table and writes through an
 * anonymous Appendable, which encodes to Windows-1250, turns newlines into CRLF and flushes at the
 * end of each row. The skipLine field is shared with that Appendable and controls whether table
 * text is written.
 */
package pl.veltanex.mobile.printing.printer.zebra4.rpt;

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
import pl.veltanex.mobile.printing.printer.mf4te.DmCodes;
import pl.veltanex.mobile.printing.printer.pojo.Linia;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.conv.StringUtil;

public class Zebra4VanStan implements JFoxMobilePrintForm {
	private final Magaz mag;
	private List<Linia> linie;
	/**
	 * Number of blank lines fed after the report; zero or less sends a form feed instead.
	 */
	private final int wierszyPoWydruku;

	public Zebra4VanStan(Magaz mag, List<Linia> linie, int wierszyPoWydruku) {
		this.mag = mag;
		this.linie = linie;
		this.wierszyPoWydruku = wierszyPoWydruku;
	}

	/**
	 * While true, the table Appendable drops text pieces. The first piece containing a newline is
	 * replaced by a bare CRLF and clears the flag, so that table line prints as an empty line.
	 */
	boolean skipLine = false;
	@Override
	public void print(final OutputStream os) throws IOException {
		// The page-open, font and left-margin commands are sent as plain bytes and flushed before
		// any report text.
		os.write("! U1 BEGIN-PAGE ".getBytes());
		os.write(DmCodes.CRLF);
		os.write("! U1 SETLP AND.CPF 0 24 ".getBytes());
		os.write(DmCodes.CRLF);
		os.write("! U1 LMARGIN 8 ".getBytes());
		os.write(DmCodes.CRLF);
		os.flush();

		// Each of the nine address fields prints on its own line only when it is non-null and
		// non-empty, so absent fields leave no blank gap. The extra CRLF after them separates this
		// header from the title.
		if (StringUtil.notNullnotEmpty(mag.getA1())) {
			os.write(CharEncoding.stringToWin1250(mag.getA1()));
			os.write(DmCodes.CRLF);
		}
		if (StringUtil.notNullnotEmpty(mag.getA2())) {
			os.write(CharEncoding.stringToWin1250(mag.getA2()));
			os.write(DmCodes.CRLF);
		}
		if (StringUtil.notNullnotEmpty(mag.getA3())) {
			os.write(CharEncoding.stringToWin1250(mag.getA3()));
			os.write(DmCodes.CRLF);
		}
		if (StringUtil.notNullnotEmpty(mag.getC1())) {
			os.write(CharEncoding.stringToWin1250(mag.getC1()));
			os.write(DmCodes.CRLF);
		}
		if (StringUtil.notNullnotEmpty(mag.getC2())) {
			os.write(CharEncoding.stringToWin1250(mag.getC2()));
			os.write(DmCodes.CRLF);
		}
		if (StringUtil.notNullnotEmpty(mag.getC3())) {
			os.write(CharEncoding.stringToWin1250(mag.getC3()));
			os.write(DmCodes.CRLF);
		}
		if (StringUtil.notNullnotEmpty(mag.getD1())) {
			os.write(CharEncoding.stringToWin1250(mag.getD1()));
			os.write(DmCodes.CRLF);
		}
		if (StringUtil.notNullnotEmpty(mag.getD2())) {
			os.write(CharEncoding.stringToWin1250(mag.getD2()));
			os.write(DmCodes.CRLF);
		}
		if (StringUtil.notNullnotEmpty(mag.getD3())) {
			os.write(CharEncoding.stringToWin1250(mag.getD3()));
			os.write(DmCodes.CRLF);
		}
		os.write(DmCodes.CRLF);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The title holds the warehouse name and the current time in the pattern above,
			// converted to Windows-1250 like the rest of the report text.
			os.write(CharEncoding.stringToWin1250("STAN MAGAZYNOWY: "+mag.getMagazyn()+" ") );
			os.write(CharEncoding.stringToWin1250(sdf.format(new Date())));
			os.write(DmCodes.CRLF);

		CellStyle cellStyleRightAlign = new CellStyle(CellStyle.HorizontalAlign.RIGHT,
				CellStyle.AbbreviationStyle.DOTS,
				CellStyle.NullStyle.EMPTY_STRING
		);
		Appendable appendable = new Appendable() {
			@Override
			public Appendable append(CharSequence csq, int start, int end)
					throws IOException {
				return append(new String(csq.toString().toCharArray(), start, end));
			}

			@Override
			public Appendable append(char c) throws IOException {
				return append("" + c);
			}

			@Override
			public Appendable append(CharSequence csq) throws IOException {
				// A piece with a newline ends a table line. Newlines become CRLF for the printer,
				// and the flush pushes each finished row out at once.
				if (csq.toString().contains("\n")) {
					if (!skipLine) {
						os.write(CharEncoding.stringToWin1250(csq.toString().replace("\n", "\r\n")));
						os.flush();
					} else {
						os.write("\r\n".getBytes());
						os.flush();
					}
					skipLine = false;
				} else {
					// Pieces without a newline, such as single cells, are written without a flush.
					if (!skipLine) {
						os.write( CharEncoding.stringToWin1250( csq.toString().replace("\n", "\r\n")));
					}
				}
				return this;
			}
		};
		// The widths 13, 32, 9 and 5 must match the separator cells below, which pad an empty
		// string to each column's width. If one changes, the other must change with it.
		int columns = 4;
		ShownBorders kodTowar = new ShownBorders("...ttttttt");
		StreamingTable tab = new StreamingTable(appendable, columns, BorderStyle.CLASSIC, kodTowar, false, 0);
		tab.setColumnWidth(0, 13);
		tab.setColumnWidth(1, 32);
		tab.setColumnWidth(2, 9);
		tab.setColumnWidth(3, 5);
		// An IOException while the table is built is only printed, so the feed and END-PAGE are
		// still attempted.
		try {
			tab.addCell(" Kod");
			tab.addCell(" Towar");
			tab.addCell("Ilość ", cellStyleRightAlign);
			tab.addCell(" JM ");

			tab.addCell(StringUtil.lpad("", '-', 13));
			tab.addCell(StringUtil.lpad("", '-', 32));
			tab.addCell(StringUtil.lpad("", '-', 9));
			tab.addCell(StringUtil.lpad("", '-', 5));
			// Cells fill the table row by row, four per Linia. The quantity is right-aligned with
			// a trailing space to line up with the "Ilość " header.
			for (Linia l : linie) {
				tab.addCell(" "+l.getKod());
				tab.addCell(" "+l.getTowar());
				tab.addCell(FormatUtil.doubleToCash(l.getIlosc())+" ", cellStyleRightAlign);
				tab.addCell(""+l.getJm());
			}
			tab.addCell(StringUtil.lpad("", '=', 13));
			tab.addCell(StringUtil.lpad("", '=', 32));
			tab.addCell(StringUtil.lpad("", '=', 9));
			tab.addCell(StringUtil.lpad("", '=', 5));
			// Linia.createSums supplies the total rows. Each row shows its unit inside the label
			// and leaves the unit column empty.
			for (Linia l : Linia.createSums(linie)) {
				tab.addCell(" ");
				tab.addCell(" Suma stan "+l.getJm()+":");
				tab.addCell(FormatUtil.doubleToCash(l.getIlosc())+" ", cellStyleRightAlign);
				tab.addCell("");
			}
			tab.finishTable();
		} catch (IOException e) {
			e.printStackTrace();
		}
		os.write(DmCodes.CRLF);
		os.flush();

		// With no feed lines configured, the printer gets CR and a form feed ('\014'). Otherwise
		// it gets that many CRLFs, so 3 gives three blank lines. Both branches end with a line
		// holding a single space before END-PAGE.
		if (wierszyPoWydruku <= 0) {
			Log.i("bt", "FORM FEED");
			os.write(DmCodes.CRLF);
			os.write('\r');
			os.write('\014');
			os.write(" ".getBytes());
			os.write(DmCodes.CRLF);
		} else {
			for (int i=0; i<wierszyPoWydruku; i++) {
				os.write(DmCodes.CRLF);
			}
			os.write(" ".getBytes());
			os.write(DmCodes.CRLF);
		}
		os.write("! U1 END-PAGE ".getBytes());
		os.write(DmCodes.CRLF);
		os.flush();
	}

}
