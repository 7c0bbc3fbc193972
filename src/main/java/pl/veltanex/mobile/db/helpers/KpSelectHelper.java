/*
 * Reads records from the kp table and its related bloczki_kp, bloczki_kp_anulowane and kp_pozycje
 * tables without any caching, so every call reaches the database. A kp record is identified by the
 * pair (numer, rok). getKpOd and getKpOdDo return such pairs sorted latest year and number first,
 * and getKp turns one pair into a full Kp with its positions from kp_pozycje. Each method owns its
 * cursors and closes them in a finally block. Single-record lookups return null when no row
 * matches, and the range lookups return an empty list.
 */
package pl.veltanex.mobile.db.helpers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import pl.veltanex.mobile.db.entities.Kp;
import pl.veltanex.mobile.db.entities.KpBloczek;
import pl.veltanex.mobile.db.entities.KpBloczekAnulowany;
import pl.veltanex.mobile.db.entities.KpPozycja;

public class KpSelectHelper {

    /**
     * Returns every (numer, rok) pair after the given one: later numbers in the same year plus all
     * numbers of any later year. For numer 5 and rok 3, rows (6,3), (1,4) and (9,4) match while
     * (5,3) and (8,2) do not, and the result is ordered (9,4), (1,4), (6,3).
     */
    public static List<Pair<Long, Long>> getKpOd(SQLiteDatabase db, long numer, long rok) {
        Cursor cursor = null;
        try {
            cursor = db.query("kp",
                    new String[]{"numer", "rok"},
                    "(numer > ? and rok = ?) or rok > ?",
                    new String[]{String.valueOf(numer), String.valueOf(rok), String.valueOf(rok)},
                    null,
                    null,
                    "rok desc, numer desc"
            );

            List<Pair<Long, Long>> rets = new ArrayList<Pair<Long, Long>>();
            while (cursor.moveToNext()) {
                // Pair.first holds numer and Pair.second holds rok, following the projection
                // order.
                rets.add(new Pair<Long, Long>(cursor.getLong(0), cursor.getLong(1)));
            }
            return rets;
        } finally {
            if (cursor != null) cursor.close();
        }
    }


    /**
     * Returns the Kp for (numer, rok) with its positions, or null when no header row exists.
     * Positions are queried only after the header is found.
     */
    public static Kp getKp(SQLiteDatabase db, long numer, long rok) {
        Cursor kp = null;
        Cursor pozycjeCursor = null;
        try {
            kp = db.query("kp",
                    new String[]{"numer", "rok", "id_kli", "label_kli", "czas", "data", "wartosc", "wyslane", "komentarz", "anulowane", "blok_id", "nr_blok", "nr_zblok"},
                    "numer = ? and rok = ?",
                    new String[]{String.valueOf(numer), String.valueOf(rok)},
                    null,
                    null,
                    null
            );
            if (kp.moveToFirst()) {
                Kp kPBlock = new Kp();
                // numer and rok come from the arguments, which equal columns 0 and 1 because the
                // filter matched on them, so those two columns are never read.
                kPBlock.setNumer(numer);
                kPBlock.setRok(rok);
                kPBlock.setIdKli(kp.getLong(2));
                kPBlock.setKlientLabel(kp.getString(3));
                kPBlock.setCzas(kp.getLong(4));
                kPBlock.setData(kp.getInt(5));
                kPBlock.setWartosc(kp.getDouble(6));
                // A stored 1 means sent; any other value, including 0, maps to false.
                kPBlock.setWyslane(kp.getLong(7) == 1);
                kPBlock.setKomentarz(kp.getString(8));
                kPBlock.setAnulowane(kp.getString(9));
                kPBlock.setBlokId(kp.getLong(10));
                kPBlock.setNrBlok(kp.getString(11));
                kPBlock.setNrZblok(kp.getLong(12));
                // An empty list is set before the position query, so a Kp without positions
                // carries an empty list rather than null.
                kPBlock.setPozycje(new ArrayList<KpPozycja>());
                pozycjeCursor = db.query("kp_pozycje",
                        new String[]{"_id", "numer", "rok", "nal_id", "tytul", "wplata"},
                        "numer = ? and rok = ?",
                        new String[]{String.valueOf(numer), String.valueOf(rok)},
                        null,
                        null,
                        null
                );
                // Positions are added in whatever order the query returns them, since no ordering
                // is requested.
                while (pozycjeCursor.moveToNext()) {
                    KpPozycja pozycja = new KpPozycja();
                    pozycja.setId(pozycjeCursor.getLong(0));
                    pozycja.setNumer(numer);
                    pozycja.setRok(rok);
                    pozycja.setNalId(pozycjeCursor.getLong(3));
                    pozycja.setTytulem(pozycjeCursor.getString(4));
                    pozycja.setWplata(pozycjeCursor.getDouble(5));
                    kPBlock.getPozycje().add(pozycja);
                }
                return kPBlock;
            }
            return null;
        } finally {
            // pozycjeCursor stays null when no header row was found, hence the separate null
            // checks. Both cursors are closed whichever return path is taken.
            if (kp != null) kp.close();
            if (pozycjeCursor != null) pozycjeCursor.close();
        }
    }

