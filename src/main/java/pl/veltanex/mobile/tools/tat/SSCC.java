package pl.veltanex.mobile.tools.tat;

/**
 * 00: SSCC (Serial Shipping Container Code) 18-digit
 */
public final class SSCC {
    public static final int LENGTH = 18;

    /**
     * @param sscc Expected 18-digit
     * @return true if the value consists of exactly 18 digits
     */
    public static boolean isSSCC(String sscc) {
        return Internals.isDigits(sscc) && sscc.length() == LENGTH;
    }

    /**
     * The shape is checked before the check digit, so CheckDigit only ever sees 18-digit strings.
     */
    public static boolean isValid(String sscc) {
        return isSSCC(sscc) && CheckDigit.isValid(sscc);
    }

    public static String validateFormat(String sscc) {
        return Internals.validateFormat("SSCC", LENGTH, sscc);
    }

    public static String validateFormatAndCheckDigit(String sscc) {
        // The format result is passed straight into the check-digit step, so a format failure
        // stops before the digit is checked.
        return CheckDigit.validate(validateFormat(sscc));
    }

}
