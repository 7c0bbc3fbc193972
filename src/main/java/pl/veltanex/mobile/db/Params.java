/*
 * Looks up application settings stored as text in the parametry table, keyed by the _id constants
 * listed here. The string getParamValue queries the wartosc column and keeps found values in the
 * shared Cache under "params-id-<id>", and every other reader goes through it. The double, long
 * and int overloads parse that string and fall back to a default. Boolean readers treat Y or T in
 * any case as yes, and list readers split on '_' and match with StringUtil.like after turning '*'
 * into '%'. getDocsZam and getDocsSprz turn a ';' and '|' separated value into SpinnerItem
 * entries, and getRola caches the user role under "rola".
 */
package pl.veltanex.mobile.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import pl.veltanex.mobile.tools.Cache;
import pl.veltanex.mobile.tools.conv.StringUtil;
import pl.veltanex.mobile.tools.docs.SpinnerItem;

/**
 * Statyczna klasa pomocnicza dla funkcji podstawowych
 * do pobierania parametrów.
 *
 */
@SuppressWarnings("UnusedDeclaration")
public class Params {
    /**
     * Role codes compared with the result of getRola, which returns 0 (ROLA_PH) when the user
     * table has no row.
     */
    public static final long ROLA_PH = 0;
    public static final long ROLA_VAN = 1;
    public static final long ROLA_KIER = 2;
    /**
     * From here the constants are parametry _id values passed to getParamValue.
     * TOWARY_W_CENIE_SPEC shares the number 1 with ROLA_VAN, but the two belong to different
     * domains, and the ids below are not in numeric order, so check existing values before adding
     * one.
     */
    public static final long TOWARY_W_CENIE_SPEC = 1;
    public static final long GRUPA_TYTONI = 3;
    public static final long TOWARY_W_PROMO5 = 4;
    public static final long TOWARY_W_PROMO5_UPUST = 5;
    public static final long TOWARY_W_PROMO5_NAZWA_AKCJI = 6;
    public static final long GRUPY_IMPULSY = 7;
    public static final long GRUPY_WYKLUCZONE_IMPULSY = 8;
    public static final long NEGOCJATOR_WYLACZA_PROMO5 = 9;
    public static final long NEGOCJATOR_MAX_PROCENT = 10;
    public static final long HASLO_PRZY_SYNC = 13;
    public static final long LOKALIZACJA_GPS = 14;
    public static final long ANKIETY_LISTA_KLIENTOW = 15;
    public static final long ZMIANA_CENY_UPU = 16;
    public static final long KONTROLA_CENY_MIN = 17;
    public static final long NALEZNOSCI_TYLKO_MAG_ROZL = 18;
    public static final long NOWY_KLI_ID = 19;
    public static final long KONTROLA_LOKALIZACJI = 20;
    public static final long TOWAR_FORMAT_DRUGIEJ_LINII = 21;
    public static final long ZAM_INFO_NAL = 22;
    public static final long JEDNOSTKI_MIARY = 23;
    public static final long PODGLAD_MARZY = 24;
    public static final long EDYCJA_TERMINU = 25;
    public static final long EDYCJA_UPUSTU = 26;
    public static final long TOWARY_W_CENIE_SPEC_INNE = 27;
    public static final long NEGOCJATOR_PROG1 = 28;
    public static final long NEGOCJATOR_PROG2 = 29;
    public static final long CENA_MIN_EURO = 30;
    public static final long EURO_MAX_UPU = 31;
    public static final long EURO_MAX_NAD = 32;
    public static final long CENA_MIN_ALL = 33;
    public static final long CENA_MAX_ALL = 34;
    public static final long TOWARY_W_CENIE_MAX = 35;
    public static final long TOWAR_WIELE_RAZ_NA_DOK = 36;
    public static final long GRUPY_UPUPRO = 37;
    public static final long GRUPY_WYKLUCZONE_UPUPRO = 38;
    public static final long PH_RAPORT_KASOWY = 39;
    public static final long KIEROWCA_RAPORT_KASOWY = 40;
    public static final long KIEROWCA_ZAMOWIENIA = 41;
    public static final long ANULOWANIE_KP = 42;
    public static final long NOTATKI_NA_KLI = 43;
    public static final long PH_MAXUPU = 45;
    public static final long PH_UPUST_GRUPY = 46;
    public static final long PH_UPUST_TYLKO_FOLDER = 47;

    public static final long PH_UPUST_FOLDERY = 48;

