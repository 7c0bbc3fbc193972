/*
 * Prints a Polish cash-out slip ("Kasa wyda") as CP852 text on a printer stream, laid out like the
 * cash-in form plus a payout title and an optional cash-count table. The constructor only stores
 * its arguments. print writes the header, document line, client block, title, amount in figures
 * and words, and signature lines. Then, when Kw.getDodatki holds enough text, it builds a
 * denomination table with a StreamingTable in condensed print. An anonymous Appendable connects
 * the table to the stream, and each section is flushed before the page ending.
 */
package pl.veltanex.mobile.printing.printer.mf4te;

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

public class MF4TeKW implements JFoxMobilePrintForm {

	private final Magaz mag;
	private final Klient kli;
	private final Kw kw;
	private final String user;
	private final String imieNazwisko;
	/**
	 * Blank lines fed after the slip; zero or less selects a form feed instead.
	 */
	private final int wierszyPoWydruku;
	
	public MF4TeKW(Magaz mag,Klient kli, Kw kw, String user,String imieNazwisko, int wierszyPoWydruku) {
		super();
		this.mag = mag;
		this.kli=kli;
		this.kw=kw;
		this.user=user;
		this.imieNazwisko = imieNazwisko;
		this.wierszyPoWydruku=wierszyPoWydruku;
	}