    /**
     * Returns the block row whose _id equals k_id, or null. The id is set from the argument
     * because _id is not in the projection.
     */
    public static KpBloczek getKpBloczek(SQLiteDatabase db, long k_id) {
        Cursor blok = null;
        try {
            blok = db.query("bloczki_kp",
                    new String[]{"nr_blok", "nr_od", "nr_do", "akt"},
                    "_id = ?",
                    new String[]{String.valueOf(k_id)},
                    null,
                    null,
                    null
            );
            if (blok.moveToFirst()) {
                KpBloczek kpBloczek = new KpBloczek();
                kpBloczek.setId(k_id);
                kpBloczek.setNrBlok(blok.getString(0));
                kpBloczek.setNrOd(blok.getLong(1));
                kpBloczek.setNrDo(blok.getLong(2));
                kpBloczek.setAkt(blok.getString(3));
                return kpBloczek;
            }
            return null;
        } finally {
            if (blok != null) blok.close();
        }
    }

    /**
     * Follows the same pattern as getKpBloczek for bloczki_kp_anulowane: the id comes from the
     * argument and the four projected columns are read by position.
     */
    public static KpBloczekAnulowany getKpBloczekAnulowany(SQLiteDatabase db, long k_id) {
        Cursor blokAnulowany = null;
        try {
            blokAnulowany = db.query("bloczki_kp_anulowane",
                    new String[]{"nr_blok", "blok_id", "nr_anulowany", "przyczyna"},
                    "_id = ?",
                    new String[]{String.valueOf(k_id)},
                    null,
                    null,
                    null
            );
            if (blokAnulowany.moveToFirst()) {
                KpBloczekAnulowany kpBloczek = new KpBloczekAnulowany();
                kpBloczek.setId(k_id);
                kpBloczek.setNrBlok(blokAnulowany.getString(0));
                kpBloczek.setBlokId(blokAnulowany.getLong(1));
                kpBloczek.setNrAnulowany(blokAnulowany.getLong(2));
                kpBloczek.setPrzyczyna(blokAnulowany.getString(3));
                return kpBloczek;
            }
            return null;
        } finally {
            if (blokAnulowany != null) blokAnulowany.close();
        }
    }

    /**
     * Returns pairs whose combined key rok*10000 + numer lies between the two bounds inclusive,
     * newest first. For od 12, rokOd 3, doo 5 and rokDo 4 the bounds are 30012 and 40005, so
     * (15,3) with key 30015 matches and (6,4) with key 40006 does not. The key keeps
     * year-then-number order only while numbers stay below 10000.
     */
    public static List<Pair<Long, Long>> getKpOdDo(SQLiteDatabase db, long od, long rokOd, long doo, long rokDo) {
        Cursor cursor = null;
        try {
            long oo = rokOd * 10000 + od;
            long dd = rokDo * 10000 + doo;
            List<Pair<Long, Long>> kwList = new ArrayList<Pair<Long, Long>>();
            // The bounds are passed as strings, and CAST turns them back into integers so the
            // between test compares numbers with the computed integer key.
            cursor = db.query("kp",
                    new String[]{"numer", "rok"},
                    "((10000*rok)+numer) between CAST( ? AS INTEGER ) and CAST( ? AS INTEGER )",
                    new String[]{String.valueOf(oo), String.valueOf(dd)},
                    null,
                    null,
                    "rok desc, numer desc"
            );
            while (cursor.moveToNext()) {
                kwList.add(new Pair<Long, Long>(cursor.getLong(0), cursor.getLong(1)));
            }
            return kwList;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
