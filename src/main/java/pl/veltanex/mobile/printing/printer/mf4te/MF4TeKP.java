/*
 * Prints a Polish cash-in slip ("Kasa przyjmie") as CP852 text on a printer stream. The
 * constructor only stores its six arguments. print then writes, in order, the non-empty Magaz
 * header lines, the document number and date, the client block, the amount in figures and in
 * words, one aligned row per KpPozycja, the signature lines and a page ending. Each section is
 * flushed before the next, and the stream is left open for the caller.
 */
package pl.veltanex.mobile.printing.printer.mf4te;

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

public class MF4TeKP implements JFoxMobilePrintForm {

	private final Magaz mag;
	private final Klient kli;
	private final Kp kp;
	private final String user;
	private final String imieNazwisko;
	/**
	 * Blank lines fed after the slip; zero or less selects a form feed instead.
	 */
	private final int wierszyPoWydruku;
	
	/**
	 * Stores the references without checks, so a null Magaz, Klient or Kp shows up as a
	 * NullPointerException only when print first dereferences it.
	 */
	public MF4TeKP(Magaz mag,Klient kli, Kp kp, String user,String imieNazwisko, int wierszyPoWydruku) {
		super();
		this.mag = mag;
		this.kli=kli;
		this.kp=kp;
		this.user=user;
		this.imieNazwisko = imieNazwisko;
		this.wierszyPoWydruku=wierszyPoWydruku;
	}

	public void print(OutputStream os) throws IOException {
		// The printer is reset and switched to CP852 before any text, because every string below
		// is encoded with CharEncoding.stringToCp852.
		os.write(DmCodes.RESET_TO_DEFAULT);
		os.write(DmCodes.SELECT_CP852);
		os.flush();
		// Each of the ten Magaz lines prints only when it is non-null and non-empty, and a skipped
		// line leaves no blank line, so the header height varies.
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
		if (StringUtil.notNullnotEmpty(mag.getB0())){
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
		
		os.write(CharEncoding.stringToCp852("Kasa przyjmie nr: "));
		os.write(CharEncoding.stringToCp852(kp.getNumer()+" / "+kp.getRok()+" / "+user));
		
		os.write(CharEncoding.stringToCp852(" z dnia: "));
		os.write(CharEncoding.stringToCp852(FormatUtil.intToDateString(kp.getData())));
		
		os.write(EpsonCodes.CRLF);
		os.write(EpsonCodes.CRLF);
		os.flush();
	
		
        os.write(CharEncoding.stringToCp852("Klient:"));
        os.write(EpsonCodes.CRLF);
        // The name falls back from the full name to the surname, then to a fixed placeholder.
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
        // The line break is written even when the street is empty, so the client block always
        // takes the same number of lines.
        os.write(EpsonCodes.CRLF);

        // The comma follows only the postal code, so with a postal code but no city the line ends
        // in ", ".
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
        	os.write(CharEncoding.stringToCp852("NIP: "+"-nieznany-"));
        }
        os.write(EpsonCodes.CRLF);
        os.write(EpsonCodes.CRLF);

        
		os.write(CharEncoding.stringToCp852("Warto\u015B\u0107 wp\u0142aty: "+FormatUtil.doubleToCash(kp.getWartosc())+" z\u0142"));
		os.write(EpsonCodes.CRLF);
		os.write(CharEncoding.stringToCp852("S\u0142ownie: "+Slownie.procKwotaSlownie(kp.getWartosc())));
		os.write(EpsonCodes.CRLF);
		os.flush();


		os.write(CharEncoding.stringToCp852("Z tytu\u0142u:"));
		os.write(EpsonCodes.CRLF);
		
		// Used only as the counter of the feed loop at the end, starting from 0.
		int wiersz = 0;
		int maxTytul=0;
		int maxWplata=0;
		// The first pass measures the longest title and the longest formatted amount so the second
		// pass can pad every row to the same columns. For example, titles of 9 and 6 characters
		// give maxTytul 9, so the shorter title gets three trailing spaces. Amounts of 8 and 5
		// characters give maxWplata 8, so the shorter amount gets three leading spaces and the
		// amounts line up on the right. A null title throws NullPointerException here.
		for (KpPozycja pozycja : kp.getPozycje()){
			if(pozycja.getTytul().length()>maxTytul)maxTytul=pozycja.getTytul().length();
			if(FormatUtil.doubleToCash(pozycja.getWplata()).length()>maxWplata)maxWplata=FormatUtil.doubleToCash(pozycja.getWplata()).length();
		}
		int nr = 1;
		for (KpPozycja pozycja : kp.getPozycje()){
			os.write((" "+nr+". ").getBytes());
			os.write(CharEncoding.stringToCp852(StringUtil.rpad(pozycja.getTytul(), ' ',maxTytul)));
			os.write("  ".getBytes());
			os.write(CharEncoding.stringToCp852(StringUtil.lpad(FormatUtil.doubleToCash(pozycja.getWplata()),' ', maxWplata)+" z\u0142"));
			os.write(EpsonCodes.CRLF);
			nr++;
		}
		os.flush();
		
		os.write(EpsonCodes.CRLF);
		os.write(CharEncoding.stringToCp852("Sporz\u0105dzi\u0142: ("+user+") "+imieNazwisko));
		os.write(EpsonCodes.CRLF);
		os.write(EpsonCodes.CRLF);
		// The label is padded with dots to 55 characters to leave a line to sign on.
		os.write(CharEncoding.stringToCp852(StringUtil.rpad("Got\u00F3wk\u0119 przyj\u0105\u0142em:",'.',55)));
		os.write(EpsonCodes.CRLF);
		os.write(EpsonCodes.CRLF);
		os.flush();
	
		// With wierszyPoWydruku at 0 or below, the page is ejected with a form feed. With 3, for
		// example, three CRLFs are fed instead. Both paths end with a line holding one space.
		if (wierszyPoWydruku<=0){
			os.write(EpsonCodes.CRLF);
			// CR, then form feed
			os.write(13);
			os.write(12);
			os.write(" ".getBytes());
			os.write(EpsonCodes.CRLF);
		} else {
			for (;wiersz<wierszyPoWydruku;wiersz++){
				os.write(EpsonCodes.CRLF);
			}
			os.write(" ".getBytes());
			os.write(EpsonCodes.CRLF);
		}
		os.flush();		
		
	}

}
