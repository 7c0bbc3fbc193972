package pl.veltanex.mobile.tools.tat;

import java.io.Serializable;

/**
 * Utility class for detecting type of code use Track and Trace
 *
 */
public class TrackAndTrace {

    public enum CodeType {
        /**
         * Code on unit (item) level. Ex. Data Matrix code on SIM card.
         */
        UNIT_CODE,
        /**
         * Code on bundle (or pack) level. Code that usually contains also unit codes in lower level.
         */
        BUNDLE_CODE,
        /**
         * Code on pallet level.
         */
        PALLET
    }

    public static class TrackAndTraceResult implements Serializable {
        /**
         * This is the GS (group separator) character used as FNC1 in scanned GS1 data.
         */
        private static final char SEPARATOR_CHAR = '\u001d';
        private CodeType type;
        private String uid;
        private String gtin;

        public TrackAndTraceResult(CodeType type, String uid, String gtin) {
            this.type = type;
            // The constructor turns each GS into the readable "<FNC1>", so the uid can differ from
            // the raw scan; setUid stores its value unchanged. A null uid is not accepted here.
            this.uid = uid.replaceAll("\u001d", "<FNC1>");
            this.gtin = gtin;
        }

        public CodeType getType() {
            return type;
        }

        public void setType(CodeType type) {
            this.type = type;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getGtin() {
            return gtin;
        }

        public void setGtin(String gtin) {
            this.gtin = gtin;
        }

    }

    /**
     * Detect result type based on value passed as argument.
     * @param scannerData result of scanning Track and Trace code
     * @return detected code, or null if the value is not recognized
     */
    public static TrackAndTraceResult detectTrackAndTraceCode(String scannerData) {
        // The checks run bundle, then pallet, then unit, and the first match wins.
        if (null == scannerData) {
            return null;
        }

        /*
        Bundle code should contain AI for GTIN (01) followed by serial number (21).
         */
        if (scannerData.trim().matches("(01)([0-9]{14})(21)([0-9a-zA-Z]{7,20})(.*)")) {
            // The shortest match is 25 characters: 2 + 14 + 2 + 7. The regex only gates parsing,
            // and GTIN and serial must both parse or the code falls through.
            ElementStrings.ParseResult r = ElementStrings.parse(scannerData);
            String gtin = r.getString(ApplicationIdentifier.GTIN);
            String serialNo = r.getString(ApplicationIdentifier.SERIAL_NUMBER);

            System.out.println(r.isPartial());
            System.out.println(r.getErrorMessage());

            System.out.println(gtin);
            System.out.println(serialNo);

            System.out.println(r.getString(ApplicationIdentifier.ADDITIONAL_ITEM_ID));
            System.out.println(r.getString(ApplicationIdentifier.BATCH_OR_LOT_NUMBER));

            if (null != gtin && null != serialNo) {
                return new TrackAndTraceResult(CodeType.BUNDLE_CODE, scannerData, gtin);
            }
        }

        /*
        Any code for pallet level should contain SSCC code, that starts with (00).
         */
        if (scannerData.startsWith("00") && scannerData.length() >= 20) {
            // trying to unwrap SSCC code - extra validation
            ElementStrings.ParseResult r = ElementStrings.parse(scannerData);
            String sscc = r.getString(ApplicationIdentifier.SSCC);
            if (null != sscc) {
                // Pallet and unit results carry no GTIN.
                return new TrackAndTraceResult(CodeType.PALLET, scannerData, null);
            }
        }

        /*
        Trying to detect unit code, like Data Matrix on (e)SIM card...
         */
        // only length from 20 up to 49, the other not.
        if (scannerData.length() >= 20 && scannerData.length() < 50 && looksLikeDotCode(scannerData)) {
            return new TrackAndTraceResult(CodeType.UNIT_CODE, scannerData, null);
        }

        return null;
    }


    public static boolean looksLikeDotCode(String s) {
        return s.matches("^(KPL1|5RKPL1:)([0123456789abcdefghijkmnopqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ]{9})(\\S{4})(\\d{8})$");
    }

}
