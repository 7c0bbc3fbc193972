/*
 * Loads the pd_kom messages for one idKli/idMio pair into PdKom objects and keeps the list in the
 * shared Cache, so later calls for the same pair skip the database.
 */
package pl.veltanex.mobile.db.helpers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import pl.veltanex.mobile.db.entities.PdKom;
import pl.veltanex.mobile.tools.Cache;

public class PdKomSelectHelper {

    public static ArrayList<PdKom> getPdKom(SQLiteDatabase db, long idKli, long idMio) {
        // The key holds both ids, e.g. idKli 7 and idMio 3 give "pdkom-entity-list-7-3", so each
        // pair is cached on its own.
        String key = "pdkom-entity-list-" + idKli + "-" + idMio;
        Cache cache = Cache.getCache();
        if (cache.containsKey(key)) {
            ArrayList<PdKom> l = (ArrayList<PdKom>) cache.get(key);
            // If the key is present but its value is null, a new empty list is returned and is not
            // stored back.
            if (l == null) {
                l = new ArrayList<PdKom>();
            }
            return l;
        }
        Cursor cursor = null;
        try {
            // Rows are sorted by lp, with _id breaking ties, and the columns are read below by
            // index in this select order.
            cursor = db.query("pd_kom",
                    new String[]{"_id", "lp", "komunikat"},
                    " id_kli=? and id_mio=?",
                    new String[]{
                            String.valueOf(idKli), String.valueOf(idMio)
                    },
                    null, null,
                    "lp, _id");
            ArrayList<PdKom> lista = new ArrayList<PdKom>();
            PdKom pdKom;
            while (cursor.moveToNext()) {
                pdKom = new PdKom();
                pdKom.setId(cursor.getLong(0));
                pdKom.setLp(cursor.getLong(1));
                pdKom.setKomunikat(cursor.getString(2));
                pdKom.setIdKli(idKli);
                pdKom.setIdMio(idMio);
                lista.add(pdKom);
            }
            // The list is cached even when empty, so a pair with no rows is not queried again.
            cache.put(key, lista);
            return lista;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
