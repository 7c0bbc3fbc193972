/*
 * Builds and reads cash reports kept in the raport_kasowy table. Each report stores, for three
 * numbered ranges (documents, KP and KW), where the previous report ended as its own start, plus
 * an opening and a closing cash balance, so the row with the highest _id is the anchor for
 * everything else here. nowyRk and ilewKasie both start from getLastRaport, fetch the KP, KW and
 * document records after its ends through the other select helpers, and sum their values. nowyRk
 * turns that into a new report whose closing balance comes from ilewKasie. isKpWRk checks whether
 * a KP already falls inside a stored report's range.
 */
package pl.veltanex.mobile.db.helpers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.Pair;

import java.util.Date;
import java.util.List;

import pl.veltanex.mobile.db.entities.Dokument;
import pl.veltanex.mobile.db.entities.RaportKasowy;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.conv.NumberUtil;

public class RaportSelectHelper {
    /**
     * Prepares the next report from the last one: ranges start where the last report ended and
     * stop at the records found after it, and inflows and outflows are the totals since then. No
     * id is set, and the object is only returned; nothing here inserts it.
     */
    public static RaportKasowy nowyRk(SQLiteDatabase db) {
        RaportKasowy lastRaportKasowy = getLastRaport(db);
        double wplaty = 0;
        double wyplaty = 0;

        // KP and KW records are keyed by number and year pairs, documents by id alone, and each
        // list holds what the helpers return past the last report's upper bound. When no report
        // exists yet, the bounds come from the empty RaportKasowy that getLastRaport returns.
        List<Pair<Long, Long>> kp = KpSelectHelper.getKpOd(db, lastRaportKasowy.getKpDo(), lastRaportKasowy.getKpDoRok());
        List<Pair<Long, Long>> kw = KwSelectHelper.getKwOd(db, lastRaportKasowy.getKwDo(), lastRaportKasowy.getKwDoRok());
        List<Long> dokTat = DokumentSelectHelper.getDokOd(db, lastRaportKasowy.getDokDo());

        for (Long idDok : dokTat) {
            System.out.println("DOK:" + idDok);
            Dokument dok = DokumentSelectHelper.getDokument(db, idDok);
            // Only documents with termin 0 count as cash received: one with termin 0, wartZl 10.00
            // and wartVat 2.30 adds 12.30, while a document with any other termin adds nothing.
            if (dok.getTermin() == 0) {
                wplaty += (dok.getWartZl() + dok.getWartVat());
            }
        }

        for (Pair<Long, Long> p : kp) {
            System.out.println("KP:" + p.first + " / " + p.second);
            wplaty += KpSelectHelper.getKp(db, p.first, p.second).getWartosc();
        }

        for (Pair<Long, Long> k : kw) {
            System.out.println("KW:" + k.first + " / " + k.second);
            wyplaty += KwSelectHelper.getKw(db, k.first, k.second).getWartosc();
        }
        // Totals are rounded to two places only after all additions, so the intermediate sums keep
        // full double precision.
        wplaty = NumberUtil.round(wplaty, 2);
        wyplaty = NumberUtil.round(wyplaty, 2);
        Log.i("rk", "wplaty: " + wplaty);
        Log.i("rk", "wyplaty: " + wyplaty);
        // The new upper bound of each range is the first element of its list, so the order in
        // which getKpOd, getKwOd and getDokOd return records decides which one closes the range.
        // An empty list keeps the previous report's bound, giving a range that starts and ends at
        // the same value.
        long lastKpNumer = kp.isEmpty() ? lastRaportKasowy.getKpDo() : kp.get(0).first;
        long lastKpRok = kp.isEmpty() ? lastRaportKasowy.getKpDoRok() : kp.get(0).second;
        long lastKwNumer = kw.isEmpty() ? lastRaportKasowy.getKwDo() : kw.get(0).first;
        long lastKwRok = kw.isEmpty() ? lastRaportKasowy.getKwDoRok() : kw.get(0).second;
        long lastDok = dokTat.isEmpty() ? lastRaportKasowy.getDokDo() : dokTat.get(0);
        Log.i("rk", "last-kp: " + lastKpNumer + "/" + lastKpRok);
        Log.i("rk", "last-kw: " + lastKwNumer + "/" + lastKwRok);
        Log.i("rk", "last-dok: " + lastDok);


        // czas holds the current epoch milliseconds and data the current date converted by
        // FormatUtil.dateToInt, so both reflect the moment of the call rather than any record.
        RaportKasowy rk = new RaportKasowy();
        rk.setCzas(System.currentTimeMillis());
        rk.setData(FormatUtil.dateToInt(new Date()));
        rk.setDokOd(lastRaportKasowy.getDokDo());
        rk.setDokDo(lastDok);
        rk.setKpOd(lastRaportKasowy.getKpDo());
        rk.setKpOdRok(lastRaportKasowy.getKpDoRok());
        rk.setKpDo(lastKpNumer);
        rk.setKpDoRok(lastKpRok);
        rk.setKwOd(lastRaportKasowy.getKwDo());
        rk.setKwOdRok(lastRaportKasowy.getKwDoRok());
        rk.setKwDo(lastKwNumer);
        rk.setKwDoRok(lastKwRok);
        // The opening balance carries over the last report's closing balance. The closing balance
        // is recomputed by ilewKasie, which repeats the same lookups and sums, so it matches
        // wplaty and wyplaty only if nothing changes in the database between the two passes.
        rk.setStPocz(lastRaportKasowy.getStKonc());
        rk.setStKonc(ilewKasie(db));
        rk.setWplaty(wplaty);
        rk.setWyplaty(wyplaty);
        return rk;
    }

