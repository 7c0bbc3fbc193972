/*
 * Prints a correction invoice, or a return receipt when the document code is "Z", to a printer
 * stream as CP852 text mixed with EpsonCodes control bytes. The header lines come from the Magaz
 * fields. Buyer, optional recipient and payment lines come from the client records. Three item
 * tables follow: after correction, before correction and the difference. A per-rate VAT summary is
 * printed only outside KSeF mode, then the total decrease, the amount in words, signatures, a
 * fixed KSeF notice and a page ending. The tables write through an Appendable adapter that shares
 * the skipLine flag with print, so the flag must be set before the table whose first output line
 * it should drop.
 */
package pl.veltanex.mobile.printing.printer.oki3320;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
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
import pl.veltanex.mobile.printing.printer.bix4.DmCodes;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.SplitPaymentTool;
import pl.veltanex.mobile.tools.conv.NumberUtil;
import pl.veltanex.mobile.tools.conv.StringUtil;
import pl.veltanex.mobile.tools.docs.PodliczanieVAT;
import pl.veltanex.mobile.tools.print.Slownie;

/**
 * One instance holds everything one printout needs, and print writes the whole form in a single
 * pass, so calling print again prints it again.
 */
public class Oki3320Kor implements JFoxMobilePrintForm {

    /**
     * When true, the NIP token is removed from the A3 header line, the title reads "Specyfikacja
     * korekty", the KSeF notice is printed and the VAT summary table is left out.
     */
    private final boolean ksef;
    /**
     * Shared with the anonymous Appendable in print. While true, table text is swallowed until a
     * chunk containing a newline arrives; that chunk is replaced by a bare CRLF and the flag
     * resets to false.
     */
    boolean skipLine = false;
    /**
     * Zero or less ends the page with a form feed; a positive value instead feeds that many CRLF
     * lines.
     */
    private final int wierszyPoWydruku;

    private final Magaz mag;
    private final Klient kli;
    private final Kliento klio;
    private final Dokument dok;
    /**
     * The document being corrected. Its lines give the "before" quantities and values and the unit
     * prices, while dok holds the correction lines.
     */
    private final Dokument korDok;
    private final String user;
    private final String imieNazwisko;

