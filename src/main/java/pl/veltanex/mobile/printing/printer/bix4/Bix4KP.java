/*
 * Writes a cash-in slip (KP) to a dot-matrix printer as a raw byte stream. The constructor only
 * stores the warehouse header data, client, slip, operator and trailing line count, and print
 * writes everything in one pass. After the reset and CP852 selection codes, all text is encoded
 * with CharEncoding.stringToCp852. The output runs in this order: header, centered title, client
 * block, amount in figures and in words, an aligned list of positions, signature lines, then a
 * paper-advance trailer. No state changes between calls, so calling print again repeats the same
 * output.
 */
package pl.veltanex.mobile.printing.printer.bix4;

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

public class Bix4KP implements JFoxMobilePrintForm {

	private final Magaz mag;
	private final Klient kli;
	private final Kp kp;
	private final String user;
	private final String imieNazwisko;
	/**
	 * Number of blank lines fed after the form; zero or less selects a form feed instead, as
	 * handled at the end of print.
	 */
	private final int wierszyPoWydruku;

	public Bix4KP(Magaz mag, Klient kli, Kp kp, String user, String imieNazwisko, int wierszyPoWydruku) {
		this.mag = mag;
		this.kli = kli;
		this.kp = kp;
		this.user = user;
		this.imieNazwisko = imieNazwisko;
		this.wierszyPoWydruku = wierszyPoWydruku;
	}

