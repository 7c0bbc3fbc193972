/*
 * Renders a cash-paid slip ("Kasa wyda") for the EZ320 as one "! U1" page. Command lines end with
 * DmCodes.CRLF, and visible text is converted with stringToWin1250 and ended with the imported
 * CRLF. print writes the warehouse header, document reference and date, client block, optional
 * title, amount in figures and words, and a signature line. When kw.getDodatki() holds more than
 * 10 non-blank characters, print also adds a second signature and a denomination table. That table
 * comes from a StreamingTable whose output an anonymous Appendable routes back into the same
 * stream, before the paper feed and END-PAGE.
 */
package pl.veltanex.mobile.printing.printer.ez320;

import static pl.veltanex.mobile.printing.CharEncoding.stringToWin1250;
import static pl.veltanex.mobile.printing.EpsonCodes.CRLF;
import static pl.veltanex.mobile.printing.EpsonCodes.SET_BOLD;
import static pl.veltanex.mobile.printing.EpsonCodes.UNSET_BOLD;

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
import pl.veltanex.mobile.printing.JFoxMobilePrintForm;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.conv.StringUtil;
import pl.veltanex.mobile.tools.print.Slownie;

public class Ez320KW implements JFoxMobilePrintForm {
    private final Magaz mag;
    private final Klient kli;
    private final Kw kw;
    private final String user;
    private final String imieNazwisko;
    /**
     * Number of blank lines fed at the end; zero or less selects the CR plus form-feed ending.
     */
    private final int wierszyPoWydruku;

    public Ez320KW(Magaz mag, Klient kli, Kw kw, String user, String imieNazwisko, int wierszyPoWydruku) {
        this.mag = mag;
        this.kli = kli;
        this.kw = kw;
        this.user = user;
        this.imieNazwisko = imieNazwisko;
        this.wierszyPoWydruku = wierszyPoWydruku;
    }

