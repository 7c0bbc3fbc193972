/*
 * Renders one sales document as text encoded in code page 852 and writes it to the stream passed
 * to print. The order is warehouse header lines, title and number, buyer and optional recipient,
 * payment terms, and then an item table. Outside ksef mode a per-rate VAT summary follows, then
 * totals, optional receivables, signature lines, a fixed notice and the end-of-form feed. Both
 * tables are built with StreamingTable, which writes into an anonymous Appendable that encodes
 * each fragment and writes it to the same stream. The skipLine field is shared between print and
 * that adapter. Any lines from the optional input stream are appended last.
 */
package pl.veltanex.mobile.printing.printer.bix4;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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
import pl.veltanex.mobile.db.helpers.UserSelectHelper;
import pl.veltanex.mobile.printing.BinaryTextFormatter;
import pl.veltanex.mobile.printing.CharEncoding;
import pl.veltanex.mobile.printing.JFoxMobilePrintForm;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.SplitPaymentTool;
import pl.veltanex.mobile.tools.conv.NumberUtil;
import pl.veltanex.mobile.tools.conv.StringUtil;
import pl.veltanex.mobile.tools.docs.PodliczanieVAT;
import pl.veltanex.mobile.tools.print.Slownie;

public class Bix4FV implements JFoxMobilePrintForm {
  private final Magaz mag;
  private final Klient kli;
  private final Kliento klio;
  private final Dokument dok;
  private final UserSelectHelper.UserData userData;
  private final int wierszyPoWydruku;
  private final List<Fakturan> naleznosci;
  private final boolean ksef;
  /**
   * Read by the Appendable in print. While it is true, fragments without a newline are dropped and
   * a fragment with a newline becomes a bare CRLF. It is reset to false after every newline
   * fragment and before the VAT summary table.
   */
  boolean skipLine = false;
  /**
   * Optional extra text. When it is non-null, print reads it line by line as UTF-8 after the form,
   * then closes the reader, which also closes this stream.
   */
  private InputStream is;

  public Bix4FV(InputStream is, Magaz mag, Klient kli, Kliento klio, Dokument dok, UserSelectHelper.UserData userData, int wierszyPoWydruku, List<Fakturan> naleznosci, boolean ksef) {
    this.is = is;
    this.mag = mag;
    this.kli = kli;
    this.klio = klio;
    this.dok = dok;
    this.userData = userData;
    this.wierszyPoWydruku = wierszyPoWydruku;
    this.naleznosci = naleznosci;
    this.ksef = ksef;
  }

