/*
 * Renders one sales document as text for a line printer in a single print call, framed by "! U1
 * BEGIN-PAGE" and "! U1 END-PAGE" control lines, encoding most text as Windows-1250 and ending
 * lines with CRLF. The output runs in this order: seller header from Magaz, buyer and optional
 * recipient from Klient and Kliento, payment terms, a six-column item table, an optional VAT
 * summary, totals, receivables, signatures, paper advance and any trailing lines copied from the
 * supplied input stream. The tables are streamed through an anonymous Appendable that shares the
 * skipLine field with print. The ksef flag retitles the document, strips the seller's NIP, adds a
 * disclaimer and drops the VAT summary.
 */
package pl.veltanex.mobile.printing.printer.zebra4;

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
import pl.veltanex.mobile.db.helpers.UserSelectHelper;
import pl.veltanex.mobile.printing.BinaryTextFormatter;
import pl.veltanex.mobile.printing.CharEncoding;
import pl.veltanex.mobile.printing.JFoxMobilePrintForm;
import pl.veltanex.mobile.printing.printer.mf4te.DmCodes;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.SplitPaymentTool;
import pl.veltanex.mobile.tools.conv.NumberUtil;
import pl.veltanex.mobile.tools.conv.StringUtil;
import pl.veltanex.mobile.tools.docs.PodliczanieVAT;
import pl.veltanex.mobile.tools.print.Slownie;

public class Zebra4FV implements JFoxMobilePrintForm {

    /**
     * Optional trailer text; when non-null it is read as UTF-8 and re-encoded line by line just
     * before the page ends, and null skips that step.
     */
    private InputStream is;
    private final Magaz mag;
    private final Klient kli;
    private final Kliento klio;
    private final Dokument dok;
    private final UserSelectHelper.UserData userData;
    /**
     * Zero or negative makes print end with a form feed; a positive value instead advances the
     * paper by that many blank lines.
     */
    private final int wierszyPoWydruku;
    /**
     * Printed through NalPrintHelper only when the buyer's kBezTerm flag equals "N".
     */
    private final List<Fakturan> naleznosci;
	/**
	 * When true, the output is a sales specification rather than a VAT invoice. Besides the title
	 * and disclaimer, it changes how the seller's third header line and the buyer's NIP are
	 * printed, and it suppresses the per-rate VAT summary.
	 */
	private final boolean ksef;


    public Zebra4FV(InputStream is, Magaz mag, Klient kli, Kliento klio, Dokument dok, UserSelectHelper.UserData userData, int wierszyPoWydruku, List<Fakturan> naleznosci, boolean ksef) {
        this.is = is;
        this.mag = mag;
        this.kli = kli;
        this.klio = klio;
        this.dok = dok;
        this.userData = userData;
        this.wierszyPoWydruku = wierszyPoWydruku;
        this.naleznosci = naleznosci;
		this.ksef = ksef;
	}

