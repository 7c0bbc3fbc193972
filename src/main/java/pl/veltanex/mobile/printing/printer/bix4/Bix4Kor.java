/*
 * Prints a correction invoice, or a return against a receipt, as plain text with printer control
 * codes, writing CP852-encoded bytes straight to an OutputStream. The constructor only stores its
 * inputs, and print does all the work in one pass. print writes the header lines from mag and the
 * titles that link the correction dok to the corrected korDok, then the buyer and recipient
 * blocks. It then builds three StreamingTable grids through one shared Appendable: values after
 * correction, values before correction, and the difference. A VAT summary follows when ksef is
 * off, then the reduction total, signatures, a notice and a page advance.
 */
package pl.veltanex.mobile.printing.printer.bix4;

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
 * The ksef flag changes four things: the NIP is removed from the A3 line, the title wording
 * changes, a notice paragraph is added under the titles, and the VAT summary table is left out.
 */
public class Bix4Kor implements JFoxMobilePrintForm {

    /**
     * Instance state shared with the anonymous Appendable in print. It is never reset between
     * calls except before the VAT table, so it carries over between print calls on the same
     * object.
     */
    boolean skipLine = false;
    
    private final Magaz mag;
    private final Klient kli;
    private final Kliento klio;
    private final Dokument dok;
    /**
     * The document being corrected. Its lines give the "before" figures, and dok's lines are added
     * to them as deltas.
     */
    private final Dokument korDok;
    private final String user;
    private final String imieNazwisko;
    /**
     * A value of zero or less ends the printout with a form feed. A positive value instead emits
     * that many blank lines.
     */
    private final int wierszyPoWydruku;
    private final boolean ksef;

    /**
     * Only stores its arguments. klio may be null, and print then skips the recipient block. The
     * other objects are dereferenced in print without null checks.
     */
    public Bix4Kor(Magaz mag, Klient kli, Kliento klio, Dokument dok, Dokument korDok, String user, String imieNazwisko, int wierszyPoWydruku, boolean ksef) {
        this.mag = mag;
        this.kli = kli;
        this.klio = klio;
        this.dok = dok;
        this.korDok = korDok;
        this.user = user;
        this.imieNazwisko = imieNazwisko;
        this.wierszyPoWydruku = wierszyPoWydruku;
        this.ksef = ksef;
    }

