/*
 * Prints a warehouse stock listing to a printer byte stream. The listing starts with the warehouse
 * header lines and a title holding the warehouse code and the current date and time. A four-column
 * table follows, with one row per Linia and per-unit sums from Linia.createSums, and the page ends
 * with a form feed or blank lines. Printer codes come from DmCodes and all text is encoded to
 * CP852. The table is streamed through an Appendable adapter, and that adapter's output depends on
 * the skipLine field.
 */
package pl.veltanex.mobile.printing.printer.oki3320.rpt;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.nocrala.tools.texttablefmt.BorderStyle;
import org.nocrala.tools.texttablefmt.CellStyle;
import org.nocrala.tools.texttablefmt.ShownBorders;
import org.nocrala.tools.texttablefmt.StreamingTable;

import pl.veltanex.mobile.db.entities.Magaz;
import pl.veltanex.mobile.printing.CharEncoding;
import pl.veltanex.mobile.printing.JFoxMobilePrintForm;
import pl.veltanex.mobile.printing.printer.mf4te.DmCodes;
import pl.veltanex.mobile.printing.printer.pojo.Linia;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.conv.StringUtil;

public class Oki3320VanStan implements JFoxMobilePrintForm {
	private final Magaz mag;
	private List<Linia> linie;
	
	
	
	private final int wierszyPoWydruku;

	/**
	 * The list is kept by reference and only read when print runs.
	 */
	public Oki3320VanStan(Magaz mag, List<Linia> linie, int wierszyPoWydruku) {
		super();
		this.mag = mag;
	this.linie=linie;
		this.wierszyPoWydruku = wierszyPoWydruku;
	}

