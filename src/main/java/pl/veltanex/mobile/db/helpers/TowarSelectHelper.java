/*
 * Reads product rows and related tables from SQLite, and answers per-product sales checks: units
 * of measure, stock records, client blocks, alcohol licence dates, dedicated goods, allowed
 * groups, track-and-trace and serial numbers. getTowar is the central loader, and several checks
 * read their flags from the Towar it returns, so its Cache entries are shared between calls.
 * isTowarDedykOk also caches its answers, keyed by product, client and warehouse. The list methods
 * at the end run isTowarSn and isTowarTaT for each GenericPozycja.
 */
package pl.veltanex.mobile.db.helpers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.veltanex.mobile.db.Params;
import pl.veltanex.mobile.db.entities.GenericPozycja;
import pl.veltanex.mobile.db.entities.Klient;
import pl.veltanex.mobile.db.entities.KlientKon;
import pl.veltanex.mobile.db.entities.Towar;
import pl.veltanex.mobile.db.entities.TowarJm;
import pl.veltanex.mobile.tools.Cache;
import pl.veltanex.mobile.tools.conv.StringUtil;

public class TowarSelectHelper {

    /**
     * Checks the Cache under "tow-entity-" plus the id first. On a miss it queries the one row by
     * _id and copies the columns by position, so the columns array and the getX indices must
     * change together. Only found rows are cached, so an unknown id returns null and is queried
     * again on every call.
     */
    public static Towar getTowar(SQLiteDatabase db, long id) {
        String key = "tow-entity-" + id;
        Cache cache = Cache.getCache();
        if (cache.containsKey(key)) {
            return (Towar) cache.get(key);

        }
        String[] columns = new String[]{"towar", "jm",
                "kod", "kod_2", "kod_3", "grupa", "vat",
                "to_produc", "cena_centr1", "cena_centr2", "cena_prom", "prom_od", "prom_do",
                "to_status", "pkwiu", "to_cemax", "to_ceminc", "to_papmax", "lupupro", "prom_key",
                "alk_kon", "cezakwr", "cenglob", "dedyk", "to_kontrce", "to_kg", "to_l", "to_cenewid",
                "cena_stala", "kod_4", "jm_nm", "to_notandt", "to_nouidz", "splitpay", "to_eurokod", "grupa_ad", "link",
                "to_ewid_sn", "w_kaucja"};
        String where = "_id = ?";
        String[] args = {String.valueOf(id)};
        Cursor c = null;
        try {
            c = db.query("towar", columns, where, args, null, null, null);
            if (c.moveToFirst()) {
                Towar towar = new Towar();
                towar.setIdTow(id);
                towar.setTowar(c.getString(0));
                towar.setJm(c.getString(1));
                towar.setKod(c.getString(2));
                towar.setKod2(c.getString(3));
                towar.setKod3(c.getString(4));
                towar.setGrupa(c.getString(5));
                towar.setVat(c.getDouble(6));
                towar.setToProduc(c.getString(7));
                towar.setCenaCentr1(c.getDouble(8));
                towar.setCenaCentr2(c.getDouble(9));
                towar.setCenaProm(c.getDouble(10));
                towar.setPromOd(c.getInt(11));
                towar.setPromDo(c.getInt(12));
                towar.setToStatus(c.getString(13));
                towar.setPkwiu(c.getString(14));
                towar.setToCeMax(c.getDouble(15));
                towar.setToCeMinc(c.getDouble(16));
                towar.setToPapmax(c.getDouble(17));
                towar.setLupupro(c.getString(18));
                towar.setPromKey(c.getInt(19));
                towar.setAlkKon(c.getString(20));
                towar.setCezakwr(c.getDouble(21));
                towar.setCenglob(c.getDouble(22));
                towar.setDedyk(c.getString(23));
                towar.setKontrce(c.getString(24));
                towar.setKg(c.getDouble(25));
                towar.setLitry(c.getDouble(26));
                towar.setCenewid(c.getDouble(27));
                towar.setCenaStala(c.getDouble(28));
                towar.setKod4(c.getString(29));
                towar.setJmNm(c.getString(30));
                towar.setNoTandt(c.getString(31));
                towar.setNoUidz(c.getString(32));
                towar.setSplitpay(c.getString(33));
                towar.setToEurokod(c.getString(34));
                towar.setGrupaAd(c.getString(35));
                towar.setLink(c.getString(36));
                towar.setToEwidSn(c.getString(37));
                towar.setWKaucja(c.getDouble(38));
                cache.put(key, towar);
                return towar;
            }
        } finally {
            // The finally block closes the cursor on every path, including the early return from
            // inside the found branch.
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /**
     * Uses the default view, which leaves out units whose sort_order is 10 or more.
     */
    public static List<TowarJm> getTowarJm(SQLiteDatabase db, long idTow) {
        return getTowarJm(db, idTow, false);
    }

    /**
     * Returns the product's units ordered by sort_order, then opa, then _id. The list is empty,
     * never null, when the product has no rows.
     */
    public static List<TowarJm> getTowarJm(SQLiteDatabase db, long idTow, boolean wszystkie) {
        String[] columns = new String[]{"_id", "jm", "opa", "kk", "sort_order"};
        String where = "id_tow = ?";
        String[] args = {String.valueOf(idTow)};
        Cursor c = null;
        try {
            c = db.query("towar_jm", columns, where, args, null, null, "sort_order, opa, _id");
            List<TowarJm> jml = new ArrayList<TowarJm>(2);
            while (c.moveToNext()) {

                TowarJm tj = new TowarJm();
                tj.setId(c.getLong(0));
                tj.setJm(c.getString(1));
                tj.setIdTow(idTow);
                tj.setOpa(c.getDouble(2));
                tj.setKk(c.getString(3));

                // The filter runs after mapping, so hidden rows are built and then dropped; with
                // sort_order values 5 and 12 and wszystkie false, only the unit with order 5 is
                // returned.
                if (wszystkie || c.getInt(4) < 10) {
                    jml.add(tj);
                }
            }
            return jml;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * True when towar_ewid has at least one row for this product and warehouse, or when the
     * product's kod3 equals KTW ignoring case.
     */
    public static boolean isTowarEwid(SQLiteDatabase db, long idTow, String magazyn) {
        String[] columns = new String[]{"count(*)"};
        String where = "id_tow = ? and magazyn = ?";
        String[] args = {String.valueOf(idTow), magazyn};
        Cursor c = null;
        try {
            c = db.query("towar_ewid", columns, where, args, null, null, null);
            // count(*) always yields exactly one row, so this branch is the one normally taken.
            if (c.moveToNext()) {
                Towar tow = getTowar(db, idTow);
                return c.getInt(0) > 0 || "KTW".equalsIgnoreCase(tow.getKod3());
            }
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }


    /**
     * True when blok_kli_tow has any row pairing this product with this client.
     */
    public static boolean isBlokKliTow(SQLiteDatabase db, long idTow, long idKli) {
        String[] columns = new String[]{"count(*)"};
        String where = "id_tow = ? and id_kli = ?";
        String[] args = {String.valueOf(idTow), String.valueOf(idKli)};
        Cursor c = null;
        try {
            c = db.query("blok_kli_tow", columns, where, args, null, null, null);
            if (c.moveToNext()) {
                return c.getInt(0) > 0;
            }
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Products with no alk_kon code, and unknown ids, pass. Otherwise the client's record for the
     * given point is used, falling back to point 0. Having no record at all fails the check.
     */
    public static boolean isAlkKonOK(SQLiteDatabase db, long idTow, long idKli, long idPkt) {
        Towar tow = getTowar(db, idTow);
        if (tow == null || !StringUtil.notNullnotEmpty(tow.getAlkKon())) {
            return true;
        }

        // Today's date as a yyyyMMdd integer, so later days compare as larger numbers and the
        // result can be compared directly with the stored limits.
        int dzis = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));

        KlientKon kkon = KlientSelectHelper.getKlientKon(db, idKli, idPkt);
        if (kkon == null) {
            kkon = KlientSelectHelper.getKlientKon(db, idKli, 0L);
        }
        if (kkon == null) {
            return false;
        }


        // Codes A, B and C each compare against their own field of KlientKon, inclusive of the
        // limit day. Any other code passes.
        if ("A".equals(tow.getAlkKon())) {
            return dzis <= kkon.getaOpl();
        }

        if ("B".equals(tow.getAlkKon())) {
            return dzis <= kkon.getbOpl();
        }

        if ("C".equals(tow.getAlkKon())) {
            return dzis <= kkon.getcOpl();
        }
        return true;
    }

    /**
     * The checks run in a fixed order: a product not marked "Y" passes, then a warehouse with
     * towded 1 passes, then a client whose symbol_o is MM or RM passes. Otherwise the result is
     * whether towar_dedyk has a row for this product and client. Every outcome is cached under the
     * product-client-warehouse key, so later table changes are not seen while that entry remains.
     */
    public static boolean isTowarDedykOk(SQLiteDatabase db, String magaz, long idTow, long idKli) {
        String keyTowDedykOk = "tow-dedyk-" + idTow + "-" + idKli + "-" + magaz;
        Cache cache = Cache.getCache();
        if (cache.containsKey(keyTowDedykOk)) {
            return (Boolean) cache.get(keyTowDedykOk);
        }
        Towar tow = TowarSelectHelper.getTowar(db, idTow);
        if (!"Y".equals(tow.getDedyk())) {
            cache.put(keyTowDedykOk, true);
            return true;
        }

        if (MagazSelectHelper.getMagaz(db, magaz).getTowded() == 1) {
            cache.put(keyTowDedykOk, true);
            return true;
        }

        Klient kli = KlientSelectHelper.getKlient(db, idKli);
        if (("MM".equals(kli.getSymbol_o())) || ("RM".equals(kli.getSymbol_o()))) {
            cache.put(keyTowDedykOk, true);
            return true;
        }


        String[] columns = new String[]{"_id"};
        String where = "id_tow = ? and id_kli = ?";
        String[] args = {String.valueOf(idTow), String.valueOf(idKli)};
        Cursor c = null;
        try {
            c = db.query("towar_dedyk", columns, where, args, null, null, null);
            if (c.moveToFirst()) {
                cache.put(keyTowDedykOk, true);
                return true;
            }
            cache.put(keyTowDedykOk, false);
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }


    /**
     * Splits paramValue on "_". Each entry matches the product's grupa either by case-insensitive
     * equality or through StringUtil.like after * is turned into %. For example, "AB*_CD" tests CD
     * by equality and AB% as a pattern. Any exception, such as a null grupa, is logged and gives
     * false. Unlike the variant below, an empty value has no allow-all shortcut.
     */
    public static boolean isTowarDozwoloneGrupy(SQLiteDatabase db, long idTow, String paramValue) {
        Towar tow = getTowar(db, idTow);
        String[] grupy = paramValue.split("_");
        if (grupy == null) {
            return false;
        }

        try {
            for (String str : grupy) {
                if (tow.getGrupa().equalsIgnoreCase(str)) {
                    return true;
                }
                if (StringUtil.like(tow.getGrupa(), str.replace("*", "%"))) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e("", "", e);
        }
        return false;
    }

    /**
     * Uses the same matching, but the list comes from the TOWARY_DOSTEPNE_GRUPY param, and a
     * missing or blank value allows every product.
     */
    public static boolean isTowarDozwoloneGrupy2(SQLiteDatabase db, long idTow) {
        Towar tow = getTowar(db, idTow);
        String paramValue = Params.getParamValue(db, Params.TOWARY_DOSTEPNE_GRUPY, "");
        if (paramValue == null || paramValue.trim().length() == 0) {
            return true;
        }

        String[] grupy = paramValue.split("_");
        if (grupy == null) {
            return false;
        }

        try {
            for (String str : grupy) {
                if (tow.getGrupa().equalsIgnoreCase(str)) {
                    return true;
                }
                if (StringUtil.like(tow.getGrupa(), str.replace("*", "%"))) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e("", "", e);
        }
        return false;
    }

    /**
     * True only when noTandt is exactly "N" and the product's group is on the GRUPY_TAT list. Any
     * other noTandt value, including null, gives false.
     */
    public static boolean isTowarTaT(SQLiteDatabase db, long idTow) {
        Towar tow = getTowar(db, idTow);
        if (!"N".equals(tow.getNoTandt())) {
            return false;
        }

        if (Params.isOnList(db, Params.GRUPY_TAT, tow.getGrupa(), true)) {
            return true;
        }

        return false;
    }

    /**
     * All three conditions must hold: the SN_USER param is on, the warehouse is on the SN_DOK
     * list, and the product's to_ewid_sn is "Y".
     */
    public static boolean isTowarSn(SQLiteDatabase db, long idTow, String magaz) {
        getTowar(db, idTow);
        boolean przyjecieDostawy = Params.isParamValue(db, Params.SN_USER, false);
        boolean naLiscie = Params.isOnList(db, Params.SN_DOK, magaz, false);
        if (!przyjecieDostawy) {
            return false;
        }
        if (!naLiscie) {
            return false;
        }

        if (!"Y".equals(getTowar(db, idTow).getToEwidSn())) {
            return false;
        }
        return true;
    }

    /**
     * True as soon as any position is serial-tracked in this warehouse; an empty list gives false.
     */
    public static boolean isSn(SQLiteDatabase db, ArrayList<GenericPozycja> pozycje, String mag) {
        for (GenericPozycja pozycja : pozycje) {
            if (isTowarSn(db, pozycja.getIdTow(), mag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Warehouse "M" always passes. Otherwise the first serial-tracked position whose serial data
     * is not valid fails the whole list. An empty list passes.
     */
    public static boolean isSnOk(SQLiteDatabase db, ArrayList<GenericPozycja> pozycje, String mag) {
        if ("M".equals(mag)) {
            return true;
        }
        for (GenericPozycja pozycja : pozycje) {
            if (isTowarSn(db, pozycja.getIdTow(), mag) && !pozycja.isSnValid()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps the input order. Because || short-circuits, isTowarSn is not evaluated for a position
     * already matched by isTowarTaT.
     */
    public static List<GenericPozycja> getTatAndSnPoz(SQLiteDatabase db, ArrayList<GenericPozycja> pozycje, String mag) {
        List<GenericPozycja> pozTatOrSn = new ArrayList<GenericPozycja>();
        for (GenericPozycja poz : pozycje) {
            if (isTowarTaT(db, poz.getIdTow()) || isTowarSn(db, poz.getIdTow(), mag)) {
                pozTatOrSn.add(poz);
            }
        }
        return pozTatOrSn;
    }
}