    @Override
    public void print(final OutputStream os) throws IOException {

        try {
            // Sorts dok's line list in place using GenericPozycja's natural order, which sets the
            // Lp order of the "after" and "difference" tables. If sorting throws, the failure is
            // only logged and the lines print in their existing order.
            Collections.sort(dok.getPozycje());
        } catch (Exception e) {
            Log.d("print", "sort", e);
        }

        // The printer is reset and switched to code page 852 before any text, because every string
        // below is converted by stringToCp852. The stream is flushed before the header text
        // follows.
        os.write(DmCodes.RESET_TO_DEFAULT);

        os.write(DmCodes.SELECT_CP852);
        os.flush();

        // Each mag line is printed only when it is non-null and non-empty, so missing lines leave
        // no blank gap.
        if (StringUtil.notNullnotEmpty(mag.getA1())) {
            os.write(CharEncoding.stringToCp852(mag.getA1()));
            os.write(EpsonCodes.CRLF); // NEW LINE
        }
        if (StringUtil.notNullnotEmpty(mag.getA2())) {
            os.write(CharEncoding.stringToCp852(mag.getA2()));
            os.write(EpsonCodes.CRLF); // NEW LINE
        }
        if (StringUtil.notNullnotEmpty(mag.getA3())) {
            if (ksef) {
                // Under KSeF the regex removes a "NIP:" label together with the next non-space
                // token, then trims the result. For example, "Main St 5 NIP: 1234567890" becomes
                // "Main St 5".
                os.write(CharEncoding.stringToCp852(mag.getA3().replaceAll("(NIP:\\s*)(\\S+)", "").trim()));
            } else {
                os.write(CharEncoding.stringToCp852(mag.getA3()));
            }
            os.write(EpsonCodes.CRLF); // NEW LINE
        }

        // The client's getBankk text, when present, replaces mag's B0 line. The two are never
        // printed together.
        if (StringUtil.notNullnotEmpty(kli.getBankk())) {
            os.write(CharEncoding.stringToCp852(kli.getBankk()));
            os.write(EpsonCodes.CRLF); // NEW LINE
        } else if (StringUtil.notNullnotEmpty(mag.getB0())) {
            os.write(CharEncoding.stringToCp852(mag.getB0()));
            os.write(EpsonCodes.CRLF); // NEW LINE
        }
        if (StringUtil.notNullnotEmpty(mag.getC1())) {
            os.write(CharEncoding.stringToCp852(mag.getC1()));
            os.write(EpsonCodes.CRLF); // NEW LINE
        }
        if (StringUtil.notNullnotEmpty(mag.getC2())) {
            os.write(CharEncoding.stringToCp852(mag.getC2()));
            os.write(EpsonCodes.CRLF); // NEW LINE
        }
        if (StringUtil.notNullnotEmpty(mag.getC3())) {
            os.write(CharEncoding.stringToCp852(mag.getC3()));
            os.write(EpsonCodes.CRLF); // NEW LINE
        }

        if (StringUtil.notNullnotEmpty(mag.getD1())) {
            os.write(CharEncoding.stringToCp852(mag.getD1()));
            os.write(EpsonCodes.CRLF); // NEW LINE
        }
        if (StringUtil.notNullnotEmpty(mag.getD2())) {
            os.write(CharEncoding.stringToCp852(mag.getD2()));
            os.write(EpsonCodes.CRLF); // NEW LINE
        }
        if (StringUtil.notNullnotEmpty(mag.getD3())) {
            os.write(CharEncoding.stringToCp852(mag.getD3()));
            os.write(EpsonCodes.CRLF); // NEW LINE
        }

        os.write(EpsonCodes.CRLF);
        os.write(DmCodes.JUST_CNTR);
        // Type "Z" prints a return-to-receipt heading. Every other type prints a
        // correction-to-invoice heading. Numbers read type / number / magazyn / two-digit year.
        // substring(2) turns 2024 into "24", so the year must have at least three digits.
        if ("Z".equals(dok.getDok())) {
            os.write(CharEncoding.stringToCp852("Zwrot nr:  "));
            os.write(CharEncoding.stringToCp852(dok.getDok() + " / " + dok.getDokNumer() + " / " + dok.getMagazyn() + " / " + String.valueOf(dok.getRok()).substring(2) + "  z dnia: " + FormatUtil.intToDateString(dok.getData())));
            os.write(EpsonCodes.CRLF); // NEW LINE
            os.write(CharEncoding.stringToCp852("do paragonu nr:  "));
            os.write(CharEncoding.stringToCp852(korDok.getDok() + " / " + korDok.getDokNumer() + " / " + korDok.getMagazyn() + " / " + String.valueOf(korDok.getRok()).substring(2) + "  z dnia: " + FormatUtil.intToDateString(korDok.getData())));
            os.write(EpsonCodes.CRLF); // NEW LINE
        } else {
            if (ksef) {
                os.write(CharEncoding.stringToCp852("Specyfikacja korekty nr:  "));                
            } else {
                os.write(CharEncoding.stringToCp852("Korekta nr:  "));
            }
            os.write(CharEncoding.stringToCp852(dok.getDok() + " / " + dok.getDokNumer() + " / " + dok.getMagazyn() + " / " + String.valueOf(dok.getRok()).substring(2) + "  z dnia: " + FormatUtil.intToDateString(dok.getData())));
            os.write(EpsonCodes.CRLF); // NEW LINE
            os.write(CharEncoding.stringToCp852("do faktury nr:  "));
            os.write(CharEncoding.stringToCp852(korDok.getDok() + " / " + korDok.getDokNumer() + " / " + korDok.getMagazyn() + " / " + String.valueOf(korDok.getRok()).substring(2) + "  z dnia: " + FormatUtil.intToDateString(korDok.getData())));
            os.write(EpsonCodes.CRLF); // NEW LINE
        }
        
        if (ksef) {
            os.write(DmCodes.CRLF);
            // The notice is converted to CP852 first and then passed to podzielBajty with the CRLF
            // separator and a width of 88.
            os.write(BinaryTextFormatter.podzielBajty(CharEncoding.stringToCp852("Niniejszy dokument nie stanowi faktury VAT i tym samym nie uprawnia do obniżenia kwoty podatku VAT należnego o kwotę podatku VAT naliczonego. Faktura została/zostanie udostępniona za pośrednictwem Krajowego Systemu e Faktur. W przypadku awarii bądź niedostępności faktura zostanie przekazana w sposób uzgodniony z nabywcą/w sposób wynikający z OWS"), DmCodes.CRLF, 88));
            os.write(DmCodes.CRLF);        
        }               

        os.write(EpsonCodes.CRLF); // NEW LINE
        os.write(DmCodes.JUST_LEFT);
        os.write(EpsonCodes.CRLF); // NEW LINE

        // The buyer name falls back from full name to surname to a placeholder. The placeholder is
        // pure ASCII, so getBytes yields the same bytes that CP852 would.
        os.write(CharEncoding.stringToCp852("Płatnik/Nabywca: "));
        if (StringUtil.notNullnotEmpty(kli.getPelnaNazwa())) {
            os.write(CharEncoding.stringToCp852(kli.getPelnaNazwa()));
        } else if (StringUtil.notNullnotEmpty(kli.getNazwisko())) {
            os.write(CharEncoding.stringToCp852(kli.getNazwisko()));
        } else {
            os.write("- NAZWA NIEZNANA -".getBytes());
        }
        os.write(EpsonCodes.CRLF); // NEW LINE
        // Postcode, city and street share one line. The separators are added only next to parts
        // that are present, so a missing postcode leaves no leading space.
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
        os.write(EpsonCodes.CRLF); // NEW LINE
        if (StringUtil.notNullnotEmpty(kli.getNip())) {
            // The ksef flag is passed to getNip, so the printed NIP form depends on that getter.
            os.write(CharEncoding.stringToCp852("NIP: " + kli.getNip(ksef)));
        } else {
            os.write(CharEncoding.stringToCp852("NIP: -nieznany-"));
        }
        os.write(EpsonCodes.CRLF); // NEW LINE
        os.write(EpsonCodes.CRLF); // NEW LINE

        if (klio != null) {
            os.write("Odbiorca: ".getBytes());
            if (StringUtil.notNullnotEmpty(klio.getNazwisko())) {
                os.write(CharEncoding.stringToCp852(klio.getNazwisko()));
            } else {
                os.write("- NAZWA NIEZNANA -".getBytes());
            }
            os.write(EpsonCodes.CRLF); // NEW LINE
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
            os.write(EpsonCodes.CRLF); // NEW LINE

            os.write(EpsonCodes.CRLF); // NEW LINE
        }

        os.write(CharEncoding.stringToCp852("Opis korekty: korekta ilościowo-wartościowa"));
        os.write(EpsonCodes.CRLF); // NEW LINE
        os.write(CharEncoding.stringToCp852("Płatne do: "));
        // The due date printed is the correction's own document date. If formatting fails, the
        // error is logged and the date is left blank while the rest of the line still prints.
        try {
            os.write(CharEncoding.stringToCp852(FormatUtil.intToDateString(dok.getData())));
        } catch (Exception e) {
            Log.e("print", "?", e);
        }
        // The split-payment note is appended to the due-date line when SplitPaymentTool reports it
        // for dok's lines.
        if (SplitPaymentTool.isSplitKor(dok.getPozycje())) {
            os.write(CharEncoding.stringToCp852("- mechanizm podzielonej płatności"));
        }
        os.write(EpsonCodes.CRLF); // NEW LINE

        // Right alignment is used for numeric cells. Over-long text is cut with dots, and null
        // cells print as empty strings.
        CellStyle style = new CellStyle(CellStyle.HorizontalAlign.RIGHT, CellStyle.AbbreviationStyle.DOTS, CellStyle.NullStyle.EMPTY_STRING);


        // This single Appendable receives the output of all the tables. Each chunk is converted
        // from LF to CRLF and encoded in CP852 before it reaches the printer.
        Object o = new Appendable() {            
            @Override
            public Appendable append(CharSequence csq, int start, int end) throws IOException {
                // A sub-range is copied as end-start characters starting at start, then handed to
                // the CharSequence overload so that all text takes one path.
                append(new String(csq.toString().toCharArray(), start, end - start));
                return this;
            }

            @Override
            public Appendable append(char c) throws IOException {
                append("" + c);
                return this;
            }

            @Override
            public Appendable append(CharSequence csq) throws IOException {
                // A chunk containing a newline ends a table row and is flushed immediately. While
                // skipLine is true, such a chunk is replaced by a bare CRLF, and text without a
                // newline is dropped. Any newline chunk clears skipLine again.
                if (csq.toString().contains("\n")) {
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

        os.write(EpsonCodes.CRLF); // NEW LINE

        // PO KOREKCIE

        os.write(CharEncoding.stringToCp852("Po korekcie:"));
        os.write(EpsonCodes.CRLF); // NEW LINE
        // Every row of this table takes two lines of six cells. The first line holds Lp, name,
        // unit, unit price, VAT rate and gross value. The second holds a blank, PKWiU, quantity,
        // net value, VAT amount and a blank. Column widths add up to 83 characters before borders.
        StreamingTable tab2 = new StreamingTable((Appendable) o,
                6, BorderStyle.CLASSIC, new ShownBorders("...ttttttt"), false, 0);
        tab2.setColumnWidth(0, 2);
        tab2.setColumnWidth(1, 35);
        tab2.setColumnWidth(2, 9);
        tab2.setColumnWidth(3, 12);
        tab2.setColumnWidth(4, 12);
        tab2.setColumnWidth(5, 13);

        try {
            // The header is also two lines, matching the two-line layout of each row. It is
            // followed by a row of dashes cut to each column width.
            tab2.addCell("Lp");
            tab2.addCell(" Towar");
            tab2.addCell(" JM");
            tab2.addCell("Cena netto ", style);
            tab2.addCell(" VAT ", style);
            tab2.addCell(" Wart.Brutto ", style);

            tab2.addCell(" ");
            tab2.addCell(" PKWiU");
            tab2.addCell(" Ilość ");
            tab2.addCell("Wart.Netto ", style);
            tab2.addCell("Wart.Vat ", style);
            tab2.addCell(" ");

            tab2.addCell(StringUtil.lpad("", '-', 2));
            tab2.addCell(StringUtil.lpad("", '-', 35));
            tab2.addCell(StringUtil.lpad("", '-', 9));
            tab2.addCell(StringUtil.lpad("", '-', 12));
            tab2.addCell(StringUtil.lpad("", '-', 12));
            tab2.addCell(StringUtil.lpad("", '-', 13));



            // ilf prints whole numbers for VAT rates, such as 23. flf prints two decimals for
            // money and quantities.
            DecimalFormat ilf = new DecimalFormat("########0");
            DecimalFormat flf = new DecimalFormat("########0.00");

            int lp = 0;

            for (GenericPozycja gp : dok.getPozycje()) {
                
                // Lines with both zero quantity and zero value are not printed and do not advance
                // Lp. isKorygowana uses the same test to choose the rows of the "before" table.
                if (gp.getIlosc() == 0 && gp.getWartosc() == 0) {
                    continue;
                }

                GenericPozycja og = null;
                // Only the first korDok line with the same product id is used. Any later
                // duplicates of that product in korDok are ignored here.
                for (GenericPozycja x : korDok.getPozycje()) {
                    if (gp.getIdTow() == x.getIdTow()) {
                        og = x;
                        break;
                    }
                }
                // a product missing from korDok counts as zero before correction
                double ogIlosc = og != null ? og.getIlosc() : 0;
                double ogWartosc = og != null ? og.getWartosc() : 0;
                double ogWartoscVat = og != null ? og.getWartoscVat() : 0;

                lp++;

                tab2.addCell(lp + "", style);
                tab2.addCell(" " + gp.getNazwaTowaru());

                tab2.addCell(gp.getJm() + " ");
                // The unit price comes from the original line (or this line when there is none).
                // For example, 100.00 over 4 units prints 25.00.
                tab2.addCell((flf.format(og != null ? og.getWartosc() / og.getIlosc() : gp.getWartosc() / gp.getIlosc()) + " "), style);
                tab2.addCell((ilf.format(gp.getVat())) + " % ", style);
                // Gross after correction is the net sum plus the VAT sum. For example, original
                // 100.00 net + 23.00 VAT with a delta of -25.00 and -5.75 prints 92.25.
                tab2.addCell((flf.format(ogWartosc + gp.getWartosc() + (ogWartoscVat + gp.getWartoscVat()))) + " ", style);

                tab2.addCell(" ");
                tab2.addCell((gp.getPkwiu() != null) ? gp.getPkwiu().trim() : null);
                // The quantity after correction is the original plus the delta. For example, 4
                // units with a delta of -1 prints 3.00.
                tab2.addCell((flf.format(ogIlosc + gp.getIlosc())) + " ", style);
                tab2.addCell((flf.format(ogWartosc + gp.getWartosc())) + " ", style);
                tab2.addCell((flf.format(ogWartoscVat + gp.getWartoscVat())) + " ", style);
                tab2.addCell(" ");
            }

            tab2.finishTable();

        } catch (IOException e) {
            e.printStackTrace();
        }


        os.write(EpsonCodes.CRLF); // NEW LINE


        os.write(CharEncoding.stringToCp852("Przed korektą:"));
        os.write(EpsonCodes.CRLF); // NEW LINE
        // The "before" table uses the same layout, widths and shared Appendable as the "after"
        // table.
        StreamingTable tab = new StreamingTable((Appendable) o,
                6, BorderStyle.CLASSIC, new ShownBorders("...ttttttt"), false, 0);
        tab.setColumnWidth(0, 2);
        tab.setColumnWidth(1, 35);
        tab.setColumnWidth(2, 9);
        tab.setColumnWidth(3, 12);
        tab.setColumnWidth(4, 12);
        tab.setColumnWidth(5, 13);

        try {
            tab.addCell("Lp");
            tab.addCell(" Towar");
            tab.addCell(" JM");
            tab.addCell("Cena netto ", style);
            tab.addCell(" VAT ", style);
            tab.addCell(" Wart.Brutto ", style);

            tab.addCell(" ");
            tab.addCell(" PKWiU");
            tab.addCell(" Ilość");
            tab.addCell("Wart.Netto ", style);
            tab.addCell("Wart.Vat ", style);
            tab.addCell(" ");

            tab.addCell(StringUtil.lpad("", '-', 2));
            tab.addCell(StringUtil.lpad("", '-', 35));
            tab.addCell(StringUtil.lpad("", '-', 9));
            tab.addCell(StringUtil.lpad("", '-', 12));
            tab.addCell(StringUtil.lpad("", '-', 12));
            tab.addCell(StringUtil.lpad("", '-', 13));



            DecimalFormat ilf = new DecimalFormat("########0");
            DecimalFormat flf = new DecimalFormat("########0.00");

            int lp = 0;

            // Rows follow korDok's own order, which the earlier sort does not change. Only
            // products that dok corrects with a nonzero line are shown, and each korDok line for
            // such a product gets its own row.
            for (GenericPozycja gp : korDok.getPozycje()) {                                
                if (isKorygowana(gp, dok.getPozycje())) {
                    lp++;

                    tab.addCell(lp + "", style);
                    tab.addCell(" " + gp.getNazwaTowaru());

                    tab.addCell(gp.getJm() + " ", style);
                    // The unit price is the line value divided by its quantity. For example,
                    // 100.00 over 4 units prints 25.00.
                    tab.addCell((flf.format(gp.getWartosc() / gp.getIlosc()) + " "), style);
                    tab.addCell((ilf.format(gp.getVat())) + " % ", style);
                    tab.addCell((flf.format(gp.getWartosc() + gp.getWartoscVat())) + " ", style);

                    tab.addCell(" ");
                    tab.addCell((gp.getPkwiu() != null) ? gp.getPkwiu().trim() : null);
                    tab.addCell((flf.format(gp.getIlosc())) + " ", style);
                    tab.addCell((flf.format(gp.getWartosc())) + " ", style);
                    tab.addCell((flf.format(gp.getWartoscVat())) + " ", style);
                    tab.addCell(" ");
                }
            }

            tab.finishTable();

        } catch (IOException e) {
            e.printStackTrace();
        }

        os.write(EpsonCodes.CRLF); // NEW LINE

        os.write(CharEncoding.stringToCp852("Różnica:"));
        os.write(EpsonCodes.CRLF); // NEW LINE
        StreamingTable tabr = new StreamingTable((Appendable) o,
                6, BorderStyle.CLASSIC, new ShownBorders("...ttttttt"), false, 0);
        tabr.setColumnWidth(0, 2);
        tabr.setColumnWidth(1, 35);
        tabr.setColumnWidth(2, 9);
        tabr.setColumnWidth(3, 12);
        tabr.setColumnWidth(4, 12);
        tabr.setColumnWidth(5, 13);

        try {
            tabr.addCell("Lp");
            tabr.addCell(" Towar");
            tabr.addCell(" JM");
            tabr.addCell("Cena netto ", style);
            tabr.addCell(" VAT ", style);
            tabr.addCell(" Wart.Brutto ", style);

            tabr.addCell(" ");
            tabr.addCell(" PKWiU");
            tabr.addCell(" Ilość");
            tabr.addCell("Wart.Netto ", style);
            tabr.addCell("Wart.Vat ", style);
            tabr.addCell(" ");

            tabr.addCell(StringUtil.lpad("", '-', 2));
            tabr.addCell(StringUtil.lpad("", '-', 35));
            tabr.addCell(StringUtil.lpad("", '-', 9));
            tabr.addCell(StringUtil.lpad("", '-', 12));
            tabr.addCell(StringUtil.lpad("", '-', 12));
            tabr.addCell(StringUtil.lpad("", '-', 13));



            DecimalFormat ilf = new DecimalFormat("########0");
            DecimalFormat flf = new DecimalFormat("########0.00");

            int lp = 0;

            // The difference rows are dok's lines printed as they are, since those hold the
            // deltas. Zero lines are skipped with the same rule as in the "after" table.
            for (GenericPozycja gp : dok.getPozycje()) {
                
                if (gp.getIlosc() == 0 && gp.getWartosc() == 0) {
                    continue;
                }

                lp++;

                tabr.addCell(lp + "", style);
                tabr.addCell(" " + gp.getNazwaTowaru());

                tabr.addCell(gp.getJm() + " ", style);
                // The unit-price column of every difference row is always printed as 0.00.
                tabr.addCell((flf.format(0d) + " "), style);
                tabr.addCell((ilf.format(gp.getVat())) + " % ", style);
                tabr.addCell((flf.format(gp.getWartosc() + gp.getWartoscVat())) + " ", style);

                tabr.addCell(" ");
                tabr.addCell((gp.getPkwiu() != null) ? gp.getPkwiu().trim() : null);
                tabr.addCell((flf.format(gp.getIlosc())) + " ", style);
                tabr.addCell((flf.format(gp.getWartosc())) + " ", style);
                tabr.addCell((flf.format(gp.getWartoscVat())) + " ", style);
                tabr.addCell(" ");
            }

            tabr.finishTable();


        } catch (IOException e) {
            e.printStackTrace();
        }

        os.write(EpsonCodes.CRLF); // NEW LINE
        
        if (!ksef) {
        // skipLine is cleared so that the VAT table's output reaches the printer in full.
        skipLine = false;

        StreamingTable tabVat = new StreamingTable((Appendable) o,
                4, BorderStyle.CLASSIC, new ShownBorders("t.tttttttt"), false, 44);
        tabVat.setColumnWidth(0, 12);
        tabVat.setColumnWidth(1, 4);
        tabVat.setColumnWidth(2, 12);
        tabVat.setColumnWidth(3, 13);
        try {
            tabVat.addCell("Wart.Netto ", style);
            tabVat.addCell("VAT ", style);
            tabVat.addCell("Wart.Vat ", style);
            tabVat.addCell("Wart.Brutto ", style);

            DecimalFormat ilf = new DecimalFormat("########0");
            DecimalFormat flf = new DecimalFormat("########0.00");

            // PodliczanieVAT fills this map with VAT rate keys and net value entries, taking the
            // document discount into account. HashMap order is unspecified, so the rate rows may
            // print in any order.
            HashMap<Double, Double> wartosciNaglowkaOdNetto = new HashMap<Double, Double>();
            PodliczanieVAT.getWartosciNaglowkaOdNetto(dok.getPozycje(), dok.getUpust(), dok.getProcentd(), wartosciNaglowkaOdNetto);

            for (Map.Entry<Double, Double> en : wartosciNaglowkaOdNetto.entrySet()) {

                tabVat.addCell((flf.format(en.getValue())) + " ", style);
                tabVat.addCell(ilf.format(en.getKey()) + " %", style);
                // The VAT amount uses the rate rounded to four decimals, and the product is then
                // rounded to two. For example, 100.00 net at 23 gives 0.23, so VAT is 23.00 and
                // the next cell shows 123.00.
                tabVat.addCell(flf.format(NumberUtil.round(en.getValue() * NumberUtil.round(en.getKey() / 100.0, 4), 2)) + " ", style);
                tabVat.addCell(flf.format(en.getValue() + NumberUtil.round(NumberUtil.round(en.getKey() / 100.0, 4) * en.getValue(), 2)) + " ", style);
            }

            // The closing row takes its totals from dok's header fields, not from the per-rate
            // rows above.
            tabVat.addCell(flf.format(dok.getWartZl()) + " ", style);
            tabVat.addCell(" -- ", style);
            tabVat.addCell(flf.format(dok.getWartVat()) + " ", style);
            tabVat.addCell(flf.format(dok.getWartZl() + dok.getWartVat()) + " ", style);

            tabVat.finishTable();
        } catch (IOException e) {
            e.printStackTrace();
        }
        os.write(EpsonCodes.CRLF); // NEW LINE
        }

        // The correction total is negated before printing. For example, a net of -75.00 with VAT
        // of -17.25 prints a reduction of 92.25. The same negated amount is spelled out in words
        // on the next line.
        os.write(CharEncoding.stringToCp852("Zmniejszenie wartości: " + FormatUtil.doubleToCash(-(dok.getWartZl() + dok.getWartVat())) + " zł"));
        os.write(EpsonCodes.CRLF); // NEW LINE
        
        os.write(CharEncoding.stringToCp852("Słownie: " + Slownie.procKwotaSlownie(-(dok.getWartZl() + dok.getWartVat()))));
        os.write(EpsonCodes.CRLF); // NEW LINE
        os.write(EpsonCodes.CRLF); // NEW LINE

        // The first line names the preparer from the stored user and full name. The second line
        // holds blank dotted fields for signatures.
        os.write(CharEncoding.stringToCp852("Sporządził: (" + user + ") " + imieNazwisko));
        os.write(EpsonCodes.CRLF); // NEW LINE

        os.write(CharEncoding.stringToCp852("Sporządził: " + StringUtil.lpad(".", '.', 20) + StringUtil.lpad(" ", ' ', 10) + "Odebrał: " + StringUtil.lpad(".", '.', 20)));
        os.write(EpsonCodes.CRLF); // NEW LINE
        os.write(EpsonCodes.CRLF); // NEW LINE
        
        os.write(DmCodes.CRLF);
        // This KSeF notice is printed whether or not the ksef flag is set.
        os.write(CharEncoding.stringToCp852("UWAGA! WAŻNA INFORMACJA,  KSEF OD 01.02.2026 roku."));
        os.write(DmCodes.CRLF);
        os.write(BinaryTextFormatter.podzielBajty(CharEncoding.stringToCp852("Informujemy, że nasza firma od 1 lutego 2026 r. ma obowiązek wystawiania faktur w KSeF, w związku z tym wszystkie faktury od 1 lutego 2026 r. nasi kontrahenci są zobowiązani pobierać bezpośrednio z KSeF."), DmCodes.CRLF, 88));
        os.write(DmCodes.CRLF);  
        os.flush();
        
        // Byte 13 is a carriage return and byte 12 is the ASCII form feed, which together advance
        // to the next sheet. A positive count feeds that many blank lines instead.
        if (wierszyPoWydruku <= 0) {
            Log.i("bt", "FORM FEED");
        // FORM FEED DO NASTĘPNEJ KARTKI
        os.write(EpsonCodes.CRLF);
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
        // The final flush sends whatever the page-advance branch left buffered.
        os.flush();

    }

    /**
     * Returns true as soon as any line in pozycje has the same product id and a nonzero quantity
     * or value. It returns false for an empty list or when every match is a zero line.
     */
    private boolean isKorygowana(GenericPozycja gp, ArrayList<GenericPozycja> pozycje) {
        for (GenericPozycja x : pozycje) {
            if (x.getIdTow() == gp.getIdTow()
                    && (x.getIlosc() != 0 || x.getWartosc() != 0)) {
                return true;
            }
        }
        return false;
    }
}
