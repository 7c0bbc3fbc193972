/*
 * Prints a cash report as printer command bytes. The output holds the shop header from the Magaz
 * fields, the report number and date, and the opening balance. Then comes a seven-column table of
 * sales documents, KP receipts and KW payouts with their totals, and after it the closing balance,
 * the preparer and a paper advance. The constructor stores the data and reverses the three lists.
 * print sends everything through one OutputStream and encodes text as CP852. The table is a
 * StreamingTable that writes through a local Appendable into the same stream, so bytes reach the
 * printer in the exact order of the calls in print.
 */
package pl.veltanex.mobile.printing.printer.oki3320;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

import org.nocrala.tools.texttablefmt.BorderStyle;
import org.nocrala.tools.texttablefmt.CellStyle;
import org.nocrala.tools.texttablefmt.ShownBorders;
import org.nocrala.tools.texttablefmt.StreamingTable;

import pl.veltanex.mobile.db.entities.Dokument;
import pl.veltanex.mobile.db.entities.Kp;
import pl.veltanex.mobile.db.entities.KpPozycja;
import pl.veltanex.mobile.db.entities.Kw;
import pl.veltanex.mobile.db.entities.Magaz;
import pl.veltanex.mobile.db.entities.RaportKasowy;
import pl.veltanex.mobile.printing.CharEncoding;
import pl.veltanex.mobile.printing.EpsonCodes;
import pl.veltanex.mobile.printing.JFoxMobilePrintForm;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.conv.DateFormat;
import pl.veltanex.mobile.tools.conv.StringUtil;

public class Oki3320RK implements JFoxMobilePrintForm {

	private final Magaz mag;
	private final RaportKasowy rk;
	private final List<Dokument> docs;
	private final List<Kp> kps;
	private final List<Kw> kws;
	private final String user;
	private final String imieNazwisko;
	/**
	 * Number of line feeds written after the signature; zero or less makes print end with a
	 * carriage return and form feed instead.
	 */
	private final int wierszyPoWydruku;

	public Oki3320RK(Magaz mag, RaportKasowy rk, List<Dokument> docs, List<Kp> kps, List<Kw> kws, String user, String imieNazwisko, int wierszyPoWydruku) {
		super();
		this.mag = mag;
		this.rk = rk;
		this.docs = docs;
		this.kps = kps;
		this.kws = kws;
		this.user = user;
		this.imieNazwisko = imieNazwisko;
		this.wierszyPoWydruku = wierszyPoWydruku;
		// Reverses the caller's lists in place, so table rows come out in the opposite order to
		// the one passed in, and the caller's lists stay reversed after construction.
		Collections.reverse(docs);
		Collections.reverse(kps);
		Collections.reverse(kws);
	}

