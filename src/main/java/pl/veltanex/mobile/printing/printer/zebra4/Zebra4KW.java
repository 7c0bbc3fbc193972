/*
 * Renders a cash-withdrawal slip (KW) as one printer page: it wraps everything in "! U1
 * BEGIN-PAGE" and "END-PAGE" commands, then prints the warehouse header lines, the slip number and
 * date, the client block, the title, the amount in figures and in words, and signature lines, with
 * all text encoded as Windows-1250. When the slip carries a semicolon-separated denomination
 * breakdown, a boxed cash table is streamed through StreamingTable into the same stream via an
 * Appendable adapter. The page then ends either with a configured number of blank lines or with a
 * form feed. The constructor only stores its arguments, and print() reads them in a single pass.
 */
package pl.veltanex.mobile.printing.printer.zebra4;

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

public class Zebra4KW implements JFoxMobilePrintForm{

    private final Magaz mag;
    private final Klient kli;
    private final Kw kw;
    private final String user;
    private final String imieNazwisko;
    /**
     * Number of line feeds written before END-PAGE; zero or a negative value selects the CR plus
     * form-feed ending instead.
     */
    private final int wierszyPoWydruku;

    /**
     * Only keeps references; a null mag, kli or kw is not caught here and fails later in print()
     * on the first getter call, while a null user or imieNazwisko prints as "null" through string
     * concatenation.
     */
    public Zebra4KW(Magaz mag, Klient kli, Kw kw, String user, String imieNazwisko, int wierszyPoWydruku) {
        this.mag = mag;
        this.kli = kli;
        this.kw = kw;
        this.user = user;
        this.imieNazwisko = imieNazwisko;
        this.wierszyPoWydruku=wierszyPoWydruku;
    }

