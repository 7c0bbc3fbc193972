/*
 * Loads the entries of one named dictionary from the slownik table, in lp order.
 */
package pl.veltanex.mobile.db.helpers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import pl.veltanex.mobile.db.entities.Slownik;

/**
 * slownik odczyt
 */
public class SlownikSelectHelper {


    /**
     * pobiera slownik
     *
     * @param db SQLiteDatabase
     * @param slownikName String
     * @return lista pozycji slownika
     */
    public static List<Slownik> getSlownik(SQLiteDatabase db, String slownikName) {
        Cursor c = null;
        try {
            // The lp > 0 condition drops entries whose lp is 0 or negative, and sorting by lp
            // ascending fixes the list order. An unknown name gives an empty list, never null.
            c = db.query("slownik", new String[]{"kod", "opis", "lp"}, "slownik = ? and lp>0", new String[]{slownikName}, null, null, "lp ASC");
            List<Slownik> list = new ArrayList<Slownik>();
            while (c.moveToNext()) {

                Slownik s = new Slownik();
                // slownik is set from the argument, because that column is not part of the
                // projection.
                s.setSlownik(slownikName);
                s.setKod(c.getString(0));
                s.setOpis(c.getString(1));
                s.setLp(c.getInt(2));
                list.add(s);
            }
            return list;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
