/*
 * Prints a warehouse issue (WZ) document as one page on a line printer, writing text as
 * Windows-1250 bytes between page-begin and page-end commands. print() writes, in order: the
 * warehouse header, the document number, the payer and optional recipient, payment terms, a
 * two-row-per-item table, an optional VAT summary, totals, signature lines, a notice, paper feed
 * and any extra text from the input stream. Both tables are built with StreamingTable, which
 * writes into an anonymous Appendable that encodes each chunk and writes it to the same output
 * stream, gated by the shared skipLine field. The ksef flag changes the header, adds a notice and
 * drops the VAT summary.
 */
package pl.veltanex.mobile.printing.printer.zebra4;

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
import pl.veltanex.mobile.printing.BinaryTextFormatter;
import pl.veltanex.mobile.printing.CharEncoding;
import pl.veltanex.mobile.printing.JFoxMobilePrintForm;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.conv.NumberUtil;
import pl.veltanex.mobile.tools.conv.StringUtil;
import pl.veltanex.mobile.tools.docs.PodliczanieVAT;
import pl.veltanex.mobile.tools.print.Slownie;

public class Zebra4WZ implements JFoxMobilePrintForm {

	
   /**
    * Optional extra text printed after the form feed. print reads it to the end and closes it, so
    * one instance can print it only once.
    */
   private InputStream is;	
	
   private final Magaz mag;
   private final Klient kli;
   private final Kliento klio;
   private final Dokument dok;
   private final String user;
   private final String imieNazwisko;
   /**
    * Number of blank lines fed after the form; zero or a negative value sends a form feed instead.
    */
   private final int wierszyPoWydruku;
   
   
   private final List<Fakturan> naleznosci;
   /**
    * When true, the NIP is removed from warehouse line A3, a notice about the national e-invoice
    * system is added, the flag is passed to kli.getNip, and the VAT summary table is left out.
    */
   private final boolean ksef;
   