    public static final long RAPORT_GOTOWKI = 49;
    public static final long CENA_SPEC_2_ZAMIAST_1 = 50;
    public static final long NEGOCJATOR_NOWY_RNT = 51;
    public static final long NEGOCJATOR_NOWY_BMP = 52;
    public static final long NEGOCJATOR_NOWY_CMI = 53;
    public static final long BEZ_PROM_PROD = 54;
    public static final long NOWY_KLI_ONLINE = 55;
    /**
     * Czy van dysponuje tylko gotówką i płatność za towar w gotówce.
     */
    public static final long VAN_TYLKO_GOTOWKA = 56;
    public static final long WYLACZ_KOREKTY = 57;
    public static final long WYLACZ_KW = 58;
    public static final long WYLACZ_KP = 59;
    public static final long PODGLAD_MARZY_TOTAL = 60;

    public static final long DOKUMENTY_DOD_ZAM = 61;
    public static final long DOKUMENTY_DOD_SPRZ = 62;
    public static final long LISTING_PER_KLI = 63;
    public static final long ZMIANA_CENY_UPU_GRU = 64;
    public static final long WYBOR_CENNIKA = 65;
    public static final long PLANY = 66;
    public static final long ANKIETY_PO_ZAM = 67;
    public static final long LOKALIZACJA_GPS_PYTAJ = 68;
    public static final long MINIMALNA_WCM = 69;//MinimalnaWCM
    public static final long NEGOCJOWANIE_UPU = 70;
    public static final long NEGOCJOWANIE_UPU_ZAKRES = 71;//NegocjowanieUPU%
    public static final long MCK_ZALACZNIK = 72;
    public static final long CENA_MAX_EURO = 75;

    /**
     * Parametr steruj bufforem magazynów
     */
    public static final long CENA_GLOBALNA_MAGAZYNY = 76;
    public static final long DDATA_REALIZACJI = 77;
    public static final long NARZUT_PARAGON_ALKOHOL = 78;
    /**
     * ustawinie na karcie, czy pokazywac ceny min, max
     */
    public static final long POKAZ_MINMAX = 79;
    public static final long BLOCZKI_KP = 80;
    public static final long PROMO_WLACZ_PROM_PROD = 81;
    /**
     * Minimalna cena globalna.
     */
    public static final long CENA_MIN_ALG = 82;
    /**
     * Czy na jedan KP/KW dostepna wiecej niz jedna wartosc VAN
     */
    public static final long VAN_WIELE_TERMINOW = 83;
    public static final long SYMBOL_NB = 84;
    public static final long DZIENNY_RK = 85;
    public static final long LISTING_WSZYSTKIE_TOWARY = 86;
    /**
     * Na ile wartosc paragonu mozna przywroci reklamacje
     */
    public static final long PARAGON_MAX_WART = 87;
    public static final long TOWARY_W_CENIE_SPEC_ZMIANY = 88;
    /**
     * Parametr w grupie PARAPROD
     */
    public static final long TOWARY_DOSTEPNE_GRUPY = 89;
    /**
     * Parametr w grupie PARAPROD
     */
    public static final long KONTROLA_MARZY = 90;
    public static final long K_U1 = 91;
    public static final long K_U2 = 92;
    public static final long K_U3 = 93;
    public static final long K_U4 = 94;
    public static final long K_U5 = 95;
    public static final long CENA_MIN_PROD = 96;
    public static final long WIZYTY = 97;
    public static final long WIZYTY_DYSTANS = 98;
    public static final long GRUPY_TAT = 99;
    public static final long DATA_REALIZACJI_OFFSET = 101;
    public static final long DOZW_DOK = 102;
    public static final long SYNC_PO_DOK = 103;
    public static final long SYNC_MONIT = 104;
    public static final long SN_USER = 120;
    public static final long SN_DOK = 121;
    /**
     * Znaczniki gdzie pojawiają się na zamówieniach (PH, van, kier, oba)
     */
    public static final long ZNACZNIKI_ZAM = 130;
    public static final long LODOWKI = 140;
    public static final long INDUPICE_REDEX = 141;
    public static final long NOTY_ZLICZ_DO_SALDA = 110;
    public static final long NOTY_PRZETERMINOWANIE_BLOKUJA = 111;
    /**
     * gdy n odnosi sie do gotowki ilosc dni po terminie platnosci
     */
    public static final long NOTY_PRZETERMINOWANIE_BLOKUJA_GOTOWKA_DNI = 112;
    /**
     * gdy N odnosi sie do terminu ilosc dni po terminie platnosci
     */
    public static final long NOTY_PRZETERMINOWANIE_BLOKUJA_TERMIN_DNI = 113;

    // --------------
    //
    // Przedstawiciel
    //
    // --------------

    public static final long PRINTER_ESCP_BT = 200;

