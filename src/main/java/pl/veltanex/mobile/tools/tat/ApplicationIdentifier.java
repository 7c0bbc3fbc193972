package pl.veltanex.mobile.tools.tat;

/**
 * GS1 Application Identifiers read from scanned element strings.
 */
public enum ApplicationIdentifier {
    /** 00: SSCC, 18 digits with check digit */
    SSCC("00", 18, true, true),
    /** 01: GTIN, 14 digits with check digit */
    GTIN("01", 14, true, true),
    /** 10: batch or lot number, up to 20 characters */
    BATCH_OR_LOT_NUMBER("10", 20, false, false),
    /** 21: serial number, up to 20 characters */
    SERIAL_NUMBER("21", 20, false, false),
    /** 240: additional product identification, up to 30 characters */
    ADDITIONAL_ITEM_ID("240", 30, false, false);

    final String code;
    /** Exact length for fixed-length AIs, maximum length otherwise. */
    final int length;
    final boolean fixedLength;
    final boolean checkDigit;

    ApplicationIdentifier(String code, int length, boolean fixedLength, boolean checkDigit) {
        this.code = code;
        this.length = length;
        this.fixedLength = fixedLength;
        this.checkDigit = checkDigit;
    }
}
