/*
 * Reads klient_pn rows, either one client's entry by id_kli or the id_kli of every row. Only the
 * full list is kept in the shared Cache, under "getAllKlientpn". After the first call, later calls
 * return that same list instance without querying.
 */
package pl.veltanex.mobile.db.helpers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import pl.veltanex.mobile.db.entities.KlientPn;
import pl.veltanex.mobile.tools.Cache;

public class KlientPnSelectHelper {
	
	public static KlientPn getKlientPn(SQLiteDatabase db, long idKli) {
		Cursor c = null;
		try {
			c = db.query(
					"klient_pn",
					new String[] { "id_kli", "dataod", "datado", "procent_splaty" },
					"id_kli = ?", new String[] { String.valueOf(idKli) }, null, null,
					null);
			// If id_kli repeats, only the first matching row is used; no match gives null.
			if (c.moveToFirst()) {
				KlientPn k = new KlientPn();
				k.setIdKli(c.getLong(0));
				k.setDataod(c.getInt(1));
				k.setDatado(c.getInt(2));
				k.setProcentSplaty(c.getDouble(3));
				return k;
			}
			return null;
		} finally {
			if (c != null)
				c.close();
		}
	}
	
	@SuppressWarnings("unchecked")
	public static List<Long> getAllKlientPn(SQLiteDatabase db) {
		
		Cache cache = Cache.getCache();
		
		// The cached list is returned as is, so rows added to klient_pn later are not seen while
		// the entry stays. Changes a caller makes to the list show up for every later caller.
		if (cache.containsKey("getAllKlientpn")) {
			return (List<Long>) cache.get("getAllKlientpn");
		}
		
		Cursor c = null;
		try {
			c = db.query(
					"klient_pn",
					new String[] { "id_kli", "dataod", "datado", "procent_splaty" },
					null, null, null, null,
					null);
			
			List<Long> result = new ArrayList<Long>();
			
			long idKli = 0L;
			 
			while (c.moveToNext()) {
				idKli = c.getLong(0);
				// Ids keep the table's scan order, and duplicates are kept.
				result.add(idKli);
			}
			
			// An empty table caches an empty list as well, so it is not queried again.
			cache.put("getAllKlientpn", result);
			
			return result;
		} finally {
			if (c != null)
				c.close();
		}
		
	}

}
