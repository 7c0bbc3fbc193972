/*
 * Prints a goods-issue document ("Wydanie z magazynu") as CP852 bytes with control sequences to an
 * output stream. The constructor only stores the data; print() does all the work in one pass. It
 * writes the header lines of the issuing side (mag), the buyer (kli), an optional receiver (klio)
 * and the payment terms. It then writes the item table and, unless ksef is set, a VAT summary,
 * both through a StreamingTable feeding an inner Appendable. It ends with totals, signature lines,
 * a notice, the paper feed and a copy of the text in is. The skipLine field is shared between
 * print() and that Appendable.
 */
package pl.veltanex.mobile.printing.printer.bix4;

import static pl.veltanex.mobile.printing.printer.bix4.DmCodes.CRLF;
import static pl.veltanex.mobile.printing.printer.bix4.DmCodes.JUST_CNTR;
import static pl.veltanex.mobile.printing.printer.bix4.DmCodes.JUST_LEFT;
import static pl.veltanex.mobile.printing.printer.bix4.DmCodes.RESET_TO_DEFAULT;
import static pl.veltanex.mobile.printing.printer.bix4.DmCodes.SELECT_CP852;
import static pl.veltanex.mobile.printing.printer.bix4.DmCodes.SET_BOLD;
import static pl.veltanex.mobile.printing.printer.bix4.DmCodes.UNSET_BOLD;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.nocrala.tools.texttablefmt.BorderStyle;
import org.nocrala.tools.texttablefmt.CellStyle;
import org.nocrala.tools.texttablefmt.CellStyle.AbbreviationStyle;
import org.nocrala.tools.texttablefmt.CellStyle.HorizontalAlign;
import org.nocrala.tools.texttablefmt.CellStyle.NullStyle;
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

public class Bix4WZ implements JFoxMobilePrintForm{

	private final Dokument dok;
	private final Klient kli;
	private final Magaz mag;
	private final Kliento klio;
	private final String user;
	private final String imieNazwisko;
	private final int wierszyPoWydruku;
	private final List<Fakturan> naleznosci;
	/**
	 * Read only at the end of print(), where the reader wrapping it is closed, so its contents are
	 * copied at most once.
	 */
	private InputStream is;
	/**
	 * When true, the NIP is stripped from A3, the notice paragraph is added, getNip(ksef) gets
	 * true and the VAT summary table is left out.
	 */
	private final boolean ksef;
	
