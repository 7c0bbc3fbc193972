/*
 * Prints a correction or return document as text with printer command lines, writing directly to
 * the given stream. The constructor keeps the documents, the customer records and the print
 * options, and print() emits everything in a single pass. That pass writes the header, the
 * document numbers, the buyer and recipient blocks, then three item tables (after correction,
 * before correction, difference), and outside KSeF mode a VAT summary. It ends with the amount,
 * the signature lines and the page-end command. Items on the two documents are matched by product
 * id, and all tables share one Appendable that turns the table text into printer bytes.
 */
package pl.veltanex.mobile.printing.printer.zebra4;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.nocrala.tools.texttablefmt.BorderStyle;
import org.nocrala.tools.texttablefmt.CellStyle;
import org.nocrala.tools.texttablefmt.ShownBorders;
import org.nocrala.tools.texttablefmt.StreamingTable;

import pl.veltanex.mobile.db.entities.Dokument;
import pl.veltanex.mobile.db.entities.GenericPozycja;
import pl.veltanex.mobile.db.entities.Klient;
import pl.veltanex.mobile.db.entities.Kliento;
import pl.veltanex.mobile.db.entities.Magaz;
import pl.veltanex.mobile.printing.BinaryTextFormatter;
import pl.veltanex.mobile.printing.CharEncoding;
import pl.veltanex.mobile.printing.EpsonCodes;
import pl.veltanex.mobile.printing.JFoxMobilePrintForm;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.SplitPaymentTool;
import pl.veltanex.mobile.tools.conv.NumberUtil;
import pl.veltanex.mobile.tools.conv.StringUtil;
import pl.veltanex.mobile.tools.docs.PodliczanieVAT;
import pl.veltanex.mobile.tools.print.Slownie;

/**
 * One instance prints one document pair. The only mutable state is skipLine, which the table
 * writer reads and resets.
 */
public class Zebra4Kor implements JFoxMobilePrintForm {

	/**
	 * When true, the table writer drops text until the next chunk that holds a newline. That chunk
	 * is replaced by a bare CR LF.
	 */
	boolean skipLine = false;
	private final Magaz mag;
	private final Klient kli;
	private final Kliento klio;
	private final Dokument dok;
	/**
	 * The document being corrected. Its items supply the before-correction values, which are added
	 * to the correction deltas in dok.
	 */
	private final Dokument korDok;
	private final String user;
	private final String imieNazwisko;
	/**
	 * Zero or less ends the page with a form feed. A positive count appends that many blank lines
	 * instead.
	 */
	private final int wierszyPoWydruku;

	/**
	 * KSeF mode strips the NIP from the third header line and retitles the document. It adds the
	 * KSeF notice and leaves out the VAT summary table.
	 */
	private final boolean ksef;

	public Zebra4Kor(final Magaz mag, final Klient kli, final Kliento klio,
			final Dokument dok, final Dokument korDok, final String user,
			final String nazwaUzytkownika, final int withLinesAtTheBottom,
			final boolean ksef) {
		this.mag = mag;
		this.kli = kli;
		this.klio = klio;
		this.dok = dok;
		this.korDok = korDok;
		this.user = user;
		this.imieNazwisko = nazwaUzytkownika;
		this.wierszyPoWydruku = withLinesAtTheBottom;
		this.ksef = ksef;

		// Sorts both item lists in place, so the table rows follow the sorted order. A failing
		// comparison here throws out of the constructor, unlike the guarded re-sort in print().
		Collections.sort(dok.getPozycje());
		Collections.sort(korDok.getPozycje());
	}

