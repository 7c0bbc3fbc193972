/*
 * Loads the detail_col value of every ad_details row for one id_mio and groups the values into a
 * map keyed by ad_id, with one list per ad; when there are no rows the map is empty. Rows arrive
 * ordered by ad_id, but the HashMap itself keeps no key order. The cursor is closed in finally,
 * also when the query or a read fails.
 */
package pl.veltanex.mobile.db.helpers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdSelectHelper {

    public static Map<Long, List<String>> getAd(SQLiteDatabase db, long idMio) {
        final String adOfIdMio = "id_mio = ?";
        Cursor dbCursor = null;
        try {
            dbCursor = db.query("ad_details",
                    new String[] {
                            "ad_id",
                            "detail_col"
                    },
                    adOfIdMio,
                    new String[] {String.valueOf(idMio)},
                    null, null, "ad_id");

            Map<Long, List<String>> details = new HashMap<Long, List<String>>();
            while (dbCursor.moveToNext()) {
                Long ad = dbCursor.getLong(0);
                String detail = dbCursor.getString(1);
                // The first row of an ad creates its list, and later rows of that ad are appended
                // in cursor order.
                if(details.containsKey(ad)) {
                    details.get(ad).add(detail);
                } else {
                    List<String> lok = new ArrayList<String>();
                    lok.add(detail);
                    details.put(ad, lok);
                }
            }

            return details;
        } finally {
            if (dbCursor != null) dbCursor.close();
        }
    }
}
