/*
 * Reads client data from the local SQLite database (tables klient, kliento, klimag, klient_kon and
 * klient_term) and turns it into entity objects, flags, a fee-warning text and a discount value.
 * Most lookups first check the shared Cache under a key built from a fixed prefix and the ids,
 * query only on a miss, and store the result only when a row was found. getKlient also attaches a
 * factoring note taken from the "F" dictionary. getUpust combines a loaded Klient with a Klimag to
 * choose a discount from the price code and the payment term. Every cursor is closed in a finally
 * block, whichever way the method returns.
 */
package pl.veltanex.mobile.db.helpers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import pl.veltanex.mobile.db.entities.Klient;
import pl.veltanex.mobile.db.entities.KlientKon;
import pl.veltanex.mobile.db.entities.KlientTerm;
import pl.veltanex.mobile.db.entities.Klimag;
import pl.veltanex.mobile.db.entities.Slownik;
import pl.veltanex.mobile.tools.Cache;
import pl.veltanex.mobile.tools.conv.StringUtil;

/**
 * Stateless holder of static lookups. Its only shared state is the process-wide Cache, whose key
 * prefixes ("kli-towtab-", "kli-has-mio-", "kli-entity-", "klim-entity-", "klikon-entity-") keep
 * the different kinds of result apart for the same client id.
 */
public class KlientSelectHelper {

