package pl.veltanex.mobile.db.helpers;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import pl.veltanex.mobile.db.entities.GenericPozycja;

public class TatHelper {

    /**
     * czy jakis towar z TaT ?
     * @param db SQLiteDatabase
     * @param pozycje ArrayList<GenericPozycja>
     * @return boolean
     */
    public static boolean isTat(SQLiteDatabase db, ArrayList<GenericPozycja> pozycje) {
        // Stops at the first TaT item. An empty list gives false.
        for (GenericPozycja pozycja : pozycje) {
            if (TowarSelectHelper.isTowarTaT(db, pozycja.getIdTow())) {
                return true;
            }
        }
        return false;
    }

    /**
     * czy zamowienie ma TAT i czy moze byc zapisywane
     * @param db SQLiteDatabase
     * @param pozycje ArrayList<GenericPozycja>
     * @param typDok String
     * @return boolean
     */
    public static boolean isTatOk(SQLiteDatabase db, ArrayList<GenericPozycja> pozycje, String typDok) {
        // Documents of type "M" are always accepted without checking their items.
        if ("M".equals(typDok)) return true;
        for (GenericPozycja pozycja : pozycje) {
            // Only TaT items must pass isTatValid. An empty list gives true.
            if (TowarSelectHelper.isTowarTaT(db, pozycja.getIdTow())) {
                if (!pozycja.isTatValid()) {
                    return false;
                }
            }
        }
        return true;
    }

}
