/*
 * Prints a warehouse stock report to a printer stream as CP852 text with DmCodes controls. print
 * resets the printer and writes the non-empty address lines of the Magaz. It then writes a title
 * with the warehouse and the current time. Next it streams a four-column table of the Linia rows
 * and their sums through an Appendable, which writes the table's text as CP852 with CRLF line
 * ends. The skipLine field is shared with that Appendable and is cleared after each chunk
 * containing a newline.
 */
package pl.veltanex.mobile.printing.printer.mf4te.rpt;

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

public class MF4TeVanStan implements JFoxMobilePrintForm {
	
	boolean skipLine = false;
	
	private final Magaz mag;
	private List<Linia> linie;
	/**
	 * Blank lines fed after the table; zero or less selects a form feed instead.
	 */
	private final int wierszyPoWydruku; 
	
	public MF4TeVanStan(Magaz mag, List<Linia> linie,
			int wierszyPoWydruku) {
		this.mag = mag;
		this.linie = linie;
		this.wierszyPoWydruku = wierszyPoWydruku;
	}
	
	@Override
	public void print(final OutputStream os) throws IOException {
		// Reset and code page selection go out before any text, since every string below is
		// encoded as CP852; the flush sends them ahead of the header.
		os.write(DmCodes.RESET_TO_DEFAULT);
		os.write(DmCodes.SELECT_CP852);
		os.flush();
		// Each of the nine address fields is printed on its own line only when non-null and
		// non-empty, so a missing field leaves no blank line.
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
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		os.write(CharEncoding.stringToCp852("STAN MAGAZYNOWY: " + mag.getMagazyn() + " "));
		os.write(CharEncoding.stringToCp852(sdf.format(new Date())));
		os.write(DmCodes.CRLF);

		CellStyle numberStyle = new CellStyle(CellStyle.HorizontalAlign.RIGHT,
				CellStyle.AbbreviationStyle.DOTS, CellStyle.NullStyle.EMPTY_STRING);

		// Receives the table's rendered text. A chunk containing a newline has each LF replaced by
		// CRLF, is encoded and flushed, while other chunks are written without a flush.
		Appendable appendable = new Appendable() {
			
			@Override
			public Appendable append(CharSequence csq, int start, int end)
					throws IOException {
				// end is exclusive, so the length is end - start; e.g. start 2, end 5 forwards
				// three characters to append(CharSequence).
				append(new String(csq.toString().toCharArray(), start, end - start));
				return this;
			}
			
			@Override
			public Appendable append(char c) throws IOException {
				append(""+c);
				return this;
			}
			
			@Override
			public Appendable append(CharSequence csq) throws IOException {
				if (csq.toString().contains("\n")) {
					if (!skipLine) {
						os.write(CharEncoding.stringToCp852(csq.toString().replace("\n", "\r\n")));
						os.flush();
					} else {
						os.write("\r\n".getBytes());
						os.flush();
					}
					skipLine = false;
					return this;
				} else {
					if (! skipLine)
						os.write(CharEncoding.stringToCp852(csq.toString().replace("\n", "\r\n")));
				}
				return this;
			}
		};
		os.write(new byte[] { 15 });
		// Four columns whose widths, 13 + 32 + 10 + 5, match the dash and equals rows below; cells
		// fill row by row, so each row must add exactly four cells or later cells shift into the
		// wrong column.
		StreamingTable st = new StreamingTable(appendable, 4,
				BorderStyle.CLASSIC, new ShownBorders("...ttttttt"), false, 0);

		st.setColumnWidth(0, 13);
		st.setColumnWidth(1, 32);
		st.setColumnWidth(2, 10);
		st.setColumnWidth(3, 5);
		try {
		st.addCell(" Kod");
		st.addCell(" Towar");
		st.addCell("Ilość", numberStyle);
		st.addCell("JM");
		st.addCell(StringUtil.lpad("", '-', 13));
		st.addCell(StringUtil.lpad("", '-', 32));
		st.addCell(StringUtil.lpad("", '-', 10));
		st.addCell(StringUtil.lpad("", '-', 5));
		for (Linia l : linie) {
			st.addCell(" "+l.getKod());
			st.addCell(" "+l.getTowar());
			st.addCell(FormatUtil.doubleToCash(l.getIlosc()), numberStyle);
			st.addCell(l.getJm());
		}
		st.addCell(StringUtil.lpad("", '=', 13));
		st.addCell(StringUtil.lpad("", '=', 32));
		st.addCell(StringUtil.lpad("", '=', 10));
		st.addCell(StringUtil.lpad("", '=', 5));
		// Each line from createSums gets a blank code cell, its unit in the label and its quantity
		// right-aligned under Ilość, with a trailing space that sets it one position left of the
		// data rows.
		for (Linia l : Linia.createSums(linie)) {
			st.addCell(" ");
			st.addCell(" Suma stan " + l.getJm() + ":");
			st.addCell(FormatUtil.doubleToCash(l.getIlosc()) + " ", numberStyle);
			st.addCell("");
		}
		st.finishTable();
		
		} catch (IOException e) {
			e.printStackTrace();
		}
		os.write(DmCodes.CRLF);
		os.flush();
		// Zero or negative takes the form feed path; otherwise e.g. a value of 3 writes three
		// CRLFs, then a line holding a single space.
		if (wierszyPoWydruku <= 0) {
			Log.i("bt", "FORM FEED");
			
			os.write(DmCodes.CRLF);
			os.write(13);
			os.write(12);
			os.write(" ".getBytes());
			os.write(DmCodes.CRLF);
		} else {
			for (int i = 0; i < wierszyPoWydruku; i++) {
				os.write(DmCodes.CRLF);
			}
			os.write(" ".getBytes());
			os.write(DmCodes.CRLF);
		}
		os.flush();

	}

}
