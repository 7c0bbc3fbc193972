package pl.veltanex.mobile.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import pl.veltanex.mobile.db.entities.Klient;
import pl.veltanex.mobile.db.entities.KlientCenaMin;
import pl.veltanex.mobile.db.entities.KlientKon;
import pl.veltanex.mobile.db.entities.KlientTerm;
import pl.veltanex.mobile.db.entities.TowarAkcja;
import pl.veltanex.mobile.db.entities.TowarDedyk;
import pl.veltanex.mobile.db.entities.TowarEwid;
import pl.veltanex.mobile.db.entities.Towtab;

/**
 * Writes rows received during sync into the local tables. Each insert falls back to an update when
 * a constraint fails, and each update falls back to an insert when no row matches. Callers can
 * therefore use either method to upsert a row by its key.
 */
public class SyncDatabaseHelper extends DokDatabaseHelper {

    /**
     * These prepared statements are reused across calls. Each one must be compiled before its
     * insert method runs, because the methods here only bind, execute and clear. All calls share
     * the same bind slots, so two calls must not run at the same time.
     */
    private SQLiteStatement insertKlientStmt;
    private SQLiteStatement insertKlientKonStmt;
    private SQLiteStatement insertKlientTermStmt;
    private SQLiteStatement insertTowarEwidStmt;
    private SQLiteStatement insertTowarAkcjaStmt;
    private SQLiteStatement insertTowarDedykStmt;
    private SQLiteStatement insertParametryStmt;
    private SQLiteStatement insertTowtabStmt;
    private SQLiteStatement insertKlientCenaMinStmt;

    /**
     * Upserts one towar_ewid row keyed on its id. For example, if id 7 already exists, execute
     * throws, "towar_ewid - exists: 7" is logged, and the row with _id 7 is overwritten by
     * towarEwidUpdate.
     */
    public void towarEwidInsert(TowarEwid towarEwid) {

        // The 14 values are positional, so this order must match the placeholders of the compiled
        // statement.
        insertTowarEwidStmt.bindLong(1, towarEwid.getId());
        insertTowarEwidStmt.bindLong(2, towarEwid.getIdTow());
        // Android's bindString rejects null, so every string getter bound here must return a
        // non-null value.
        insertTowarEwidStmt.bindString(3, towarEwid.getMagazyn());
        insertTowarEwidStmt.bindString(4, towarEwid.getE1());
        insertTowarEwidStmt.bindString(5, towarEwid.getE2());
        insertTowarEwidStmt.bindString(6, towarEwid.getE3());
        insertTowarEwidStmt.bindString(7, towarEwid.getC1());
        insertTowarEwidStmt.bindString(8, towarEwid.getC2());
        insertTowarEwidStmt.bindString(9, towarEwid.getC3());
        insertTowarEwidStmt.bindString(10, towarEwid.getKolor());
        insertTowarEwidStmt.bindDouble(11, towarEwid.getIlosc());
        insertTowarEwidStmt.bindDouble(12, towarEwid.getKtwCebaz());
        insertTowarEwidStmt.bindDouble(13, towarEwid.getKtwWyprz());
        insertTowarEwidStmt.bindDouble(14, towarEwid.getKtwMin());

        // A constraint failure is taken to mean the row is already there, so the same data is
        // written as an update instead.
        try {
            insertTowarEwidStmt.execute();
        } catch (SQLiteConstraintException e) {
            Log.e("sync", "towar_ewid - exists: " + towarEwid.getId());
            towarEwidUpdate(towarEwid);
        }
        // Clears this row's values from the shared statement before the next call binds its own.
        insertTowarEwidStmt.clearBindings();

    }