    /**
     * Typ drukarki dla protokołu ESCP.
     * <p/>
     * KKONICA - typ konica
     * NMILAN - typ inny
     */
    public static final long PRINTER_ESCP_TYP = 201;
    public static final long PRINTER_ESCP_WPW = 202;
    public static final long PRINTER_ESCP_NALEZENOSCI_NA_FV = 203;
    public static final long TEL_NA_WYDRUKU = 204;

    public static final long PRINTER_FISCAL_BT = 205;
    public static final long PRINTER_FISCAL_TYP = 206;

    // ---
    //
    // VAN
    //
    // ---
    public static final long VAN = 210;
    public static final long VAN_ZMIANA_CENY = 211;
    public static final long VAN_ZMIANA_UPU = 212;
    public static final long VAN_MAX_UPUST = 213;
    /**
     * Offset wyszukiwania list JSON
     */
    public static final long VAN_OFFSET_JSON = 214;
    public static final long VAN_KONTROLA_CENY_MIN = 215;
    /**
     * JSON id KLI - zamowienia paragonu
     */
    public static final long VAN_ID_KLI = 216;
    /**
     * JSON id KLI - zamawiania
     */
    public static final long VAN_ID_KLI_ZMM = 217;
    /**
     * JSON id KLI - MM
     */
    public static final long VAN_ID_KLI_MM = 218;

    // --------
    //
    // Update
    //
    // --------
    public static final long UPDATE_STR = 990;
    public static final long UPDATE_MSG = 991;
    public static final long UPDATE_DATE = 992;

    public static final long UWAGI_DO_POZYCJI = 996;
    public static final long NAJPIERW_UPUSTY_INDYWIDUALNE = 998;

    public static final long START_KSEF = 987;

    // --------
    //
    // GRUPA Indugrupy
    //
    // --------
    public static final long INDUGRUPY_SKLADAJ_UPUST = 995;
    public static final long INDUGRUPY_DODAJ_UPUST = 997;

    /**
     * Czy zezwolic na dodanie korekty do korekty?
     */
    public static final long CZY_KOR_DO_KOR = 993;

    /**
     * Grupa dla wyboru typu papierosow
     * Grupa 'Wybór typu papierosów'
     * Czy pokazywać w wyborze grupy towarowej.
     */
    public static final long GRUPA_PAPIEROSOW = 222;

    /**
     * Pobiera wartosc parametru globalnego z bazy danych, lub z cache.
     *
     * @param db           SQLiteDatabase.
     * @param identyfikator id indeksu parametru.
     * @param defaultValue domyslna wartosc w przypadku niepowodzenia.
     * @return wartosc parametru.
     */
    public static String getParamValue(SQLiteDatabase db, long identyfikator, String defaultValue) {
        // Example: id 14 uses the key "params-id-14". A cache hit returns at once without a query.
        // Only rows that exist are cached, so a missing row returns defaultValue on every call,
        // re-runs the query each time and never fixes the default in the cache. A NULL wartosc is
        // cached and then returned as null.
        String key = "params-id-" + identyfikator;
        Cache cache = Cache.getCache();
        if (cache.containsKey(key)) {
            return (String) cache.get(key);
        } else {
            Cursor c = db.query("parametry", new String[]{"wartosc"}, "_id = ?", new String[]{String.valueOf(identyfikator)}, null, null, null);
            try {
                String res;
                if (c.moveToNext()) {
                    res = c.getString(0);
                    cache.put(key, res);
                } else {
                    return defaultValue;
                }
                return res;
            } finally {
                c.close();
            }
        }
    }

    public static boolean czyTowarWSpec(SQLiteDatabase db, long param, String produkt) {
        // The value is a '_' separated list of patterns such as "AB*_CD1", and each '*' becomes
        // '%' before StringUtil.like is applied. The first pattern that matches the product
        // returns true.
        String towaryWSpec = Params.getParamValue(db, param, "");
        String[] towary = towaryWSpec.split("_");
        for (String towar : towary) {
            String wzor = towar.replace("*", "%");
            if (StringUtil.like(produkt, wzor)) {
                return true;
            }
        }
        return false;
    }

    public static boolean czyNegocjatorWylaczaPromo5(SQLiteDatabase db) {
        // Same test as isParamValue with a false default: a missing row gives "N", and only Y or T
        // in any case mean yes.
        String ret = Params.getParamValue(db, Params.NEGOCJATOR_WYLACZA_PROMO5, "N");
        return ret.equalsIgnoreCase("Y") || ret.equalsIgnoreCase("T");
    }

