/*
 * Prints one sales document as a text form for a printer driven by control codes, writing CP852
 * bytes to the given output stream. One call to print writes the whole form in a fixed order:
 * seller header, title and number, buyer and optional receiver, payment terms, and an item table.
 * After those come an optional VAT summary, totals in figures and words, signature lines, an
 * optional receivables list, a paper advance and any lines read from the optional input stream.
 * The ksef flag changes the title, drops the NIP from the third header line, adds a notice and
 * suppresses the VAT summary. Both tables write through an Appendable adapter that shares the
 * skipLine field with print.
 */
package pl.veltanex.mobile.printing.printer.oki3320;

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
import pl.veltanex.mobile.printing.EpsonCodes;
import pl.veltanex.mobile.printing.JFoxMobilePrintForm;
import pl.veltanex.mobile.printing.printer.bix4.DmCodes;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.SplitPaymentTool;
import pl.veltanex.mobile.tools.conv.NumberUtil;
import pl.veltanex.mobile.tools.conv.StringUtil;
import pl.veltanex.mobile.tools.docs.PodliczanieVAT;
import pl.veltanex.mobile.tools.print.Slownie;

/**
 * Form for a single document; the constructor only stores its arguments, and all output happens in
 * print.
 */
public class Oki3320FV implements JFoxMobilePrintForm {
    private final Magaz mag;
    private final Klient kli;
    private final Kliento klio;
    private final Dokument dok;
    private final UserSelectHelper.UserData userData;
    /**
     * Number of blank lines written after the form; zero or a negative value makes print send a
     * form feed instead.
     */
    private final int wierszyPoWydruku;
    /**
     * Handed to NalPrintHelper.print only when the buyer's getkBezTerm() equals "N", ignoring
     * case.
     */
    private final List<Fakturan> naleznosci;
    /**
     * KSeF mode: changes the title, strips the NIP from header line A3, adds the notice paragraph
     * and skips the VAT summary table.
     */
    private final boolean ksef;
    /**
     * Optional trailing text; when not null its lines are copied after the form and the reader
     * wrapping it is closed, which also closes this stream.
     */
    private InputStream is;

    public Oki3320FV(
            InputStream is,
            Magaz mag,
            Klient kli,
            Kliento klio,
            Dokument dok,
            UserSelectHelper.UserData userData,
            int wierszyPoWydruku,
            List<Fakturan> naleznosci, boolean ksef
    ) {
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
            // Sorts the document's own item list in place so the Lp numbers follow the sorted
            // order; any exception is only logged and items keep their stored order.
            Collections.sort(dok.getPozycje());
        } catch (Exception e) {
            Log.d("print", "sort", e);
        }

        // Reset first so bold, justification and pitch left by an earlier job do not carry over,
        // then use 12 characters per inch for the header.
        os.write(EpsonCodes.RESET_TO_DEFAULT);
        os.write(EpsonCodes.SET_12_CPI);


        os.flush();