	@Override
	public void print(final OutputStream os) throws IOException {
		try {
			// Sorts dok again before printing; any exception from the sort is only logged and
			// printing goes on.
			Collections.sort(dok.getPozycje());
		} catch (Exception e) {
			Log.d("print", "sort", e);
		}

		// Page setup command lines are written and flushed before any text, and END-PAGE at the
		// very end closes the page.
		os.write("! U1 BEGIN-PAGE ".getBytes());
		os.write(DmCodes.CRLF);
		os.write("! U1 SETLP AND.CPF 0 24 ".getBytes());
		os.write(DmCodes.CRLF);

		os.write("! U1 LMARGIN 8 ".getBytes());
		os.write(DmCodes.CRLF);
		os.flush();

		// Each header line from mag is printed only when it is non-empty, so blank fields leave no
		// empty line.
		if (StringUtil.notNullnotEmpty(mag.getA1())) {
			os.write(CharEncoding.stringToPlain(mag.getA1()));
			os.write(EpsonCodes.CRLF);
		}
		if (StringUtil.notNullnotEmpty(mag.getA2())) {
			os.write(CharEncoding.stringToPlain(mag.getA2()));
			os.write(EpsonCodes.CRLF);
		}

		if (StringUtil.notNullnotEmpty(mag.getA3())) {
			if (ksef) {
				// Removes "NIP:" and the token after it, then trims. For example "ABC NIP: 123"
				// prints as "ABC".
				os.write(CharEncoding.stringToPlain(mag.getA3()
						.replaceAll("(NIP:\\s*)(\\S+)", "").trim()));

			} else {
				os.write(CharEncoding.stringToPlain(mag.getA3()));

			}
			os.write(EpsonCodes.CRLF);
		}

		// The customer's bank text takes precedence; the warehouse B0 line is printed only when
		// the customer has none.
		if (StringUtil.notNullnotEmpty(kli.getBankk())) {
			os.write(CharEncoding.stringToPlain(kli.getBankk()));
			os.write(EpsonCodes.CRLF);
		} else if (StringUtil.notNullnotEmpty(mag.getB0())) {
			os.write(CharEncoding.stringToPlain(mag.getB0()));
			os.write(EpsonCodes.CRLF);
		}

		if (StringUtil.notNullnotEmpty(mag.getC1())) {
			os.write(CharEncoding.stringToPlain(mag.getC1()));
			os.write(EpsonCodes.CRLF);
		}
		if (StringUtil.notNullnotEmpty(mag.getC2())) {
			os.write(CharEncoding.stringToPlain(mag.getC2()));
			os.write(EpsonCodes.CRLF);
		}
		if (StringUtil.notNullnotEmpty(mag.getC3())) {
			os.write(CharEncoding.stringToPlain(mag.getC3()));
			os.write(EpsonCodes.CRLF);
		}

		if (StringUtil.notNullnotEmpty(mag.getD1())) {
			os.write(CharEncoding.stringToPlain(mag.getD1()));
			os.write(EpsonCodes.CRLF);
		}
		if (StringUtil.notNullnotEmpty(mag.getD2())) {
			os.write(CharEncoding.stringToPlain(mag.getD2()));
			os.write(EpsonCodes.CRLF);
		}
		if (StringUtil.notNullnotEmpty(mag.getD3())) {
			os.write(CharEncoding.stringToPlain(mag.getD3()));
			os.write(EpsonCodes.CRLF);
		}
		os.write(EpsonCodes.CRLF);

		// Document type "Z" is printed as a return against a receipt; any other type as a
		// correction against an invoice.
		if ("Z".equals(dok.getDok())) {
			os.write(CharEncoding.stringToPlain("Zwrot nr:  "));
			// substring(2) keeps the last two digits of a four-digit year.
			os.write(CharEncoding.stringToPlain(dok.getDok() + " / "
					+ dok.getDokNumer() + " / " + dok.getMagazyn() + " / "
					+ String.valueOf(dok.getRok()).substring(2)
					+ "  z dnia: "
					+ FormatUtil.intToDateString(dok.getData())));
			os.write(EpsonCodes.CRLF);
			os.write(CharEncoding.stringToPlain("do paragonu nr:  "));
			os.write(CharEncoding.stringToPlain(korDok.getDok()
					+ " / " + korDok.getDokNumer() + " / "
					+ korDok.getMagazyn() + " / "
					+ String.valueOf(korDok.getRok()).substring(2)
					+ "  z dnia: "
					+ FormatUtil.intToDateString(korDok.getData())));
			os.write(EpsonCodes.CRLF);
		} else {
			// Only the title word changes with ksef; the number line after it is the same in both
			// modes.
			if (ksef) {
				os.write(CharEncoding.stringToPlain("Specyfikacja korekty nr:  "));

			} else {
				os.write(CharEncoding.stringToPlain("Korekta nr:  "));

			}
			os.write(CharEncoding.stringToPlain(dok.getDok() + " / "
					+ dok.getDokNumer() + " / " + dok.getMagazyn() + " / "
					+ String.valueOf(dok.getRok()).substring(2)
					+ "  z dnia: "
					+ FormatUtil.intToDateString(dok.getData())));
			os.write(EpsonCodes.CRLF);
			os.write(CharEncoding.stringToPlain("do faktury nr:  "));
			os.write(CharEncoding.stringToPlain(korDok.getDok()
					+ " / " + korDok.getDokNumer() + " / "
					+ korDok.getMagazyn() + " / "
					+ String.valueOf(korDok.getRok()).substring(2)
					+ "  z dnia: "
					+ FormatUtil.intToDateString(korDok.getData())));
			os.write(EpsonCodes.CRLF);
		}

		// The notice is encoded with stringToWin1250 and then passed to podzielBajty with
		// DmCodes.CRLF and 68, unlike the stringToPlain text around it.
		if (ksef) {
			os.write(DmCodes.CRLF);
			os.write(BinaryTextFormatter
					.podzielBajty(
							CharEncoding
									.stringToWin1250("Niniejszy dokument nie stanowi faktury VAT i tym samym nie uprawnia do obniżenia kwoty podatku VAT należnego o kwotę podatku VAT naliczonego. "
											+ "Faktura została/zostanie udostępniona za pośrednictwem Krajowego Systemu e Faktur. "
											+ "W przypadku awarii bądź niedostępności faktura zostanie przekazana w sposób uzgodniony z nabywcą/w sposób wynikający z OWS"),
									DmCodes.CRLF, 68));
			os.write(DmCodes.CRLF);
		}

		os.write(EpsonCodes.CRLF);
		os.write(CharEncoding.stringToPlain("Płatnik/Nabywca: "));

		// Name fallback order: full name, then surname, then a fixed placeholder.
		if (StringUtil.notNullnotEmpty(kli.getPelnaNazwa())) {
			os.write(CharEncoding.stringToPlain(kli.getPelnaNazwa()));
		} else if (StringUtil.notNullnotEmpty(kli.getNazwisko())) {
			os.write(CharEncoding.stringToPlain(kli.getNazwisko()));
		} else {
			os.write("- NAZWA NIEZNANA -".getBytes());
		}
		os.write(EpsonCodes.CRLF);

		if (StringUtil.notNullnotEmpty(kli.getPna())) {
			os.write(CharEncoding.stringToPlain(kli.getPna()));
			os.write(CharEncoding.stringToPlain(" "));
		}
		if (StringUtil.notNullnotEmpty(kli.getMiasto())) {
			os.write(CharEncoding.stringToPlain(kli.getMiasto()));
		}

		if (StringUtil.notNullnotEmpty(kli.getUlica())) {
			os.write(CharEncoding.stringToPlain(", " + kli.getUlica()));
		}
		os.write(EpsonCodes.CRLF);

		// The ksef flag is passed to getNip, so the printed NIP text can differ between modes.
		if (StringUtil.notNullnotEmpty(kli.getNip())) {
			os.write(CharEncoding.stringToPlain("NIP: " + kli.getNip(ksef)));
		} else {
			os.write(CharEncoding.stringToPlain("NIP: -nieznany-"));
		}

		os.write(EpsonCodes.CRLF);
		os.write(EpsonCodes.CRLF);
		// The recipient block is printed only when a recipient record was supplied.
		if (klio != null) {
			os.write("Odbiorca: ".getBytes());
			if (StringUtil.notNullnotEmpty(klio.getNazwisko())) {
				os.write(CharEncoding.stringToPlain(klio.getNazwisko()));
			} else {
				os.write("- NAZWA NIEZNANA -".getBytes());
			}
			os.write(EpsonCodes.CRLF);

			if (StringUtil.notNullnotEmpty(klio.getPna())) {
				os.write(CharEncoding.stringToPlain(klio.getPna()));
				os.write(CharEncoding.stringToPlain(" "));
			}
			if (StringUtil.notNullnotEmpty(klio.getMiasto())) {
				os.write(CharEncoding.stringToPlain(klio.getMiasto()));
			}

			if (StringUtil.notNullnotEmpty(klio.getUlica())) {
				os.write(CharEncoding.stringToPlain(", " + klio.getUlica()));
			}
			os.write(EpsonCodes.CRLF);
			os.write(EpsonCodes.CRLF);
		}

		os.write(CharEncoding.stringToPlain("Opis korekty: korekta ilościowo-wartościowa"));
		os.write(EpsonCodes.CRLF);


		// The due date printed is the document date itself. A formatting exception is logged and
		// leaves the line without a date.
		os.write(CharEncoding.stringToPlain("Płatne do: "));
		try {
			os.write(CharEncoding.stringToPlain(FormatUtil.intToDateString(dok.getData())));
		} catch (Exception e) {
			Log.e("print", "?", e);
		}

		// The split-payment suffix is decided from the correction items, not from the corrected
		// document.
		if (SplitPaymentTool.isSplitKor(dok.getPozycje()))
			os.write(CharEncoding.stringToPlain("- mechanizm podzielonej płatności"));

		os.write(EpsonCodes.CRLF);

		// Right-aligned, abbreviated with dots when too long, and prints null cells as empty.
		CellStyle numberStyle = new CellStyle(
				CellStyle.HorizontalAlign.RIGHT,
				CellStyle.AbbreviationStyle.DOTS,
				CellStyle.NullStyle.EMPTY_STRING);

		// writes the table text to the printer, turning line ends into CR LF
		Appendable out = new Appendable() {
			// Copies the requested slice into a new string and routes it through the
			// single-argument append.
			@Override
			public Appendable append(CharSequence csq, int start, int end)
					throws IOException {
				return append(new String(csq.toString().toCharArray(), start,
						end - start));
			}

			// Wraps the char in a string so all output goes through one path.
			@Override
			public Appendable append(char c) throws IOException {
				return append("" + c);
			}

			// Newline-bearing chunks are flushed after writing, so each finished table line
			// reaches the printer at once.
			@Override
			public Appendable append(CharSequence csq) throws IOException {
				if (csq.toString().contains("\n")) {
					// LF becomes CR LF before encoding. A suppressed line still gets its line
					// break so that the rows stay aligned.
					if (skipLine == false) {
						os.write(CharEncoding.stringToPlain(csq.toString()
								.replace("\n", "\r\n")));
						os.flush();
					} else {
						os.write("\r\n".getBytes());
						os.flush();
					}
					// Reset after every newline, so suppression never lasts past one line.
					skipLine = false;
				} else {

					// Chunks without a newline are written without a flush, only while no
					// suppression is active.
					if (skipLine == false) {
						os.write(CharEncoding.stringToPlain(csq.toString()
								.replace("\n", "\r\n")));
					}

				}
				return this;
			}
		};

		// First section: the values after correction, computed as before plus delta.
		os.write(EpsonCodes.CRLF);
		os.write(CharEncoding.stringToPlain("Po korekcie:"));
		os.write(EpsonCodes.CRLF);


		BorderStyle borderStyle = BorderStyle.CLASSIC;
		ShownBorders borders = new ShownBorders("...ttttt..");
		// Six columns. The widths below add up to 63 characters of cell text.
		StreamingTable table = new StreamingTable(out,6, borderStyle, borders,
				false, 0);
		table.setColumnWidth(0, 2);
		table.setColumnWidth(1, 30);
		table.setColumnWidth(2, 7);
		table.setColumnWidth(3, 8);
		table.setColumnWidth(4, 8);
		table.setColumnWidth(5, 8);
		try {

			// The header fills twelve cells, which is two printed rows. The second blank cell
			// takes column 0 of row two, so PKWiU lines up under the product name.
			table.addCell("Lp");
			table.addCell("Towar");
			table.addCell("JM ", numberStyle);

			table.addCell("C.Netto", numberStyle);
			table.addCell("VAT", numberStyle);
			table.addCell(" ");
			table.addCell(" ");



			table.addCell("PKWiU");
			table.addCell("Ilość", numberStyle);
			table.addCell("W.Netto", numberStyle);
			table.addCell("W.Vat", numberStyle);
			table.addCell("W.Brutto", numberStyle);

			// A row of dashes sized to each column's width separates the header from the items.
			table.addCell(StringUtil.lpad("", '-', 2));
			table.addCell(StringUtil.lpad("", '-', 30));
			table.addCell(StringUtil.lpad("", '-', 7));
			table.addCell(StringUtil.lpad("", '-', 8));
			table.addCell(StringUtil.lpad("", '-', 8));
			table.addCell(StringUtil.lpad("", '-', 8));

			// iloscif prints whole numbers (VAT rates); df2 prints two decimals.
			DecimalFormat iloscif = new DecimalFormat("########0");
			DecimalFormat df2 = new DecimalFormat("########0.00");

			int i = 0;
			// Items whose quantity and value are both zero are left out of the after and
			// difference tables.
			for (GenericPozycja pozNow : dok.getPozycje()) {
				if (pozNow.getIlosc() == 0 && pozNow.getWartosc() == 0) {
					continue;
				}


				// the same product on the corrected document
				GenericPozycja pozNowKor = null;
				// The first item with the same product id wins if the corrected document lists a
				// product more than once.
				for (GenericPozycja pozFloKor : korDok.getPozycje()) {
					if (pozNow.getIdTow() == pozFloKor.getIdTow()) {
						pozNowKor = pozFloKor;
						break;
					}
				}

				// a product missing from the corrected document counts as zero before correction
				double korIlosc = pozNowKor != null ? pozNowKor.getIlosc() : 0;
				double korWartosc = pozNowKor != null ? pozNowKor.getWartosc() : 0;
				double korWartoscVat = pozNowKor != null ? pozNowKor.getWartoscVat() : 0;

				// Numbering counts only printed rows, so skipped zero items leave no gaps.
				i++;
				table.addCell("" + i, numberStyle);
				table.addCell("" + pozNow.getNazwaTowaru());
				table.addCell("" + pozNow.getJm(), numberStyle);

				// Net unit price before correction, from the corrected document (or from this
				// document when the product is new): value 100.00 over quantity 10 gives 10.00.
				double cenaNettoFloPopParag = pozNowKor != null ? pozNowKor.getWartosc()
						/ pozNowKor.getIlosc() : pozNow.getWartosc() / pozNow.getIlosc();

				table.addCell("" + df2.format(cenaNettoFloPopParag) + "",
						numberStyle);
				table.addCell("" + iloscif.format(pozNow.getVat()) + " %",
						numberStyle);
				// These two blanks end row one and open row two of this item's twelve cells.
				table.addCell(" ");
				table.addCell(" ");

				// A null PKWiU is concatenated below as the text "null".
				String pkwiu = pozNow.getPkwiu();
				if (pkwiu != null) {
					pkwiu = pkwiu.trim();
				}
				table.addCell("" + pkwiu);

				// Original quantity 10 with a delta of -3 prints 7.00; net value 100.00 with
				// -30.00 prints 70.00.
				table.addCell(""
						+ df2.format((korIlosc + pozNow.getIlosc()))
						+ "", numberStyle);

				table.addCell(""
						+ df2.format((korWartosc + pozNow
						.getWartosc())) + "", numberStyle);

				table.addCell(""
						+ df2.format((korWartoscVat + pozNow
						.getWartoscVat())) + "", numberStyle);

				// Gross equals the summed net plus the summed VAT: 70.00 + 16.10 prints 86.10.
				table.addCell(""
						+ df2.format((korWartosc
						+ pozNow.getWartosc()
						+ (korWartoscVat + pozNow
						.getWartoscVat()))) + "", numberStyle);
			}

			// Flushes the last rows through the shared writer.
			table.finishTable();
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		os.write(EpsonCodes.CRLF);
		os.write(CharEncoding.stringToPlain("Przed korektą:"));
		os.write(EpsonCodes.CRLF);

		BorderStyle borderStyle2 = BorderStyle.CLASSIC;
		ShownBorders borders2 = new ShownBorders("...ttttt..");

		StreamingTable table2 = new StreamingTable(out, 6, borderStyle2, borders2,
				false, 0);
		table2.setColumnWidth(0, 2);
		table2.setColumnWidth(1, 30);
		table2.setColumnWidth(2, 7);
		table2.setColumnWidth(3, 8);
		table2.setColumnWidth(4, 8);
		table2.setColumnWidth(5, 8);
		try {

			table2.addCell("Lp");
			table2.addCell("Towar");
			table2.addCell("JM ", numberStyle);

			table2.addCell("C.Netto", numberStyle);
			table2.addCell("VAT ", numberStyle);
			table2.addCell(" ");
			table2.addCell(" ");

			table2.addCell("PKWiU");
			table2.addCell("Ilość", numberStyle);
			table2.addCell("W.Netto", numberStyle);
			table2.addCell("W.Vat", numberStyle);
			table2.addCell("W.Brutto", numberStyle);

			table2.addCell(StringUtil.lpad("", '-', 2));
			table2.addCell(StringUtil.lpad("", '-', 30));
			table2.addCell(StringUtil.lpad("", '-', 7));
			table2.addCell(StringUtil.lpad("", '-', 8));
			table2.addCell(StringUtil.lpad("", '-', 8));
			table2.addCell(StringUtil.lpad("", '-', 8));

			DecimalFormat iloscif = new DecimalFormat("########0");
			DecimalFormat df2 = new DecimalFormat("########0.00");

			int i = 0;
			// Walks the corrected document's items, so rows keep that list's order and numbering
			// restarts at 1.
			for (GenericPozycja pozNowKor : korDok.getPozycje()) {
				boolean czyKorygowana = isKorygowana(pozNowKor, dok.getPozycje());
				if (!czyKorygowana)
					continue;

				i++;
				table2.addCell("" + i, numberStyle);
				table2.addCell("" + pozNowKor.getNazwaTowaru());
				table2.addCell("" + pozNowKor.getJm(), numberStyle);
				// The unit price is recomputed from value over quantity: 250.00 / 5 gives 50.00.
				table2.addCell("" + df2.format(pozNowKor.getWartosc() / pozNowKor.getIlosc()) + "", numberStyle);
				table2.addCell("" + iloscif.format(pozNowKor.getVat()) + " %",
						numberStyle);
				table2.addCell(" ");
				table2.addCell(" ");

				String pkwiu = pozNowKor.getPkwiu();
				if (pkwiu != null) {
					pkwiu = pkwiu.trim();
				}
				table2.addCell("" + pkwiu);
				table2.addCell("" + df2.format(pozNowKor.getIlosc()) + "", numberStyle);
				table2.addCell("" + df2.format(pozNowKor.getWartosc()) + "", numberStyle);
				table2.addCell("" + df2.format(pozNowKor.getWartoscVat()) + "", numberStyle);

				// Gross before correction is net plus VAT from the same item.
				table2.addCell(""
						+ df2.format((pozNowKor.getWartosc()
						+ pozNowKor.getWartoscVat())) + "", numberStyle);
			}

			table2.finishTable();
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		os.write(EpsonCodes.CRLF);
		os.write(CharEncoding.stringToPlain("Różnica:"));
		os.write(EpsonCodes.CRLF);

		BorderStyle borderStyle3 = BorderStyle.CLASSIC;
		ShownBorders borders3 = new ShownBorders("...ttttt..");
		StreamingTable table3 = new StreamingTable(out, 6, borderStyle3, borders3,
				false, 0);
		table3.setColumnWidth(0, 2);
		table3.setColumnWidth(1, 30);
		table3.setColumnWidth(2, 7);
		table3.setColumnWidth(3, 8);
		table3.setColumnWidth(4, 8);
		table3.setColumnWidth(5, 8);
		try {

			table3.addCell("Lp");
			table3.addCell("Towar");
			table3.addCell("JM ", numberStyle);

			table3.addCell("C.Netto", numberStyle);
			table3.addCell("VAT", numberStyle);
			table3.addCell(" ");
			table3.addCell(" ");

			table3.addCell("PKWiU");
			table3.addCell("Ilość", numberStyle);
			table3.addCell("W.Netto", numberStyle);
			table3.addCell("W.Vat", numberStyle);
			table3.addCell("W.Brutto", numberStyle);

			table3.addCell(StringUtil.lpad("", '-', 2));
			table3.addCell(StringUtil.lpad("", '-', 30));
			table3.addCell(StringUtil.lpad("", '-', 7));
			table3.addCell(StringUtil.lpad("", '-', 8));
			table3.addCell(StringUtil.lpad("", '-', 8));
			table3.addCell(StringUtil.lpad("", '-', 8));

			DecimalFormat iloscif = new DecimalFormat("########0");
			DecimalFormat df2 = new DecimalFormat("########0.00");
			int i = 0;
			// The correction's own items already hold the deltas, so they are printed unchanged.
			for (GenericPozycja pozNow : dok.getPozycje()) {
				if (pozNow.getIlosc() == 0 && pozNow.getWartosc() == 0) {
					continue;
				}

				i++;
				table3.addCell("" + i, numberStyle);
				table3.addCell("" + pozNow.getNazwaTowaru());
				table3.addCell("" + pozNow.getJm(), numberStyle);
				// The unit price column always shows 0.00 in the difference table.
				table3.addCell(df2.format((0d)) + "", numberStyle);
				table3.addCell("" + iloscif.format(pozNow.getVat()) + " %",
						numberStyle);
				table3.addCell(" ");
				table3.addCell(" ");

				String pkwiu = pozNow.getPkwiu();
				if (pkwiu != null) {
					pkwiu = pkwiu.trim();
				}
				table3.addCell("" + pkwiu);
				table3.addCell("" + df2.format((pozNow.getIlosc())) + "",
						numberStyle);
				table3.addCell("" + df2.format((pozNow.getWartosc())) + "",
						numberStyle);
				table3.addCell("" + df2.format((pozNow.getWartoscVat())) + "",
						numberStyle);

				table3.addCell("" + df2.format((pozNow.getWartosc())
						+ (pozNow.getWartoscVat()))
						+ "", numberStyle);
			}

			table3.finishTable();
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		os.write(EpsonCodes.CRLF);
		// The VAT rate summary is printed only outside KSeF mode.
		if (!ksef) {
			// Clears any pending suppression so the summary's first line is not dropped.
			skipLine = false;

			BorderStyle borderStyle4 = BorderStyle.CLASSIC;
			ShownBorders borders4 = new ShownBorders("t.ttttttt.");
			StreamingTable table4 = new StreamingTable(out, 4, borderStyle4, borders4,
					false, 33);
			table4.setColumnWidth(0, 9);
			table4.setColumnWidth(1, 4);
			table4.setColumnWidth(2, 9);
			table4.setColumnWidth(3, 9);

			try {
				table4.addCell("Netto");
				table4.addCell(" VAT");
				table4.addCell("VAT");
				table4.addCell("Brutto");
				DecimalFormat iloscif = new DecimalFormat("########0");
				DecimalFormat df2 = new DecimalFormat("########0.00");

				// Keyed by VAT rate in percent, holding the net amount for that rate; the call
				// below fills it.
				final HashMap<Double, Double> coStawkiVATnaJakieKwotyNetto = new HashMap<>();

				// The document's discount and percentage are passed along with the items.
				PodliczanieVAT.getWartosciNaglowkaOdNetto(dok.getPozycje(),
						dok.getUpust(),
						dok.getProcentd(),
						coStawkiVATnaJakieKwotyNetto);

				// Rows follow HashMap iteration order, which is not sorted by rate.
				for (Map.Entry<Double, Double> entry : coStawkiVATnaJakieKwotyNetto
						.entrySet()) {
					table4.addCell("" + df2.format(entry.getValue()),
							numberStyle);
					table4.addCell(iloscif.format(entry.getKey()) + " %",
							numberStyle);
					// Each rate is rounded to four decimals and each VAT to two: rate 23 and net
					// 100.00 give 0.23 * 100.00 = 23.00; the gross column then shows 123.00.
					table4.addCell(""
							+ df2.format(NumberUtil.round(
							(NumberUtil.round(entry.getKey() / 100d, 4) * entry
									.getValue()), 2)),
							numberStyle);
					table4.addCell(""
							+ df2.format((entry.getValue() + (NumberUtil.round(
							(NumberUtil.round(entry.getKey() / 100d, 4) * entry
									.getValue()), 2)))), numberStyle);
				}

				// The total row takes the document's stored totals, not the sum of the rate rows
				// above.
				table4.addCell("" + df2.format(dok.getWartZl()), numberStyle);
				table4.addCell(" -- ", numberStyle);
				table4.addCell("" + df2.format(dok.getWartVat()), numberStyle);
				table4.addCell(""
						+ df2.format(dok.getWartZl() + dok.getWartVat()), numberStyle);

				table4.finishTable();
			} catch (IOException ex) {
				ex.printStackTrace();
			}

		}

		os.write(EpsonCodes.CRLF);
		// The gross total is negated: net -50.00 and VAT -11.50 print as 61.50, and a positive
		// correction prints a negative figure.
		os.write(CharEncoding.stringToPlain("Zmniejszenie wartości: "
				+ FormatUtil.doubleToCash(-(dok.getWartZl() + dok.getWartVat()))
				+ " zł"));
		os.write(EpsonCodes.CRLF);
		// The same negated total is spelled out in words.
		os.write(CharEncoding.stringToPlain("Słownie: "
				+ Slownie.procKwotaSlownie(-(dok.getWartZl() + dok.getWartVat()))));
		os.write(EpsonCodes.CRLF);

		os.write(EpsonCodes.CRLF);

		os.write(CharEncoding.stringToPlain("Sporządził: (" + user + ") "
				+ imieNazwisko));
		os.write(EpsonCodes.CRLF);
		// Two runs of dots separated by spaces give blank fields for signing by hand.
		os.write(CharEncoding.stringToPlain("Sporządził: "
				+ StringUtil.lpad(".", '.', 19)
				+ StringUtil.lpad(" ", ' ', 9)
				+ "Odebrał: " + StringUtil.lpad(".", '.', 19)));
		os.write(EpsonCodes.CRLF);

		os.write(EpsonCodes.CRLF);
		os.write(DmCodes.CRLF);
		// This notice is printed in both modes, encoded the same way as the KSeF notice above.
		os.write(CharEncoding
				.stringToWin1250("UWAGA! WAŻNA INFORMACJA,  KSEF OD 01.02.2026 roku."));
		os.write(DmCodes.CRLF);

		os.write(BinaryTextFormatter
				.podzielBajty(
						CharEncoding
								.stringToWin1250("Informujemy, że nasza firma od 1 lutego 2026 r. ma obowiązek wystawiania faktur w KSeF, w związku z tym wszystkie faktury od 1 lutego 2026 r. nasi kontrahenci są zobowiązani pobierać bezpośrednio z KSeF."),
						DmCodes.CRLF, 68));
		os.write(DmCodes.CRLF);

		os.flush();

		// Writes CR then FF (byte 12) to eject the page, followed by a space line.
		if (this.wierszyPoWydruku <= 0) {
			Log.i("bt", "FORM FEED");
			os.write(EpsonCodes.CRLF);
			os.write(13);
			os.write(12);
			os.write(" ".getBytes());
			os.write(EpsonCodes.CRLF);
		} else {
			// Advances the paper by the configured count of blank lines instead of a form feed.
			for (int i = 0; i < this.wierszyPoWydruku; i++) {
				os.write(EpsonCodes.CRLF);

			}
			os.write(" ".getBytes());
			os.write(EpsonCodes.CRLF);
		}

		// Closes the page opened by BEGIN-PAGE and flushes the stream.
		os.write("! U1 END-PAGE ".getBytes());
		os.write(DmCodes.CRLF);
		os.flush();
	}

	/**
	 * Decides whether an item of the corrected document has a real change. An empty list gives
	 * false.
	 */
	private boolean isKorygowana(GenericPozycja pozNowKor,
			ArrayList<GenericPozycja> generic) {
		for (GenericPozycja poz : generic) {
			if (poz.getIdTow() == pozNowKor.getIdTow()
					&& (poz.getIlosc() != 0 || poz.getWartosc() != 0)) {
				return true;
			}
		}
		return false;
	}
}