  @Override
  public void print(OutputStream os) throws IOException {
    try {
      // Sorts the positions in place, so the Lp numbers follow their natural order. A failure,
      // such as elements that are not Comparable, is only logged, and printing goes on in the
      // existing order.
      Collections.sort(dok.getPozycje());
    } catch (Exception ex) {
      Log.d("print", "sort", ex);
    }
    // Every later string is encoded as CP852, so the reset and code page selection go first, and
    // the flush pushes them out before any text.
    os.write(DmCodes.RESET_TO_DEFAULT);
    os.write(DmCodes.SELECT_CP852);
    os.flush();

    // Each warehouse line is printed only when it is non-null and non-empty, so a missing line
    // leaves no blank row.
    if (StringUtil.notNullnotEmpty(mag.getA1())) {
      os.write(CharEncoding.stringToCp852(mag.getA1()));
      os.write(DmCodes.CRLF);
    }
    if (StringUtil.notNullnotEmpty(mag.getA2())) {
      os.write(CharEncoding.stringToCp852(mag.getA2()));
      os.write(DmCodes.CRLF);
    }

    if (StringUtil.notNullnotEmpty(mag.getA3())) {
      if (this.ksef) {
        // usuwanie NIP z A3
        String nipStripped = mag.getA3().replaceAll("(NIP:\\s*)(\\S+)", "");
        os.write(CharEncoding.stringToCp852(nipStripped.trim()));
      } else {
        os.write(CharEncoding.stringToCp852(mag.getA3()));
      }
      os.write(DmCodes.CRLF);
    }

    // The client's getBankk value takes precedence over the warehouse B0 line, and at most one of
    // the two is printed.
    if (StringUtil.notNullnotEmpty(kli.getBankk())) {
      os.write(CharEncoding.stringToCp852(kli.getBankk()));
      os.write(DmCodes.CRLF);
    } else if (StringUtil.notNullnotEmpty(mag.getB0())) {
      os.write(CharEncoding.stringToCp852(mag.getB0()));
      os.write(DmCodes.CRLF);
    }

    if (StringUtil.notNullnotEmpty(mag.getC1())) {
      os.write(CharEncoding.stringToCp852(mag.getC1()));
      os.write(DmCodes.CRLF);
    }
    if (StringUtil.notNullnotEmpty(mag.getC2())) {
      os.write(CharEncoding.stringToCp852(mag.getC2()));
      os.write(DmCodes.CRLF);
    }
    if (StringUtil.notNullnotEmpty(mag.getC3())) {
      os.write(CharEncoding.stringToCp852(mag.getC3()));
      os.write(DmCodes.CRLF);
    }
    if (StringUtil.notNullnotEmpty(mag.getD1())) {
      os.write(CharEncoding.stringToCp852(mag.getD1()));
      os.write(DmCodes.CRLF);
    }
    if (StringUtil.notNullnotEmpty(mag.getD2())) {
      os.write(CharEncoding.stringToCp852(mag.getD2()));
      os.write(DmCodes.CRLF);
    }
    if (StringUtil.notNullnotEmpty(mag.getD3())) {
      os.write(CharEncoding.stringToCp852(mag.getD3()));
      os.write(DmCodes.CRLF);
    }
    os.write(DmCodes.CRLF);

    os.write(DmCodes.JUST_CNTR);
    // In ksef mode the title reads as a sales specification instead of a VAT invoice, and a
    // wrapped disclaimer follows it.
    if (this.ksef) {
      os.write(CharEncoding.stringToCp852("Specyfikacja sprzedaży nr: "));
    } else {
      os.write(CharEncoding.stringToCp852("Faktura VAT nr: "));
    }
    os.write(DmCodes.SET_BOLD);
    // substring(2) drops the first two digits of the year, so 2024 prints as "24".
    os.write(CharEncoding.stringToCp852(dok.getDok() + " / " + dok.getDokNumer() + " / " + dok.getMagazyn() + " / " + String.valueOf(dok.getRok()).substring(2) + " z dnia: " + FormatUtil.intToDateString(dok.getData())));
    os.write(DmCodes.UNSET_BOLD);
    os.write(DmCodes.CRLF);
    os.write(DmCodes.JUST_LEFT);
    if (this.ksef) {
      os.write(DmCodes.CRLF);
      String txt = "Niniejszy dokument nie stanowi faktury VAT i tym samym nie uprawnia do obniżenia kwoty podatku VAT należnego o kwotę podatku VAT naliczonego. Faktura została/zostanie udostępniona za pośrednictwem Krajowego Systemu e Faktur. W przypadku awarii bądź niedostępności faktura zostanie przekazana w sposób uzgodniony z nabywcą/w sposób wynikający z OWS";
      // The encoded disclaimer is passed to BinaryTextFormatter.podzielBajty with CRLF and a width
      // of 88 bytes; the closing notice uses the same call.
      os.write(BinaryTextFormatter.podzielBajty(
          CharEncoding.stringToCp852(txt), DmCodes.CRLF, 88));
      os.write(DmCodes.CRLF);
    }
    os.write(DmCodes.CRLF);
    os.write(CharEncoding.stringToCp852("Płatnik/Nabywca: "));

    // The buyer name falls back from full name to surname to a placeholder. The placeholder uses
    // getBytes() with the default charset, which matches CP852 here because the text is plain
    // ASCII.
    if (StringUtil.notNullnotEmpty(kli.getPelnaNazwa())) {
      os.write(CharEncoding.stringToCp852(kli.getPelnaNazwa()));
    } else if (StringUtil.notNullnotEmpty(kli.getNazwisko())) {
      os.write(CharEncoding.stringToCp852(kli.getNazwisko()));
    } else {
      os.write("- NAZWA NIEZNANA -".getBytes());
    }
    os.write(DmCodes.CRLF);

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
    os.write(DmCodes.CRLF);
    if (StringUtil.notNullnotEmpty(kli.getNip())) {
      // The presence check uses getNip(), but the printed value comes from getNip(ksef).
      os.write(CharEncoding.stringToCp852("NIP: " + kli.getNip(this.ksef)));
    } else {
      os.write(CharEncoding.stringToCp852("NIP: -nieznany-"));
    }

    os.write(DmCodes.CRLF);
    os.write(DmCodes.CRLF);

    // The recipient block appears only when a Kliento was given; null means no separate recipient.
    if (klio != null) {
      os.write("Odbiorca: ".getBytes());
      if (StringUtil.notNullnotEmpty(klio.getNazwisko())) {
        os.write(CharEncoding.stringToCp852(klio.getNazwisko()));
      } else {
        os.write("- NAZWA NIEZNANA -".getBytes());
      }
      os.write(DmCodes.CRLF);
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
      os.write(DmCodes.CRLF);
      os.write(DmCodes.CRLF);
    }
    os.write(CharEncoding.stringToCp852("Data dostawy: " + FormatUtil.intToDateString(dok.getData())));
    os.write(DmCodes.CRLF);
    os.write(CharEncoding.stringToCp852("Sposób płatności: "));
    // A termin of 0 is treated as cash already paid. Otherwise the method letter picks the Przelew
    // or Gotówka wording, and any other letter prints only "płatne do:" and the due date.
    if (dok.getTermin() == 0) {
      os.write(CharEncoding.stringToCp852("Zapłacono gotówką"));
    } else {
      if ("P".equals(dok.getSposobZaplaty())) {
        os.write(CharEncoding.stringToCp852("Przelew " + dok.getTermin() + "dni "));
      } else if ("G".equals(dok.getSposobZaplaty())) {
        os.write(CharEncoding.stringToCp852("Gotówka " + dok.getTermin() + "dni "));
      }
      os.write(CharEncoding.stringToCp852("płatne do: "));
      try {
        // The due date is the document date moved by termin through FormatUtil.addToDate. Any
        // conversion error is only logged, which leaves the date blank on that line.
        String dt1 = FormatUtil.intToDateString(FormatUtil.dateToInt(FormatUtil.addToDate(FormatUtil.intToDate(dok.getData()), dok.getTermin())));
        os.write(CharEncoding.stringToCp852(dt1));
      } catch (Exception ex) {
        Log.e("print", "?", ex);
      }
      // The split-payment note goes on the same line as the due date when SplitPaymentTool judges
      // the positions and the gross total to need it.
      if (SplitPaymentTool.isSplitFv(dok.getPozycje(), dok.getBrutto())) {
        os.write(CharEncoding.stringToCp852("- mechanizm podzielonej płatności"));
      }
      os.write(DmCodes.CRLF);

      String odsetki = "Po upływie ww. terminu płatności będą naliczane odsetki ustawowe za opóźnienia w transakcjach handlowych.";
      os.write(CharEncoding.stringToCp852(odsetki));
      try {
        // The factoring annotation and the interest notice are printed only in the
        // deferred-payment branch. Errors are logged and do not stop printing.
        if (kli.getAdnotacjaFaktoring() != null) {
          os.write(DmCodes.CRLF);
          os.write(CharEncoding.stringToCp852(kli.getAdnotacjaFaktoring()));
        }
      } catch (Exception ex) {
        Log.e("print", "?", ex);
      }
    }
    os.write(DmCodes.CRLF);
    // Right-aligned cell style that cuts overflowing text with dots and prints null as an empty
    // string.
    CellStyle ac = new CellStyle(CellStyle.HorizontalAlign.RIGHT, CellStyle.AbbreviationStyle.DOTS, CellStyle.NullStyle.EMPTY_STRING);
    // StreamingTable emits its rendered text through this adapter, which encodes each fragment to
    // CP852 and writes it directly to os. A fragment that contains a newline gets CRLF line
    // endings and a flush, so each finished row reaches the printer at once. Both other overloads
    // route through append(CharSequence).
    Appendable out = new Appendable() {
      @Override
      public Appendable append(CharSequence charSequence, int i, int i1) throws IOException {
        append(new String((charSequence.toString()).toCharArray(), i, i1));
        return this;
      }

      @Override
      public Appendable append(char c) throws IOException {
        append("" + c);
        return this;
      }

      @Override
      public Appendable append(CharSequence charSequence) throws IOException {
        if (charSequence.toString().contains("\n")) {

          if (!skipLine) {
            os.write(CharEncoding.stringToCp852((charSequence.toString()).replace("\n", "\r\n")));
            os.flush();
          } else {
            os.write("\r\n".getBytes());
            os.flush();
          }

          skipLine = false;
          return this;
        }
        if (!skipLine) {
          os.write(CharEncoding.stringToCp852((charSequence.toString()).replace("\n", "\r\n")));
        }
        return this;
      }
    };
    os.write(new byte[]{0x0f});

    // Six columns whose widths add up to 2+35+9+12+12+13 = 83 characters, plus borders.
    StreamingTable st = new StreamingTable(out, 6, BorderStyle.CLASSIC, new ShownBorders("...ttttttt"), false, 0);
    st.setColumnWidth(0, 2);
    st.setColumnWidth(1, 35);
    st.setColumnWidth(2, 9);
    st.setColumnWidth(3, 12);
    st.setColumnWidth(4, 12);
    st.setColumnWidth(5, 13);

    double totalilosc = 0.0;
    double papilosc = 0.0;
    double tytilosc = 0.0;
    try {
      // Each item takes two rows of six cells. Row one holds Lp, name, unit, net unit price, VAT
      // rate and a blank; row two holds blank, codes, quantity, net, VAT and gross. These header
      // rows follow that layout, and a dash row matches each column width.
      st.addCell("Lp");
      st.addCell(" Towar");
      st.addCell(" JM");
      st.addCell("Cena Netto ", ac);
      st.addCell(" VAT ", ac);
      st.addCell(" Wart.Brutto ", ac);

      st.addCell("  ");
      st.addCell(" C.Det.     PKWiU");
      st.addCell(" Ilość ");
      st.addCell("Wart.Netto ", ac);
      st.addCell("Wart.Vat ", ac);
      st.addCell(" ", ac);

      st.addCell(StringUtil.lpad("", '-', 2));
      st.addCell(StringUtil.lpad("", '-', 35));
      st.addCell(StringUtil.lpad("", '-', 9));
      st.addCell(StringUtil.lpad("", '-', 12));
      st.addCell(StringUtil.lpad("", '-', 12));
      st.addCell(StringUtil.lpad("", '-', 13));

      // dfv prints the VAT rate without decimals. df always prints two decimals and a leading
      // zero, so 0.5 prints as "0.50".
      DecimalFormat dfv = new DecimalFormat("########0");
      DecimalFormat df = new DecimalFormat("########0.00");
      int p = 0;
      for (GenericPozycja poz : dok.getPozycje()) {
        p++;
        st.addCell("" + p, ac);
        st.addCell(" " + poz.getNazwaTowaru());
        st.addCell(poz.getJm() + " ", ac);
        // The unit net price is derived as value divided by quantity, so 25.00 over 4 prints 6.25.
        // A zero quantity gives a non-finite double, which DecimalFormat prints with its infinity
        // or NaN symbol.
        st.addCell(df.format(poz.getWartosc() / poz.getIlosc()) + " ", ac);
        st.addCell(dfv.format(poz.getVat()) + " % ", ac);
        st.addCell(" ", ac);
        st.addCell(" ", ac);
        String codePkwiu = poz.getPkwiu();
        if (codePkwiu != null) {
          codePkwiu = codePkwiu.trim();
        }
        // The PKWiU code is blanked for VAT rates of 22 or more. For example, a 23% line prints no
        // code, while an 8% line prints the trimmed code.
        if (poz.getVat() >= 22.0d) {
          codePkwiu = "";
        }
        // trim() is called on each of kod2, kod3 and kod4, so all three must be non-null.
        st.addCell(" " + poz.getKod2().trim() + " " + poz.getKod3().trim() + " " + poz.getKod4().trim() + "  " + codePkwiu);
        st.addCell(df.format(poz.getIlosc()) + " ", ac);
        st.addCell(df.format(poz.getWartosc()) + " ", ac);
        st.addCell(df.format(poz.getWartoscVat()) + " ", ac);
        st.addCell(df.format(poz.getWartosc() + poz.getWartoscVat()) + " ", ac);

        // Every quantity is added to the grand total. Groups 01PAP and 02TYT also get their own
        // sums, printed later as PAP and TYT; any other group counts only in the total.
        totalilosc += poz.getIlosc();
        if ("01PAP".equals(poz.getGrupa())) {
          papilosc += poz.getIlosc();
        } else if ("02TYT".equals(poz.getGrupa())) {
          tytilosc += poz.getIlosc();
        }
      }
      // finishTable closes the table. An IOException from building the table is only printed, and
      // the rest of the form is still written.
      st.finishTable();
    } catch (IOException e) {
      e.printStackTrace();
    }
    os.write(DmCodes.CRLF);

    // The VAT summary is left out in ksef mode; skipLine is reset so the new table starts with
    // output enabled.
    if (!this.ksef) {
      skipLine = false;
      StreamingTable st2wartosci = new StreamingTable(out, 4, BorderStyle.CLASSIC, new ShownBorders("t.tttttttt"), false, 44);
      // Four columns of 12+4+12+13 = 41 characters.
      st2wartosci.setColumnWidth(0, 12);
      st2wartosci.setColumnWidth(1, 4);
      st2wartosci.setColumnWidth(2, 12);
      st2wartosci.setColumnWidth(3, 13);

      try {
        st2wartosci.addCell("Netto ", ac);
        st2wartosci.addCell(" ST ", ac);
        st2wartosci.addCell("VAT ", ac);
        st2wartosci.addCell("Brutto ", ac);

        DecimalFormat dfv = new DecimalFormat("########0");
        DecimalFormat df = new DecimalFormat("########0.00");

        HashMap<Double, Double> wartosciNaglowka = new HashMap<>();
        // As used below, the map's keys are VAT rates and its values are net amounts per rate.
        // HashMap gives no fixed order, so the rate rows can appear in any order.
        PodliczanieVAT.getWartosciNaglowkaOdNetto(dok.getPozycje(), dok.getUpust(), dok.getProcentd(), wartosciNaglowka);
        for (Map.Entry<Double, Double> e : wartosciNaglowka.entrySet()) {
          st2wartosci.addCell(df.format(e.getValue()) + " ", ac);
          st2wartosci.addCell(dfv.format(e.getKey()) + " %", ac);
          // VAT per rate is rate/100 rounded to 4 places, times net, rounded to 2 places. For
          // example, net 100.00 at 23 gives 0.23 × 100 = 23.00 VAT, and the next cell gives 123.00
          // gross.
          st2wartosci.addCell(df.format(NumberUtil.round(e.getValue() * NumberUtil.round(e.getKey() / 100, 4), 2)) + " ", ac);
          st2wartosci.addCell(df.format(
              (e.getValue()) + NumberUtil.round(NumberUtil.round(e.getKey() / 100, 4) * (e.getValue()), 2)
          ) + " ", ac);
        }
        // The total row takes wartZl and wartVat from the document itself instead of summing the
        // rate rows above.
        st2wartosci.addCell(df.format(dok.getWartZl()) + " ", ac);
        st2wartosci.addCell(" -- ", ac);
        st2wartosci.addCell(df.format(dok.getWartVat()) + " ", ac);
        st2wartosci.addCell(df.format(dok.getWartZl() + dok.getWartVat()) + " ", ac);

        st2wartosci.finishTable();
      } catch (IOException e) {
        e.printStackTrace();
      }
      os.write(DmCodes.CRLF);
    }

    os.write(CharEncoding.stringToCp852("Łączna ilość: " + FormatUtil.doubleToCash(totalilosc) + "  PAP: " + FormatUtil.doubleToCash(papilosc) + "  TYT: " + FormatUtil.doubleToCash(tytilosc)));
    os.write(DmCodes.CRLF);
    os.write(DmCodes.CRLF);
    // The gross amount wartZl + wartVat is printed as paid when termin is 0 and as due otherwise.
    // The same sum is used for the amount in words and for the cash receipt line.
    if (dok.getTermin() == 0) {
      os.write(CharEncoding.stringToCp852("Zapłacono: " + FormatUtil.doubleToCash(dok.getWartZl() + dok.getWartVat()) + " zł"));
    } else {
      os.write(CharEncoding.stringToCp852("Do zapłaty: " + FormatUtil.doubleToCash(dok.getWartZl() + dok.getWartVat()) + " zł"));
    }
    os.write(DmCodes.CRLF);
    os.write(CharEncoding.stringToCp852("Słownie: " + Slownie.procKwotaSlownie(dok.getWartZl() + dok.getWartVat())));
    os.write(DmCodes.CRLF);
    os.write(DmCodes.CRLF);

    // The list of receivables is printed only when the client's getkBezTerm value is exactly "N".
    if ("N".equals(kli.getkBezTerm())) {
      NalPrintHelper.print(os, naleznosci);
    }

    os.write(DmCodes.CRLF);

    // The preparer's login and full name come from UserData; the phone line is added only when it
    // is non-empty.
    os.write(CharEncoding.stringToCp852("Sporządził: (" + userData.getUserName() + ") " + userData.getImieNaziwsko()));
    os.write(DmCodes.CRLF);
    if (StringUtil.notNullnotEmpty(userData.getTel())) {
      os.write(CharEncoding.stringToCp852("Telefon: " + userData.getTel()));
      os.write(DmCodes.CRLF);
    }
    // The cash receipt confirmation line appears only for documents with termin 0.
    if (dok.getTermin() == 0) {
      os.write(DmCodes.CRLF);
      os.write(CharEncoding.stringToCp852("Kwituje odbiór gotówki w kwocie: " + FormatUtil.doubleToCash(dok.getWartZl() + dok.getWartVat()) + " zł"));
      os.write(DmCodes.CRLF);
    }
    os.write(DmCodes.CRLF);
    // 42 spaces of padding push the receipt confirmation text toward the right side of the page.
    os.write(CharEncoding.stringToCp852(StringUtil.lpad("", ' ', 42) + "Potwierdzam odbiór ilościowo"));
    os.write(DmCodes.CRLF);
    os.write(CharEncoding.stringToCp852(StringUtil.lpad("", ' ', 42) + "-jakościowy towaru i faktury"));
    os.write(DmCodes.CRLF);
    os.write(DmCodes.CRLF);
    os.write(DmCodes.CRLF);
    os.write(DmCodes.CRLF);

    os.write(CharEncoding.stringToCp852("Sporządził: " + StringUtil.lpad(".", '.', 20) + StringUtil.lpad(" ", ' ', 10) + "Odebrał: " + StringUtil.lpad(".", '.', 20)));
    os.write(DmCodes.CRLF);
    os.write(DmCodes.CRLF);
    os.write(DmCodes.CRLF);

    // This notice and its wrapped paragraph are printed in every mode, whatever the ksef flag.
    os.write(CharEncoding.stringToCp852("UWAGA! WAŻNA INFORMACJA,  KSEF OD 01.02.2026 roku."));
    os.write(DmCodes.CRLF);
    String txt2 = "Informujemy, że nasza firma od 1 lutego 2026 r. ma obowiązek wystawiania faktur w KSeF, w związku z tym wszystkie faktury od 1 lutego 2026 r. nasi kontrahenci są zobowiązani pobierać bezpośrednio z KSeF.";
    os.write(BinaryTextFormatter.podzielBajty(CharEncoding.stringToCp852(txt2), DmCodes.CRLF, 88));
    os.write(DmCodes.CRLF);

    os.write(DmCodes.CRLF);
    os.flush();


    // When wierszyPoWydruku is 0 or less, the form ends with a carriage return and a form feed.
    // Otherwise it advances that many CRLFs, so 5 gives five blank lines. Both paths end with a
    // space and a CRLF.
    if (wierszyPoWydruku <= 0) {
      Log.i("bt", "FORM FEED");
      os.write(DmCodes.CRLF);
      os.write(0x0d);
      os.write(0x0C); // form feed
      os.write(" ".getBytes());
      os.write(DmCodes.CRLF);
    } else {
      for (int i = 0; i < wierszyPoWydruku; i++) {
        os.write(DmCodes.CRLF);
      }
      os.write(" ".getBytes());
      os.write(DmCodes.CRLF);
    }
    os.flush();

    // Appended lines are decoded as UTF-8, re-encoded to CP852 and flushed one at a time. Closing
    // the reader also closes is.
    if (is != null) {
      BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
      String line;
      while ((line = reader.readLine()) != null) {
        os.write(CharEncoding.stringToCp852(line));
        os.write(DmCodes.CRLF);
        os.flush();
      }
      reader.close();
    }
  }
}
