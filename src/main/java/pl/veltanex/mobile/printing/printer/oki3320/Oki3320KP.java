/*
 * Builds a cash-in slip as a byte stream for an Epson-compatible printer: EpsonCodes control
 * sequences set pitch, bold and justification, and text is encoded by CharEncoding.stringToCp852.
 * The constructor only stores its arguments, and nothing is written until print is called. print
 * then writes, in order, the non-empty Magaz header lines, the centred number and date, the client
 * block, the amount in digits and in words, a column-aligned list of KpPozycja rows and the
 * signature lines. It ends with a form feed or a set number of blank lines, and flushes along the
 * way.
 */
package pl.veltanex.mobile.printing.printer.oki3320;

import java.io.IOException;
import java.io.OutputStream;

import pl.veltanex.mobile.db.entities.Klient;
import pl.veltanex.mobile.db.entities.Kp;
import pl.veltanex.mobile.db.entities.KpPozycja;
import pl.veltanex.mobile.db.entities.Magaz;
import pl.veltanex.mobile.printing.CharEncoding;
import pl.veltanex.mobile.printing.EpsonCodes;
import pl.veltanex.mobile.printing.JFoxMobilePrintForm;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.conv.StringUtil;
import pl.veltanex.mobile.tools.print.Slownie;

public class Oki3320KP implements JFoxMobilePrintForm {

    final private Magaz mag;
    final private Klient kli;
    final private Kp kp;
    final private String user;
    final private String imieNazwisko;
    /**
     * Number of line feeds written after the slip; zero or a negative value selects a form feed
     * instead, as chosen at the end of print.
     */
    private final int wierszyPoWydruku;

    /**
     * References are stored without checks; mag, kli and kp must be non-null because print
     * dereferences them directly.
     */
    public Oki3320KP(Magaz mag,  Klient kli,  Kp kp, String user, String imieNazwisko, int wierszyPoWydruku) {
        this.mag = mag;
        this.kli = kli;
        this.kp = kp;
        this.user = user;
        this.imieNazwisko = imieNazwisko;
        this.wierszyPoWydruku = wierszyPoWydruku;
    }



    @Override
    public void print(OutputStream os) throws IOException {

        // Reset comes first so that bold, pitch or justification left over from an earlier job
        // does not carry into this slip; 12 cpi is then the pitch for the header and client block.
        os.write(EpsonCodes.RESET_TO_DEFAULT);
        os.write(EpsonCodes.SET_12_CPI);
        os.flush();


        // Each of the ten header fields gets its own line only when it is non-null and non-empty,
        // so absent fields leave no blank lines.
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
        os.write(CharEncoding.stringToCp852("Kasa przyjmie nr: "));
        os.write(EpsonCodes.SET_BOLD);
        os.write(
                CharEncoding.stringToCp852(
                    ""+kp.getNumer()+
                    " / "+kp.getRok()+
                    " / "+user 
                )
        );
        os.write(EpsonCodes.UNSET_BOLD);
        os.write(CharEncoding.stringToCp852(" z dnia: "));
        os.write(EpsonCodes.SET_BOLD);
        // The document date is stored as an int and converted to text by
        // FormatUtil.intToDateString.
        os.write(CharEncoding.stringToCp852(
                FormatUtil.intToDateString(kp.getData())
                 ));
        os.write(EpsonCodes.UNSET_BOLD);

        os.write(EpsonCodes.CRLF);
        // Justification returns to left before the client block; otherwise every following line
        // would stay centred.
        os.write(EpsonCodes.JUST_LEFT);
        os.write(EpsonCodes.CRLF);

        os.flush();
        os.write(CharEncoding.stringToCp852("Klient:"));
        os.write(EpsonCodes.CRLF);

        // The name falls back from full name to surname to a fixed placeholder; the placeholder is
        // plain ASCII and is written with getBytes instead of the CP852 encoder.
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
        // The line break is written even without a street, so the client block keeps the same line
        // count: name, street, postcode/city, NIP.
        os.write(EpsonCodes.CRLF);

        // The ", " separator is added only together with a postcode, so a missing postcode leaves
        // the city at the start of the line.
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


        os.write(CharEncoding.stringToCp852("Wartość wpłaty: " + FormatUtil.doubleToCash(kp.getWartosc()) + " zł"));
        os.write(EpsonCodes.CRLF);


        os.write(CharEncoding.stringToCp852("Słownie: " + Slownie.procKwotaSlownie(kp.getWartosc())));
        os.write(EpsonCodes.CRLF);

        os.flush();
        os.write(CharEncoding.stringToCp852("Z tytułu:"));
        os.write(EpsonCodes.CRLF);


        // First pass over the positions finds the longest title and the longest formatted amount,
        // so the second pass can pad every row to the same columns; each getTytul must be non-null
        // or length() throws.
        int maxNazwaLen = 0;
        int maxCyfreLen = 0;
        for (KpPozycja p : kp.getPozycje()) {
            if(p.getTytul().length()>maxNazwaLen) {
                maxNazwaLen = p.getTytul().length();
            }
            if(FormatUtil.doubleToCash(p.getWplata()).length()>maxCyfreLen) {
                maxCyfreLen=FormatUtil.doubleToCash(p.getWplata()).length();
            }
        }

        int linia = 0;
        // Estimated row width is a 6-column allowance for " n. ", the title, two spaces, the
        // amount and " zł". Titles of 75 and amounts of 10 give 6+75+2+10+3 = 96, which stays at
        // 12 cpi; 97 or more switches to 15 cpi. Up to 96 keeps 12 cpi, the pitch already set at
        // the start.
        int requiredLineLength =  1+1+1+3+maxNazwaLen+2+maxCyfreLen+3;

        if (requiredLineLength>96) {
            os.write(EpsonCodes.SET_15_CPI);
        } else {
            if (requiredLineLength>80) {
                os.write(EpsonCodes.SET_12_CPI);
            }

        }

        for (KpPozycja p : kp.getPozycje()) {
            linia++;
            os.write((" " + linia + ". ").getBytes());
            // Titles are right-padded and amounts left-padded to the widths found above, so the
            // amounts line up on the right.
            os.write(CharEncoding.stringToCp852(StringUtil.rpad(p.getTytul(), ' ', maxNazwaLen)));
            os.write("  ".getBytes());
            os.write(CharEncoding.stringToCp852(StringUtil.lpad(FormatUtil.doubleToCash(p.getWplata()), ' ', maxCyfreLen) + " zł"));
            os.write(EpsonCodes.CRLF);

        }
        os.flush();
        // Pitch returns to 10 cpi for the signature area, whichever pitch the list used.
        os.write(EpsonCodes.SET_10_CPI);

        os.write(EpsonCodes.CRLF);

        os.write(CharEncoding.stringToCp852("Sporządził: (" + this.user + ") " + this.imieNazwisko));
        os.write(EpsonCodes.CRLF);
        os.write(EpsonCodes.CRLF);
        os.write(EpsonCodes.SET_12_CPI);
        // The receipt line is padded with dots to 55 characters, printed at 12 cpi.
        os.write(CharEncoding.stringToCp852(StringUtil.rpad("Gotówkę przyjąłem:", '.',55)));
        os.write(EpsonCodes.CRLF);
        os.write(EpsonCodes.CRLF);
        os.flush();
        // With a value of 0 or less, a form feed moves the paper to the next page. A positive
        // value such as 5 writes five line feeds instead. Both branches then end with a space and
        // a line break.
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
