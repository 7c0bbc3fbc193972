/*
 * Builds a cash-out slip for the same Epson-compatible printer, following the Oki3320KP layout. A
 * client bank line can replace one Magaz header line, and an optional title line precedes the
 * amount. There is no position list. When getDodatki holds enough text, a cash breakdown table is
 * appended: texttablefmt's StreamingTable formats it, and an anonymous Appendable writes its text
 * straight to the printer stream in condensed mode. The page then ends with a form feed or a set
 * number of blank lines.
 */
package pl.veltanex.mobile.printing.printer.oki3320;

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
import pl.veltanex.mobile.printing.CharEncoding;
import pl.veltanex.mobile.printing.EpsonCodes;
import pl.veltanex.mobile.printing.JFoxMobilePrintForm;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.conv.StringUtil;
import pl.veltanex.mobile.tools.print.Slownie;

public class Oki3320KW implements JFoxMobilePrintForm {

    final private Magaz mag;
    final private Klient kli;
    final private Kw kw;
    final private String user;
    final private String imieNazwisko;
    /**
     * Line feeds after the slip; zero or a negative value selects a form feed instead.
     */
    private final int wierszyPoWydruku;

    /**
     * Stores references without checks; mag, kli and kw must be non-null because print
     * dereferences them directly.
     */
    public Oki3320KW(Magaz mag, Klient kli, Kw kw, String user, String imieNazwisko, int wierszyPoWydruku) {
        this.mag = mag;
        this.kli = kli;
        this.kw = kw;
        this.user = user;
        this.imieNazwisko = imieNazwisko;
        this.wierszyPoWydruku = wierszyPoWydruku;
    }



