/*
 * Renders a cash receipt (Kp) for one client as one printer page. The constructor captures every
 * input in final fields, and print writes the page in a fixed order. The order is: page setup
 * commands, header fields from Magaz, receipt number and date, client block, amount in figures and
 * words, payment items in aligned columns, signature lines, a trailing feed, and the page end
 * command. The stream is flushed after each block.
 */
package pl.veltanex.mobile.printing.printer.zebra4;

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

public class Zebra4KP implements JFoxMobilePrintForm{
		
	private final Magaz mag;
	private final Klient kli;
	private final Kp kp;
	private final String user;
	private final String imieNazwisko;
	/**
	 * This is the number of blank lines fed after the signature. A value of zero or less switches
	 * to a form feed instead.
	 */
	private final int wierszyPoWydruku;
	
	public Zebra4KP(Magaz mag, Klient kli, Kp kp, String user, String imieNazwisko, int wierszyPoWydruku){
		this.mag = mag;
		this.kli = kli;
		this.kp = kp;
		this.user = user;
		this.imieNazwisko = imieNazwisko;
		this.wierszyPoWydruku = wierszyPoWydruku;
	}
	
		

	@Override
	public void print(OutputStream out) throws IOException {

		// These ! U1 commands begin the page, select the font through SETLP and set a left margin
		// of 20. All text must come between them and the END-PAGE command at the end.
		out.write("! U1 BEGIN-PAGE ".getBytes());	
		out.write(DmCodes.CRLF);
		out.write("! U1 SETLP AND.CPF 0 24 ".getBytes());
		out.write(DmCodes.CRLF);
		out.write("! U1 LMARGIN 20 ".getBytes());
		out.write( DmCodes.CRLF);
		
		out.flush();

		//Nagłówek
		if (StringUtil.notNullnotEmpty(mag.getA1())){
			// Each Magaz header field from A1 to D3 gets its own line in a fixed order. A field
			// that fails StringUtil.notNullnotEmpty is skipped entirely, so it leaves no blank
			// line.
			out.write(CharEncoding.stringToWin1250(mag.getA1()));
			out.write(EpsonCodes.CRLF);		
		}
		
		if (StringUtil.notNullnotEmpty(mag.getA2())){
			out.write(CharEncoding.stringToWin1250(mag.getA2()));
			out.write(EpsonCodes.CRLF);
		}
		if (StringUtil.notNullnotEmpty(mag.getA3())){
			out.write(CharEncoding.stringToWin1250(mag.getA3()));
			out.write(EpsonCodes.CRLF);
		}
		
		if (StringUtil.notNullnotEmpty(mag.getB0())){
			out.write(CharEncoding.stringToWin1250(mag.getB0()));
			out.write(EpsonCodes.CRLF);
		}
		
		if (StringUtil.notNullnotEmpty(mag.getC1())){
			out.write(CharEncoding.stringToWin1250(mag.getC1()));
			out.write(EpsonCodes.CRLF);
		}
		if (StringUtil.notNullnotEmpty(mag.getC2())){
			out.write(CharEncoding.stringToWin1250(mag.getC2()));
			out.write(EpsonCodes.CRLF);
		}
		if (StringUtil.notNullnotEmpty(mag.getC3())){
			out.write(CharEncoding.stringToWin1250(mag.getC3()));
			out.write(EpsonCodes.CRLF);
		}
		if (StringUtil.notNullnotEmpty(mag.getD1())){
			out.write(CharEncoding.stringToWin1250(mag.getD1()));
			out.write(EpsonCodes.CRLF);
		}
		if (StringUtil.notNullnotEmpty(mag.getD2())){
			out.write(CharEncoding.stringToWin1250(mag.getD2()));
			out.write(EpsonCodes.CRLF);
		}
		if (StringUtil.notNullnotEmpty(mag.getD3())){
			out.write(CharEncoding.stringToWin1250(mag.getD3()));
			out.write(EpsonCodes.CRLF);
		}
		out.flush();
		out.write(EpsonCodes.CRLF);
		out.write(CharEncoding.stringToWin1250("Kasa przyjmie nr: "));
		out.write(EpsonCodes.SET_BOLD);
		// The receipt number prints in bold as number / year / user. The date that follows is
		// stored as an int and converted by FormatUtil.intToDateString.
		out.write(CharEncoding.stringToWin1250( kp.getNumer() + " / " + kp.getRok() + " / " + this.user));
		out.write(EpsonCodes.UNSET_BOLD);
		out.write(CharEncoding.stringToWin1250(" z dnia: "));
		out.write(EpsonCodes.SET_BOLD);
		out.write(CharEncoding.stringToWin1250( FormatUtil.intToDateString(kp.getData())));
		out.write(EpsonCodes.UNSET_BOLD);
		out.write(EpsonCodes.CRLF);
		out.write(EpsonCodes.CRLF);
		out.flush();
		
		//Klient:
		
		out.write(CharEncoding.stringToWin1250("Klient:"));
		out.write(EpsonCodes.CRLF);
		// The name falls back from the full name to the surname, and then to a fixed placeholder.
		if (StringUtil.notNullnotEmpty(this.kli.getPelnaNazwa())){
			out.write(CharEncoding.stringToWin1250(this.kli.getPelnaNazwa()));
		}else if (StringUtil.notNullnotEmpty(this.kli.getNazwisko())){
			out.write(CharEncoding.stringToWin1250(this.kli.getNazwisko()));
		}else{
			out.write("- NAZWA NIEZNANA -".getBytes());
		}
		out.write(EpsonCodes.CRLF);
		// A line break follows even when the street is empty, so the client block keeps the same
		// number of lines.
		if (StringUtil.notNullnotEmpty(this.kli.getUlica())) out.write(CharEncoding.stringToWin1250(this.kli.getUlica()));
		out.write(EpsonCodes.CRLF);
		// The ", " separator is written only when a postal code exists, so a lone city has no
		// leading comma.
		if (StringUtil.notNullnotEmpty(this.kli.getPna())){
			out.write(CharEncoding.stringToWin1250(this.kli.getPna()));
			out.write(CharEncoding.stringToWin1250(", "));
		}
		if (StringUtil.notNullnotEmpty(this.kli.getMiasto())) out.write(CharEncoding.stringToWin1250(this.kli.getMiasto()));
		out.write(EpsonCodes.CRLF);
		if (StringUtil.notNullnotEmpty(this.kli.getNip())){
			out.write(CharEncoding.stringToWin1250("NIP: " + this.kli.getNip() ));
		}else{
			out.write(CharEncoding.stringToWin1250("NIP: -nieznany-"));
		}
		out.write(EpsonCodes.CRLF);
		out.write(EpsonCodes.CRLF);
		out.write(CharEncoding.stringToWin1250("Wartość wpłaty: " + FormatUtil.doubleToCash(this.kp.getWartosc()) + " zł" ));

		out.write(EpsonCodes.CRLF);
		// The same value printed above is spelled out in words by Slownie.procKwotaSlownie.
		out.write(CharEncoding.stringToWin1250("Słownie: " + Slownie.procKwotaSlownie(kp.getWartosc())));
		out.write(EpsonCodes.CRLF);
		out.flush();
		out.write(CharEncoding.stringToWin1250("Z tytułu:"));
		out.write(EpsonCodes.CRLF);					
		
		// A first pass finds the longest title and the longest formatted amount, so the second
		// pass can pad titles on the right and amounts on the left into aligned columns. For
		// example, titles "FV 1" and "FV 123" give maxTytul 6, and "FV 1" is padded to "FV 1  ".
		// With no items both widths stay 0 and no rows print.
		int maxTytul = 0;
		int maxKwota = 0;
		for (KpPozycja poz : this.kp.getPozycje()){
			if (poz.getTytul().length() > maxTytul){
				maxTytul = poz.getTytul().length();
			}
			if (FormatUtil.doubleToCash(poz.getWplata()).length() > maxKwota){
				maxKwota = FormatUtil.doubleToCash(poz.getWplata()).length();
			}
		}
		int li = 1;
		for (KpPozycja poz : this.kp.getPozycje()){
			// Item numbers start at 1 and increase by one per item.
			out.write((" " +(li++) + ". ").getBytes());
			out.write(CharEncoding.stringToWin1250(StringUtil.rpad(poz.getTytul(), ' ', maxTytul)));
			out.write("  ".getBytes());
			out.write(CharEncoding.stringToWin1250(StringUtil.lpad(FormatUtil.doubleToCash(poz.getWplata()), ' ', maxKwota) + " zł"));
			out.write(EpsonCodes.CRLF);
		}
		out.flush();
		out.write(EpsonCodes.CRLF);	
		
		out.write(CharEncoding.stringToWin1250("Sporządził: (" + this.user + ") " + this.imieNazwisko));
		out.write(EpsonCodes.CRLF);
        out.write(EpsonCodes.CRLF);
		// This pads the signature prompt with dots to 55 characters, which gives a line to sign
		// on.
		out.write(CharEncoding.stringToWin1250(StringUtil.rpad("Gotówkę przyjąłem:", '.', 55)));
		out.write(EpsonCodes.CRLF);
        out.write(EpsonCodes.CRLF);		
		out.flush();
		// A positive setting feeds that many blank lines. Otherwise a carriage return and a form
		// feed (ASCII 0x0C) are sent. Both paths end with a space and a line break.
		if (this.wierszyPoWydruku > 0){
			
			for (int i = 0;i < this.wierszyPoWydruku;i++){
				out.write(EpsonCodes.CRLF);		
			}
			out.write(" ".getBytes());
			out.write(EpsonCodes.CRLF);	
		}else{
			out.write(EpsonCodes.CRLF);
			out.write(0x0D);
			out.write(0x0C);
			out.write(" ".getBytes());
			out.write(EpsonCodes.CRLF);	
		}
		
		
		// Closes the page opened by BEGIN-PAGE at the start of print.
		out.write("! U1 END-PAGE ".getBytes());	
		out.write(DmCodes.CRLF);
		out.flush();
	}

}