    /**
     * Overwrites every column except _id, which stays the match key. The ContentValues size is
     * only an initial capacity; it grows to hold all 13 columns.
     */
    public void towarEwidUpdate(TowarEwid towarEwid) {
        ContentValues cv = new ContentValues(4);
        cv.put("id_tow", towarEwid.getIdTow());
        cv.put("magazyn", towarEwid.getMagazyn());
        cv.put("e1", towarEwid.getE1());
        cv.put("e2", towarEwid.getE2());
        cv.put("e3", towarEwid.getE3());
        cv.put("c1", towarEwid.getC1());
        cv.put("c2", towarEwid.getC2());
        cv.put("c3", towarEwid.getC3());
        cv.put("kolor", towarEwid.getKolor());
        cv.put("ilosc", towarEwid.getIlosc());
        cv.put("ktw_cebaz", towarEwid.getKtwCebaz());
        cv.put("ktw_wyprz", towarEwid.getKtwWyprz());
        cv.put("ktw_min", towarEwid.getKtwMin());

        String where = "_id = ?";
        String[] whereArgs = {String.valueOf(towarEwid.getId())};

        int rowsAffected = db.update("towar_ewid", cv, where, whereArgs);
        // No row with this _id exists, so the data is inserted instead.
        if (rowsAffected == 0) {
            Log.e("sync", "towar_ewid - not exists: " + towarEwid.getId());
            towarEwidInsert(towarEwid);
        }
    }

    /**
     * Deleting an id that is not present removes nothing and raises no error.
     */
    public void towarAkcjaDelete(long id) {
        db.delete("towar_akcja", "_id=?", new String[]{Long.toString(id)});
    }

    public void towarDedykDelete(long id) {
        db.delete("towar_dedyk", "_id=?", new String[]{Long.toString(id)});
    }

    /**
     * Empties the whole table in one statement; there is no WHERE clause and no bound argument.
     */
    public void towarAkcjaDeleteAll() {
        db.execSQL("delete from towar_akcja");
    }

    public void towarDedykDeleteAll() {
        db.execSQL("delete from towar_dedyk");
    }

    /**
     * Upserts one towar_akcja row keyed on its id, with the same fallback as towarEwidInsert.
     */
    public void towarAkcjaInsert(TowarAkcja towarAkcja) {

        insertTowarAkcjaStmt.bindLong(1, towarAkcja.getId());
        insertTowarAkcjaStmt.bindLong(2, towarAkcja.getIdTow());
        insertTowarAkcjaStmt.bindLong(3, towarAkcja.getIdAkcja());
        // Both dates are bound as integers, and towarAkcjaUpdate stores them the same way.
        insertTowarAkcjaStmt.bindLong(4, towarAkcja.getDataOd());
        insertTowarAkcjaStmt.bindLong(5, towarAkcja.getDataDo());
        insertTowarAkcjaStmt.bindDouble(6, towarAkcja.getProcent());

        try {
            insertTowarAkcjaStmt.execute();
        } catch (SQLiteConstraintException e) {
            Log.e("sync", "towar_akcja - exists: " + towarAkcja.getId());
            towarAkcjaUpdate(towarAkcja);
        }
        insertTowarAkcjaStmt.clearBindings();

    }

    /**
     * Upserts one towar_dedyk row, which links a product id to a client id.
     */
    public void towarDedykInsert(TowarDedyk towarDedyk) {

        insertTowarDedykStmt.bindLong(1, towarDedyk.getId());
        insertTowarDedykStmt.bindLong(2, towarDedyk.getIdTow());
        insertTowarDedykStmt.bindLong(3, towarDedyk.getIdKli());

        try {
            insertTowarDedykStmt.execute();
        } catch (SQLiteConstraintException e) {
            Log.e("sync", "towar_dedyk - exists: " + towarDedyk.getId());
            towarDedykUpdate(towarDedyk);
        }
        insertTowarDedykStmt.clearBindings();

    }

    /**
     * Rewrites every column but _id. If no row matches, the data is inserted.
     */
    public void towarAkcjaUpdate(TowarAkcja towarAkcja) {
        ContentValues cv = new ContentValues(4);
        cv.put("id_tow", towarAkcja.getIdTow());
        cv.put("id_akcja", towarAkcja.getIdAkcja());
        cv.put("data_od", towarAkcja.getDataOd());
        cv.put("data_do", towarAkcja.getDataDo());
        cv.put("procent", towarAkcja.getProcent());

        String where = "_id = ?";
        String[] whereArgs = {String.valueOf(towarAkcja.getId())};

        int rowsAffected = db.update("towar_akcja", cv, where, whereArgs);
        if (rowsAffected == 0) {
            Log.e("sync", "towar_akcja - not exists: " + towarAkcja.getId());
            towarAkcjaInsert(towarAkcja);
        }
    }

