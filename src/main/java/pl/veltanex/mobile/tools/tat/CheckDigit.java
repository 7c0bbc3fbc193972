package pl.veltanex.mobile.tools.tat;

/**
 * GS1 mod-10 check digit (GTIN, GLN, SSCC): counting from the digit next to the check digit,
 * digits are weighted 3, 1, 3, 1...; the check digit brings the sum up to a multiple of 10.
 */
public final class CheckDigit {

    private CheckDigit() {
    }

    /**
     * @param code digits ending with their check digit
     * @return true if the last digit is the check digit of the ones before it
     */
    public static boolean isValid(String code) {
        if (!Internals.isDigits(code) || code.length() < 2) {
            return false;
        }
        int last = code.length() - 1;
        int sum = 0;
        for (int i = last - 1, weight = 3; i >= 0; i--, weight = 4 - weight) {
            sum += (code.charAt(i) - '0') * weight;
        }
        return (10 - sum % 10) % 10 == code.charAt(last) - '0';
    }

    /**
     * @return the code itself if its check digit is right
     * @throws IllegalArgumentException otherwise
     */
    public static String validate(String code) {
        if (!isValid(code)) {
            throw new IllegalArgumentException("Invalid check digit: " + code);
        }
        return code;
    }
}
