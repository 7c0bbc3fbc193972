/*
 * Writes a cash-out slip (KW) to a dot-matrix printer as raw bytes, in the same sequence as the
 * cash-in slip: reset and CP852 selection, warehouse header, centered title, client block, amount
 * in figures and words, signature lines and a paper-advance trailer. It differs in two ways. A
 * client bank line can replace one header line. When the dodatki field holds enough text, it is
 * parsed as semicolon-separated counts of each banknote and coin and printed as a cash breakdown
 * table in condensed mode. The constructor only stores its arguments; print does all the work.
 */
package pl.veltanex.mobile.printing.printer.bix4;

import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;

import org.nocrala.tools.texttablefmt.BorderStyle;
import org.nocrala.tools.texttablefmt.CellStyle;
import org.nocrala.tools.texttablefmt.ShownBorders;
import org.nocrala.tools.texttablefmt.StreamingTable;

import pl.veltanex.mobile.db.entities.Klient;
import pl.veltanex.mobile.db.entities.Kw;
import pl.veltanex.mobile.db.entities.Magaz;
import pl.veltanex.mobile.printing.CharEncoding;
import pl.veltanex.mobile.printing.EpsonCodes;
import pl.veltanex.mobile.printing.JFoxMobilePrintForm;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.conv.StringUtil;
import pl.veltanex.mobile.tools.print.Slownie;

public class Bix4KW implements JFoxMobilePrintForm {

	private final Magaz mag;
	private final Klient kli;
	private final Kw kw;
	private final String user;
	private final String imieNazwisko;
	/**
	 * Number of blank lines fed after the form; zero or less selects a form feed instead.
	 */
	private final int wierszyPoWydruku;

	public Bix4KW(Magaz mag, Klient kli, Kw kw, String user, String imieNazwisko, int wierszyPoWydruku) {
		this.mag = mag;
		this.kli = kli;
		this.kw = kw;
		this.user = user;
		this.imieNazwisko = imieNazwisko;
		this.wierszyPoWydruku = wierszyPoWydruku;
	}

