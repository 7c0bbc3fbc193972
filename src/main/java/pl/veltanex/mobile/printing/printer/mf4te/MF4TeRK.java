/*
 * Prints a cash report on the MF-4TE printer as one stream of bytes. The output is a header built
 * from the warehouse fields, then the report number and date and the opening balance. Next comes a
 * four-column table of documents, KP and KW entries with their totals. It ends with the closing
 * balance, the preparer and a paper feed. Text is encoded in CP852, and the table is laid out by a
 * StreamingTable whose Appendable writes straight to the same OutputStream. The constructor only
 * stores and reorders the data; all output happens in print.
 */
package pl.veltanex.mobile.printing.printer.mf4te;

import static pl.veltanex.mobile.printing.CharEncoding.stringToCp852;
import static pl.veltanex.mobile.printing.EpsonCodes.CRLF;
import static pl.veltanex.mobile.tools.conv.StringUtil.lpad;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

import org.nocrala.tools.texttablefmt.BorderStyle;
import org.nocrala.tools.texttablefmt.CellStyle;
import org.nocrala.tools.texttablefmt.CellStyle.AbbreviationStyle;
import org.nocrala.tools.texttablefmt.ShownBorders;
import org.nocrala.tools.texttablefmt.StreamingTable;

import pl.veltanex.mobile.db.entities.Dokument;
import pl.veltanex.mobile.db.entities.Kp;
import pl.veltanex.mobile.db.entities.Kw;
import pl.veltanex.mobile.db.entities.Magaz;
import pl.veltanex.mobile.db.entities.RaportKasowy;
import pl.veltanex.mobile.printing.CharEncoding;
import pl.veltanex.mobile.printing.EpsonCodes;
import pl.veltanex.mobile.printing.JFoxMobilePrintForm;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.conv.DateFormat;
import pl.veltanex.mobile.tools.conv.StringUtil;

public class MF4TeRK implements JFoxMobilePrintForm {

    private final Magaz mag;
    private final RaportKasowy rk;
    private final List<Dokument> docs;
    private final List<Kp> kps;
    private final List<Kw> kws;
    private final String user;
    private final String imieNazwisko;
    /**
     * Blank lines fed after the signature; zero or a negative value selects a carriage return plus
     * form feed instead, as handled at the end of print.
     */
    private final int wierszyPoWydruku;

    /**
     * Raport kasowy - drukarka MF-4TE
     * @param mag dane do nagłówka
     * @param rk raport kasowy
     * @param docs lista dokumentów
     * @param kps lista kp
     * @param kws lista kw
     * @param user kto to robi
     * @param imieNazwisko imię i nazwisko sporządzającego
     * @param wierszyPoWydruku ile wierszy po wydruku
     */
    public MF4TeRK(Magaz mag, RaportKasowy rk, List<Dokument> docs, List<Kp> kps, List<Kw> kws, String user, String imieNazwisko, int wierszyPoWydruku) {
        this.mag = mag;
        this.rk = rk;
        this.docs = docs;
        this.kps = kps;
        this.kws = kws;
        this.user = user;
        this.imieNazwisko = imieNazwisko;
        this.wierszyPoWydruku = wierszyPoWydruku;

        // Reverses the passed lists in place, so the caller's own lists change order too and the
        // table prints their entries last-to-first relative to how they were supplied.
        Collections.reverse(docs);
        Collections.reverse(kps);
        Collections.reverse(kws);
    }