    @Override
    public void print(final OutputStream os) throws IOException {
        try {
            // Sorts the document's own item list in place, so row numbers follow the sorted order.
            // A failure is only logged, and the items then print in their existing order.
            Collections.sort(dok.getPozycje());
        } catch (Exception e) {
            Log.d("print", "sort", e);
        }
        byte[] b1;

        os.write("! U1 BEGIN-PAGE ".getBytes());
        os.write(DmCodes.CRLF);
        os.write("! U1 SETLP AND.CPF 0 24 ".getBytes());
        os.write(DmCodes.CRLF);
        os.write("! U1 LMARGIN 8 ".getBytes());
        os.write(DmCodes.CRLF);
        os.flush();
        // Each seller header line is printed only when present. Empty or null lines are skipped,
        // not left blank, so later lines move up.
        if (StringUtil.notNullnotEmpty(mag.getA1())) {
            b1 = CharEncoding.stringToWin1250(mag.getA1());
            os.write(b1);
            os.write(DmCodes.CRLF);
        }
        if (StringUtil.notNullnotEmpty(mag.getA2())) {
            b1 = CharEncoding.stringToWin1250(mag.getA2());
            os.write(b1);
            os.write(DmCodes.CRLF);
        }
        if (StringUtil.notNullnotEmpty(mag.getA3())) {
	        if (ksef) {
                // The regex removes "NIP:", any following whitespace and the next run of
                // non-whitespace; trim only affects the ends. For example, "ul. Polna 1 NIP:
                // 123-45 tel" becomes "ul. Polna 1  tel".
                b1 = CharEncoding.stringToWin1250(mag.getA3().replaceAll("(NIP:\\s*)(\\S+)", "").trim());
            } else {
                b1 = CharEncoding.stringToWin1250(mag.getA3());
            }
            os.write(b1);
            os.write(DmCodes.CRLF);
        }
        // The buyer's bank line takes precedence. The warehouse's B0 line is printed only when the
        // buyer has no bank value.
        if (StringUtil.notNullnotEmpty(kli.getBankk())) {
            b1 = CharEncoding.stringToWin1250(kli.getBankk());
            os.write(b1);
            os.write(DmCodes.CRLF);
        } else if (StringUtil.notNullnotEmpty(mag.getB0())) {
            b1 = CharEncoding.stringToWin1250(mag.getB0());
            os.write(b1);
            os.write(DmCodes.CRLF);
        }

        if (StringUtil.notNullnotEmpty(mag.getC1())) {
            b1 = CharEncoding.stringToWin1250(mag.getC1());
            os.write(b1);
            os.write(DmCodes.CRLF);
        }
        if (StringUtil.notNullnotEmpty(mag.getC2())) {
            b1 = CharEncoding.stringToWin1250(mag.getC2());
            os.write(b1);
            os.write(DmCodes.CRLF);
        }
        if (StringUtil.notNullnotEmpty(mag.getC3())) {
            b1 = CharEncoding.stringToWin1250(mag.getC3());
            os.write(b1);
            os.write(DmCodes.CRLF);
        }
        if (StringUtil.notNullnotEmpty(mag.getD1())) {
            b1 = CharEncoding.stringToWin1250(mag.getD1());
            os.write(b1);
            os.write(DmCodes.CRLF);
        }
        if (StringUtil.notNullnotEmpty(mag.getD2())) {
            b1 = CharEncoding.stringToWin1250(mag.getD2());
            os.write(b1);
            os.write(DmCodes.CRLF);
        }
        if (StringUtil.notNullnotEmpty(mag.getD3())) {
            b1 = CharEncoding.stringToWin1250(mag.getD3());
            os.write(b1);
            os.write(DmCodes.CRLF);
        }

        os.write(DmCodes.CRLF);
        os.write("! U1 CENTER ".getBytes());
        os.write(DmCodes.CRLF);
		if (ksef) {
            os.write(CharEncoding.stringToWin1250("Specyfikacja sprzedaży nr: "));
        }else{
		    os.write(CharEncoding.stringToWin1250("Faktura VAT nr: "));
        }
        // Year is cut to its last two digits, so 2024 prints as "24", and the document date
        // appears after "z dnia:".
        os.write(CharEncoding.stringToWin1250(dok.getDok()+" / "+dok.getDokNumer()+" / "+dok.getMagazyn()+" / "+String.valueOf(dok.getRok()).substring(2) +" z dnia: "+ FormatUtil.intToDateString(dok.getData())));
        os.write(DmCodes.CRLF);
        os.write("! U1 LEFT ".getBytes());
        os.write(DmCodes.CRLF);

        if(ksef) {
            os.write(DmCodes.CRLF);
            b1 = CharEncoding.stringToWin1250("Niniejszy dokument nie stanowi faktury VAT i tym samym nie uprawnia do obniżenia kwoty podatku VAT należnego o kwotę podatku VAT naliczonego. " +
                    "Faktura została/zostanie udostępniona za pośrednictwem Krajowego Systemu e Faktur. W przypadku awarii bądź niedostępności faktura zostanie przekazana w sposób uzgodniony z nabywcą/w sposób wynikający z OWS");
            // The disclaimer is handed to podzielBajty with a CRLF separator and the value 68, the
            // same call the closing notice uses.
            os.write(BinaryTextFormatter.podzielBajty(b1, DmCodes.CRLF, 68));
            os.write(DmCodes.CRLF);
		}

        os.write(DmCodes.CRLF);
        os.write(CharEncoding.stringToWin1250("Płatnik/Nabywca: "));
        // Name fallback order is full name, then surname, then a fixed placeholder written with
        // the platform default encoding.
        if (StringUtil.notNullnotEmpty(kli.getPelnaNazwa())) {
            b1 = CharEncoding.stringToWin1250(kli.getPelnaNazwa());
            os.write(b1);
        } else if (StringUtil.notNullnotEmpty(kli.getNazwisko())) {
            b1 = CharEncoding.stringToWin1250(kli.getNazwisko());
            os.write(b1);
        } else {
            os.write("- NAZWA NIEZNANA -".getBytes());
        }
        os.write(DmCodes.CRLF);
        if (StringUtil.notNullnotEmpty(kli.getPna())) {
            b1 = CharEncoding.stringToWin1250(kli.getPna());
            os.write(b1);
            b1 = CharEncoding.stringToWin1250(" ");
            os.write(b1);
        }
        if (StringUtil.notNullnotEmpty(kli.getMiasto())) {
            b1 = CharEncoding.stringToWin1250(kli.getMiasto());
            os.write(b1);
        }
        if (StringUtil.notNullnotEmpty(kli.getUlica())) {
            b1 = CharEncoding.stringToWin1250(", " + kli.getUlica());
            os.write(b1);
        }
        os.write(DmCodes.CRLF);
        // Presence is tested on getNip() without the flag, but the printed value comes from
        // getNip(ksef).
        if (StringUtil.notNullnotEmpty(kli.getNip())) {
            b1 = CharEncoding.stringToWin1250("NIP: " + kli.getNip(ksef));
            os.write(b1);
        }else {
            b1 = CharEncoding.stringToWin1250("NIP: -nieznany-");
            os.write(b1);
        }

        os.write(DmCodes.CRLF);
        os.write(DmCodes.CRLF);
        // The recipient block appears only when a Kliento was supplied, and it prints only its
        // surname, not a full name.
        if(klio != null) {
            os.write("Odbiorca: ".getBytes());
            if (StringUtil.notNullnotEmpty(klio.getNazwisko())) {
                b1 = CharEncoding.stringToWin1250(klio.getNazwisko());
                os.write(b1);
            } else {
                os.write("- NAZWA NIEZNANA -".getBytes());
            }
            os.write(DmCodes.CRLF);
            if (StringUtil.notNullnotEmpty(klio.getPna())) {
                b1 = CharEncoding.stringToWin1250(klio.getPna());
                os.write(b1);
                b1 = CharEncoding.stringToWin1250(" ");
                os.write(b1);
            }
            if (StringUtil.notNullnotEmpty(klio.getMiasto())) {
                b1 = CharEncoding.stringToWin1250(klio.getMiasto());
                os.write(b1);
            }
            if (StringUtil.notNullnotEmpty(klio.getUlica())) {
                b1 = CharEncoding.stringToWin1250(", " + klio.getUlica());
                os.write(b1);
            }
            os.write(DmCodes.CRLF);

            os.write(DmCodes.CRLF);
        }

        // Delivery date is always printed as the document date itself.
        b1 = CharEncoding.stringToWin1250("Data dostawy: " + FormatUtil.intToDateString(dok.getData()));
        os.write(b1);
        os.write(DmCodes.CRLF);

        b1 = CharEncoding.stringToWin1250("Sposób płatności: ");
        os.write(b1);
        // A term of zero days is treated as cash already paid. Any other term prints the method,
        // the due date, the interest notice and an optional factoring note.
        if(dok.getTermin() == 0) {
            b1 = CharEncoding.stringToWin1250("Zapłacono gotówką");
            os.write(b1);
        }else {
            // "P" prints a bank transfer and "G" prints cash. Any other code prints no method, only the due
            // date.
            if ("P".equals(dok.getSposobZaplaty())) {
                // No space is inserted between the number and "dni", so a 14-day term prints
                // "Przelew 14dni ".
                b1 = CharEncoding.stringToWin1250("Przelew " + dok.getTermin() + "dni ");
                os.write(b1);
            } else if ("G".equals(dok.getSposobZaplaty())) {
                b1 = CharEncoding.stringToWin1250("Gotówka " + dok.getTermin() + "dni ");
                os.write(b1);
            }
            b1 = CharEncoding.stringToWin1250("płatne do: ");
            os.write(b1);
            try {
                // Due date is the document date plus termin days, converted int to Date, shifted,
                // and back to int for formatting. A conversion failure is logged, and the line
                // continues without a date.
                b1 = CharEncoding.stringToWin1250(FormatUtil.intToDateString(FormatUtil.dateToInt(FormatUtil.addToDate(FormatUtil.intToDate(dok.getData()), dok.getTermin()))));
                os.write(b1);
            } catch (Exception e1) {
                Log.e("print", "?", e1);
            }
            // Appends the split-payment note when SplitPaymentTool classifies the items and gross
            // total as a split-payment invoice.
            if(SplitPaymentTool.isSplitFv(dok.getPozycje(), dok.getBrutto())) {
                b1 = CharEncoding.stringToWin1250("- mechanizm podzielonej płatności");
                os.write(b1);
            }
            os.write(DmCodes.CRLF);
            b1 = CharEncoding.stringToWin1250("Po upływie ww. terminu płatności będą naliczane odsetki ustawowe za opóźnienia w transakcjach handlowych.");
            os.write(b1);
            try {
                // Factoring annotation goes on its own line. Exceptions from reading it are logged
                // so printing continues.
                if(kli.getAdnotacjaFaktoring() != null) {
                    os.write(DmCodes.CRLF);
                    b1 = CharEncoding.stringToWin1250(kli.getAdnotacjaFaktoring());
                    os.write(b1);
                }
            } catch (Exception e) {
                Log.e("print", "?", e);
            }
        }

        os.write(DmCodes.CRLF);



        // Right-aligned cells, overflowing text shortened with dots, and null cell values rendered
        // as empty strings.
        CellStyle style = new CellStyle(CellStyle.HorizontalAlign.RIGHT, CellStyle.AbbreviationStyle.DOTS, CellStyle.NullStyle.EMPTY_STRING);
        // Adapter that lets StreamingTable write straight to the printer stream. Every overload
        // ends in append(CharSequence), which encodes to Windows-1250 and widens "\n" to "\r\n".
        Appendable o = new Appendable() {
            @Override
            public Appendable append(CharSequence csq, int start, int end) throws IOException {
                // Builds a String from the sequence's chars and forwards it to
                // append(CharSequence).
                append(new String(csq.toString().toCharArray(), start, end));
                return this;
            }

            @Override
            public Appendable append(char c) throws IOException {
                this.append("" + c);
                return this;
            }

            @Override
            public Appendable append(CharSequence csq) throws IOException {
                // A chunk containing a newline ends a line. While skipLine is set, only a bare
                // CRLF is written in its place; the flag is then cleared, so suppression lasts at
                // most until the next line break. Chunks without a newline are written only while
                // skipLine is false.
                if (csq.toString().contains("\n")) {
                    if (!skipLine) {
                        os.write(CharEncoding.stringToWin1250(csq.toString().replace("\n", "\r\n")));
                        os.flush();
                    } else {
                        os.write("\r\n".getBytes());
                        os.flush();
                    }
                    skipLine = false;
                    return this;
                }
                if (!skipLine) {
                    os.write(CharEncoding.stringToWin1250(csq.toString().replace("\n", "\r\n")));
                }
                return this;
            }
        };
        byte[] setMini = {15};
        os.write(setMini);
        // Each item occupies two table rows of six cells. The first row holds number, name, unit,
        // unit net price, VAT rate and a blank. The second holds a blank, codes with PKWiU,
        // quantity, net, VAT and gross values. Column widths below must stay in step with the dash
        // row.
        StreamingTable table = new StreamingTable(
                o, 6, BorderStyle.CLASSIC,
                new ShownBorders("...ttttt.."), false, 0);
        table.setColumnWidth(0, 2);
        table.setColumnWidth(1, 30);
        table.setColumnWidth(2, 7);
        table.setColumnWidth(3, 8);
        table.setColumnWidth(4, 8);
        table.setColumnWidth(5, 8);

	    // Quantity totals accumulate across all items. Two further sums count only items in groups
	    // "01PAP" and "02TYT", and all three are printed after the tables.
	    double iloscSumaPap = 0;
		double iloscSumaTyt = 0;
		double iloscSuma = 0;
        try {
            // The header repeats the two-row item layout, then a row of dashes sized to each
            // column width.
            table.addCell("Lp");
            table.addCell("Towar");
            table.addCell(" JM", style);
            table.addCell("C.Netto", style);
            table.addCell(" VAT", style);
            table.addCell(" ", style);
            table.addCell(" ");
            table.addCell("C.Det.     PKWiU");
            table.addCell("Ilość", style);
            table.addCell("W.Netto", style);
            table.addCell("W.Vat", style);
            table.addCell("W.Brutto", style);
            table.addCell(StringUtil.lpad("", '-',2));
            table.addCell(StringUtil.lpad("", '-',30));
            table.addCell(StringUtil.lpad("", '-',7));
            table.addCell(StringUtil.lpad("", '-',8));
            table.addCell(StringUtil.lpad("", '-',8));
            table.addCell(StringUtil.lpad("", '-',8));

            DecimalFormat form = new DecimalFormat("########0");
            DecimalFormat formDouble = new DecimalFormat("########0.00");

            int lp = 0;
            for (GenericPozycja pozycja : dok.getPozycje()) {
                lp++;

                table.addCell(lp+"", style);
                table.addCell(pozycja.getNazwaTowaru());
                table.addCell(pozycja.getJm(), style);

                // Unit net price is derived as net value over quantity, so 30.00 for 4 units
                // prints "7,50" or "7.50" depending on the default locale's decimal separator.
                table.addCell(formDouble.format(pozycja.getWartosc() / pozycja.getIlosc()), style);
                // Rate is formatted with no decimals, so 23.0 prints "23 % ".
                table.addCell(form.format(pozycja.getVat())+" % ", style);
                table.addCell(" ", style);
                table.addCell(" ", style);

                String pkwiu = pozycja.getPkwiu();
                if (pkwiu != null)
                    pkwiu = pkwiu.trim();
                // PKWiU is shown only for rates below 22. A null PKWiU on such a line is
                // concatenated as the text "null".
                if (pozycja.getVat() >= 22) {
                    pkwiu = "";
                }
                table.addCell(pozycja.getKod2().trim() + " " + pozycja.getKod3().trim() + " " + pozycja.getKod4().trim() + "  " + pkwiu);

                table.addCell(formDouble.format(pozycja.getIlosc()), style);
                table.addCell(formDouble.format(pozycja.getWartosc()), style);
                table.addCell(formDouble.format(pozycja.getWartoscVat()), style);
                table.addCell(formDouble.format(pozycja.getWartosc()+pozycja.getWartoscVat()), style);

				iloscSuma = iloscSuma + pozycja.getIlosc();
				if ("01PAP".equals(pozycja.getGrupa())) {
					iloscSumaPap = iloscSumaPap + pozycja.getIlosc();
				} else if ("02TYT".equals(pozycja.getGrupa())) {
					iloscSumaTyt = iloscSumaTyt + pozycja.getIlosc();
				}
            }

            // Table I/O errors are only printed to the stack trace, and the rest of the document
            // still prints.
            table.finishTable();
        } catch (IOException e) {
            e.printStackTrace();
        }
        os.write(DmCodes.CRLF);

        if(!ksef) {
            skipLine = false;
            // Four-column per-rate summary with widths 8, 4, 8 and 8, built only for non-KSeF
            // documents.
            table = new StreamingTable(
                    o, 4, BorderStyle.CLASSIC,
                    new ShownBorders("t.ttttttt."), false, 36);
            table.setColumnWidth(0, 8);
            table.setColumnWidth(1, 4);
            table.setColumnWidth(2, 8);
            table.setColumnWidth(3, 8);
            try {
                table.addCell("Netto", style);
                table.addCell(" ST ", style);
                table.addCell("VAT", style);
                table.addCell("Brutto", style);

                DecimalFormat form = new DecimalFormat("########0");
                DecimalFormat formDouble = new DecimalFormat("########0.00");

                HashMap<Double, Double> wityn = new HashMap<Double, Double>();
                // Fills wityn with net value per VAT rate, computed from the items with the
                // document discount fields upust and procentd applied.
                PodliczanieVAT.getWartosciNaglowkaOdNetto(dok.getPozycje(), dok.getUpust(), dok.getProcentd(), wityn);

                for (Map.Entry<Double, Double> e : wityn.entrySet()) {
                    table.addCell("" + formDouble.format(e.getValue()), style);
                    table.addCell(form.format(e.getKey()) + " %", style);
                    // VAT per rate is the net times the rate fraction rounded to four places, then
                    // rounded to two. Net 100.00 at 23 gives 0.23 and 23.00, with gross 123.00.
                    // HashMap iteration leaves row order unspecified.
                    table.addCell(formDouble.format(NumberUtil.round(e.getValue() * NumberUtil.round(e.getKey() / 100, 4), 2)) + "", style);
                    table.addCell("" + formDouble.format(e.getValue() + NumberUtil.round(e.getValue() * NumberUtil.round(e.getKey() / 100, 4), 2)), style);
                }
                // The closing row uses the document's stored totals, not a sum of the rate rows,
                // so rounding differences between them are not reconciled.
                table.addCell("" + formDouble.format(dok.getWartZl()), style);
                table.addCell(" -- ", style);
                table.addCell("" + formDouble.format(dok.getWartVat()), style);
                table.addCell("" + formDouble.format(dok.getWartZl() + dok.getWartVat()), style);
                table.finishTable();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        os.write(DmCodes.CRLF);
		// Quantity totals print for both document kinds, including KSeF specifications.
		byte b[] = CharEncoding.stringToWin1250("Łączna ilość: " + FormatUtil.doubleToCash(iloscSuma) + "  PAP: " + FormatUtil.doubleToCash(iloscSumaPap) + "  TYT: " + FormatUtil.doubleToCash(iloscSumaTyt));
        os.write(b);
        os.write(DmCodes.CRLF);
        os.write(DmCodes.CRLF);

        // The same gross amount, wartZl plus wartVat, is labelled as paid for cash terms and as
        // due otherwise. It is then spelled out in words.
        if(dok.getTermin() == 0) {
            b = CharEncoding.stringToWin1250("Zapłacono: "+FormatUtil.doubleToCash(dok.getWartZl() + dok.getWartVat()) + " zł");
            os.write(b);
        }else {
            b = CharEncoding.stringToWin1250("Do zapłaty: " + FormatUtil.doubleToCash(dok.getWartZl() + dok.getWartVat()) + " zł");
            os.write(b);
        }
        os.write(DmCodes.CRLF);
        b = CharEncoding.stringToWin1250("Słownie: " + Slownie.procKwotaSlownie(dok.getWartZl() + dok.getWartVat()));
        os.write(b);

        os.write(DmCodes.CRLF);
        os.write(DmCodes.CRLF);

        if("N".equals(kli.getkBezTerm())) {
            NalPrintHelper.print(os, naleznosci);
        }

        os.write(DmCodes.CRLF);
        // Preparer line shows the login in parentheses followed by the full name. A phone line is
        // added only when one is set.
        b = CharEncoding.stringToWin1250("Sporządził: (" + userData.getUserName() + ") " + userData.getImieNaziwsko());
        os.write(b);
        os.write(DmCodes.CRLF);
        if (StringUtil.notNullnotEmpty(userData.getTel())) {
            b = CharEncoding.stringToWin1250("Telefon: " + userData.getTel());
            os.write(b);
            os.write(DmCodes.CRLF);
        }

        // Cash receipt acknowledgement appears only for zero-day terms, matching the "Zapłacono"
        // label above.
        if(dok.getTermin() == 0) {
            os.write(DmCodes.CRLF);
            b = CharEncoding.stringToWin1250("Kwituje odbiór gotówki w kwocie: " + FormatUtil.doubleToCash(dok.getWartZl() + dok.getWartVat()) + " zł");
            os.write(b);
            os.write(DmCodes.CRLF);
        }
        os.write(DmCodes.CRLF);


        // Both confirmation texts are left-padded with lpad to width 40, and no CRLF is written
        // between them.
        b = CharEncoding.stringToWin1250(StringUtil.lpad("", ' ',40)+"Potwierdzam odbiór ilościowo");
        os.write(b);
        b = CharEncoding.stringToWin1250(StringUtil.lpad("", ' ',40)+"-jakościowy towaru i faktury");
        os.write(b);
        os.write(DmCodes.CRLF);
        os.write(DmCodes.CRLF);
        os.write(DmCodes.CRLF);
        // Signature line with dotted fields for the preparer and the receiver, separated by
        // padding.
        b = CharEncoding.stringToWin1250("Sporządził: "+StringUtil.lpad(".", '.', 19)+ StringUtil.lpad(" ", ' ', 9) +"Odebrał: "+StringUtil.lpad(".", '.', 19));
        os.write(b);
        os.write(DmCodes.CRLF);
        os.write(DmCodes.CRLF);
        os.write(DmCodes.CRLF);
            // The KSeF notice is printed regardless of the ksef flag. Its separator comes from the
            // zebra4 package's DmCodes, while every other CRLF in this class uses the imported
            // mf4te DmCodes.
            b = CharEncoding.stringToWin1250("UWAGA! WAŻNA INFORMACJA,  KSEF OD 01.02.2026 roku.");
            os.write(b);
            os.write(DmCodes.CRLF);
            b = CharEncoding.stringToWin1250("Informujemy, że nasza firma od 1 lutego 2026 r. ma obowiązek wystawiania faktur w KSeF, w związku z tym wszystkie faktury od 1 lutego 2026 r. nasi kontrahenci są zobowiązani pobierać bezpośrednio z KSeF.");
            os.write(BinaryTextFormatter.podzielBajty(b, pl.veltanex.mobile.printing.printer.zebra4.DmCodes.CRLF, 68));
            os.write(DmCodes.CRLF);
        os.flush();

        // The flush before this point sends the body first. Then either a form feed is issued, or
        // the paper is advanced by the configured number of lines, each branch ending with a space
        // and CRLF.
        if(wierszyPoWydruku <= 0) {
            Log.i("bt", "FORM FEED");
            os.write(DmCodes.CRLF);
            // carriage return, then form feed
            os.write(13);
            os.write(12);
            os.write(" ".getBytes());
            os.write(DmCodes.CRLF);
        }else {
            for (int i = 0; i < wierszyPoWydruku; i++) {
                os.write(DmCodes.CRLF);
            }
            os.write(" ".getBytes());
            os.write(DmCodes.CRLF);
        }



        // Trailer lines are decoded as UTF-8, re-encoded to Windows-1250 and flushed one at a
        // time. Closing the reader also closes the stored input stream.
        if (is != null) {
            String line;
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            while ((line = reader.readLine()) != null) {
                os.write(CharEncoding.stringToWin1250(line));
                os.write(DmCodes.CRLF);
                os.flush();
            }
            reader.close();
        }

        // Closes the page opened by BEGIN-PAGE at the start of print. It is written after the
        // trailer, so trailer lines stay inside the page.
        os.write("! U1 END-PAGE ".getBytes());
        os.write(DmCodes.CRLF);
        os.flush();

    }

    /**
     * Shared between print and the Appendable adapter: the adapter reads and clears it on each
     * line break, and print resets it before streaming the VAT summary table.
     */
    boolean skipLine = false;
}
