/*
 * Spells an amount in Polish words for złote, followed by grosze as a two-digit fraction of 100.
 * procKwotaSlownie rounds to whole grosze, splits out the złote, and passes them to liczbaSlownie.
 * liczbaSlownie walks the thousand-groups from the highest down, spelling each with trojkaSlownie
 * and adding the group word whose form forma picks. dopisz joins the words with single spaces.
 */
package pl.veltanex.mobile.tools.print;

/**
 * Kwota słownie, np. 123.45 -> "sto dwadzieścia trzy zł 45/100".
 */
public class Slownie {

    private static final String[] JEDNOSCI = {"", "jeden", "dwa", "trzy", "cztery", "pięć", "sześć", "siedem", "osiem", "dziewięć"};
    private static final String[] NASCIE = {"dziesięć", "jedenaście", "dwanaście", "trzynaście", "czternaście", "piętnaście",
            "szesnaście", "siedemnaście", "osiemnaście", "dziewiętnaście"};
    private static final String[] DZIESIATKI = {"", "", "dwadzieścia", "trzydzieści", "czterdzieści", "pięćdziesiąt",
            "sześćdziesiąt", "siedemdziesiąt", "osiemdziesiąt", "dziewięćdziesiąt"};
    private static final String[] SETKI = {"", "sto", "dwieście", "trzysta", "czterysta", "pięćset", "sześćset", "siedemset",
            "osiemset", "dziewięćset"};
    /**
     * Formy rzędów: jeden, 2-4 (poza 12-14), pozostałe.
     */
    private static final String[][] RZEDY = {
            {"", "", ""},
            {"tysiąc", "tysiące", "tysięcy"},
            {"milion", "miliony", "milionów"},
            {"miliard", "miliardy", "miliardów"}
    };

    /**
     * Złote słownie, grosze jako ułamek setny; kwota ujemna dostaje "minus".
     */
    public static String procKwotaSlownie(double kwota) {
        // The absolute value is rounded to whole grosze before splitting. For example, 123.45
        // becomes 12345, which gives zlote 123 and grosze 45.
        long grosze = Math.round(Math.abs(kwota) * 100);
        long zlote = grosze / 100;
        grosze = grosze % 100;

        StringBuilder sb = new StringBuilder();
        // "minus" is added only when something non-zero remains after rounding. For example,
        // -0.001 rounds to 0 grosze and prints "zero zł 00/100".
        if (kwota < 0 && (zlote > 0 || grosze > 0)) {
            sb.append("minus ");
        }
        // zlote of 0 needs "zero" because liczbaSlownie(0) skips every group and returns an empty
        // string.
        sb.append(zlote == 0 ? "zero" : liczbaSlownie(zlote));
        sb.append(" zł ");
        // Grosze are padded to two digits, so 5 prints as "05/100".
        sb.append(grosze < 10 ? "0" : "").append(grosze).append("/100");
        return sb.toString();
    }

    private static String liczbaSlownie(long liczba) {
        StringBuilder sb = new StringBuilder();
        for (int rzad = RZEDY.length - 1; rzad >= 0; rzad--) {
            // Extracts one thousand-group. For example, with 1234567: rzad 2 gives 1, rzad 1 gives
            // 234, and rzad 0 gives 567.
            int trojka = (int) (liczba / (long) Math.pow(1000, rzad) % 1000);
            if (trojka == 0) {
                continue;
            }
            // "tysiąc", "milion" bez "jeden"
            if (trojka != 1 || rzad == 0) {
                dopisz(sb, trojkaSlownie(trojka));
            }
            // The row for rzad 0 holds empty strings, which dopisz skips, so units get no group
            // word. For example, 2000 becomes trojka 2 with forma 1, which gives "dwa tysiące".
            dopisz(sb, RZEDY[rzad][forma(trojka)]);
        }
        return sb.toString();
    }

    private static String trojkaSlownie(int n) {
        StringBuilder sb = new StringBuilder();
        dopisz(sb, SETKI[n / 100]);
        int reszta = n % 100;
        // Values 10 to 19 have their own words. For example, 15 uses NASCIE[5] instead of a tens
        // word plus a units word.
        if (reszta >= 10 && reszta < 20) {
            dopisz(sb, NASCIE[reszta - 10]);
        } else {
            // DZIESIATKI entries 0 and 1 and JEDNOSCI entry 0 are empty. So 305 becomes "trzysta
            // pięć", with no extra space.
            dopisz(sb, DZIESIATKI[reszta / 10]);
            dopisz(sb, JEDNOSCI[reszta % 10]);
        }
        return sb.toString();
    }

    /**
     * Returns 0 for exactly 1. It returns 1 when the last digit is 2 to 4 and the last two digits
     * are not 12 to 14, and 2 otherwise. For example, 22 gives 1, 12 gives 2 and 101 gives 2.
     */
    private static int forma(int n) {
        if (n == 1) {
            return 0;
        }
        int j = n % 10;
        int d = n % 100;
        return (j >= 2 && j <= 4 && (d < 12 || d > 14)) ? 1 : 2;
    }

    private static void dopisz(StringBuilder sb, String slowo) {
        // Empty strings from the lookup tables are skipped here, so the output never has doubled
        // or leading spaces.
        if (slowo.isEmpty()) {
            return;
        }
        if (sb.length() > 0) {
            sb.append(' ');
        }
        sb.append(slowo);
    }
}
