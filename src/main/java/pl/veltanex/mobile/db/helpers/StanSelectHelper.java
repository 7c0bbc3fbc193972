/*
 * Reads stock values for one item in one warehouse from the stan table, one column per method,
 * matching rows on id_tow and magazyn. Every method except getDroga stores a found value in the
 * shared Cache from Cache.getCache(), under a key built from a column-specific prefix, the
 * warehouse and the item id, so later calls skip the query. A missing row returns a fallback (0,
 * or a single space for the status) that is not cached, so it is looked up again on every call.
 */
package pl.veltanex.mobile.db.helpers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import pl.veltanex.mobile.tools.Cache;

/**
 * stan odczyt
 */
public class StanSelectHelper {

    /**
     * pobiera stan towaru
     *
     * @param db               SQLiteDatabase
     * @param magazyn          String
     * @param idTow            long
     * @return double
     */
    public static double getStanMag(SQLiteDatabase db, String magazyn, long idTow) {

        // Each method uses its own key prefix, so the stock, reservation, threshold, status and
        // purchase values for the same item and warehouse never share an entry. A cached value is
        // returned without a query for as long as the entry stays in the cache.
        final String CACHE_KEY = "stan-ilosc-" + magazyn + "-" + idTow;
        Cache cache = Cache.getCache();
        if (cache.containsKey(CACHE_KEY)) {
            // The cast relies on a Double having been stored under this key, which the put below
            // does by autoboxing the double.
            return (Double) cache.get(CACHE_KEY);
        }

        Cursor c = null;
        try {
            c = db.query("stan", new String[]{"stan_mag"}, "id_tow = ? and magazyn = ?", new String[]{String.valueOf(idTow), magazyn}, null, null, null);
            if (c.moveToFirst()) {
                double v = c.getDouble(0);
                cache.put(CACHE_KEY, v);
                return v;
            }
            // A missing row counts as zero stock here. It is not cached, so an item without a stan
            // row costs one query per call.
            return 0d;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * pobiera rezerwacje towaru
     *
     * @param db               SQLiteDatabase
     * @param magazyn          String
     * @param idTow            long
     * @return double
     */
    public static double getRezerwacja(SQLiteDatabase db, String magazyn, long idTow) {

        // Reads the reserved quantity from the rezerw column, cached under its own prefix, with
        // the same uncached 0 fallback for a missing row.
        final String CACHE_KEY = "stan-rez-" + magazyn + "-" + idTow;
        Cache cache = Cache.getCache();
        if (cache.containsKey(CACHE_KEY)) {
            return (Double) cache.get(CACHE_KEY);
        }

        Cursor cursor = null;
        try {
            cursor = db.query("stan", new String[]{"rezerw"}, "id_tow = ? and magazyn = ?",
                    new String[]{String.valueOf(idTow), magazyn}, null, null, null);
            if (cursor.moveToFirst()) {
                double value = cursor.getDouble(0);
                cache.put(CACHE_KEY, value);
                return value;
            }
            return 0d;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * pobiera prog stc_treshold towaru
     *
     * @param db               SQLiteDatabase
     * @param magazyn          String
     * @param idTow            long
     * @return double
     */
    public static double getMaxEcl(SQLiteDatabase db, String magazyn, long idTow) {

        // Reads stc_treshold under the maxecl prefix; a missing row returns 0 and leaves the cache
        // untouched.
        final String CACHE_KEY = "stan-maxecl-" + magazyn + "-" + idTow;
        Cache cache = Cache.getCache();
        if (cache.containsKey(CACHE_KEY)) {
            return (Double) cache.get(CACHE_KEY);
        }

        Cursor cursor = null;
        try {
            cursor = db.query("stan", new String[]{"stc_treshold"}, "id_tow = ? and magazyn = ?",
                    new String[]{String.valueOf(idTow), magazyn}, null, null, null);
            if (cursor.moveToFirst()) {
                double value = cursor.getDouble(0);
                cache.put(CACHE_KEY, value);
                return value;
            }
            return 0d;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    
    /**
     * pobiera status towaru
     *
     * @param db               SQLiteDatabase
     * @param magazyn          String
     * @param idTow            long
     * @return String
     */
    public static String getStcStatusEs(SQLiteDatabase db, String magazyn, long idTow) {

        final String CACHE_KEY = "stan-StcStatusEs-" + magazyn + "-" + idTow;
        Cache cache = Cache.getCache();
        if (cache.containsKey(CACHE_KEY)) {
            return (String) cache.get(CACHE_KEY);
        }

        Cursor cursor = null;
        try {
            cursor = db.query("stan", new String[]{"stc_status_es"}, "id_tow = ? and magazyn = ?",
                    new String[]{String.valueOf(idTow), magazyn}, null, null, null);
            if (cursor.moveToFirst()) {
                // A NULL column makes getString return null, which is returned instead of the
                // default; only a missing row gives the single space.
                String value = cursor.getString(0);
                cache.put(CACHE_KEY, value);
                return value;
            }
            return " ";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

        /**
         * Reads st_cenamin, cached under the zakup prefix, returning 0 when the item has no row
         * for this warehouse.
         */
        public static double getZakup(SQLiteDatabase db, String magazyn, long idTow) {

        final String CACHE_KEY = "stan-zakup-" + magazyn + "-" + idTow;
        Cache cache = Cache.getCache();
        if (cache.containsKey(CACHE_KEY)) {
            return (Double) cache.get(CACHE_KEY);
        }

        Cursor cursor = null;
        try {
            cursor = db.query("stan", new String[]{"st_cenamin"}, "id_tow = ? and magazyn = ?",
                    new String[]{String.valueOf(idTow), magazyn}, null, null, null);
            if (cursor.moveToFirst()) {
                double value = cursor.getDouble(0);
                cache.put(CACHE_KEY, value);
                return value;
            }
            return 0d;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * pobiera dane o dostawach
     *
     * @param db       SQLiteDatabase
     * @param magazyn  String
     * @param idTow    long
     * @return pair ilosc oraz data dostawy
     */
    public static Pair<Double, String> getDroga(SQLiteDatabase db, String magazyn, long idTow) {
        Cursor cursor = null;
        try {
            cursor = db.query("stan", new String[]{"stc_on_way", "stc_next_deliv"}, "id_tow = ? and magazyn = ?",
                    new String[]{String.valueOf(idTow), magazyn}, null, null, null);

            if (cursor.moveToFirst()) {
                double qty = cursor.getDouble(0);
                String date = cursor.getString(1);
                // The pair is returned only when the quantity is positive and the delivery string
                // is 8 characters long after trimming; the untrimmed string is what goes into the
                // pair. Every other case, including a missing row, gives null, and nothing is
                // cached, so each call runs the query.
                if (qty > 0 && date != null && date.trim().length() == 8) {
                    return new Pair<Double, String>(qty, date);
                }
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