    /**
     * Only the two link columns can change, and the row keeps its _id.
     */
    public void towarDedykUpdate(TowarDedyk towarDedyk) {
        ContentValues cv = new ContentValues(4);
        cv.put("id_tow", towarDedyk.getIdTow());
        cv.put("id_kli", towarDedyk.getIdKli());

        String where = "_id = ?";
        String[] whereArgs = {String.valueOf(towarDedyk.getId())};

        int rowsAffected = db.update("towar_dedyk", cv, where, whereArgs);
        if (rowsAffected == 0) {
            Log.e("sync", "towar_dedyk - not exists: " + towarDedyk.getId());
            towarDedykInsert(towarDedyk);
        }
    }

    public void towtabDelete(long id) {
        db.delete("towtab", "_id=?", new String[]{Long.toString(id)});
    }

    public void towtabDeleteAll() {
        db.execSQL("delete from towtab");
    }

    /**
     * Upserts one towtab row keyed on its id. Siec goes through bindString, so it must not be
     * null.
     */
    public void towtabInsert(Towtab towtab) {

        insertTowtabStmt.bindLong(1, towtab.getId());
        insertTowtabStmt.bindLong(2, towtab.getIdTow());
        insertTowtabStmt.bindLong(3, towtab.getIdKli());
        insertTowtabStmt.bindDouble(4, towtab.getCenat());
        insertTowtabStmt.bindString(5, towtab.getSiec());

        try {
            insertTowtabStmt.execute();
        } catch (SQLiteConstraintException e) {
            Log.e("sync", "towtab - exists: " + towtab.getId());
            towtabUpdate(towtab);
        }
        insertTowtabStmt.clearBindings();

    }

    /**
     * Mirrors the column set bound in towtabInsert, leaving out _id.
     */
    public void towtabUpdate(Towtab towtab) {
        ContentValues cv = new ContentValues(4);
        cv.put("id_tow", towtab.getIdTow());
        cv.put("id_kli", towtab.getIdKli());
        cv.put("cenat", towtab.getCenat());
        cv.put("siec", towtab.getSiec());

        String where = "_id = ?";
        String[] whereArgs = {String.valueOf(towtab.getId())};

        int rowsAffected = db.update("towtab", cv, where, whereArgs);
        if (rowsAffected == 0) {
            Log.e("sync", "towtab - not exists: " + towtab.getId());
            towtabInsert(towtab);
        }
    }

    public void klientCenaMinDelete(long id) {
        db.delete("klient_cena_min", "_id=?", new String[]{Long.toString(id)});
    }

    public void klientCenaMinDeleteAll() {
        db.execSQL("delete from klient_cena_min");
    }

    /**
     * Upserts one minimum-price row keyed on its id.
     */
    public void klientCenaMinInsert(KlientCenaMin klientCenaMin) {

        insertKlientCenaMinStmt.bindLong(1, klientCenaMin.getId());
        insertKlientCenaMinStmt.bindLong(2, klientCenaMin.getIdTow());
        insertKlientCenaMinStmt.bindLong(3, klientCenaMin.getIdKli());
        insertKlientCenaMinStmt.bindDouble(4, klientCenaMin.getCenamin());
        insertKlientCenaMinStmt.bindString(5, klientCenaMin.getSiec());

        try {
            insertKlientCenaMinStmt.execute();
        } catch (SQLiteConstraintException e) {
            Log.e("sync", "klient_cenamin - exists: " + klientCenaMin.getId());
            klientCenaMinUpdate(klientCenaMin);
        }
        insertKlientCenaMinStmt.clearBindings();

    }

    public void klientCenaMinUpdate(KlientCenaMin klientCenaMin) {
        ContentValues cv = new ContentValues(4);
        cv.put("id_tow", klientCenaMin.getIdTow());
        cv.put("id_kli", klientCenaMin.getIdKli());
        // The value from getCenamin is stored in the to_cena_min column.
        cv.put("to_cena_min", klientCenaMin.getCenamin());
        cv.put("siec", klientCenaMin.getSiec());

        String where = "_id = ?";
        String[] whereArgs = {String.valueOf(klientCenaMin.getId())};

        int rowsAffected = db.update("klient_cena_min", cv, where, whereArgs);
        if (rowsAffected == 0) {
            Log.e("sync", "klient_cenamin - not exists: " + klientCenaMin.getId());
            klientCenaMinInsert(klientCenaMin);
        }
    }