	@Override
	public void print(final OutputStream os)  throws IOException {
		// Selecting CP852 on the printer matches the bytes produced by stringToCp852 for every
		// text line.
		os.write(DmCodes.RESET_TO_DEFAULT);
		os.write(DmCodes.SELECT_CP852);
		os.flush();
		
		if(StringUtil.notNullnotEmpty( mag.getA1())){
			os.write(CharEncoding.stringToCp852(mag.getA1()));
			os.write(DmCodes.CRLF);
		}
		if(StringUtil.notNullnotEmpty( mag.getA2())){
			os.write(CharEncoding.stringToCp852(mag.getA2()));
			os.write(DmCodes.CRLF);
		}
		if(StringUtil.notNullnotEmpty( mag.getA3())){
			os.write(CharEncoding.stringToCp852(mag.getA3()));
			os.write(DmCodes.CRLF);
		}

		
		if(StringUtil.notNullnotEmpty( mag.getC1())){
			os.write(CharEncoding.stringToCp852(mag.getC1()));
			os.write(DmCodes.CRLF);
		}
		if(StringUtil.notNullnotEmpty( mag.getC2())){
			os.write(CharEncoding.stringToCp852(mag.getC2()));
			os.write(DmCodes.CRLF);
		}
		if(StringUtil.notNullnotEmpty( mag.getC3())){
			os.write(CharEncoding.stringToCp852(mag.getC3()));
			os.write(DmCodes.CRLF);
		}
		if(StringUtil.notNullnotEmpty( mag.getD1())){
			os.write(CharEncoding.stringToCp852(mag.getD1()));
			os.write(DmCodes.CRLF);
		}
		if(StringUtil.notNullnotEmpty( mag.getD2())){
			os.write(CharEncoding.stringToCp852(mag.getD2()));
			os.write(DmCodes.CRLF);
		}
		if(StringUtil.notNullnotEmpty( mag.getD3())){
			os.write(CharEncoding.stringToCp852(mag.getD3()));
			os.write(DmCodes.CRLF);
		}

		os.write(DmCodes.CRLF);
		// The title shows the device time when printing happens, in 24-hour yyyy-MM-dd HH:mm:ss
		// form.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


		os.write(CharEncoding.stringToCp852("STAN MAGAZYNOWY: " + mag.getMagazyn()+ " "));
		os.write(CharEncoding.stringToCp852(sdf.format(new Date())));
		
		
		os.write(DmCodes.CRLF);

		
		
				
		final CellStyle cs3 = new CellStyle(
				  CellStyle.HorizontalAlign.RIGHT, 
				  CellStyle.AbbreviationStyle.DOTS, 
				  CellStyle.NullStyle.EMPTY_STRING);
		
		// tabela pisze przez ten Appendable prosto na drukarke; przy skipLine zamiast wiersza idzie tylko CRLF
		Appendable o =new Appendable(){ 
			
			@Override
			public Appendable append(CharSequence sequence, int start, int end) throws IOException {
				append(new String(sequence.toString().toCharArray(), start, end - start));
				return this;
			}
			
			@Override
			public Appendable append(char c) throws IOException {
				append(""+c);
				return this;
			}
			
			@Override
			public Appendable append(CharSequence sequence) throws IOException {
				// While skipLine is true, ordinary chunks are dropped and the chunk that ends the
				// line writes only CRLF. skipLine is then reset, so only the current table line is
				// blanked.
				if(sequence.toString().contains("\n")){
					if(!skipLine){
					os.write(CharEncoding.stringToCp852((sequence.toString().replace("\n", "\r\n"))));
					os.flush();
					} else {
						os.write("\r\n".getBytes());
						os.flush();
					}
					skipLine = false;
				} else {
					if(!skipLine)
					os.write(CharEncoding.stringToCp852((sequence.toString().replace("\n", "\r\n"))));
				}
				return this;
			}
		};
		{//tabela pozycji
	 		os.write(new byte[]{15}); // SI - druk skondensowany
			final StreamingTable st = new StreamingTable(o, 4, 
					BorderStyle.CLASSIC, 
					new ShownBorders("...ttttttt"),
					false, 0);
			
			// Column widths are 13, 32, 10 and 5 characters; each row adds exactly 4 cells in this
			// order.
			st.setColumnWidth(0, 13);
			st.setColumnWidth(1, 32);
			st.setColumnWidth(2, 10);
			st.setColumnWidth(3, 5);
			
				try{
					// Header labels start with a space to match the data cells, which are prefixed
					// with a space.
					st.addCell(" Kod");
					st.addCell(" Towar");
					st.addCell("Ilość",cs3);
					st.addCell("JM");
					
					// This separator row is made of ordinary cells, each filled with dashes to its
					// column's full width.
					st.addCell(StringUtil.lpad("",'-',13));
					st.addCell(StringUtil.lpad("",'-',32));
					st.addCell(StringUtil.lpad("",'-',10));
					st.addCell(StringUtil.lpad("",'-',5));
								
					for (Linia poz : linie) {
						st.addCell(" "+poz.getKod());
						st.addCell(" "+poz.getTowar());
						st.addCell(FormatUtil.doubleToCash(poz.getIlosc()),cs3);
						st.addCell(poz.getJm());

					}
					st.addCell(StringUtil.lpad("",'=',13));
					st.addCell(StringUtil.lpad("",'=',32));
					st.addCell(StringUtil.lpad("",'=',10));
					st.addCell(StringUtil.lpad("",'=',5));

					
					// One sum row is printed for each entry from createSums, and its label uses
					// that entry's unit, for example "Suma stan kg:". The empty fourth cell keeps
					// the row at 4 cells.
					for (Linia poz : Linia.createSums( linie )) {
						st.addCell(" ");
						st.addCell(" Suma stan "+poz.getJm()+":");
						
						st.addCell(FormatUtil.doubleToCash(poz.getIlosc())+" ",cs3);
						st.addCell("");

					}
					st.finishTable();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		os.write(DmCodes.CRLF);
		os.flush();
		// A setting of zero or less sends a form feed; otherwise that many blank lines are fed.
		if(this.wierszyPoWydruku<=0){
			Log.i("bt","FORM FEED");
			os.write(DmCodes.CRLF);
			os.write((byte)0xD); // CR
			os.write((byte)0xC); // FF - wysuw strony
		os.write(" ".getBytes());
		os.write(DmCodes.CRLF);
		} else {
			for (int i = 0; i < this.wierszyPoWydruku; i++) {
				os.write(DmCodes.CRLF);
			}
		os.write(" ".getBytes());
		os.write(DmCodes.CRLF);
		}
		os.flush();
	}

	/**
	 * This is an instance field rather than a local variable because the anonymous Appendable both
	 * reads and resets it, and a captured local variable would have to be effectively final.
	 */
	boolean skipLine = false;
}