	public Bix4WZ(InputStream is, Magaz mag, Klient kli, Kliento klio, Dokument dok, 
			String user, String imieNazwisko,  int wierszyPoWydruku, List<Fakturan> naleznosci, boolean ksefVal) {	
		this.is = is;
		this.mag = mag;
		this.kli = kli;
		this.klio = klio;
		this.dok = dok;		
		this.user = user;		
		this.imieNazwisko = imieNazwisko;
		this.wierszyPoWydruku = wierszyPoWydruku;
		this.naleznosci = naleznosci;
		ksef = ksefVal;
	}

	
	@Override
	public void print(final OutputStream os) throws IOException {
		
		try{
		// Sorts the document's own position list in place by the positions' natural order, before
		// the item table reads it. If sorting fails (for example on non-comparable elements or a
		// list that cannot be changed), the exception is logged and the positions print in their
		// stored order.
		Collections.sort((List)dok.getPozycje());
		}catch(Exception ex){
			Log.d("print", "sort",ex);
		}
		
		// Both control sequences are sent and flushed before any text, and every later string goes
		// through stringToCp852 to match the SELECT_CP852 sequence.
		os.write(RESET_TO_DEFAULT);
		os.write(SELECT_CP852);
		
		os.flush();
		
		if(StringUtil.notNullnotEmpty(mag.getA1())){
			os.write(CharEncoding.stringToCp852(mag.getA1()));
			os.write(CRLF);
		}
		
		if(StringUtil.notNullnotEmpty(mag.getA2())){			
			os.write(CharEncoding.stringToCp852(mag.getA2()));
			os.write(CRLF);
		}
		
		if(StringUtil.notNullnotEmpty(mag.getA3())){		
			if(ksef){
				// Removes "NIP:", any whitespace after it and the following run of non-whitespace;
				// e.g. "ul. Polna 1 NIP: 123 tel" becomes "ul. Polna 1  tel". trim() strips only
				// the outer spaces.
				String na3=mag.getA3().replaceAll("(NIP:\\s*)(\\S+)", "");
				os.write(CharEncoding.stringToCp852(na3.trim()));	
			}else
			os.write(CharEncoding.stringToCp852(mag.getA3()));
			os.write(CRLF);
		}
		
		// Only one of these lines is printed: the client's bank account wins, and mag's B0 is the
		// fallback.
		if(StringUtil.notNullnotEmpty(kli.getBankk())){								
			os.write(CharEncoding.stringToCp852(kli.getBankk()));
			os.write(CRLF);
		}else if(StringUtil.notNullnotEmpty(mag.getB0())){		
			os.write(CharEncoding.stringToCp852(mag.getB0()));
			os.write(CRLF);
		}

		if(StringUtil.notNullnotEmpty(mag.getC1())){		
			os.write(CharEncoding.stringToCp852(mag.getC1()));
			os.write(CRLF);
		}
		
		if(StringUtil.notNullnotEmpty(mag.getC2())){		
			os.write(CharEncoding.stringToCp852(mag.getC2()));
			os.write(CRLF);
		}
		
		if(StringUtil.notNullnotEmpty(mag.getC3())){		
			os.write(CharEncoding.stringToCp852(mag.getC3()));
			os.write(CRLF);
		}
		
		if(StringUtil.notNullnotEmpty(mag.getD1())){		
			os.write(CharEncoding.stringToCp852(mag.getD1()));
			os.write(CRLF);
		}
		
		if(StringUtil.notNullnotEmpty(mag.getD2())){		
			os.write(CharEncoding.stringToCp852(mag.getD2()));
			os.write(CRLF);
		}

		if(StringUtil.notNullnotEmpty(mag.getD3())){		
			os.write(CharEncoding.stringToCp852(mag.getD3()));
			os.write(CRLF);
		}
				
		os.write(CRLF);
		os.write(JUST_CNTR);
		os.write(CharEncoding.stringToCp852("Wydanie z magazynu nr: "));
		os.write(SET_BOLD);
		// The year is shortened with substring(2), so 2025 prints as 25; a year with fewer than
		// two digits would throw.
		os.write(CharEncoding.stringToCp852(dok.getDok()+" / "+dok.getDokNumer()+" / "+dok.getMagazyn()+" / "+(""+dok.getRok()).substring(2)+" z dnia: "+FormatUtil.intToDateString(dok.getData())));
		os.write(UNSET_BOLD);
		os.write(CRLF);
		os.write(JUST_LEFT);
		
		if(ksef){
			os.write(CRLF);
			
			// The KSeF notice is encoded first and then passed with CRLF and width 88 to
			// podzielBajty, the same call used for the closing notice.
			os.write(BinaryTextFormatter.podzielBajty(
					CharEncoding.stringToCp852("Niniejszy dokument nie stanowi faktury VAT i tym samym nie uprawnia do obniżenia kwoty podatku VAT należnego o kwotę podatku VAT naliczonego. Faktura została/zostanie udostępniona za pośrednictwem Krajowego Systemu e Faktur. W przypadku awarii bądź niedostępności faktura zostanie przekazana w sposób uzgodniony z nabywcą/w sposób wynikający z OWS"),
					CRLF, 88));
			os.write(CRLF);
		}
			
		os.write(CRLF);
		os.write(CharEncoding.stringToCp852("Płatnik/Nabywca: "));
		
		// Name fallback: full name, then surname, then a fixed placeholder.
		if(StringUtil.notNullnotEmpty(kli.getPelnaNazwa()))
			os.write(CharEncoding.stringToCp852(kli.getPelnaNazwa()));
		else if(StringUtil.notNullnotEmpty(kli.getNazwisko()))
			os.write(CharEncoding.stringToCp852(kli.getNazwisko()));
		else os.write("- NAZWA NIEZNANA -".getBytes());			
							
		os.write(CRLF);
		
		if(StringUtil.notNullnotEmpty(kli.getPna())){
			os.write(CharEncoding.stringToCp852(kli.getPna()));
			os.write(CharEncoding.stringToCp852(" "));
		}
		if(StringUtil.notNullnotEmpty(kli.getMiasto())){
			os.write(CharEncoding.stringToCp852(kli.getMiasto()));
		}
		
		if(StringUtil.notNullnotEmpty(kli.getUlica())){					
			os.write(CharEncoding.stringToCp852(", "+kli.getUlica()));					
		}
		
		os.write(CRLF);
		
		if(StringUtil.notNullnotEmpty(kli.getNip())){
			os.write(CharEncoding.stringToCp852("NIP: "+kli.getNip(ksef)));
		}else os.write(CharEncoding.stringToCp852("NIP: -nieznany-"));
		os.write(CRLF);	
		os.write(CRLF);	
		
		// The receiver block appears only when klio is given; it uses the same address layout as
		// the buyer but only klio's surname.
		if(klio!=null){
			
			os.write("Odbiorca: ".getBytes());
						
			if(StringUtil.notNullnotEmpty(klio.getNazwisko()))
				os.write(CharEncoding.stringToCp852(klio.getNazwisko()));
			else os.write("- NAZWA NIEZNANA -".getBytes());
									
			os.write(CRLF);
			
			if(StringUtil.notNullnotEmpty(klio.getPna())){
				os.write(CharEncoding.stringToCp852(klio.getPna()));
				os.write(CharEncoding.stringToCp852(" "));
			}
			if(StringUtil.notNullnotEmpty(klio.getMiasto())){
				os.write(CharEncoding.stringToCp852(klio.getMiasto()));
			}
			
			if(StringUtil.notNullnotEmpty(klio.getUlica())){					
				os.write(CharEncoding.stringToCp852(", "+klio.getUlica()));					
			}
			
			os.write(CRLF);
			os.write(CRLF);	

		}
		
		os.write(CharEncoding.stringToCp852("Data wydania: "+FormatUtil.intToDateString(dok.getData())));
		os.write(CRLF);	
		
		os.write(CharEncoding.stringToCp852("Sposób płatności: "));
		
		// A term of 0 days prints as paid in cash. Otherwise "P" or "G" adds a prefix, any other
		// code prints no prefix, and the due date follows in every case.
		if(dok.getTermin()==0)
			os.write(CharEncoding.stringToCp852("Zapłacono gotówką"));
		else {
			if("P".equals(dok.getSposobZaplaty()))					
				os.write(CharEncoding.stringToCp852("Przelew "+dok.getTermin()+"dni "));
			else if("G".equals(dok.getSposobZaplaty())){
				os.write(CharEncoding.stringToCp852("Gotówka "+dok.getTermin()+"dni "));
			}
			
			os.write(CharEncoding.stringToCp852("płatne do: "));
			
			try{
			// Due date = issue date + termin days, done through int/date conversions. If this
			// fails, it is logged and the line goes on without a date.
			os.write(CharEncoding.stringToCp852(FormatUtil.intToDateString(FormatUtil.dateToInt(FormatUtil.addToDate(FormatUtil.intToDate(dok.getData()), dok.getTermin())))));
			}catch(Exception ex){
				Log.e("print", "?", ex);
			}
			try{
			// The factoring note goes on its own line and only when there is a payment term.
			if(kli.getAdnotacjaFaktoring()!=null){	
				os.write(CRLF);
				os.write(CharEncoding.stringToCp852(kli.getAdnotacjaFaktoring()));
			}	
			}catch(Exception ex){
				Log.e("print", "?", ex);
			}
		}
	
		os.write(CRLF);			
		
		
		// Numeric cells are right-aligned, cut with dots when too wide, and a null value prints as
		// empty.
		final CellStyle cs = new CellStyle(HorizontalAlign.RIGHT, AbbreviationStyle.DOTS, NullStyle.EMPTY_STRING);
		
		// Adapter that gets the library's table text and writes it straight to os as CP852, with
		// each "\n" turned into "\r\n".
		Appendable a=new Appendable(){

			@Override
			public Appendable append(CharSequence csq, int start, int end)
					throws IOException {
				// Delegates to append(CharSequence) so that encoding and skipLine handling stay in
				// one place.
				this.append(new String(csq.toString().toCharArray(),start,end));
				
				return this;
			}

			@Override
			public Appendable append(char c) throws IOException {
				this.append(""+c);
				return this;
			}

			@Override
			public Appendable append(CharSequence csq) throws IOException {	
				// A chunk containing a newline completes a line. It is written and flushed, or
				// reduced to a bare CRLF while skipLine is set, and it clears skipLine. Chunks
				// without a newline are dropped while skipLine is set.
				if(csq.toString().contains("\n")){
					if(!skipLine){
						os.write(CharEncoding.stringToCp852(csq.toString().replace("\n", "\r\n")));			
						os.flush();
					}else{
						os.write("\r\n".getBytes());		
						os.flush();
					}
							
					skipLine=false;
				}
				else if(!skipLine)
					os.write(CharEncoding.stringToCp852(csq.toString().replace("\n", "\r\n")));
				
				
				
				return this;
			}			
		};
				
		os.write(new byte[]{15});//kondensacja
		
		// Six columns with widths 2+35+9+12+12+13 = 83. Each item takes two rows of six cells,
		// matching the two header rows and the dash row below.
		StreamingTable st=new StreamingTable(a, 6, BorderStyle.CLASSIC, new ShownBorders("...ttttttt"), false, 0);		
		st.setColumnWidth(0, 2);
		st.setColumnWidth(1, 35);
		st.setColumnWidth(2, 9);
		st.setColumnWidth(3, 12);
		st.setColumnWidth(4, 12);
		st.setColumnWidth(5, 13);		
				
		
		double sumIlosc=0;			
		double sumPap=0;			
		double sumTyt=0;
		try{	
			st.addCell("Lp");
			st.addCell(" Towar");
			st.addCell(" JM ");
			st.addCell("Cena Netto ",cs);
			st.addCell(" VAT ",cs);
			st.addCell(" Wart.Brutto ",cs);			
			st.addCell("  ");			
			st.addCell(" C.Det.     PKWiU");			
			st.addCell(" Ilość ");			
			st.addCell("Wart.Netto ",cs);
			st.addCell("Wart.Vat ",cs);
			st.addCell(" ",cs);
			
			st.addCell(StringUtil.lpad("",'-',2));
			st.addCell(StringUtil.lpad("",'-',35));
			st.addCell(StringUtil.lpad("",'-',9));
			st.addCell(StringUtil.lpad("",'-',12));
			st.addCell(StringUtil.lpad("",'-',12));
			st.addCell(StringUtil.lpad("",'-',13));
			
			DecimalFormat intFormat=new DecimalFormat("########0");
			DecimalFormat df=new DecimalFormat("########0.00");
			
			int c=0;
			
			for(Iterator<GenericPozycja> itr=dok.getPozycje().iterator();itr.hasNext();){
				GenericPozycja pozycja=itr.next();
				
				c++;		
				
				
				st.addCell(c+"",cs);
				st.addCell(" "+pozycja.getNazwaTowaru());
				st.addCell(pozycja.getJm()+" ",cs);			
				// The unit net price is derived as value / quantity, e.g. 150.00 / 12 = 12.50. A
				// quantity of 0 gives Infinity or NaN instead of throwing.
				st.addCell(""+df.format(pozycja.getWartosc()/pozycja.getIlosc())+" ",cs);
				st.addCell(""+intFormat.format(pozycja.getVat())+" % ",cs);
				
					// Blank cells keep the two-row layout aligned: one closes the first row, and
					// one opens the second row under Lp.
					st.addCell(" ",cs);
				
				st.addCell(" ",cs);
				String pkwiu=pozycja.getPkwiu();
				if(pkwiu!=null)
					pkwiu=pkwiu.trim();
				// kod2, kod3 and kod4 must be non-null because they are trimmed directly. A null
				// pkwiu is concatenated as the text "null".
				st.addCell(" "+pozycja.getKod2().trim()+" "+pozycja.getKod3().trim()+" "+pozycja.getKod4().trim()+"  "+pkwiu);
				st.addCell(df.format(pozycja.getIlosc())+" ",cs);
				st.addCell(df.format(pozycja.getWartosc())+" ",cs);
				st.addCell(df.format(pozycja.getWartoscVat())+" ",cs);
				st.addCell(df.format(pozycja.getWartosc()+pozycja.getWartoscVat())+" ",cs);
				
				sumIlosc+=pozycja.getIlosc();
				
				// Group codes route quantities: 01PAP and 02TYT each get their own sum, and every
				// item also adds to sumIlosc.
				if("01PAP".equals(pozycja.getGrupa())){				
					sumPap+=pozycja.getIlosc();
				}
				else if("02TYT".equals(pozycja.getGrupa())){				
					sumTyt+=pozycja.getIlosc();
				}
			
			}

			st.finishTable();
			
		}catch(IOException ex){
			ex.printStackTrace();
		}
		
		os.write(CRLF);
				
		if(!ksef){
			
			skipLine=false;
			
			// Four columns of widths 12, 4, 12 and 13, with a data row for each entry in the rate
			// map plus one total row.
			StreamingTable st2=new StreamingTable(a, 4, BorderStyle.CLASSIC, new ShownBorders("t.tttttttt"), false, 44);			
			st2.setColumnWidth(0, 12);
			st2.setColumnWidth(1, 4);
			st2.setColumnWidth(2, 12);
			st2.setColumnWidth(3, 13);					
			
			try{
									
				st2.addCell("Netto ",cs);
				st2.addCell(" ST ",cs);
				st2.addCell("VAT ",cs);
				st2.addCell("Brutto ",cs);				
				
				DecimalFormat intFormat=new DecimalFormat("########0");
				DecimalFormat df=new DecimalFormat("########0.00");
				
				HashMap<Double, Double> mapOdNetto=new HashMap<Double,Double>();
				
				// Fills the map with VAT rate (percent) → net value from the positions, discount
				// and percentage. HashMap iteration gives no fixed order of rates.
				PodliczanieVAT.getWartosciNaglowkaOdNetto(dok.getPozycje(), dok.getUpust(), dok.getProcentd(), mapOdNetto);				
				
				for (Map.Entry<Double, Double> z: mapOdNetto.entrySet()) {
					
					st2.addCell(df.format(z.getValue())+" ",cs);
					st2.addCell(intFormat.format(z.getKey())+" %",cs);
					// VAT = round(net × round(rate/100, 4), 2); e.g. net 100.00 at 23 gives 0.23 →
					// 23.00, and the gross column adds this to get 123.00.
					st2.addCell(""+df.format(NumberUtil.round(z.getValue()*NumberUtil.round(z.getKey()/100,4), 2))+" ",cs);
					st2.addCell(""+df.format(z.getValue()+NumberUtil.round(NumberUtil.round(z.getKey()/100,4)*z.getValue(), 2))+" ",cs);
				}				
				
				// The total row uses the header totals wartZl and wartVat, not the sum of the rows
				// above, so rounding can make them differ.
				st2.addCell(""+df.format(dok.getWartZl())+" ",cs);
				st2.addCell(" -- ",cs);
				st2.addCell(""+df.format(dok.getWartVat())+" ",cs);
				st2.addCell(""+df.format(dok.getWartZl()+dok.getWartVat())+" ",cs);
				st2.finishTable();
			}catch(IOException ex){
				ex.printStackTrace();
			}
			os.write(CRLF);
		}
		
		// These sums come from the item loop. If the table failed partway, they cover only the
		// items already processed.
		os.write(CharEncoding.stringToCp852("Łączna ilość: "+FormatUtil.doubleToCash(sumIlosc)+"  PAP: "+FormatUtil.doubleToCash(sumPap)+"  TYT: "+FormatUtil.doubleToCash(sumTyt)));
		os.write(CRLF);	
		os.write(CRLF);	
		
		// The amount due and its words use the same header sum, wartZl + wartVat.
		os.write(CharEncoding.stringToCp852("Do zapłaty: "+FormatUtil.doubleToCash(dok.getWartZl()+dok.getWartVat())+" zł"));
		os.write(CRLF);
	
		os.write(CharEncoding.stringToCp852("Słownie: "+Slownie.procKwotaSlownie(dok.getWartZl()+dok.getWartVat())));
		os.write(CRLF);
		os.write(CRLF);	
		
		os.write(CharEncoding.stringToCp852("Sporządził: ("+user+") "+imieNazwisko));
		os.write(CRLF);	
		// The 42-space padding moves the receipt confirmation text toward the right-hand side of
		// the line.
		os.write(CharEncoding.stringToCp852(StringUtil.lpad("", ' ', 42)+"Potwierdzam odbiór ilościowo"));
		os.write(CRLF);	
		os.write(CharEncoding.stringToCp852(StringUtil.lpad("", ' ', 42)+"-jakościowy towaru i dok. WZ"));
		os.write(CRLF);	
		os.write(CRLF);	
		os.write(CRLF);	
		os.write(CRLF);	
		os.write(CharEncoding.stringToCp852("Sporządził: "+StringUtil.lpad(".",'.',20)+StringUtil.lpad(" ",' ',10)+"Odebrał: "+StringUtil.lpad(".",'.',20)));		
		os.write(CRLF);	
		os.write(CRLF);	
		os.write(CRLF);	
		
		
		os.write(CharEncoding.stringToCp852("UWAGA! WAŻNA INFORMACJA,  KSEF OD 01.02.2026 roku."));
		os.write(CRLF);	
		
		os.write(BinaryTextFormatter.podzielBajty(
				CharEncoding.stringToCp852("Informujemy, że nasza firma od 1 lutego 2026 r. ma obowiązek wystawiania faktur w KSeF, w związku z tym wszystkie faktury od 1 lutego 2026 r. nasi kontrahenci są zobowiązani pobierać bezpośrednio z KSeF."), 
				CRLF, 88));
		os.write(CRLF);
		
		os.flush();
							
		
		// A value of 0 or less ends with a carriage return and a form feed (0x0C). A positive
		// value feeds that many blank lines instead; both paths finish with a space and CRLF.
		if(wierszyPoWydruku<=0){
			Log.i("bt", "FORM FEED");
			
			os.write(CRLF);
			os.write(0x0D);
			os.write(0x0C);
			os.write(" ".getBytes());
			os.write(CRLF);
		}else{
			for(int i=0;i<wierszyPoWydruku;i++){
				os.write(CRLF);
			}
					
			os.write(" ".getBytes());
			os.write(CRLF);
		}
		
		os.flush();
		
		// Appends the text from is after the form. It is read as UTF-8 lines, each re-encoded to
		// CP852, ended with CRLF and flushed. Closing the reader also closes is.
		if(is!=null){
		
			BufferedReader br=new BufferedReader(new InputStreamReader(is, "UTF-8"));
			
			String c;
			
			while((c=br.readLine())!=null){			
				os.write(CharEncoding.stringToCp852(c));	
				os.write(CRLF);
				os.flush();
			}
	
			br.close();
			
		}
	}

	/**
	 * Shared with the Appendable above; print() resets it to false before the summary table.
	 */
	boolean skipLine=false;
}