    public static boolean czyAnkietyNaLiscieKlientow(SQLiteDatabase db) {
        String ret = Params.getParamValue(db, Params.ANKIETY_LISTA_KLIENTOW, "N");
        return ret.equalsIgnoreCase("Y") || ret.equalsIgnoreCase("T");
    }

    //
    // Sprawdz czy towar uczestniczy w akcji 5
    public static boolean czyTowarWAkcja5(SQLiteDatabase db, String produkt) {
        // Same matching as czyTowarWSpec, fixed to the TOWARY_W_PROMO5 list.
        String towaryWAkcja5 = Params.getParamValue(db, Params.TOWARY_W_PROMO5, "");
        String[] towary = towaryWAkcja5.split("_");
        for (String towar : towary) {
            if (StringUtil.like(produkt, towar.replace("*", "%"))) {
                return true;
            }
        }
        return false;
    }

    //
    // Towary UPUST * PROMOCJA

    public static boolean czyTowarUpuPro(SQLiteDatabase db, String produkt) {
        // The exclusion list is checked first, so a product matching both lists, for example one
        // matching "AB*" in each, gives false.
        String bezPromo = Params.getParamValue(db, Params.GRUPY_WYKLUCZONE_UPUPRO, ""); // grupy wykluczone
        String promoUpu = Params.getParamValue(db, Params.GRUPY_UPUPRO, ""); // grupy akcji

        String[] bezPromoArray = bezPromo.split("_");
        String[] promoUpuArray = promoUpu.split("_");

        for (String p : bezPromoArray) {
            if (StringUtil.like(produkt, p.replace("*", "%"))) {
                return false;
            }
        }

        for (String p : promoUpuArray) {
            if (StringUtil.like(produkt, p.replace("*", "%"))) {
                return true;
            }

        }


        return false;
    }

    //
    // Sprawdz czy haslo wymagane przy synchronizacji
    public static boolean czyHasloPrzySync(SQLiteDatabase db) {
        return Params.isParamValue(db, Params.HASLO_PRZY_SYNC, false);
    }

    /**
     * Takes the database from the shared DatabaseHelper; any exception while getting it or reading
     * the value yields false.
     */
    public static boolean czyWieleRazyNaDok(Context ctx) {
        boolean res = false;
        try {
            DatabaseHelper dbh = DatabaseHelper.getInstance(ctx);
            SQLiteDatabase db = dbh.getDB();
            res = czyWieleRazyNaDok(db);
        } catch (Exception e) {
        }
        return res;
    }

    //
    // Sprawdz czy towar moze wystepowac multiplikatnie na dokumentach
    public static boolean czyWieleRazyNaDok(SQLiteDatabase db) {
        boolean res = false;
        try {
            // A failing lookup, for example when the query throws, is caught and leaves the result
            // at false.
            res = Params.isParamValue(db, Params.TOWAR_WIELE_RAZ_NA_DOK, false);
        } catch (Exception e) {
            //nie istnieje
        }
        return res;
    }