    /**
     * pobiera raport
     *
     * @param db SQLiteDatabase
     * @param id long
     * @return RaportKasowy
     */
    public static RaportKasowy getRaport(SQLiteDatabase db, long id) {
        Cursor c = null;
        try {
            c = db.query("raport_kasowy", new String[]{
                    "_id",
                    "data",
                    "czas",
                    "dok_od",
                    "dok_do",
                    "kp_od",
                    "kp_od_rok",
                    "kp_do",
                    "kp_do_rok",
                    "kw_od",
                    "kw_od_rok",
                    "kw_do",
                    "kw_do_rok",
                    "st_pocz",
                    "st_konc",
                    "wyslane"
            }, "_id = ?", new String[]{Long.toString(id)}, null, null, null, null);
            // Columns are read by position, so the projection order and these indexes must change
            // together.
            if (c.moveToFirst()) {
                RaportKasowy z = new RaportKasowy();
                z.setId(c.getLong(0));
                z.setData(c.getLong(1));
                z.setCzas(c.getLong(2));
                z.setDokOd(c.getLong(3));
                z.setDokDo(c.getLong(4));
                z.setKpOd(c.getLong(5));
                z.setKpOdRok(c.getLong(6));
                z.setKpDo(c.getLong(7));
                z.setKpDoRok(c.getLong(8));
                z.setKwOd(c.getLong(9));
                z.setKwOdRok(c.getLong(10));
                z.setKwDo(c.getLong(11));
                z.setKwDoRok(c.getLong(12));
                z.setStPocz(c.getDouble(13));
                z.setStKonc(c.getDouble(14));
                // wyslane is true only when the stored value is exactly 1; any other value reads
                // as false.
                z.setWyslane(c.getLong(15) == 1);
                return z;
            }
            // An _id with no row yields an empty RaportKasowy rather than null, so callers cannot
            // tell a missing report by a null check.
            return new RaportKasowy();
        } finally {
            if (c != null) c.close();
        }
    }

    /**
     * pobiera ostatni raport kasowy
     *
     * @param db SQLiteDatabase
     * @return RaportKasowy
     */
    public static RaportKasowy getLastRaport(SQLiteDatabase db) {
        Cursor c = null;
        try {
            // Ordering by _id descending with a limit of 1 picks the row with the highest id as
            // the latest report, whatever its data or czas values are.
            c = db.query("raport_kasowy", new String[]{
                    "_id",
                    "data",
                    "czas",
                    "dok_od",
                    "dok_do",
                    "kp_od",
                    "kp_od_rok",
                    "kp_do",
                    "kp_do_rok",
                    "kw_od",
                    "kw_od_rok",
                    "kw_do",
                    "kw_do_rok",
                    "st_pocz",
                    "st_konc",
                    "wyslane"
            }, null, null, null, null, "_id desc", "1");
            if (c.moveToFirst()) {
                RaportKasowy z = new RaportKasowy();
                z.setId(c.getLong(0));
                z.setData(c.getLong(1));
                z.setCzas(c.getLong(2));
                z.setDokOd(c.getLong(3));
                z.setDokDo(c.getLong(4));
                z.setKpOd(c.getLong(5));
                z.setKpOdRok(c.getLong(6));
                z.setKpDo(c.getLong(7));
                z.setKpDoRok(c.getLong(8));
                z.setKwOd(c.getLong(9));
                z.setKwOdRok(c.getLong(10));
                z.setKwDo(c.getLong(11));
                z.setKwDoRok(c.getLong(12));
                z.setStPocz(c.getDouble(13));
                z.setStKonc(c.getDouble(14));
                z.setWyslane(c.getLong(15) == 1);
                return z;
            }
            // With an empty table this returns an unsaved RaportKasowy from the no-argument
            // constructor, and its ends and closing balance become the starting point for nowyRk
            // and ilewKasie.
            return new RaportKasowy();
        } finally {
            if (c != null) c.close();
        }
    }

