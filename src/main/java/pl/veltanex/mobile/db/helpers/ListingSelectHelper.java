/*
 * Answers which listings exist and whether a customer action tied to a listing has been carried
 * out, caching each answer in the shared Cache. getListingi combines listings active on the
 * current day with entries built in code that carry negative ids, one of which is included only
 * when a parameter read through Params allows it. isAkcjaKli and isAkcjaKliZrealizowana return
 * false for any negative id before querying, so those built-in entries never count as customer
 * actions.
 */
package pl.veltanex.mobile.db.helpers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import pl.veltanex.mobile.db.Params;
import pl.veltanex.mobile.db.entities.Listing;
import pl.veltanex.mobile.tools.Cache;

public class ListingSelectHelper {

    /**
     * Returns true only when the listing row has akcja_kli equal to 1. A missing row gives false
     * and is not cached, while a found row caches either answer.
     */
    public static boolean isAkcjaKli(SQLiteDatabase db, long listingId){
        if (listingId < 0) return false;

        String cacheKey = "listing-is-akcja-kli-"+listingId;
        Cache cache = Cache.getCache();
        if(cache.containsKey(cacheKey)){
            return (Boolean) cache.get(cacheKey);
        }
        Cursor cursor = null;
        try{
           cursor = db.query("listing",
                   new String[]{"akcja_kli"},
                   "listing_id = ?",
                   new String[]{Long.toString(listingId)},
                   null,
                   null,
                   null
                   );
            if(cursor.moveToFirst()){
                boolean ret = (cursor.getInt(0) == 1) ? true : false;
                cache.put(cacheKey, ret);
                return ret;
            } else {
                return false;
            }

        } finally {
            if(cursor != null) cursor.close();
        }
    }

    /**
     * Returns true when listing_ak holds a row for this listing, customer and id_mio. Only true is
     * cached, so a false answer is checked again on the next call and can become true once such a
     * row exists.
     */
    public static boolean isAkcjaKliZrealizowana(SQLiteDatabase db, long listingId, long idKli, long idMio){
        if (listingId < 0) return false;

        String cacheKey = "listing-is-akcja-kli-zrealizowana-"+listingId+"-"+idKli+"-"+idMio;
        Cache cache = Cache.getCache();
        if(cache.containsKey(cacheKey)){
            return (Boolean) cache.get(cacheKey);
        }
        Cursor cursor = null;
        try{
            cursor = db.query("listing_ak",
                    new String[]{"listing_id"},
                    "listing_id = ? and id_kli = ? and id_mio = ?",
                    new String[]{Long.toString(listingId), Long.toString(idKli), Long.toString(idMio)},
                    null,
                    null,
                    null
            );
            if(cursor.moveToFirst()){
                cache.put(cacheKey, true);
                return true;
            } else {
                return false;
            }
        } finally {
            if(cursor != null) cursor.close();
        }
    }


    /**
     * The whole list, including the part that depends on the current day, is cached under one
     * fixed key, so the date filter is applied only when the list is first built.
     */
    public static ArrayList<Listing> getListingi(SQLiteDatabase db) {
        String cacheKey = "listingi";
        Cache cache = Cache.getCache();

        if(cache.containsKey(cacheKey)){
            return  (ArrayList<Listing>) cache.get(cacheKey);
        }
        ArrayList<Listing> listings = new ArrayList<Listing>();
        Cursor cursor = null;
        try {
            cursor = db.query("listing",
                    new String[]{"listing_id", "nazwa", "akcja_kli", "data_od", "data_do"},
                    "? between data_od and data_do",
                    new String[]{new SimpleDateFormat("yyyyMMdd").format(new Date())},
                    null, null, null
            );
            while (cursor.moveToNext()) {
                Listing listing = new Listing();
                listing.setListingId(cursor.getLong(0));
                listing.setNazwa(cursor.getString(1));
                listing.setAkcjaKli(cursor.getInt(2));
                listing.setDataOd(cursor.getInt(3));
                listing.setDataDo(cursor.getInt(4));
                listings.add(listing);
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        // Impulsy is inserted at index 0, ahead of the table rows. The other built-in entries are
        // appended, giving the order -2, table rows, optionally -4, then -5 and -1 last.
        Listing impulsy = new Listing();
        impulsy.setListingId(-2);
        impulsy.setNazwa("Impulsy");
        impulsy.setAkcjaKli(0);
        // Each built-in entry gets a date range wide enough to cover any current day and an akcja
        // value of 0.
        impulsy.setDataOd(20000101);
        impulsy.setDataDo(21001231);
        listings.add(0, impulsy);
        // parameter 63 enables the listing of items the customer bought before
        if(Params.isParamValue(db, Params.LISTING_PER_KLI, false)){
            Listing listing = new Listing();
            listing.setListingId(-4);
            listing.setNazwa("Kupione wcześniej przez klienta");
            listing.setAkcjaKli(0);
            listing.setDataOd(20000101);
            listing.setDataDo(21001231);
            listings.add(listing);
        }
        Listing ktw = new Listing();
        ktw.setListingId(-5);
        ktw.setNazwa("Kartoteki KTW");
        ktw.setAkcjaKli(0);
        ktw.setDataOd(20000101);
        ktw.setDataDo(21001231);
        listings.add(ktw);

        Listing wszystkie = new Listing();
        wszystkie.setListingId(-1);
        wszystkie.setNazwa("Wszystkie towary");
        wszystkie.setAkcjaKli(0);
        wszystkie.setDataOd(20000101);
        wszystkie.setDataDo(21001231);
        listings.add(wszystkie);

        cache.put(cacheKey, listings);
        return listings;
    }

    /**
     * Returns the listing row with the given id, or null. Entries built in getListingi are not
     * read here, and a null result is not cached, so it is queried again on the next call.
     */
    public static Listing getListing(SQLiteDatabase db, long listingId) {
        String cacheKey = "listing-"+listingId;
        Cache cache = Cache.getCache();
        if (cache.containsKey(cacheKey)){
            return (Listing) cache.get(cacheKey);
        }

        Cursor cursor = null;
        try {
            cursor = db.query("listing",
                    new String[]{"listing_id", "nazwa", "akcja_kli", "data_od", "data_do"},
                    "listing_id  = ?",
                    new String[]{Long.toString(listingId)},
                    null, null, null
            );
            // On a fresh cursor, moveToNext lands on the first row, just as moveToFirst would.
            if (cursor.moveToNext()) {
                Listing listing = new Listing();
                listing.setListingId(cursor.getLong(0));
                listing.setNazwa(cursor.getString(1));
                listing.setAkcjaKli(cursor.getInt(2));
                listing.setDataOd(cursor.getInt(3));
                listing.setDataDo(cursor.getInt(4));
                cache.put(cacheKey, listing);
                return listing;
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

}
