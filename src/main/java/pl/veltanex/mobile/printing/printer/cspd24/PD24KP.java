/*
 * Prints a cash receipt (KP) using Epson control codes. After a reset, it writes the non-empty
 * Magaz header lines, a centred bold line with number, year and user, then the bold date. Next
 * comes a client block, the amount in figures and in words, and a numbered list of payment
 * positions. The list is printed in two passes over kp.getPozycje(): the first finds the column
 * widths and chooses a narrower pitch if needed, and the second prints the aligned rows. A
 * preparer line, a dotted signature line and six blank lines follow, and the method then flushes
 * and closes the stream.
 */
package pl.veltanex.mobile.printing.printer.cspd24;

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

public class PD24KP implements JFoxMobilePrintForm {
	private final Magaz mag;
	private final Klient kli;
	private final Kp kp;
	private final String imieNazwisko;
	private final String user;

	/**
	 * user appears both in the number line and in the preparer line; imieNazwisko only in the
	 * preparer line.
	 */
	public PD24KP(Magaz mag, Klient kli, Kp kp, String user, String imieNazwisko) {
		this.mag = mag;
		this.kli = kli;
		this.kp = kp;
		this.user = user;
		this.imieNazwisko = imieNazwisko;
	}

	@Override
	public void print(OutputStream os) throws IOException {
		os.write(EpsonCodes.RESET_TO_DEFAULT);
		os.write(new byte[] {});
		os.write(new byte[] {});
		os.write(new byte[] {});
		os.flush();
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
		// Unlike the other fields, B0 is included in this header, between A3 and C1.
		if (StringUtil.notNullnotEmpty(mag.getB0())) {
			os.write(CharEncoding.stringToCp852(mag.getB0()));
			os.write(EpsonCodes.CRLF);
		}
		if (StringUtil.notNullnotEmpty(mag.getC1())) {
			os.write(CharEncoding.stringToCp852(mag.getC1()));
			os.write(EpsonCodes.CRLF);
		}
		if (StringUtil.notNullnotEmpty(mag.getC2())) {
			os.write(CharEncoding.stringToCp852(mag.getC2()));
			os.write(EpsonCodes.CRLF);
		}
		if (StringUtil.notNullnotEmpty(mag.getC3())) {
			os.write(CharEncoding.stringToCp852(mag.getC3()));
			os.write(EpsonCodes.CRLF);
		}
		if (StringUtil.notNullnotEmpty(mag.getD1())) {
			os.write(CharEncoding.stringToCp852(mag.getD1()));
			os.write(EpsonCodes.CRLF);
		}
		if (StringUtil.notNullnotEmpty(mag.getD2())) {
			os.write(CharEncoding.stringToCp852(mag.getD2()));
			os.write(EpsonCodes.CRLF);
		}
		if (StringUtil.notNullnotEmpty(mag.getD3())) {
			os.write(CharEncoding.stringToCp852(mag.getD3()));
			os.write(EpsonCodes.CRLF);
		}
		os.write(EpsonCodes.CRLF);
		os.write(EpsonCodes.JUST_CNTR);
		os.write(CharEncoding.stringToCp852(""));
		os.write(EpsonCodes.SET_BOLD);
		os.write((kp.getNumer() + " / " + kp.getRok() + " / " + user).getBytes());
		os.write(EpsonCodes.UNSET_BOLD);
		os.write(CharEncoding.stringToCp852(""));
		os.write(EpsonCodes.SET_BOLD);
		os.write(CharEncoding.stringToCp852(FormatUtil.intToDateString(kp.getData())));
		os.write(EpsonCodes.UNSET_BOLD);
		os.write(EpsonCodes.CRLF);
		os.write(EpsonCodes.JUST_LEFT);
		os.write(EpsonCodes.CRLF);
		os.write("Klient:".getBytes());
		os.write(EpsonCodes.CRLF);
		// The name, street, postcode/city and NIP lines each always end with CRLF, even when
		// empty, so the client block has a fixed height of four lines.
		if (StringUtil.notNullnotEmpty(kli.getNazwisko())) {
			os.write(CharEncoding.stringToCp852(kli.getNazwisko()));
		} else {
			os.write("".getBytes());
		}
		os.write(EpsonCodes.CRLF);

		// ADRES
		if (StringUtil.notNullnotEmpty(kli.getUlica())) {
			os.write(CharEncoding.stringToCp852(kli.getUlica()));
		}
		os.write(EpsonCodes.CRLF);
		// The ", " separator is written only when a postcode is present.
		if (StringUtil.notNullnotEmpty(kli.getPna())) {
			os.write(CharEncoding.stringToCp852(kli.getPna()));
			os.write(CharEncoding.stringToCp852(", "));
		}
		if (StringUtil.notNullnotEmpty(kli.getMiasto())) {
			os.write(CharEncoding.stringToCp852(kli.getMiasto()));
		}
		os.write(EpsonCodes.CRLF);
		if (StringUtil.notNullnotEmpty(kli.getNip())) {
			os.write(CharEncoding.stringToCp852("" + kli.getNip()));
		} else {
			os.write(CharEncoding.stringToCp852(""));
		}
		os.write(EpsonCodes.CRLF);
		os.write(EpsonCodes.CRLF);
		os.write(CharEncoding.stringToCp852("Wartość wpłaty: " + FormatUtil.doubleToCash(kp.getWartosc()) + ""));
		os.write(EpsonCodes.CRLF);
		// The amount in words comes from Slownie.procKwotaSlownie, applied to the same
		// kp.getWartosc() value printed in figures above.
		os.write(CharEncoding.stringToCp852("Słownie: " + Slownie.procKwotaSlownie(kp.getWartosc())));
		os.write(EpsonCodes.CRLF);
		os.write(CharEncoding.stringToCp852(""));
		os.write(EpsonCodes.CRLF);
		// The first pass records the longest title and the longest formatted payment. With no
		// positions both stay 0, no pitch change is sent and no rows print.
		int ind = 0;
		int pozycjaCol1 = 0;
		int pozycjaCol2 = 0;
		for (KpPozycja pz : this.kp.getPozycje()) {
			if (pz.getTytul().length() > pozycjaCol1) {
				pozycjaCol1 = pz.getTytul().length();
			}
			if (FormatUtil.doubleToCash(pz.getWplata()).length() > pozycjaCol2) {
				pozycjaCol2 = FormatUtil.doubleToCash(pz.getWplata()).length();
			}
		}

		// choose a narrower pitch when the position lines would not fit
		if ((pozycjaCol1 + pozycjaCol2 + 11) > 55) {
			// Example: a 40-character title and an 8-character amount give 59, above 55, so 15 cpi
			// is used. With a 30-character title the total is 49, which selects 12 cpi. A total of
			// 46 or less keeps the current pitch.
			os.write(EpsonCodes.SET_15_CPI);
		} else if ((pozycjaCol1 + pozycjaCol2 + 11) > 46) { // prawdopodobnie mieści się na 12
			os.write(EpsonCodes.SET_12_CPI);
		}

		// Numbering starts at 1. Titles are right-padded and amounts left-padded to the widths
		// found above, so amounts end in one column.
		ind = 1;
		for (KpPozycja pz : this.kp.getPozycje()) {
			os.write((" " + (ind) + ". ").getBytes());
			os.write(CharEncoding.stringToCp852(StringUtil.rpad(pz.getTytul(), ' ', pozycjaCol1)));
			os.write("  ".getBytes());
			os.write(CharEncoding.stringToCp852(StringUtil.lpad(FormatUtil.doubleToCash(pz.getWplata()), ' ', pozycjaCol2) + ""));
			os.write(EpsonCodes.CRLF);
			ind++;
		}

		// Pitch returns to 10 cpi after the list, whichever pitch was chosen for it.
		os.write(EpsonCodes.SET_10_CPI);
		os.write(EpsonCodes.CRLF);
		os.write(CharEncoding.stringToCp852("Sporządził: (" + this.user + ") " + this.imieNazwisko));
		os.write(EpsonCodes.CRLF);

		os.write(EpsonCodes.CRLF);

		os.write(EpsonCodes.SET_12_CPI);
		// The signature line is 55 dots printed at 12 cpi, and 10 cpi is restored right after.
		os.write(CharEncoding.stringToCp852(StringUtil.rpad("", '.', 55)));
		os.write(EpsonCodes.SET_10_CPI); // reset
		os.write(EpsonCodes.CRLF);
		// advance the paper
		for (int i=0; i<6; i++) {
			os.write(EpsonCodes.CRLF);
		}
		
		os.flush();
		// The stream is closed here, so the caller cannot write to it after print returns.
		os.close();
	}
}
