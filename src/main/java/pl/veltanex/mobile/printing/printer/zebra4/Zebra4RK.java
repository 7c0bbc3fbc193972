/*
 * Prints a cash report as one printer page: the warehouse header lines, the report number and
 * date, the opening balance, and a four-column table of every sales document, KP and KW record
 * with totals, followed by the closing balance and an author line. Sales documents and KP records
 * fill the receipts column, KW records fill the payments column, and a single Lp counter numbers
 * all three lists in turn. The constructor reverses the three lists in place, so they print in the
 * opposite order from the one given. Text goes out as Windows-1250, and the page ends with blank
 * lines or a form feed as configured.
 */
package pl.veltanex.mobile.printing.printer.zebra4;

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

public class Zebra4RK implements JFoxMobilePrintForm {

    private final Magaz mag;
    private final RaportKasowy rk;
    private final List<Dokument> docs;
    private final List<Kp> kps;
    private final List<Kw> kws;
    private final String user;
    private final String imieNazwisko;
    /**
     * Number of line feeds written before END-PAGE; zero or a negative value selects the CR plus
     * form-feed ending instead.
     */
    private final int wierszyPoWydruku;

    public Zebra4RK(Magaz mag, RaportKasowy rk, List<Dokument> docs, List<Kp> kps, List<Kw> kws, String user, String imieNazwisko, int wierszyPoWydruku) {
        this.mag = mag;
        this.rk = rk;
        this.docs = docs;
        this.kps = kps;
        this.kws = kws;
        this.user = user;
        this.imieNazwisko = imieNazwisko;
        this.wierszyPoWydruku=wierszyPoWydruku;
        // Collections.reverse changes the caller's lists, so they must be non-null and modifiable,
        // and the caller sees them reversed afterwards; building a second form from the same lists
        // flips them back to their original order.
        Collections.reverse(docs);
        Collections.reverse(kps);
        Collections.reverse(kws);
    }

