/*
 * Prints a cash report to a printer stream as CP852 text: the warehouse header lines, a centred
 * title with report id, user and date, the opening balance, a table of Dokument, Kp and Kw entries
 * with totals, then the closing balance, the preparer and a paper feed. The constructor stores the
 * data and reverses the three entry lists in place. print writes everything in one pass and
 * flushes after each section. The table is drawn by a StreamingTable that writes through an
 * Appendable adapter into the same OutputStream.
 */
package pl.veltanex.mobile.printing.printer.bix4;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

import org.nocrala.tools.texttablefmt.BorderStyle;
import org.nocrala.tools.texttablefmt.CellStyle;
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

public class Bix4RK implements JFoxMobilePrintForm {

    private final Magaz mag;
    private final RaportKasowy rk;
    private final List<Dokument> docs;
    private final List<Kp> kps;
    private final List<Kw> kws;
    private final String user;
    private final String imieNazwisko;
    /**
     * Number of extra line feeds after the printout; zero or less selects a different ending
     * sequence in print.
     */
    private final int wierszyPoWydruku;

    public Bix4RK(
            final Magaz mag,
            final RaportKasowy rk,
            final List<Dokument> docs,
            final List<Kp> kps,
            final List<Kw> kws,
            final String user,
            final String imieNazwisko,
            final int wierszyPoWydruku
    ) {
        this.mag = mag;
        this.rk = rk;
        this.docs = docs;
        this.kps = kps;
        this.kws = kws;
        this.user = user;
        this.imieNazwisko = imieNazwisko;
        this.wierszyPoWydruku = wierszyPoWydruku;

        // Collections.reverse reorders the caller's own lists in place, so the caller sees the new
        // order and building a second instance from the same lists reverses them back.
        Collections.reverse(docs);
        Collections.reverse(kps);
        Collections.reverse(kws);

    }