    public void parametryDeleteAll() {
        db.execSQL("delete from parametry");
    }

    /**
     * Unlike the other inserts, a duplicate here is only logged, and the row already stored keeps
     * its old value. To replace parameters, call parametryDeleteAll first.
     */
    public void parametryInsert(long id, String name, String value) {

        insertParametryStmt.bindLong(1, id);
        insertParametryStmt.bindString(2, name);
        insertParametryStmt.bindString(3, value);

        try {
            insertParametryStmt.execute();
        } catch (SQLiteConstraintException e) {
            Log.e("sync", "param - exists: " + id);
        }
        insertParametryStmt.clearBindings();

    }

    /**
     * klient_kon rows have no single id; a row is identified by the pair of client id and id_mio.
     */
    public void klientKonDelete(long idKli, long idMio) {
        db.delete("klient_kon", "id_kli=? and id_mio=?", new String[]{Long.toString(idKli), Long.toString(idMio)});
    }

    public void klientKonDeleteAll() {
        db.execSQL("delete from klient_kon");
    }

    /**
     * Upserts one klient_kon row keyed on the pair (id_kli, id_mio). The three number fields a, b
     * and c are bound as strings and must not be null.
     */
    public void klientKonInsert(KlientKon klientKon) {

        insertKlientKonStmt.bindLong(1, klientKon.getIdKli());
        insertKlientKonStmt.bindLong(2, klientKon.getIdMio());
        insertKlientKonStmt.bindString(3, klientKon.getaNr());
        insertKlientKonStmt.bindLong(4, klientKon.getaTer());
        insertKlientKonStmt.bindLong(5, klientKon.getaOpl());
        insertKlientKonStmt.bindString(6, klientKon.getbNr());
        insertKlientKonStmt.bindLong(7, klientKon.getbTer());
        insertKlientKonStmt.bindLong(8, klientKon.getbOpl());
        insertKlientKonStmt.bindString(9, klientKon.getcNr());
        insertKlientKonStmt.bindLong(10, klientKon.getcTer());
        insertKlientKonStmt.bindLong(11, klientKon.getcOpl());

        try {
            insertKlientKonStmt.execute();
        } catch (SQLiteConstraintException e) {
            // The key is logged as "idKli/idMio", for example "12/3".
            Log.e("sync", "klient_kon - exists: " + klientKon.getIdKli() + "/" + klientKon.getIdMio());
            klientKonUpdate(klientKon);
        }
        insertKlientKonStmt.clearBindings();

    }

    /**
     * Only the nine k_* columns are written, so the key pair in the WHERE clause is never changed.
     */
    public void klientKonUpdate(KlientKon klientKon) {
        ContentValues cv = new ContentValues(9);
        cv.put("k_a_nr", klientKon.getaNr());
        cv.put("k_a_ter", klientKon.getaTer());
        cv.put("k_a_opl", klientKon.getaOpl());
        cv.put("k_b_nr", klientKon.getbNr());
        cv.put("k_b_ter", klientKon.getbTer());
        cv.put("k_b_opl", klientKon.getbOpl());
        cv.put("k_c_nr", klientKon.getcNr());
        cv.put("k_c_ter", klientKon.getcTer());
        cv.put("k_c_opl", klientKon.getcOpl());

        String where = "id_kli = ? and id_mio = ?";
        String[] whereArgs = {String.valueOf(klientKon.getIdKli()), String.valueOf(klientKon.getIdMio())};

        int rowsAffected = db.update("klient_kon", cv, where, whereArgs);
        if (rowsAffected == 0) {
            Log.e("sync", "klient_kon - not exists: " + klientKon.getIdKli() + "/" + klientKon.getIdMio());
            klientKonInsert(klientKon);
        }
    }

    public void klientTermDeleteAll() {
        db.execSQL("delete from klient_term");
    }

