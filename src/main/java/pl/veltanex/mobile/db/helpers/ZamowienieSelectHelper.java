/*
 * Reads saved orders and their line items from the local SQLite database, and builds short text
 * hints about the last price a client paid for a product. getZamowienie loads one order header by
 * _id, then its items by zam_id, into a Zamowienie that holds a list of GenericPozycja. The two
 * last-price methods join the same two tables and use only the first row of the result.
 * removeFromCache drops an entry keyed by order id from the shared Cache, which the queries here
 * neither read nor fill. All methods are static and keep no state, and the caller owns the
 * database handle.
 */
package pl.veltanex.mobile.db.helpers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import pl.veltanex.mobile.db.entities.GenericPozycja;
import pl.veltanex.mobile.db.entities.Zamowienie;
import pl.veltanex.mobile.tools.Cache;
import pl.veltanex.mobile.tools.FormatUtil;

public class ZamowienieSelectHelper {

    /**
     * The key is "zam-entity-" followed by the id, so zamId 42 removes "zam-entity-42". Whatever
     * code stores the entry must use the same format, or the removal finds nothing.
     */
    public static void removeFromCache(long zamId) {
        String key = "zam-entity-" + zamId;
        Cache.getCache().remove(key);
    }

    /**
     * Returns null when no order row has this _id. Otherwise the order always comes back with a
     * non-null item list, which is empty when it has no items. The items query runs only after the
     * header is found. The finally block closes whichever cursors were opened, even when a getter
     * throws.
     */
    public static Zamowienie getZamowienie(SQLiteDatabase db, long zamId) {
        Cursor zamCursor = null;
        Cursor pozCursor = null;
        try {
            // Each getter below reads by position, so the column array and the getter indices must
            // change together. Inserting a column shifts every later index.
            zamCursor = db.query("zamowienia", new String[]{"data", "dats", "pozycji", "id_kli", "id_mio", "upust", "termin", "wart_zl", "wart_vat", "uwaga", "czas", "spos_zapl", "magazyn", "dok", "procentd", "kwotaImp", "label_kli", "label_mio", "wyslane", "lokalizacja", "wydruk", "zam_znacznik"}, "_id = ?", new String[]{String.valueOf(zamId)}, null, null, null);

            if (zamCursor.moveToFirst()) {
                Zamowienie zam = new Zamowienie();
                zam.setId(zamId);
                zam.setData(zamCursor.getInt(0));
                zam.setDats(zamCursor.getInt(1));
                zam.setPozycji(zamCursor.getInt(2));
                zam.setIdKli(zamCursor.getLong(3));
                zam.setIdMio(zamCursor.getLong(4));
                zam.setUpust(zamCursor.getDouble(5));
                zam.setTermin(zamCursor.getInt(6));
                zam.setWartZl(zamCursor.getDouble(7));
                zam.setWartVat(zamCursor.getDouble(8));
                zam.setUwaga(zamCursor.getString(9));
                zam.setCzas(zamCursor.getLong(10));
                zam.setSposobZaplaty(zamCursor.getString(11));
                zam.setMagazyn(zamCursor.getString(12));
                zam.setDok(zamCursor.getString(13));
                zam.setProcentd(zamCursor.getDouble(14));
                zam.setKwotaImp(zamCursor.getDouble(15));
                zam.setKlientLabel(zamCursor.getString(16));
                zam.setMioLabel(zamCursor.getString(17));
                // Only a stored value of exactly 1 sets these flags (wyslane here and wydruk
                // below); any other value leaves them false.
                zam.setWyslane(zamCursor.getInt(18) == 1);
                zam.setLokalizacja(zamCursor.getString(19));
                zam.setWydruk(zamCursor.getInt(20) == 1);
                zam.setZamZnacznik(zamCursor.getString(21));
                zam.setPozycje(new ArrayList<GenericPozycja>());

                // This query is read by position in the same way. It has no ORDER BY, so items
                // come back in whatever order SQLite returns them, and callers that need a fixed
                // order must sort them.
                pozCursor = db.query("zamowienia_pozycje", new String[]{"_id", "id_tow", "nazwa_towaru", "kod", "kod2", "kod3", "grupa", "jm", "cena", "vat", "upust", "ilosc", "wartosc", "wartosc_vat", "id_listing", "upustb", "prom_key", "uwaga", "sprom", "cezakwr", "kod4"}, "zam_id = ?", new String[]{String.valueOf(zamId)}, null, null, null);

                while (pozCursor.moveToNext()) {
                    GenericPozycja poz = new GenericPozycja();
                    poz.setId(pozCursor.getLong(0));
                    poz.setParentId(zamId);
                    poz.setIdTow(pozCursor.getLong(1));
                    poz.setNazwaTowaru(pozCursor.getString(2));
                    poz.setKod(pozCursor.getString(3));
                    poz.setKod2(pozCursor.getString(4));
                    poz.setKod3(pozCursor.getString(5));
                    poz.setGrupa(pozCursor.getString(6));
                    poz.setJm(pozCursor.getString(7));
                    poz.setCena(pozCursor.getDouble(8));
                    poz.setVat(pozCursor.getDouble(9));
                    poz.setUpust(pozCursor.getDouble(10));
                    poz.setIlosc(pozCursor.getDouble(11));
                    poz.setWartosc(pozCursor.getDouble(12));
                    poz.setWartoscVat(pozCursor.getDouble(13));
                    poz.setIdListing(pozCursor.getLong(14));
                    poz.setUpustBazowy(pozCursor.getDouble(15));
                    poz.setPromKey(pozCursor.getInt(16));
                    poz.setUwaga(pozCursor.getString(17));
                    poz.setSelectedPromDB(pozCursor.getString(18));
                    poz.setCezakwr(pozCursor.getDouble(19));
                    poz.setKod4(pozCursor.getString(20));

                    zam.getPozycje().add(poz);
                }
                return zam;
            } else {
                return null;
            }
        } finally {
            if (zamCursor != null)
                zamCursor.close();
            if (pozCursor != null)
                pozCursor.close();
        }
    }