    @Override
    public void print(final OutputStream out) throws IOException {

        // Same setup as the cash-received slip except LMARGIN 20; END-PAGE at the very end closes
        // the page.
        out.write("! U1 BEGIN-PAGE ".getBytes());
        out.write(DmCodes.CRLF);
        out.write("! U1 SETLP DROIDSAN.CPF 0 24 ".getBytes()); // DROIDSAN.CPF o rozmiarze 24
        out.write(DmCodes.CRLF);
        out.write("! U1 LMARGIN 20 ".getBytes());
        out.write(DmCodes.CRLF);
        out.flush();
        if (StringUtil.notNullnotEmpty(mag.getA1())) {
            out.write(stringToWin1250(mag.getA1()));
            out.write(CRLF);
        }
        if (StringUtil.notNullnotEmpty(mag.getA2())) {
            out.write(stringToWin1250(mag.getA2()));
            out.write(CRLF);
        }
        if (StringUtil.notNullnotEmpty(mag.getA3())) {
            out.write(stringToWin1250(mag.getA3()));
            out.write(CRLF);
        }

        // A non-empty client bankk value takes the place of the warehouse B0 line; the two are
        // never printed together.
        if (StringUtil.notNullnotEmpty(kli.getBankk())) {
            out.write(stringToWin1250(kli.getBankk()));
            out.write(CRLF);
        } else {
            if (StringUtil.notNullnotEmpty(mag.getB0())) {
                out.write(stringToWin1250(mag.getB0()));
                out.write(CRLF);
            }
        }

        if (StringUtil.notNullnotEmpty(mag.getC1())) {
            out.write(stringToWin1250(mag.getC1()));
            out.write(CRLF);
        }
        if (StringUtil.notNullnotEmpty(mag.getC2())) {
            out.write(stringToWin1250(mag.getC2()));
            out.write(CRLF);
        }
        if (StringUtil.notNullnotEmpty(mag.getC3())) {
            out.write(stringToWin1250(mag.getC3()));
            out.write(CRLF);
        }
        if (StringUtil.notNullnotEmpty(mag.getD1())) {
            out.write(stringToWin1250(mag.getD1()));
            out.write(CRLF);
        }
        if (StringUtil.notNullnotEmpty(mag.getD2())) {
            out.write(stringToWin1250(mag.getD2()));
            out.write(CRLF);
        }
        if (StringUtil.notNullnotEmpty(mag.getD3())) {
            out.write(stringToWin1250(mag.getD3()));
            out.write(CRLF);
        }

        out.flush();

        out.write(CRLF);
        out.write(stringToWin1250("Kasa wyda nr:  "));
        out.write(stringToWin1250(kw.getNumer() + " / " + kw.getRok() + " / " + user));
        out.write(stringToWin1250("  z dnia:  "));
        out.write(stringToWin1250(FormatUtil.intToDateString(kw.getData())));
        out.write(CRLF);
        out.write(CRLF);
        out.flush();

        out.write(stringToWin1250("Klient:"));
        out.write(CRLF);
        // Name falls back from the full name to the surname, then to a placeholder.
        if (StringUtil.notNullnotEmpty(kli.getPelnaNazwa()))
            out.write(stringToWin1250(kli.getPelnaNazwa()));
        else if (StringUtil.notNullnotEmpty(kli.getNazwisko())) {
            out.write(stringToWin1250(kli.getNazwisko()));
        } else
            out.write("- NAZWA NIEZNANA -".getBytes());

        // Address lines always end with CRLF, so missing address parts leave empty lines and the
        // NIP keeps its position.
        out.write(CRLF);
        if (StringUtil.notNullnotEmpty(kli.getUlica())) {
            out.write(stringToWin1250(kli.getUlica()));
        }
        out.write(CRLF);
        if (StringUtil.notNullnotEmpty(kli.getPna())) {
            out.write(stringToWin1250(kli.getPna()));
            out.write(stringToWin1250(", "));
        }
        if (StringUtil.notNullnotEmpty(kli.getMiasto())) {
            out.write(stringToWin1250(kli.getMiasto()));
        }
        out.write(CRLF);
        if (StringUtil.notNullnotEmpty(kli.getNip()))
            out.write(stringToWin1250("NIP: " + kli.getNip()));
        else
            out.write(stringToWin1250("NIP: -nieznany-"));

        out.write(CRLF);
        out.write(CRLF);
        // The title and an extra blank line are printed only when the title has non-whitespace
        // content.
        if (kw.getTytul() != null && kw.getTytul().trim().length() > 0) {
            out.write(stringToWin1250("Tytułem: " + kw.getTytul()));
            out.write(CRLF);
            out.write(CRLF);
        }
        out.write(stringToWin1250("Wartość wypłaty: " + FormatUtil.doubleToCash(kw.getWartosc()) + " zł"));
        out.write(CRLF);
        out.write(stringToWin1250("Słownie: " + Slownie.procKwotaSlownie(kw.getWartosc())));
        out.write(CRLF);

        out.flush();

        out.write(CRLF);
        out.write(stringToWin1250("Sporządził: (" + user + ") " + imieNazwisko));
        out.write(CRLF);
        out.write(CRLF);
        // The 19-character label is padded with dots to width 55 as a signature line.
        out.write(stringToWin1250(StringUtil.rpad("Gotówkę otrzymałem:", '.', 55)));
        out.write(CRLF);
        out.write(CRLF);

        out.flush();
        // More than 10 characters after trimming triggers the denomination section. Six blank
        // lines separate it from the signature above, and the second signature repeats user, full
        // name and document date.
        if (kw.getDodatki() != null && kw.getDodatki().trim().length() > 10) {
            for (int i = 0; i < 6; i++) {
                out.write(CRLF);
            }
            out.flush();
            out.write(stringToWin1250(" Sporządził: " + user + " = " + imieNazwisko + " z dn. " + FormatUtil.intToDateString(kw.getData())));
            out.write(CRLF);

            out.flush();

            out.write(SET_BOLD);
            out.write(stringToWin1250(" ZESTAWIENIE GOTÓWKI "));
            out.write(UNSET_BOLD);
            out.write(CRLF);

            // LEFT_STYLE right-aligns, shortens overflowing text with dots and prints null as an
            // empty string; every header and data cell uses it.
            CellStyle LEFT_STYLE = new CellStyle(CellStyle.HorizontalAlign.RIGHT, CellStyle.AbbreviationStyle.DOTS, CellStyle.NullStyle.EMPTY_STRING);

            // The table writes only through this Appendable, which converts each chunk to Win1250
            // with \n widened to \r\n, so table lines end like the rest of the slip. The table has
            // 3 columns, CLASSIC borders, and borders around the header and between columns.
            StreamingTable tindex = new StreamingTable(new Appendable() {

                @Override
                public Appendable append(CharSequence csq, int start, int end) throws IOException {
                    // Copies csq[start, end) and passes it to append(CharSequence), so all three
                    // overloads share one conversion path.
                    append(new String(csq.toString().toCharArray(), start, end - start));
                    return this;
                }

                @Override
                public Appendable append(char c) throws IOException {
                    append("" + c);
                    return this;
                }

                @Override
                public Appendable append(CharSequence text) throws IOException {
                    // Both branches write the same bytes; only chunks containing a line break also
                    // flush, which sends the table out line by line.
                    if (text.toString().contains("\n")) {
                        out.write(stringToWin1250(text.toString().replace("\n", "\r\n")));
                        out.flush();
                        return this;
                    } else {
                        out.write(stringToWin1250(text.toString().replace("\n", "\r\n")));
                        return this;
                    }
                }
            }, 3, BorderStyle.CLASSIC, ShownBorders.SURROUND_HEADER_AND_COLUMNS, false, 0);

            // Widths 11, 14 and 15 equal the dash counts of the separator row below, so that row
            // fills each cell exactly.
            tindex.setColumnWidth(0, 11);
            tindex.setColumnWidth(1, 14);
            tindex.setColumnWidth(2, 15);
            // Only IOExceptions from building the table are caught and printed, so the ending and
            // END-PAGE still go out. A NumberFormatException from getDodatki
            // escapes, and END-PAGE is then not sent.
            try {
                // Header row; every cell text ends with two spaces, so right-aligned values sit
                // two characters from the border.
                tindex.addCell("Nominał  ", LEFT_STYLE);
                tindex.addCell("Liczba sztuk  ", LEFT_STYLE);
                tindex.addCell("Wartość  ", LEFT_STYLE);
                // The pattern always gives at least one integer digit and no digit grouping: 0.5
                // becomes 0.50 and 1234.5 becomes 1234.50.
                DecimalFormat df = new DecimalFormat("########0.00");
                // split drops trailing empty fields, so "2;;5;;" yields three entries, while the
                // empty inner field stays as "".
                String[] sztuki = kw.getDodatki().trim().split(";");
                int jj = 0;
                // Row 0 defaults to "0", and sztuki[0..13] fill rows 1..14. Missing fields of the
                // first 14 print as 0. Index 14 is used only when there are
                // exactly 15 fields, so with 16 or more it is ignored.
                String[] revSztuki = new String[15];
                revSztuki[jj] = "0";
                jj++;
                for (int j = 0; j < 14; j++) {
                    revSztuki[jj] = j < sztuki.length ? sztuki[j] : "0";
                    jj++;
                }
                // pietnasta pozycja (1 gr) przechodzi na poczatek tabeli nominalow
                if (sztuki.length == 15)
                    revSztuki[0] = sztuki[14];

                // Row k pairs nominaly[k] and nominaly2[k] with revSztuki[k], so sztuki[0] lands
                // on 200 ZŁ and revSztuki[0] on 500 ZŁ. Example: "1;0;3;0;0;0" (11 characters)
                // gives 500 ZŁ 0, 200 ZŁ 1 worth 200.00, 100 ZŁ 0, 50 ZŁ 3 worth 150.00, and 0.00
                // for the rest.
                String[] nominaly = {"500 ZŁ", "200 ZŁ", "100 ZŁ", "50 ZŁ", "20 ZŁ", "10 ZŁ", "5 ZŁ", "2 ZŁ", "1 ZŁ", "50 GR", "20 GR", "10 GR", "5 GR", "2 GR", "1 GR"};
                double[] nominaly2 = new double[]{500, 200, 100, 50, 20, 10, 5, 2, 1, 0.5, 0.2, 0.1, 0.05, 0.02, 0.01};
                int k = 0;
                for (int j = 0; j < revSztuki.length; j++) {
                    String sztPos = revSztuki[j].trim();
                    if (sztPos.length() == 0) sztPos = "0";
                    tindex.addCell(nominaly[k] + "  ", LEFT_STYLE);
                    tindex.addCell(sztPos + "  ", LEFT_STYLE);
                    double nom = nominaly2[k];
                    // Each count, spaces dropped and empty read as 0, must be a plain integer. For
                    // example, 3 × 0.2 gives 0.6000000000000001, shown with two decimals as 0.60,
                    // with the decimal separator of the default locale.
                    tindex.addCell(df.format(Integer.parseInt(sztPos) * nom) + "  ", LEFT_STYLE);
                    k++;
                }
                // Separator row of plain dashes, added without a cell style.
                tindex.addCell(StringUtil.rpad("", '-', 11));
                tindex.addCell(StringUtil.rpad("", '-', 14));
                tindex.addCell(StringUtil.rpad("", '-', 15));
                // Total row: an empty first cell, the label, and kw.getWartosc() formatted with
                // df; the row values above are not summed for it.
                tindex.addCell(" ", LEFT_STYLE);
                tindex.addCell("Łącznie zł:  ", LEFT_STYLE);
                tindex.addCell(df.format(kw.getWartosc()) + "  ", LEFT_STYLE);
                // finishTable emits the closing border through the adapter; the bytes after it
                // follow the table on paper.
                tindex.finishTable();
                out.write(new byte[]{0x12});
                out.write(" ".getBytes());
                out.write(CRLF);
                out.write(" ".getBytes());
                out.write(CRLF);
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        // Same ending as without the table: CR plus form feed for 0 or less, otherwise that many
        // CRLFs, then one space line.
        if (wierszyPoWydruku <= 0) {
            out.write(CRLF);
            out.write(0x0D);
            out.write(0x0C);
            out.write(" ".getBytes());
            out.write(CRLF);
        } else {
            for (int i = 0; i < wierszyPoWydruku; i++) {
                out.write(CRLF);
            }
            out.write(" ".getBytes());
            out.write(CRLF);
        }


        // END-PAGE must be the last command, after all text and the feed.
        out.write("! U1 END-PAGE ".getBytes());
        out.write(DmCodes.CRLF);

        out.flush();
    }

}
