/*
 * Reads one fakturan row by id into a Fakturan and keeps each found object in the shared Cache
 * under "fakturan-id-" plus the id.
 */
package pl.veltanex.mobile.db.helpers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import pl.veltanex.mobile.db.entities.Fakturan;
import pl.veltanex.mobile.tools.Cache;

public class FakturanSelectHelper {
	
	public static Fakturan getFakturan(SQLiteDatabase db, long id) {
		Cursor c = null;
		try {

            String key = "fakturan-id-" + id;
            Cache cache = Cache.getCache();
            if (cache.containsKey(key)) {
                // A cache hit skips the database, so later changes to that row are not seen while
                // the entry remains.
                return (Fakturan) cache.get(key);
            }

			c = db.query(
					"fakturan",
					new String[] { "_id", "id_kli", "data", "termin", "kasa",
							"wart_zl", "nr_dok", "typ", "splitpay" },
					"_id = ?", new String[] { String.valueOf(id)}, null, null,
					null);

			if (c.moveToFirst()) {
				Fakturan fak = new Fakturan();
				fak.setId(id);
				// Column 0 (_id) is not read; the id comes from the parameter.
				fak.setIdKli(c.getLong(1));
				fak.setData(c.getInt(2));
				fak.setTermin(c.getInt(3));
				fak.setKasa(c.getDouble(4));
				fak.setWartZl(c.getDouble(5));
				fak.setNrDok(c.getString(6));
				fak.setTyp(c.getString(7));
				fak.setSplitpay(c.getString(8));

                cache.put(key, fak);
                return fak;
			}
			// Missing rows are not cached, so every call for an unknown id queries again.
			return null;

		} finally {
			if (c != null)
				c.close();
		}
	}

}