    /**
     * czy KP przeniesione do raportu kasowego
     *
     * @param db       SQLiteDatabase
     * @param kpRok    long
     * @param kpNumer  long
     * @return boolean
     */
    public static boolean isKpWRk(SQLiteDatabase db, long kpRok, long kpNumer) {
        // Matches reports whose KP range, ordered by year then number, contains kpNumer in the
        // year kpRok, also when the range spans two years. Both ends are included.
        Cursor c = null;
        try {
            // The six arguments follow the placeholders in order: year, year, number for the lower
            // bound, then the same three for the upper bound.
            c = db.query("raport_kasowy", new String[]{
                    "_id",
                    "data",
                    "czas",
                    "dok_od",
                    "dok_do",
                    "kp_od",
                    "kp_od_rok",
                    "kp_do",
                    "kp_do_rok",
                    "kw_od",
                    "kw_od_rok",
                    "kw_do",
                    "kw_do_rok",
                    "st_pocz",
                    "st_konc",
                    "wyslane",
            }, " (kp_od_rok < ? or (kp_od_rok = ? and kp_od <= ?)) and (kp_do_rok > ? or (kp_do_rok = ? and kp_do >= ?)) ", new String[]{String.valueOf(kpRok), String.valueOf(kpRok), String.valueOf(kpNumer), String.valueOf(kpRok), String.valueOf(kpRok), String.valueOf(kpNumer)}, null, null, null);
            // The arguments go year first, then number, unlike the number-then-year order of the
            // KP lookups above. Any matching report gives true: a report running from KP 95 of
            // year Y to KP 3 of year Y+1 contains KP 2 of year Y+1, because its start year is
            // lower and 3 >= 2.
            return c.moveToFirst();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Computes cash on hand as the last report's closing balance plus everything taken in, minus
     * everything paid out since then. It uses the same record selection and termin 0 rule as
     * nowyRk.
     */
    public static double ilewKasie(SQLiteDatabase db) {
        RaportKasowy lastRaportKasowy = getLastRaport(db);
        double wplaty = 0;
        double wyplaty = 0;

        List<Pair<Long, Long>> kp = KpSelectHelper.getKpOd(db, lastRaportKasowy.getKpDo(), lastRaportKasowy.getKpDoRok());
        List<Pair<Long, Long>> kw = KwSelectHelper.getKwOd(db, lastRaportKasowy.getKwDo(), lastRaportKasowy.getKwDoRok());
        List<Long> dokTat = DokumentSelectHelper.getDokOd(db, lastRaportKasowy.getDokDo());

        for (Long idDok : dokTat) {
            Log.i("nal", "DOK:" + idDok);
            Dokument dok = DokumentSelectHelper.getDokument(db, idDok);
            if (dok.getTermin() == 0) {
                wplaty += (dok.getWartZl() + dok.getWartVat());
            }
        }

        for (Pair<Long, Long> p : kp) {
            Log.i("nal", "KP:" + p.first + " / " + p.second);
            wplaty += KpSelectHelper.getKp(db, p.first, p.second).getWartosc();
        }

        for (Pair<Long, Long> k : kw) {
            Log.i("nal", "KW:" + k.first + " / " + k.second);
            wyplaty += KwSelectHelper.getKw(db, k.first, k.second).getWartosc();
        }
        wplaty = NumberUtil.round(wplaty, 2);
        wyplaty = NumberUtil.round(wyplaty, 2);
        Log.i("nal", "st_koncowy: " + lastRaportKasowy.getStKonc());
        Log.i("nal", "wplaty: " + wplaty);
        Log.i("nal", "wyplaty: " + wyplaty);
        // For example, a closing balance of 100.00 with inflows of 50.25 and outflows of 20.10
        // gives 130.15 after the final rounding.
        double v = lastRaportKasowy.getStKonc() + wplaty - wyplaty;

        v = NumberUtil.round(v, 2);
        Log.i("nal", "w kasie: " + v);
        return v;
    }
}