    /**
     * Upserts one klient_term row keyed on its id.
     */
    public void klientTermInsert(KlientTerm klientTerm) {

        insertKlientTermStmt.bindLong(1, klientTerm.getId());
        insertKlientTermStmt.bindLong(2, klientTerm.getIdKli());
        insertKlientTermStmt.bindLong(3, klientTerm.getTermin());
        insertKlientTermStmt.bindString(4, klientTerm.getOpis());
        insertKlientTermStmt.bindString(5, klientTerm.getGrupy());
        // SQLite has no boolean type, so the flag is stored as 1 or 0. klientTermUpdate writes the
        // mod column with the same encoding.
        insertKlientTermStmt.bindLong(6, klientTerm.isTerminMod() ? 1 : 0);

        try {
            insertKlientTermStmt.execute();
        } catch (SQLiteConstraintException e) {
            Log.e("sync", "klient_term - exists: " + klientTerm.getId());
            klientTermUpdate(klientTerm);
        }
        insertKlientTermStmt.clearBindings();

    }

    public void klientTermUpdate(KlientTerm klientTerm) {
        ContentValues cv = new ContentValues(5);
        cv.put("id_kli", klientTerm.getIdKli());
        cv.put("termin", klientTerm.getTermin());
        cv.put("opis", klientTerm.getOpis());
        cv.put("grupy", klientTerm.getGrupy());
        cv.put("mod", klientTerm.isTerminMod() ? 1 : 0);

        // Rows in this table are matched on the id column rather than _id.
        String where = "id = ?";
        String[] whereArgs = {String.valueOf(klientTerm.getId())};

        int rowsAffected = db.update("klient_term", cv, where, whereArgs);
        if (rowsAffected == 0) {
            Log.e("sync", "klient_term - not exists: " + klientTerm.getId());
            klientTermInsert(klientTerm);
        }
    }

    /**
     * Removes a single client by _id; rows in other tables that refer to it are left as they are.
     */
    public void klientDelete(long id) {
        db.delete("klient", "_id=?", new String[]{Long.toString(id)});
    }

    public void klientDeleteAll() {
        db.execSQL("delete from klient");
    }

