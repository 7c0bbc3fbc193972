/*
 * Reads every akprod row that belongs to one id_mio and maps each row into an AkProd, returning an
 * empty list when there are none. The getX indices follow the order of the column array, so adding
 * or moving a column means shifting them as well. The cursor is closed in finally even when a read
 * fails.
 */
package pl.veltanex.mobile.db.helpers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import pl.veltanex.mobile.db.entities.AkProd;

public class AkProdSelectHelper {

    public static List<AkProd> getAkProd(SQLiteDatabase db, long idMio) {
        final String akOfIdMio = "id_mio = ?";
        Cursor dbCursor = null;
        try {
            // No ordering is requested, so the list follows the order in which SQLite returns the
            // rows.
            dbCursor = db.query("akprod",
                    new String[] {
                            "id_mio",
                            "_id",
                            "grupa",
                            "producent",
                            "symbol_ak",
                            "pozostalo"
                    },
                    akOfIdMio,
                    new String[] {String.valueOf(idMio)},
                    null, null, null);

            List<AkProd> aks = new ArrayList<AkProd>();
            while (dbCursor.moveToNext()) {
                AkProd ak = new AkProd();
                ak.setIdMio(dbCursor.getLong(0));
                ak.setId(dbCursor.getLong(1));
                ak.setGrupa(dbCursor.getString(2));
                ak.setProducent(dbCursor.getString(3));
                ak.setSymbolAk(dbCursor.getString(4));
                ak.setPozostalo(dbCursor.getDouble(5));
                aks.add(ak);
            }

            return aks;
        } finally {
            if (dbCursor != null) dbCursor.close();
        }
    }
}
