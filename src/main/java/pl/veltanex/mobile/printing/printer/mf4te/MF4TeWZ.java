/*
 * Renders one warehouse issue document as a dot-matrix print job on an OutputStream. It resets the
 * printer, selects CP852, then writes header lines, buyer and receiver blocks, payment terms, a
 * two-row-per-item table, an optional VAT summary, totals, a signature footer and a notice. Text
 * passes through CharEncoding.stringToCp852 and each line ends with DmCodes.CRLF. Both tables are
 * drawn by StreamingTable into an anonymous Appendable that encodes each piece and writes it
 * straight to the same stream, controlled by the shared skipLine field. After the form it sends a
 * form feed or blank lines, then copies the lines of the optional input stream.
 */
package pl.veltanex.mobile.printing.printer.mf4te;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.nocrala.tools.texttablefmt.BorderStyle;
import org.nocrala.tools.texttablefmt.CellStyle;
import org.nocrala.tools.texttablefmt.ShownBorders;
import org.nocrala.tools.texttablefmt.StreamingTable;

import pl.veltanex.mobile.db.entities.Dokument;
import pl.veltanex.mobile.db.entities.Fakturan;
import pl.veltanex.mobile.db.entities.GenericPozycja;
import pl.veltanex.mobile.db.entities.Klient;
import pl.veltanex.mobile.db.entities.Kliento;
import pl.veltanex.mobile.db.entities.Magaz;
import pl.veltanex.mobile.printing.BinaryTextFormatter;
import pl.veltanex.mobile.printing.CharEncoding;
import pl.veltanex.mobile.printing.JFoxMobilePrintForm;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.conv.NumberUtil;
import pl.veltanex.mobile.tools.conv.StringUtil;
import pl.veltanex.mobile.tools.docs.PodliczanieVAT;
import pl.veltanex.mobile.tools.print.Slownie;

/**
 * Print form whose inputs are all fixed in the constructor; only skipLine changes while print
 * runs.
 */
@SuppressWarnings("deprecation")
public class MF4TeWZ implements JFoxMobilePrintForm {

	/**
	 * Read by the table Appendable: while true, fragments without a newline are dropped, and a
	 * fragment with a newline writes only a bare CRLF and clears the flag.
	 */
	boolean skipLine = false;
	
	/**
	 * Optional UTF-8 text printed line by line after the feed; print reads it to the end and
	 * closes it.
	 */
	private InputStream is;

	private final Magaz mag;
	private final Klient kli;
	private final Kliento klio;
	private final Dokument dok;
	private final String user;
	private final String imieNazwisko;
	/**
	 * Blank lines fed after the form; zero or a negative value sends a form feed instead.
	 */
	private final int wierszyPoWydruku;
	private final List<Fakturan> naleznosci;
	/**
	 * When true, the NIP is cut from A3, the e-invoice notice is printed, getNip(true) is used and
	 * the VAT summary table is omitted.
	 */
	private final boolean ksef;

	/**
	 * Stores the arguments without checks; print dereferences mag, kli and dok unconditionally, so
	 * they must be non-null, while klio and is may be null.
	 */
	public MF4TeWZ(InputStream is, Magaz mag, Klient kli, Kliento klio, Dokument dok, 
			String user, String imieNazwisko, int wierszyPoWydruku, 
			List<Fakturan> naleznosci, boolean ksef) {
		super();
		this.is = is;
		this.mag = mag;
		this.kli = kli;
		this.klio = klio;
		this.dok = dok;
		this.user = user;
		this.imieNazwisko = imieNazwisko;
		this.wierszyPoWydruku = wierszyPoWydruku;
		this.naleznosci = naleznosci;
		this.ksef = ksef;
	}
	