    /**
     * Upserts one client row. Its 83 positional values must follow the placeholder order of the
     * compiled statement exactly. Adding a column means changing the statement and this list
     * together.
     */
    public void klientInsert(Klient klient) {

        // The client id is parameter 1 and is also the key shown in the "exists" log line.
        insertKlientStmt.bindLong(1, klient.getIdKli());
        insertKlientStmt.bindString(2, klient.getNazwisko());
        insertKlientStmt.bindString(3, klient.getPelnaNazwa());
        insertKlientStmt.bindString(4, klient.getUlica());
        insertKlientStmt.bindString(5, klient.getPna());
        insertKlientStmt.bindString(6, klient.getMiasto());
        insertKlientStmt.bindString(7, klient.getNip());
        insertKlientStmt.bindLong(8, klient.getGrRab());
        insertKlientStmt.bindString(9, klient.getTelefon());
        insertKlientStmt.bindString(10, klient.getSymbol_o());
        insertKlientStmt.bindString(11, klient.getWz());
        insertKlientStmt.bindString(12, klient.getSpos_zap());
        insertKlientStmt.bindLong(13, klient.getTermin());
        insertKlientStmt.bindDouble(14, klient.getSaldoOd());
        insertKlientStmt.bindString(15, klient.getCena_p());
        insertKlientStmt.bindDouble(16, klient.getUpu_p());
        insertKlientStmt.bindString(17, klient.getCena_g());
        insertKlientStmt.bindDouble(18, klient.getUpu_g());
        insertKlientStmt.bindString(19, klient.getCena_t());
        insertKlientStmt.bindDouble(20, klient.getUpu_t0());
        insertKlientStmt.bindDouble(21, klient.getUpu_t1());
        insertKlientStmt.bindDouble(22, klient.getUpu_t2());
        insertKlientStmt.bindDouble(23, klient.getUpu_t3());
        insertKlientStmt.bindLong(24, klient.getTer_t1());
        insertKlientStmt.bindLong(25, klient.getTer_t2());
        insertKlientStmt.bindLong(26, klient.getTer_t3());
        insertKlientStmt.bindString(27, klient.getBlokada());
        insertKlientStmt.bindString(28, klient.getBlokadat());
        insertKlientStmt.bindString(29, klient.getBlokadad());
        insertKlientStmt.bindString(30, klient.getCena_f());
        insertKlientStmt.bindString(31, klient.getTowtab());
        insertKlientStmt.bindString(32, klient.getCentab());
        insertKlientStmt.bindString(33, klient.getBezprom());
        insertKlientStmt.bindString(34, klient.getCena_spec_2());
        insertKlientStmt.bindString(35, klient.getCena_spec_3());
        insertKlientStmt.bindString(36, klient.getCena_spec_4());
        insertKlientStmt.bindString(37, klient.getAkcja_5());
        insertKlientStmt.bindString(38, klient.getBezspec());
        // Numeric fields are bound with bindDouble, which never fails on null the way bindString
        // does.
        insertKlientStmt.bindDouble(39, klient.getBazaD4G());
        insertKlientStmt.bindString(40, klient.getOdblomin());
        insertKlientStmt.bindString(41, klient.getLokalizacja());
        insertKlientStmt.bindString(42, klient.getBankk());
        insertKlientStmt.bindDouble(43, klient.getLimit());
        insertKlientStmt.bindDouble(44, klient.getLimitCh());
        insertKlientStmt.bindLong(45, klient.getLimitDt());
        insertKlientStmt.bindDouble(46, klient.getUpuTopr());
        insertKlientStmt.bindLong(47, klient.getDatTopr());
        insertKlientStmt.bindLong(48, klient.getNewMsg());
        insertKlientStmt.bindDouble(49, klient.getNegCmi());
        insertKlientStmt.bindDouble(50, klient.getNegMn());
        insertKlientStmt.bindString(51, klient.getNegNowy());
        insertKlientStmt.bindString(52, klient.getbProProd());
        insertKlientStmt.bindString(53, klient.getbProProdW());
        insertKlientStmt.bindString(54, klient.getkNoweBan());
        insertKlientStmt.bindString(55, klient.getMobBezFa());
        insertKlientStmt.bindString(56, klient.getAkcjaNa());
        insertKlientStmt.bindLong(57, klient.getAkcjaNr());
        insertKlientStmt.bindString(58, klient.getCenGlob());
        insertKlientStmt.bindString(59, klient.getSiec());
        insertKlientStmt.bindString(60, klient.getKolor());
        insertKlientStmt.bindString(61, klient.getGrupa3());
        insertKlientStmt.bindLong(62, klient.getCdPmp());
        insertKlientStmt.bindString(63, klient.getBminlog());
        insertKlientStmt.bindDouble(64, klient.getWartpote());
        insertKlientStmt.bindDouble(65, klient.getkNarzutPro());
        insertKlientStmt.bindString(66, klient.getkU1());
        insertKlientStmt.bindString(67, klient.getkU2());
        insertKlientStmt.bindString(68, klient.getkU3());
        insertKlientStmt.bindString(69, klient.getkU4());
        insertKlientStmt.bindString(70, klient.getkU5());
        insertKlientStmt.bindString(71, klient.getCena_spec_6());
        insertKlientStmt.bindString(72, klient.getkBezCest());
        insertKlientStmt.bindString(73, klient.getkBezTerm());
        insertKlientStmt.bindString(74, klient.getkNoweOpa());
        insertKlientStmt.bindLong(75, klient.getLimitOdDt());
        insertKlientStmt.bindString(76, klient.getEoid());
        insertKlientStmt.bindString(77, klient.getkRodoWyd());
        insertKlientStmt.bindString(78, klient.getkGot2Prz());
        insertKlientStmt.bindString(79, klient.getkAml());
        insertKlientStmt.bindString(80, klient.getkTowmix());
        insertKlientStmt.bindString(81, klient.getKodSap());
        insertKlientStmt.bindString(82, klient.getBlomingr());
        insertKlientStmt.bindString(83, klient.getBlominpr());

        try {
            insertKlientStmt.execute();
        } catch (SQLiteConstraintException e) {
            Log.e("sync", "klient - exists: " + klient.getIdKli());
            klientUpdate(klient);
        }
        insertKlientStmt.clearBindings();

    }

}
