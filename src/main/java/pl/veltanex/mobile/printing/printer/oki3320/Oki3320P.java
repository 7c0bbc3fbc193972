/*
 * Prints a sales receipt to a printer stream, using Epson-style control codes and text encoded as
 * CP852. The output runs in this order: the store header lines, the receipt number and date, the
 * payment terms, an item table, a VAT summary table, the quantity and payment totals, the
 * preparer, the list passed to NalPrintHelper, and finally a paper feed. Both tables are drawn by
 * StreamingTable into an anonymous Appendable that encodes each text chunk and writes it straight
 * to the stream. The skipLine field is shared between print and that Appendable, so print can drop
 * one rendered line.
 */
package pl.veltanex.mobile.printing.printer.oki3320;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import pl.veltanex.mobile.printing.CharEncoding;
import pl.veltanex.mobile.printing.EpsonCodes;
import pl.veltanex.mobile.printing.JFoxMobilePrintForm;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.conv.NumberUtil;
import pl.veltanex.mobile.tools.conv.StringUtil;
import pl.veltanex.mobile.tools.docs.PodliczanieVAT;

public class Oki3320P implements JFoxMobilePrintForm {

    private final Magaz mag;
    private final Klient kli;
    private final Kliento klio;
    private final Dokument dok;
    private final String user;
    private final String imieNazwisko;
    /**
     * Sets how the printout ends: a positive value feeds that many blank lines, and zero or a
     * negative value sends a form feed instead.
     */
    private final int wierszyPoWydruku;
    /**
     * While true, the Appendable writes only the line break of the current line and drops its
     * text. It resets to false at the next newline.
     */
    boolean skipLine = false;
    /**
     * Passed unchanged to NalPrintHelper after the totals are printed.
     */
    private final List<Fakturan> naleznosci ;

    public Oki3320P(Magaz mag, Klient kli, Kliento klio, Dokument dok, String user, String imieNazwisko, int wierszyPoWydruku, List<Fakturan> naleznosci) {
        this.mag = mag;
        this.kli = kli;
        this.klio = klio;
        this.dok = dok;
        this.user = user;
        this.imieNazwisko = imieNazwisko;
        this.wierszyPoWydruku = wierszyPoWydruku;
        this.naleznosci = naleznosci;
    }