        // Each header field prints only when non-null and non-empty, so absent fields leave no
        // blank line.
        if (StringUtil.notNullnotEmpty(mag.getA1())) {
            os.write(CharEncoding.stringToCp852(mag.getA1()));
            os.write(EpsonCodes.CRLF);
        }
        if (StringUtil.notNullnotEmpty(mag.getA2())) {
            os.write(CharEncoding.stringToCp852(mag.getA2()));
            os.write(EpsonCodes.CRLF);
        }
        if (StringUtil.notNullnotEmpty(mag.getA3())) {
            if (this.ksef) {
                // The regex removes "NIP:", any spaces after it and the next run of non-space
                // characters. For example, "ul. X 1 NIP: 123-456 tel" becomes "ul. X 1  tel", and
                // trim only strips the ends.
                String replace = mag.getA3().replaceAll("(NIP:\\s*)(\\S+)", "");
                os.write(CharEncoding.stringToCp852(replace.trim()));
            } else {
                os.write(CharEncoding.stringToCp852(mag.getA3()));
            }
            os.write(EpsonCodes.CRLF);
        }
        // The buyer's bank text, when set, replaces the seller's B0 line, so at most one of the
        // two prints.
        if (StringUtil.notNullnotEmpty(kli.getBankk())) {
            os.write(CharEncoding.stringToCp852(kli.getBankk()));
            os.write(EpsonCodes.CRLF);
        } else if (StringUtil.notNullnotEmpty(mag.getB0())) {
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


        os.write(EpsonCodes.CRLF);

        os.write(EpsonCodes.JUST_CNTR);
        if (this.ksef) {
            os.write(CharEncoding.stringToCp852("Specyfikacja sprzedaży nr: "));
        } else {
            os.write(CharEncoding.stringToCp852("Faktura VAT nr: "));
        }
        os.write(EpsonCodes.SET_BOLD);
        // Number is built as type / number / warehouse / year without its first two digits, so a
        // four-digit year keeps its last two; the date is the document date.
        os.write(CharEncoding.stringToCp852(dok.getDok() + " / " + dok.getDokNumer()
                + " / " + dok.getMagazyn() + " / " + String.valueOf(dok.getRok()).substring(2)
                + " z dnia: " + FormatUtil.intToDateString(dok.getData())
        ));
        os.write(EpsonCodes.UNSET_BOLD);
        os.write(EpsonCodes.CRLF);


        os.write(EpsonCodes.JUST_LEFT);

        if (this.ksef) {
            os.write(DmCodes.CRLF);
            // The notice is encoded first and then passed with DmCodes.CRLF and 135 to
            // podzielBajty, so any splitting acts on encoded bytes rather than characters.
            os.write(BinaryTextFormatter
                    .podzielBajty(CharEncoding
                            .stringToCp852("Niniejszy dokument nie stanowi faktury VAT i tym samym nie uprawnia do " +
                                    "obniżenia kwoty podatku VAT należnego o kwotę podatku VAT naliczonego. Faktura " +
                                    "została/zostanie udostępniona za pośrednictwem Krajowego Systemu e Faktur. W " +
                                    "przypadku awarii bądź niedostępności faktura zostanie przekazana w sposób " +
                                    "uzgodniony z nabywcą/w sposób wynikający z OWS"), DmCodes.CRLF, 135));
            os.write(DmCodes.CRLF);
        }

        os.write(EpsonCodes.CRLF);

        os.write(CharEncoding.stringToCp852("Płatnik/Nabywca: "));

        // Name falls back from full name to surname to a fixed placeholder, so this line is never
        // empty.
        if (StringUtil.notNullnotEmpty(kli.getPelnaNazwa())) {
            os.write(CharEncoding.stringToCp852(kli.getPelnaNazwa()));
        } else if (StringUtil.notNullnotEmpty(kli.getNazwisko())) {
            os.write(CharEncoding.stringToCp852(kli.getNazwisko()));
        } else {
            os.write("- NAZWA NIEZNANA -".getBytes());
        }
        os.write(EpsonCodes.CRLF);
        // Postal code, city and street share one line; separators are added only with their field,
        // so a missing city with a street present gives "00-001 , Street".
        if (StringUtil.notNullnotEmpty(kli.getPna())) {
            os.write(CharEncoding.stringToCp852(kli.getPna()));
            os.write(CharEncoding.stringToCp852(" "));
        }
        if (StringUtil.notNullnotEmpty(kli.getMiasto())) {
            os.write(CharEncoding.stringToCp852(kli.getMiasto()));
        }
        if (StringUtil.notNullnotEmpty(kli.getUlica())) {
            os.write(CharEncoding.stringToCp852(", " + kli.getUlica()));
        }

        os.write(EpsonCodes.CRLF);
        if (StringUtil.notNullnotEmpty(kli.getNip())) {
            // The presence check uses getNip(), but the printed text comes from getNip(this.ksef).
            os.write(CharEncoding.stringToCp852("NIP: " + kli.getNip(this.ksef)));
        } else {
            os.write(CharEncoding.stringToCp852("NIP: -nieznany-"));
        }
        os.write(EpsonCodes.CRLF);


        os.write(EpsonCodes.CRLF);


        // Receiver block appears only when a receiver was given and has no NIP line.
        if (klio != null) {
            os.write("Odbiorca: ".getBytes());
            if (StringUtil.notNullnotEmpty(klio.getNazwisko())) {
                os.write(CharEncoding.stringToCp852(klio.getNazwisko()));
            } else {
                os.write("- NAZWA NIEZNANA -".getBytes());
            }
            os.write(EpsonCodes.CRLF);
            if (StringUtil.notNullnotEmpty(klio.getPna())) {
                os.write(CharEncoding.stringToCp852(klio.getPna()));
                os.write(CharEncoding.stringToCp852(" "));
            }
            if (StringUtil.notNullnotEmpty(klio.getMiasto())) {
                os.write(CharEncoding.stringToCp852(klio.getMiasto()));
            }
            if (StringUtil.notNullnotEmpty(klio.getUlica())) {
                os.write(CharEncoding.stringToCp852(", " + klio.getUlica()));
            }
            os.write(EpsonCodes.CRLF);

            os.write(EpsonCodes.CRLF);
        }


        // Delivery date is always printed as the document date.
        os.write(CharEncoding.stringToCp852(
                "Data dostawy: " + FormatUtil.intToDateString(dok.getData())));
        os.write(EpsonCodes.CRLF);



        os.write(CharEncoding.stringToCp852("Sposób płatności: "));
        os.write(EpsonCodes.SET_BOLD);

        // A term of zero means paid in cash and skips the due date, split-payment note, interest
        // notice and factoring annotation.
        if (dok.getTermin() == 0) {
            os.write(CharEncoding.stringToCp852("Zapłacono gotówką"));
        } else {

            // "P" prints a bank transfer and "G" prints cash. Any other code prints nothing before "płatne do:".
            if ("P".equals(dok.getSposobZaplaty())) {
                os.write(CharEncoding.stringToCp852("Przelew " + dok.getTermin() + "dni "));
            } else if ("G".equals(dok.getSposobZaplaty())) {
                os.write(CharEncoding.stringToCp852("Gotówka " + dok.getTermin() + "dni "));
            }

            // Bold is cleared so the "płatne do:" label prints normal while the date after it is
            // bold again.
            os.write(EpsonCodes.UNSET_BOLD);

            os.write(CharEncoding.stringToCp852("płatne do: "));
            os.write(EpsonCodes.SET_BOLD);

            try {
                // Due date is the document date plus the term (shown above as days) through int,
                // Date and back to int; on failure only the date is omitted.
                os.write(CharEncoding.stringToCp852(FormatUtil.intToDateString(FormatUtil.dateToInt(FormatUtil.addToDate(FormatUtil.intToDate(dok.getData()), dok.getTermin())))));
            } catch (Exception e) {
                Log.e("print", "?", e);
            }

            // The split-payment note goes on the due-date line, still in bold, when
            // SplitPaymentTool reports it for these items and this gross total.
            boolean splitPaymentFv = SplitPaymentTool.isSplitFv(dok.getPozycje(), dok.getBrutto());

            if(splitPaymentFv){
                os.write(CharEncoding.stringToCp852("- mechanizm podzielonej płatności"));
            }


            os.write(EpsonCodes.UNSET_BOLD);

            os.write(DmCodes.CRLF);

            os.write(CharEncoding.stringToCp852("Po upływie ww. terminu płatności będą naliczane odsetki ustawowe za opóźnienia w transakcjach handlowych."));

            try {
                // Factoring annotation prints on its own line only when non-null; any exception
                // reading it is logged and skipped.
                if (kli.getAdnotacjaFaktoring() != null) {
                    os.write(DmCodes.CRLF);
                    os.write(CharEncoding.stringToCp852(kli.getAdnotacjaFaktoring()));
                }
            } catch (Exception e) {
                Log.e("print", "?", e);
            }
        }


        // Needed because the cash branch sets bold at the start of the payment line and never
        // clears it.
        os.write(EpsonCodes.UNSET_BOLD);

        os.write(EpsonCodes.CRLF);


        // Right-aligned numeric style; text wider than its column is cut with dots and a null cell
        // prints as an empty string.
        final CellStyle style = new CellStyle(
                CellStyle.HorizontalAlign.RIGHT,
                CellStyle.AbbreviationStyle.DOTS,
                CellStyle.NullStyle.EMPTY_STRING
        );

        // Adapter through which both tables write. Text is encoded to CP852 with each newline
        // turned into CRLF, and the stream is flushed after each chunk that ends a line. While
        // skipLine is set, everything up to the first chunk with a newline is replaced by one bare
        // CRLF, and the flag is then cleared.
        final Appendable o = new Appendable() {
            public Appendable append(CharSequence charSequence, int i, int i1) throws IOException {
                append(new String(charSequence.toString().toCharArray(), i, i1));
                return this;
            }

            // A single character is forwarded as a one-character string, so it goes through the
            // same skipLine and encoding handling.
            public Appendable append(char c) throws IOException {
                append("" + c);
                return this;
            }

            public Appendable append(CharSequence charSequence) throws IOException {
                // Only chunks with a newline end a line, so only they flush and only they can
                // clear skipLine.
                if (charSequence.toString().contains("\n")) {

                    if (!skipLine) {
                        os.write(CharEncoding.stringToCp852(charSequence.toString().replace("\n", "\r\n")));
                        os.flush();
                    } else {
                        os.write("\r\n".getBytes());
                        os.flush();
                    }
                    skipLine = false;
                } else {
                    if (!skipLine) {
                        os.write(CharEncoding.stringToCp852(charSequence.toString().replace("\n", "\r\n")));
                    }
                }

                return this;
            }
        };
        // The table is set in 10 CPI condensed; together the twelve columns below take 124
        // characters before borders.
        os.write(EpsonCodes.SET_10_CPI);
        os.write(EpsonCodes.UNSET_BOLD);
        // SI: condensed printing for the item table
        os.write(new byte[]{0x0F});
        // Twelve columns with a classic border around the header and between columns.
        StreamingTable table = new StreamingTable(
                o,
                12, BorderStyle.CLASSIC, ShownBorders.SURROUND_HEADER_AND_COLUMNS, false, 0);
        table.setColumnWidth(0, 2);

        table.setColumnWidth(1, 33);
        table.setColumnWidth(2, 14);
        table.setColumnWidth(3, 6);
        table.setColumnWidth(4, 8);
        table.setColumnWidth(5, 4);
        table.setColumnWidth(6, 10);
        table.setColumnWidth(7, 10);
        table.setColumnWidth(8, 11);
        table.setColumnWidth(9, 4);
        table.setColumnWidth(10, 11);
        table.setColumnWidth(11, 11);

        // Total quantity over all items, plus separate totals for groups 01PAP and 02TYT; other
        // groups count only in the total.
        double iloscPap = 0, iloscTyt = 0, ilosc = 0;
        try {

            // Header cells follow column order; every item below adds exactly twelve cells in the
            // same order so rows stay aligned.
            table.addCell("Lp");
            table.addCell("Towar");
            table.addCell("PKWiU");
            table.addCell("C.Det");
            table.addCell("Ilość");
            table.addCell("JM");
            table.addCell("Cena netto", style);
            table.addCell(" C. brutto", style);
            table.addCell("Wart.Netto", style);
            table.addCell(" VAT", style);
            table.addCell("Wart.Vat", style);
            table.addCell("Wart.Brutto", style);
            // No grouping separators; for example, 1234.5 formats as "1234.50" and a rate of 23.0
            // as "23".
            DecimalFormat dfInt = new DecimalFormat("########0"),
                    dfDouble = new DecimalFormat("########0.00");

            int ch = 0;

            for (GenericPozycja b : dok.getPozycje()) {

                // Post-increment plus one gives 1-based numbering: the first item has ch 0 and
                // prints "1".
                table.addCell(ch++ + 1 + "", style);

                table.addCell(b.getNazwaTowaru());

                String pkwiu = b.getPkwiu();

                if (pkwiu != null) {
                    pkwiu = pkwiu.trim();
                }

                table.addCell(pkwiu);

                String kod2 = b.getKod2();

                if (kod2 != null) {
                    kod2 = kod2.trim();
                }

                // Trimmed secondary code; a null value prints empty because of the style's null
                // rule.
                table.addCell(kod2, style);
                table.addCell(dfDouble.format(b.getIlosc()), style);
                table.addCell(b.getJm());

                // Unit prices are derived rather than stored. For example, net 100, VAT 23 and
                // quantity 4 give 25.00 net and 30.75 gross. A zero quantity does not throw
                // because the division is in double.
                table.addCell(dfDouble.format((b.getWartosc() / b.getIlosc())), style);
                table.addCell(dfDouble.format((b.getWartosc() + b.getWartoscVat()) / b.getIlosc()), style);
                table.addCell(dfDouble.format(b.getWartosc()), style);
                table.addCell(dfInt.format(b.getVat()) + " %", style);
                table.addCell(dfDouble.format(b.getWartoscVat()), style);
                table.addCell(dfDouble.format(b.getWartosc() + b.getWartoscVat()), style);

                ilosc += b.getIlosc();

                // Group codes must match exactly, including case.
                if ("01PAP".equals(b.getGrupa())) {
                    iloscPap += b.getIlosc();
                } else if ("02TYT".equals(b.getGrupa())) {
                    iloscTyt += b.getIlosc();
                }

            }


            // Writes the closing border; an IOException from the table is printed and the rest of
            // the form still prints.
            table.finishTable();

        } catch (IOException e) {
            e.printStackTrace();
        }

        if (!this.ksef) {
            // Set before the summary table so its first output line prints as a blank line.
            skipLine = true;

            // The four widths 11, 4, 11 and 11 match the last four item columns (net value, rate,
            // VAT, gross).
            table = new StreamingTable(
                    o,
                    4, BorderStyle.CLASSIC, new ShownBorders("..tttttttt"), false, 95);

            table.setColumnWidth(0, 11);
            table.setColumnWidth(1, 4);
            table.setColumnWidth(2, 11);
            table.setColumnWidth(3, 11);

            try {
                DecimalFormat dfInt = new DecimalFormat("########0"),
                        dfDouble = new DecimalFormat("########0.00");

                // Filled by PodliczanieVAT with rate as key and net value as value; HashMap
                // iteration gives the rate rows no fixed order.
                HashMap<Double, Double> stawki = new HashMap<Double, Double>();

                PodliczanieVAT.getWartosciNaglowkaOdNetto(dok.getPozycje(), dok.getUpust(), dok.getProcentd(), stawki);

                for (Map.Entry<Double, Double> stawkaVat : stawki.entrySet()) {

                    table.addCell(dfDouble.format(stawkaVat.getValue()), style);
                    table.addCell(dfInt.format(stawkaVat.getKey()) + " %", style);

                    // VAT per rate is net times the rate/100 rounded to four places, then rounded
                    // to two. For example, net 33.33 at 8 gives 2.6664, which becomes 2.67, with
                    // gross 36.00.
                    table.addCell(dfDouble.format(NumberUtil.round(stawkaVat.getValue() * NumberUtil.round(stawkaVat.getKey() / 100d, 4), 2)), style);
                    table.addCell(dfDouble.format(stawkaVat.getValue() + NumberUtil.round(stawkaVat.getValue() * NumberUtil.round(stawkaVat.getKey() / 100d, 4), 2)), style);

                }


                // The total row comes from the document header values, not from a sum of the rate
                // rows above.
                table.addCell(dfDouble.format(dok.getWartZl()), style);
                table.addCell(" -- ", style);
                table.addCell(dfDouble.format(dok.getWartVat()), style);
                table.addCell(dfDouble.format(dok.getWartZl() + dok.getWartVat()), style);


                table.finishTable();

            } catch (IOException e1) {
                e1.printStackTrace();
            }

        }


        // DC2: cancel condensed printing
        os.write(new byte[]{0x12});



        // Back to 12 CPI for the footer after condensed mode has been cancelled.
        os.write(EpsonCodes.SET_12_CPI);
        os.write(EpsonCodes.CRLF);
        os.write(CharEncoding.stringToCp852("Łączna ilość: " + FormatUtil.doubleToCash(ilosc) + "  PAP: " + FormatUtil.doubleToCash(iloscPap) + "  TYT: " + FormatUtil.doubleToCash(iloscTyt)));

        os.write(EpsonCodes.CRLF);
        os.write(EpsonCodes.CRLF);

        os.write(EpsonCodes.SET_BOLD);

        // Same zero-term rule as the payment section picks the wording; the amount is header net
        // plus header VAT.
        if (dok.getTermin() == 0) {
            os.write(CharEncoding.stringToCp852("Zapłacono: " + FormatUtil.doubleToCash(dok.getWartZl() + dok.getWartVat()) + " zł"));
        } else {
            os.write(CharEncoding.stringToCp852("Do zapłaty: " + FormatUtil.doubleToCash(dok.getWartZl() + dok.getWartVat()) + " zł"));
        }

        os.write(EpsonCodes.UNSET_BOLD);

        os.write(EpsonCodes.CRLF);

        // The same gross amount, spelled out in words.
        os.write(CharEncoding.stringToCp852("Słownie: " + Slownie.procKwotaSlownie(dok.getWartZl() + dok.getWartVat())));

        os.write(EpsonCodes.CRLF);
        os.write(EpsonCodes.CRLF);

        // A null user name or full name prints as the text "null" through string concatenation.
        os.write(CharEncoding
                .stringToCp852("Sporządził: (" + userData.getUserName() + ") " + userData.getImieNaziwsko()));

        os.write(EpsonCodes.CRLF);

        if (StringUtil.notNullnotEmpty(userData.getTel())) {
            os.write(CharEncoding.stringToCp852("Telefon: " + userData.getTel()));
            os.write(EpsonCodes.CRLF);
        }

        os.write(EpsonCodes.JUST_CNTR);

        os.write(DmCodes.CRLF);
        os.write(CharEncoding.stringToCp852(StringUtil.lpad("", ' ', 42) + "Potwierdzam odbiór ilościowo"));
        os.write(DmCodes.CRLF);
        os.write(CharEncoding.stringToCp852(StringUtil.lpad("", ' ', 42) + "-jakościowy towaru i faktury"));
        os.write(DmCodes.CRLF);
        os.write(DmCodes.CRLF);
        os.write(DmCodes.CRLF);
        os.write(DmCodes.CRLF);
        os.write(CharEncoding.stringToCp852("Sporządził: " + StringUtil.lpad(".", '.', 20)
                + StringUtil.lpad(" ", ' ', 10) + "Odebrał: " + StringUtil.lpad(".", '.', 20)));

        os.write(EpsonCodes.CRLF);
        os.write(EpsonCodes.JUST_LEFT);
        os.write(EpsonCodes.CRLF);
        os.write(DmCodes.CRLF);
        // This notice prints on every form, in both modes.
        os.write(CharEncoding.stringToCp852("UWAGA! WAŻNA INFORMACJA,  KSEF OD 01.02.2026 roku."));
        os.write(DmCodes.CRLF);
        os.write(BinaryTextFormatter
                .podzielBajty(CharEncoding
                        .stringToCp852("Informujemy, że nasza firma od 1 lutego 2026 r. " +
                                "ma obowiązek wystawiania faktur w KSeF, w związku z tym " +
                                "wszystkie faktury od 1 lutego 2026 r. nasi kontrahenci są " +
                                "zobowiązani pobierać bezpośrednio z KSeF."), DmCodes.CRLF, 135));
        os.write(DmCodes.CRLF);


        os.flush();


        // equalsIgnoreCase returns false for null, so a missing flag prints no receivables.
        if ("N".equalsIgnoreCase(kli.getkBezTerm())) {
            NalPrintHelper.print(os, this.naleznosci);
        }

        // Paper advance: with no line count, a CR and form feed eject the page; otherwise the set
        // number of blank lines is fed. Both end with a line holding one space.
        if (wierszyPoWydruku <= 0) {
            Log.i("bt", "FORM FEED");

            os.write(EpsonCodes.CRLF);
            // CR followed by form feed
            os.write(13);
            os.write(12);
            os.write(" ".getBytes());
            os.write(EpsonCodes.CRLF);

        } else {
            for (int i = 0; i < wierszyPoWydruku; i++) {
                os.write(EpsonCodes.CRLF);
            }

            os.write(" ".getBytes());
            os.write(EpsonCodes.CRLF);

        }

        // Each line is read as UTF-8, has its terminator removed by readLine, then is written in
        // CP852 with CRLF and flushed.
        if (is != null) {
            BufferedReader r = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String l;
            while (null != (l = r.readLine())) {
                os.write(CharEncoding.stringToCp852(l));
                os.write(EpsonCodes.CRLF);
                os.flush();
            }
            r.close();
        }

        os.flush();
    }

    /**
     * State shared by print and the table adapter; print sets it before the summary table and the
     * adapter clears it at the first chunk with a newline.
     */
    boolean skipLine = false;
}
