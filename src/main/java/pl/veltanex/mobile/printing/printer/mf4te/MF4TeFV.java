/*
 * Prints one sales document to a printer byte stream as CP852 text: a regular VAT invoice, or a
 * sales specification with a disclaimer when ksef is set. The constructor only stores its inputs,
 * and print writes everything in one pass. That pass covers the seller header, the buyer and
 * optional recipient, payment terms, an item table and, for invoices only, a VAT summary table. It
 * then writes totals, signature lines, a fixed notice, the paper feed and any text from the input
 * stream. Both tables stream through one anonymous Appendable that encodes text, turns line ends
 * into CRLF and reads the shared skipLine flag.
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
import pl.veltanex.mobile.db.helpers.UserSelectHelper;
import pl.veltanex.mobile.printing.BinaryTextFormatter;
import pl.veltanex.mobile.printing.CharEncoding;
import pl.veltanex.mobile.printing.JFoxMobilePrintForm;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.SplitPaymentTool;
import pl.veltanex.mobile.tools.conv.NumberUtil;
import pl.veltanex.mobile.tools.conv.StringUtil;
import pl.veltanex.mobile.tools.docs.PodliczanieVAT;
import pl.veltanex.mobile.tools.print.Slownie;

/**
 * Each instance holds everything one print needs; print sorts dok's item list in place, so the
 * caller's list order changes as a side effect.
 */
public class MF4TeFV implements JFoxMobilePrintForm {

    /**
     * While true, the table Appendable drops text that has no newline and replaces a chunk
     * containing a newline with a bare CRLF; every newline chunk sets it back to false.
     */
    boolean skipLine = false;
    /**
     * Optional source whose UTF-8 lines are copied to the printer after the paper feed; null skips
     * that step, and print closes it through the reader once all lines are copied.
     */
    private InputStream is;
    private final Magaz mag;
    private final Klient kli;
    private final Kliento klio;
    private final Dokument dok;
    private final UserSelectHelper.UserData userData;
    /**
     * Number of blank CRLF lines fed after the form; zero or less sends a form feed instead.
     */
    private final int wierszyPoWydruku;
    /**
     * Passed on to NalPrintHelper.print only when the client's getkBezTerm() returns "N".
     */
    private final List<Fakturan> naleznosci;
    /**
     * Switches to a sales specification: strips the NIP from header line A3, adds a disclaimer
     * paragraph, is passed to kli.getNip, and omits the VAT summary table.
     */
    private final boolean ksef;