    @Override
    public void print(final OutputStream os) throws IOException {
        //sort
        try {
            // Sorts the list returned by getPozycje in place, using the items' natural ordering. A
            // failure is only logged, so printing goes on with the items in their existing order.
            Collections.sort(dok.getPozycje());
        } catch (Exception e) {
            Log.d("print", "sort", e);
        }
        // Resets the printer before choosing the pitch, then flushes so these codes reach the
        // printer before any text.
        os.write(EpsonCodes.RESET_TO_DEFAULT);
        os.write(EpsonCodes.SET_12_CPI);
        os.flush();

        // Each of the three header lines is printed only when it is non-null and non-empty, so
        // missing lines leave no blank rows.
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
        os.write(EpsonCodes.CRLF);

        os.write(EpsonCodes.JUST_CNTR);
        os.write(CharEncoding.stringToCp852("Paragon nr: "));
        os.write(EpsonCodes.SET_BOLD);
        os.write(CharEncoding.stringToCp852(dok.getDokNumer() + " / " + dok.getMagazyn() + " z dnia: " + FormatUtil.intToDateString(dok.getData())));
        os.write(EpsonCodes.UNSET_BOLD);


        os.write(EpsonCodes.CRLF);
        os.write(EpsonCodes.JUST_LEFT);
        os.write(EpsonCodes.CRLF);
        os.write(CharEncoding.stringToCp852("Sposób płatności: "));
        os.write(EpsonCodes.SET_BOLD);
        // A term of zero means the receipt was paid in cash. Otherwise a sposobZaplaty of P or G
        // prints the method with the days. Any other value prints no method, only the due date.
        if (dok.getTermin() == 0) {
            os.write(CharEncoding.stringToCp852("Zapłacono gotówką"));
        } else {
            if ("P".equals(dok.getSposobZaplaty())) {
                os.write(CharEncoding.stringToCp852("Przelew " + dok.getTermin() + "dni "));
            } else if ("G".equals(dok.getSposobZaplaty())) {
                os.write(CharEncoding.stringToCp852("Gotówka " + dok.getTermin() + "dni "));
            }
            os.write(EpsonCodes.UNSET_BOLD);
            os.write(CharEncoding.stringToCp852("płatne do: "));
            os.write(EpsonCodes.SET_BOLD);
            try {
                // The due date is the document date, converted from int to date, advanced by
                // getTermin via addToDate, then converted back to int and formatted. If this
                // throws, the error is logged and no date is printed.
                os.write(CharEncoding.stringToCp852(FormatUtil.intToDateString(FormatUtil.dateToInt(FormatUtil.addToDate(FormatUtil.intToDate(dok.getData()), dok.getTermin())))));
            } catch (Exception e) {
                Log.e("print", "?", e);
            }
        }
        // Turns bold off in both branches; the else branch set bold again before the due date.
        os.write(EpsonCodes.UNSET_BOLD);

        os.write(EpsonCodes.CRLF);
        os.write(EpsonCodes.CRLF);

        CellStyle style = new CellStyle(CellStyle.HorizontalAlign.RIGHT, CellStyle.AbbreviationStyle.DOTS, CellStyle.NullStyle.EMPTY_STRING);
        Appendable a = new Appendable() {
            @Override
            public Appendable append(CharSequence charSequence, int i, int i1) throws IOException {
                // Delegates to the single-argument overload so that the skipLine handling applies
                // to this path as well.
                append(new String(charSequence.toString().toCharArray(), i, i1));
                return this;
            }

            @Override
            public Appendable append(char c) throws IOException {
                // A single char is also routed through the CharSequence overload.
                append("" + c);
                return this;
            }

            @Override
            public Appendable append(CharSequence charSequence) throws IOException {
                // A chunk containing a newline ends a printed line. When not skipping, its
                // newlines become CR LF and the stream is flushed. When skipping, only CR LF is
                // written. In both cases skipLine is cleared. A chunk without a newline is written
                // only when not skipping.
                if (charSequence.toString().contains("\n")) {
                    // gdy skipLine jest ustawione, pomijana jest cała linia aż do jej końca
                    if (!skipLine) {
                        os.write(CharEncoding.stringToCp852(charSequence.toString().replace("\n", "\r\n")));
                        os.flush();
                    } else {
                        os.write("\r\n".getBytes());
                        os.flush();
                    }
                    skipLine = false;
                } else {
                    if (!skipLine) {
                        os.write(CharEncoding.stringToCp852(charSequence.toString().replace("\n", "\r\n")));
                    }
                }
                return this;
            }
        };
        os.write(EpsonCodes.SET_10_CPI);
        os.write(EpsonCodes.UNSET_BOLD);
        // SI - druk zagęszczony
        os.write(new byte[]{(byte) 0x0f});
        // Twelve columns whose inner widths add up to 124 characters before separators.
        StreamingTable table = new StreamingTable(a, 12, BorderStyle.CLASSIC,
                ShownBorders.SURROUND_HEADER_AND_COLUMNS, false, 0);
        table.setColumnWidth(0, 2); //Lp
        table.setColumnWidth(1, 33); //NAZWA
        table.setColumnWidth(2, 14); //PKWiU
        table.setColumnWidth(3, 6);//'Cena detaliczna'
        table.setColumnWidth(4, 8);//'Ilość'
        table.setColumnWidth(5, 4);//'JM'
        table.setColumnWidth(6, 10);//'Cena netto'
        table.setColumnWidth(7, 10);//'Cena brutto'
        table.setColumnWidth(8, 11);//'Wartosc netto'
        table.setColumnWidth(9, 4);//'VAT'
        table.setColumnWidth(10, 11);//'Wart.Vat'
        table.setColumnWidth(11, 11);//'Wartosc Br'

        // These totals accumulate as rows are added and are printed in the quantity line after the
        // tables.
        double sumIlosc = 0;
        double sumPap = 0;
        double sumTyt = 0;
        try {
            table.addCell("Lp");
            table.addCell("Towar");
            table.addCell("PKWiU");
            table.addCell("C.Det");
            table.addCell("Ilość");
            table.addCell("JM");
            table.addCell("Cena netto", style);
            table.addCell(" C. brutto", style);
            table.addCell("Wart.Netto", style);
            table.addCell(" VAT", style);
            table.addCell("Wart.Vat", style);
            table.addCell("Wart.Brutto", style);
            // iff prints the VAT rate as a whole number and ff prints amounts with two decimals.
            DecimalFormat iff = new DecimalFormat("########0");
            DecimalFormat ff = new DecimalFormat("########0.00");

            int i = 0;
            for (GenericPozycja k : dok.getPozycje()) {
                i += 1;
                table.addCell("" + i, style);
                table.addCell(k.getNazwaTowaru());
                String pkwiu = k.getPkwiu();
                if (pkwiu != null) {
                    pkwiu = pkwiu.trim();
                }
                table.addCell(pkwiu);
                String kod2 = k.getKod2();
                if (kod2 != null) {
                    kod2 = kod2.trim();
                }
                // The trimmed kod2 value goes into the column headed C.Det.
                table.addCell((kod2), style);
                table.addCell(ff.format(k.getIlosc()), style);
                table.addCell((k.getJm()));

                // Unit prices come from dividing the line values by the quantity. For example, a
                // value of 100 with VAT of 23 and a quantity of 4 gives a net price of 25.00 and a
                // gross price of 30.75. With a quantity of zero, double division gives infinity or
                // NaN rather than throwing.
                table.addCell(ff.format(k.getWartosc() / k.getIlosc()), style);
                table.addCell(ff.format((k.getWartosc() + k.getWartoscVat()) / k.getIlosc()), style);
                table.addCell(ff.format(k.getWartosc()), style);
                table.addCell(iff.format(k.getVat()) + " %", style);
                table.addCell(ff.format(k.getWartoscVat()), style);
                table.addCell(ff.format(k.getWartosc() + k.getWartoscVat()), style);
                sumIlosc += k.getIlosc();
                // Quantities in groups 01PAP and 02TYT are also tallied separately; items in other
                // groups count only toward sumIlosc.
                if ("01PAP".equals(k.getGrupa())) {
                    sumPap += k.getIlosc();
                } else if ("02TYT".equals(k.getGrupa())) {
                    sumTyt += k.getIlosc();
                }
            }
            // Writes the closing border. An IOException from this table is only printed, and
            // printing continues with the summary.
            table.finishTable();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // pominięcie górnej linii drugiej tabeli
        skipLine = true;

        // The four column widths (11, 4, 11, 11) equal those of the last four item columns, so the
        // summary's net, rate, VAT and gross figures line up beneath them.
        StreamingTable table2 = new StreamingTable(a, 4, BorderStyle.CLASSIC,
                new ShownBorders("..tttttttt"), false, 95);
        table2.setColumnWidth(0, 11);//Netto
        table2.setColumnWidth(1, 4);//vat
        table2.setColumnWidth(2, 11);//Kwota vat
        table2.setColumnWidth(3, 11);//Wartosc brutto

        try {
            DecimalFormat iff = new DecimalFormat("########0");
            DecimalFormat ff = new DecimalFormat("########0.00");
            HashMap<Double, Double> ht = new HashMap<Double, Double>();

            // Fills ht, which the loop below reads with VAT rates as keys and gross amounts as
            // values.
            PodliczanieVAT.getWartosciNaglowkaOdBrutto(dok.getPozycje(), dok.getUpust(), dok.getProcentd(), ht);
            for (Map.Entry<Double, Double> h : ht.entrySet()) {
                // The VAT is gross divided by (rate + 100), times the rate, rounded to two
                // decimals, and the net is gross minus that VAT. For example, gross 123 at rate 23
                // gives VAT 23.00 and net 100.00. Rates appear in HashMap iteration order, which
                // is unspecified.
                table2.addCell(ff.format(h.getValue() - NumberUtil.round((h.getValue() / (h.getKey().doubleValue() + 100)) * h.getKey().doubleValue(), 2)), style);
                table2.addCell(iff.format(h.getKey()) + " %", style);
                table2.addCell(ff.format(NumberUtil.round((h.getValue() / (h.getKey().doubleValue() + 100)) * h.getKey().doubleValue(), 2)), style);
                table2.addCell(ff.format(h.getValue()), style);
            }
            // The last row shows the document's own stored totals and puts "--" in the rate
            // column.
            table2.addCell(ff.format(dok.getWartZl()), style);
            table2.addCell(" -- ", style);
            table2.addCell(ff.format(dok.getWartVat()), style);
            table2.addCell(ff.format(dok.getWartZl() + dok.getWartVat()), style);
            table2.finishTable();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // DC2 - koniec druku zagęszczonego
        os.write(new byte[]{(byte) 0x12});
        // Restores 12 CPI once condensed printing ends, so the text that follows matches the
        // header pitch.
        os.write(EpsonCodes.SET_12_CPI);

        os.write(EpsonCodes.CRLF);

        os.write(CharEncoding.stringToCp852("Łączna ilość: " + (FormatUtil.doubleToCash(sumIlosc)) + "  PAP: " + FormatUtil.doubleToCash(sumPap) + "  TYT: " + FormatUtil.doubleToCash(sumTyt)));
        os.write(EpsonCodes.CRLF);
        os.write(EpsonCodes.CRLF);
        os.write(EpsonCodes.SET_BOLD);
        // The amount due is the document's net value plus its VAT.
        os.write(CharEncoding.stringToCp852("Do zapłaty: " + FormatUtil.doubleToCash((dok.getWartZl() + dok.getWartVat())) + " zł"));
        os.write(EpsonCodes.UNSET_BOLD);
        os.write(EpsonCodes.CRLF);
        os.write(EpsonCodes.CRLF);
        os.write(CharEncoding.stringToCp852("Sporządził: (" + user + ") " + imieNazwisko));
        os.write(EpsonCodes.CRLF);
        os.write(EpsonCodes.CRLF);

        // Flushes everything written so far before NalPrintHelper writes to the same stream.
        os.flush();



        NalPrintHelper.print(os, this.naleznosci);

        // For zero or negative values, writes CR and the ASCII form feed byte 12, then a space and
        // CR LF. Otherwise it writes the requested number of CR LFs, then a space and CR LF.
        if (this.wierszyPoWydruku <= 0) {
            Log.i("bt", "FORM FEED");
            os.write(EpsonCodes.CRLF);
            os.write(13);
            os.write(12);
            os.write(" ".getBytes());
            os.write(EpsonCodes.CRLF);
        } else {
            // zadana liczba pustych linii po wydruku
            for (int i = 0; i < this.wierszyPoWydruku; ++i) {
                os.write(EpsonCodes.CRLF);
            }
            os.write(" ".getBytes());
            os.write(EpsonCodes.CRLF);
        }
        os.flush();
    }
}