   public Zebra4WZ(InputStream is, Magaz mag, Klient kli, Kliento klio, Dokument dok, String user, String imieNazwisko, int wierszyPoWydruku, List<Fakturan> naleznosci, boolean ksef) {
	  this.is = is; 
	  this.mag = mag;
	  this.kli =kli;
	  this.klio = klio;
	  this.dok = dok;
	  this.user = user;
	  this.imieNazwisko = imieNazwisko;
	  this.wierszyPoWydruku = wierszyPoWydruku;
	  this.naleznosci = naleznosci;
	  this.ksef = ksef;
   }

  
  /**
   * Read by the table Appendable: while false, table text is written. print sets it back to false
   * before the second table.
   */
  boolean skipLine = false;
   
@Override
public void print(OutputStream os) throws IOException {
	
	
       try{
              // Sorts the item list in place by its natural order. If the sort throws, for example
              // because the items are not mutually comparable or the list cannot be modified, the
              // error is only logged and the items print in their existing order.
              Collections.sort(dok.getPozycje());
       }catch(Exception e){
              Log.d("print", "sort", e);
       }

       // Printer commands are plain ASCII, so default-charset getBytes is enough here, unlike the
       // text below.
       os.write("! U1 BEGIN-PAGE ".getBytes());
       os.write(DmCodes.CRLF);
       os.write("! U1 SETLP AND.CPF 0 24 ".getBytes());
       os.write(DmCodes.CRLF);
       os.write("! U1 LMARGIN 8 ".getBytes());
       os.write(DmCodes.CRLF);
       os.flush();

       // Each header field is printed on its own line only when StringUtil.notNullnotEmpty accepts
       // it. The CRLF sits inside the if, so a skipped field leaves no blank line.
       if(StringUtil.notNullnotEmpty(mag.getA1())) {
              os.write(CharEncoding.stringToWin1250(mag.getA1()));
              os.write(DmCodes.CRLF);
       }
       if(StringUtil.notNullnotEmpty(mag.getA2())) {
		   os.write(CharEncoding.stringToWin1250(mag.getA2()));
           os.write(DmCodes.CRLF);
       }
       if(StringUtil.notNullnotEmpty(mag.getA3())) {
    	   if(ksef){
    		   // The regex removes "NIP:", any following whitespace and the next run of
    		   // non-whitespace, then trims the ends; "Adres NIP: 1234567890" becomes "Adres".
    		   os.write(CharEncoding.stringToWin1250(mag.getA3().replaceAll("(NIP:\\s*)(\\S+)","").trim()));
    	   }
    	   else{
    		   os.write(CharEncoding.stringToWin1250(mag.getA3()));
    	   }
           os.write(DmCodes.CRLF);
       }
       // The client's bank line takes precedence; warehouse line B0 is printed only when the
       // client has none.
       if(StringUtil.notNullnotEmpty(kli.getBankk())) {
		   os.write(CharEncoding.stringToWin1250(kli.getBankk()));
           os.write(DmCodes.CRLF);
       } else {
    	   if(StringUtil.notNullnotEmpty(mag.getB0())) {
    		   os.write(CharEncoding.stringToWin1250(mag.getB0()));
               os.write(DmCodes.CRLF);
    	   }
       }
       if(StringUtil.notNullnotEmpty(mag.getC1())) {
		   os.write(CharEncoding.stringToWin1250(mag.getC1()));
           os.write(DmCodes.CRLF);
       }
       if(StringUtil.notNullnotEmpty(mag.getC2())) {
		   os.write(CharEncoding.stringToWin1250(mag.getC2()));
           os.write(DmCodes.CRLF);
       }
       if(StringUtil.notNullnotEmpty(mag.getC3())) {
		   os.write(CharEncoding.stringToWin1250(mag.getC3()));
           os.write(DmCodes.CRLF);
       }
       if(StringUtil.notNullnotEmpty(mag.getD1())) {
		   os.write(CharEncoding.stringToWin1250(mag.getD1()));
           os.write(DmCodes.CRLF);
       }
       if(StringUtil.notNullnotEmpty(mag.getD2())) {
		   os.write(CharEncoding.stringToWin1250(mag.getD2()));
           os.write(DmCodes.CRLF);
       }
       if(StringUtil.notNullnotEmpty(mag.getD3())) {
		   os.write(CharEncoding.stringToWin1250(mag.getD3()));
           os.write(DmCodes.CRLF);
       }
       os.write(DmCodes.CRLF);
       os.write(CharEncoding.stringToWin1250("Wydanie z magazynu nr: "));
       // The year is printed from its third character on, so a four-digit year keeps its last two
       // digits. A year with fewer than two digits makes substring throw.
       os.write(CharEncoding.stringToWin1250(dok.getDok() + " / " + dok.getDokNumer() + " / " + dok.getMagazyn() + " / " +  String.valueOf(dok.getRok()).substring(2) + " z dnia: " + FormatUtil.intToDateString(dok.getData() )));
       os.write(DmCodes.CRLF);
       
       if(ksef){
           os.write(DmCodes.CRLF);
           // The notice is encoded first, so podzielBajty receives single-byte Windows-1250 data,
           // where every Polish letter is one byte.
           os.write(BinaryTextFormatter.podzielBajty(CharEncoding.stringToWin1250("Niniejszy dokument nie stanowi faktury VAT i tym samym "
           		+ "nie uprawnia do obniżenia kwoty podatku VAT należnego o kwotę podatku "
           		+ "VAT naliczonego. Faktura została/zostanie udostępniona za pośrednictwem "
           		+ "Krajowego Systemu e Faktur. W przypadku awarii bądź niedostępności "
           		+ "faktura zostanie przekazana w sposób uzgodniony z nabywcą/w sposób wynikający z OWS"), DmCodes.CRLF, 68));
           os.write(DmCodes.CRLF);
       }
		
		
       os.write(DmCodes.CRLF);
       os.write(CharEncoding.stringToWin1250("Płatnik/Nabywca: "));
       // The payer name falls back from the full name to the surname field and then to a
       // placeholder.
       if(StringUtil.notNullnotEmpty(kli.getPelnaNazwa())) {
		   os.write(CharEncoding.stringToWin1250(kli.getPelnaNazwa())); 
       } else if(StringUtil.notNullnotEmpty(kli.getNazwisko())) {
		   os.write(CharEncoding.stringToWin1250(kli.getNazwisko())); 
       } else {
    	   os.write("- NAZWA NIEZNANA -".getBytes()); 
       }
       os.write(DmCodes.CRLF);
       if(StringUtil.notNullnotEmpty(kli.getPna())) {
		   os.write(CharEncoding.stringToWin1250(kli.getPna()));
		   os.write(CharEncoding.stringToWin1250(" "));
       }
       if(StringUtil.notNullnotEmpty(kli.getMiasto())) {
		   os.write(CharEncoding.stringToWin1250(kli.getMiasto()));
       }
       if(StringUtil.notNullnotEmpty(kli.getUlica())) {
		   os.write(CharEncoding.stringToWin1250(", " + kli.getUlica()));
       }
       os.write(DmCodes.CRLF);
       if(StringUtil.notNullnotEmpty(kli.getNip())) {
		   // Presence is tested with getNip() but the printed value comes from getNip(ksef).
		   os.write(CharEncoding.stringToWin1250("NIP: " + kli.getNip(ksef)));
       } else {
    	   os.write(CharEncoding.stringToWin1250("NIP: -nieznany-")); 
       }
       os.write(DmCodes.CRLF);
       os.write(DmCodes.CRLF);
		
    // The recipient block appears only when a separate recipient is given, and unlike the payer it
    // uses only the surname field for the name.
    if(klio != null) {
       os.write("Odbiorca: ".getBytes()); 
	   if(StringUtil.notNullnotEmpty(klio.getNazwisko())) {
		   os.write(CharEncoding.stringToWin1250(klio.getNazwisko())); 
	   } else {
	     	os.write("- NAZWA NIEZNANA -".getBytes()); 
	   }
	   os.write(DmCodes.CRLF);
	   if(StringUtil.notNullnotEmpty(klio.getPna())) {
		   os.write(CharEncoding.stringToWin1250(klio.getPna()));
		   os.write(CharEncoding.stringToWin1250(" "));
	   }
	   if(StringUtil.notNullnotEmpty(klio.getMiasto())) {
		   os.write(CharEncoding.stringToWin1250(klio.getMiasto()));
	   }
	   if(StringUtil.notNullnotEmpty(klio.getUlica())) {
		   os.write(CharEncoding.stringToWin1250(", " + klio.getUlica()));
	   }
	  
	   os.write(DmCodes.CRLF);
       os.write(DmCodes.CRLF);
    }
       os.write(CharEncoding.stringToWin1250("Data wydania: " + FormatUtil.intToDateString(dok.getData())));
       os.write(DmCodes.CRLF);
       os.write(CharEncoding.stringToWin1250("Sposób płatności: "));
       // A term of 0 prints as cash whatever the payment code is. Otherwise "P" prints transfer and "G" cash,
       // and any other code prints only the due date.
       if(dok.getTermin() == 0) {
    	   os.write(CharEncoding.stringToWin1250("Zapłacono gotówką"));
       } else {
		   if("P".equals(dok.getSposobZaplaty())) {
			   os.write(CharEncoding.stringToWin1250("Przelew " + dok.getTermin() + "dni ")); 
		   } else if("G".equals(dok.getSposobZaplaty())) {
			   os.write(CharEncoding.stringToWin1250("Gotówka " + dok.getTermin() + "dni ")); 
		   }
		   os.write(CharEncoding.stringToWin1250("płatne do: "));
	       try{
	    	   // The due date is the document date plus the term in days, converted int to Date,
	    	   // added, and converted back for printing. On any failure the error is logged and
	    	   // the line ends after "płatne do: " with no date.
	    	   os.write(CharEncoding.stringToWin1250(FormatUtil.intToDateString(FormatUtil.dateToInt(FormatUtil.addToDate(FormatUtil.intToDate(dok.getData()), dok.getTermin())))));
	       }
	       catch(Exception e){
	    	   Log.e("print", "?", e);
	       }
	       
	       // faktoring
	       try{
	    	   // The factoring annotation goes on a new line whenever it is non-null, even if
	    	   // empty, and only for a non-zero term. The try keeps a failure from stopping the
	    	   // printout.
	    	   if(kli.getAdnotacjaFaktoring()!=null){
	    		   os.write(DmCodes.CRLF);
	    		   os.write(CharEncoding.stringToWin1250(kli.getAdnotacjaFaktoring()));
	    	   }
	       }
	       catch(Exception e){
	    	   Log.e("print", "?", e);
	       }
       }
       os.write(DmCodes.CRLF);
		
		
		 // Right-aligned cell style: overlong text is abbreviated with dots and null prints as an
		 // empty string.
		 CellStyle cs = new CellStyle(CellStyle.HorizontalAlign.RIGHT, CellStyle.AbbreviationStyle.DOTS, CellStyle.NullStyle.EMPTY_STRING);
		 Appendable out = new Appendable() {
       	
			@Override
			public Appendable append(char c) throws IOException {
				// Single characters are routed through append(CharSequence) so they get the same
				// encoding and skipLine handling.
				append("" + c); 
				return this;
			}

			@Override
			public Appendable append(CharSequence csq) throws IOException {
				// A chunk containing a newline has LF turned into CRLF for the printer and is
				// flushed at once, so each finished table line reaches the printer. skipLine is
				// then reset to false.
				if(csq.toString().contains("\n")) {
					if(skipLine == false) {
						os.write(CharEncoding.stringToWin1250(csq.toString().replace("\n", "\r\n")));
						os.flush();
					} else {
						os.write("\r\n".getBytes());
						os.flush();
					}
					skipLine = false;
					return this;
				}
				if(skipLine == false) {
					os.write(CharEncoding.stringToWin1250(csq.toString().replace("\n", "\r\n")));
				}
				return this;
			}

			@Override
			public Appendable append(CharSequence csq, int start, int end) throws IOException {
				// The requested range is copied as a String of length end - start; start 2 and end
				// 5 give three characters.
				append(new String(csq.toString().toCharArray(), start, end - start));
				return this;
			}

		};
		
		
		os.write(new byte[] { (byte) 0xF }); // condense mode - ON
		StreamingTable st = null;
					
		// Six columns with widths 2, 30, 7, 8, 8 and 8. The header and each item take two rows of
		// six cells: Lp, name, unit, unit net price, VAT rate and a blank, then a blank, codes
		// with PKWiU, quantity, net, VAT and gross. A row of dashes matching each width separates
		// the header.
		st = new StreamingTable(out, 6, BorderStyle.CLASSIC,  new ShownBorders("...ttttt.."), false, 0);
		st.setColumnWidth(0, 2);
		st.setColumnWidth(1, 30);
		st.setColumnWidth(2, 7);
		st.setColumnWidth(3, 8);
		st.setColumnWidth(4, 8);
		st.setColumnWidth(5, 8);
		// i numbers the items from 1. The three sums collect quantities for the totals line
		// printed after the tables.
		int i = 0;
		double totalIlosc = 0;
		double papIlosc = 0;
		double tytIlosc = 0;
	   	try {
			st.addCell("Lp");
			st.addCell("Towar");
			st.addCell("JM", cs);
			st.addCell("C.Netto", cs);
			st.addCell("VAT", cs);
			st.addCell(" ", cs);
			st.addCell("  ");
			st.addCell("C.Det.     PKWiU");
			st.addCell("Ilość", cs);
			st.addCell("W.Netto", cs);
			st.addCell("W.Vat", cs);
			st.addCell("W.Brutto", cs);
			st.addCell(StringUtil.lpad("", '-', 2));
			st.addCell(StringUtil.lpad("", '-', 30));
			st.addCell(StringUtil.lpad("", '-', 7));
			st.addCell(StringUtil.lpad("", '-', 8));
			st.addCell(StringUtil.lpad("", '-', 8));
			st.addCell(StringUtil.lpad("", '-', 8));
			DecimalFormat df = new DecimalFormat("########0");
			DecimalFormat dff = new DecimalFormat("########0.00");
				for(GenericPozycja poz : dok.getPozycje()) {
					i++;
					st.addCell(i + "", cs);
					st.addCell(poz.getNazwaTowaru() + "");
					st.addCell(poz.getJm() + "", cs);
					// The unit net price is the line value divided by the quantity; 25.00 for 4
					// units prints 6.25. A zero quantity gives infinity or NaN in double
					// arithmetic rather than an exception.
					st.addCell(dff.format(poz.getWartosc()/poz.getIlosc()) + "", cs);
					// The rate is formatted with no decimals, so 8.0 prints as "8 %".
					st.addCell(df.format(poz.getVat()) + " %", cs);
					st.addCell(" ", cs);
					st.addCell(" ", cs);
					// PKWiU may be null and then prints as "null". The three codes are trimmed
					// directly, so they must be non-null.
					String pkwiu = poz.getPkwiu();
					if(pkwiu != null) {
						pkwiu = pkwiu.trim();
					}
					st.addCell(poz.getKod2().trim() + " " + poz.getKod3().trim() + " " + poz.getKod4().trim() + "  " + pkwiu);
					st.addCell(dff.format(poz.getIlosc()) + "", cs);
					st.addCell(dff.format(poz.getWartosc()) + "", cs);
					st.addCell(dff.format(poz.getWartoscVat()) + "", cs);
					st.addCell(dff.format(poz.getWartosc() + poz.getWartoscVat()) + "", cs);
					
					totalIlosc += poz.getIlosc();
					// Only the groups "01PAP" and "02TYT" get subtotals; items in other groups
					// count only toward totalIlosc.
					if("01PAP".equals(poz.getGrupa())) {
						papIlosc += poz.getIlosc();
					} else if("02TYT".equals(poz.getGrupa())) {
						tytIlosc += poz.getIlosc();
					}
				}
	       st.finishTable();
	   	} catch (IOException e) {
	   		e.printStackTrace();
	   	}
		       
		

	       os.write(DmCodes.CRLF);
	       if(!ksef) {
	    	   
			       // Ensures the summary table's output is written even if skipLine were left set
			       // by the previous table.
			       skipLine = false;
					StreamingTable stS0 = new StreamingTable(out, 4, BorderStyle.CLASSIC, new ShownBorders("t.ttttttt."), false, 36);
					stS0.setColumnWidth(0, 8);
					stS0.setColumnWidth(1, 4);
					stS0.setColumnWidth(2, 8);
					stS0.setColumnWidth(3, 8);
					try {
						
						stS0.addCell("Netto", cs);
						stS0.addCell(" ST ", cs);
						stS0.addCell("VAT", cs);
						stS0.addCell("Brutto", cs);
						DecimalFormat df = new DecimalFormat("########0");
						DecimalFormat dff = new DecimalFormat("########0.00");
						HashMap<Double, Double> netto = new HashMap<Double, Double>();
						// Fills the netto map, which the loop below reads with the VAT rate in
						// percent as the key and the net amount as the value.
						PodliczanieVAT.getWartosciNaglowkaOdNetto(dok.getPozycje(), dok.getUpust(), dok.getProcentd(), netto);
						// HashMap iteration order is unspecified, so the rate rows may come out in
						// any order.
						for (Map.Entry<Double, Double> entry : netto.entrySet()) {
			        		stS0.addCell(dff.format(entry.getValue()) + "", cs);
			        		stS0.addCell(df.format(entry.getKey()) + " %", cs);
							// VAT per rate is net times rate/100 rounded to 4 places, then rounded
							// to 2. For example, 100.00 at 23 gives 0.23 and 23.00, and the gross
							// column shows 123.00.
							stS0.addCell(dff.format(NumberUtil.round(entry.getValue() * NumberUtil.round(entry.getKey() / 100D,4),2)) + "", cs);
			        		stS0.addCell(dff.format(entry.getValue() + NumberUtil.round(entry.getValue() * NumberUtil.round(entry.getKey() / 100D,4),2)) + "", cs);
			        	}
						// The final row shows the document's stored net and VAT totals rather than
						// a sum of the rows above.
						stS0.addCell(dff.format(dok.getWartZl()) + "", cs);
						stS0.addCell(" -- ", cs);
						stS0.addCell(dff.format(dok.getWartVat()) + "", cs);
			        	stS0.addCell(dff.format(dok.getWartZl() + dok.getWartVat()) + "", cs);
			        	stS0.finishTable();
					} catch (IOException e) {
						e.printStackTrace();
					}
	       }
	       os.write(DmCodes.CRLF);
    	   os.write(CharEncoding.stringToWin1250("Łączna ilość: " + FormatUtil.doubleToCash(totalIlosc) + "  PAP: " + FormatUtil.doubleToCash(papIlosc) + "  TYT: " + FormatUtil.doubleToCash(tytIlosc)));
		   os.write(DmCodes.CRLF);
	       os.write(DmCodes.CRLF);
	       // The amount due is the stored net plus VAT, and the same sum is printed again in
	       // words.
	       os.write(CharEncoding.stringToWin1250("Do zapłaty: " + FormatUtil.doubleToCash(dok.getWartZl() + dok.getWartVat()) + " zł"));
	       os.write(DmCodes.CRLF);
		   os.write(CharEncoding.stringToWin1250("Słownie: " + Slownie.procKwotaSlownie(dok.getWartZl() + dok.getWartVat())));
		   os.write(DmCodes.CRLF);

		   os.write(CharEncoding.stringToWin1250("Sporządził: (" + user + ") " + imieNazwisko));
		   os.write(DmCodes.CRLF);
		   os.write(CharEncoding.stringToWin1250(StringUtil.lpad("", ' ', 40) + "Potwierdzam odbiór ilościowo"));
		   os.write(CharEncoding.stringToWin1250(StringUtil.lpad("", ' ', 40) + "-jakościowy towaru i dok. WZ"));
		   os.write(DmCodes.CRLF);
		   os.write(DmCodes.CRLF);
		   os.write(DmCodes.CRLF);
		   os.write(CharEncoding.stringToWin1250("Sporządził: " + StringUtil.lpad(".", '.', 19) + StringUtil.lpad(" ", ' ', 9) + "Odebrał: " + StringUtil.lpad(".", '.', 19)));
		   os.write(DmCodes.CRLF);
		   os.write(DmCodes.CRLF);
		   os.write(DmCodes.CRLF);
		   
		   // This notice is printed whatever the ksef flag is.
		   os.write(CharEncoding.stringToWin1250("UWAGA! WAŻNA INFORMACJA,  KSEF OD 01.02.2026 roku."));
		   os.write(DmCodes.CRLF);
		   os.write(BinaryTextFormatter.podzielBajty(CharEncoding.stringToWin1250("Informujemy, że nasza firma od 1 lutego 2026 r. ma obowiązek "
		   		+ "wystawiania faktur w KSeF, w związku z tym wszystkie faktury od 1 lutego 2026 r. "
		   		+ "nasi kontrahenci są zobowiązani pobierać bezpośrednio z KSeF."), DmCodes.CRLF, 68));
		   os.write(DmCodes.CRLF);

		   os.flush();
	  // A non-positive line count sends CR (13) and form feed (12) per ASCII, then a space and
	  // CRLF. Otherwise that many CRLFs are sent, followed by the same space and CRLF.
	  if(wierszyPoWydruku <= 0) {
		  	Log.i("bt", "FORM FEED");
		  	os.write(DmCodes.CRLF);
	        os.write((byte) 13);
	        os.write((byte) 12);
	        os.write(" ".getBytes());
	        os.write(DmCodes.CRLF);
	  } else {
		  for(int j=0; j<wierszyPoWydruku; j++) {
			  os.write(DmCodes.CRLF);
		  }
		  
		  os.write(" ".getBytes());
		  os.write(DmCodes.CRLF);
	  }  
	  
  
		    if(is != null) { 
				// The extra text is read as UTF-8 line by line, re-encoded as Windows-1250 and
				// flushed per line. Closing the reader also closes is.
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			    String line = "";
			    while ((line = reader.readLine()) != null) {
			        os.write(CharEncoding.stringToWin1250(line));
			        os.write(DmCodes.CRLF);
			        os.flush();
			    }
			    reader.close();
		   }
		  
		   // The page ends only after the extra text, so that text belongs to the same page.
		   os.write("! U1 END-PAGE ".getBytes());
		   os.write(DmCodes.CRLF);
	       os.flush();
}

}
