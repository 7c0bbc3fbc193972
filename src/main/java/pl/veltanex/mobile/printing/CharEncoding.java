package pl.veltanex.mobile.printing;

/**
 * Converts a String to bytes, mapping Polish characters to CP852, Windows-1250 or to plain ASCII letters.
 */
public class CharEncoding {
    /**
     * Position i in znaki maps to byte i in the tables below. All of them must keep the same order
     * and length of 18.
     */
    private static final String znaki = "ąĄćĆęĘłŁóÓśŚżŻźŹńŃ";
    private static final byte[] CP852_BYTES = new byte[]{
            (byte) 0xa5, (byte) 0xa4,
            (byte) 0x86, (byte) 0x8f,
            (byte) 0xa9, (byte) 0xa8,
            (byte) 0x88, (byte) 0x9d,
            (byte) 0xa2, (byte) 0xe0,
            (byte) 0x98, (byte) 0x97,
            (byte) 0xbe, (byte) 0xbd,
            (byte) 0xab, (byte) 0x8d,
            (byte) 0xe4, (byte) 0xe3
    };
    private static final byte[] WIN1250_BYTES = new byte[]{
            (byte) 0xb9, (byte) 0xa5,
            (byte) 0xe6, (byte) 0xc6,
            (byte) 0xea, (byte) 0xca,
            (byte) 0xb3, (byte) 0xa3,
            (byte) 0xf3, (byte) 0xd3,
            (byte) 0x9c, (byte) 0x8c,
            (byte) 0xbf, (byte) 0xaf,
            (byte) 0x9f, (byte) 0x8f,
            (byte) 0xf1, (byte) 0xd1
    };
    /**
     * These are ASCII letters only, so each one is one byte.
     */
    private static final byte[] PLAIN_BYTES = "aAcCeElLoOsSzZzZnN".getBytes();

    public static byte[] stringToCp852(String data) {
        return map(data, CP852_BYTES);
    }

    /**
     * Same mapping as stringToCp852 but to Windows-1250, still one byte per char.
     */
    public static byte[] stringToWin1250(String data) {
        return map(data, WIN1250_BYTES);
    }

    /**
     * Same mapping as stringToCp852 but to plain letters, so "Łódź" becomes "Lodz".
     */
    public static byte[] stringToPlain(String data) {
        return map(data, PLAIN_BYTES);
    }

    private static byte[] map(String data, byte[] table) {
        char[] charArray = data.toCharArray();
        byte[] result = new byte[charArray.length];

        int c = 0;
        int idx;
        while (c < charArray.length) {
            idx = znaki.indexOf(charArray[c]);
            if (idx == -1) {
                // Other chars are cast to byte and keep only their low 8 bits. The output always
                // has one byte per char.
                result[c] = (byte) charArray[c];
            } else {
                result[c] = table[idx];
            }
            c++;
        }
        return result;
    }
}