	/**
	 * Writes the whole form in one pass in a fixed order. Table IOExceptions are caught and
	 * printed; other stream errors propagate to the caller.
	 */
	@Override
	@SuppressWarnings("resource")
	public void print(final OutputStream os) throws IOException {

		try {
			// Sorts the list returned by getPozycje in place, so item numbering follows that
			// order; if sorting throws, it is logged and the list is printed as it stands.
			Collections.sort(dok.getPozycje());
		} catch (Exception err) {
			Log.d("print", "sort", err);
		}

		// ____________ RESET
		os.write(DmCodes.RESET_TO_DEFAULT);

		// ____________ SELECT CP852
		os.write(DmCodes.SELECT_CP852);

		// Flushes so the reset and code-page commands reach the printer before any text.
		os.flush();

		if (StringUtil.notNullnotEmpty(mag.getA1())) {
			os.write(CharEncoding.stringToCp852(mag.getA1()));
			os.write(DmCodes.CRLF);
		}
		if (StringUtil.notNullnotEmpty(mag.getA2())) {
			os.write(CharEncoding.stringToCp852(mag.getA2()));
			os.write(DmCodes.CRLF);
		}
		if (StringUtil.notNullnotEmpty(mag.getA3())) {
			if (ksef) {
				// The pattern removes "NIP:", the spaces after it and the next non-space token, so
				// "Street 1 NIP: 123-45" prints as "Street 1".
				os.write(CharEncoding.stringToCp852(mag.getA3().replaceAll("(NIP:\\s*)(\\S+)", "").trim()));				
			} else {
				os.write(CharEncoding.stringToCp852(mag.getA3()));
			}
			os.write(DmCodes.CRLF);
		}
		// Only one of these lines prints: the client's Bankk value wins, and B0 is the fallback.
		if (StringUtil.notNullnotEmpty(kli.getBankk())) {
			os.write(CharEncoding.stringToCp852(kli.getBankk()));
			os.write(DmCodes.CRLF);
		} else if (StringUtil.notNullnotEmpty(mag.getB0())) {
			os.write(CharEncoding.stringToCp852(mag.getB0()));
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

		// ____________ NEW LINE
		os.write(DmCodes.CRLF);

		os.write(CharEncoding
				.stringToCp852("Wydanie z magazynu nr: "));
		// For dok "WZ", number 15, magazyn 2 and year 2024 this prints "WZ / 15 / 2 / 24"; a
		// one-digit year makes substring(2) throw.
		os.write(CharEncoding
				.stringToCp852(
				dok.getDok() + " / " + dok.getDokNumer() + " / " + dok.getMagazyn() + " / " + ("" + dok.getRok()).substring(2) + 
				" z dnia: " + FormatUtil.intToDateString(dok.getData()))
				);
		os.write(DmCodes.CRLF);

		// CZY KSEF

		if (ksef) {
			os.write(DmCodes.CRLF);
			// podzielBajty is given CRLF and 82 and splits the long encoded notice into
			// printer-width lines.
			os.write(BinaryTextFormatter.podzielBajty(CharEncoding
					.stringToCp852(
							"Niniejszy dokument nie stanowi faktury VAT i tym samym nie uprawnia do obniżenia kwoty podatku VAT należnego o kwotę podatku VAT naliczonego. " +
							"Faktura została/zostanie udostępniona za pośrednictwem Krajowego Systemu e Faktur. " +
							"W przypadku awarii bądź niedostępności faktura zostanie przekazana w sposób uzgodniony z nabywcą/w sposób wynikający z OWS")
				, DmCodes.CRLF, 82));
			os.write(DmCodes.CRLF);
		}

		// ____________ NEW LINE
		os.write(DmCodes.CRLF);

		// =============================================================
		// ODBIORCA

		os.write(CharEncoding
				.stringToCp852("Płatnik/Nabywca: "));
		// Name fallback order is full name, then surname, then a fixed placeholder.
		if (StringUtil.notNullnotEmpty(kli.getPelnaNazwa())) {
			os.write(CharEncoding.stringToCp852(kli.getPelnaNazwa()));
		} else if (StringUtil.notNullnotEmpty(kli.getNazwisko())) {
			os.write(CharEncoding.stringToCp852(kli.getNazwisko()));
		} else {
			os.write( ("- NAZWA NIEZNANA -").getBytes() );
		}
		os.write(DmCodes.CRLF);

		if (StringUtil.notNullnotEmpty(kli.getPna())) {
			os.write(CharEncoding.stringToCp852(kli.getPna()));
			os.write(CharEncoding
					.stringToCp852(" "));
		}
		if (StringUtil.notNullnotEmpty(kli.getMiasto())) {
			os.write(CharEncoding
					.stringToCp852(kli.getMiasto()));
		}
		if (StringUtil.notNullnotEmpty(kli.getUlica())) {
			os.write(CharEncoding
					.stringToCp852(
					", " + kli.getUlica()));
		}

		// ____________ NEW LINE
		os.write(DmCodes.CRLF);

		if (StringUtil.notNullnotEmpty(kli.getNip())) {
			os.write(CharEncoding.stringToCp852("NIP: " + kli.getNip(ksef)));
		} else {
			os.write(CharEncoding.stringToCp852("NIP: -nieznany-"));
		}

		// ____________ NEW LINE
		os.write(DmCodes.CRLF);
		os.write(DmCodes.CRLF);

		// The receiver block appears only when a separate receiver record is passed.
		if (klio != null) {

			os.write( ("Odbiorca: ").getBytes() );

			if (StringUtil.notNullnotEmpty(klio.getNazwisko())) {
				os.write(CharEncoding
						.stringToCp852(klio.getNazwisko()));
			} else {
				os.write( ("- NAZWA NIEZNANA -").getBytes() );
			}
			os.write(DmCodes.CRLF);

			if (StringUtil.notNullnotEmpty(klio.getPna())) {
				os.write(CharEncoding
						.stringToCp852(klio.getPna()));
				os.write(CharEncoding.stringToCp852(" "));
			}
			if (StringUtil.notNullnotEmpty(klio.getMiasto())) {
				os.write(CharEncoding.stringToCp852(klio.getMiasto()));
			}
			if (StringUtil.notNullnotEmpty(klio.getUlica())) {
				os.write(CharEncoding.stringToCp852(", " + klio.getUlica()));
			}

			// ____________ NEW LINE
			os.write(DmCodes.CRLF);

			// ____________ NEW LINE
			os.write(DmCodes.CRLF);
		}

		os.write(CharEncoding
				.stringToCp852(
				"Data wydania: " + FormatUtil.intToDateString(dok.getData())));
		os.write(DmCodes.CRLF);

		// =============================================================
		// SPOSÓB ZAPŁATY

		os.write( CharEncoding.stringToCp852("Sposób płatności: "));
		// A zero term means cash. Otherwise code P prints the transfer term and G the cash term, and any
		// other code prints only the due date.
		if (dok.getTermin() == 0) {
			os.write(CharEncoding.stringToCp852("Zapłacono gotówką"));
		} else {

			if ("P".equals(dok.getSposobZaplaty())) {
				os.write(CharEncoding
						.stringToCp852("Przelew " + dok.getTermin() + "dni "));
			} else if ("G".equals(dok.getSposobZaplaty())) {
				os.write(CharEncoding
						.stringToCp852("Gotówka " + dok.getTermin() + "dni "));
			}

			os.write(CharEncoding
					.stringToCp852("płatne do: "));

			// Due date is the document date plus the term in days, for example plus 14; if the
			// conversion fails, the error is logged and the line ends without a date.
			try {
				os.write(CharEncoding
						.stringToCp852(FormatUtil.intToDateString(FormatUtil
								.dateToInt(FormatUtil.addToDate(FormatUtil.intToDate(dok.getData()), dok.getTermin())))));
			} catch (Exception err) {
				Log.e("print", "?", err);
			}
			
			try {
				// The factoring annotation is printed only for deferred payment, on its own line
				// below the due date.
				if (kli.getAdnotacjaFaktoring() != null) {
					os.write(DmCodes.CRLF);
					os.write(CharEncoding
							.stringToCp852(kli.getAdnotacjaFaktoring()));
				}
			} catch (Exception err) {
				Log.e("print", "?", err);
			}
		}
		os.write(DmCodes.CRLF);

		// =============================================================
		// ZAKUPIONO

		final CellStyle style2 = new CellStyle(CellStyle.HorizontalAlign.RIGHT,
				CellStyle.AbbreviationStyle.DOTS, CellStyle.NullStyle.EMPTY_STRING);
		// Adapter through which StreamingTable writes. The two overloads funnel into
		// append(CharSequence), which turns "\n" into CRLF, encodes to CP852 and flushes after
		// each fragment that holds a newline.
		final Appendable appendable = new Appendable() {
	        @Override
	        public Appendable append(CharSequence csq, int start, int end) throws IOException {

	            // Copies the characters from start up to end, end minus start in all, before
	            // delegating.
	            String toPrint = new String(csq.toString().toCharArray(), start, end - start);

	            append(toPrint);

	            return this;
	        }

	        @Override
	        public Appendable append(char c) throws IOException {
	            String toPrint = "" + c;
	            append(toPrint);
	            return this;
	        }

	        @Override
	        public Appendable append(CharSequence csq) throws IOException {
	            // A fragment holding a newline ends a table line, so it clears skipLine and the
	            // next line prints normally.
	            if (csq.toString().contains("\n") ) {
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
		
	    // condensed print
	    os.write(new byte[] { 0x0F });
		final StreamingTable st;
		
		// 6 columns, horizontal lines only
		st = new StreamingTable(appendable, 6, BorderStyle.CLASSIC,
				new ShownBorders("...ttttttt"), false, 0);

		st.setColumnWidth(0, 2);
		st.setColumnWidth(1, 33);
		st.setColumnWidth(2, 8);
		st.setColumnWidth(3, 11);
		st.setColumnWidth(4, 11);
		st.setColumnWidth(5, 11);

		double totalQty = 0.0;
		double papQty = 0.0;
		double tytQty = 0.0;

		try {

			// The header mirrors the item layout: row one is Lp, name, unit, price, VAT; row two
			// is codes, quantity, net, VAT and gross value, then a dash row.
			st.addCell("Lp");
			st.addCell("Towar");
			st.addCell("JM");
			st.addCell("Cena Netto", style2);
			st.addCell(" VAT", style2);
			st.addCell("Wart.Brutto", style2);

			st.addCell("  ");
			st.addCell("C.Det.     PKWiU");
			st.addCell("Ilość");
			st.addCell("Wart.Netto", style2);
			st.addCell("Wart.Vat", style2);
			st.addCell(" ", style2);
			
			st.addCell(StringUtil.lpad("", '-', 2));
			st.addCell(StringUtil.lpad("", '-', 33));
			st.addCell(StringUtil.lpad("", '-', 8));
			st.addCell(StringUtil.lpad("", '-', 11));
			st.addCell(StringUtil.lpad("", '-', 11));
			st.addCell(StringUtil.lpad("", '-', 11));

			int lp = 0;
			
			final DecimalFormat daf0 = new DecimalFormat("########0");
			final DecimalFormat daf = new DecimalFormat("########0.00");

			for (GenericPozycja poz : dok.getPozycje()) {

				lp++;

				st.addCell("" + lp, style2);
				st.addCell(poz.getNazwaTowaru());
				st.addCell(poz.getJm(), style2);
				// The unit net price is derived, not stored, so for value 123.00 and quantity 10
				// the cell shows 12.30.
				st.addCell(daf.format( poz.getWartosc() / poz.getIlosc() ), style2);

				st.addCell(daf0.format(poz.getVat()) + " %", style2);
				
				// The first blank ends the item's first row; the second fills the Lp column of its
				// second row.
				st.addCell(" ", style2);
				st.addCell(" ", style2);
				
				// A null PKWiU is concatenated as the text "null"; Kod2 to Kod4 are trimmed
				// without a null check, so they must be non-null.
				String pkwiu = poz.getPkwiu();
				if (pkwiu != null) {
					pkwiu = pkwiu.trim();
				}
				
				st.addCell(poz.getKod2().trim() + " "
						+ poz.getKod3().trim() + " "
						+ poz.getKod4().trim()
						+ "  "
						+ pkwiu);
				st.addCell(daf.format(poz.getIlosc()), style2);
				st.addCell(daf.format(poz.getWartosc()), style2);
				st.addCell(daf.format(poz.getWartoscVat()), style2);

				st.addCell(daf.format(poz.getWartosc() + poz.getWartoscVat()), style2);

				// all qty
				totalQty += poz.getIlosc();
				// Items in group 01PAP or 02TYT also add to their own subtotal, printed with the
				// overall quantity below.
				if ("01PAP".equals(poz.getGrupa())) {
					papQty += poz.getIlosc();
				} else if ("02TYT".equals(poz.getGrupa())) {
					tytQty += poz.getIlosc();
				}
			}

			// Emits the closing border row; without it the last line of the table stays unwritten.
			st.finishTable();

		} catch (IOException e) {
			e.printStackTrace();
		}

		// The VAT breakdown is printed only outside KSeF mode.
		if (!ksef) {
			// Prepare the table
			skipLine = false;
			
			final StreamingTable stv = new StreamingTable(appendable, 4, BorderStyle.CLASSIC,
					new ShownBorders("t.tttttttt"), false, 41);
	
			stv.setColumnWidth(0, 11);
			stv.setColumnWidth(1, 4);
			stv.setColumnWidth(2, 11);
			stv.setColumnWidth(3, 11);

			try {
			
			stv.addCell("Netto", style2);
			stv.addCell(" ST ", style2);
			stv.addCell("VAT", style2);
			stv.addCell("Brutto", style2);
	
			final DecimalFormat daf0 = new DecimalFormat("########0");
			final DecimalFormat daf = new DecimalFormat("########0.00");
	
			HashMap<Double, Double> nettoVatMap = 
					new HashMap<Double, Double>();
			// Fills the map with one entry per VAT rate: the key is the rate in percent and the
			// value is the net amount after the document discount.
			PodliczanieVAT.getWartosciNaglowkaOdNetto(dok.getPozycje(), dok.getUpust(), dok.getProcentd(), nettoVatMap);

			// HashMap iteration order is unspecified, so the rate rows are not sorted.
			for (Map.Entry<Double, Double> me: nettoVatMap.entrySet()) {
				
				stv.addCell(daf.format(me.getValue()), style2);
				stv.addCell(daf0.format(me.getKey()) + " %", style2);
				
				// VAT is net times the rate over 100, rounded to two places; for net 100.00 at 23
				// this gives 23.00, and the next cell gives gross 123.00.
				stv.addCell(daf.format(NumberUtil.round(me.getValue() * NumberUtil.round(me.getKey()/100d, 4), 2)), style2);
				stv.addCell(daf.format(me.getValue() + NumberUtil.round(me.getValue() * NumberUtil.round(me.getKey()/100d, 4), 2)), style2);
			}
	
			//SUMMARY
			//=======
			
			stv.addCell(daf.format(dok.getWartZl()), style2);
			stv.addCell(" -- ", style2);
			stv.addCell(daf.format(dok.getWartVat()), style2);
			
			stv.addCell(daf.format(dok.getWartZl() + dok.getWartVat()), style2);
	
			stv.finishTable();
			
			} catch (IOException err) {
				err.printStackTrace();
			}
			
		}
		
		os.write(DmCodes.CRLF);
		// The quantity totals add raw quantities across all units of measure.
		os.write(CharEncoding
				.stringToCp852(
						"Łączna ilość: " + FormatUtil.doubleToCash(totalQty)
						+ "  PAP: " + FormatUtil.doubleToCash(papQty) 
						+ "  TYT: " + FormatUtil.doubleToCash(tytQty)));
		os.write(DmCodes.CRLF);

		// =============================================================
		// DO ZAPŁATY

		os.write(DmCodes.CRLF);
		// The amount due is stored net plus VAT, printed as money and then spelled out in words by
		// Slownie.
		os.write(CharEncoding
				.stringToCp852("Do zapłaty: "
						+ FormatUtil.doubleToCash(dok.getWartZl()
								+ dok.getWartVat()) + " zł"));
		os.write(DmCodes.CRLF);
		os.write(CharEncoding
				.stringToCp852("Słownie: " + Slownie.procKwotaSlownie(dok.getWartZl() + dok.getWartVat()) ));
		os.write(DmCodes.CRLF);

		// =============================================================
		// STOPKA

		os.write(DmCodes.CRLF);
		os.write(CharEncoding
				.stringToCp852("Sporządził: (" + user + ") " + imieNazwisko));
		os.write(DmCodes.CRLF);

		// Forty leading spaces push the receipt confirmation to the right half of the line.
		os.write(CharEncoding
				.stringToCp852(StringUtil.lpad("", ' ', 40) + "Potwierdzam odbiór ilościowo"));
		os.write(DmCodes.CRLF);

		os.write(CharEncoding
				.stringToCp852(StringUtil.lpad("", ' ', 40) + "-jakościowy towaru i dok. WZ"));
		os.write(DmCodes.CRLF);
		os.write(DmCodes.CRLF);
		os.write(DmCodes.CRLF);
		os.write(DmCodes.CRLF);

		// lpad(".", '.', 20) produces 20 dots, the blank line for each signature.
		os.write(CharEncoding
				.stringToCp852(
				"Sporządził: " + StringUtil.lpad(".", '.', 20) + StringUtil.lpad(" ", ' ', 10) + "Odebrał: " +
				StringUtil.lpad(".", '.', 20)));
		os.write(DmCodes.CRLF);

		// ____________ NEW LINE
		os.write(DmCodes.CRLF);
		os.write(DmCodes.CRLF);

		os.write(CharEncoding
				.stringToCp852("UWAGA! WAŻNA INFORMACJA,  KSEF OD 01.02.2026 roku."));
		os.write(DmCodes.CRLF);

		os.write(BinaryTextFormatter.podzielBajty(CharEncoding
				.stringToCp852(
						"Informujemy, że nasza firma od 1 lutego 2026 r. ma obowiązek wystawiania faktur w KSeF, w związku z tym " +
						"wszystkie faktury od 1 lutego 2026 r. nasi kontrahenci są zobowiązani pobierać bezpośrednio z KSeF.")
			, DmCodes.CRLF, 82));
		os.write(DmCodes.CRLF);

		os.flush();

		// trigger form feed
		if (wierszyPoWydruku <= 0) {
			// CR plus 0x0C ejects the page; the trailing space and CRLF give the printer a final
			// printable line.
			Log.i("bt", "FORM FEED");
			os.write(DmCodes.CRLF);
			os.write(0x0D);
			os.write(0x0C);
			os.write((" ").getBytes());
			os.write(DmCodes.CRLF);
		} else {
			// Without a form feed, the paper advances by the configured count of empty lines.
			for (int i = 0; i < wierszyPoWydruku; i++) {
				os.write(DmCodes.CRLF);
			}
			os.write((" ").getBytes());
			os.write(DmCodes.CRLF);
		}

		// Closing the reader also closes the input stream passed in.
		if (is != null) {

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				os.write(CharEncoding.stringToCp852(line));
				os.write(DmCodes.CRLF);
				os.flush();
			}
			reader.close();
		}
		os.flush();
	}
}