	public void print(OutputStream os) throws IOException {
		os.write(DmCodes.RESET_TO_DEFAULT);
		os.write(DmCodes.SELECT_CP852);
		os.flush();
		if (StringUtil.notNullnotEmpty(mag.getA1())){
			os.write(CharEncoding.stringToCp852(mag.getA1()));
			os.write(EpsonCodes.CRLF);
		}
		if (StringUtil.notNullnotEmpty(mag.getA2())){
			os.write(CharEncoding.stringToCp852(mag.getA2()));
			os.write(EpsonCodes.CRLF);
		}
		if (StringUtil.notNullnotEmpty(mag.getA3())){
			os.write(CharEncoding.stringToCp852(mag.getA3()));
			os.write(EpsonCodes.CRLF);
		}
		
		// A non-empty Klient bank field takes the place of the Magaz B0 line, so B0 prints only
		// when the bank field is empty.
		if (StringUtil.notNullnotEmpty(kli.getBankk())){
			os.write(CharEncoding.stringToCp852(kli.getBankk()));
			os.write(EpsonCodes.CRLF);
		} else 	if (StringUtil.notNullnotEmpty(mag.getB0())){
			os.write(CharEncoding.stringToCp852(mag.getB0()));
			os.write(EpsonCodes.CRLF);
		}
		if (StringUtil.notNullnotEmpty(mag.getC1())){
			os.write(CharEncoding.stringToCp852(mag.getC1()));
			os.write(EpsonCodes.CRLF);
		}
		if (StringUtil.notNullnotEmpty(mag.getC2())){
			os.write(CharEncoding.stringToCp852(mag.getC2()));
			os.write(EpsonCodes.CRLF);
		}
		if (StringUtil.notNullnotEmpty(mag.getC3())){
			os.write(CharEncoding.stringToCp852(mag.getC3()));
			os.write(EpsonCodes.CRLF);
		}
		if (StringUtil.notNullnotEmpty(mag.getD1())){
			os.write(CharEncoding.stringToCp852(mag.getD1()));
			os.write(EpsonCodes.CRLF);
		}
		if (StringUtil.notNullnotEmpty(mag.getD2())){
			os.write(CharEncoding.stringToCp852(mag.getD2()));
			os.write(EpsonCodes.CRLF);
		}
		if (StringUtil.notNullnotEmpty(mag.getD3())){
			os.write(CharEncoding.stringToCp852(mag.getD3()));
			os.write(EpsonCodes.CRLF);
		}
		os.flush();
		os.write(EpsonCodes.CRLF);
		
		os.write(CharEncoding.stringToCp852("Kasa wyda nr:  "));
		os.write(CharEncoding.stringToCp852(kw.getNumer()+" / "+kw.getRok()+" / "+user));
		
		os.write(CharEncoding.stringToCp852("  z dnia:  "));
		os.write(CharEncoding.stringToCp852(FormatUtil.intToDateString(kw.getData())));
		
		os.write(EpsonCodes.CRLF);
		os.write(EpsonCodes.CRLF);
		os.flush();
	
		
        os.write(CharEncoding.stringToCp852("Klient:"));
        os.write(EpsonCodes.CRLF);
        if (StringUtil.notNullnotEmpty(kli.getPelnaNazwa())){
        	os.write(CharEncoding.stringToCp852(kli.getPelnaNazwa()));
        } else if (StringUtil.notNullnotEmpty(kli.getNazwisko())){
        	os.write(CharEncoding.stringToCp852(kli.getNazwisko()));
        } else {
        	os.write("- NAZWA NIEZNANA -".getBytes());
        } 
        os.write(EpsonCodes.CRLF);

        if (StringUtil.notNullnotEmpty(kli.getUlica())){
        	os.write(CharEncoding.stringToCp852(kli.getUlica()));
        }
        os.write(EpsonCodes.CRLF);

        if (StringUtil.notNullnotEmpty(kli.getPna())){
        	os.write(CharEncoding.stringToCp852(kli.getPna()));
        	os.write(CharEncoding.stringToCp852(", "));
        } 
        if (StringUtil.notNullnotEmpty(kli.getMiasto())){
        	os.write(CharEncoding.stringToCp852(kli.getMiasto()));
        }
        os.write(EpsonCodes.CRLF);

        if (StringUtil.notNullnotEmpty(kli.getNip())){
        	os.write(CharEncoding.stringToCp852("NIP: "+kli.getNip()));
        } else {
        	os.write(CharEncoding.stringToCp852("NIP: -nieznany-"));
        }
        os.write(EpsonCodes.CRLF);
        os.write(EpsonCodes.CRLF);

        
        // The title prints only when something remains after trimming; otherwise neither the line
        // nor its blank spacing is added.
        if (kw.getTytul()!=null && kw.getTytul().trim().length()>0){
        	os.write(CharEncoding.stringToCp852("Tytu\u0142em: "+kw.getTytul()));
        	os.write(EpsonCodes.CRLF);
        	os.write(EpsonCodes.CRLF);
        } 
        
		os.write(CharEncoding.stringToCp852("Warto\u015B\u0107 wyp\u0142aty: "+FormatUtil.doubleToCash(kw.getWartosc())+" z\u0142"));
		os.write(EpsonCodes.CRLF);
		os.write(CharEncoding.stringToCp852("S\u0142ownie: "+Slownie.procKwotaSlownie(kw.getWartosc())));
		os.write(EpsonCodes.CRLF);
		os.flush();


		os.write(EpsonCodes.CRLF);
		os.write(CharEncoding.stringToCp852("Sporz\u0105dzi\u0142: ("+user+") "+imieNazwisko));
		os.write(EpsonCodes.CRLF);
		os.write(EpsonCodes.CRLF);
		os.write(CharEncoding.stringToCp852(StringUtil.rpad("Got\u00F3wk\u0119 otrzyma\u0142em:",'.',55)));
		os.write(EpsonCodes.CRLF);
		os.write(EpsonCodes.CRLF);
		os.flush();
	
		// The cash table appears only when the trimmed dodatki text is longer than 10 characters;
		// shorter or null text skips straight to the page ending. Six blank lines separate the
		// table from the slip.
		if (kw.getDodatki()!=null && kw.getDodatki().trim().length()>10){
			for (int i=00;i<6;i++)os.write(EpsonCodes.CRLF);
			os.flush();
		
			os.write(CharEncoding.stringToCp852(" Sporz\u0105dzi\u0142: "+user+" = "+imieNazwisko+" z dn. "+FormatUtil.intToDateString(kw.getData())));
			os.write(EpsonCodes.CRLF);
			os.flush();
		
			os.write(CharEncoding.stringToCp852(" ZESTAWIENIE GOT\u00D3WKI "));
			os.write(EpsonCodes.CRLF);

			CellStyle style = new CellStyle(CellStyle.HorizontalAlign.RIGHT, CellStyle.AbbreviationStyle.DOTS, CellStyle.NullStyle.EMPTY_STRING);
			// writes the table text to the printer in CP852, turning LF into CRLF
			Appendable out = new Appendable() {
				
				// Hands the characters on to the CharSequence overload below, so all encoding
				// happens in one place.
				public Appendable append(CharSequence sequence, int start, int end) throws IOException {
			         this.append(new String(sequence.toString().toCharArray(),start,end));
			         return this;
				}
				
				// A single char is turned into a String and takes the same path.
				public Appendable append(char c) throws IOException {
			         this.append(c+"");
			         return this;				
				}
				
				// Both branches encode the text the same way. The only difference is that a chunk
				// holding a newline is flushed, so the printer receives the table line by line.
				public Appendable append(CharSequence sequence) throws IOException {
			         if (sequence.toString().contains("\n")){
			            os.write(CharEncoding.stringToCp852(sequence.toString().replace("\n", "\r\n")));
			            os.flush();
			         } else {
			            os.write(CharEncoding.stringToCp852(sequence.toString().replace("\n", "\r\n")));
			         }
			         return this;
				}
			};
		
			// condensed print on
			byte[] charKoduj= {15};
			os.write(charKoduj);
			
			// Three columns with the classic border, with separators around the header and between
			// columns. The widths set below match the dash lengths of the separator row.
			StreamingTable table = new StreamingTable(out, 3, BorderStyle.CLASSIC, ShownBorders.SURROUND_HEADER_AND_COLUMNS, false, 0);
		
			table.setColumnWidth(0, 11);
			table.setColumnWidth(1, 14);
			table.setColumnWidth(2, 15);
			// An IOException from the table is only printed, and print then goes on to the page
			// ending. If it was thrown before the condensed-off byte, that byte is not sent.
			try {
				table.addCell("Nomina\u0142  ",style);
				table.addCell("Liczba sztuk  ",style);
				table.addCell("Warto\u015B\u0107  ",style);
	
				// Two fixed decimals and no grouping; the decimal separator follows the default
				// locale.
				DecimalFormat format = new DecimalFormat("########0.00");
				// dodatki is a semicolon-separated list of counts. Fields 0 to 13 fill
				// ileSztuk[1..14], which is 200 zł down to 1 gr. An optional field 14 is the 500
				// zł count; otherwise 500 zł shows 0. For example, "0;3;..." gives 100 zł × 3 =
				// 300.00. Missing or empty fields among the first 14 count as 0, and spaces around a
				// count are dropped. Any other non-integer count throws NumberFormatException, which
				// the catch below does not handle.
				String [] tabelka= kw.getDodatki().trim().split(";"); 
				// Slot 0 holds the 500 zł count and starts as "0" in case there is no 15th field.
				String [] ileSztuk= new String[15];
				ileSztuk[0]="0";
				
				for (int i=0,j=1; i<14;i++,j++)  ileSztuk[j]= i<tabelka.length ? tabelka[i] : "0"; 
				// The 500 zł count is read only when there are exactly 15 fields, so 16 or more
				// leave it at 0. String.split drops trailing empty fields, so text ending in ";"
				// has one field fewer: 14 counts followed by ";" give length 14.
				if (tabelka.length==15) ileSztuk[0]=tabelka[14]; 
				
				
				String[] sNominaly={"500 Z\u0141","200 Z\u0141","100 Z\u0141","50 Z\u0141",
						"20 Z\u0141","10 Z\u0141","5 Z\u0141","2 Z\u0141","1 Z\u0141","50 GR","20 GR",
						"10 GR","5 GR","2 GR","1 GR"};
				
				// These values run parallel to sNominaly, index by index. The loop uses the same
				// index for both and for ileSztuk, whose slot 0 is 500 zł.
				double[] nominaly={500d,200d,100d,50d,20d,10d,5d,2d,1d,0.5d,0.2d,0.1d,0.05d,0.02d,0.01d};

				for (int i=0,j=0; i<ileSztuk.length;i++,j++){
					// Each row trims the count, treats empty as 0 and prints count times nominal.
					// For example, 7 coins of 0.05 give 0.35 after two-decimal formatting, which
					// also hides the double rounding noise.
					String sztukSl =ileSztuk[i].trim();
					if (sztukSl.length()==0) sztukSl="0";
					table.addCell(sNominaly[j]+"  ",style);
					table.addCell(sztukSl+"  ",style);
					table.addCell(format.format(nominaly[j]*Integer.parseInt(sztukSl))+"  ",style);
				}
				// A dash row as wide as each column, added without the right-aligned style.
				table.addCell(StringUtil.rpad("", '-', 11));
				table.addCell(StringUtil.rpad("", '-', 14));
				table.addCell(StringUtil.rpad("", '-', 15));
				
				// The total is kw.getWartosc, not the sum of the rows above, so the two are
				// printed independently.
				table.addCell(" ",style);
				table.addCell("\u0141\u0105cznie z\u0142:  ",style);
				table.addCell(format.format(kw.getWartosc())+"  ",style);
	
				// Ends the table before condensed print is turned off, so every table line prints
				// condensed.
				table.finishTable();
				// condensed print off
				byte[] szerokosc=new byte[]{18};
				os.write(szerokosc);
				os.write(" ".getBytes());
				os.write(EpsonCodes.CRLF);
				os.write(" ".getBytes());
				os.write(EpsonCodes.CRLF);
				os.flush();
			}catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The same ending as the cash-in form: a form feed when wierszyPoWydruku is 0 or less,
		// otherwise that many CRLFs, then a one-space line.
		if (wierszyPoWydruku<=0){
			os.write(EpsonCodes.CRLF);
			// CR, then form feed
			os.write(13);
			os.write(12);
			os.write(" ".getBytes());
			os.write(EpsonCodes.CRLF);
		} else {
			for (int i=0;i<wierszyPoWydruku;i++){
				os.write(EpsonCodes.CRLF);
			}
			os.write(" ".getBytes());
			os.write(EpsonCodes.CRLF);
		}
		os.flush();		
		
	}

}
