package pl.veltanex.mobile.printing.printer.ez320;

/**
 * Kody sterujace dla drukarki EZ320 pracujacej w trybie komend "! U1".
 */
public class DmCodes {

    /** Powrot karetki i nowa linia */
    public static final byte[] CRLF = {0x0d, 0x0a};    //CRLF == CR + LF == Chr$(13) + Chr$(10)

}