    @Override
    public void print(OutputStream os) throws IOException {

        os.write("! U1 BEGIN-PAGE ".getBytes());
        os.write(DmCodes.CRLF);
        os.write("! U1 SETLP AND.CPF 0 24 ".getBytes());
        os.write(DmCodes.CRLF);
        os.write("! U1 LMARGIN 20 ".getBytes());
        os.write(DmCodes.CRLF);
        os.flush();

        {
            if (StringUtil.notNullnotEmpty(mag.getA1())) {
                os.write(CharEncoding.stringToWin1250(mag.getA1()));
                os.write(EpsonCodes.CRLF);
            }

            if (StringUtil.notNullnotEmpty(mag.getA2())) {
                os.write(CharEncoding.stringToWin1250(mag.getA2()));
                os.write(EpsonCodes.CRLF);
            }

            if (StringUtil.notNullnotEmpty(mag.getA3())) {
                os.write(CharEncoding.stringToWin1250(mag.getA3()));
                os.write(EpsonCodes.CRLF);
            }

            // Unlike the KW slip, B0 always prints here when set, since there is no client bank
            // text to replace it.
            if (StringUtil.notNullnotEmpty(mag.getB0())) {
                os.write(CharEncoding.stringToWin1250(mag.getB0()));
                os.write(EpsonCodes.CRLF);
            }

            if (StringUtil.notNullnotEmpty(mag.getC1())) {
                os.write(CharEncoding.stringToWin1250(mag.getC1()));
                os.write(EpsonCodes.CRLF);
            }

            if (StringUtil.notNullnotEmpty(mag.getC2())) {
                os.write(CharEncoding.stringToWin1250(mag.getC2()));
                os.write(EpsonCodes.CRLF);
            }

            if (StringUtil.notNullnotEmpty(mag.getC3())) {
                os.write(CharEncoding.stringToWin1250(mag.getC3()));
                os.write(EpsonCodes.CRLF);
            }

            if (StringUtil.notNullnotEmpty(mag.getD1())) {
                os.write(CharEncoding.stringToWin1250(mag.getD1()));
                os.write(EpsonCodes.CRLF);
            }

            if (StringUtil.notNullnotEmpty(mag.getD2())) {
                os.write(CharEncoding.stringToWin1250(mag.getD2()));
                os.write(EpsonCodes.CRLF);
            }

            if (StringUtil.notNullnotEmpty(mag.getD3())) {
                os.write(CharEncoding.stringToWin1250(mag.getD3()));
                os.write(EpsonCodes.CRLF);
            }
        }



        os.flush();

        os.write(EpsonCodes.CRLF);
        os.write(CharEncoding.stringToWin1250("Raport kasowy nr:  "));
        os.write(CharEncoding.stringToWin1250(rk.getId()+" / "+user));
        os.write(CharEncoding.stringToWin1250("  z dnia:  "));
        // rk.getData() is cast to int before intToDateString converts it.
        os.write(CharEncoding.stringToWin1250(FormatUtil.intToDateString((int) rk.getData())));
        os.write(EpsonCodes.CRLF);
        os.write(EpsonCodes.CRLF);
        os.flush();

        os.write(EpsonCodes.CRLF);
        // The opening balance is printed exactly as stored in the report.
        os.write(CharEncoding.stringToWin1250("Stan początkowy: "+FormatUtil.doubleToCash(rk.getStPocz())+" zł"));
        os.write(EpsonCodes.CRLF);
        os.flush();


        CellStyle col0_right = new CellStyle(CellStyle.HorizontalAlign.RIGHT, CellStyle.AbbreviationStyle.DOTS, CellStyle.NullStyle.EMPTY_STRING);

        // The same adapter as in the KW slip: each chunk is encoded as Windows-1250 with \n turned
        // into \r\n, chunks containing a newline flush os, and the other overloads forward a
        // String to append(CharSequence).
        Appendable o = new Appendable() {
            @Override
            public Appendable append(CharSequence csq, int start, int end) throws IOException {
                append(new String(csq.toString().toCharArray(),start,end));
                return this;
            }

            @Override
            public Appendable append(char c) throws IOException {
                append(""+c);
                return this;
            }

            @Override
            public Appendable append(CharSequence csq) throws IOException {
                if (csq.toString().contains("\n")) {
                    os.write(CharEncoding.stringToWin1250(csq.toString().replace("\n", "\r\n")));
                    os.flush();
                    return this;
                }
                os.write(CharEncoding.stringToWin1250(csq.toString().replace("\n","\r\n")));
                return this;

            }
        };
        // Four columns are 2, 44, 9 and 9 characters wide. Cells fill rows left to right, so every
        // block below adds a multiple of four cells; each record takes two rows, with the second
        // holding only the counterparty label in column 1.
        StreamingTable table = new StreamingTable(o,4, BorderStyle.CLASSIC, new ShownBorders("...ttttt.."),false,0);
        table.setColumnWidth(0, 2);
        table.setColumnWidth(1, 44);
        table.setColumnWidth(2, 9);
        table.setColumnWidth(3, 9);

        try {
            // Two header rows come first, followed by a row of dashes sized to each column width.
            table.addCell("Lp");
            table.addCell(" Dokument, Data");
            table.addCell("Wpłata",col0_right);
            table.addCell("Wypłata",col0_right);
            table.addCell(" ");
            table.addCell(" Kontrahent");
            table.addCell(" " , col0_right);
            table.addCell(" " , col0_right);
            table.addCell(StringUtil.lpad("",'-',2));
            table.addCell(StringUtil.lpad("",'-',44));
            table.addCell(StringUtil.lpad("",'-',9));
            table.addCell(StringUtil.lpad("",'-',9));

            double wplaty=0;
            int lp=0;
            // A document's amount is wartZl plus wartVat: for example, 100.00 and 23.00 print
            // 123.00 under Wpłata and add 123.00 to wplaty.
            for(Dokument dok: docs)
            {
                lp++;
                table.addCell(""+Integer.toString(lp) ,col0_right);
                table.addCell(dok.getDok()+"/"+dok.getDokNumer()+"/"+dok.getMagazyn()+" z "+ DateFormat.formatToDate(dok.getData()));
                table.addCell(""+FormatUtil.doubleToCash(dok.getWartZl()+dok.getWartVat())  , col0_right);
                table.addCell(" ");
                table.addCell(" ");
                table.addCell(""+dok.getKlientLabel());
                table.addCell(" ");
                table.addCell(" ");
                wplaty+=dok.getWartZl()+dok.getWartVat();

            }
            double wyplaty=0;

            // KP records also go under Wpłata and add to the same wplaty total, so receipts cover
            // both documents and KP.
            for(Kp kp: kps)
            {
                lp++;
                table.addCell(Integer.toString(lp)+" ",col0_right );
                table.addCell(" KP "+kp.getNumer()+"/"+user+" z "+ DateFormat.formatToDate(kp.getData()));
                table.addCell(""+FormatUtil.doubleToCash(kp.getWartosc())  , col0_right);
                table.addCell(" ");
                table.addCell(" ");
                table.addCell(" "+kp.getKlientLabel());
                table.addCell(" ");
                table.addCell(" ");
                wplaty+=kp.getWartosc();

            }
            // KW amounts go in the fourth column, Wypłata, with the third left blank, and they sum
            // into wyplaty.
            for(Kw kw: kws)
            {
                lp++;
                table.addCell(Integer.toString(lp)+" ",col0_right );
                table.addCell(" KW "+kw.getNumer()+"/"+user+" z "+ DateFormat.formatToDate(kw.getData()));
                table.addCell(" ");
                table.addCell("" +FormatUtil.doubleToCash(kw.getWartosc())  , col0_right);
                table.addCell(" ");
                table.addCell(" "+kw.getKlientLabel());
                table.addCell(" ");
                table.addCell(" ");
                wyplaty+=kw.getWartosc();

            }
            // The totals row sits under dashes in the two amount columns; with empty lists, both
            // totals stay at 0.
            table.addCell(" ");
            table.addCell(" ");
            table.addCell("---------");
            table.addCell("---------");
            table.addCell(" ");
            table.addCell("Razem: ",col0_right);
            table.addCell(""+FormatUtil.doubleToCash(wplaty), col0_right);
            table.addCell(""+FormatUtil.doubleToCash(wyplaty), col0_right);


            table.finishTable();
        }
        catch (IOException io) {
            io.printStackTrace();
        }

        os.write(EpsonCodes.CRLF);
        // The closing balance is printed as stored in the report and is not computed from the
        // opening balance and the totals above.
        os.write(CharEncoding.stringToWin1250("Stan końcowy: "+FormatUtil.doubleToCash(rk.getStKonc())+" zł"));
        os.write(EpsonCodes.CRLF);

        os.flush();


        os.write(EpsonCodes.CRLF);
        os.write(CharEncoding.stringToWin1250("Sporządził: ("+user+") "+imieNazwisko));
        os.write(EpsonCodes.CRLF);
        os.write(EpsonCodes.CRLF);

        os.flush();


        // A positive wierszyPoWydruku feeds that many blank lines and a line holding a space;
        // otherwise CR and form feed end the page.
        if (wierszyPoWydruku>0) {
            for(int i=0;i< wierszyPoWydruku;i++)
                os.write(EpsonCodes.CRLF);
            os.write(" ".getBytes());
            os.write(EpsonCodes.CRLF);
        }
        else {

            os.write(EpsonCodes.CRLF);
            os.write(13);
            os.write(12);
            os.write(" ".getBytes());
            os.write(EpsonCodes.CRLF);
        }

        os.write("! U1 END-PAGE ".getBytes());
        os.write(DmCodes.CRLF);
        os.flush();
    }
}
