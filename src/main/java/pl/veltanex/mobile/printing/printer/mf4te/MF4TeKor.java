/*
 * Prints a correction, or a return against a receipt, by streaming printer control codes and
 * CP852-encoded text straight to the given OutputStream, in a fixed order from the seller header
 * to the final paper feed. Line items are laid out by StreamingTable, whose output goes to an
 * anonymous Appendable that turns newlines into CRLF, encodes to CP852 and writes to the same
 * stream. Three tables compare the correction document dok with the corrected document korDok,
 * matched by getIdTow: after correction (korDok plus dok), before correction (korDok) and the
 * difference (dok alone). The ksef flag changes the title, strips the seller NIP, adds a notice
 * and drops the VAT summary table.
 */
package pl.veltanex.mobile.printing.printer.mf4te;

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
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.SplitPaymentTool;
import pl.veltanex.mobile.tools.conv.NumberUtil;
import pl.veltanex.mobile.tools.conv.StringUtil;
import pl.veltanex.mobile.tools.docs.PodliczanieVAT;
import pl.veltanex.mobile.tools.print.Slownie;

/**
 * Each instance holds one document pair and its print options; print reads them on every call, and
 * skipLine is the only field it changes.
 */
public class MF4TeKor implements JFoxMobilePrintForm {
    /**
     * While true, the table Appendable drops any chunk without a newline, and turns a chunk with a
     * newline into a bare CRLF; each newline chunk resets it to false.
     */
    boolean skipLine = false;
    private final Magaz mag;
    private final Klient kli;
    private final Kliento klio;
    private final Dokument dok;
    private final Dokument korDok;
    private final String user, imieNazwisko;
    /**
     * Number of CRLFs fed after the form; zero or a negative value selects a form feed instead.
     */
    private final int wierszyPoWydruku;
    /**
     * When true: the seller NIP is removed from the header, the title reads as a specification, a
     * notice is added and the VAT summary table is left out.
     */
    private final boolean ksef;

