/*
 * Writes one order document to a printer stream as a single text page. The page holds start
 * commands, header lines from the Magaz, the ordering client and an optional recipient, and the
 * payment terms. After those come an item table, a per-rate VAT summary, totals with the amount in
 * words, signature lines, a feed and the page-end command. Text goes through stringToWin1250. Both
 * tables render through StreamingTable into one shared Appendable sink that turns line breaks into
 * CRLF and reads the skipLine flag. The caller passes every entity to the constructor and then
 * calls print with an open stream, which print flushes but does not close.
 */
package pl.veltanex.mobile.printing.printer.zebra4;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.nocrala.tools.texttablefmt.BorderStyle;
import org.nocrala.tools.texttablefmt.CellStyle;
import org.nocrala.tools.texttablefmt.ShownBorders;
import org.nocrala.tools.texttablefmt.StreamingTable;

import pl.veltanex.mobile.db.entities.GenericPozycja;
import pl.veltanex.mobile.db.entities.Klient;
import pl.veltanex.mobile.db.entities.Kliento;
import pl.veltanex.mobile.db.entities.Magaz;
import pl.veltanex.mobile.db.entities.Zamowienie;
import pl.veltanex.mobile.printing.JFoxMobilePrintForm;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.conv.StringUtil;
import pl.veltanex.mobile.tools.docs.PodliczanieVAT;
import pl.veltanex.mobile.tools.print.Slownie;

import static pl.veltanex.mobile.printing.CharEncoding.stringToWin1250;
import static pl.veltanex.mobile.tools.conv.NumberUtil.round;

/**
 * print dereferences mag, kli and dok without null checks, so they must be non-null. klio may be
 * null, which leaves out the recipient block.
 */
public class Zebra4Zam implements JFoxMobilePrintForm {

    private final Magaz mag;
    private final Klient kli;
    private final Kliento klio;
    private final Zamowienie dok;

    private final String user;
    private final String imieNazwisko;

    /**
     * Blank lines fed after the signature lines. Zero or a negative value selects the form-feed
     * ending instead.
     */
    private final int wierszyPoWydruku;

    public Zebra4Zam(Magaz mag, Klient kli, Kliento klio, Zamowienie dok, String user, String imieNazwisko, int wierszyPoWydruku) {
        this.mag = mag;
        this.kli = kli;
        this.klio = klio;
        this.dok = dok;
        this.user = user;
        this.imieNazwisko = imieNazwisko;
        this.wierszyPoWydruku = wierszyPoWydruku;
    }

    /**
     * While true, the table sink drops text up to the next line break. The sink clears it at each
     * line break, and print clears it again before the VAT table.
     */
    boolean skipLine = false;

