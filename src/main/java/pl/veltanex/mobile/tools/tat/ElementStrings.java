package pl.veltanex.mobile.tools.tat;

import java.util.EnumMap;
import java.util.Map;

/**
 * Splits scanned GS1 data (element strings) into its Application Identifiers.
 * Fixed-length AIs run to their length; variable-length ones end at the group separator
 * (GS, ASCII 29, standing for FNC1) or at the end of the data.
 */
public final class ElementStrings {

    private static final char GS = '\u001d';

    private ElementStrings() {
    }

    public static final class ParseResult {
        private final Map<ApplicationIdentifier, String> values = new EnumMap<>(ApplicationIdentifier.class);
        private String errorMessage;

        /**
         * @return the value of the AI, or null if the data has none
         */
        public String getString(ApplicationIdentifier ai) {
            return values.get(ai);
        }

        /**
         * @return true if parsing stopped at an error; only the AIs before it are in the result
         */
        public boolean isPartial() {
            return errorMessage != null;
        }

        /**
         * @return why parsing stopped, or null if the whole data was read
         */
        public String getErrorMessage() {
            return errorMessage;
        }
    }

    public static ParseResult parse(String scannerData) {
        ParseResult result = new ParseResult();
        int pos = 0;
        while (pos < scannerData.length()) {
            // A separator may also follow a fixed-length element (or precede the first one).
            if (scannerData.charAt(pos) == GS) {
                pos++;
                continue;
            }
            ApplicationIdentifier ai = null;
            for (ApplicationIdentifier a : ApplicationIdentifier.values()) {
                if (scannerData.startsWith(a.code, pos)) {
                    ai = a;
                    break;
                }
            }
            if (ai == null) {
                result.errorMessage = "Unknown application identifier at position " + pos;
                return result;
            }
            int start = pos + ai.code.length();
            int end;
            if (ai.fixedLength) {
                end = start + ai.length;
                if (end > scannerData.length()) {
                    result.errorMessage = "(" + ai.code + ") too short";
                    return result;
                }
            } else {
                end = scannerData.indexOf(GS, start);
                if (end < 0) {
                    end = scannerData.length();
                }
                if (end == start || end - start > ai.length) {
                    result.errorMessage = "(" + ai.code + ") must have 1 to " + ai.length + " characters";
                    return result;
                }
            }
            String value = scannerData.substring(start, end);
            if (ai.fixedLength && !Internals.isDigits(value)) {
                result.errorMessage = "(" + ai.code + ") must have " + ai.length + " digits";
                return result;
            }
            if (ai.checkDigit && !CheckDigit.isValid(value)) {
                result.errorMessage = "(" + ai.code + ") invalid check digit";
                return result;
            }
            result.values.put(ai, value);
            pos = end;
        }
        return result;
    }
}
