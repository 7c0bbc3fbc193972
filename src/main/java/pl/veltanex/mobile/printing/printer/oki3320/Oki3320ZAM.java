/*
 * Writes an order form to a printer byte stream in one pass. The pass prints the warehouse header
 * lines, the order number and date, the customer block, a bordered item table, the totals and the
 * signature lines. It then ends with either a form feed or a set number of blank lines. All text
 * is encoded with CharEncoding.stringToCp852 and printer modes come from EpsonCodes. The item
 * table is streamed by StreamingTable into an Appendable adapter that encodes and writes each
 * piece straight to the same stream. The constructor only stores its inputs, and print does all
 * the work.
 */
package pl.veltanex.mobile.printing.printer.oki3320;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Collections;

import org.nocrala.tools.texttablefmt.BorderStyle;
import org.nocrala.tools.texttablefmt.CellStyle;
import org.nocrala.tools.texttablefmt.ShownBorders;
import org.nocrala.tools.texttablefmt.StreamingTable;

import pl.veltanex.mobile.db.entities.GenericPozycja;
import pl.veltanex.mobile.db.entities.Klient;
import pl.veltanex.mobile.db.entities.Kliento;
import pl.veltanex.mobile.db.entities.Magaz;
import pl.veltanex.mobile.db.entities.Zamowienie;
import pl.veltanex.mobile.printing.CharEncoding;
import pl.veltanex.mobile.printing.EpsonCodes;
import pl.veltanex.mobile.printing.JFoxMobilePrintForm;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.conv.StringUtil;

public class Oki3320ZAM implements JFoxMobilePrintForm {
	private final Magaz mag;
	private final Klient kli;
	private final Kliento klio;
	private final Zamowienie dok;
	private final String user;
	private final String imieNazwisko;

	private final int wierszyPoWydruku;

	/**
	 * Only stores the references; nothing is read until print runs. wierszyPoWydruku chooses how
	 * the page ends: zero or less gives a form feed, a positive value gives that many blank lines.
	 */
	public Oki3320ZAM(Magaz mag, Klient kli, Kliento klio, Zamowienie dok,
			String user, String imieNazwisko, int wierszyPoWydruku) {
		super();
		this.mag = mag;
		this.kli = kli;
		this.klio = klio;
		this.dok = dok;
		this.user = user;
		this.imieNazwisko = imieNazwisko;
		this.wierszyPoWydruku = wierszyPoWydruku;
	}