	@Override
	public void print(final OutputStream os) throws IOException {

		os.write(DmCodes.RESET_TO_DEFAULT);
		os.write(DmCodes.SELECT_CP852);
		os.flush();

		if(StringUtil.notNullnotEmpty(mag.getA1())) {
			os.write(CharEncoding.stringToCp852(mag.getA1()));
			os.write(EpsonCodes.CRLF);
		}

		if(StringUtil.notNullnotEmpty(mag.getA2())) {
			os.write(CharEncoding.stringToCp852(mag.getA2()));
			os.write(EpsonCodes.CRLF);
		}

		if(StringUtil.notNullnotEmpty(mag.getA3())) {
			os.write(CharEncoding.stringToCp852(mag.getA3()));
			os.write(EpsonCodes.CRLF);
		}

		// A non-empty getBankk value from the client takes the place of mag's B0 line; B0 is
		// printed only when there is no bank value.
		if(StringUtil.notNullnotEmpty(kli.getBankk())) {
			os.write(CharEncoding.stringToCp852(kli.getBankk()));
			os.write(EpsonCodes.CRLF);
		} else {
			if(StringUtil.notNullnotEmpty(mag.getB0())) {
				os.write(CharEncoding.stringToCp852(mag.getB0()));
				os.write(EpsonCodes.CRLF);
			}  
		}

		if(StringUtil.notNullnotEmpty(mag.getC1())) {
			os.write(CharEncoding.stringToCp852(mag.getC1()));
			os.write(EpsonCodes.CRLF);
		}

		if(StringUtil.notNullnotEmpty(mag.getC2())) {
			os.write(CharEncoding.stringToCp852(mag.getC2()));
			os.write(EpsonCodes.CRLF);
		}

		if(StringUtil.notNullnotEmpty(mag.getC3())) {
			os.write(CharEncoding.stringToCp852(mag.getC3()));
			os.write(EpsonCodes.CRLF);
		}

		if(StringUtil.notNullnotEmpty(mag.getD1())) {
			os.write(CharEncoding.stringToCp852(mag.getD1()));
			os.write(EpsonCodes.CRLF);
		}

		if(StringUtil.notNullnotEmpty(mag.getD2())) {
			os.write(CharEncoding.stringToCp852(mag.getD2()));
			os.write(EpsonCodes.CRLF);
		}

		if(StringUtil.notNullnotEmpty(mag.getD3())) {
			os.write(CharEncoding.stringToCp852(mag.getD3()));
			os.write(EpsonCodes.CRLF);
		}

		os.flush();

		os.write(EpsonCodes.CRLF);

		os.write(EpsonCodes.JUST_CNTR);
		os.write(CharEncoding.stringToCp852("Kasa wyda - KW nr:  "));
		os.write(CharEncoding.stringToCp852(kw.getNumer() + " / " + kw.getRok() + " / " + user));
		os.write(CharEncoding.stringToCp852("  z dnia:  "));
		os.write(CharEncoding.stringToCp852(FormatUtil.intToDateString(kw.getData())));

		os.write(EpsonCodes.CRLF);
		os.write(EpsonCodes.JUST_LEFT);
		os.write(EpsonCodes.CRLF);
		
		os.flush();

		os.write(CharEncoding.stringToCp852("Klient:"));
		os.write(EpsonCodes.CRLF);

		if(StringUtil.notNullnotEmpty(kli.getPelnaNazwa())) {
			os.write(CharEncoding.stringToCp852(kli.getPelnaNazwa()));
		} else {
			if(StringUtil.notNullnotEmpty(kli.getNazwisko())) {
				os.write(CharEncoding.stringToCp852(kli.getNazwisko()));
			} else {
				os.write("- NAZWA NIEZNANA -".getBytes());
			}
		}

		os.write(EpsonCodes.CRLF);

		// Each client line ends with CRLF even when its field is empty, so the client block keeps
		// a fixed height.
		if(StringUtil.notNullnotEmpty(kli.getUlica())) {
			os.write(CharEncoding.stringToCp852(kli.getUlica()));
		}

		os.write(EpsonCodes.CRLF);

		if(StringUtil.notNullnotEmpty(kli.getPna())) {
			os.write(CharEncoding.stringToCp852(kli.getPna()));
			os.write(CharEncoding.stringToCp852(", "));
		}

		if(StringUtil.notNullnotEmpty(kli.getMiasto())) {
			os.write(CharEncoding.stringToCp852(kli.getMiasto()));
		}

		os.write(EpsonCodes.CRLF);

		if(StringUtil.notNullnotEmpty(kli.getNip())) {
			os.write(CharEncoding.stringToCp852("NIP: " + kli.getNip()));
		} else {
			os.write(CharEncoding.stringToCp852("NIP: -nieznany-"));
		}

		os.write(EpsonCodes.CRLF);
		os.write(EpsonCodes.CRLF);
		// The Tytułem line appears only when the title has non-whitespace characters, and it adds
		// an extra blank line after itself.
		if(kw.getTytul() != null && kw.getTytul().trim().length() > 0) {
			os.write(CharEncoding.stringToCp852("Tytułem: " + kw.getTytul()));
			os.write(EpsonCodes.CRLF);
			os.write(EpsonCodes.CRLF);
		}
		
		os.write(CharEncoding.stringToCp852("Wartość wypłaty: " + (FormatUtil.doubleToCash(kw.getWartosc())) + " zł"));
		os.write(EpsonCodes.CRLF);
		os.write(CharEncoding.stringToCp852("Słownie: " + Slownie.procKwotaSlownie(kw.getWartosc())));
		os.write(EpsonCodes.CRLF);

		os.flush();

		os.write(EpsonCodes.CRLF);
		os.write(CharEncoding.stringToCp852("Sporządził: (" + user + ") " + imieNazwisko));
		os.write(EpsonCodes.CRLF);

		os.write(EpsonCodes.CRLF);
		os.write(CharEncoding.stringToCp852(StringUtil.rpad("Gotówkę otrzymałem:", '.', 55)));
		os.write(EpsonCodes.CRLF);
		os.write(EpsonCodes.CRLF);
		os.flush();

		// The breakdown is printed only when dodatki is non-null and longer than 10 characters
		// after trimming; otherwise it is skipped without output, and when printed, six empty
		// lines separate it from the slip above.
		if(kw.getDodatki() != null) {
			if(kw.getDodatki().trim().length() > 10) {
				for(int i=0; i<6; i++) {
					os.write(EpsonCodes.CRLF);
				}
				os.flush();
				
				// The breakdown repeats the operator, name and slip date under its own heading.
				os.write(CharEncoding.stringToCp852(" Sporządził: " + user + " = " + imieNazwisko + " z dn. " + FormatUtil.intToDateString(kw.getData())));
				os.write(EpsonCodes.CRLF);
				os.flush();
				os.write(CharEncoding.stringToCp852(" ZESTAWIENIE GOTÓWKI "));
				os.write(EpsonCodes.CRLF);
				
				// One right-aligned style is used for the data cells; text too long for its column
				// is cut with dots, and null is shown as empty.
				CellStyle style = new CellStyle(org.nocrala.tools.texttablefmt.CellStyle.HorizontalAlign.RIGHT, 
						org.nocrala.tools.texttablefmt.CellStyle.AbbreviationStyle.DOTS, 
						org.nocrala.tools.texttablefmt.CellStyle.NullStyle.EMPTY_STRING);
				
				// Sends the table text to the printer in CP852, with CRLF line endings
				Appendable cellOut = new Appendable() {
					// The two narrower append overloads turn their input into a String and
					// delegate to append(CharSequence), so all table text is converted in one
					// place.
					public Appendable append(CharSequence csq, int start, int end) throws IOException {
						append(new String(csq.toString().toCharArray(), start, end - start));
						return this;
					}
					public Appendable append(char c) throws IOException {
						append(c + "");
						return this;
					}
					// Line feeds become CRLF and the text is encoded in CP852; a chunk that
					// contains a line break is flushed at once, so the printer receives the table
					// line by line.
					public Appendable append(CharSequence csq) throws IOException {
						if(csq.toString().contains("\n")) {
							os.write(CharEncoding.stringToCp852(csq.toString().replace("\n", "\r\n")));
							os.flush();
							return this;
						} else {
							os.write(CharEncoding.stringToCp852(csq.toString().replace("\n", "\r\n")));
							return this;
						}
					}
				};
				
				// condensed print on
				os.write(new byte[]{15});
				// Three columns with classic borders around the header and between columns; the
				// widths 11, 14 and 15 match the dash separator cells written after the data.
				StreamingTable table = new StreamingTable(cellOut, 3, BorderStyle.CLASSIC, ShownBorders.SURROUND_HEADER_AND_COLUMNS, false, 0);
				table.setColumnWidth(0, 11);
				table.setColumnWidth(1, 14);
				table.setColumnWidth(2, 15);
				
				try {

					table.addCell("Nominał  ", style);
					table.addCell("Liczba sztuk  ", style);
					table.addCell("Wartość  ", style);

					DecimalFormat fmt = new DecimalFormat("########0.00");
					
					// Missing fields among the first 14 (including trailing empty ones) count as 0; surrounding
					// whitespace is trimmed first.
					String[] seria = kw.getDodatki().trim().split(";");
					// ile has 15 slots in nominaly order: slot 0 holds the 500 ZŁ count and slots
					// 1 to 14 take fields 1 to 14, so the input lists 200 ZŁ down to 1 GR first
					// and 500 ZŁ last. For "1;0;4;0;0;0;0;0;0;0;0;0;0;0;2" the rows show 500 ZŁ 2
					// → 1000.00, 200 ZŁ 1 → 200.00, 50 ZŁ 4 → 200.00.
					String[] ile = new String[15];

					ile[0] = "0";

					for(int i=0; i<14; i++) {
						ile[i + 1] = i < seria.length ? seria[i] : "0";
					}

					// the 500 zł count, when present, is the 15th field
					if(seria.length == 15) {
						// Only exactly 15 fields set the 500 ZŁ count; with 16 or more it stays 0,
						// and everything past field 14 is ignored.
						ile[0] = seria[14];
					}
					
					String[] nominaly = new String[]{"500 ZŁ", "200 ZŁ", "100 ZŁ", "50 ZŁ", "20 ZŁ", "10 ZŁ", "5 ZŁ", "2 ZŁ", "1 ZŁ", "50 GR", "20 GR", "10 GR", "5 GR", "2 GR", "1 GR"};
					double[] wartosc = new double[]{500, 200, 100, 50, 20, 10, 5, 2, 1, 0.5, 0.2, 0.1, 0.05, 0.02, 0.01};
					
					// j advances with i, so nominaly, wartosc and ile are read at the same index
					// for each row.
					int j = 0;
					for(int i=0; i<ile.length; i++) {

						// Trimming lets a count with spaces around it, such as " 2 ", still parse.
						String il = ile[i].trim();
						if(il.length() == 0) il = "0";

						table.addCell(nominaly[j] + "  ", style);
						table.addCell(il + "  ", style);
						// Each count must parse as an int; a blank field counts as 0, and a decimal one
						// throws NumberFormatException, which is not caught. A count of 3 at 0.2 gives
						// 0.6000000000000001, printed as 0.60.
						table.addCell( fmt.format(wartosc[j] * Integer.parseInt(il)) + "  ", style);
						j++;
					}
					
					// The dash row under the data uses the same widths as the three columns.
					table.addCell(StringUtil.rpad("", '-', 11));
					table.addCell(StringUtil.rpad("", '-', 14));
					table.addCell(StringUtil.rpad("", '-', 15));
					

					table.addCell(" ", style);
					// The total row shows kw's own value in the same format, not a sum computed
					// from the rows above.
					table.addCell("Łącznie zł:  ", style);
					table.addCell( fmt.format(kw.getWartosc()) + "  ", style);

					// finishTable writes the closing border; it comes before condensed mode is
					// switched off, so the whole table prints condensed.
					table.finishTable();
					
					// condensed print off
					os.write(new byte[]{18});
					os.write(" ".getBytes());
					os.write(EpsonCodes.CRLF);
					os.write(" ".getBytes());
					os.write(EpsonCodes.CRLF);
					os.flush();
					
				} catch (IOException e) {
					// An IOException while writing the table is printed to the error stream and
					// not rethrown, so the trailer below still runs.
					e.printStackTrace();
				}
			}
		}

		// With zero or less, the trailer writes CRLF, a carriage return (13) and a form feed (12),
		// then a space line; a positive value feeds that many CRLFs before the space line.
		if(wierszyPoWydruku <= 0) {
			os.write(EpsonCodes.CRLF);
			os.write(13);
			os.write(12);
			os.write(" ".getBytes());
			os.write(EpsonCodes.CRLF);
		} else {
			for(int i=0; i<wierszyPoWydruku; i++) {
				os.write(EpsonCodes.CRLF);
			}
			os.write(" ".getBytes());
			os.write(EpsonCodes.CRLF);
		}

		os.flush();
	}

}
