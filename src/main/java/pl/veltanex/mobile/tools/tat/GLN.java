/*
 * Checks 13-digit GLN strings: isGLN tests digits and length, isValid adds the check digit, and
 * the validate methods chain format validation and then check-digit validation.
 */
package pl.veltanex.mobile.tools.tat;

public final class GLN {
    public static final int LENGTH = 13;

    public static boolean isGLN(String gln) {
        return Internals.isDigits(gln) && gln.length() == LENGTH;
    }

    public static boolean isValid(String gln) {
        return isGLN(gln) && CheckDigit.isValid(gln);
    }

    public static String validateFormat(String gln) {
        return Internals.validateFormat("GLN", LENGTH, gln);
    }

    public static String validateFormatAndCheckDigit(String gln) {
        return CheckDigit.validate(validateFormat(gln));
    }
}
