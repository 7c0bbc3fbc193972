/*
 * Reads records from the kw table, each identified by the pair (numer, rok). The two range lookups
 * return (numer, rok) pairs ordered latest year and number first and are not cached. getKw maps
 * one row to a Kw and keeps it in the shared Cache under a key built from numer and rok. Cursors
 * are closed in finally blocks on every path.
 */
package pl.veltanex.mobile.db.helpers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import pl.veltanex.mobile.db.entities.Kw;
import pl.veltanex.mobile.tools.Cache;

public class KwSelectHelper {

    /**
     * Applies the same rule as KpSelectHelper.getKpOd: later numbers in the given year plus every
     * row of a later year. Pair.first is numer and Pair.second is rok.
     */
    public static List<Pair<Long, Long>> getKwOd(SQLiteDatabase db, long od, long rok) {
        Cursor cursor = null;
        try {
            cursor = db.query("kw",
                    new String[]{"numer", "rok"},
                    "(numer > ? and rok = ?) or rok > ?",
                    new String[]{String.valueOf(od), String.valueOf(rok), String.valueOf(rok)},
                    null,
                    null,
                    "rok desc, numer desc"
            );
            List<Pair<Long, Long>> kwList = new ArrayList<Pair<Long, Long>>();
            while (cursor.moveToNext()) {
                kwList.add(new Pair<Long, Long>(cursor.getLong(0), cursor.getLong(1)));
            }
            return kwList;
        } finally {
            if (cursor != null) cursor.close();
        }
    }


    /**
     * Returns the Kw for (numer, rok), or null. Only found rows are cached, so a missing pair
     * queries again on each call, while a cache hit returns the stored object without reading the
     * table.
     */
    public static Kw getKw(SQLiteDatabase db, long numer, long rok) {
        String cacheKey = "kw-entity-"+numer+"-"+rok;
        Cache cache = Cache.getCache();
        if(cache.containsKey(cacheKey)){
            return (Kw) cache.get(cacheKey);
        }

        Cursor cursor = null;
        try {
            cursor = db.query("kw",
                    new String[]{"numer", "rok", "id_kli", "label_kli", "czas", "data", "wartosc", "wyslane", "dodatki", "tytul"},
                    "numer = ? and rok = ?",
                    new String[]{String.valueOf(numer), String.valueOf(rok)},
                    null,
                    null,
                    null
            );
            if (cursor.moveToFirst()) {
                Kw kw = new Kw();
                // numer and rok are taken from the arguments, which the filter guarantees equal
                // columns 0 and 1.
                kw.setNumer(numer);
                kw.setRok(rok);
                kw.setIdKli(cursor.getLong(2));
                kw.setKlientLabel(cursor.getString(3));
                kw.setCzas(cursor.getLong(4));
                kw.setData(cursor.getInt(5));
                kw.setWartosc(cursor.getDouble(6));
                // Only a stored 1 counts as sent.
                kw.setWyslane(cursor.getLong(7) == 1);
                kw.setDodatki(cursor.getString(8));
                kw.setTytul(cursor.getString(9));
                cache.put(cacheKey, kw);
                return kw;
            }
            return null;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Uses the same inclusive range as getKpOdDo on the combined key rok*10000 + numer. For
     * example, od 1, rokOd 2, doo 50 and rokDo 2 give bounds 20001 and 20050, which select numbers
     * 1 to 50 of year 2. Both bounds are also written to the debug log.
     */
    public static List<Pair<Long, Long>> getKwOdDo(SQLiteDatabase db, long od, long rokOd, long doo, long rokDo) {
        Cursor cursor = null;
        try {

            long oo = rokOd * 10000 + od;
            Log.d("od",String.valueOf(oo));
            long dd = rokDo * 10000 + doo;
            Log.d("do", String.valueOf(dd));
            // CAST converts the string-bound limits to integers so the comparison with the
            // computed key is numeric.
            cursor = db.query("kw",
                    new String[]{"numer", "rok", "((10000*rok)+numer)"},
                    "((10000*rok)+numer) between CAST( ? AS INTEGER ) and CAST( ? AS INTEGER )",
                    new String[]{String.valueOf(oo), String.valueOf(dd)},
                    null,
                    null,
                    "rok desc, numer desc"
            );
            List<Pair<Long, Long>> kwList = new ArrayList<Pair<Long, Long>>();
            while (cursor.moveToNext()) {
                kwList.add(new Pair<Long, Long>(cursor.getLong(0), cursor.getLong(1)));
            }
            return kwList;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }


}