	@Override
	public void print(final OutputStream os) throws IOException {

		// The reset and code-page codes go before any text, so every encoded byte that follows
		// comes after the CP852 selection.
		os.write(DmCodes.RESET_TO_DEFAULT);
		os.write(DmCodes.SELECT_CP852);
		os.flush();

		// Each of the ten header fields of mag is printed on its own line only when it is non-null
		// and non-empty, so an empty field leaves no blank line.
		if(StringUtil.notNullnotEmpty(mag.getA1())) {
			os.write(CharEncoding.stringToCp852(mag.getA1()));
			os.write(EpsonCodes.CRLF);
		}

		if(StringUtil.notNullnotEmpty(mag.getA2())) {
			os.write(CharEncoding.stringToCp852(mag.getA2()));
			os.write(EpsonCodes.CRLF);
		}

		if(StringUtil.notNullnotEmpty(mag.getA3())) {
			os.write(CharEncoding.stringToCp852(mag.getA3()));
			os.write(EpsonCodes.CRLF);
		}

		if(StringUtil.notNullnotEmpty(mag.getB0())) {
			os.write(CharEncoding.stringToCp852(mag.getB0()));
			os.write(EpsonCodes.CRLF);
		}

		if(StringUtil.notNullnotEmpty(mag.getC1())) {
			os.write(CharEncoding.stringToCp852(mag.getC1()));
			os.write(EpsonCodes.CRLF);
		}

		if(StringUtil.notNullnotEmpty(mag.getC2())) {
			os.write(CharEncoding.stringToCp852(mag.getC2()));
			os.write(EpsonCodes.CRLF);
		}

		if(StringUtil.notNullnotEmpty(mag.getC3())) {
			os.write(CharEncoding.stringToCp852(mag.getC3()));
			os.write(EpsonCodes.CRLF);
		}

		if(StringUtil.notNullnotEmpty(mag.getD1())) {
			os.write(CharEncoding.stringToCp852(mag.getD1()));
			os.write(EpsonCodes.CRLF);
		}

		if(StringUtil.notNullnotEmpty(mag.getD2())) {
			os.write(CharEncoding.stringToCp852(mag.getD2()));
			os.write(EpsonCodes.CRLF);
		}

		if(StringUtil.notNullnotEmpty(mag.getD3())) {
			os.write(CharEncoding.stringToCp852(mag.getD3()));
			os.write(EpsonCodes.CRLF);
		}

		os.flush();

		os.write(EpsonCodes.CRLF);

		// The title is centered and built as number / year / user, then the date from
		// intToDateString; JUST_LEFT after its CRLF restores left alignment for the rest of the
		// form.
		os.write(EpsonCodes.JUST_CNTR);
		os.write(CharEncoding.stringToCp852("Kasa przyjmie - KP nr: "));
		os.write(CharEncoding.stringToCp852(kp.getNumer() + " / " + kp.getRok() + " / " + user));
		os.write(CharEncoding.stringToCp852(" z dnia: "));
		os.write(CharEncoding.stringToCp852(FormatUtil.intToDateString(kp.getData())));

		os.write(EpsonCodes.CRLF);
		os.write(EpsonCodes.JUST_LEFT);
		os.write(EpsonCodes.CRLF);
		
		os.flush();

		os.write(CharEncoding.stringToCp852("Klient:"));
		os.write(EpsonCodes.CRLF);

		if(StringUtil.notNullnotEmpty(kli.getPelnaNazwa())) {
			os.write(CharEncoding.stringToCp852(kli.getPelnaNazwa()));
		} else {
			if(StringUtil.notNullnotEmpty(kli.getNazwisko())) {
				os.write(CharEncoding.stringToCp852(kli.getNazwisko()));
			} else {
				os.write("- NAZWA NIEZNANA -".getBytes());
			}
		}

		os.write(EpsonCodes.CRLF);

		// The street, postcode/city and NIP lines each end with CRLF even when their fields are
		// empty, so the client block always takes the same number of lines; ", " follows the
		// postcode only when one is present.
		if(StringUtil.notNullnotEmpty(kli.getUlica())) {
			os.write(CharEncoding.stringToCp852(kli.getUlica()));
		}

		os.write(EpsonCodes.CRLF);

		if(StringUtil.notNullnotEmpty(kli.getPna())) {
			os.write(CharEncoding.stringToCp852(kli.getPna()));
			os.write(CharEncoding.stringToCp852(", "));
		}

		if(StringUtil.notNullnotEmpty(kli.getMiasto())) {
			os.write(CharEncoding.stringToCp852(kli.getMiasto()));
		}

		os.write(EpsonCodes.CRLF);

		if(StringUtil.notNullnotEmpty(kli.getNip())) {
			os.write(CharEncoding.stringToCp852("NIP: " + kli.getNip()));
		} else {
			os.write(CharEncoding.stringToCp852("NIP: -nieznany-"));
		}
		
		os.write(EpsonCodes.CRLF);
		os.write(EpsonCodes.CRLF);
		// The amount appears twice from the same value: as doubleToCash figures with zł, and
		// spelled out by Slownie.procKwotaSlownie.
		os.write(CharEncoding.stringToCp852("Wartość wpłaty: " + (FormatUtil.doubleToCash(kp.getWartosc())) + " zł"));
		os.write(EpsonCodes.CRLF);
		os.write(CharEncoding.stringToCp852("Słownie: " + Slownie.procKwotaSlownie(kp.getWartosc())));
		os.write(EpsonCodes.CRLF);

		os.flush();

		os.write(CharEncoding.stringToCp852("Z tytułu:"));
		os.write(EpsonCodes.CRLF);

		// line is never changed before the trailer loop, so that loop runs exactly
		// wierszyPoWydruku times.
		int line = 0;
		int maxTytulLength = 0;
		int maxWplataLength = 0;
		int nr = 1;
		
		// The first pass finds the widest title and the widest formatted amount so the second pass
		// can pad every row to them; each title must be non-null, since length() is called on it.
		// With titles "Faktura 7" and "Zaliczka" the width is 9.
		for(KpPozycja pozycja : kp.getPozycje()) {
			if(pozycja.getTytul().length() > maxTytulLength) {
				maxTytulLength = pozycja.getTytul().length();
			}
			if(FormatUtil.doubleToCash(pozycja.getWplata()).length() > maxWplataLength) {
				maxWplataLength = FormatUtil.doubleToCash(pozycja.getWplata()).length();
			}
		}

		// Rows are numbered from 1 as " 1. ", then the padded title, two spaces and the
		// lpad-aligned amount with zł; an empty position list prints only the "Z tytułu:" heading.
		for(KpPozycja pozycja : kp.getPozycje()) {
			os.write((" " + nr + ". ").getBytes());
			os.write(CharEncoding.stringToCp852(StringUtil.rpad(pozycja.getTytul(), ' ', maxTytulLength)));
			os.write("  ".getBytes());
			os.write(CharEncoding.stringToCp852(StringUtil.lpad(FormatUtil.doubleToCash(pozycja.getWplata()), ' ', maxWplataLength) + " zł"));
			os.write(EpsonCodes.CRLF);
			nr++;
		}

		os.flush();

		os.write(EpsonCodes.CRLF);
		os.write(CharEncoding.stringToCp852("Sporządził: (" + user + ") " + imieNazwisko));
		os.write(EpsonCodes.CRLF);

		os.write(EpsonCodes.CRLF);
		// The label is passed to rpad with dots and width 55 to form the signature line.
		os.write(CharEncoding.stringToCp852(StringUtil.rpad("Gotówkę przyjąłem:", '.', 55)));
		os.write(EpsonCodes.CRLF);
		os.write(EpsonCodes.CRLF);
		os.flush();

		// With zero or less, the trailer writes CRLF, a carriage return (13) and a form feed (12),
		// then a space line; a positive value feeds that many CRLFs instead, so 3 gives three
		// empty lines before the final space line.
		if(wierszyPoWydruku <= 0) {
			os.write(EpsonCodes.CRLF);
			os.write(13);
			os.write(12);
			os.write(" ".getBytes());
			os.write(EpsonCodes.CRLF);
		} else {
			for(; line < wierszyPoWydruku; line++) {
				os.write(EpsonCodes.CRLF);
			}
			os.write(" ".getBytes());
			os.write(EpsonCodes.CRLF);
		}
		os.flush();
	}

}