    @Override
    public void print(final OutputStream os) throws IOException {
        // Reset is sent before the code page selection so the CP852 choice is not undone; every
        // later text byte relies on that code page.
        os.write(DmCodes.RESET_TO_DEFAULT);
        os.write(DmCodes.SELECT_CP852);
        os.flush();

        // Each non-empty warehouse field from A1 to D3 becomes its own header line, in this fixed
        // order; null or empty fields add no blank line.
        if (StringUtil.notNullnotEmpty(mag.getA1())) {
            os.write(CharEncoding.stringToCp852(mag.getA1())); os.write(CRLF); }
        if (StringUtil.notNullnotEmpty(mag.getA2())) {
            os.write(CharEncoding.stringToCp852(mag.getA2())); os.write(CRLF); }
        if (StringUtil.notNullnotEmpty(mag.getA3())) {
            os.write(CharEncoding.stringToCp852(mag.getA3())); os.write(CRLF); }
        if (StringUtil.notNullnotEmpty(mag.getB0())) {
            os.write(CharEncoding.stringToCp852(mag.getB0())); os.write(CRLF); }
        if (StringUtil.notNullnotEmpty(mag.getC1())) {
            os.write(CharEncoding.stringToCp852(mag.getC1())); os.write(CRLF); }
        if (StringUtil.notNullnotEmpty(mag.getC2())) {
            os.write(CharEncoding.stringToCp852(mag.getC2())); os.write(CRLF); }
        if (StringUtil.notNullnotEmpty(mag.getC3())) {
            os.write(CharEncoding.stringToCp852(mag.getC3())); os.write(CRLF); }
        if (StringUtil.notNullnotEmpty(mag.getD1())) {
            os.write(CharEncoding.stringToCp852(mag.getD1())); os.write(CRLF); }
        if (StringUtil.notNullnotEmpty(mag.getD2())) {
            os.write(CharEncoding.stringToCp852(mag.getD2())); os.write(CRLF); }
        if (StringUtil.notNullnotEmpty(mag.getD3())) {
            os.write(CharEncoding.stringToCp852(mag.getD3())); os.write(CRLF); }

        os.flush();

        os.write(CRLF);
        os.write(stringToCp852("Raport kasowy nr:  "));
        os.write(stringToCp852(rk.getId() + " / " + user));
        os.write(stringToCp852("  z dnia:  "));
        // The report date is narrowed to int before being formatted as a date string.
        os.write(stringToCp852(FormatUtil.intToDateString((int) rk.getData())));
        os.write(CRLF);
        os.write(CRLF);
        os.flush();

        os.write(CRLF);
        os.write(stringToCp852("Stan początkowy: " + FormatUtil.doubleToCash(rk.getStPocz()) + " zł"));
        os.write(CRLF);

        os.flush();

        CellStyle right = new CellStyle(CellStyle.HorizontalAlign.RIGHT,
                AbbreviationStyle.DOTS, CellStyle.NullStyle.EMPTY_STRING);

        // Adapter that lets StreamingTable write its rendered text directly to the printer stream;
        // both other append overloads funnel into the single CharSequence version, so all table
        // text takes one encoding path.
        Appendable ap = new Appendable      () {
            @Override
            public Appendable append(CharSequence charSequence, int i, int i1) throws IOException {
                append(new String(charSequence.toString().toCharArray(), i, i1));
                return this;
            }

            @Override
            public Appendable append(char c) throws IOException {
                append(""+c);
                return this;
            }

            @Override
            public Appendable append(CharSequence charSequence) throws IOException {
                // Line breaks become CR LF before CP852 encoding, and a chunk holding a line break
                // is flushed, so each finished table row reaches the printer straight away.
                if (charSequence.toString().contains("\n")) {
                    os.write(stringToCp852(charSequence.toString().replace("\n", "\r\n")));
                    os.flush();
                }
                else
                    os.write(stringToCp852(charSequence.toString().replace("\n", "\r\n")));
                return this;
            }
        };

        os.write(new byte[]{0x0F}); // font zagęszczony

        // Four columns with the classic border style and the given shown-borders pattern, and the
        // header is never repeated.
        StreamingTable st = new StreamingTable(ap, 4, BorderStyle.CLASSIC, new ShownBorders("...ttttttt"), false, 0); // numColumns, borderStyle, shownBorders, alineacionColumnsAtTheTop, repeatHeaderAfterRows

        // Widths add up to 75 characters of cell content, printed in the condensed font selected
        // just above.
        st.setColumnWidth(0, 3);    // LP
        st.setColumnWidth(1, 54);   // dokument
        st.setColumnWidth(2, 9);
        st.setColumnWidth(3, 9);


        // Cells fill the table row by row, four per row, so every block here must add a multiple
        // of four cells or all later columns shift. The header and each entry take two rows: the
        // upper row holds number, description and amount, and the lower row holds the contractor
        // label in the wide column.
        try {
            st.addCell("Lp");
            st.addCell("Dokument, Data");
            st.addCell("Wpłata", right);
            st.addCell("Wypłata", right);

            st.addCell(" ");
            st.addCell("Kontrahent");
            st.addCell(" ", right);
            st.addCell(" ", right);

            st.addCell(lpad("", '-', 3));   // LP
            st.addCell(lpad("", '-', 54));
            st.addCell(lpad("", '-', 9));
            st.addCell(lpad("", '-', 9));

            // i numbers entries continuously across all three lists, while suma collects receipts
            // and sumw payments; with two documents, one KP and one KW, Lp runs from 1 to 4.
            int i = 0;
            double suma = 0;
            double sumw = 0;

            for (Dokument doc: docs) {
                i++;
                st.addCell(Integer.toString(i));
                st.addCell(new StringBuilder().append(doc.getDok()).append("/").append(doc.getDokNumer()).append("/").append(doc.getMagazyn()).append(" z ").append(DateFormat.formatToDate(doc.getData())).toString());
                // A document's amount is net plus VAT; for example, 100.00 + 23.00 prints 123.00
                // under Wpłata and adds 123.00 to suma.
                st.addCell(FormatUtil.doubleToCash(doc.getWartZl() + doc.getWartVat()), right);
                st.addCell(" ");
                st.addCell(" ");
                st.addCell(doc.getKlientLabel());
                st.addCell(" ");
                st.addCell(" ");

                suma += doc.getWartZl() + doc.getWartVat();
            }

            for (Kp kp: kps) {
                i++;
                st.addCell(Integer.toString(i));
                // KP numbers are shown as number/user followed by the date, and each KP counts as
                // a receipt in suma.
                st.addCell("KP " + kp.getNumer() + "/" + user + " z " + DateFormat.formatToDate(kp.getData()));
                st.addCell(FormatUtil.doubleToCash(kp.getWartosc()), right);
                st.addCell(" ");
                st.addCell(" ");
                st.addCell(kp.getKlientLabel());
                st.addCell(" ");
                st.addCell(" ");

                suma += kp.getWartosc();
            }

            for (Kw kw: kws) {
                i++;
                st.addCell(Integer.toString(i));
                // KW amounts go only into the payment column and into sumw.
                st.addCell("KW " + kw.getNumer() + "/" + user + " z " + DateFormat.formatToDate(kw.getData()));
                st.addCell(" ");
                st.addCell(FormatUtil.doubleToCash(kw.getWartosc()), right);
                st.addCell(" ");
                st.addCell(kw.getKlientLabel());
                st.addCell(" ");
                st.addCell(" ");

                sumw += kw.getWartosc();
            }

            // Totals rows: dashes under the two amount columns, then the labelled sums of receipts
            // and payments.
            st.addCell(" ");
            st.addCell(" ");
            st.addCell("---------");
            st.addCell("---------");
            st.addCell(" ");
            st.addCell("Razem: ", right);
            st.addCell(FormatUtil.doubleToCash(suma), right);
            st.addCell(FormatUtil.doubleToCash(sumw), right);

            st.finishTable();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        os.write(new byte[]{0x12}); // anuluj
        os.write(EpsonCodes.CRLF);

        os.write(stringToCp852("Stan końcowy: " + FormatUtil.doubleToCash(rk.getStKonc()) + " zł"));
        os.write(EpsonCodes.CRLF);
        os.flush();

        os.write(EpsonCodes.CRLF);
        os.write(stringToCp852("Sporządził: (" + user + ") " + imieNazwisko));
        os.write(EpsonCodes.CRLF);
        os.write(EpsonCodes.CRLF);
        os.flush();

        // With no positive line count, the ending is a carriage return and form feed (ASCII 0x0D,
        // 0x0C) followed by a line holding one space. Otherwise, for example with 3, three CR LF
        // pairs are fed before that single-space line.
        if (wierszyPoWydruku <= 0) {
            os.write(EpsonCodes.CRLF);
            os.write(0x0D);
            os.write(0x0C);
            os.write(" ".getBytes());
            os.write(EpsonCodes.CRLF);
        }
        else {
            for(int i = 0; i < wierszyPoWydruku; i++)
                os.write(CRLF);
            os.write(" ".getBytes());
            os.write(CRLF);
        }

        os.flush();
    }
}
