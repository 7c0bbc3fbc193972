/*
 * Renders a cash-received slip ("Kasa przyjmie") for the EZ320 as one "! U1" page. Command lines
 * end with DmCodes.CRLF, and all visible text is converted with stringToWin1250 and ended with the
 * imported CRLF. The constructor only stores its inputs. print then reads them in a fixed order:
 * printer setup, warehouse header, document reference and date, client block, amount in figures
 * and words, itemized titles, signature lines, paper feed and END-PAGE.
 */
package pl.veltanex.mobile.printing.printer.ez320;

import static pl.veltanex.mobile.printing.CharEncoding.stringToWin1250;
import static pl.veltanex.mobile.printing.EpsonCodes.CRLF;

import java.io.IOException;
import java.io.OutputStream;

import pl.veltanex.mobile.db.entities.Klient;
import pl.veltanex.mobile.db.entities.Kp;
import pl.veltanex.mobile.db.entities.KpPozycja;
import pl.veltanex.mobile.db.entities.Magaz;
import pl.veltanex.mobile.printing.JFoxMobilePrintForm;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.conv.StringUtil;
import pl.veltanex.mobile.tools.print.Slownie;

public class Ez320KP implements JFoxMobilePrintForm {
    private final Magaz mag;
    private final Klient kli;
    private final Kp kp;
    private final String user;
    private final String imieNazwisko;
    /**
     * Number of blank lines fed after the signatures; zero or less selects the CR plus form-feed
     * ending instead.
     */
    private final int wierszyPoWydruku;

    public Ez320KP(Magaz mag, Klient kli, Kp kp, String user, String imieNazwisko, int wierszyPoWydruku) {
        this.mag = mag;
        this.kli = kli;
        this.kp = kp;
        this.user = user;
        this.imieNazwisko = imieNazwisko;
        this.wierszyPoWydruku = wierszyPoWydruku;
    }

    @Override
    public void print(OutputStream out) throws IOException {
        // BEGIN-PAGE, the SETLP font and LMARGIN 10 must precede any text, and END-PAGE at the end
        // closes this page, so everything written between them belongs to one page.
        out.write("! U1 BEGIN-PAGE ".getBytes());
        out.write(DmCodes.CRLF);
        out.write("! U1 SETLP DROIDSAN.CPF 0 24 ".getBytes()); // DROIDSAN.CPF o rozmiarze 24
        out.write(DmCodes.CRLF);
        out.write("! U1 LMARGIN 10 ".getBytes());
        out.write(DmCodes.CRLF);
        out.flush();
        // Each of the ten warehouse header fields gets its own line only when notNullnotEmpty
        // accepts it, so absent fields leave no blank line.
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
        if (StringUtil.notNullnotEmpty(mag.getB0())) {
            out.write(stringToWin1250(mag.getB0()));
            out.write(CRLF);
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
        out.write(stringToWin1250("Kasa przyjmie nr: "));
        // Reference is built as numer / rok / user login, followed by the document date from
        // intToDateString.
        out.write(stringToWin1250(kp.getNumer() + " / " + kp.getRok() + " / " + user));
        out.write(stringToWin1250(" z dnia: "));
        out.write(stringToWin1250(FormatUtil.intToDateString(kp.getData())));
        out.write(CRLF);
        out.write(CRLF);
        out.flush();

        out.write(stringToWin1250("Klient:"));
        out.write(CRLF);
        // Client name falls back from the full name to the surname, then to a fixed placeholder.
        if (StringUtil.notNullnotEmpty(kli.getPelnaNazwa()))
            out.write(stringToWin1250(kli.getPelnaNazwa()));
        else if (StringUtil.notNullnotEmpty(kli.getNazwisko())) {
            out.write(stringToWin1250(kli.getNazwisko()));
        } else
            out.write("- NAZWA NIEZNANA -".getBytes());

        // The street line and the postcode-city line always end with CRLF, so a client without an
        // address still gets two empty lines and the NIP line keeps its position.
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
        // Amount in figures (doubleToCash) and in words (procKwotaSlownie) both come from the same
        // kp.getWartosc().
        out.write(stringToWin1250("Wartość wpłaty: " + FormatUtil.doubleToCash(kp.getWartosc()) + " zł"));
        out.write(CRLF);
        out.write(stringToWin1250("Słownie: " + Slownie.procKwotaSlownie(kp.getWartosc())));
        out.write(CRLF);

        out.flush();

        out.write(stringToWin1250("Z tytułu:"));
        out.write(CRLF);
        // First pass finds the longest title and the longest formatted amount, so the second pass
        // pads every row to the same columns. For example, titles of 10 and 8 characters give
        // korektaTytul 10, and the shorter one gets 2 spaces on the right. With no items both stay
        // 0 and only the heading is printed.
        int korektaTytul = 0;
        int korektaKwota = 0;
        for (KpPozycja p : kp.getPozycje()) {
            if (p.getTytul().length() > korektaTytul) {
                korektaTytul = p.getTytul().length();
            }

            if (FormatUtil.doubleToCash(p.getWplata()).length() > korektaKwota) {
                korektaKwota = FormatUtil.doubleToCash(p.getWplata()).length();
            }
        }
        int i = 1;
        for (KpPozycja p : kp.getPozycje()) {
            // Rows are numbered from 1, and amounts are left-padded so they line up on the right
            // before " zł".
            out.write((" " + i + ". ").getBytes());
            out.write(stringToWin1250(StringUtil.rpad(p.getTytul(), ' ', korektaTytul)));
            out.write("  ".getBytes());
            out.write(stringToWin1250(StringUtil.lpad(FormatUtil.doubleToCash(p.getWplata()), ' ', korektaKwota) + " zł"));
            out.write(CRLF);
            i++;
        }

        out.flush();

        out.write(CRLF);
        out.write(stringToWin1250("Sporządził: (" + user + ") " + imieNazwisko));
        out.write(CRLF);
        out.write(CRLF);
        // The 18-character label is padded with dots to width 45 to form a signature line.
        out.write(stringToWin1250(StringUtil.rpad("Gotówkę przyjąłem:", '.', 45)));
        out.write(CRLF);
        out.write(CRLF);

        out.flush();
        // At 0 or below, the slip ends with CRLF, a CR and a form feed (0x0C); otherwise that many
        // CRLFs are fed. Both endings then print one space line before END-PAGE.
        if (wierszyPoWydruku <= 0) {
            out.write(CRLF);
            out.write(0x0D);
            out.write(0x0C);
            out.write(" ".getBytes());
            out.write(CRLF);
        } else {
            for (i = 0; i < wierszyPoWydruku; i++) {
                out.write(CRLF);
            }
            out.write(" ".getBytes());
            out.write(CRLF);
        }

        out.write("! U1 END-PAGE ".getBytes());
        out.write(DmCodes.CRLF);

        out.flush();
    }

}
