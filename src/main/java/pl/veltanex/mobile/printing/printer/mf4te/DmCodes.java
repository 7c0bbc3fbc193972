/*
 * Byte sequences sent to the printer stream: a reset command, a line ending, and a code-page
 * selection.
 */
package pl.veltanex.mobile.printing.printer.mf4te;

public class DmCodes {

	public static final byte[] RESET_TO_DEFAULT = new byte[] { 0x1b, 0x40 }; // ESC @
	public static final byte[] CRLF = new byte[] { 0x0d, 0x0a };
	public static final byte[] SELECT_CP852 = new byte[] { 0x1b, 0x77, 0x62 };

}
