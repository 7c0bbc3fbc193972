package pl.veltanex.mobile.printing;

/**
 * Kody sterujące ESC/P (Epson) zapisywane wprost do strumienia drukarki.
 */
public class EpsonCodes {

	public static final byte[] RESET_TO_DEFAULT = new byte[] { 0x1B, 0x40 }; // ESC @ - inicjalizacja drukarki
	public static final byte[] CRLF = new byte[] { 0x0D, 0x0A };

	public static final byte[] SET_10_CPI = new byte[] { 0x1B, 0x50 }; // ESC P - 10 znaków na cal
	public static final byte[] SET_12_CPI = new byte[] { 0x1B, 0x4D }; // ESC M - 12 znaków na cal
	public static final byte[] SET_15_CPI = new byte[] { 0x1B, 0x67 }; // ESC g - 15 znaków na cal

	public static final byte[] SET_BOLD = new byte[] { 0x1B, 0x45 }; // ESC E - pogrubienie
	public static final byte[] UNSET_BOLD = new byte[] { 0x1B, 0x46 }; // ESC F - koniec pogrubienia

	public static final byte[] JUST_CNTR = new byte[] { 0x1B, 0x61, 0x01 }; // ESC a 1 - wyrównanie do środka
	public static final byte[] JUST_LEFT = new byte[] { 0x1B, 0x61, 0x00 }; // ESC a 0 - wyrównanie do lewej

}