    /**
     * Joins rows by p.zam_id = z._id and keeps those for this product and client, whose id_mio
     * equals idMio or is null. It sorts by order _id descending, so the first row comes from the
     * highest-numbered matching order. Several items of that one order tie, and which of them
     * comes first is not fixed. Example: cena 10, upust 5, wartosc 19 and ilosc 2 give the
     * formatted 10, then " u: 5.0%", then the formatted 9.5 and " zł". With no match the fixed
     * dash placeholder is returned.
     */
    public static String getLastPrice(SQLiteDatabase db, long idTow, long idKli, long idMio) {
        String result;
        Cursor cur = null;
        try {
            cur = db.rawQuery("select p.cena, p.upust, p.wartosc/p.ilosc from zamowienia z, zamowienia_pozycje p " + "where z._id=p.zam_id and p.id_tow=? and z.id_kli=? and (z.id_mio=? or z.id_mio is null) " + "order by z._id desc", new String[]{Long.toString(idTow), Long.toString(idKli), Long.toString(idMio)});
            if (cur.moveToNext()) {
                result = "" + FormatUtil.doubleToCash(cur.getDouble(0)) +
                        " u: " + cur.getDouble(1) + "%" +
                        " = " + FormatUtil.doubleToCash(cur.getDouble(2)) + " zł";
            } else {
                result = "  -----  ";
            }
        } finally {
            if (cur != null)
                cur.close();
        }
        return result;
    }

    /**
     * Uses the same newest-row lookup as getLastPrice, but ignores id_mio and returns only
     * wartosc/ilosc formatted as cash plus " zł". For example, wartosc 19 and ilosc 2 give the
     * formatted 9.5. With no match it returns the same dash placeholder.
     */
    public static String getLastPrice2(SQLiteDatabase db, long idTow, long idKli) {
        String result;
        Cursor cur = null;
        try {
            cur = db.rawQuery("select p.wartosc/p.ilosc from zamowienia z, zamowienia_pozycje p " + "where z._id=p.zam_id and p.id_tow=? and z.id_kli=? " + "order by z._id desc", new String[]{Long.toString(idTow), Long.toString(idKli)});
            if (cur.moveToNext()) {
                result = "" + FormatUtil.doubleToCash(cur.getDouble(0)) +
                        " zł";
            } else {
                result = "  -----  ";
            }
        } finally {
            if (cur != null)
                cur.close();
        }
        return result;
    }
}