    public MF4TeKor( Magaz mag, Klient kli, Kliento klio, Dokument dok, Dokument korDok, String user, String imieNazwisko, int wierszyPoWydruku, boolean ksef) {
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

    @Override
    public void print(final OutputStream os) throws IOException {
        try{
            // Sorts dok's item list in place, so the after and difference tables follow that
            // order; a failed sort is only logged and printing goes on unsorted.
            Collections.sort(dok.getPozycje());
        }
        catch(Exception e){
            Log.d("print", "sort", e);
        }
        // Written before any text, because every string below is encoded with stringToCp852 to
        // match the selected code page.
        os.write(DmCodes.RESET_TO_DEFAULT);
        os.write(DmCodes.SELECT_CP852);
        os.flush();
        // Seller header: each non-empty field of mag gets its own line; null or empty fields are
        // skipped without leaving a blank line.
        if(StringUtil.notNullnotEmpty(mag.getA1())){
            os.write(CharEncoding.stringToCp852(mag.getA1()));
            os.write(EpsonCodes.CRLF);
        }
        if(StringUtil.notNullnotEmpty(mag.getA2())){
            os.write(CharEncoding.stringToCp852(mag.getA2()));
            os.write(EpsonCodes.CRLF);
        }
        if(StringUtil.notNullnotEmpty(mag.getA3())){
            if(ksef){
                // The regex removes "NIP:", any spaces after it and the next non-space token, then
                // trims. For example, "ul. Polna 1, NIP: 123-456 tel" becomes "ul. Polna 1,  tel".
                os.write(CharEncoding.stringToCp852(mag.getA3().replaceAll("(NIP:\\s*)(\\S+)", "").trim()));
            } else {
                os.write(CharEncoding.stringToCp852(mag.getA3()));
            }
            os.write(EpsonCodes.CRLF);
        }
        // The client's own bank account wins; mag.getB0 is printed only when the client's is null
        // or empty.
        if(StringUtil.notNullnotEmpty(kli.getBankk())){
            os.write(CharEncoding.stringToCp852(kli.getBankk()));
            os.write(EpsonCodes.CRLF);
        } else {
            if(StringUtil.notNullnotEmpty(mag.getB0())){
                os.write(CharEncoding.stringToCp852(mag.getB0()));
                os.write(EpsonCodes.CRLF);
            }
        }
        if(StringUtil.notNullnotEmpty(mag.getC1())){
            os.write(CharEncoding.stringToCp852(mag.getC1()));
            os.write(EpsonCodes.CRLF);
        }
        if(StringUtil.notNullnotEmpty(mag.getC2())){
            os.write(CharEncoding.stringToCp852(mag.getC2()));
            os.write(EpsonCodes.CRLF);
        }
        if(StringUtil.notNullnotEmpty(mag.getC3())){
            os.write(CharEncoding.stringToCp852(mag.getC3()));
            os.write(EpsonCodes.CRLF);
        }
        if(StringUtil.notNullnotEmpty(mag.getD1())){
            os.write(CharEncoding.stringToCp852(mag.getD1()));
            os.write(EpsonCodes.CRLF);
        }
        if(StringUtil.notNullnotEmpty(mag.getD2())){
            os.write(CharEncoding.stringToCp852(mag.getD2()));
            os.write(EpsonCodes.CRLF);
        }
        if(StringUtil.notNullnotEmpty(mag.getD3())){
            os.write(CharEncoding.stringToCp852(mag.getD3()));
            os.write(EpsonCodes.CRLF);
        }
        os.write(EpsonCodes.CRLF);
        // Document type "Z" is printed as a return against a receipt; any other type is printed as
        // a correction against an invoice. Both use the number format type / number / store /
        // two-digit year.
        if("Z".equals(dok.getDok())){
            os.write(CharEncoding.stringToCp852("Zwrot nr:  "));
            // substring(2) keeps the last two digits of a four-digit year (2025 gives "25"), so
            // the year must have at least two digits.
            os.write(CharEncoding.stringToCp852(dok.getDok() + " / "+dok.getDokNumer()+" / "+dok.getMagazyn()+" / "+String.valueOf(dok.getRok()).substring(2)+"  z dnia: " + FormatUtil.intToDateString(dok.getData())));
            os.write(EpsonCodes.CRLF);
            os.write(CharEncoding.stringToCp852("do paragonu nr:  "));
            os.write(CharEncoding.stringToCp852(korDok.getDok() + " / "+korDok.getDokNumer()+" / "+korDok.getMagazyn()+" / "+String.valueOf(korDok.getRok()).substring(2)+"  z dnia: " + FormatUtil.intToDateString(korDok.getData())));
            os.write(EpsonCodes.CRLF);

        } else {
            if(ksef){ os.write(CharEncoding.stringToCp852("Specyfikacja korekty nr:  ")); } else { os.write(CharEncoding.stringToCp852("Korekta nr:  ")); }
            os.write(CharEncoding.stringToCp852(dok.getDok() + " / "+dok.getDokNumer()+" / "+dok.getMagazyn()+" / "+String.valueOf(dok.getRok()).substring(2)+"  z dnia: " + FormatUtil.intToDateString(dok.getData())));
            os.write(EpsonCodes.CRLF);
            os.write(CharEncoding.stringToCp852("do faktury nr:  "));
            os.write(CharEncoding.stringToCp852(korDok.getDok() + " / "+korDok.getDokNumer()+" / "+korDok.getMagazyn()+" / "+String.valueOf(korDok.getRok()).substring(2)+"  z dnia: " + FormatUtil.intToDateString(korDok.getData())));
            os.write(EpsonCodes.CRLF);
        }
        // The KSeF notice is framed by DmCodes.CRLF. Its encoded bytes go through podzielBajty
        // with the same separator and 82 before being written.
        if(ksef){
            os.write(DmCodes.CRLF);
            String kse = "Niniejszy dokument nie stanowi faktury VAT i tym samym nie uprawnia do obniżenia kwoty podatku VAT należnego o kwotę podatku VAT naliczonego. " +
                    "Faktura została/zostanie udostępniona za pośrednictwem Krajowego Systemu e Faktur. " +
                    "W przypadku awarii bądź niedostępności faktura zostanie przekazana w sposób uzgodniony z nabywcą/w sposób wynikający z OWS";
            os.write(BinaryTextFormatter.podzielBajty(CharEncoding.stringToCp852(kse), DmCodes.CRLF, 82));
            os.write(DmCodes.CRLF);
        }
        os.write(EpsonCodes.CRLF);
        // The buyer name falls back from the full name to the surname, then to a fixed
        // placeholder.
        os.write(CharEncoding.stringToCp852("Płatnik/Nabywca: "));
        if(StringUtil.notNullnotEmpty(kli.getPelnaNazwa())) {
            os.write(CharEncoding.stringToCp852(kli.getPelnaNazwa()));
        }else if(StringUtil.notNullnotEmpty(kli.getNazwisko())) {
            os.write(CharEncoding.stringToCp852(kli.getNazwisko()));
        } else {
            // The placeholder is pure ASCII, so the default charset gives the same bytes as CP852.
            os.write("- NAZWA NIEZNANA -".getBytes());
        }
        os.write(EpsonCodes.CRLF);
        // Builds one address line from the postcode, city and street, each only if present. For
        // example, "00-001", "Warszawa" and "Polna 1" give "00-001 Warszawa, Polna 1".
        if(StringUtil.notNullnotEmpty(kli.getPna())){ os.write(CharEncoding.stringToCp852(kli.getPna())); os.write(CharEncoding.stringToCp852(" ")); }
        if(StringUtil.notNullnotEmpty(kli.getMiasto())) os.write(CharEncoding.stringToCp852(kli.getMiasto()));
        if(StringUtil.notNullnotEmpty(kli.getUlica())) os.write(CharEncoding.stringToCp852(", "+kli.getUlica()));
        os.write(EpsonCodes.CRLF);
        // The presence test uses getNip(), but the printed value comes from getNip(ksef).
        if(StringUtil.notNullnotEmpty(kli.getNip())) {
            os.write(CharEncoding.stringToCp852("NIP: " + kli.getNip(ksef)));
        }
        else{
            os.write(CharEncoding.stringToCp852("NIP: -nieznany-"));
        }
        os.write(EpsonCodes.CRLF);
        os.write(EpsonCodes.CRLF);

        //odbiorca
        if (klio != null) {
            // This recipient block is printed only when klio is non-null, and it is followed by a
            // blank line.
            os.write("Odbiorca: ".getBytes());
            if(StringUtil.notNullnotEmpty(klio.getNazwisko())) {
                os.write(CharEncoding.stringToCp852(klio.getNazwisko()));
            } else {
                os.write("- NAZWA NIEZNANA -".getBytes());
            }
            os.write(EpsonCodes.CRLF);
            if(StringUtil.notNullnotEmpty(klio.getPna())){ os.write(CharEncoding.stringToCp852(klio.getPna())); os.write(CharEncoding.stringToCp852(" ")); }
            if(StringUtil.notNullnotEmpty(klio.getMiasto())) os.write(CharEncoding.stringToCp852(klio.getMiasto()));
            if(StringUtil.notNullnotEmpty(klio.getUlica())) os.write(CharEncoding.stringToCp852(", "+klio.getUlica()));
            os.write(EpsonCodes.CRLF);
            os.write(EpsonCodes.CRLF);
        }


        // The description is fixed text, whatever the actual content of the correction.
        os.write(CharEncoding.stringToCp852("Opis korekty: " + "korekta ilościowo-wartościowa"));
        os.write(EpsonCodes.CRLF);
        os.write(CharEncoding.stringToCp852("Płatne do: "));
        try {
            // The due date printed is dok's own date. If formatting throws, it is logged and the
            // line is left without a date.
            os.write(CharEncoding.stringToCp852((FormatUtil.intToDateString(dok.getData()))));
        } catch (Exception e) {
            Log.e("print","?",e);
        }
        // Appends the split-payment remark to the same line when SplitPaymentTool judges dok's
        // items to need it.
        if(SplitPaymentTool.isSplitKor(dok.getPozycje())){
            os.write(CharEncoding.stringToCp852("- mechanizm podzielonej płatności"));
        }
        os.write(EpsonCodes.CRLF);

        // Shared style for the numeric cells: right-aligned, cut with dots when too wide, and null
        // values shown as empty strings.
        final CellStyle style = new CellStyle(CellStyle.HorizontalAlign.RIGHT, CellStyle.AbbreviationStyle.DOTS, CellStyle.NullStyle.EMPTY_STRING);

        //pozycje
        Appendable o = new Appendable() {
            @Override
            public Appendable append(CharSequence csq, int start, int end) throws IOException {
                // Copies the characters from start up to end (exclusive) and sends them through
                // the CharSequence overload, so the newline and skipLine handling applies.
                append(new String(csq.toString().toCharArray(), start, end - start));
                return this;
            }

            @Override
            public Appendable append(char c) throws IOException {
                // Single characters also go through the CharSequence overload as one-character
                // strings.
                append(""+c);
                return this;
            }

            @Override
            public Appendable append(CharSequence csq) throws IOException {
                // A chunk with a newline ends a table line. It is written with each \n turned into
                // \r\n and flushed, or replaced by a bare CRLF while skipLine is set. Either way
                // skipLine is cleared.
                if(csq.toString().contains("\n")) {
                    if( ! skipLine) {
                        // Flushing on each newline pushes every finished table row to the printer
                        // immediately.
                        os.write(CharEncoding.stringToCp852(csq.toString().replace("\n", "\r\n"))); os.flush();
                    }else{
                        os.write("\r\n".getBytes());
                        os.flush();
                    }
                    skipLine = false;
                } else {
                    if( ! skipLine ) {
                        os.write(CharEncoding.stringToCp852(csq.toString().replace("\n", "\r\n")));
                    }
                }
                return this;
            }
        };
        os.write(EpsonCodes.CRLF);
        // First table: quantities and values after the correction.
        os.write(CharEncoding.stringToCp852("Po korekcie:"));
        os.write(EpsonCodes.CRLF);
        // Six columns of widths 2, 33, 8, 11, 11, 11. Each item fills two rows of six cells:
        // number, name, unit, price, VAT rate, gross; then blank, PKWiU, quantity, net, VAT,
        // blank.
        StreamingTable table = new StreamingTable(o, 6, BorderStyle.CLASSIC, new ShownBorders("...ttttttt"), false, 0);
        table.setColumnWidth(0, 2); //lp
        table.setColumnWidth(1, 33); //towar
        table.setColumnWidth(2, 8); //jm
        table.setColumnWidth(3, 11); //cena
        table.setColumnWidth(4, 11); //vat
        table.setColumnWidth(5, 11); //wart
        try{
            // The header also takes two rows, matching the two-row item layout, and is followed by
            // a row of dashes as wide as each column.
            table.addCell("Lp");
            table.addCell("Towar");
            table.addCell("JM");
            table.addCell("Cena netto", style);
            table.addCell(" VAT", style);
            table.addCell("Wart.Brutto", style);
            table.addCell( " ");
            table.addCell("PKWiU");
            table.addCell("Ilość");
            table.addCell("Wart.Netto", style);
            table.addCell("Wart.Vat", style);
            table.addCell( " ");

            table.addCell(StringUtil.lpad("", '-', 2));
            table.addCell(StringUtil.lpad("", '-', 33));
            table.addCell(StringUtil.lpad("", '-', 8));
            table.addCell(StringUtil.lpad("", '-', 11));
            table.addCell(StringUtil.lpad("", '-', 11));
            table.addCell(StringUtil.lpad("", '-', 11));

            // dfD prints whole numbers (23.0 gives "23"); dfF always prints two decimals (8.5
            // gives "8.50").
            DecimalFormat dfD = new DecimalFormat("########0");
            DecimalFormat dfF = new DecimalFormat("########0.00");
            int licznik = 0;
            for(GenericPozycja gp : dok.getPozycje()) {

                // Lines where both the quantity and the value are zero are left out of both this
                // table and the difference table, so their row numbers match.
                if(gp.getIlosc() == 0.0 && gp.getWartosc() == 0.0) continue;
                //szukam tej towaru w dokumencie koregowanym
                GenericPozycja gpk = null;
                // Takes the first line of the corrected document with the same getIdTow. An item
                // missing from it counts as zero before correction, priced from its own line.
                for(GenericPozycja gpkk : korDok.getPozycje()) {
                    if(gp.getIdTow() == gpkk.getIdTow()) { gpk = gpkk; break; }
                }
                // An item not found in korDok counts as zero before the correction, so the after
                // values equal the correction's own values.
                double kIlosc = gpk != null ? gpk.getIlosc() : 0;
                double kWartosc = gpk != null ? gpk.getWartosc() : 0;
                double kWartoscVat = gpk != null ? gpk.getWartoscVat() : 0;

                // licznik counts only the printed items, so row numbers have no gaps where lines
                // were skipped.
                licznik++;
                table.addCell((licznik)+"", style);
                table.addCell(gp.getNazwaTowaru());
                table.addCell(gp.getJm());
                // The unit price comes from the original line when it exists: value 100.00 over
                // quantity 10 gives 10.00. The correction's own figures are used only when there
                // is no match.
                table.addCell(dfF.format(gpk != null ? gpk.getWartosc() / gpk.getIlosc() : gp.getWartosc() / gp.getIlosc()), style);
                table.addCell(dfD.format(gp.getVat())+" %", style);
                // Gross after correction is the original net plus its delta, added to the original
                // VAT plus its delta. For example, 100 and 23 with deltas of -20 and -4.6 give 80
                // + 18.4 = 98.40.
                table.addCell(dfF.format((kWartosc + gp.getWartosc()) + (kWartoscVat + gp.getWartoscVat())), style);

                table.addCell(" ");
                String tmp = gp.getPkwiu();
                if(tmp != null) tmp = tmp.trim();
                table.addCell(tmp);
                table.addCell(dfF.format((kIlosc + gp.getIlosc())), style);
                table.addCell(dfF.format((kWartosc + gp.getWartosc())), style);
                table.addCell(dfF.format((kWartoscVat + gp.getWartoscVat())), style);
                table.addCell(" ");

            }
            // finishTable writes the closing border.
            table.finishTable();

        } catch (IOException e) {
            // A table write failure is only printed; the rest of the form is still written.
            e.printStackTrace();
        }
        os.write(EpsonCodes.CRLF);
        // Second table: the original lines of korDok, in korDok's own order (only dok's list was
        // sorted above).
        os.write(CharEncoding.stringToCp852("Przed korektą:"));
        os.write(EpsonCodes.CRLF);
        StreamingTable table1 = new StreamingTable(o, 6, BorderStyle.CLASSIC, new ShownBorders("...ttttttt"), false, 0);
        table1.setColumnWidth(0, 2); //lp
        table1.setColumnWidth(1, 33); //towar
        table1.setColumnWidth(2, 8); //jm
        table1.setColumnWidth(3, 11); //cena
        table1.setColumnWidth(4, 11); //vat
        table1.setColumnWidth(5, 11); //wart
        try{
            table1.addCell("Lp");
            table1.addCell("Towar");
            table1.addCell("JM");
            table1.addCell("Cena netto", style);
            table1.addCell(" VAT", style);
            table1.addCell("Wart.Brutto", style);
            table1.addCell( " ");
            table1.addCell("PKWiU");
            table1.addCell("Ilość");
            table1.addCell("Wart.Netto", style);
            table1.addCell("Wart.Vat", style);
            table1.addCell( " ");

            table1.addCell(StringUtil.lpad("", '-', 2));
            table1.addCell(StringUtil.lpad("", '-', 33));
            table1.addCell(StringUtil.lpad("", '-', 8));
            table1.addCell(StringUtil.lpad("", '-', 11));
            table1.addCell(StringUtil.lpad("", '-', 11));
            table1.addCell(StringUtil.lpad("", '-', 11));

            DecimalFormat dfD = new DecimalFormat("########0");
            DecimalFormat dfF = new DecimalFormat("########0.00");
            int licznik = 0;
            for(GenericPozycja gp : korDok.getPozycje()) {
                // Only the original lines that a non-zero line of dok corrects are listed;
                // untouched items of the original document are left out.
                if(! isKorygowana(gp, dok.getPozycje())) continue;
                licznik++;
                table1.addCell((licznik)+"", style);
                table1.addCell(gp.getNazwaTowaru());
                table1.addCell(gp.getJm());
                // The price is the original net value divided by the original quantity, so 100.00
                // over 10 gives 10.00.
                table1.addCell(dfF.format(gp.getWartosc() / gp.getIlosc()), style);
                table1.addCell(dfD.format(gp.getVat())+" %", style);
                table1.addCell(dfF.format((gp.getWartosc() + gp.getWartoscVat())), style);

                table1.addCell(" ");
                String tmp = gp.getPkwiu();
                if(tmp != null) tmp = tmp.trim();
                table1.addCell(tmp);
                table1.addCell(dfF.format((gp.getIlosc())), style);
                table1.addCell(dfF.format((gp.getWartosc())), style);
                table1.addCell(dfF.format((gp.getWartoscVat())), style);
                table1.addCell(" ");

            }
            table1.finishTable();

        } catch (IOException e) {
            e.printStackTrace();
        }

        os.write(EpsonCodes.CRLF);
        // Third table: the correction's own deltas, the lines of dok that are not all zero.
        os.write(CharEncoding.stringToCp852("Różnica:"));
        os.write(EpsonCodes.CRLF);
        StreamingTable table2 = new StreamingTable(o, 6, BorderStyle.CLASSIC, new ShownBorders("...ttttttt"), false, 0);
        table2.setColumnWidth(0, 2); //lp
        table2.setColumnWidth(1, 33); //towar
        table2.setColumnWidth(2, 8); //jm
        table2.setColumnWidth(3, 11); //cena
        table2.setColumnWidth(4, 11); //vat
        table2.setColumnWidth(5, 11); //wart
        try{
            table2.addCell("Lp");
            table2.addCell("Towar");
            table2.addCell("JM");
            table2.addCell("Cena netto", style);
            table2.addCell(" VAT", style);
            table2.addCell("Wart.Brutto", style);
            table2.addCell( " ");
            table2.addCell("PKWiU");
            table2.addCell("Ilość");
            table2.addCell("Wart.Netto", style);
            table2.addCell("Wart.Vat", style);
            table2.addCell( " ");

            table2.addCell(StringUtil.lpad("", '-', 2));
            table2.addCell(StringUtil.lpad("", '-', 33));
            table2.addCell(StringUtil.lpad("", '-', 8));
            table2.addCell(StringUtil.lpad("", '-', 11));
            table2.addCell(StringUtil.lpad("", '-', 11));
            table2.addCell(StringUtil.lpad("", '-', 11));

            DecimalFormat dfD = new DecimalFormat("########0");
            DecimalFormat dfF = new DecimalFormat("########0.00");
            int licznik = 0;
            for(GenericPozycja gp : dok.getPozycje()) {
                if(gp.getIlosc() == 0.0 && gp.getWartosc() == 0.0) continue;

                licznik++;
                table2.addCell((licznik)+"", style);
                table2.addCell(gp.getNazwaTowaru());
                table2.addCell(gp.getJm());
                // The price column always shows 0.00 here, because a difference table carries
                // changes in quantity and value, not a price.
                table2.addCell(dfF.format(0.0), style);
                table2.addCell(dfD.format(gp.getVat())+" %", style);
                // Gross change is the net delta plus the VAT delta: -20.00 and -4.60 give -24.60.
                table2.addCell(dfF.format((gp.getWartosc() + gp.getWartoscVat())), style);

                table2.addCell(" ");
                String tmp = gp.getPkwiu();
                if(tmp != null) tmp = tmp.trim();
                table2.addCell(tmp);
                table2.addCell(dfF.format((gp.getIlosc())), style);
                table2.addCell(dfF.format((gp.getWartosc())), style);
                table2.addCell(dfF.format((gp.getWartoscVat())), style);
                table2.addCell(" ");

            }
            table2.finishTable();

        } catch (IOException e) {
            e.printStackTrace();
        }

        os.write(EpsonCodes.CRLF);
        /* -------------------------------------- w ksef nie następuje podsumowanie vat --------- */
        if(! ksef){
            // Clears any suppression left over from the item tables, so the summary header is not
            // swallowed.
            skipLine = false;
            //vat
            StreamingTable table3 = new StreamingTable(o, 4, BorderStyle.CLASSIC, new ShownBorders("t.tttttttt"), false, 41); // vat
            // Four columns (net, rate, VAT, gross) with a left margin of 41 characters, which
            // pushes the summary toward the right of the line.
            table3.setColumnWidth(0, 11); //wart
            table3.setColumnWidth(1, 4); // vat%
            table3.setColumnWidth(2, 11); //Wart.Vat
            table3.setColumnWidth(3, 11); //Wart.Brutto

            try{
                table3.addCell("Wart.Netto");
                table3.addCell("VAT");
                table3.addCell("Wart.Vat");
                table3.addCell("Wart.Brutto");

                DecimalFormat dfD = new DecimalFormat("########0");
                DecimalFormat dfF = new DecimalFormat("########0.00");

                // Keys are VAT rates in percent, and values are net amounts per rate.
                HashMap<Double, Double> map = new HashMap<>(); //vat => wartość
                // PodliczanieVAT fills the map from dok's items together with the document's upust
                // and procentd values.
                PodliczanieVAT.getWartosciNaglowkaOdNetto(dok.getPozycje(),dok.getUpust(), dok.getProcentd(), map);
                // HashMap iteration order is not defined, so the rate rows can print in any order.
                Iterator<Map.Entry<Double, Double>> it = map.entrySet().iterator();
                while(it.hasNext()) {
                    Map.Entry<Double, Double> pairs = it.next();
                    table3.addCell(dfF.format(pairs.getValue()), style);
                    table3.addCell(dfD.format(pairs.getKey())+" %", style);
                    // VAT for a rate row is the net amount times the rate fraction (rounded to 4
                    // places), then rounded to 2 places. For example, 100.00 at 23 gives 0.23 and
                    // 23.00, and the next cell adds it to give a gross of 123.00.
                    table3.addCell(dfF.format(NumberUtil.round(pairs.getValue()*NumberUtil.round(pairs.getKey()/100.0 ,4), 2)), style);
                    table3.addCell(dfF.format(pairs.getValue() + NumberUtil.round(pairs.getValue()*NumberUtil.round(pairs.getKey()/100.0 ,4), 2)), style);
                }

                // The totals row is taken from the document header values, not summed from the
                // rate rows above, so rounding may make them differ.
                table3.addCell(dfF.format(dok.getWartZl()), style);
                table3.addCell(" -- ", style);
                table3.addCell(dfF.format(dok.getWartVat()), style);
                table3.addCell(dfF.format(dok.getWartZl()+dok.getWartVat()), style);
                table3.finishTable();

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        // The correction total is negated for printing as a decrease. A net of -20.00 with VAT of
        // -4.60 prints as 24.60 zł.
        os.write(CharEncoding.stringToCp852("Zmniejszenie wartości: " + FormatUtil.doubleToCash(-(dok.getWartZl() + dok.getWartVat())) + " zł"));
        os.write(EpsonCodes.CRLF);
        // The amount in words is the same negated total.
        os.write(CharEncoding.stringToCp852("Słownie: " + Slownie.procKwotaSlownie(-(dok.getWartZl() + dok.getWartVat()))));
        os.write(EpsonCodes.CRLF);
        os.write(EpsonCodes.CRLF);
        // Prints the user login in brackets, followed by the user's full name.
        os.write(CharEncoding.stringToCp852("Sporządził: (" + user + ") " + imieNazwisko));
        os.write(EpsonCodes.CRLF);
        os.write(CharEncoding.stringToCp852("Sporządził: "+StringUtil.lpad(".", '.', 20)+StringUtil.lpad(" ", ' ', 10)+"Odebrał: "+StringUtil.lpad(".", '.', 20)));
        os.write(EpsonCodes.CRLF);
        os.write(EpsonCodes.CRLF);

        os.write(DmCodes.CRLF);
        // A fixed closing notice, framed by DmCodes.CRLF and passed through podzielBajty with 82,
        // the same way as the KSeF notice.
        os.write(CharEncoding.stringToCp852("UWAGA! WAŻNA INFORMACJA,  KSEF OD 01.02.2026 roku."));
        os.write(DmCodes.CRLF);
        String tmp = "Informujemy, że nasza firma od 1 lutego 2026 r. ma obowiązek wystawiania faktur w KSeF, w związku z tym wszystkie faktury " +
                "od 1 lutego 2026 r. nasi kontrahenci są zobowiązani pobierać bezpośrednio z KSeF.";
        os.write(BinaryTextFormatter.podzielBajty(CharEncoding.stringToCp852(tmp), DmCodes.CRLF, 82));
        os.write(DmCodes.CRLF);

        // Flushes the form body before feeding the paper.
        os.flush();
        //docinka
        if(wierszyPoWydruku <= 0) {
            // With no feed count, the form ends with CRLF, CR and form feed (bytes 13 and 12).
            Log.i("bt", "FORM FEED");
            os.write(EpsonCodes.CRLF);
            os.write(13);
            os.write(12); //form feed
            os.write(" ".getBytes());
            os.write(EpsonCodes.CRLF);
        } else {
            // Otherwise exactly wierszyPoWydruku CRLFs are fed.
            for (int i = 0; i < wierszyPoWydruku; i++) {
                os.write(EpsonCodes.CRLF);
            }
            // Both branches end with a single space and a CRLF after the feed.
            os.write(" ".getBytes());
            os.write(EpsonCodes.CRLF);
        }
        os.flush();

    }

    /**
     * Returns true when pozycje holds a line with the same getIdTow whose quantity or value is
     * non-zero. Lines that are all zero don't count, which matches how the after and difference
     * tables skip them.
     */
    private boolean isKorygowana(GenericPozycja gp, ArrayList<GenericPozycja> pozycje) {
        for(GenericPozycja gpk : pozycje) {
            if(gpk.getIdTow() == gp.getIdTow() && (gpk.getIlosc() != 0.0 || gpk.getWartosc() != 0.0)) return true;
        }
        return false;
    }

}