    /**
     * Only stores the references. mag, kli, dok and korDok are dereferenced in print without null
     * checks; only klio is allowed to be null.
     */
    public Oki3320Kor(Magaz mag, Klient kli, Kliento klio, Dokument dok, Dokument korDok, String user, String imieNazwisko, int wierszyPoWydruku, boolean ksef) {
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

    /**
     * Writes strictly top to bottom and flushes at a few points and at the end. An IOException
     * from a direct write propagates, but one thrown inside a table block is only printed to the
     * stack trace, and printing goes on.
     */
    @Override
    public void print(OutputStream os) throws IOException {


        // Sorts the list getPozycje returns in place, using GenericPozycja's natural order, so all
        // item tables list lines in the same order. Any failure, for example a ClassCastException,
        // is only logged and the unsorted order is used.
        try {
            Collections.sort(dok.getPozycje());
        } catch(Exception e) {
            Log.d("print", "sort", e);
        }

        // Adapter that lets StreamingTable write straight to the printer stream, encoding each
        // chunk as CP852 and turning "\n" into "\r\n".
        Appendable app = new Appendable() {

            @Override
            public Appendable append(CharSequence stringBuilder, int i, int i1) throws IOException {
                // Delegates to the single-argument append so the skipLine handling applies to
                // every write path.
                append(new String(stringBuilder.toString().toCharArray(), i, i1));
                return this;
            }

            @Override
            public Appendable append(char c) throws IOException {
                // Single characters also go through the CharSequence overload, so skipLine is
                // honoured for them as well.
                append("" + c);
                return this;
            }

            @Override
            public Appendable append(CharSequence stringBuilder) throws IOException {
                // Only chunks that contain a newline flush the stream and clear skipLine. Text
                // within a line is buffered by the stream until the line ends.
                if (stringBuilder.toString().contains("\n")) {
                    if (!skipLine) {
                        os.write(CharEncoding.stringToCp852(stringBuilder.toString().replace("\n", "\r\n")));
                        os.flush();
                    } else {
                        os.write("\r\n".getBytes());
                        os.flush();
                    }
                    skipLine = false;
                } else {
                    // Mid-line chunks are discarded while skipLine is true. With the branch above,
                    // this removes exactly the first output line after skipLine is set.
                    if (!skipLine) {
                        os.write(CharEncoding.stringToCp852(stringBuilder.toString().replace("\n", "\r\n")));
                    }
                }
                return this;
            }
        };


        // The printer is reset and put in 12 cpi before any text, so header widths do not depend
        // on the previous job.
        os.write(EpsonCodes.RESET_TO_DEFAULT);
        os.write(EpsonCodes.SET_12_CPI);
        os.flush();

        // Each header line is printed only when non-null and non-empty, so absent fields leave no
        // blank lines.
        if (StringUtil.notNullnotEmpty(mag.getA1())) {
            byte[] stringToCp852 = CharEncoding.stringToCp852(mag.getA1());
            os.write(stringToCp852);
            os.write(EpsonCodes.CRLF);
        }
        if (StringUtil.notNullnotEmpty(mag.getA2())) {
            byte[] stringToCp852 = CharEncoding.stringToCp852(mag.getA2());
            os.write(stringToCp852);
            os.write(EpsonCodes.CRLF);
        }
        if (StringUtil.notNullnotEmpty(mag.getA3())) {
            if(ksef) {
                // The regex removes "NIP:", any following whitespace and the next non-space token,
                // then trims the rest. For example, "Sklep NIP: 1234567890" becomes "Sklep".
                byte[] stringToCp852 = CharEncoding.stringToCp852(mag.getA3().replaceAll("(NIP:\\s*)(\\S+)", "").trim());
                os.write(stringToCp852);
                os.write(EpsonCodes.CRLF);
            } else {
                byte[] stringToCp852 = CharEncoding.stringToCp852(mag.getA3());
                os.write(stringToCp852);
                os.write(EpsonCodes.CRLF);
            }
        }
        // kli.getBankk() takes precedence over mag.getB0(), and at most one of the two is printed.
        if (StringUtil.notNullnotEmpty(kli.getBankk())) {
            byte[] stringToCp852 = CharEncoding.stringToCp852(kli.getBankk());
            os.write(stringToCp852);
            os.write(EpsonCodes.CRLF);
        } else if (StringUtil.notNullnotEmpty(mag.getB0())) {
            byte[] stringToCp852 = CharEncoding.stringToCp852(mag.getB0());
            os.write(stringToCp852);
            os.write(EpsonCodes.CRLF);
        }
        if (StringUtil.notNullnotEmpty(mag.getC1())) {
            byte[] stringToCp852 = CharEncoding.stringToCp852(mag.getC1());
            os.write(stringToCp852);
            os.write(EpsonCodes.CRLF);
        }
        if (StringUtil.notNullnotEmpty(mag.getC2())) {
            byte[] stringToCp852 = CharEncoding.stringToCp852(mag.getC2());
            os.write(stringToCp852);
            os.write(EpsonCodes.CRLF);
        }
        if (StringUtil.notNullnotEmpty(mag.getC3())) {
            byte[] stringToCp852 = CharEncoding.stringToCp852(mag.getC3());
            os.write(stringToCp852);
            os.write(EpsonCodes.CRLF);
        }
        if (StringUtil.notNullnotEmpty(mag.getD1())) {
            byte[] stringToCp852 = CharEncoding.stringToCp852(mag.getD1());
            os.write(stringToCp852);
            os.write(EpsonCodes.CRLF);
        }
        if (StringUtil.notNullnotEmpty(mag.getD2())) {
            byte[] stringToCp852 = CharEncoding.stringToCp852(mag.getD2());
            os.write(stringToCp852);
            os.write(EpsonCodes.CRLF);
        }
        if (StringUtil.notNullnotEmpty(mag.getD3())) {
            byte[] stringToCp852 = CharEncoding.stringToCp852(mag.getD3());
            os.write(stringToCp852);
            os.write(EpsonCodes.CRLF);
        }

        os.write(EpsonCodes.CRLF);

        // Document code "Z" selects the return wording with "do paragonu"; any other code,
        // including null, prints the correction wording with "do faktury".
        if("Z".equals(dok.getDok())) {

            os.write(EpsonCodes.JUST_CNTR);

            os.write(CharEncoding.stringToCp852("Zwrot nr: "));
            os.write(EpsonCodes.SET_BOLD);
            // The number is dok/number/warehouse/two-digit year. substring(2) turns 2024 into
            // "24", and a year that prints as fewer than two characters would throw
            // StringIndexOutOfBoundsException.
            os.write(CharEncoding.stringToCp852(dok.getDok() + " / " +
                    dok.getDokNumer() + " / " +
                    dok.getMagazyn() + " / " +
                    (String.valueOf(dok.getRok()).substring(2)) +
                    " z dnia: " +
                    FormatUtil.intToDateString(dok.getData())));
            os.write(EpsonCodes.UNSET_BOLD);

            os.write(EpsonCodes.CRLF);
            os.write(CharEncoding.stringToCp852("do paragonu nr: "));
            os.write(EpsonCodes.SET_BOLD);
            os.write(CharEncoding.stringToCp852(korDok.getDok() + " / " +
                    korDok.getDokNumer() + " / " +
                    korDok.getMagazyn() + " / " +
                    (String.valueOf(korDok.getRok()).substring(2)) +
                    " z dnia: " +
                    FormatUtil.intToDateString(korDok.getData())));
            os.write(EpsonCodes.UNSET_BOLD);

            os.write(EpsonCodes.CRLF);

        } else {

            os.write(EpsonCodes.JUST_CNTR);
            // The KSeF flag changes only the title prefix; the referenced document line below is
            // the same in both modes.
            if(ksef) {
                os.write(CharEncoding.stringToCp852("Specyfikacja korekty nr: "));
            } else {
                os.write(CharEncoding.stringToCp852("Korekta nr: "));
            }
            os.write(EpsonCodes.SET_BOLD);
            os.write(CharEncoding.stringToCp852(dok.getDok() + " / " +
                    dok.getDokNumer() + " / " +
                    dok.getMagazyn() + " / " +
                    (String.valueOf(dok.getRok()).substring(2)) +
                    " z dnia: " +
                    FormatUtil.intToDateString(dok.getData())));
            os.write(EpsonCodes.UNSET_BOLD);

            os.write(EpsonCodes.CRLF);
            os.write(CharEncoding.stringToCp852("do faktury nr: "));
            os.write(EpsonCodes.SET_BOLD);
            os.write(CharEncoding.stringToCp852(korDok.getDok() + " / " +
                    korDok.getDokNumer() + " / " +
                    korDok.getMagazyn() + " / " +
                    (String.valueOf(korDok.getRok()).substring(2)) +
                    " z dnia: " +
                    FormatUtil.intToDateString(korDok.getData())));
            os.write(EpsonCodes.UNSET_BOLD);

            os.write(EpsonCodes.CRLF);

        }




        os.write(EpsonCodes.JUST_LEFT);
        // In KSeF mode a fixed legal notice is printed. It is encoded to CP852 and passed through
        // BinaryTextFormatter.podzielBajty with DmCodes.CRLF and 135 before being written.
        if(ksef) {
            os.write(DmCodes.CRLF);
            os.write(BinaryTextFormatter.podzielBajty(
                    CharEncoding.stringToCp852("Niniejszy dokument nie stanowi faktury VAT i tym samym nie uprawnia do obniżenia kwoty podatku VAT należnego o kwotę podatku VAT naliczonego. Faktura została/zostanie udostępniona za pośrednictwem Krajowego Systemu e Faktur. W przypadku awarii bądź niedostępności faktura zostanie przekazana w sposób uzgodniony z nabywcą/w sposób wynikający z OWS"),
                    DmCodes.CRLF, 135));
            os.write(DmCodes.CRLF);
        }

        os.write(EpsonCodes.CRLF);
        os.write(CharEncoding.stringToCp852("Płatnik/Nabywca: "));
        // Buyer name falls back from the full name to the surname and then to a fixed placeholder.
        // The placeholder is plain ASCII, so getBytes needs no CP852 conversion.
        if (StringUtil.notNullnotEmpty(kli.getPelnaNazwa())) {
            os.write(CharEncoding.stringToCp852(kli.getPelnaNazwa()));
        } else if (StringUtil.notNullnotEmpty(kli.getNazwisko())) {
            os.write(CharEncoding.stringToCp852(kli.getNazwisko()));
        } else {
            os.write("- NAZWA NIEZNANA -".getBytes());
        }
        os.write(EpsonCodes.CRLF);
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
        // The presence test uses getNip(), but the printed value is getNip(ksef), so the KSeF flag
        // can change how the buyer's NIP appears.
        if (StringUtil.notNullnotEmpty(kli.getNip())) {
            os.write(CharEncoding.stringToCp852("NIP: " + kli.getNip(ksef)));
        } else {
            os.write(CharEncoding.stringToCp852("NIP: -nieznany-"));
        }
        os.write(EpsonCodes.CRLF);
        os.write(EpsonCodes.CRLF);

        // The recipient block is optional and prints only the surname field, not a full name.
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




            // The correction description is fixed text and does not depend on the document data.
            os.write(CharEncoding.stringToCp852("Opis korekty: korekta ilościowo-wartościowa"));
            os.write(EpsonCodes.CRLF);



		/*
		 * Płatne do
		 */
        os.write(CharEncoding.stringToCp852("Płatne do: "));
        os.write(EpsonCodes.SET_BOLD);
        // The due date is the document's own date. A formatting failure is only logged, leaving
        // the line with just its label.
        try {
            os.write(CharEncoding.stringToCp852(FormatUtil.intToDateString(dok.getData())));
        } catch(Exception e) {
            Log.e("print", "?", e);
        }

        // The split-payment suffix is decided from the correction lines in dok, not from korDok.
        if (SplitPaymentTool.isSplitKor(dok.getPozycje())) {
            os.write(CharEncoding.stringToCp852("- mechanizm podzielonej płatności"));
        }

        os.write(EpsonCodes.UNSET_BOLD);
        os.write(EpsonCodes.CRLF);



        // <POZYCJE>
        CellStyle cellStyle = new CellStyle(CellStyle.HorizontalAlign.RIGHT, CellStyle.AbbreviationStyle.DOTS, CellStyle.NullStyle.EMPTY_STRING);


        // Tabela
        // POZYCJE ==================================================

        os.write(EpsonCodes.SET_12_CPI);
        os.write(EpsonCodes.UNSET_BOLD);
        os.write(EpsonCodes.CRLF);
        os.write(CharEncoding.stringToCp852("Po korekcie:"));
        os.write(EpsonCodes.CRLF);
        os.write(EpsonCodes.SET_10_CPI);
        os.write(new byte[]{ 0xF });
        // Twelve columns whose widths sum to 124 characters before borders. The raw byte written
        // just before this table is paired with the 0x12 byte written after it, and the same
        // pairing is used for each table.
        StreamingTable poTable = new StreamingTable(app, 12, BorderStyle.CLASSIC, ShownBorders.SURROUND_HEADER_AND_COLUMNS, false, 0);
        poTable.setColumnWidth(0, 2); // Lp
        poTable.setColumnWidth(1, 33); // Towar
        poTable.setColumnWidth(2,14);  // PKWiU
        poTable.setColumnWidth(3,6);  // Kd2
        poTable.setColumnWidth(4,8);  // ilosc
        poTable.setColumnWidth(5,4);  // jm
        poTable.setColumnWidth(6,10);  // cena netto
        poTable.setColumnWidth(7,10);  // cena brutto
        poTable.setColumnWidth(8,11);  // wartosc netto
        poTable.setColumnWidth(9,4);  // vat
        poTable.setColumnWidth(10,11);  // wartosc vat
        poTable.setColumnWidth(11,11);  // wartosc brutto
        try {
            poTable.addCell("Lp");
            poTable.addCell("Towar");
            poTable.addCell("PKWiU");
            poTable.addCell("C.Det");
            poTable.addCell("Ilość");
            poTable.addCell("JM");
            poTable.addCell("Cena netto", cellStyle);
            poTable.addCell(" C. brutto", cellStyle);
            poTable.addCell("Wart.Netto", cellStyle);
            poTable.addCell(" VAT", cellStyle);
            poTable.addCell("Wart.Vat", cellStyle);
            poTable.addCell("Wart.Brutto", cellStyle);
            // pilosc prints whole numbers for the VAT rate. pcena prints two decimals and is also
            // used for quantities, so 7 prints as "7.00".
            DecimalFormat pilosc = new DecimalFormat("########0");
            DecimalFormat pcena = new DecimalFormat("########0.00");
            // Row numbers count only printed rows, so skipped zero lines leave no gaps.
            int l = 0;
            // zrobić pętle po genericpozycjach dla korygowanej faktury i równolegle wyszukiwać warości korygowane z tego kor.
            Iterator iterator = dok.getPozycje().iterator();

            while (iterator.hasNext()) {

                GenericPozycja genericPozycja = (GenericPozycja) iterator.next();
                // Correction lines with both quantity and value exactly zero are left out. The
                // difference table uses the same test, so row numbers in both tables match.
                if (genericPozycja.getIlosc() == 0.0 && genericPozycja.getWartosc() == 0.0) {
                    continue;
                }

                // Linear search of korDok for the first line with the same product id. A mismatch
                // resets the candidate to null, so after the loop it is either the first match or
                // null.
                Iterator iterator1 = korDok.getPozycje().iterator();
                GenericPozycja genericPozycja2 = null;
                while (iterator1.hasNext()) {
                    genericPozycja2 = (GenericPozycja) iterator1.next();
                    if(genericPozycja.getIdTow() != genericPozycja2.getIdTow()) {
                        genericPozycja2 = null;
                    } else {

                        break;
                    }
                }

                l++;
                poTable.addCell("" + l, cellStyle);
                poTable.addCell(genericPozycja.getNazwaTowaru());
                String s = genericPozycja.getPkwiu();
                if (s != null) s = s.trim();
                poTable.addCell(s);
                String s1 = genericPozycja.getKod2();
                if (s1 != null) s1 = s1.trim();
                poTable.addCell(s1, cellStyle);

                // a product missing from the corrected document counts as zero before correction
                // and takes its unit prices from the correction line itself
                GenericPozycja cenaPoz = genericPozycja2 != null ? genericPozycja2 : genericPozycja;
                // A missing original line adds zero to the value and VAT, so the "after" row shows
                // only the correction line's own amounts.
                double korWartosc = genericPozycja2 != null ? genericPozycja2.getWartosc() : 0;
                double korWartoscVat = genericPozycja2 != null ? genericPozycja2.getWartoscVat() : 0;

                double howMuchStare = 0;
                double howMuchKor = 0;

                // The after-correction quantity is the original plus the signed correction, so an
                // original 10 with a correction of -3 prints 7.00.
                howMuchStare = genericPozycja2 != null ? genericPozycja2.getIlosc() : 0;
                howMuchKor = genericPozycja.getIlosc();

                // This column shows the summed quantity, but the unit prices below still divide by
                // the price line's own quantity. A zero quantity there gives an infinite or NaN
                // double instead of an exception.
                poTable.addCell(pcena.format(howMuchStare + howMuchKor), cellStyle);
                poTable.addCell(genericPozycja.getJm());
                // Unit prices are taken from the original line, or from the correction line without one.
                // For example, value 100.00 at quantity 10 gives 10.00 net, and (100.00 + 23.00) /
                // 10 gives 12.30 gross.
                poTable.addCell(pcena.format(cenaPoz.getWartosc()/cenaPoz.getIlosc()), cellStyle);
                poTable.addCell(pcena.format((cenaPoz.getWartosc() + cenaPoz.getWartoscVat())/cenaPoz.getIlosc()), cellStyle);
                // After-correction net value is original plus correction. With an original 100.00
                // net and 23.00 VAT and a correction of -30.00 and -6.90, the row shows 70.00,
                // 16.10 and gross 86.10.
                poTable.addCell(pcena.format(korWartosc + genericPozycja.getWartosc()), cellStyle);
                poTable.addCell(pilosc.format(genericPozycja.getVat()) + " %", cellStyle);
                poTable.addCell(pcena.format(korWartoscVat + genericPozycja.getWartoscVat()), cellStyle);
                poTable.addCell(pcena.format((korWartosc + genericPozycja.getWartosc())
                                + (korWartoscVat + genericPozycja.getWartoscVat())),
                        cellStyle);
            }
            poTable.finishTable();
        } catch (IOException ie) {
            ie.printStackTrace();
        }
        os.write(new byte[]{ 0x12 });
        os.write(EpsonCodes.SET_12_CPI);
        os.write(EpsonCodes.UNSET_BOLD);
        os.write(EpsonCodes.CRLF);
        os.write(CharEncoding.stringToCp852("Przed korektą:"));
        os.write(EpsonCodes.CRLF);
        os.write(EpsonCodes.SET_10_CPI);
        os.write(new byte[]{ 0xF });
        // Same column layout as the after table, so the three tables line up when printed one
        // under another.
        StreamingTable przedTable = new StreamingTable(app, 12, BorderStyle.CLASSIC, ShownBorders.SURROUND_HEADER_AND_COLUMNS, false, 0);
        przedTable.setColumnWidth(0, 2); // Lp
        przedTable.setColumnWidth(1, 33); // Towar
        przedTable.setColumnWidth(2,14);  // PKWiU
        przedTable.setColumnWidth(3,6);  // Kd2
        przedTable.setColumnWidth(4,8);  // ilosc
        przedTable.setColumnWidth(5,4);  // jm
        przedTable.setColumnWidth(6,10);  // cena netto
        przedTable.setColumnWidth(7,10);  // cena brutto
        przedTable.setColumnWidth(8,11);  // wartosc netto
        przedTable.setColumnWidth(9,4);  // vat
        przedTable.setColumnWidth(10,11);  // wartosc vat
        przedTable.setColumnWidth(11,11);  // wartosc brutto
        try {
            przedTable.addCell("Lp");
            przedTable.addCell("Towar");
            przedTable.addCell("PKWiU");
            przedTable.addCell("C.Det");
            przedTable.addCell("Ilość");
            przedTable.addCell("JM");
            przedTable.addCell("Cena netto", cellStyle);
            przedTable.addCell(" C. brutto", cellStyle);
            przedTable.addCell("Wart.Netto", cellStyle);
            przedTable.addCell(" VAT", cellStyle);
            przedTable.addCell("Wart.Vat", cellStyle);
            przedTable.addCell("Wart.Brutto", cellStyle);
            DecimalFormat pilosc = new DecimalFormat("########0");
            DecimalFormat pcena = new DecimalFormat("########0.00");
            int l = 0;
            // pozycje korygowanej faktury, które zostały zmienione tą korektą
            Iterator iterator = korDok.getPozycje().iterator();

            while (iterator.hasNext()) {

                GenericPozycja genericPozycja = (GenericPozycja) iterator.next();
                // Only lines of the corrected document whose product appears in a non-zero
                // correction line are listed. A product present only in dok therefore appears in
                // the after table but not here.
                if (!isKorygowana(genericPozycja, dok.getPozycje())) {
                    continue;
                }


                l++;
                przedTable.addCell("" + l, cellStyle);
                przedTable.addCell(genericPozycja.getNazwaTowaru());
                String s = genericPozycja.getPkwiu();
                if (s != null) s = s.trim();
                przedTable.addCell(s);
                String s1 = genericPozycja.getKod2();
                if (s1 != null) s1 = s1.trim();
                przedTable.addCell(s1, cellStyle);

                double howMuchStare = 0;

                // Shows the original line's values unchanged, including its own unit price, which
                // divides by its quantity.
                howMuchStare = genericPozycja.getIlosc();

                przedTable.addCell(pcena.format(howMuchStare), cellStyle);
                przedTable.addCell(genericPozycja.getJm());
                przedTable.addCell(pcena.format(genericPozycja.getWartosc()/genericPozycja.getIlosc()), cellStyle);
                przedTable.addCell(pcena.format((genericPozycja.getWartosc() + genericPozycja.getWartoscVat())/genericPozycja.getIlosc()), cellStyle);
                przedTable.addCell(pcena.format(genericPozycja.getWartosc()), cellStyle);
                przedTable.addCell(pilosc.format(genericPozycja.getVat()) + " %", cellStyle);
                przedTable.addCell(pcena.format(genericPozycja.getWartoscVat()), cellStyle);
                przedTable.addCell(pcena.format((genericPozycja.getWartosc())
                                + (genericPozycja.getWartoscVat())),
                        cellStyle);
            }
            przedTable.finishTable();
        } catch (IOException ie) {
            ie.printStackTrace();
        }
        os.write(new byte[]{ 0x12 });
        os.write(EpsonCodes.SET_12_CPI);
        os.write(EpsonCodes.UNSET_BOLD);
        os.write(EpsonCodes.CRLF);
        os.write(CharEncoding.stringToCp852("Różnica:"));
        os.write(EpsonCodes.CRLF);
        os.write(EpsonCodes.SET_10_CPI);
        os.write(new byte[]{ 0xF });
        StreamingTable roznicaTable = new StreamingTable(app, 12, BorderStyle.CLASSIC, ShownBorders.SURROUND_HEADER_AND_COLUMNS, false, 0);
        roznicaTable.setColumnWidth(0, 2); // Lp
        roznicaTable.setColumnWidth(1, 33); // Towar
        roznicaTable.setColumnWidth(2,14);  // PKWiU
        roznicaTable.setColumnWidth(3,6);  // Kd2
        roznicaTable.setColumnWidth(4,8);  // ilosc
        roznicaTable.setColumnWidth(5,4);  // jm
        roznicaTable.setColumnWidth(6,10);  // cena netto
        roznicaTable.setColumnWidth(7,10);  // cena brutto
        roznicaTable.setColumnWidth(8,11);  // wartosc netto
        roznicaTable.setColumnWidth(9,4);  // vat
        roznicaTable.setColumnWidth(10,11);  // wartosc vat
        roznicaTable.setColumnWidth(11,11);  // wartosc brutto
        try {
            roznicaTable.addCell("Lp");
            roznicaTable.addCell("Towar");
            roznicaTable.addCell("PKWiU");
            roznicaTable.addCell("C.Det");
            roznicaTable.addCell("Ilość");
            roznicaTable.addCell("JM");
            roznicaTable.addCell("Cena netto", cellStyle);
            roznicaTable.addCell(" C. brutto", cellStyle);
            roznicaTable.addCell("Wart.Netto", cellStyle);
            roznicaTable.addCell(" VAT", cellStyle);
            roznicaTable.addCell("Wart.Vat", cellStyle);
            roznicaTable.addCell("Wart.Brutto", cellStyle);
            DecimalFormat pilosc = new DecimalFormat("########0");
            DecimalFormat pcena = new DecimalFormat("########0.00");
            int l = 0;
            // The difference table lists the raw correction lines with the same zero filter as the
            // after table, so row n here matches row n there.
            Iterator iterator = dok.getPozycje().iterator();
            while (iterator.hasNext()) {

                GenericPozycja genericPozycja = (GenericPozycja) iterator.next();
                if (genericPozycja.getIlosc() == 0.0 && genericPozycja.getWartosc() == 0.0) {
                    continue;
                }
                l++;
                roznicaTable.addCell("" + l, cellStyle);
                roznicaTable.addCell(genericPozycja.getNazwaTowaru());
                String s = genericPozycja.getPkwiu();
                if (s != null) s = s.trim();
                roznicaTable.addCell(s);
                String s1 = genericPozycja.getKod2();
                if (s1 != null) s1 = s1.trim();
                roznicaTable.addCell(s1, cellStyle);
                roznicaTable.addCell(pcena.format(genericPozycja.getIlosc()), cellStyle);
                roznicaTable.addCell(genericPozycja.getJm());
                // Unit prices are printed as 0.00 because a quantity or value difference has no
                // single unit price.
                roznicaTable.addCell(pcena.format(0.0), cellStyle);
                roznicaTable.addCell(pcena.format(0.0), cellStyle);
                roznicaTable.addCell(pcena.format(genericPozycja.getWartosc()), cellStyle);
                roznicaTable.addCell(pilosc.format(genericPozycja.getVat()) + " %", cellStyle);
                roznicaTable.addCell(pcena.format(genericPozycja.getWartoscVat()), cellStyle);
                roznicaTable.addCell(pcena.format(genericPozycja.getWartosc() + genericPozycja.getWartoscVat()), cellStyle);
            }
            roznicaTable.finishTable();
        } catch (IOException ie) {
            ie.printStackTrace();
        }
        // POZYCJE - KONIEC ==================================================

        // VAT ==================================================
        if(!ksef) {
            // Set just before the VAT table so that its first output line is swallowed by the
            // Appendable adapter and printed as a bare line break.
            skipLine = true;
            // A four-column summary of net, rate, VAT and gross.
            StreamingTable vatTable = new StreamingTable(app, 4, BorderStyle.CLASSIC, new ShownBorders("..tttttttt"), false, 95);
            vatTable.setColumnWidth(0, 11);
            vatTable.setColumnWidth(1, 4);
            vatTable.setColumnWidth(2, 11);
            vatTable.setColumnWidth(3, 11);
            try {
                DecimalFormat pilosc = new DecimalFormat("########0");
                DecimalFormat pcena = new DecimalFormat("########0.00");

                HashMap<Double,Double> suma = new HashMap<Double,Double>();
                // The helper fills suma from the correction lines, the discount and the
                // percentage. Below, each key is printed as a VAT rate and each value as a net
                // amount.
                PodliczanieVAT.getWartosciNaglowkaOdNetto(dok.getPozycje(), dok.getUpust() , dok.getProcentd() , suma);
                // HashMap iteration order is unspecified, so the rate rows are not guaranteed to
                // appear in rate order.
                for(Map.Entry<Double,Double> e : suma.entrySet()) {
                    vatTable.addCell(pcena.format(e.getValue()), cellStyle);
                    vatTable.addCell(pilosc.format(e.getKey()) + " %", cellStyle);
                    // VAT per rate is net times rate/100, rounded through NumberUtil.round at 4
                    // and then 2 places. For example, rate 23 and net -30.00 give 0.23 × -30.00 =
                    // -6.90, and gross -36.90.
                    vatTable.addCell(pcena.format(NumberUtil.round(NumberUtil.round(e.getKey() / 100, 4) * e.getValue(), 2)), cellStyle);
                    vatTable.addCell(pcena.format(e.getValue() + NumberUtil.round(NumberUtil.round(e.getKey() / 100, 4) * e.getValue(), 2)), cellStyle);
                }

                // The totals row uses the document header values, not the sum of the rows above,
                // so the two can differ by rounding.
                vatTable.addCell(pcena.format(dok.getWartZl()), cellStyle);
                vatTable.addCell(" -- ", cellStyle);
                vatTable.addCell(pcena.format(dok.getWartVat()), cellStyle);
                vatTable.addCell(pcena.format(dok.getWartZl()
                        + dok.getWartVat()), cellStyle);
                vatTable.finishTable();
            } catch (IOException ie) {
                ie.printStackTrace();
            }
            // VAT - KONIEC ==================================================
        }
        os.write(new byte[]{ 0x12 });
        os.write(EpsonCodes.SET_12_CPI);
        os.write(EpsonCodes.CRLF);


        os.write(EpsonCodes.SET_BOLD);
        // The header net plus VAT is negated, so a correction totalling -36.90 prints
        // "Zmniejszenie wartości: 36.90 zł", while an increase would print a negative amount.
        os.write(CharEncoding.stringToCp852("Zmniejszenie wartości: " + FormatUtil.doubleToCash(-(dok.getWartZl()
                + dok.getWartVat())) + " zł"));
        os.write(EpsonCodes.UNSET_BOLD);

        // SŁOWNIE =========================================

        os.write(EpsonCodes.CRLF);
        // The amount in words uses the same negated total as the line above, so the two always
        // agree.
        os.write(CharEncoding.stringToCp852("Słownie: "
                + Slownie.procKwotaSlownie(-(dok.getWartZl()
                + dok.getWartVat()))));
        os.write(EpsonCodes.CRLF);
        os.write(EpsonCodes.CRLF);

        // SŁOWNIE - KONIEC ==================================================
        os.write(CharEncoding.stringToCp852("Sporządził: (" + user + ") " + imieNazwisko));
        os.write(EpsonCodes.CRLF);

        os.write(EpsonCodes.JUST_CNTR);
        os.write(CharEncoding.stringToCp852("Sporządził: " +
                StringUtil.lpad(".", '.', 20) +
                StringUtil.lpad(" ", ' ', 10) +
                "Odebrał: " + StringUtil.lpad(".", '.', 20)));
        os.write(EpsonCodes.CRLF);
        os.write(EpsonCodes.JUST_LEFT);
        os.write(EpsonCodes.CRLF);

        os.write(DmCodes.CRLF);
        // This notice and the wrapped paragraph below are printed on every form, whatever the ksef
        // flag.
        os.write(CharEncoding.stringToCp852("UWAGA! WAŻNA INFORMACJA, " +
                " KSEF OD 01.02.2026 roku."));
        os.write(DmCodes.CRLF);
        os.write(BinaryTextFormatter.podzielBajty(
                CharEncoding.stringToCp852("Informujemy, że nasza firma od 1 lutego 2026 r. ma obowiązek wystawiania faktur w KSeF," +
                        " w związku z tym wszystkie faktury od 1 lutego 2026 r. nasi kontrahenci są zobowiązani pobierać bezpośrednio" +
                        " z KSeF."),
                DmCodes.CRLF, 135));
        os.write(DmCodes.CRLF);

        os.flush();

        // Zero or a negative value ends with CR and a form-feed byte, as the log tag says. Both
        // branches finish with a space and CRLF before the final flush.
        if (wierszyPoWydruku <= 0) {
            Log.i("bt", "FORM FEED");
            os.write(EpsonCodes.CRLF);
            os.write(13);
            os.write(12);
            os.write(" ".getBytes());
            os.write(EpsonCodes.CRLF);
        } else {
            // A positive count feeds exactly that many blank lines instead of ejecting the page.
            for (int i = 0; i < wierszyPoWydruku; i++) {
                os.write(EpsonCodes.CRLF);
            }
            os.write(" ".getBytes());
            os.write(EpsonCodes.CRLF);
        }
        os.flush();

    }

    /**
     * Returns true when any line in pozycje has the same product id and a non-zero quantity or
     * value; an empty list gives false. The search is linear, so the before table costs korDok
     * lines × dok lines comparisons.
     */
    private boolean isKorygowana(GenericPozycja genericPozycja, ArrayList<GenericPozycja> pozycje) {
        for (GenericPozycja genericPozycja2 : pozycje) {
            if(genericPozycja2.getIdTow() == genericPozycja.getIdTow()) {
                // The same zero test as the skip filter in the after and difference tables keeps
                // the before table consistent with them.
                if(genericPozycja2.getIlosc() != 0 || genericPozycja2.getWartosc() != 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