    @Override
    public void print(final OutputStream os) throws IOException {

        try {
            // Sorts the position list in place by its natural ordering, and the same list is later
            // numbered and passed to PodliczanieVAT. If sorting throws, the error is only logged
            // and printing continues in the existing order.
            Collections.sort(dok.getPozycje());
        } catch (Exception e) {
            Log.d("print", "sort", e);
        }

        // Page setup must come before any content. Each command ends with CRLF, and END-PAGE at
        // the end closes the page.
        os.write("! U1 BEGIN-PAGE ".getBytes());
        os.write(DmCodes.CRLF);
        os.write("! U1 SETLP AND.CPF 0 24 ".getBytes());
        os.write(DmCodes.CRLF);
        os.write("! U1 LMARGIN 8 ".getBytes());
        os.write(DmCodes.CRLF);


        os.flush();

        // Each header line is printed only when non-null and non-empty, so missing lines leave no
        // blank gap.
        if (StringUtil.notNullnotEmpty(mag.getA1())) {
            os.write(stringToWin1250(mag.getA1()));
            os.write(DmCodes.CRLF);
        }
        if (StringUtil.notNullnotEmpty(mag.getA2())) {
            os.write(stringToWin1250(mag.getA2()));
            os.write(DmCodes.CRLF);
        }
        if (StringUtil.notNullnotEmpty(mag.getA3())) {
            os.write(stringToWin1250(mag.getA3()));
            os.write(DmCodes.CRLF);
        }


        // A non-empty client bank line replaces the Magaz B0 line; B0 is printed only as the
        // fallback.
        if (StringUtil.notNullnotEmpty(kli.getBankk())) {
            os.write(stringToWin1250(kli.getBankk()));
            os.write(DmCodes.CRLF);
        } else {
            if (StringUtil.notNullnotEmpty(mag.getB0())) {
                os.write(stringToWin1250(mag.getB0()));
                os.write(DmCodes.CRLF);
            }
        }


        if (StringUtil.notNullnotEmpty(mag.getC1())) {
            os.write(stringToWin1250(mag.getC1()));
            os.write(DmCodes.CRLF);
        }
        if (StringUtil.notNullnotEmpty(mag.getC2())) {
            os.write(stringToWin1250(mag.getC2()));
            os.write(DmCodes.CRLF);
        }
        if (StringUtil.notNullnotEmpty(mag.getC3())) {
            os.write(stringToWin1250(mag.getC3()));
            os.write(DmCodes.CRLF);
        }

        if (StringUtil.notNullnotEmpty(mag.getD1())) {
            os.write(stringToWin1250(mag.getD1()));
            os.write(DmCodes.CRLF);
        }
        if (StringUtil.notNullnotEmpty(mag.getD2())) {
            os.write(stringToWin1250(mag.getD2()));
            os.write(DmCodes.CRLF);
        }
        if (StringUtil.notNullnotEmpty(mag.getD3())) {
            os.write(stringToWin1250(mag.getD3()));
            os.write(DmCodes.CRLF);
        }
        os.write(DmCodes.CRLF);
        os.write(stringToWin1250("Zamówienie nr: "));
        // The order number joins id, magazyn and the date value with its first two characters
        // dropped. For example, id 17, magazyn 3 and data 12345678 give "ZAM / 17 / 3 / 345678".
        // substring(2) throws if the value has fewer than two characters.
        os.write(stringToWin1250("ZAM / " + dok.getId() + " / " + dok.getMagazyn() + " / " +
                String.valueOf(dok.getData()).substring(2) + " z dnia: " +
                FormatUtil.intToDateString(dok.getData())));
        os.write(DmCodes.CRLF);
        os.write(DmCodes.CRLF);


        os.write(stringToWin1250("Zamawiający: "));

        // Falls back from the full name to the surname, and then to a fixed placeholder when both
        // are empty.
        if (StringUtil.notNullnotEmpty(kli.getPelnaNazwa())) {
            os.write(stringToWin1250(kli.getPelnaNazwa()));
        } else if (StringUtil.notNullnotEmpty(kli.getNazwisko())) {
            os.write(stringToWin1250(kli.getNazwisko()));
        } else {
            os.write("- NAZWA NIEZNANA -".getBytes());
        }
        os.write(DmCodes.CRLF);


        // Postal code, city and street share one line. With code "00-001", no city and street
        // "Polna 1", the line reads "00-001 , Polna 1".
        if (StringUtil.notNullnotEmpty(kli.getPna())) {
            os.write(stringToWin1250(kli.getPna()));
            os.write(stringToWin1250(" "));
        }
        if (StringUtil.notNullnotEmpty(kli.getMiasto())) {
            os.write(stringToWin1250(kli.getMiasto()));
        }
        if (StringUtil.notNullnotEmpty(kli.getUlica())) {
            os.write(stringToWin1250(", " + kli.getUlica()));
        }
        os.write(DmCodes.CRLF);

        if (StringUtil.notNullnotEmpty(kli.getNip())) {
            os.write(stringToWin1250("NIP: " + kli.getNip()));
        } else {
            os.write(stringToWin1250("NIP: -nieznany-"));
        }
        os.write(DmCodes.CRLF);
        os.write(DmCodes.CRLF);
        //-- odbiorca
        if (klio != null) {
            // The recipient block has a name and an address line but no NIP line.
            os.write("Odbiorca: ".getBytes());
            if (StringUtil.notNullnotEmpty(klio.getNazwisko())) {
                os.write(stringToWin1250(klio.getNazwisko()));
            } else {
                os.write("- NAZWA NIEZNANA -".getBytes());
            }
            os.write(DmCodes.CRLF);


            if (StringUtil.notNullnotEmpty(klio.getPna())) {
                os.write(stringToWin1250(klio.getPna()));
                os.write(stringToWin1250(" "));
            }
            if (StringUtil.notNullnotEmpty(klio.getMiasto())) {
                os.write(stringToWin1250(klio.getMiasto()));
            }
            if (StringUtil.notNullnotEmpty(klio.getUlica())) {
                os.write(stringToWin1250(", " + klio.getUlica()));
            }
            os.write(DmCodes.CRLF);
            os.write(DmCodes.CRLF);
        }

        os.write(stringToWin1250("Sposób płatności: "));

        // A term of 0 prints cash payment. "P" prints transfer text and "G" cash text, and any
        // other code prints only the due-date part.
        if (dok.getTermin() == 0) {
            os.write(stringToWin1250("Zapłacono gotówką"));
        } else {

            if ("P".equals(dok.getSposobZaplaty())) {
                os.write(stringToWin1250("Przelew " + dok.getTermin() + "dni "));
            } else if ("G".equals(dok.getSposobZaplaty())) {
                os.write(stringToWin1250("Gotówka " + dok.getTermin() + "dni "));
            }

            os.write(stringToWin1250("płatne do: "));
            // The due date is the order date converted to a date, moved forward by the term in
            // days, and converted back to the int form for formatting. Any failure is logged, and
            // the line ends without a date.
            try {
                os.write(stringToWin1250(FormatUtil.intToDateString(FormatUtil.dateToInt(FormatUtil.addToDate(FormatUtil.intToDate(dok.getData()), dok.getTermin())))));
            } catch (Exception e) {
                Log.e("print", "?", e);
            }
        }
        os.write(DmCodes.CRLF);


        int n = 0;


        // One shared style for numeric cells: right-aligned, overlong text abbreviated with dots,
        // and null cells printed as empty.
        CellStyle style = new CellStyle(CellStyle.HorizontalAlign.RIGHT,
                CellStyle.AbbreviationStyle.DOTS,
                CellStyle.NullStyle.EMPTY_STRING);


        // table output goes to the printer in Win-1250; while skipLine is set, text up to the next line break is dropped
        Appendable sink = new Appendable() {
            // Passes the text on to append(CharSequence) so that skipLine and line-break handling
            // stay in one place.
            @Override
            public Appendable append(CharSequence charSequence, int i, int i1) throws IOException {

                String s = charSequence.toString();
                String s1 = new String(s.toCharArray(), i, i1);
                append(s1);
                return this;
            }

            @Override
            public Appendable append(char c) throws IOException {
                // Single characters take the same path, so a lone '\n' still ends a skipped line.
                append("" + c);
                return this;
            }

            @Override
            public Appendable append(CharSequence charSequence) throws IOException {
                // A chunk with a line break is written with CRLF endings and flushed, and it
                // always clears skipLine. A skipped line still gets its CRLF so the row count on
                // paper is kept.
                if (charSequence.toString().contains("\n")) {

                    if (!skipLine) {
                        os.write(stringToWin1250(charSequence.toString().replace("\n", "\r\n")));
                        os.flush();
                    } else {
                        os.write("\r\n".getBytes());
                        os.flush();
                    }
                    skipLine = false;
                } else {
                    if (!skipLine) {
                        os.write(stringToWin1250(charSequence.toString().replace("\n", "\r\n")));
                    }
                }
                return this;
            }

        };


        os.write(new byte[]{0x0F});
        // Six-column item table writing into the sink.
        StreamingTable streamingTable = new StreamingTable(sink, 6, BorderStyle.CLASSIC, new ShownBorders("...ttttt.."), false, 0);


        // Column widths 2+30+7+8+8+8 give 63 characters of content.
        streamingTable.setColumnWidth(0, 2);
        streamingTable.setColumnWidth(1, 30);
        streamingTable.setColumnWidth(2, 7);
        streamingTable.setColumnWidth(3, 8);
        streamingTable.setColumnWidth(4, 8);
        streamingTable.setColumnWidth(5, 8);

        try {
            // Each logical row spans two table rows of six cells. The two header rows label the
            // matching cells of each item's two rows.
            streamingTable.addCell("Lp");
            streamingTable.addCell("Towar");
            streamingTable.addCell("JM", style);
            streamingTable.addCell("C.Netto", style);
            streamingTable.addCell("VAT", style);
            streamingTable.addCell(" ", style);

            streamingTable.addCell("  ");
            streamingTable.addCell("C.Det.     PKWiU");
            streamingTable.addCell("Ilość", style);
            streamingTable.addCell("W.Netto", style);
            streamingTable.addCell("W.Vat", style);
            streamingTable.addCell("W.Brutto", style);


            // Dash separator row whose lengths match the six column widths.
            streamingTable.addCell(StringUtil.lpad("", '-', 2));
            streamingTable.addCell(StringUtil.lpad("", '-', 30));
            streamingTable.addCell(StringUtil.lpad("", '-', 7));
            streamingTable.addCell(StringUtil.lpad("", '-', 8));
            streamingTable.addCell(StringUtil.lpad("", '-', 8));
            streamingTable.addCell(StringUtil.lpad("", '-', 8));


            // df gives two decimals with no grouping, so 1234.5 prints "1234.50". df0 prints whole
            // numbers only. Both use DecimalFormat's default half-even rounding.
            DecimalFormat df0 = new DecimalFormat("########0");
            DecimalFormat df = new DecimalFormat("########0.00");
            int i = 0;
            for (GenericPozycja p : dok.getPozycje()) {
                i++;

                streamingTable.addCell("" + i, style);
                streamingTable.addCell("" + p.getNazwaTowaru());
                streamingTable.addCell("" + p.getJm(), style);

                // Unit net price is derived from the line value: wartosc 25.00 and ilosc 2 print
                // "12.50".
                streamingTable.addCell("" + df.format(p.getWartosc() / p.getIlosc()), style);
                streamingTable.addCell("" + df0.format(p.getVat()) + " %", style);
                streamingTable.addCell(" ", style);

                streamingTable.addCell(" ", style);
                // kod2, kod3 and kod4 are trimmed and joined by single spaces, so each must be
                // non-null.
                streamingTable.addCell(p.getKod2().trim() + " " + p.getKod3().trim() + " " + p.getKod4().trim());

                streamingTable.addCell("" + df.format(p.getIlosc()), style);
                streamingTable.addCell("" + df.format(p.getWartosc()), style);
                streamingTable.addCell("" + df.format(p.getWartoscVat()), style);
                streamingTable.addCell("" + df.format(p.getWartosc() + p.getWartoscVat()), style);

                if ("01PAP".equals(p.getGrupa())) {
                    n+=p.getIlosc();
                } else if ("02TYT".equals(p.getGrupa())) {
                    n+=p.getIlosc();
                }

            }

            // An IOException from the table is only printed, and the rest of the form is still
            // written.
            streamingTable.finishTable();

        } catch (IOException e) {
            e.printStackTrace();
        }

        os.write(DmCodes.CRLF);

        // Starts the summary table with a clean flag so no leftover skip state drops its first
        // line.
        skipLine = false;

        // Four-column summary: net, rate, VAT and gross per VAT rate.
        streamingTable = new StreamingTable(sink, 4, BorderStyle.CLASSIC, new ShownBorders("t.ttttttt."), false, 36);
        streamingTable.setColumnWidth(0, 8);
        streamingTable.setColumnWidth(1, 4);
        streamingTable.setColumnWidth(2, 8);
        streamingTable.setColumnWidth(3, 8);

        try {
            streamingTable.addCell("Netto", style);
            streamingTable.addCell(" ST ", style);
            streamingTable.addCell("VAT", style);
            streamingTable.addCell("Brutto", style);

            DecimalFormat df0 = new DecimalFormat("########0");
            DecimalFormat df = new DecimalFormat("########0.00");

            HashMap<Double, Double> wartosciNaglowka = new HashMap<Double, Double>();
            // Fills the map with VAT rate as key and net amount as value, taking the order's upust
            // and procentd into account.
            PodliczanieVAT.getWartosciNaglowkaOdNetto(dok.getPozycje(), dok.getUpust(), dok.getProcentd(), wartosciNaglowka);

            // HashMap iteration order is unspecified, so rate rows are not guaranteed any fixed
            // order. VAT per row is net times the rate over 100 rounded to four places, then
            // rounded to two: net 100.00 at 23 gives 23.00 VAT and 123.00 gross.
            for (Map.Entry<Double, Double> e : wartosciNaglowka.entrySet()) {
                streamingTable.addCell("" + df.format(e.getValue()), style);
                streamingTable.addCell(df0.format(e.getKey()) + " %", style);
                // wartosc VAT
                streamingTable.addCell("" + df.format(round(e.getValue() * round(e.getKey() / 100d, 4), 2)), style);
                // wartosc brutto
                streamingTable.addCell("" + df.format(e.getValue() + round(e.getValue() * round(e.getKey() / 100d, 4), 2)), style);
            }

            // The closing row uses the order's stored totals rather than the sum of the rows
            // above, so the two are not forced to agree.
            streamingTable.addCell(df.format(dok.getWartZl()), style);
            streamingTable.addCell(" -- ", style);
            streamingTable.addCell(df.format(dok.getWartVat()), style);
            streamingTable.addCell(df.format(dok.getWartZl() + dok.getWartVat()), style);

            streamingTable.finishTable();

        } catch (IOException e) {
            e.printStackTrace();
        }


        os.write(DmCodes.CRLF);


        // Gross total is wartZl plus wartVat. The same sum is also spelled out in words on the
        // next line.
        os.write(stringToWin1250("Wartość: " + FormatUtil.doubleToCash(dok.getWartZl() + dok.getWartVat()) + " zł"));
        os.write(DmCodes.CRLF);

        os.write(stringToWin1250("Słownie: " + Slownie.procKwotaSlownie(dok.getWartZl() + dok.getWartVat()) + ""));
        os.write(DmCodes.CRLF);


        os.write(DmCodes.CRLF);

        // Shows the user login in parentheses, followed by imieNazwisko.
        os.write(stringToWin1250("Sporządził: (" + this.user + ") " + imieNazwisko));
        os.write(DmCodes.CRLF);
        os.write(DmCodes.CRLF);

        os.write(stringToWin1250("Sporządził: " + StringUtil.lpad(".", '.', 19) + StringUtil.lpad(" ", ' ', 9) + "Zamówił: " + StringUtil.lpad(".", '.', 19)));
        os.write(DmCodes.CRLF);
        os.write(DmCodes.CRLF);

        os.flush();

        // form feed
        if (wierszyPoWydruku <= 0) {
            // Logs the choice, then ends the page with CRLF, a lone CR, a form-feed byte and a
            // space line.
            Log.i("bt", "FORM FEED");
            os.write(DmCodes.CRLF);
            os.write(0x0D);
            os.write(0x0C);
            os.write(" ".getBytes());
            os.write(DmCodes.CRLF);
        } else {
            // Writes one CRLF per configured line; 3 gives three blank lines before the closing
            // space line.
            int k = 0;
            while (k < wierszyPoWydruku) {
                os.write(DmCodes.CRLF);
                k++;
            }
            os.write(" ".getBytes());
            os.write(DmCodes.CRLF);
        }
        // Closes the page opened by BEGIN-PAGE. The final flush pushes it to the device.
        os.write("! U1 END-PAGE ".getBytes());
        os.write(DmCodes.CRLF);

        os.flush();

    }


}
