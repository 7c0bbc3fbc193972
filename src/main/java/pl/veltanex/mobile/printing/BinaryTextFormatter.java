package pl.veltanex.mobile.printing;

import java.io.ByteArrayOutputStream;

/**
 * Operacje na tekście już zakodowanym do bajtów drukarki.
 */
public class BinaryTextFormatter {

	/**
	 * Dzieli tekst na wiersze po co najwyżej szerokosc bajtów, rozdzielone separatorem (bez
	 * separatora po ostatnim wierszu).
	 */
	public static byte[] podzielBajty(byte[] tekst, byte[] separator, int szerokosc) {
		ByteArrayOutputStream wynik = new ByteArrayOutputStream();
		for (int i = 0; i < tekst.length; i += szerokosc) {
			if (i > 0) {
				wynik.write(separator, 0, separator.length);
			}
			wynik.write(tekst, i, Math.min(szerokosc, tekst.length - i));
		}
		return wynik.toByteArray();
	}
}
