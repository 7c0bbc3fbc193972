/*
 * Holds the carriage return and line feed byte pair that ends each printed line.
 */
package pl.veltanex.mobile.printing.printer.zebra4;

public class DmCodes {
	public static final byte[] CRLF = new byte[] { 0x0D, 0x0A };
}