    /**
     * Returns true only when the client's towtab column is "Y" and k_towmix is "N". A client id
     * with no row returns false without caching, so later calls for that id query again.
     */
    public static boolean isTowtab(SQLiteDatabase db, long idKli) {

        // The key holds only the id, so a cached answer stays in place until the Cache drops it,
        // even if the row changes later.
        String cacheKey = "kli-towtab-"+idKli;
        Cache cache = Cache.getCache();
        if (cache.containsKey(cacheKey)) {
            return (Boolean)cache.get(cacheKey);
        } else {
            Cursor c = null;

            try {

                c = db.query("klient",
                        new String[]{"towtab", "k_towmix"},
                                    "_id = ?",
                                    new String[]{String.valueOf(idKli)}, null, null, null);
                if ( ! c.moveToFirst()) {
                    return false;
                }

                // Both columns are compared case-sensitively with equals, so "y" or any other
                // value gives false.
                boolean val = c.getString(0).equals("Y") && c.getString(1).equals("N");

                cache.put(cacheKey, val);
                return val;

            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    /**
     * Tells whether at least one kliento row refers to the client. The answer, including false, is
     * cached per client id.
     */
    public static boolean isModbior(SQLiteDatabase db, long idKli) {

        String cacheKey = "kli-has-mio-"+idKli;
        Cache cache = Cache.getCache();
        if (cache.containsKey(cacheKey)) {
            return (Boolean)cache.get(cacheKey);
        } else {
            Cursor c = null;

            try {

                // count(*) without grouping returns exactly one row, so the moveToFirst branch
                // below does not run for a normal query. The value decides the result: 0 gives
                // false and 3 gives true.
                c = db.query("kliento",
                        new String[]{"count(*)"},
                                    "id_kli = ?",
                                    new String[]{String.valueOf(idKli)}, null, null, null);
                if ( ! c.moveToFirst()) {
                    return false;
                }

                boolean val = c.getInt(0) > 0;

                cache.put(cacheKey, val);
                return val;

            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

    }


    /**
     * Loads the full client row into a Klient, or returns null when no row has this _id; a missing
     * client is not cached. The cached object is the same instance on every later hit, so changes
     * a caller makes to it are seen by every other caller.
     */
    public static Klient getKlient(SQLiteDatabase db, long idKli) {
        String cacheKey = "kli-entity-"+idKli;
        Cache cache = Cache.getCache();
        if (cache.containsKey(cacheKey)) {
            return (Klient)cache.get(cacheKey);
        } else {
            Cursor c = null;

            try {

                // The column list and the getX(index) calls below must stay in the same order. For
                // example, "k_idsap" is at index 77 and feeds setKodSap, so a column added in the
                // middle shifts every later index.
                c = db.query("klient",
                        new String[]{"nazwisko", "ulica", "pna", "miasto", "nip", "gr_rab", "telefon",
                                     "symbol_o", "wz", "spos_zap", "termin", "saldo_od",
                                     "cena_p", "upu_p", "cena_g", "upu_g", "cena_t",
                                     "upu_t0", "upu_t1", "upu_t2", "upu_t3",
                                     "ter_t1", "ter_t2", "ter_t3",
                                     "blokada", "blokadat", "blokadad",
                                     "cena_f",
                                     "towtab", "centab", "bezprom",
                                     "cena_spec_2", "cena_spec_3", "cena_spec_4",
                                     "akcja_5", "bezspec", "baza_d4g", "odblomin", "lokalizacja",
                                     "pelna_nazwa", "k_bank_k", "k_limit", "k_limit_ch",
                                     "k_limit_dt", "k_upu_topr", "k_dat_topr", "k_new_msg",
                                     "neg_cmi", "neg_mn", "neg_nowy", "k_bproprod",
                                     "k_bproprod_w", "k_noweban", "k_mobbezfa", "k_akcja_na", "k_akcja_nr", "k_cenglob", "k_siec",
                                     "cdpmp", "k_bminlog", "k_wartpote", "k_narz_pro", "k_u1", "k_u2", "k_u3", "k_u4", "k_u5",
                                     "cena_spec_6", "k_bez_cest", "k_bezterm", "k_noweopa", "k_limit_oddt", "eoid", "k_rodo_wyd",
                                     "k_got2prz", "k_aml", "k_towmix", "k_idsap", "k_blomingr", "k_blominpr"},
                                    "_id = ?",
                                    new String[]{String.valueOf(idKli)}, null, null, null);
                if ( ! c.moveToFirst()) {
                    return null;
                }

                Klient k = new Klient();
                // The id comes from the argument, not from the row, because _id is not among the
                // selected columns.
                k.setIdKli(idKli);
                k.setNazwisko(c.getString(0));
                k.setUlica(c.getString(1));
                k.setPna(c.getString(2));
                k.setMiasto(c.getString(3));
                k.setNip(c.getString(4));
                k.setGrRab(c.getLong(5));
                k.setTelefon(c.getString(6));
                k.setSymbol_o(c.getString(7));
                k.setWz(c.getString(8));
                k.setSpos_zap(c.getString(9));
                k.setTermin(c.getInt(10));
                k.setSaldo_od(c.getDouble(11));
                k.setCena_p(c.getString(12));
                k.setUpu_p(c.getDouble(13));
                k.setCena_g(c.getString(14));
                k.setUpu_g(c.getDouble(15));
                k.setCena_t(c.getString(16));
                k.setUpu_t0(c.getDouble(17));
                k.setUpu_t1(c.getDouble(18));
                k.setUpu_t2(c.getDouble(19));
                k.setUpu_t3(c.getDouble(20));
                k.setTer_t1(c.getInt(21));
                k.setTer_t2(c.getInt(22));
                k.setTer_t3(c.getInt(23));
                k.setBlokada(c.getString(24));
                k.setBlokadat(c.getString(25));
                k.setBlokadad(c.getString(26));
                k.setCena_f(c.getString(27));
                k.setTowtab(c.getString(28));
                k.setCentab(c.getString(29));
                k.setBezprom(c.getString(30));
                k.setCena_spec_2(c.getString(31));
                k.setCena_spec_3(c.getString(32));
                k.setCena_spec_4(c.getString(33));
                k.setAkcja_5(c.getString(34));
                k.setBezspec(c.getString(35));
                k.setBazaD4G(c.getDouble(36));
                k.setOdblomin(c.getString(37));
                k.setLokalizacja(c.getString(38));
                k.setPelnaNazwa(c.getString(39));
                k.setBankk(c.getString(40));
                k.setLimit(c.getDouble(41));
                k.setLimitCh(c.getDouble(42));
                k.setLimitDt(c.getInt(43));
                k.setUpuTopr(c.getDouble(44));
                k.setDatTopr(c.getInt(45));
                k.setNewMsg(c.getInt(46));

                k.setNegCmi(c.getDouble(47));
                k.setNegMn(c.getDouble(48));
                k.setNegNowy(c.getString(49));
                k.setbProProd(c.getString(50));
                k.setbProProdW(c.getString(51));
                k.setkNoweBan(c.getString(52));

                k.setMobBezFa(c.getString(53));
                k.setAkcjaNa(c.getString(54));
                k.setAkcjaNr(c.getLong(55));

                k.setCenGlob(c.getString(56));

                k.setSiec(c.getString(57));

                k.setCdPmp(c.getLong(58));
                k.setBminlog(c.getString(59));
                k.setWartpote(c.getDouble(60));
                k.setkNarzutPro(c.getDouble(61));
                k.setkU1(c.getString(62));
                k.setkU2(c.getString(63));
                k.setkU3(c.getString(64));
                k.setkU4(c.getString(65));
                k.setkU5(c.getString(66));

                k.setCena_spec_6(c.getString(67));
                k.setkBezCest(c.getString(68));
                k.setkBezTerm(c.getString(69));
                k.setkNoweOpa(c.getString(70));
                k.setLimitOdDt(c.getInt(71));
                k.setEoid(c.getString(72));
                k.setkRodoWyd(c.getString(73));
                k.setkGot2Prz(c.getString(74));
                k.setkAml(c.getString(75));
                k.setkTowmix(c.getString(76));
                k.setKodSap(c.getString(77));
                k.setBlomingr(c.getString(78));
                k.setBlominpr(c.getString(79));

                // Any exception thrown while building the factoring note is swallowed, so the
                // client still loads and is cached, just without that note.
                try {
                    adnotacjaFaktoring(db, k);
                } catch (Exception ignore) { }

                // The note is set before caching, so cached Klient objects already carry it.
                cache.put(cacheKey, k);
                return k;

            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

    }

    // Matches the client's 26-digit account number against the "F" dictionary patterns ("pattern#note")
    private static void adnotacjaFaktoring(SQLiteDatabase db, Klient k) {
        String bankK = k.getBankk();
        String firm = bankK.substring(bankK.indexOf(":") + 1).replaceAll(" ", "").trim();
        if (firm.length() == 26) {
            List<Slownik> slowniki = SlownikSelectHelper.getSlownik(db, "F");
            for (Slownik s : slowniki) {
                String[] aa = s.getOpis().split("#", 2);
                if (StringUtil.like2(firm, aa[0])) {
                    k.setAdnotacjaFaktoring(aa[1]);
                    break;
                }
            }
        }
    }

    /**
     * Loads the client's price settings for one magazyn. When no row exists and
     * tryGetFromOtherMagazyn is true, it falls back to getKlimagFarm; otherwise, and when that
     * fallback also finds nothing, it returns null.
     */
    public static Klimag getKlimag(SQLiteDatabase db, long idKli, String magazyn, boolean tryGetFromOtherMagazyn) {
        // The key includes the magazyn, so each client and magazyn pair is cached separately. The
        // flag is not in the key, but only results found for this exact magazyn are stored.
        String cacheKey = "klim-entity-"+idKli + "-" + magazyn;
        Cache cache = Cache.getCache();
        if (cache.containsKey(cacheKey)) {
            return (Klimag)cache.get(cacheKey);
        } else {
            Cursor c = null;

            try {

                c = db.query("klimag",
                        new String[]{"gr_rab", "cena_p", "upu_p", "cena_g", "upu_g", "cena_t",
                                     "upu_t0", "upu_t1", "upu_t2", "upu_t3", "ter_t1", "ter_t2", "ter_t3",
                                     "cena_f", "km_upupapdo"},
                                    "id_kli = ? and magazyn = ?",
                                    new String[]{String.valueOf(idKli), magazyn}, null, null, null);
                if ( ! c.moveToFirst()) {
                    if (tryGetFromOtherMagazyn) {
                        // The fallback runs inside the try block, so this cursor is still closed
                        // by the finally below after getKlimagFarm returns.
                        return getKlimagFarm(db, idKli, magazyn);
                    }
                    return null;
                }

                Klimag klimag = new Klimag();
                klimag.setIdKli(idKli);
                klimag.setMagazyn(magazyn);
                klimag.setGrRab(c.getLong(0));
                klimag.setCena_p(c.getString(1));
                klimag.setUpu_p(c.getDouble(2));
                klimag.setCena_g(c.getString(3));
                klimag.setUpu_g(c.getDouble(4));
                klimag.setCena_t(c.getString(5));
                klimag.setUpu_t0(c.getDouble(6));
                klimag.setUpu_t1(c.getDouble(7));
                klimag.setUpu_t2(c.getDouble(8));
                klimag.setUpu_t3(c.getDouble(9));
                klimag.setTer_t1(c.getInt(10));
                klimag.setTer_t2(c.getInt(11));
                klimag.setTer_t3(c.getInt(12));
                klimag.setCena_f(c.getString(13));
                klimag.setUpupapdo(c.getDouble(14));

                cache.put(cacheKey, klimag);
                return klimag;

            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    /**
     * Builds warning lines for three licences (A, B, C) from their fee dates. It uses the record
     * for this idMio and falls back to the record stored under idMio 0. It returns null when
     * neither exists, and an empty string when a record exists but no fee is overdue or near its
     * date.
     */
    public static String getKlientKonMsg(SQLiteDatabase db, long idKli, long idMio) {
         KlientKon konV = getKlientKon(db, idKli, idMio);
         if (konV == null) {
             konV = getKlientKon(db, idKli, 0L);
         }

         if (konV != null) {
             StringBuilder sb = new StringBuilder();
             // Dates are compared as yyyyMMdd integers. Their numeric order matches calendar
             // order, so a plain greater-than comparison tells which day is later.
             SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
             GregorianCalendar now = new GregorianCalendar();
             int nowInt = Integer.parseInt(sdf.format(now.getTime()));
             // Adding to DAY_OF_MONTH rolls over into the next month or year as needed, so
             // nowInt30 is always the date 30 days ahead.
             now.add(Calendar.DAY_OF_MONTH, 30);
             int nowInt30 = Integer.parseInt(sdf.format(now.getTime()));

             // A fee date of 0 means no date is set, so that licence gets no warning. The overdue
             // check comes first, so a date already past produces only the "brak opłaty" line,
             // never both lines.
             if (konV.getaOpl() != 0) {
                 if (nowInt > konV.getaOpl()) {
                     sb.append("Koncesja A - brak opłaty.\n");
                 } else if (nowInt30 > konV.getaOpl()) {
                     sb.append("Koncesja A - termin opłaty poniżej 30 dni.\n");
                 }
             }

             if (konV.getbOpl() != 0) {
                 if (nowInt > konV.getbOpl()) {
                     sb.append("Koncesja B - brak opłaty.\n");
                 } else if (nowInt30 > konV.getbOpl()) {
                     sb.append("Koncesja B - termin opłaty poniżej 30 dni.\n");
                 }
             }

             if (konV.getcOpl() != 0) {
                 if (nowInt > konV.getcOpl()) {
                     sb.append("Koncesja C - brak opłaty.\n");
                 } else if (nowInt30 > konV.getcOpl()) {
                     sb.append("Koncesja C - termin opłaty poniżej 30 dni.\n");
                 }
             }

             return sb.toString();
         } else {
             return null;
         }
    }

    /**
     * Loads the licence numbers, terms and fee dates for one client and idMio pair, or returns
     * null when no row exists; a missing row is not cached.
     */
    public static KlientKon getKlientKon(SQLiteDatabase db, long idKli, long idMio) {
        String cacheKey = "klikon-entity-"+idKli + "-" + idMio;
        Cache cache = Cache.getCache();
        if (cache.containsKey(cacheKey)) {
            return (KlientKon)cache.get(cacheKey);
        } else {
            Cursor c = null;

            try {

                c = db.query("klient_kon",
                        new String[]{"k_a_nr", "k_a_ter", "k_a_opl",
                                     "k_b_nr", "k_b_ter", "k_b_opl",
                                     "k_c_nr", "k_c_ter", "k_c_opl"},
                                    "id_kli = ? and id_mio = ?",
                                    new String[]{String.valueOf(idKli), String.valueOf(idMio)}, null, null, null);
                if ( ! c.moveToFirst()) {
                    return null;
                }

                KlientKon kon = new KlientKon();
                kon.setIdKli(idKli);
                kon.setIdMio(idMio);
                kon.setaNr(c.getString(0));
                kon.setaTer(c.getLong(1));
                kon.setaOpl(c.getLong(2));
                kon.setbNr(c.getString(3));
                kon.setbTer(c.getLong(4));
                kon.setbOpl(c.getLong(5));
                kon.setcNr(c.getString(6));
                kon.setcTer(c.getLong(7));
                kon.setcOpl(c.getLong(8));

                cache.put(cacheKey, kon);
                return kon;

            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    // Takes the client's settings from any other magazyn; the result is not cached
    private static Klimag getKlimagFarm(SQLiteDatabase db, long idKli, String magazyn) {
        Cursor c = null;

        try {

            c = db.query("klimag",
                    new String[]{"gr_rab", "cena_p", "upu_p", "cena_g", "upu_g", "cena_t",
                                 "upu_t0", "upu_t1", "upu_t2", "upu_t3", "ter_t1", "ter_t2", "ter_t3",
                                 "cena_f", "km_upupapdo"},
                                "id_kli = ? and magazyn <> ?",
                                new String[]{String.valueOf(idKli), magazyn}, null, null, null);
            if ( ! c.moveToFirst()) {
                return null;
            }

            Klimag klimag = new Klimag();
            klimag.setIdKli(idKli);
            // The object is labelled with the requested magazyn, not the one its values were read
            // from.
            klimag.setMagazyn(magazyn);
            klimag.setGrRab(c.getLong(0));
            klimag.setCena_p(c.getString(1));
            klimag.setUpu_p(c.getDouble(2));
            klimag.setCena_g(c.getString(3));
            klimag.setUpu_g(c.getDouble(4));
            klimag.setCena_t(c.getString(5));
            klimag.setUpu_t0(c.getDouble(6));
            klimag.setUpu_t1(c.getDouble(7));
            klimag.setUpu_t2(c.getDouble(8));
            klimag.setUpu_t3(c.getDouble(9));
            klimag.setTer_t1(c.getInt(10));
            klimag.setTer_t2(c.getInt(11));
            klimag.setTer_t3(c.getInt(12));
            klimag.setCena_f(c.getString(13));
            klimag.setUpupapdo(c.getDouble(14));

            return klimag;

        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Returns all payment-term options for the client, sorted ascending by termin. The result is
     * never null; a client with none gets an empty list. These results are not cached.
     */
    public static List<KlientTerm> getKlientTerm(SQLiteDatabase db, long idKli) {

        List<KlientTerm> terms = new ArrayList<KlientTerm>();
        Cursor c = null;

        try {

            c = db.query("klient_term",
                                       new String[]{"id", "id_kli", "termin", "opis", "grupy", "mod"},
                                       "id_kli = ?",
                                       new String[]{String.valueOf(idKli)}, null, null, "termin");
            while (c.moveToNext()) {
                KlientTerm t = new KlientTerm();

                t.setId(c.getLong(0));
                t.setIdKli(c.getLong(1));
                t.setTermin(c.getInt(2));
                t.setOpis(c.getString(3));
                t.setGrupy(c.getString(4));
                // Only a stored 1 counts as modifiable; 0, any other number and NULL (read by
                // getInt as 0) give false.
                t.setTerminMod(c.getInt(5) == 1);

                terms.add(t);
            }

            return terms;

        } finally {
            if (c != null) {
                c.close();
            }
        }

    }

    /**
     * Picks the client's discount for price code "P", "G" or "T". Any other code gives 0. For "T",
     * the term falls into the first bracket whose limit it does not exceed. For example, with
     * limits 7, 14 and 30, a term of 10 returns upu_t1 and a term of 45 returns upu_t3.
     */
    private static double getUpust(Klient k, String cena, int term) {
        if (cena.equals("P")) {
            return k.getUpu_p();
        } else if (cena.equals("G")) {
            return k.getUpu_g();
        } else if (cena.equals("T")) {
            int ter_t1 = k.getTer_t1();
            int ter_t2 = k.getTer_t2();
            int ter_t3 = k.getTer_t3();

            // The limits are checked in order and assumed to rise. If ter_t1 were larger than
            // ter_t2, any term up to ter_t1 would stop at the first branch.
            if (term <= ter_t1) {
                return k.getUpu_t0();
            } else if (term <= ter_t2) {
                return k.getUpu_t1();
            } else if (term <= ter_t3) {
                return k.getUpu_t2();
            } else {
                return k.getUpu_t3();
            }
        }

        return 0d;
    }

    /**
     * Same bracket logic as the Klient version, applied to the magazyn settings. A null Klimag
     * gives 0, so a caller may pass the null that getKlimag returns.
     */
    private static double getUpust(Klimag g, String cena, int term) {
        if (g == null) {
            return 0d;
        }

        if (cena.equals("P")) {
            return g.getUpu_p();
        } else if (cena.equals("G")) {
            return g.getUpu_g();
        } else if (cena.equals("T")) {
            int ter_t1 = g.getTer_t1();
            int ter_t2 = g.getTer_t2();
            int ter_t3 = g.getTer_t3();

            if (term <= ter_t1) {
                return g.getUpu_t0();
            } else if (term <= ter_t2) {
                return g.getUpu_t1();
            } else if (term <= ter_t3) {
                return g.getUpu_t2();
            } else {
                return g.getUpu_t3();
            }
        }

        return 0d;
    }

    /**
     * The client-level discount wins when it is positive; otherwise the magazyn value is used. For
     * example, a client upu_p of 0 and a magazyn upu_p of 5 gives 5 for code "P". A negative
     * client value also falls through to the magazyn.
     */
    public static double getUpust(Klient k, Klimag g, String cena, int term) {
        double u = getUpust(k, cena, term);
        if (u > 0d) {
            return u;
        } else {
            return getUpust(g, cena, term);
        }
    }

}
