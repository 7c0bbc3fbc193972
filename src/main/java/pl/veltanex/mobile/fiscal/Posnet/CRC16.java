package pl.veltanex.mobile.fiscal.Posnet;

/**
 * Table-driven CRC-16 with polynomial 0x1021, processed most significant bit first, starting from
 * 0 with no final XOR. reset() returns to that start value.
 */
public class CRC16 {
    static private final int poly = 4129; // 0x1021
    private int value = 0x0;

    private static final int[] table;

    static {
        table = new int[256];

        for (int i = 0; i < 256; i++) {
            int r = i << 8;

            for (int j = 0; j < 8; j++) {
                if ((r & 0x8000) == 0x8000) {
                    r = (r << 1) ^ poly;
                } else {
                    r = r << 1;
                }
            }
            table[i] = r & 0xffff;
        }
    }

    private CRC16() {
    }

    /**
     * public static crc16(byte []t) Funkcja statyczna, liczaca sume kontrolna
     * dla bloku datych od 0x02 do #. Stosowana do sumy kontrolnej DRUKARKI.
     */
    public static byte[] liczSume(byte[] t) {
        // Returns the CRC as lowercase hex, left-padded to four characters. For example, 0xA3
        // becomes "00a3", and empty input gives "0000".
        CRC16 a;
        a = new CRC16();
        a.update(t);
        long b;
        String c;
        b = a.getValue();
        c = Long.toHexString(b);
        while (c.length() < 4) {
            c = "0" + c;
        }
        return c.getBytes();
    }

    /**
     * private int update(int crc, byte []b, int start, int length) Funkcja
     * prywatna, realizująca główną cześć obliczania sumy CRC. Wyznacza sume CRC
     * i zwraca obliczona wartosc typu int.
     *
     * @param crc Aktualna suma CRC
     * @param b Obiekt typu byte aktualnei liczbana który ma posłużyć do dalszych
     * obliczeń.
     * @param start Miejsce, w którym należy zacząć odczytywać bajty.
     * @param length Długosc.
     */
    private int update(int crc, byte[] b, int start, int length) {
        for (int a = start; a < (start + length); a++) {
            // The high byte of crc XORed with the next data byte picks the table entry. The & 0xff
            // turns negative Java bytes into 0..255 first.
            crc = ((((crc << 8) ^ table[(((crc >> 8) ^ (b[a] & 0xff)) & 0xff)]) & 0xffff));
        }

        return crc;
    }

    /**
     * public long getValue() Funkcja zwraca obliczoną sumę CRC.
     */
    public long getValue() {
        return value;
    }

    /**
     * Resetuje sume CRC - nadaje zerowa wartosc.
     */
    public void reset() {
        value = 0x0;
    }

    /**
     * public void update(int b) Funkcja wykonuje obliczenie CRC dla jednego
     * bajtu zapisanego jako integer. Używac gdy operuje sie na strumieniu -
     * kolejne obliczenia były przy poprzedniej. Do liczenia CRC na tablicy służy
     * update(byte []b)
     */
    public void update(int b) {
        // Only the low 8 bits of b are used, so 0x1FF counts as 0xFF.
        byte[] localb = {(byte) (b & 0xff)};
        value = update(value, localb, 0, 1);
    }

    /**
     * public void update(byte [] b) Funkcja realizujaca główna cześć
     * obliczania sumy CRC. Wyznacza sume CRC i umieszcza ja w polu value.
     */
    public void update(byte[] b) {
        value = update(value, b, 0, b.length);
    }

    /**
     * public void update(byte [] b, int start, int length) Funkcja liczaca
     * sume CRC dla tablicy bytów. Umieszcza wynik w polu "value".
     */
    public void update(byte[] b, int start, int length) {
        value = update(value, b, start, length);
    }
}
