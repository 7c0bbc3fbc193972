/*
 * Prints a warehouse release document (WZ) to an Epson-compatible printer by writing control codes
 * and CP852-encoded text straight to the given OutputStream. The constructor only stores the
 * warehouse header data, the payer, the optional recipient, the document, the operator, the
 * receivables list, the number of feed lines and the ksef flag. print then emits the output top to
 * bottom in a fixed order: company header, bank account, contacts, document title, payer,
 * recipient, payment terms, a ten-column item table, totals, signatures, a closing notice,
 * receivables and the paper feed. If an input stream was supplied, its text is appended last.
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
import java.util.List;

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
import pl.veltanex.mobile.printing.EpsonCodes;
import pl.veltanex.mobile.printing.JFoxMobilePrintForm;
import pl.veltanex.mobile.printing.printer.bix4.DmCodes;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.conv.StringUtil;

public class Oki3320WZ implements JFoxMobilePrintForm {

    /**
     * Optional UTF-8 text appended after the form; null skips that step, and print closes it once
     * all its lines are read.
     */
    private InputStream is;

    private final Magaz mag;
    private final Klient kli;
    private final Kliento klio;
    private final Dokument dok;
    private final String user;
    private final String imieNazwisko;
    /**
     * Zero or negative requests a form feed after printing; a positive value feeds that many blank
     * lines instead.
     */
    private final int wierszyPoWydruku;

    private final List<Fakturan> naleznosci;
    /**
     * Switches the output to its KSeF variant: the NIP is stripped from the A3 header line, a
     * no-VAT-invoice notice is added, and kli.getNip(ksef) picks the NIP text.
     */
    private final boolean ksef;


    public Oki3320WZ(InputStream is, Magaz mag, Klient kli, Kliento klio, Dokument dok, String user, String imieNazwisko, int wierszyPoWydruku, List<Fakturan> naleznosci, boolean ksef) {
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

    @Override
    public void print(final OutputStream os) throws IOException {

        try {
            // Sorts the item list in place by its natural order, so the caller's document is
            // reordered too; any failure is only logged and the items print in their existing
            // order.
            Collections.sort(dok.getPozycje());
        } catch (Exception ex) {
            Log.d("print", "sort", ex);
        }


        // Resets the printer first, so no bold, justification or pitch left over from an earlier
        // job carries into this one.
        os.write(EpsonCodes.RESET_TO_DEFAULT);
        os.write(EpsonCodes.SET_12_CPI);
        os.flush();

        //nazwa firmy [trzy liniki]
        if (StringUtil.notNullnotEmpty(mag.getA1())) {
            os.write(CharEncoding.stringToCp852(mag.getA1()));
            os.write(EpsonCodes.CRLF);
        }
        if (StringUtil.notNullnotEmpty(mag.getA2())) {
            os.write(CharEncoding.stringToCp852(mag.getA2()));
            os.write(EpsonCodes.CRLF);
        }
        if (StringUtil.notNullnotEmpty(mag.getA3())) {
            if (ksef) {
                // Removes "NIP:" with the token after it and trims the rest, e.g. "ul. Polna 1
                // NIP: 1234567890" becomes "ul. Polna 1".
                os.write(CharEncoding.stringToCp852(mag.getA3().replaceAll("(NIP:\\s*)(\\S+)", "").trim()));
            } else {
                os.write(CharEncoding.stringToCp852(mag.getA3()));
            }
            os.write(EpsonCodes.CRLF);
        }

        //nr rachunku
        if (StringUtil.notNullnotEmpty(kli.getBankk())) {
            os.write(CharEncoding.stringToCp852(kli.getBankk()));
            os.write(EpsonCodes.CRLF);
        } else if (StringUtil.notNullnotEmpty(mag.getB0())) {
            os.write(CharEncoding.stringToCp852(mag.getB0()));
            os.write(EpsonCodes.CRLF);
        }

        //kontakt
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
        os.write(EpsonCodes.JUST_CNTR); //wysrodkowanie
        os.write(CharEncoding.stringToCp852("Wydanie z magazynu nr: "));
        os.write(EpsonCodes.SET_BOLD); //wlacz pogrubienie
        // The year is cut to the characters after its first two, e.g. 2024 prints as "24", giving
        // a title like "WZ / 15 / 01 / 24 z dnia: ...".
        os.write(CharEncoding.stringToCp852(
                        dok.getDok() + " / " + dok.getDokNumer() + " / " + dok.getMagazyn() + " / " + String.valueOf(dok.getRok()).substring(2) + " z dnia: " + FormatUtil.intToDateString(dok.getData())
                )
        );
        os.write(EpsonCodes.UNSET_BOLD); //wyłacz pogrubienie
        os.write(EpsonCodes.CRLF);
        os.write(EpsonCodes.JUST_LEFT); //wyrownanie do lewej
        if(ksef) {
            // This notice block is framed with DmCodes.CRLF rather than EpsonCodes.CRLF.
            os.write(DmCodes.CRLF);
            // The CP852-encoded notice is handed with DmCodes.CRLF and the value 135 to
            // BinaryTextFormatter.podzielBajty, and its result is written unchanged.
            os.write(BinaryTextFormatter.podzielBajty(CharEncoding.stringToCp852(
                            "Niniejszy dokument nie stanowi faktury VAT i tym samym nie uprawnia do obniżenia kwoty podatku VAT należnego o kwotę podatku VAT naliczonego. Faktura została/zostanie udostępniona za pośrednictwem Krajowego Systemu e Faktur. W przypadku awarii bądź niedostępności faktura zostanie przekazana w sposób uzgodniony z nabywcą/w sposób wynikający z OWS"
                    ), DmCodes.CRLF, 135)
            );
            os.write(DmCodes.CRLF);
        }
        os.write(EpsonCodes.CRLF);
        ///// PŁATNIK
        os.write(CharEncoding.stringToCp852("Płatnik/Nabywca: "));
        // Name fallback order: full name, then surname, then a fixed placeholder, so the payer
        // line is never blank.
        if (StringUtil.notNullnotEmpty(kli.getPelnaNazwa())) {
            os.write(CharEncoding.stringToCp852(kli.getPelnaNazwa()));
        } else if (StringUtil.notNullnotEmpty(kli.getNazwisko())) {
            os.write(CharEncoding.stringToCp852(kli.getNazwisko()));
        } else {
            os.write("- NAZWA NIEZNANA -".getBytes());
        }
        os.write(EpsonCodes.CRLF);

        // Builds one address line, postcode, city and ", street", writing only the parts that are
        // present.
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
            os.write(CharEncoding.stringToCp852("NIP: " + kli.getNip(ksef)));
        } else {
            os.write(CharEncoding.stringToCp852("NIP: -nieznany-"));
        }
        os.write(EpsonCodes.CRLF);
        os.write(EpsonCodes.CRLF);
        /////// ODBIORCA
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


        os.write(CharEncoding.stringToCp852("Sposób płatności: "));
        os.write(EpsonCodes.SET_BOLD); //wlacz pogrubienie
        // A zero payment term means paid in cash, so no due date is printed; bold stays on until
        // the unset after this branch.
        if (dok.getTermin() == 0) {
            os.write(CharEncoding.stringToCp852("Zapłacono gotówką"));
        } else {

            // Only the codes "P" and "G" print a method label; any other code prints no label, but
            // the due date below still appears.
            if ("P".equals(dok.getSposobZaplaty())) {
                os.write(CharEncoding.stringToCp852("Przelew " + dok.getTermin() + "dni "));
            } else if ("G".equals(dok.getSposobZaplaty())) {
                os.write(CharEncoding.stringToCp852("Gotówka " + dok.getTermin() + "dni "));
            }

            os.write(EpsonCodes.UNSET_BOLD); //wyłacz pogrubienie
            os.write(CharEncoding.stringToCp852("płatne do: "));
            os.write(EpsonCodes.SET_BOLD); //wlacz pogrubienie
            try {
                // Due date is the document date plus the term in days, converted int to date and
                // back, e.g. a 14-day term adds 14 days; if conversion fails the error is logged
                // and the date is left out.
                os.write(CharEncoding.stringToCp852(FormatUtil.intToDateString(FormatUtil.dateToInt(FormatUtil.addToDate(FormatUtil.intToDate(dok.getData()), dok.getTermin())))));
            } catch (Exception ex) {
                Log.e("print", "?", ex);
            }
            try {
                // A factoring annotation, when set, goes on its own line in normal weight.
                if (kli.getAdnotacjaFaktoring() != null) {
                    os.write(EpsonCodes.UNSET_BOLD); //wyłacz pogrubienie
                    os.write(DmCodes.CRLF);
                    os.write(CharEncoding.stringToCp852(kli.getAdnotacjaFaktoring()));
                }
            } catch (Exception ex) {
                Log.e("print", "?", ex);
            }

        }
        os.write(EpsonCodes.UNSET_BOLD); //wyłacz pogrubienie
        os.write(EpsonCodes.CRLF);
        os.write(EpsonCodes.CRLF);

        CellStyle styl = new CellStyle(CellStyle.HorizontalAlign.RIGHT, CellStyle.AbbreviationStyle.DOTS,
                CellStyle.NullStyle.EMPTY_STRING);

        // Adapter that lets StreamingTable write straight to the printer stream, so each table row
        // is CP852-encoded and sent as it is produced rather than collected in memory.
        Appendable o = new Appendable() {

            @Override
            public Appendable append(CharSequence chars, int i, int i1) throws IOException {
                append(new String(chars.toString().toCharArray(), i, i1));
                return this;
            }

            @Override
            public Appendable append(char c) throws IOException {
                append("" + c);
                return this;
            }

            @Override
            public Appendable append(CharSequence charSequence) throws IOException {
                // Text containing a newline gets CRLF line ends and is flushed, so the printer
                // receives each finished row promptly.
                if (charSequence.toString().contains("\n")) {
                    os.write(CharEncoding.stringToCp852(charSequence.toString().replace("\n", "\r\n")));
                    os.flush();
                    return this;
                } else {

                    os.write(CharEncoding.stringToCp852(charSequence.toString().replace("\n", "\r\n")));
                    return this;
                }
            }
        };


        os.write(EpsonCodes.SET_10_CPI);
        os.write(EpsonCodes.UNSET_BOLD);
        os.write(new byte[]{0xf});
        // Ten columns with classic borders; cells fill the table row by row in call order, so each
        // row below needs exactly ten addCell calls. Column widths total 117 characters before
        // borders.
        StreamingTable st = new StreamingTable(o,
                10, BorderStyle.CLASSIC, ShownBorders.SURROUND_HEADER_AND_COLUMNS, false, 0);
        st.setColumnWidth(0, 3);
        st.setColumnWidth(1, 41);
        st.setColumnWidth(2, 14);
        st.setColumnWidth(3, 6);
        st.setColumnWidth(4, 8);
        st.setColumnWidth(5, 4);
        st.setColumnWidth(6, 11);
        st.setColumnWidth(7, 6);
        st.setColumnWidth(8, 12);
        st.setColumnWidth(9, 12);

        // Row counter for the Lp column; it is reused later as the feed-loop index.
        int i = 0;

        double ilosc = 0;
        double iloscPap = 0;
        double IloscTyt = 0;

        try {

            // Header row: these ten cells must stay in the same order as the per-item cells below.
            st.addCell("Lp");
            st.addCell("Towar");
            st.addCell("PKWiU");
            st.addCell("C.Det");
            st.addCell("Ilość");
            st.addCell("JM");
            st.addCell("Cena netto", styl);
            st.addCell("St.VAT", styl);
            st.addCell("Netto", styl);
            st.addCell("Brutto PLN", styl);

            // df prints the VAT rate with no decimals (23.0 gives "23 %"); df3 prints amounts and
            // quantities with two decimals (2.5 gives "2.50").
            DecimalFormat df = new DecimalFormat("########0");
            DecimalFormat df3 = new DecimalFormat("########0.00");


            for (GenericPozycja p : dok.getPozycje()) {
                i++;
                st.addCell("" + i, styl);
                st.addCell(p.getNazwaTowaru());
                st.addCell(p.getPkwiu() != null ? p.getPkwiu().trim() : p.getPkwiu());
                st.addCell(p.getKod2() != null ? p.getKod2().trim() : p.getKod2(), styl);
                st.addCell(df3.format(p.getIlosc()), styl);
                st.addCell(p.getJm());
                // Unit net price is derived as value / quantity, e.g. 30.00 / 4 = 7.50; a zero
                // quantity produces a non-finite double rather than an exception.
                st.addCell(df3.format(p.getWartosc() / p.getIlosc()), styl);
                st.addCell(new StringBuilder().append(df.format(p.getVat())).append(" %").toString(), styl);
                st.addCell(df3.format(p.getWartosc()), styl);
                st.addCell(df3.format(p.getWartosc() + p.getWartoscVat()), styl);
                // Total quantity covers every item, while only items in groups "01PAP" and "02TYT"
                // add to those two subtotals.
                ilosc += p.getIlosc();
                if ("01PAP".equals(p.getGrupa())) {
                    iloscPap += p.getIlosc();
                } else if ("02TYT".equals(p.getGrupa())) {
                    IloscTyt += p.getIlosc();
                }
            }
            st.finishTable();
        } catch (IOException e) {
            e.printStackTrace();
        }
        os.write(new byte[]{0x12});
        os.write(EpsonCodes.SET_12_CPI);
        os.write(EpsonCodes.CRLF);
        os.write(CharEncoding.stringToCp852("Łączna ilość: " + FormatUtil.doubleToCash(ilosc) +
                "  PAP: " + FormatUtil.doubleToCash(iloscPap) + "  TYT: " + FormatUtil.doubleToCash(IloscTyt)
        ));
        os.write(EpsonCodes.CRLF);

        // zl is the length of the formatted gross amount; the net and VAT amounts are padded to
        // that width so the three figures share one column, e.g. gross "1234.56" gives zl = 7.
        // Each line is then padded to 73 characters.
        int zl = FormatUtil.doubleToCash(dok.getWartZl() + dok.getWartVat()).length();
        os.write(EpsonCodes.SET_10_CPI);
        os.write(EpsonCodes.CRLF);
        os.write(CharEncoding.stringToCp852(StringUtil.lpad(" Wartość netto: " + StringUtil.lpad(FormatUtil.doubleToCash(dok.getWartZl()), ' ', zl) + " zł", ' ', 73)));
        os.write(EpsonCodes.CRLF);
        os.write(CharEncoding.stringToCp852(StringUtil.lpad("   Wartość VAT: " + StringUtil.lpad(FormatUtil.doubleToCash(dok.getWartVat()), ' ', zl) + " zł", ' ', 73)));
        os.write(EpsonCodes.CRLF);
        os.write(CharEncoding.stringToCp852(StringUtil.lpad("Wartość brutto: " + FormatUtil.doubleToCash(dok.getWartZl() + dok.getWartVat()) + " zł", ' ', 73)));
        os.write(EpsonCodes.CRLF);


        os.write(EpsonCodes.SET_12_CPI);
        os.write(CharEncoding.stringToCp852("Sporządził: (" + user + ") " + imieNazwisko));
        os.write(EpsonCodes.CRLF);
        os.write(EpsonCodes.JUST_CNTR); //wysrodkowanie
        os.write(DmCodes.CRLF);
        // The 42-space prefix moves the receipt confirmation text into the right-hand part of the
        // line.
        os.write(CharEncoding.stringToCp852(StringUtil.lpad("", ' ', 42) + "Potwierdzam odbiór ilościowo"));
        os.write(DmCodes.CRLF);
        os.write(CharEncoding.stringToCp852(StringUtil.lpad("", ' ', 42) + "-jakościowy towaru i dok. WZ"));
        os.write(DmCodes.CRLF);
        os.write(DmCodes.CRLF);
        os.write(DmCodes.CRLF);
        os.write(DmCodes.CRLF);
        // The preparer and receiver signature lines sit on one row, separated by padding.
        os.write(CharEncoding.stringToCp852("Sporządził: " + StringUtil.lpad(".", '.', 20) + StringUtil.lpad(" ", ' ', 10) + "Odebrał: " + StringUtil.lpad(".", '.', 20)));

        os.write(EpsonCodes.CRLF);
        os.write(EpsonCodes.JUST_LEFT); //wyrownanie do lewej
        os.write(EpsonCodes.CRLF);
        os.write(DmCodes.CRLF);
        os.write(CharEncoding.stringToCp852("UWAGA! WAŻNA INFORMACJA,  KSEF OD 01.02.2026 roku."));
        os.write(DmCodes.CRLF);
        os.write(BinaryTextFormatter.podzielBajty(CharEncoding.stringToCp852(
            "Informujemy, że nasza firma od 1 lutego 2026 r. ma obowiązek wystawiania faktur w KSeF, w związku z tym wszystkie faktury od 1 lutego 2026 r. nasi kontrahenci są zobowiązani pobierać bezpośrednio z KSeF."
                ), DmCodes.CRLF, 135)
        );
        os.write(DmCodes.CRLF);

        // Flushes before the receivables so everything above reaches the printer before
        // NalPrintHelper writes.
        os.flush();

        // Receivables print after the main form but before the paper feed, so they end up on the
        // same sheet.
        NalPrintHelper.print(os, naleznosci);

        // Nonpositive wierszyPoWydruku takes the form-feed path; otherwise the loop writes that
        // many CRLFs. Both paths end with a space and CRLF.
        if (wierszyPoWydruku <= 0) {
            Log.i("bt", "FORM FEED");
            os.write(EpsonCodes.CRLF);
            os.write(13);
            os.write(12);
            os.write(" ".getBytes());
            os.write(EpsonCodes.CRLF);
        } else {
            for (i = 0; i < wierszyPoWydruku; i++) {
                os.write(EpsonCodes.CRLF);
            }
            os.write(" ".getBytes());
            os.write(EpsonCodes.CRLF);
        }
        os.flush();

        if (is != null) {
            // Each line is read as UTF-8, re-encoded to CP852 and flushed on its own; the reader
            // is closed only if the loop finishes without an exception.
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String strLine = "";
            while ((strLine = br.readLine()) != null) {
                os.write(CharEncoding.stringToCp852(strLine));
                os.write(EpsonCodes.CRLF);
                os.flush();
            }
            br.close();
        }
    }
}