    /**
     * Pobiera wartosc parametru globalnego z bazy danych, lub z cache.
     * W przypadku niepowodzenia zwracana jest wartosc domyslna.
     */
    public static double getParamValue(SQLiteDatabase db, long identyfikator, double defaultValue) {
        // Goes through the string overload with a null default, so a missing row arrives as null
        // and yields defaultValue. The comma is replaced so that "12,5" parses as 12.5; anything
        // unparsable also yields defaultValue.
        String val = getParamValue(db, identyfikator, null);
        if (val != null) {
            try {
                return Double.parseDouble(val.replace(",", "."));
            } catch (Exception e) {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    public static int getParamValue(SQLiteDatabase db, long identyfikator, int defaultValue) {
        // Parses through the long overload and then casts, so the int keeps only the low 32 bits
        // of a larger stored number. A decimal such as "12.5" fails Long.parseLong and gives the
        // default.
        return (int) getParamValue(db, identyfikator, (long) defaultValue);
    }

    //
    // Pobierz Long
    public static long getParamValue(SQLiteDatabase db, long identyfikator, long defaultValue) {
        // Long.parseLong rejects decimals, commas and surrounding spaces, so a value such as " 5"
        // or "5,0" returns defaultValue.
        String val = getParamValue(db, identyfikator, null);
        if (val == null) {
            return defaultValue;
        } else {
            try {
                return Long.parseLong(val);
            } catch (Exception e) {
                return defaultValue;
            }
        }
    }

    //
    //  Czy rejestruj lokalizację GPS
    public static boolean czyLokalizacjaGPS(SQLiteDatabase db) {
        return Params.isParamValue(db, Params.LOKALIZACJA_GPS, false);
    }

    /**
     * Sprawdza czy wartosc parametru oznacza tak (Y lub T).
     * Nie bierze pod uwage wielkosci liter.
     */
    public static boolean isParamValue(SQLiteDatabase db, long id, boolean b) {
        // The boolean default is mapped to "Y" or "N", so a missing row returns b. Any other
        // stored text, such as "1", counts as false.
        String param = getParamValue(db, id, b ? "Y" : "N");
        return param.equalsIgnoreCase("Y") || param.equalsIgnoreCase("T");
    }

    /**
     * Reads rola from the first user row and caches it as an Integer under "rola". With no row, 0
     * is returned but nothing is cached, so the query runs again on the next call.
     */
    public static int getRola(SQLiteDatabase db) {
        Cache cache = Cache.getCache();
        int rola = 0; // domyslnie PH
        if (cache.containsKey("rola")) {
            return (Integer) cache.get("rola");
        }
        Cursor c = db.query("user", new String[]{"rola"}, null, null, null, null, null);
        try {
            if (c.moveToNext()) {
                rola = c.getInt(0);
                cache.put("rola", rola);
            }
        } finally {
            c.close();
        }
        return rola;
    }

    /**
     * Sprawdza czy wartosc jest na liscie z parametru (elementy rozdzielone '_').
     *
     * @param sprawdzany   - sprawdzana wartosc
     * @param czyPodkresla - czy porownywac takze wzorcem like ('*' jako '%')
     * @return true gdy wartosc jest na liscie
     */
    public static boolean isOnList(SQLiteDatabase db, long param, String sprawdzany, boolean czyPodkresla) {
        String paramVal = Params.getParamValue(db, param, "");
        // sprawdz na liscie
        String[] params = paramVal.split("_");
        if (params == null) {
            return false;
        } else {
            try {
                // Each list item is first compared exactly, ignoring case, and then, only if
                // czyPodkresla is true, as a like pattern with '*' turned into '%'. An exception
                // inside the loop, such as a null sprawdzany, gives false.
                for (String p : params) {
                    if (sprawdzany.equalsIgnoreCase(p)) {
                        return true;
                    } else if (czyPodkresla) {
                        // porownanie wzorcem
                        String wielkaLitera = p.replace("*", "%");
                        if (StringUtil.like(sprawdzany, wielkaLitera)) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("", "", e);
                return false;
            }
        }
        return false;
    }

    /**
     * Pobiera liste dokumentow jako SpinnerItem dla parametru
     *
     * @return lista obiektow
     */
    public static List<SpinnerItem> getDocsZam(SQLiteDatabase db) {
        // 0|ZAS;ZaS_Zamówienie pomocnicze|ZaS
        //opis1|wartosc1;opis2|wartosc2;

        List<SpinnerItem> lista = new ArrayList<SpinnerItem>(3);

        try {
            // A value whose trimmed length is 5 or less is ignored and leaves the list empty.
            // Otherwise entries split on ';' and then on '|', which is escaped because split takes
            // a regex. Example: "A|1;B|2" gives two items, and a trailing ';' adds nothing because
            // split drops trailing empty strings. An entry without '|' throws at opis_val[1]; the
            // catch keeps the items added before it.
            String docs = Params.getParamValue(db, DOKUMENTY_DOD_ZAM, null);
            if (docs != null && docs.trim().length() > 5) {
                String[] dk = docs.split(";");
                for (String k : dk) {
                    String[] opis_val = k.split("\\|");
                    lista.add(new SpinnerItem(opis_val[0], opis_val[1]));
                }
            }
        } catch (Exception e) {
            Log.e("add-doc", "ex", e);
        }

        return lista;
    }

    /**
     * Pobiera liste dokumentow jako SpinnerItem dla parametru sprzedaży
     *
     * @return lista obiektow
     */
    public static List<SpinnerItem> getDocsSprz(SQLiteDatabase db) {
        // 0|ZAS;ZaS_Zamówienie pomocnicze|ZaS
        //opis1|wartosc1;opis2|wartosc2;

        List<SpinnerItem> lista = new ArrayList<SpinnerItem>(3);

        try {
            // Same parsing and limits as getDocsZam, applied to the DOKUMENTY_DOD_SPRZ value.
            String docs = Params.getParamValue(db, DOKUMENTY_DOD_SPRZ, null);
            if (docs != null && docs.trim().length() > 5) {
                String[] dk = docs.split(";");
                for (String k : dk) {
                    String[] opis_val = k.split("\\|");
                    lista.add(new SpinnerItem(opis_val[0], opis_val[1]));
                }
            }
        } catch (Exception e) {
            Log.e("add-doc", "ex", e);
        }

        return lista;
    }
}