    @Override
    public void print(final OutputStream os) throws IOException {

        // All later text is encoded with stringToCp852, so the CP852 selection has to be sent
        // before any text.
        os.write(DmCodes.RESET_TO_DEFAULT);
        os.write(DmCodes.SELECT_CP852);
        os.flush();

        // Each header field is printed only when it is neither null nor empty, so missing fields
        // leave no blank lines.
        if (StringUtil.notNullnotEmpty(mag.getA1())) {
            os.write(CharEncoding.stringToCp852(mag.getA1()));
            os.write(EpsonCodes.CRLF);
        }
        if (StringUtil.notNullnotEmpty(mag.getA2())) {
            os.write(CharEncoding.stringToCp852(mag.getA2()));
            os.write(EpsonCodes.CRLF);
        }
        if (StringUtil.notNullnotEmpty(mag.getA3())) {
            os.write(CharEncoding.stringToCp852(mag.getA3()));
            os.write(EpsonCodes.CRLF);
        }

        if (StringUtil.notNullnotEmpty(mag.getB0())) {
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

        os.flush();

        os.write(EpsonCodes.CRLF);

        os.write(EpsonCodes.JUST_CNTR);
        os.write(CharEncoding.stringToCp852("Raport kasowy nr:  "));
        os.write(CharEncoding.stringToCp852(rk.getId() + " / " + user));
        os.write(CharEncoding.stringToCp852("  z dnia:  "));
        // getData is cast to int before formatting, so any fractional part is dropped.
        os.write(CharEncoding.stringToCp852(FormatUtil.intToDateString((int) rk.getData())));
        os.write(EpsonCodes.CRLF);
        os.write(EpsonCodes.JUST_LEFT);
        os.write(EpsonCodes.CRLF);
        os.flush();

        os.write(EpsonCodes.CRLF);

        os.write(CharEncoding.stringToCp852("Stan pocz\u0105tkowy: " + FormatUtil.doubleToCash(rk.getStPocz()) + " z\u0142"));
        os.write(EpsonCodes.CRLF);

        os.flush();

        final CellStyle rightCell =
                new CellStyle(CellStyle.HorizontalAlign.RIGHT, CellStyle.AbbreviationStyle.DOTS, CellStyle.NullStyle.EMPTY_STRING);

        // Adapter that lets StreamingTable write its text straight into the printer stream,
        // encoded as CP852 and with each "\n" turned into "\r\n".
        final Appendable o = new Appendable() {
            @Override
            public Appendable append(CharSequence csq, int start, int end) throws IOException {

                // The range becomes a String of end - start chars and goes to the CharSequence
                // overload; for "abcdef", 1, 4 that is "bcd".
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

                // Both branches write the same bytes; the only difference is that a chunk
                // containing a newline also flushes, so output is pushed once per finished line.
                if (csq.toString().contains("\n")) {

                    os.write(CharEncoding.stringToCp852(csq.toString().replace("\n", "\r\n")));
                    os.flush();

                    return this;
                } else {

                    os.write(CharEncoding.stringToCp852(csq.toString().replace("\n", "\r\n")));

                    return this;
                }
            }
        };

        // A single control byte is sent before the table and another (18) after it, so everything
        // in between, the table included, is printed under that setting.
        os.write(new byte[]{15});

        StreamingTable st = new StreamingTable(o, 4, BorderStyle.CLASSIC, new ShownBorders("...ttttttt"), false, 0);

        // These widths (3, 54, 9, 9) must match the dash separator cells below.
        st.setColumnWidth(0, 3);
        st.setColumnWidth(1, 54);
        st.setColumnWidth(2, 9);
        st.setColumnWidth(3, 9);

        try {
            int lp = 0;
            double wplaty = 0;
            double wyplaty;

            // Every entry fills two table rows of four cells each: number, description, in and
            // out, then blank, counterparty label and two blanks. Cells must be added in multiples
            // of four, or all later cells shift into the wrong columns.
            st.addCell("Lp");
            st.addCell("Dokument, Data");
            st.addCell("Wp\u0142ata", rightCell);
            st.addCell("Wyp\u0142ata", rightCell);
            st.addCell(" ");
            st.addCell("Kontrahent");
            st.addCell(" ", rightCell);
            st.addCell(" ", rightCell);

            st.addCell(StringUtil.lpad("", '-', 3));
            st.addCell(StringUtil.lpad("", '-', 54));
            st.addCell(StringUtil.lpad("", '-', 9));
            st.addCell(StringUtil.lpad("", '-', 9));

            // lp runs on across all three lists; with two documents and one KP, that KP is
            // numbered 3.
            for (Dokument doc : docs) {
                lp++;

                st.addCell(Integer.toString(lp));
                st.addCell(new StringBuilder().append(doc.getDok()).append("/").append(doc.getDokNumer()).append("/")
                        .append(doc.getMagazyn()).append(" z ").append(DateFormat.formatToDate(doc.getData())).toString());
                // A document's amount is its gross value, wartZl + wartVat; the same sum is added
                // to wplaty below, so the row and the total stay in step.
                st.addCell(FormatUtil.doubleToCash(doc.getWartZl()+doc.getWartVat()), rightCell);
                st.addCell(" ");
                st.addCell(" ");
                st.addCell(doc.getKlientLabel());
                st.addCell(" ");
                st.addCell(" ");

                wplaty += (doc.getWartZl()+doc.getWartVat());
            }

            // Wpłaty
            for (Kp kp : kps) {
                lp++;

                st.addCell(Integer.toString(lp));
                // The KP number is shown with the user id in place of a warehouse code.
                st.addCell("KP " + kp.getNumer() + "/" + user + " z " + DateFormat.formatToDate(kp.getData()));
                st.addCell(FormatUtil.doubleToCash(kp.getWartosc()), rightCell);
                st.addCell(" ");
                st.addCell(" ");
                st.addCell(kp.getKlientLabel());
                st.addCell(" ");
                st.addCell(" ");

                wplaty += kp.getWartosc();
            }

            // Wyplaty
            wyplaty = 0;
            // KW amounts go into the out column only and add up in wyplaty; documents and KP fill
            // the in column.
            for (Kw kw : kws) {
                lp++;

                st.addCell(Integer.toString(lp));
                st.addCell("KW " + kw.getNumer() + "/" + user + " z " + DateFormat.formatToDate(kw.getData()));
                st.addCell(" ");
                st.addCell(FormatUtil.doubleToCash(kw.getWartosc()), rightCell);
                st.addCell(" ");
                st.addCell(kw.getKlientLabel());
                st.addCell(" ");
                st.addCell(" ");

                wyplaty += kw.getWartosc();
            }

            // Podsumowanie:

            st.addCell(" ");
            st.addCell(" ");
            // The dashes sit only under the two money columns, and the next row puts the totals
            // beneath them.
            st.addCell("---------");
            st.addCell("---------");

            st.addCell(" ");
            st.addCell("Razem: ", rightCell);
            st.addCell(FormatUtil.doubleToCash(wplaty), rightCell);
            st.addCell(FormatUtil.doubleToCash(wyplaty), rightCell);

            // finishTable closes the table, and it has to run before the control byte that
            // follows.
            st.finishTable();

        } catch (IOException e) {
            // An IOException while building the table is only reported here; print then goes on
            // and still writes the closing part.
            e.printStackTrace();
        }

        os.write(new byte[]{18});

        os.write(EpsonCodes.CRLF);
        os.write(CharEncoding.stringToCp852("Stan ko\u0144cowy: " + FormatUtil.doubleToCash(rk.getStKonc()) + " z\u0142"));
        os.write(EpsonCodes.CRLF);
        os.flush();

        os.write(EpsonCodes.CRLF);

        os.write(CharEncoding.stringToCp852("Sporz\u0105dzi\u0142: (" + user + ") " + imieNazwisko));
        os.write(EpsonCodes.CRLF);
        os.write(EpsonCodes.CRLF);

        os.flush();

        // With no extra lines requested, the bytes 13 and 12 are sent after a line feed; otherwise
        // wierszyPoWydruku line feeds are written. Both paths end with a line holding one space.
        if (wierszyPoWydruku <= 0) {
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

        os.flush();

    }

}