    @Override
    public void print(OutputStream os) throws IOException {

        // The three setup commands go out before any page text, each ended with DmCodes.CRLF, and
        // the END-PAGE written at the very end closes this same page.
        os.write("! U1 BEGIN-PAGE ".getBytes());
        os.write(DmCodes.CRLF);
        os.write("! U1 SETLP AND.CPF 0 24 ".getBytes());
        os.write(DmCodes.CRLF);
        os.write("! U1 LMARGIN 20 ".getBytes());
        os.write(DmCodes.CRLF);
        os.flush();

        {
            // Each header line prints only when non-null and non-empty, so a missing field leaves
            // no blank line behind.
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

            // The client's bank text takes the place of the warehouse B0 line; B0 prints only when
            // the client has no bank text.
            if (StringUtil.notNullnotEmpty(kli.getBankk())) {
                os.write(CharEncoding.stringToWin1250(kli.getBankk()));
                os.write(EpsonCodes.CRLF);
            }
            else{
                if (StringUtil.notNullnotEmpty(mag.getB0())) {
                    os.write(CharEncoding.stringToWin1250(mag.getB0()));
                    os.write(EpsonCodes.CRLF);
                }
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
        os.write(CharEncoding.stringToWin1250("Kasa wyda nr:  "));
        // Number, year and user are joined with " / " into one identifier, followed on the same
        // line by the date converted from kw.getData().
        os.write(CharEncoding.stringToWin1250(kw.getNumer()+" / "+kw.getRok()+" / "+user));
        os.write(CharEncoding.stringToWin1250("  z dnia:  "));
        os.write(CharEncoding.stringToWin1250(FormatUtil.intToDateString(kw.getData())));
        os.write(EpsonCodes.CRLF);
        os.write(EpsonCodes.CRLF);
        os.flush();
        os.write(CharEncoding.stringToWin1250("Klient:"));

        os.write(EpsonCodes.CRLF);

        // The name falls back from full name to surname to a fixed placeholder; the placeholder is
        // written with getBytes() in the platform charset rather than through stringToWin1250.
        if (StringUtil.notNullnotEmpty(kli.getPelnaNazwa())) {
            os.write(CharEncoding.stringToWin1250(kli.getPelnaNazwa()));
        }
        else if (StringUtil.notNullnotEmpty(kli.getNazwisko())) {
            os.write(CharEncoding.stringToWin1250(kli.getNazwisko()));
        }
        else
            os.write("- NAZWA NIEZNANA -".getBytes());

        os.write(EpsonCodes.CRLF);

        if (StringUtil.notNullnotEmpty(kli.getUlica())) {
            os.write(CharEncoding.stringToWin1250(kli.getUlica()));
        }
        // This CRLF is written even when the street is empty, as are the ones after the name,
        // postcode/city and NIP lines, so the client block always spans the same number of lines.
        os.write(EpsonCodes.CRLF);
        // The ", " separator comes only with a postcode: postcode and city give "postcode, city",
        // while a city alone prints with no leading comma.
        if (StringUtil.notNullnotEmpty(kli.getPna())) {
            os.write(CharEncoding.stringToWin1250(kli.getPna()));
            os.write(CharEncoding.stringToWin1250(", "));
        }
        if (StringUtil.notNullnotEmpty(kli.getMiasto())) {
            os.write(CharEncoding.stringToWin1250(kli.getMiasto()));
        }
        os.write(EpsonCodes.CRLF);

        if (StringUtil.notNullnotEmpty(kli.getNip())) {
            os.write(CharEncoding.stringToWin1250("NIP: "+kli.getNip()));
        }
        else
            os.write(CharEncoding.stringToWin1250("NIP: -nieznany-"));

        os.write(EpsonCodes.CRLF);
        os.write(EpsonCodes.CRLF);

        // The title prints only when it is non-blank after trimming, and it is followed by an
        // empty line; without a title, no space is reserved for it.
        if ((kw.getTytul()!=null)&&(kw.getTytul().trim().length()>0)){
            os.write(CharEncoding.stringToWin1250("Tytułem: "+kw.getTytul()));
            os.write(EpsonCodes.CRLF);
            os.write(EpsonCodes.CRLF);
        }

        // Both the figure and the words read the same kw.getWartosc() value, so they always
        // describe one amount.
        os.write(CharEncoding.stringToWin1250("Wartość wypłaty: "+FormatUtil.doubleToCash(kw.getWartosc())+" zł"));
        os.write(EpsonCodes.CRLF);
        os.write(CharEncoding.stringToWin1250("Słownie: "+Slownie.procKwotaSlownie(kw.getWartosc())));
        os.write(EpsonCodes.CRLF);
        os.flush();
        os.write(EpsonCodes.CRLF);

        os.write(CharEncoding.stringToWin1250("Sporządził: ("+user+") "+imieNazwisko));
        os.write(EpsonCodes.CRLF);
        os.write(EpsonCodes.CRLF);

        // StringUtil.rpad extends the label with dots to the 55 passed here, leaving a line to
        // sign on.
        os.write(CharEncoding.stringToWin1250(StringUtil.rpad("Gotówkę otrzymałem:",'.',55)));
        os.write(EpsonCodes.CRLF);
        os.write(EpsonCodes.CRLF);
        os.flush();


        {            if ((kw.getDodatki()!=null)&&(kw.getDodatki().trim().length()>10))
            {
                // The breakdown section runs only when dodatki, trimmed, is longer than 10
                // characters; shorter text prints none of it. Six blank lines separate it from the
                // signature area before the author and date line is repeated.
                for(int i=0;i<6;i++)
                        os.write(EpsonCodes.CRLF  );
                os.flush();      // do tabeli zrzutu
                os.write(CharEncoding.stringToWin1250(" Sporządził: " +user+" = "+imieNazwisko+ " z dn. "+ FormatUtil.intToDateString(kw.getData())));
                os.write(EpsonCodes.CRLF);
                os.flush();

                // Only the heading sits between the bold on and bold off codes, so the table that
                // follows prints in normal weight.
                os.write(EpsonCodes.SET_BOLD);
                os.write(CharEncoding.stringToWin1250(" ZESTAWIENIE GOTÓWKI "));
                os.write(EpsonCodes.UNSET_BOLD);
                os.write(EpsonCodes.CRLF);


                CellStyle col0_right = new CellStyle(CellStyle.HorizontalAlign.RIGHT, CellStyle.AbbreviationStyle.DOTS, CellStyle.NullStyle.EMPTY_STRING);

                // StreamingTable writes through this adapter, which encodes each piece as
                // Windows-1250 straight into os and turns \n into \r\n. The char and ranged
                // overloads only build a String and hand it to append(CharSequence).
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
                        // A chunk containing a newline also flushes os, so the printer receives
                        // the table as each line completes; other chunks are written without
                        // flushing.
                        if (csq.toString().contains("\n")) {
                            os.write(CharEncoding.stringToWin1250(csq.toString().replace("\n", "\r\n")));
                            os.flush();
                            return this;
                        }
                        os.write(CharEncoding.stringToWin1250(csq.toString().replace("\n","\r\n")));
                        return this;

                    }
                };
                // Three columns are 11, 14 and 15 characters wide. The header, each of the fifteen
                // denomination rows, the dash row and the total row each add exactly three cells,
                // so every group fills one table row.
                StreamingTable table = new StreamingTable(o,3, BorderStyle.CLASSIC, ShownBorders.SURROUND_HEADER_AND_COLUMNS,false,0);
                table.setColumnWidth(0, 11);
                table.setColumnWidth(1, 14);
                table.setColumnWidth(2, 15);
                try {
                    table.addCell("Nominał  ",col0_right);
                    table.addCell("Liczba sztuk  ", col0_right);
                    table.addCell("Wartość  ",col0_right);

                    DecimalFormat df = new DecimalFormat("########0.00");
                    // dodatki is trimmed and split on ';'; fields missing or empty among the first 14
                    // print as 0. split drops trailing empty
                    // fields, so a line ending in empty fields yields fewer entries.
                    String daneArr[]=kw.getDodatki().trim().split(";");

                    // daneKol follows nomL order: slot 0 is 500 ZŁ, and slots 1-14 take fields
                    // 0-13 (200 ZŁ down to 1 GR). The 500 ZŁ count comes from field 14 only when
                    // there are exactly 15 fields; 14 fields, or 16 or more, leave it at 0. For
                    // "1;0;0;0;0;0;0;0;0;0;0;0;0;0;3", the rows show 3 at 500 ZŁ = 1500.00 and 1
                    // at 200 ZŁ = 200.00.
                    String daneKol[]=new String[15];
                    daneKol[0]="0";
                    for(int i=0;i<14;i++)
                        daneKol[i+1]= i<daneArr.length ? daneArr[i] : "0";
                    if (daneArr.length==15)
                        daneKol[0]=daneArr[14];


                    // Labels and nominal values pair by index, and both arrays hold 15 entries to
                    // match daneKol.
                    String nomL[]={"500 ZŁ","200 ZŁ","100 ZŁ","50 ZŁ","20 ZŁ","10 ZŁ","5 ZŁ","2 ZŁ","1 ZŁ","50 GR","20 GR","10 GR","5 GR","2 GR","1 GR"};
                    double nomW[]={500d,   200d,   100d,    50d,    20d,    10d,    5d,    2d,    1d,   0.5d,   0.20,  0.10,  0.05,  0.02,  0.01};

                    // il advances in step with ill, so label, value and count always come from the
                    // same index.
                    int il=0;

                    // Each count, spaces dropped and empty read as 0, must parse as an int, or a
                    // NumberFormatException escapes print().
                    // A row's value is count times nominal: "3" at 50 GR prints 1.50, with the
                    // default locale's decimal separator.
                    for(int ill=0;ill<15;ill++) {
                        String ilosc=daneKol[ill].trim();
                        if (ilosc.length()==0) ilosc="0";
                        table.addCell(nomL[il]+"  ", col0_right);
                        table.addCell(ilosc+"  ",col0_right);

                        double nominal=nomW[il];

                        table.addCell(df.format(Integer.parseInt(ilosc)*nominal)+"  ",col0_right);

                        il++;
                    }
                    // The dash cells match the three column widths and use the default cell style,
                    // not right alignment.
                    table.addCell(StringUtil.rpad("",'-',11));
                    table.addCell(StringUtil.rpad("",'-',14));
                    table.addCell(StringUtil.rpad("",'-',15));

                    table.addCell(" ", col0_right);
                    table.addCell("Łącznie zł:  ",col0_right);
                    // The total row shows the stored kw.getWartosc(), not a sum of the rows above,
                    // so it only matches them when the breakdown adds up to that amount.
                    table.addCell(df.format(kw.getWartosc())+"  ", col0_right);

                    // finishTable writes the closing border and must come after the last addCell.
                    table.finishTable();
                    os.write(new byte[]{0x12});//wyłączenie druku NC  (gęściejszego)

                    os.write(" ".getBytes());
                    os.write(EpsonCodes.CRLF);
                    os.write(" ".getBytes());
                    os.write(EpsonCodes.CRLF);
                    os.flush();
                }
                catch (IOException io)
                {
                    // An IOException while writing the table is printed and swallowed; print()
                    // then continues to the ending and END-PAGE, so the page still closes after a
                    // partial table.
                    io.printStackTrace();
                }


            }
        }


        // A positive wierszyPoWydruku feeds that many blank lines and one line holding a space;
        // otherwise the else branch ends the page with a form feed.
        if (wierszyPoWydruku>0) {
            for(int i=0;i< wierszyPoWydruku;i++)
                os.write(EpsonCodes.CRLF);
            os.write(" ".getBytes());
            os.write(EpsonCodes.CRLF);
        }
        else {

            os.write(EpsonCodes.CRLF);
            // Bytes 13 and 12 are ASCII carriage return and form feed.
            os.write(13);
            os.write(12);
            os.write(" ".getBytes());
            os.write(EpsonCodes.CRLF);
        }

        // END-PAGE closes the page opened at the start and is reached on every path where no
        // exception escapes.
        os.write("! U1 END-PAGE ".getBytes());
        os.write(DmCodes.CRLF);
        os.flush();
    }
}