	@Override
	public void print(final OutputStream os) throws IOException {
		os.write(EpsonCodes.RESET_TO_DEFAULT);
		os.write(EpsonCodes.SET_12_CPI);
		os.flush();

		// SKLEP
		if (StringUtil.notNullnotEmpty(mag.getA1())) {
			os.write(CharEncoding.stringToCp852(mag.getA1()));
			os.write(EpsonCodes.CRLF);
		}
		if (StringUtil.notNullnotEmpty(mag.getA2())) {
			os.write(CharEncoding.stringToCp852(mag.getA2()));
			os.write(EpsonCodes.CRLF);
		}
		if (StringUtil.notNullnotEmpty(mag.getA3())) {
			os.write(CharEncoding.stringToCp852(mag.getA3()));
			os.write(EpsonCodes.CRLF);
		}
		if (StringUtil.notNullnotEmpty(mag.getB0())) {
			os.write(CharEncoding.stringToCp852(mag.getB0()));
			os.write(EpsonCodes.CRLF);
		}
		if (StringUtil.notNullnotEmpty(mag.getC1())) {
			os.write(CharEncoding.stringToCp852(mag.getC1()));
			os.write(EpsonCodes.CRLF);
		}
		if (StringUtil.notNullnotEmpty(mag.getC2())) {
			os.write(CharEncoding.stringToCp852(mag.getC2()));
			os.write(EpsonCodes.CRLF);
		}
		if (StringUtil.notNullnotEmpty(mag.getC3())) {
			os.write(CharEncoding.stringToCp852(mag.getC3()));
			os.write(EpsonCodes.CRLF);
		}
		if (StringUtil.notNullnotEmpty(mag.getD1())) {
			os.write(CharEncoding.stringToCp852(mag.getD1()));
			os.write(EpsonCodes.CRLF);
		}
		if (StringUtil.notNullnotEmpty(mag.getD2())) {
			os.write(CharEncoding.stringToCp852(mag.getD2()));
			os.write(EpsonCodes.CRLF);
		}
		if (StringUtil.notNullnotEmpty(mag.getD3())) {
			os.write(CharEncoding.stringToCp852(mag.getD3()));
			os.write(EpsonCodes.CRLF);
		}
		os.flush();

		os.write(EpsonCodes.CRLF);

		os.write(EpsonCodes.JUST_CNTR);
		os.write(CharEncoding.stringToCp852("Raport kasowy nr: "));
		os.write(EpsonCodes.SET_BOLD);
		os.write(CharEncoding.stringToCp852(rk.getId() + " / " + user));
		os.write(EpsonCodes.UNSET_BOLD);
		os.write(CharEncoding.stringToCp852(" z dnia: "));
		os.write(EpsonCodes.SET_BOLD);
		// The report date is narrowed to int before formatting, so FormatUtil only ever sees the
		// int part of the stored value.
		os.write(CharEncoding.stringToCp852(FormatUtil.intToDateString((int) rk.getData())));
		os.write(EpsonCodes.UNSET_BOLD);
		os.write(EpsonCodes.CRLF);
		os.write(EpsonCodes.JUST_LEFT);
		os.write(EpsonCodes.CRLF);
		os.flush();

		os.write(EpsonCodes.CRLF);

		os.write(EpsonCodes.SET_BOLD);
		os.write(CharEncoding.stringToCp852("Stan początkowy: " + FormatUtil.doubleToCash(rk.getStPocz()) + " zł"));
		os.write(EpsonCodes.UNSET_BOLD);
		os.write(EpsonCodes.CRLF);
		os.flush();

		// Tabela

		CellStyle am_style = new CellStyle(CellStyle.HorizontalAlign.RIGHT,
				CellStyle.AbbreviationStyle.DOTS, CellStyle.NullStyle.EMPTY_STRING);

		// Writes the table text to the printer in CP852, with CRLF line endings
		Appendable o = new Appendable() {

			@Override
			public Appendable append(CharSequence csq, int start, int end)
					throws IOException {
				// The third argument of String(char[], offset, count) is a count, so end - start
				// turns the Appendable range into a length; e.g. start 2, end 5 copies three
				// characters.
				this.append(new String(csq.toString().toCharArray(), start, end - start));
				return this;
			}

			@Override
			public Appendable append(char c) throws IOException {
				// Single characters go through the CharSequence overload, so encoding and
				// line-ending conversion happen in one place.
				this.append("" + c);

				return this;
			}

			@Override
			public Appendable append(CharSequence csq) throws IOException {
				// Line feeds from the table become CR LF for the printer, and the stream is
				// flushed once for each chunk that contains a line break rather than for every
				// cell fragment.
				if (csq.toString().contains("\n")) {
					os.write(CharEncoding.stringToCp852(csq.toString().replace(
							"\n", "\r\n")));
					os.flush();
				} else
					os.write(CharEncoding.stringToCp852(csq.toString().replace(
							"\n", "\r\n")));

				return this;
			}
		};

		os.write(EpsonCodes.SET_10_CPI);
		os.write(EpsonCodes.UNSET_BOLD);

		// This raw byte is written outside the CP852 text path, and the byte written after the
		// table closes the bracket around the table output.
		os.write(new byte[] { 0x0F });
		StreamingTable st = new StreamingTable(o, 7, BorderStyle.CLASSIC,
				ShownBorders.SURROUND_HEADER_AND_COLUMNS, false, 0);

		// The widths total 129 characters per row before borders are added, and widening any
		// column widens every printed line.
		st.setColumnWidth(0, 3);// Lp
		st.setColumnWidth(1, 10);// Data
		st.setColumnWidth(2, 15);// Dokument
		st.setColumnWidth(3, 9);// Wplata
		st.setColumnWidth(4, 9);// Wyplata
		st.setColumnWidth(5, 35);// Tytul
		st.setColumnWidth(6, 48);// Kontrahent

		try {

			// Cells fill the table row by row, seven per row, so each row below must add exactly
			// seven cells or every later cell shifts into the wrong column.
			st.addCell("Lp");
			st.addCell("Data");
			st.addCell("Dokument");
			st.addCell("Wpłata", am_style);
			st.addCell("Wypłata", am_style);
			st.addCell("Z tytułu");
			st.addCell("Kontrahent");

			int lp = 0;

			double sumKp = 0;
			double sumKw = 0;

			// Sales documents count as payments in. The gross amount goes into Wpłata and into
			// sumKp (net plus VAT, e.g. 100.00 + 23.00 = 123.00), and the document label is
			// repeated as the title.
			for (Dokument dokument : docs) {

				lp++;
				st.addCell(Integer.toString(lp));
				st.addCell(DateFormat.formatToDate(dokument.getData()));
				st.addCell(dokument.getDok() + "/" + dokument.getDokNumer()
						+ "/" + dokument.getMagazyn());
				st.addCell(FormatUtil.doubleToCash(dokument.getWartZl()
						+ dokument.getWartVat()), am_style);
				// Empty Wypłata cell keeps the row at seven cells.
				st.addCell(" ");
				st.addCell(dokument.getDok() + "/" + dokument.getDokNumer()
						+ "/" + dokument.getMagazyn());
				st.addCell(dokument.getKlientLabel());

				sumKp += (dokument.getWartZl() + dokument.getWartVat());
			}

			for (Kp kp : kps) {

				lp++;
				st.addCell(Integer.toString(lp));
				st.addCell(DateFormat.formatToDate(kp.getData()));
				st.addCell("KP " + kp.getNumer() + "/" + user);
				st.addCell(FormatUtil.doubleToCash(kp.getWartosc()), am_style);
				st.addCell(" ");
				StringBuilder sb = new StringBuilder();
				for (KpPozycja kpp : kp.getPozycje()) {
					// Spaces inside each position title are removed and titles are joined with one
					// trailing space each, e.g. "FV 12" and "FV 15" become "FV12 FV15 ".
					sb.append(kpp.getTytul().replace(" ", "") + " ");
				}

				st.addCell(sb.toString());
				st.addCell(kp.getKlientLabel());

				sumKp += kp.getWartosc();
			}

			// Payouts leave Wpłata blank, go into the Wypłata column and add to sumKw.
			for (Kw kw : kws) {

				lp++;
				st.addCell(Integer.toString(lp));
				st.addCell(DateFormat.formatToDate(kw.getData()));
				st.addCell("KW " + kw.getNumer() + "/" + user);
				st.addCell(" ");
				st.addCell(FormatUtil.doubleToCash(kw.getWartosc()), am_style);
				st.addCell(kw.getTytul());
				st.addCell(kw.getKlientLabel());

				sumKw += kw.getWartosc();
			}

			// Two summary rows follow: dashes under the two amount columns, then Razem with sumKp
			// and sumKw. These totals cover only the listed rows, not the opening or closing
			// balance.
			st.addCell(" ");
			st.addCell(" ");
			st.addCell(" ");
			st.addCell("---------");
			st.addCell("---------");
			st.addCell(" ");
			st.addCell(" ");

			st.addCell(" ");
			st.addCell(" ");
			st.addCell("Razem: ", am_style);

			st.addCell(FormatUtil.doubleToCash(sumKp), am_style);
			st.addCell(FormatUtil.doubleToCash(sumKw), am_style);
			st.addCell(" ");
			st.addCell(" ");

			st.finishTable();

		} catch (IOException e) {
			e.printStackTrace();
		}

		os.write(new byte[] { 0x012 });

		os.write(EpsonCodes.SET_10_CPI);

		os.write(EpsonCodes.CRLF);

		os.write(EpsonCodes.SET_BOLD);
		os.write(CharEncoding.stringToCp852("Stan końcowy: "
				+ FormatUtil.doubleToCash(rk.getStKonc()) + " zł"));
		os.write(EpsonCodes.UNSET_BOLD);
		os.write(EpsonCodes.CRLF);
		os.flush();

		os.write(EpsonCodes.CRLF);

		os.write(CharEncoding.stringToCp852("Sporządził: (" + user + ") "
				+ imieNazwisko));
		os.write(EpsonCodes.CRLF);
		os.write(EpsonCodes.CRLF);
		os.flush();
		// Zero or less ejects the page with a carriage return and form feed; otherwise the paper
		// advances by the given number of lines. Both paths then write a space and CRLF.
		if (wierszyPoWydruku <= 0) {
			os.write(EpsonCodes.CRLF);
			os.write(0x0D);
			os.write(0x0C);

			os.write(" ".getBytes());
			os.write(EpsonCodes.CRLF);

		} else {
			for (int i = 0; i < wierszyPoWydruku; i++) {
				os.write(EpsonCodes.CRLF);
			}
			os.write(" ".getBytes());

			os.write(EpsonCodes.CRLF);
		}

		os.flush();
	}

}
