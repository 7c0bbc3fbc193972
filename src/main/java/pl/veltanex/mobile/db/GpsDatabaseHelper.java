/*
 * Stores the last known GPS position of a client, or of a client site when id_mio is positive, as
 * a text "lat;lon;accuracy;provider". The position is written both to the lokalizacja_gps table
 * and onto the matching kliento or klient row, in one transaction. isDoWyslania reports whether
 * any lokalizacja_gps rows are waiting, and clearLokalizacjaGPS removes them. The transaction
 * wrappers let callers group that clearing with other work on the same database, which comes from
 * the shared DatabaseHelper instance.
 */
package pl.veltanex.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.location.Location;
import android.util.Log;

import pl.veltanex.mobile.tools.Cache;

/**
 * Klasa pomocnicza do operacji na lokalizacji GPS.
 *
 */
public class GpsDatabaseHelper {
    private static final String LOKALIZACJA_GPS_INSERT = "insert into lokalizacja_gps(id_kli, id_mio, lokalizacja) values (?,?,?)";
    private DatabaseHelper dbh;
    private SQLiteDatabase db;
    private SQLiteStatement insertLokStmt;

    /**
     * The insert statement is compiled only when precompiledQueries is true; insertLokalizacjaGPS
     * binds to it, so it needs an instance built with true that has not been released.
     */
    public GpsDatabaseHelper(Context context, boolean precompiledQueries) {
        dbh = DatabaseHelper.getInstance(context);
        db = dbh.getDB();
        if (precompiledQueries) {
            insertLokStmt = db.compileStatement(LOKALIZACJA_GPS_INSERT);
        }
    }

    public void insertLokalizacjaGPS(long id_kli, long id_mio, Location l) {
        try {
            db.beginTransaction();
            try {
                // Example: latitude 52.1, longitude 21.0, accuracy 5.0 and provider gps give
                // "52.1;21.0;5.0;gps".
                String lokalizacjaGPS = "" + l.getLatitude() + ";" + l.getLongitude() + ";" + l.getAccuracy() + ";" + l.getProvider();
                // Deleting before inserting leaves exactly one lokalizacja_gps row for this
                // (id_kli, id_mio) pair after a successful call.
                db.delete("lokalizacja_gps", "id_kli = ? and id_mio = ?", new String[]{Long.toString(id_kli), Long.toString(id_mio)});
                insertLokStmt.bindLong(1, id_kli);
                insertLokStmt.bindLong(2, id_mio);
                insertLokStmt.bindString(3,lokalizacjaGPS);
                insertLokStmt.execute();
                // A positive id_mio updates the kliento row matching both ids; zero or a negative
                // value updates the klient row whose _id is id_kli. A zero update count is only
                // logged, and the transaction still commits.
                if (id_mio > 0) {
                    // zapisz na kliento
                    ContentValues cv = new ContentValues(1);
                    cv.put("lokalizacja",lokalizacjaGPS);
                    int wynik = db.update("kliento",cv,"id_mio = ? and id_kli = ?",new String [] {String.valueOf(id_mio),String.valueOf(id_kli)});
                    if (wynik==0) {
                        Log.e("save_Gps","nie zapisano ? - ko");
                    }
                    else {
                        Log.e("save_Gps","zapisano - ko");
                    }
                }
                else {
                    // zapisz na klient
                    ContentValues cv = new ContentValues(1);
                    cv.put("lokalizacja",lokalizacjaGPS);
                    int wynik = db.update("klient",cv,"_id = ?",new String [] {String.valueOf(id_kli)});
                    if (wynik==0) {
                        Log.e("save_Gps","nie zapisano ? - k");
                    }
                    else {
                        Log.e("save_Gps","zapisano - k");
                    }

                }
                // Cached client data is dropped so that later reads see the new lokalizacja value.
                pl.veltanex.mobile.tools.Cache.resetKlientKliento();
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            Log.e("LOC", "?", e);
        }
    }

    /**
     * True when lokalizacja_gps holds at least one row; a zero count or an empty cursor gives
     * false.
     */
    public boolean isDoWyslania() {
        boolean wynik = true;

        Cursor c = db.query("lokalizacja_gps", new String[]{"count(*)"}, null, null, null, null, null);
        try {
            if (c.moveToNext()) {
                wynik = !(c.getInt(0) <= 0);
            } else {
                wynik = false;
            }
        } finally {
            c.close();
        }

        return wynik;
    }

    public void clearLokalizacjaGPS() {
        db.delete("lokalizacja_gps", null, null);
    }

    /**
     * Callers wrap work as beginTransaction, then setToCommit, then endTransaction; without
     * setToCommit the end call rolls back.
     */
    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setToCommit() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    /**
     * Only drops the compiled statement reference, so insertLokalizacjaGPS cannot be used
     * afterwards; the database itself stays open.
     */
    public void release() {
        insertLokStmt = null;
    }

    public SQLiteDatabase getDB() {
        return db;
    }
}
