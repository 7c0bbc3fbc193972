/*
 * Loads customer rows from the kliento table and harm rows for one customer and warehouse, keeping
 * each result in the shared Cache under string keys built from the lookup values. Each method
 * checks the cache first and queries the database only on a miss. It then copies the columns into
 * an entity by position, so each projection's order and its getter indices must stay aligned. A
 * customer found by _id is cached under both its _id key and its id_mio key, so a later
 * getKlientoIdMio call for the same row is answered without a query.
 */
package pl.veltanex.mobile.db.helpers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import pl.veltanex.mobile.db.entities.Harm;
import pl.veltanex.mobile.db.entities.Kliento;
import pl.veltanex.mobile.tools.Cache;

public class KlientoSelectHelper {

    /**
     * Returns the customer whose _id equals id, or null when no row matches. A null result is not
     * cached, so a missing id queries the database again on every call.
     */
    public static Kliento getKlientoId(SQLiteDatabase db, long id) {
        String cacheKey = "klio-entity-id-"+id;
        Cache cache = Cache.getCache();
        if(cache.containsKey(cacheKey)){
            return ((Kliento) (cache.get(cacheKey)));
        }
        Cursor cursor = null;
        try {
            // Seventeen columns are listed, and getters below read them by positions 0 to 16, so
            // adding or reordering a column means shifting every index after it.
            cursor = db.query("kliento",
                    new String[]{"_id", "id_mio", "id_kli", "nazwisko", "ulica", "pna", "miasto", "telefon", "baza_d4g", "lokalizacja", "neg_cmi", "neg_mn", "neg_nowy", "k_siec", "cdpmp", "fid", "k_idsap"},
                    "_id = ?",
                    new String[]{String.valueOf(id)},
                    null,
                    null,
                    null
            );
            // Only the first row is read; any further rows matching the filter are ignored.
            if (cursor.moveToFirst()) {
                Kliento kli = new Kliento();

                kli.setId(cursor.getLong(0));
                kli.setIdMio(cursor.getLong(1));
                kli.setIdKli(cursor.getLong(2));
                kli.setNazwisko(cursor.getString(3));
                kli.setUlica(cursor.getString(4));
                kli.setPna(cursor.getString(5));
                kli.setMiasto(cursor.getString(6));
                kli.setTelefon(cursor.getString(7));
                kli.setBazaD4G(cursor.getDouble(8));
                kli.setLokalizacja(cursor.getString(9));
                kli.setNegCmi(cursor.getDouble(10));
                kli.setNegMn(cursor.getDouble(11));
                kli.setNegNowy(cursor.getString(12));
                kli.setSiec(cursor.getString(13));
                kli.setCdPmp(cursor.getLong(14));
                kli.setFid(cursor.getString(15));
                kli.setKodSap(cursor.getString(16));
                cache.put(cacheKey, kli);
                // This second entry uses the same key format that getKlientoIdMio checks, so a
                // later lookup by id_mio for this customer hits the cache instead of querying.
                cache.put("klio-entity-idMio-"+kli.getIdMio(), kli);
                return kli;
            }
            return null;
        } finally {
            // Closing in finally releases the cursor on the found and not-found return paths and
            // when a getter throws.
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Uses the same mapping as getKlientoId but filters on id_mio. It stores the result only under
     * the id_mio key, so a following getKlientoId call for the same row still queries the table.
     */
    public static Kliento getKlientoIdMio(SQLiteDatabase db, long id_mio) {
        String cacheKey = "klio-entity-idMio-"+id_mio;
        Cache cache = Cache.getCache();
        if(cache.containsKey(cacheKey)){
            return ((Kliento) (cache.get(cacheKey)));
        }
        Cursor cursor = null;
        try {
            // The column list and positions must match getKlientoId exactly, since both copy into
            // Kliento with the same indices.
            cursor = db.query("kliento",
                    new String[]{"_id", "id_mio", "id_kli", "nazwisko", "ulica", "pna", "miasto", "telefon", "baza_d4g", "lokalizacja", "neg_cmi", "neg_mn", "neg_nowy", "k_siec", "cdpmp", "fid", "k_idsap"},
                    "id_mio = ?",
                    new String[]{String.valueOf(id_mio)},
                    null,
                    null,
                    null
            );
            if (cursor.moveToFirst()) {
                Kliento kli = new Kliento();

                kli.setId(cursor.getLong(0));
                kli.setIdMio(cursor.getLong(1));
                kli.setIdKli(cursor.getLong(2));
                kli.setNazwisko(cursor.getString(3));
                kli.setUlica(cursor.getString(4));
                kli.setPna(cursor.getString(5));
                kli.setMiasto(cursor.getString(6));
                kli.setTelefon(cursor.getString(7));
                kli.setBazaD4G(cursor.getDouble(8));
                kli.setLokalizacja(cursor.getString(9));
                kli.setNegCmi(cursor.getDouble(10));
                kli.setNegMn(cursor.getDouble(11));
                kli.setNegNowy(cursor.getString(12));
                kli.setSiec(cursor.getString(13));
                kli.setCdPmp(cursor.getLong(14));
                kli.setFid(cursor.getString(15));
                kli.setKodSap(cursor.getString(16));
                cache.put(cacheKey, kli);
                return kli;
            }
            return null;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Returns the harm rows for one customer and warehouse (magazyn), ordered by data_od then
     * data_do. The list is cached even when empty, so a pair with no rows is queried only once.
     */
    public static List<Harm> getHarm(SQLiteDatabase db, long id_mio, String mag){
        // The key combines both filters. For example, id_mio 7 and mag "A" give
        // harm-entity-idMio-7-A, so each customer and warehouse pair gets its own entry.
        String cacheKey = "harm-entity-idMio-"+id_mio+"-"+mag;
        Cache cache = Cache.getCache();
        if(cache.containsKey(cacheKey)){
            return (List<Harm>) cache.get(cacheKey);
        }
        List<Harm> harms = new ArrayList<Harm>();
        Cursor cursor = null;
        try{
            cursor = db.query("harm",
                    new String[]{"_id", "id_mio", "magazyn", "dni", "data_od", "data_do"},
                    "id_mio = ? and magazyn = ?",
                    new String[]{String.valueOf(id_mio), mag},
                    null,
                    null,
                    " data_od, data_do"
            );
            while(cursor.moveToNext()){
                Harm harm = new Harm();
                harm.setId(cursor.getLong(0));
                harm.setIdMio(cursor.getLong(1));
                harm.setMagazyn(cursor.getString(2));
                harm.setDni(cursor.getString(3));
                harm.setDataOd(cursor.getInt(4));
                harm.setDataDo(cursor.getInt(5));
                harms.add(harm);
            }
            // The list is stored only after every row has been read. If the query or a getter
            // throws, nothing is cached and the exception propagates after the cursor is closed.
            cache.put(cacheKey, harms);
        }finally {
            if(cursor != null) cursor.close();
        }
        return harms;
    }


}