	@Override
	public void print(final OutputStream os)  throws IOException {
		try {
			// If sorting throws, for example because the items cannot be compared, the exception
			// is only logged and the items print in their existing order.
			Collections.sort(dok.getPozycje());
		} catch (Exception e) {
			Log.d("print", "sort", e);
		}
		// Reset comes before any text so that the pitch and style set next start from a known
		// printer state.
		os.write(EpsonCodes.RESET_TO_DEFAULT);
		os.write(EpsonCodes.SET_12_CPI);
		os.flush();
		
		
		// Each header field gets its own line and is skipped when null or empty, so missing fields
		// leave no blank lines.
		if(StringUtil.notNullnotEmpty( mag.getA1())){
			os.write(CharEncoding.stringToCp852(mag.getA1()));
			os.write(EpsonCodes.CRLF);
		}
		if(StringUtil.notNullnotEmpty( mag.getA2())){
			os.write(CharEncoding.stringToCp852(mag.getA2()));
			os.write(EpsonCodes.CRLF);
		}
		if(StringUtil.notNullnotEmpty( mag.getA3())){
			os.write(CharEncoding.stringToCp852(mag.getA3()));
			os.write(EpsonCodes.CRLF);
		}
		
		// The customer's Bankk line replaces the warehouse B0 line; B0 is printed only when Bankk
		// is null or empty.
		if(StringUtil.notNullnotEmpty( kli.getBankk())){
			os.write(CharEncoding.stringToCp852(kli.getBankk()));
			os.write(EpsonCodes.CRLF);
		} else if (StringUtil.notNullnotEmpty( mag.getB0()) ) {
			os.write(CharEncoding.stringToCp852(mag.getB0()));
			os.write(EpsonCodes.CRLF);
		}
		
		if(StringUtil.notNullnotEmpty( mag.getC1())){
			os.write(CharEncoding.stringToCp852(mag.getC1()));
			os.write(EpsonCodes.CRLF);
		}
		if(StringUtil.notNullnotEmpty( mag.getC2())){
			os.write(CharEncoding.stringToCp852(mag.getC2()));
			os.write(EpsonCodes.CRLF);
		}
		if(StringUtil.notNullnotEmpty( mag.getC3())){
			os.write(CharEncoding.stringToCp852(mag.getC3()));
			os.write(EpsonCodes.CRLF);
		}
		if(StringUtil.notNullnotEmpty( mag.getD1())){
			os.write(CharEncoding.stringToCp852(mag.getD1()));
			os.write(EpsonCodes.CRLF);
		}
		if(StringUtil.notNullnotEmpty( mag.getD2())){
			os.write(CharEncoding.stringToCp852(mag.getD2()));
			os.write(EpsonCodes.CRLF);
		}
		if(StringUtil.notNullnotEmpty( mag.getD3())){
			os.write(CharEncoding.stringToCp852(mag.getD3()));
			os.write(EpsonCodes.CRLF);
		}

		os.write(EpsonCodes.CRLF);
		os.write(EpsonCodes.JUST_CNTR);

		os.write(CharEncoding.stringToCp852("Zamówienie nr: "));
		os.write(EpsonCodes.SET_BOLD);

			// For example, id 15 and magazyn M1 print as "15 / M1 z dnia: " followed by the
			// formatted date, all in bold.
			os.write(CharEncoding.stringToCp852(""
					+ dok.getId()
					+ " / " +
					dok.getMagazyn()
					+ " z dnia: "
					+ FormatUtil.intToDateString(dok.getData()) ));
		os.write(EpsonCodes.UNSET_BOLD);
		os.write(EpsonCodes.CRLF);
		// Alignment returns to left here so the customer block below is not centered.
		os.write(EpsonCodes.JUST_LEFT);

		os.write(EpsonCodes.CRLF);

		os.write("Klient:".getBytes());
		os.write(EpsonCodes.CRLF);

		// The name falls back from the full name to the surname, and then to a fixed placeholder
		// when both are null or empty.
		if (StringUtil.notNullnotEmpty(kli.getPelnaNazwa())) {
			os.write(CharEncoding.stringToCp852(kli.getPelnaNazwa()));
		} else if (StringUtil.notNullnotEmpty(kli.getNazwisko())) {
			os.write(CharEncoding.stringToCp852(kli.getNazwisko()));
		} else
			os.write("- NAZWA NIEZNANA -".getBytes());

		os.write(EpsonCodes.CRLF);
		// The CRLF after the street is written even when the street is empty, so the address block
		// keeps the same number of lines.
		if (StringUtil.notNullnotEmpty(kli.getUlica())) {
			os.write(CharEncoding.stringToCp852(kli.getUlica()));
		}
		os.write(EpsonCodes.CRLF);

		// The ", " separator is written only when a postcode exists, so a lone city has no leading
		// comma.
		if (StringUtil.notNullnotEmpty(kli.getPna())) {
			os.write(CharEncoding.stringToCp852(kli.getPna()));
			os.write(CharEncoding.stringToCp852(", "));
		}

		if (StringUtil.notNullnotEmpty(kli.getMiasto())) {
			os.write(CharEncoding.stringToCp852((kli.getMiasto())));
		}
		os.write(EpsonCodes.CRLF);

		if(StringUtil.notNullnotEmpty( kli.getNip())){
			os.write(CharEncoding.stringToCp852("NIP: " +  kli.getNip()));
		} else {
			os.write(CharEncoding.stringToCp852("NIP: -nieznany-"));
		}
		os.write(EpsonCodes.CRLF);

		os.write(EpsonCodes.CRLF);

		// Right-aligned style: text that is too long is cut with dots, and null is printed as an
		// empty string.
		final CellStyle cs3 = new CellStyle(
				  CellStyle.HorizontalAlign.RIGHT, 
				  CellStyle.AbbreviationStyle.DOTS, 
				  CellStyle.NullStyle.EMPTY_STRING);
		
		// tabela pisze przez ten Appendable prosto na drukarke, w CP852 i z CRLF
		Appendable o =new Appendable(){ 
			
			@Override
			public Appendable append(CharSequence sequence, int start, int end) throws IOException {
				// Copies end minus start characters; for example, start 2 and end 5 gives 3
				// characters.
				append(new String(sequence.toString().toCharArray(), start, end - start));
				return this;
			}
			
			@Override
			public Appendable append(char c) throws IOException {
				append(""+c);
				return this;
			}
			
			@Override
			public Appendable append(CharSequence sequence) throws IOException {
				// Newlines become CRLF for the printer. The stream is flushed only for chunks that
				// contain a newline, so each finished table line is pushed out at once.
				if(sequence.toString().contains("\n")){
					os.write(CharEncoding.stringToCp852((sequence.toString().replace("\n", "\r\n"))));
					os.flush();
				} else {
					os.write(CharEncoding.stringToCp852((sequence.toString().replace("\n", "\r\n"))));
				}
				return this;
			}
		};
		os.write(EpsonCodes.SET_10_CPI);
		{//tabela pozycji
			// kol must equal the number of cells added per row. StreamingTable fills cells left to
			// right and starts a new row after every kol cells, so the header and each item add
			// exactly 9.
			int kol = 9;
			os.write(EpsonCodes.UNSET_BOLD);
	 		os.write(new byte[]{15}); // SI - druk skondensowany
			final StreamingTable st = new StreamingTable(o, kol, 
					BorderStyle.CLASSIC, 
					ShownBorders.SURROUND_HEADER_AND_COLUMNS, 
					false, 0);
			// Content widths in characters add up to 118 across the 9 columns, which is why the
			// table is printed in condensed mode.
			st.setColumnWidth(0, 3);
			st.setColumnWidth(1, 55);
			st.setColumnWidth(2, 6);
			st.setColumnWidth(3, 9);
			st.setColumnWidth(4, 4);
			st.setColumnWidth(5, 11);
			st.setColumnWidth(6, 6);
			st.setColumnWidth(7, 12);
			st.setColumnWidth(8, 12);
				try{
					// These 9 cells form the header row, which SURROUND_HEADER_AND_COLUMNS sets
					// off with its own border.
					st.addCell("Lp");
					st.addCell("Towar");
					st.addCell("C.Det");
					st.addCell("Ilość");
					st.addCell("JM");
					st.addCell("Cena netto",cs3);
					st.addCell("St.VAT",cs3);
					st.addCell("Netto",cs3);
					st.addCell("Brutto PLN",cs3);
					
					
					// df0 rounds the VAT rate to a whole number, so 23.0 prints as "23 %". df
					// always shows two decimals, so 3 prints as 3.00, using the default locale's
					// decimal separator.
					DecimalFormat df0 = new DecimalFormat("########0"); 
					DecimalFormat df = new DecimalFormat("########0.00"); 
					int i = 0;
					for (GenericPozycja poz : dok.getPozycje()) {
						i++;
						st.addCell(""+i,cs3);
						st.addCell(poz.getNazwaTowaru());
						// A null kod2 stays null and is printed empty through cs3's null style.
						String kod2 = poz.getKod2();
						if(kod2!=null){
							kod2 = kod2.trim();
						}
						st.addCell(kod2,cs3);
						st.addCell(df.format(poz.getIlosc()),cs3);
						st.addCell(poz.getJm());
						st.addCell(df.format(poz.getCena()),cs3);
						st.addCell(df0.format(poz.getVat())+" %",cs3);
						st.addCell(df.format(poz.getWartosc()),cs3);
						// Gross is computed per line, so a net value of 100.00 with 23.00 VAT
						// prints 123.00.
						st.addCell(df.format(poz.getWartosc() + poz.getWartoscVat()),cs3);
						
					}
					// finishTable closes the table and must come after the last cell.
					st.finishTable();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		os.write(new byte[]{18}); // DC2 - koniec druku skondensowanego
		
		// lWartZl is the character length of the formatted gross total. The net and VAT amounts
		// are left-padded to this length so that all three amounts end in the same column.
		int lWartZl = FormatUtil.doubleToCash(dok.getWartZl() + dok.getWartVat())
		 .length();// to by powinno dac dlugosc kwoty bez wzgledu na jej wielkosc
		os.write(EpsonCodes.SET_10_CPI);
		os.write(EpsonCodes.CRLF);
		
		// Each totals line is left-padded with spaces to 73 characters, which right-aligns the
		// label and amount on the 10 CPI line.
		os.write(CharEncoding
				.stringToCp852(StringUtil.lpad(" Wartość netto: "
						+ StringUtil.lpad(FormatUtil.doubleToCash(dok.getWartZl()),
								' ', lWartZl) + " zł", ' ', 73)));
		os.write(EpsonCodes.CRLF);
		os.write(CharEncoding
				.stringToCp852(StringUtil.lpad("   Wartość VAT: "
						+ StringUtil.lpad(FormatUtil.doubleToCash(dok.getWartVat()),
								' ', lWartZl) + " zł", ' ', 73)));
		os.write(EpsonCodes.CRLF);
		// The gross amount gets no inner padding because its own length defines lWartZl.
		os.write(CharEncoding
				.stringToCp852(StringUtil.lpad("Wartość brutto: "
						+ FormatUtil.doubleToCash(dok.getWartZl() + dok.getWartVat())
						+ " zł", ' ', 73)));
		os.write(EpsonCodes.CRLF);
		// The footer returns to 12 CPI, the pitch used by the header.
		os.write(EpsonCodes.SET_12_CPI);
		os.write(CharEncoding.stringToCp852(("Sporządził: (" + user + ") " + this.imieNazwisko)));
		os.write(EpsonCodes.CRLF);
		os.write(EpsonCodes.JUST_CNTR);

		os.write(CharEncoding.stringToCp852(("Sporządził: "
				+ StringUtil.lpad(".", '.', 20)
				+ StringUtil.lpad(" ", ' ', 10) + "Odebrał: "
				+ StringUtil.lpad(".", '.', 20))));

		os.write(EpsonCodes.CRLF);
		os.write(EpsonCodes.JUST_LEFT);

		os.write(EpsonCodes.CRLF);

		os.flush();
		// When the setting is zero or less, a form feed advances to the next page; otherwise that
		// many blank lines are fed. Both paths end with a space and CRLF.
		if(this.wierszyPoWydruku<=0){
			Log.i("bt","FORM FEED");
			os.write(EpsonCodes.CRLF);
			os.write((byte)0xD); // CR
			os.write((byte)0xC); // FF - wysuw strony
		os.write(" ".getBytes());
		os.write(EpsonCodes.CRLF);
		} else {
			for (int i = 0; i < this.wierszyPoWydruku; i++) {
				os.write(EpsonCodes.CRLF);
			}
		os.write(" ".getBytes());
		os.write(EpsonCodes.CRLF);
		}
		os.flush();
	}

}
