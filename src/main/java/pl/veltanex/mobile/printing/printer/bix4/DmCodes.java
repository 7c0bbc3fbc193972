/*
 * Constant byte sequences that Bix4WZ writes whole to the stream around its text; CRLF (carriage
 * return, line feed) ends every printed line.
 */
package pl.veltanex.mobile.printing.printer.bix4;

public class DmCodes {

	public static final byte[] RESET_TO_DEFAULT={0x1B,0x40};	
	public static final byte[] CRLF={0x0D,0x0A};
	public static final byte[] SELECT_CP852={0x1B,0x74,0x12};
	
	public static final byte[] JUST_CNTR={0x1B,0x61,0x31};//1B 61 31 - wyrównanie do środka Justification Center 0 lewo 1 centralnie 2 prawo
	public static final byte[] JUST_LEFT={0x1B,0x61,0x30};
	
	public static final byte[] SET_BOLD={0x1B,0x45,0x01};
	public static final byte[] UNSET_BOLD={0x1B,0x45,0x00};
	
	
	
}