    /**
     * Stores references only; print dereferences mag, kli, dok and userData without checks, so
     * they must be non-null, while klio and is are null-checked.
     */
    public MF4TeFV(final InputStream is, final Magaz m, final Klient kli,
                   final Kliento klio, final Dokument dok, final UserSelectHelper.UserData userData,
                   final int wierszyPoWydruku, final List<Fakturan> naleznosci,
                   final boolean ksef) {
        this.is = is;
        this.mag = m;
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
        // Sorts the item list by its natural order before numbering; a failure is logged and
        // printing continues with the existing order.
        try {
            Collections.sort(dok.getPozycje());
        } catch (final Exception e) {
            Log.d("print", "sort", e);
        }
        // Reset comes first so any earlier printer state is cleared, then the code page is
        // selected so every later stringToCp852 byte prints as the intended character.
        os.write(DmCodes.RESET_TO_DEFAULT);
        os.write(DmCodes.SELECT_CP852);

        os.flush();
        // Each non-empty warehouse header field gets its own line; null or empty fields are
        // skipped without leaving a blank line.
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
                // Removes "NIP:", the whitespace after it and the next non-space token, e.g.
                // "Firma NIP: 123-456 Kraków" becomes "Firma  Kraków"; trim only removes spaces at
                // the ends.
                String n = mag.getA3().replaceAll("(NIP:\\s*)(\\S+)", "").trim();
                os.write(CharEncoding.stringToCp852(n));
            } else
                os.write(CharEncoding.stringToCp852(mag.getA3()));
            os.write(DmCodes.CRLF);
        }
        // The client's bank line takes precedence; the warehouse B0 line prints only when the
        // client has none.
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

        os.write(DmCodes.CRLF);
        if (ksef)
            os.write(CharEncoding.stringToCp852("Specyfikacja sprzeda\u017cy nr: "));
        else
            os.write(CharEncoding.stringToCp852("Faktura VAT nr: "));
        // The number reads dok / dokNumer / magazyn / two-digit year; substring(2) turns 2024 into
        // "24", and a year shorter than two digits throws here.
        os.write(CharEncoding.stringToCp852(dok.getDok() + " / "
                + dok.getDokNumer() + " / " + dok.getMagazyn() + " / "
                + String.valueOf(dok.getRok()).substring(2) + " z dnia: "
                + FormatUtil.intToDateString(dok.getData())));
        os.write(DmCodes.CRLF);
        if (ksef) {
            os.write(DmCodes.CRLF);
            // The disclaimer is encoded first, so podzielBajty works on CP852 bytes, with CRLF and
            // 82 as its arguments; the result is written as one block.
            byte[] b = BinaryTextFormatter.podzielBajty(CharEncoding
                            .stringToCp852("Niniejszy dokument nie stanowi faktury VAT i tym samym nie uprawnia do obniżenia kwoty podatku VAT należnego o kwotę podatku VAT naliczonego. " +
                                    "Faktura została/zostanie udostępniona za pośrednictwem Krajowego Systemu e Faktur. W przypadku awarii bądź niedostępności faktura zostanie przekazana w sposób uzgodniony z nabywcą/w sposób wynikający z OWS"), DmCodes.CRLF,
                    82);
            os.write(b);
            os.write(DmCodes.CRLF);
        }
        os.write(DmCodes.CRLF);
        // The buyer name falls back from full name to surname to a fixed placeholder; the
        // placeholder uses getBytes() instead of stringToCp852, and being plain ASCII it gives the
        // same bytes.
        os.write(CharEncoding.stringToCp852("P\u0142atnik/Nabywca: "));
        if (StringUtil.notNullnotEmpty(kli.getPelnaNazwa())) {
            os.write(CharEncoding.stringToCp852(kli.getPelnaNazwa()));
        } else if (StringUtil.notNullnotEmpty(kli.getNazwisko())) {
            os.write(CharEncoding.stringToCp852(kli.getNazwisko()));
        } else {
            os.write(("- NAZWA NIEZNANA -").getBytes());
        }
        os.write(DmCodes.CRLF);
        // Postcode, a space, city and ", street" share one line and missing parts are left out,
        // e.g. no postcode with city "Kraków" and street "Długa 1" prints "Kraków, Długa 1".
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
        os.write(DmCodes.CRLF);
        // The emptiness check uses getNip() while the printed value comes from getNip(ksef).
        if (StringUtil.notNullnotEmpty(kli.getNip())) {
            os.write(CharEncoding.stringToCp852("NIP: " + kli.getNip(ksef)));
        } else {
            os.write(CharEncoding.stringToCp852("NIP: -nieznany-"));
        }
        os.write(DmCodes.CRLF);
        os.write(DmCodes.CRLF);
        // The recipient block prints only when a separate Kliento was supplied; it follows the
        // buyer layout but has no full-name fallback and no NIP line.
        if (klio != null) {
            os.write("Odbiorca: ".getBytes());
            if (StringUtil.notNullnotEmpty(klio.getNazwisko())) {
                os.write(CharEncoding.stringToCp852(klio.getNazwisko()));
            } else {
                os.write(("- NAZWA NIEZNANA -").getBytes());
            }
            os.write(DmCodes.CRLF);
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
            os.write(DmCodes.CRLF);
            os.write(DmCodes.CRLF);
        }
        // The delivery date printed is the document date itself.
        os.write(CharEncoding.stringToCp852("Data dostawy: "
                + FormatUtil.intToDateString(dok.getData())));
        os.write(DmCodes.CRLF);
        os.write(CharEncoding.stringToCp852("Spos\u00f3b p\u0142atno\u015bci: "));
        // A termin of zero prints paid-in-cash wording and skips the due date; the same test later
        // picks "Zapłacono" or "Do zapłaty" and adds the cash receipt line.
        if (dok.getTermin() == 0) {
            os.write(CharEncoding.stringToCp852("Zap\u0142acono got\u00f3wk\u0105"));
        } else {
            // "P" prints a bank transfer and "G" prints cash. Any other code prints no method before "płatne do".
            if ("P".equals(dok.getSposobZaplaty())) {
                os.write(CharEncoding.stringToCp852("Przelew "
                        + dok.getTermin() + "dni "));
            } else if ("G".equals(dok.getSposobZaplaty())) {
                os.write(CharEncoding.stringToCp852("Got\u00f3wka "
                        + dok.getTermin() + "dni "));
            }
            os.write(CharEncoding.stringToCp852("p\u0142atne do: "));
            // The due date is the document date passed through FormatUtil.addToDate with termin;
            // on any conversion failure the date is left out, the failure is logged and the rest
            // of the line still prints.
            try {
                os.write(CharEncoding.stringToCp852(FormatUtil.intToDateString(FormatUtil.dateToInt(
                        FormatUtil.addToDate(FormatUtil.intToDate(dok.getData()), dok.getTermin()))
                )));
            } catch (final Exception e) {
                Log.e("print", "?", e);
            }
            // The split-payment note is appended to the same line, after the due date, when
            // SplitPaymentTool decides so from the items and the gross total.
            if (SplitPaymentTool.isSplitFv(dok.getPozycje(), dok.getBrutto()))
                os.write(CharEncoding
                        .stringToCp852("- mechanizm podzielonej płatności"));

            os.write(DmCodes.CRLF);
            os.write(CharEncoding
                    .stringToCp852("Po up\u0142ywie ww. terminu p\u0142atno\u015bci b\u0119d\u0105 naliczane odsetki ustawowe za op\u00f3\u017anienia w transakcjach handlowych."));
            // The factoring annotation goes on its own line below the interest notice; an
            // exception here is only logged so the form keeps printing.
            try {
                if (kli.getAdnotacjaFaktoring() != null) {
                    os.write(DmCodes.CRLF);
                    os.write(CharEncoding.stringToCp852(kli
                            .getAdnotacjaFaktoring()));
                }
            } catch (Exception e) {
                Log.e("print", "?", e);
            }
        }
        os.write(DmCodes.CRLF);

        // Right-aligned style for the numeric columns; values too long for a cell are shortened
        // with dots and null cells print empty.
        final CellStyle style = new CellStyle(
                CellStyle.HorizontalAlign.RIGHT,
                CellStyle.AbbreviationStyle.DOTS, CellStyle.NullStyle.EMPTY_STRING);

        // Writes the table text to the printer in CP852, converting line ends to CRLF
        final Appendable o = new Appendable() {

            // The ranged append copies chars from start to end - 1 into a String and passes it to
            // append(CharSequence), so every overload shares the newline and skipLine handling.
            @Override
            public Appendable append(CharSequence csq, int start, int end)
                    throws IOException {

                append(new String(csq.toString().toCharArray(), start, end - start));
                return this;
            }

            @Override
            public Appendable append(char c) throws IOException {
                // Single chars take the same path, so a lone '\n' writes a CRLF and flushes the
                // stream.
                this.append("" + c);
                return this;
            }

            @Override
            public Appendable append(CharSequence csq) throws IOException {
                // A chunk containing a newline is flushed right after writing, so each finished
                // table line reaches the printer immediately; chunks without a newline are written
                // but not flushed.
                if (csq.toString().contains("\n")) {

                    if (!skipLine) {
                        os.write(CharEncoding.stringToCp852(csq.toString()
                                .replace("\n", "\r\n")));
                        os.flush();
                    } else {

                        // With skipLine set, the chunk's text is dropped and only the line break
                        // is kept.
                        os.write("\r\n".getBytes());
                        os.flush();
                    }
                    // Reset after every newline chunk, so a skip lasts at most until the next line
                    // break.
                    skipLine = false;

                } else {

                    if (!skipLine) {
                        os.write(CharEncoding.stringToCp852(csq.toString()
                                .replace("\n", "\r\n")));
                    }
                }
                return this;
            }
        };
        os.write(new byte[]{0xf});
        // Six columns of widths 2, 33, 8, 11, 11 and 11; each item fills two rows of six cells, so
        // cells must always be added in multiples of six or later rows shift columns.
        final StreamingTable table = new StreamingTable(o, 6,
                BorderStyle.CLASSIC, new ShownBorders("...ttttttt"), false, 0);
        table.setColumnWidth(0, 2);
        table.setColumnWidth(1, 33);
        table.setColumnWidth(2, 8);
        table.setColumnWidth(3, 11);
        table.setColumnWidth(4, 11);
        table.setColumnWidth(5, 11);
        double ilPap = 0d;
        double ilTyt = 0d;
        double sumIl = 0d;
        try {
            // The first header row labels the first row of each item, and the second header row,
            // starting with a blank under Lp, labels its second row.
            table.addCell("Lp");
            table.addCell("Towar");
            table.addCell("JM");
            table.addCell("Cena Netto", style);
            table.addCell(" VAT", style);

            table.addCell("Wart.Brutto", style);
            table.addCell("  ");
            table.addCell("C.Det.     PKWiU");
            table.addCell("Ilo\u015b\u0107");
            table.addCell("Wart.Netto", style);
            table.addCell("Wart.Vat", style);
            table.addCell(" ", style);
            // Dashed rules exactly as wide as each column separate the headers from the items.
            table.addCell(StringUtil.lpad("", '-', 2));
            table.addCell(StringUtil.lpad("", '-', 33));
            table.addCell(StringUtil.lpad("", '-', 8));
            table.addCell(StringUtil.lpad("", '-', 11));
            table.addCell(StringUtil.lpad("", '-', 11));
            table.addCell(StringUtil.lpad("", '-', 11));
            // iloscFormat shows whole numbers and is used for the VAT rate, e.g. 7.5 prints "8 %"
            // under DecimalFormat's half-even rounding; cenaFormat always shows two decimals.
            final DecimalFormat iloscFormat = new DecimalFormat("########0");
            final DecimalFormat cenaFormat = new DecimalFormat("########0.00");
            int i = 0;
            for (final GenericPozycja p : dok.getPozycje()) {

                i++;
                table.addCell(i + "", style);
                table.addCell(p.getNazwaTowaru());
                table.addCell(p.getJm(), style);
                // The unit net price is derived as value over quantity, e.g. 25.00 / 4 = 6.25; a
                // zero quantity gives a non-finite double rather than an exception.
                table.addCell(cenaFormat.format(p.getWartosc() / p.getIlosc()),
                        style);
                table.addCell(iloscFormat.format(p.getVat()) + " %", style);
                // The first item row has only five data cells, so these two blanks fill column 6
                // of row one and column 1 of row two.
                table.addCell(" ", style);
                table.addCell(" ", style);
                String pkwiu = p.getPkwiu();
                if (pkwiu != null) {
                    pkwiu = pkwiu.trim();
                }
                // PKWiU is blanked for VAT rates of 22 or more; below that rate a null pkwiu
                // reaches the concatenation and prints as "null".
                if (p.getVat() >= 22) {
                    pkwiu = "";
                }
                // kod2, kod3 and kod4 are trimmed without a null check, so each must be non-null.
                table.addCell(p.getKod2().trim() + " " + p.getKod3().trim()
                        + " " + p.getKod4().trim() + "  " + pkwiu);

                table.addCell(cenaFormat.format(p.getIlosc()), style);
                table.addCell(cenaFormat.format(p.getWartosc()), style);
                table.addCell(cenaFormat.format(p.getWartoscVat()), style);
                table.addCell(
                        cenaFormat.format(p.getWartosc() + p.getWartoscVat()),
                        style);
                // Every item adds to sumIl; only groups "01PAP" and "02TYT" also add to their own
                // counters, so items of other groups count only in the overall total.
                sumIl += p.getIlosc();
                if ("01PAP".equals(p.getGrupa())) {
                    ilPap += p.getIlosc();
                } else if ("02TYT".equals(p.getGrupa())) {
                    ilTyt += p.getIlosc();
                }

            }
            // finishTable closes the table; an IOException anywhere in it is printed and printing
            // goes on with the summary.
            table.finishTable();

        } catch (final IOException e) {
            e.printStackTrace();

        }
        if (!ksef) {
            skipLine = false;
            // Four columns of widths 11, 4, 11 and 11 hold one row per VAT rate followed by a
            // total row.
            final StreamingTable table1 = new StreamingTable(o, 4,
                    BorderStyle.CLASSIC, new ShownBorders("t.tttttttt"), false, 41);
            table1.setColumnWidth(0, 11);
            table1.setColumnWidth(1, 4);
            table1.setColumnWidth(2, 11);
            table1.setColumnWidth(3, 11);
            try {
                table1.addCell("Netto", style);
                table1.addCell(" ST ", style);
                table1.addCell("VAT", style);
                table1.addCell("Brutto", style);
                final DecimalFormat iloscFormat = new DecimalFormat("########0");
                final DecimalFormat cenaFormat = new DecimalFormat(
                        "########0.00");
                // The map is filled with the VAT rate as key and the net amount as value; being a
                // HashMap, the rate rows print in no fixed order.
                final HashMap<Double, Double> wartosci = new HashMap<Double, Double>();
                PodliczanieVAT.getWartosciNaglowkaOdNetto(dok.getPozycje(),
                        dok.getUpust(), dok.getProcentd(), wartosci);
                for (final Map.Entry<Double, Double> e : wartosci.entrySet()) {
                    table1.addCell(cenaFormat.format(e.getValue()), style);
                    table1.addCell(iloscFormat.format(e.getKey()) + " %", style);
                    // VAT per rate is net times the rate, with the rate rounded to 4 places and
                    // the product to 2, e.g. net 100.05 at 23 gives 100.05 * 0.23 = 23.0115,
                    // printed 23.01, and gross 123.06.
                    table1.addCell(
                            cenaFormat.format(NumberUtil.round(e.getValue()
                                    * NumberUtil.round(e.getKey() / 100, 4), 2)), style);
                    table1.addCell(
                            cenaFormat.format(e.getValue()
                                    + NumberUtil.round(e.getValue()
                                    * NumberUtil.round(e.getKey() / 100, 4), 2)), style);
                }
                // The total row uses the document's stored totals rather than the sums of the rows
                // above.
                table1.addCell(cenaFormat.format(dok.getWartZl()), style);
                table1.addCell(" -- ", style);
                table1.addCell(cenaFormat.format(dok.getWartVat()), style);
                table1.addCell(
                        cenaFormat.format(dok.getWartZl() + dok.getWartVat()),
                        style);
                table1.finishTable();
            } catch (IOException e) {
                e.printStackTrace();
            }
            os.write(DmCodes.CRLF);
        }
        // Uses the totals gathered in the item loop, e.g. a PAP item of 3, a TYT item of 2 and one
        // other item of 1 print 6, 3 and 2.
        os.write(CharEncoding.stringToCp852("\u0141\u0105czna ilo\u015b\u0107: "
                + FormatUtil.doubleToCash(sumIl) + "  PAP: " + FormatUtil.doubleToCash(ilPap)
                + "  TYT: " + FormatUtil.doubleToCash(ilTyt)));
        os.write(DmCodes.CRLF);
        os.write(DmCodes.CRLF);
        // ZAPLACONO
        if (dok.getTermin() == 0) {
            // The label follows the same termin test as the payment line; the amount is net plus
            // VAT in both cases.
            os.write(CharEncoding.stringToCp852("Zap\u0142acono: "
                    + FormatUtil.doubleToCash(dok.getWartZl() + dok.getWartVat())
                    + " z\u0142"));
        } else {
            os.write(CharEncoding.stringToCp852("Do zap\u0142aty: "
                    + FormatUtil.doubleToCash(dok.getWartZl() + dok.getWartVat())
                    + " z\u0142"));
        }
        os.write(DmCodes.CRLF);
        // Slownie spells out the same gross total in words.
        os.write(CharEncoding.stringToCp852("S\u0142ownie: "
                + Slownie.procKwotaSlownie(dok.getWartZl() + dok.getWartVat())));
        os.write(DmCodes.CRLF);
        os.write(DmCodes.CRLF);
        // The outstanding-amounts list prints only when getkBezTerm() returns "N".
        if ("N".equals(kli.getkBezTerm())) {
            NalPrintHelper.print(os, naleznosci);
        }
        os.write(DmCodes.CRLF);
        os.write(CharEncoding.stringToCp852("Sporz\u0105dzi\u0142: ("
                + userData.getUserName() + ") " + userData.getImieNaziwsko()));
        os.write(DmCodes.CRLF);
        if (StringUtil.notNullnotEmpty(userData.getTel())) {
            os.write(CharEncoding.stringToCp852("Telefon: " + userData.getTel()));
            os.write(DmCodes.CRLF);
        }
        // The cash receipt line is added only when termin is zero.
        if (dok.getTermin() == 0) {
            os.write(DmCodes.CRLF);
            os.write(CharEncoding
                    .stringToCp852("Kwituje odbi\u00f3r got\u00f3wki w kwocie: "
                            + FormatUtil.doubleToCash(dok.getWartZl() + dok.getWartVat())
                            + " z\u0142"));
            os.write(DmCodes.CRLF);
        }
        os.write(DmCodes.CRLF);
        // 42 leading spaces push the confirmation text toward the right side of the line.
        os.write(CharEncoding.stringToCp852(StringUtil.lpad("", ' ', 42)
                + "Potwierdzam odbi\u00F3r ilo\u015Bciowo"));

        os.write(DmCodes.CRLF);
        os.write(CharEncoding.stringToCp852(StringUtil.lpad("", ' ', 42)
                + "-jako\u015Bciowy towaru i faktury"));
        os.write(DmCodes.CRLF);
        os.write(DmCodes.CRLF);
        os.write(DmCodes.CRLF);
        os.write(DmCodes.CRLF);

        // Two dotted signature lines of 20 characters, separated by 10 spaces.
        os.write(CharEncoding.stringToCp852("Sporz\u0105dzi\u0142: "
                + StringUtil.lpad(".", '.', 20) + StringUtil.lpad(" ", ' ', 10)
                + "Odebra\u0142: " + StringUtil.lpad(".", '.', 20)));
        os.write(DmCodes.CRLF);
        os.write(DmCodes.CRLF);
        os.write(DmCodes.CRLF);
        os.write(CharEncoding.stringToCp852("UWAGA! WA\u017bNA INFORMACJA,  KSEF OD 01.02.2026 roku."));
        os.write(DmCodes.CRLF);
        // Encoded before splitting, like the disclaimer, so podzielBajty works on CP852 bytes with
        // CRLF and 82 as arguments.
        byte[] b = BinaryTextFormatter.podzielBajty(CharEncoding
                        .stringToCp852("Informujemy, że nasza firma od 1 lutego 2026 r. ma obowiązek wystawiania faktur w KSeF, w związku z tym wszystkie faktury od 1 lutego 2026 r. nasi kontrahenci są zobowiązani pobierać bezpośrednio z KSeF."), DmCodes.CRLF,
                82);
        os.write(b);
        os.write(DmCodes.CRLF);
        os.flush();
        // A zero or negative count ends with CR and a form feed byte (0x0C); otherwise that many
        // CRLFs advance the paper, and both paths finish with a space and a CRLF.
        if (wierszyPoWydruku <= 0) {
            Log.i("bt", "FORM FEED");
            os.write(DmCodes.CRLF);
            os.write(0x0d);
            os.write(0x0c);

            os.write(" ".getBytes());
            os.write(DmCodes.CRLF);
        } else {
            for (int i = 0; i < wierszyPoWydruku; i++)
                os.write(DmCodes.CRLF);
            os.write(" ".getBytes());
            os.write(DmCodes.CRLF);
        }
        os.flush();
        // Each UTF-8 line from the input stream is re-encoded to CP852, ended with CRLF and
        // flushed as it is written.
        if (is != null) {

            final BufferedReader reader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"));
            String str = null;
            while ((str = reader.readLine()) != null) {
                os.write(CharEncoding.stringToCp852(str));
                os.write(DmCodes.CRLF);
                os.flush();
            }
            reader.close();
        }

    }

}
