/*
 * Loads every podpowiedzi_cs row as a PodpowiedzCS and caches the list under one fixed key in the
 * shared Cache. On a cache hit, the jestNaDok and juzBylKomunikat flags of each listed object are
 * set back to false before the list is returned, so flags set during an earlier use do not carry
 * over.
 */
package pl.veltanex.mobile.db.helpers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import pl.veltanex.mobile.db.entities.PodpowiedzCS;
import pl.veltanex.mobile.tools.Cache;

public class PodpowiedzCsSelectHelper {

    public static ArrayList<PodpowiedzCS> getPodpowiedziCS(SQLiteDatabase db) {
        String key = "podpcs-entity-list";
        Cache cache = Cache.getCache();
        // On a hit the query is skipped, and the returned list is the one held under the key,
        // after its flags are reset.
        if (cache.containsKey(key)) {
            ArrayList<PodpowiedzCS> l = (ArrayList<PodpowiedzCS>) cache.get(key);
            if (l == null) {
                l = new ArrayList<PodpowiedzCS>();
            }
            for (PodpowiedzCS podpowiedzCS : l) {
                podpowiedzCS.setJestNaDok(false);
                podpowiedzCS.setJuzBylKomunikat(false);
            }
            return l;
        }
        Cursor cursor = null;
        try {
            // There is no filter and no ordering, so all rows are loaded in the order SQLite
            // returns them.
            cursor = db.query("podpowiedzi_cs",
                    new String[]{"_id", "poprzednik", "nastepnik", "komunikat"},
                    null,
                    null,
                    null, null, null);
            ArrayList<PodpowiedzCS> lista = new ArrayList<PodpowiedzCS>();
            PodpowiedzCS podpowiedzCS;
            while (cursor.moveToNext()) {
                podpowiedzCS = new PodpowiedzCS();
                podpowiedzCS.setId(cursor.getLong(0));
                podpowiedzCS.setPoprzednik(cursor.getString(1));
                podpowiedzCS.setNastepnik(cursor.getString(2));
                podpowiedzCS.setKomunikat(cursor.getString(3));
                lista.add(podpowiedzCS);
            }
            // The list is cached even when empty, so every later call takes the cache branch
            // above.
            cache.put(key, lista);
            return lista;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