    @Override
    public void print(OutputStream os) throws IOException {

        // Resets the printer so earlier settings do not leak in, then sets 12 cpi for the header
        // and client block.
        os.write(EpsonCodes.RESET_TO_DEFAULT);
        os.write(EpsonCodes.SET_12_CPI);
        os.flush();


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
        // The client's bank line takes the place of the B0 header line; B0 prints only when the
        // client has no bank text.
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

        os.flush();
        os.write(EpsonCodes.CRLF);

        os.write(EpsonCodes.JUST_CNTR);
        // The number is written as numer / rok / user, in bold, followed by the date from
        // kw.getData.
        os.write(CharEncoding.stringToCp852("Kasa wyda nr: "));
        os.write(EpsonCodes.SET_BOLD);
        os.write(
                CharEncoding.stringToCp852(
                    ""+kw.getNumer()+
                    " / "+kw.getRok()+
                    " / "+user
                )
        );
        os.write(EpsonCodes.UNSET_BOLD);
        os.write(CharEncoding.stringToCp852(" z dnia: "));
        os.write(EpsonCodes.SET_BOLD);
        os.write(CharEncoding.stringToCp852(
                FormatUtil.intToDateString(kw.getData())
                 ));
        os.write(EpsonCodes.UNSET_BOLD);

        os.write(EpsonCodes.CRLF);
        os.write(EpsonCodes.JUST_LEFT);
        os.write(EpsonCodes.CRLF);

        os.flush();
        os.write(CharEncoding.stringToCp852("Klient:"));
        os.write(EpsonCodes.CRLF);

        // Same fallback as the cash-in slip: full name, then surname, then an ASCII placeholder
        // written without CP852 encoding.
        if (StringUtil.notNullnotEmpty(kli.getPelnaNazwa())) {
            os.write(CharEncoding.stringToCp852(kli.getPelnaNazwa()));
        } else {
            if (StringUtil.notNullnotEmpty(kli.getNazwisko()))
                os.write(CharEncoding.stringToCp852(kli.getNazwisko()));
                else
                os.write(("- NAZWA NIEZNANA -").getBytes());
        }
        os.write(EpsonCodes.CRLF);

        if (StringUtil.notNullnotEmpty(kli.getUlica())) {
            os.write(CharEncoding.stringToCp852(kli.getUlica()));
        }
        // Written even when the street is empty, so the client block always has four lines.
        os.write(EpsonCodes.CRLF);

        if (StringUtil.notNullnotEmpty(kli.getPna())) {
            os.write(CharEncoding.stringToCp852(kli.getPna()));
            os.write(CharEncoding.stringToCp852(", "));
        }

        if (StringUtil.notNullnotEmpty(kli.getMiasto())) {
            os.write(CharEncoding.stringToCp852(kli.getMiasto()));
        }

        os.write(EpsonCodes.CRLF);

        if (StringUtil.notNullnotEmpty(kli.getNip())) {
            os.write(CharEncoding.stringToCp852("NIP: " + kli.getNip()));
        } else {
            os.write(CharEncoding.stringToCp852("NIP: -nieznany-"));
        }

        os.write(EpsonCodes.CRLF);
        os.write(EpsonCodes.CRLF);

        // A whitespace-only title is skipped, because the check trims it; a title that passes is
        // printed untrimmed.
        if(kw.getTytul()!=null && kw.getTytul().trim().length()>0) {
            os.write(CharEncoding.stringToCp852("Tytułem: " + kw.getTytul()));
            os.write(EpsonCodes.CRLF);
            os.write(EpsonCodes.CRLF);
        }




        os.write(CharEncoding.stringToCp852("Wartość wypłaty: " + FormatUtil.doubleToCash(kw.getWartosc()) + " zł"));
        os.write(EpsonCodes.CRLF);


        os.write(CharEncoding.stringToCp852("Słownie: " + Slownie.procKwotaSlownie(kw.getWartosc())));
        os.write(EpsonCodes.CRLF);

        os.flush();

        // Signature lines use 10 cpi; the receipt line below switches back to 12 cpi for its
        // 55-character dotted rule.
        os.write(EpsonCodes.SET_10_CPI);

        os.write(EpsonCodes.CRLF);

        os.write(CharEncoding.stringToCp852("Sporządził: (" + this.user + ") " + this.imieNazwisko));
        os.write(EpsonCodes.CRLF);
        os.write(EpsonCodes.CRLF);
        os.write(EpsonCodes.SET_12_CPI);
        os.write(CharEncoding.stringToCp852(StringUtil.rpad("Gotówkę otrzymałem:", '.',55)));
        os.write(EpsonCodes.CRLF);
        os.write(EpsonCodes.CRLF);
        os.flush();




        // The breakdown prints only when the trimmed text is longer than 10 characters.
        // "0;0;0;0;0;0" (11 characters) qualifies, while "0;0;0;0;0" (9) does not.
        if(kw.getDodatki()!=null && kw.getDodatki().trim().length()>10) {

            // Six blank lines separate the breakdown from the signature area above.
            for (int i=0 ; i<6 ; i++) {
                os.write(EpsonCodes.CRLF);
            }
            os.flush();
            os.write(EpsonCodes.SET_12_CPI);
            os.write(CharEncoding.stringToCp852(" Sporządził: "+user+" = "+this.imieNazwisko+" z dn. "+FormatUtil.intToDateString(kw.getData())));
            os.write(EpsonCodes.CRLF);
            os.flush();
            os.write(EpsonCodes.SET_BOLD);
            os.write(CharEncoding.stringToCp852(" ZESTAWIENIE GOTÓWKI "));
            os.write(EpsonCodes.UNSET_BOLD);
            os.write(EpsonCodes.CRLF);



            /////// tabela start


            CellStyle style = new CellStyle(CellStyle.HorizontalAlign.RIGHT, CellStyle.AbbreviationStyle.DOTS, CellStyle.NullStyle.EMPTY_STRING);


            // Final local copy so the anonymous Appendable can capture the stream.
            final OutputStream fosRef = os;
            // writes the table text to the printer in CP852, turning line feeds into CR LF
            Appendable popo = new Appendable(){
                @Override
                public Appendable append(CharSequence csq, int start, int end) throws IOException {
                    // The range and single-char overloads build a String and delegate to the
                    // CharSequence overload, so all table text takes one encoding path; end is
                    // exclusive, hence end - start characters.
                    append(new String(csq.toString().toCharArray(), start, end - start));
                    return this;
                }

                @Override
                public Appendable append(char c) throws IOException {
                    append(""+c);
                    return this;
                }

                @Override
                public Appendable append(CharSequence csq) throws IOException {
                // Both branches write the same CP852 bytes; the newline branch also flushes, so
                // each completed table line reaches the printer as it is produced.
                if(csq.toString().contains("\n")) {
                
                    fosRef.write(CharEncoding.stringToCp852(csq.toString().replace("\n", "\r\n")));
                    fosRef.flush();
                    return this;
                }
                
                        fosRef.write(CharEncoding.stringToCp852(csq.toString().replace("\n", "\r\n")));
                        return this;
                    }
            };


                // Pitch and bold are reset before SI so condensed mode starts from 10 cpi,
                // non-bold text.
                os.write(EpsonCodes.SET_10_CPI);
                os.write(EpsonCodes.UNSET_BOLD);
    // SI: condensed printing
    os.write(new byte[] {0x0f});
            // Three columns with classic borders around the header and between columns. Widths 11,
            // 14 and 15 match the dash cells of the separator row. The cell style right-aligns
            // text, abbreviates with dots when text is too long and prints null as empty.
            StreamingTable t = new StreamingTable(popo, 3, BorderStyle.CLASSIC, ShownBorders.SURROUND_HEADER_AND_COLUMNS, false, 0);
            t.setColumnWidth(0, 11);
            t.setColumnWidth(1, 14);
            t.setColumnWidth(2, 15);
            try {
                // Given the cell-by-cell API, the headers are just added as
                // regular cells, with the same cell style.
            
                t.addCell("Nominał  ", style);
                // Header texts end with two spaces, which keeps right-aligned text off the column
                // border.
                t.addCell("Liczba sztuk  ", style);
                t.addCell("Wartość  ", style);


                // The pattern always prints two decimals, at least one integer digit and no
                // grouping, so a value such as 0.15000000000000002 prints as 0.15. The decimal
                // separator follows the default locale.
                DecimalFormat df = new DecimalFormat("########0.00");
                int liczbaArkuszy = 0;
                double tytulZa = 0;

                // The text holds semicolon-separated piece counts in the fixed order of nazwy: 200
                // zł down to 1 gr, then 500 zł as the 15th. Example: "0;2;1;0;0;0" prints 100 zł ×
                // 2 = 200.00 and 50 zł × 1 = 50.00. split drops trailing empty fields, so fewer
                // rows print. More than 15 counts throw ArrayIndexOutOfBoundsException. An empty
                // count prints as 0 and spaces around a count are dropped; a non-numeric count
                // throws NumberFormatException, which the IOException handler does not catch.
                String x = kw.getDodatki().trim();
                String[] wynik = x.split(";");
                String[] nazwy = new String[]{"200 ZŁ", "100 ZŁ", "50 ZŁ", "20 ZŁ", "10 ZŁ", "5 ZŁ", "2 ZŁ", "1 ZŁ", "50 GR", "20 GR", "10 GR", "5 GR", "2 GR", "1 GR", "500 ZŁ"};
                double[] wartosci = new double[]{200, 100, 50, 20, 10, 5, 2, 1, 0.50, 0.20, 0.10, 0.05, 0.02, 0.01, 500};
                int nazwa = 0;
                for (String w : wynik) {
                    w = w.trim();
                    if (w.length() == 0) w = "0";
                    t.addCell(nazwy[nazwa] + "  ", style);
                    t.addCell(w + "  ", style);

                    // The row value is face value times count. A count of "3" at index 8 (50 GR)
                    // gives 0.50 × 3 = 1.50.
                    tytulZa = wartosci[nazwa];
                    liczbaArkuszy = Integer.parseInt(w);

                    t.addCell("" + df.format(tytulZa * liczbaArkuszy) + "  ", style);


                    nazwa++;


                }
                // Separator row: each cell is a run of dashes exactly as wide as its column, added
                // without the right-aligned style.
                t.addCell(StringUtil.rpad("", '-', 11));
                t.addCell(StringUtil.rpad("", '-', 14));
                t.addCell(StringUtil.rpad("", '-', 15));

                // Total row with an empty first cell. The amount is taken from kw.getWartosc, not
                // summed from the rows above.
                t.addCell(" ", style);

                t.addCell("Łącznie zł:  ", style);
                t.addCell("" + df.format(kw.getWartosc()) + "  ", style);
                // finishTable writes the closing border; it must come before DC2 so the whole
                // table prints condensed.
                t.finishTable();

            
                // DC2: cancel condensed printing
                os.write(new byte[] {0x12});
                os.write(" ".getBytes());
                os.write(EpsonCodes.CRLF);
                os.write(" ".getBytes());
                os.write(EpsonCodes.CRLF);

                os.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }


            ////// tabela end



        }





























        // Same ending as the cash-in slip: a form feed when the configured count is 0 or less,
        // otherwise that many line feeds, then a space and a line break.
        if (wierszyPoWydruku <= 0) {
            os.write(EpsonCodes.CRLF);
            // carriage return + form feed
            os.write(0x0d);
            os.write(0x0c);
            os.write(" ".getBytes());
            os.write(EpsonCodes.CRLF);
        } else {
            for(int x=0; x<wierszyPoWydruku; x++) {
        os.write(EpsonCodes.CRLF);
            }
            os.write(" ".getBytes());
            os.write(EpsonCodes.CRLF);
        }

        os.flush();
    }

}
