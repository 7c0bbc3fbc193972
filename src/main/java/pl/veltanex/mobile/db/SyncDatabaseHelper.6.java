package pl.veltanex.mobile.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import pl.veltanex.mobile.db.entities.Harm;
import pl.veltanex.mobile.db.entities.Magaz;
import pl.veltanex.mobile.db.entities.MckKonkurent;
import pl.veltanex.mobile.db.entities.MckZrodlo;
import pl.veltanex.mobile.db.entities.Stan;
import pl.veltanex.mobile.db.entities.Towar;
import pl.veltanex.mobile.db.entities.Upust;
import pl.veltanex.mobile.db.entities.UpustMu;
import pl.veltanex.mobile.tools.conv.NumberUtil;

/**
 * Warstwa DAO
 */
public class SyncDatabaseHelper extends DokDatabaseHelper {

    /**
     * These reused statements must be compiled before any insert below runs. Each insert binds by
     * position, so the index order has to match the column order of the statement's SQL.
     */
    private SQLiteStatement insertUpustStmt;
    private SQLiteStatement insertUpustMuStmt;
    private SQLiteStatement insertMagazStmt;
    private SQLiteStatement insertTowarStmt;
    private SQLiteStatement insertStanStmt;

    public void harmUpdate(Harm obj) {
        // Capacity is only an initial size. ContentValues grows past it, so these numbers need not
        // match the count of puts.
        ContentValues cv = new ContentValues(8);
        cv.put("id_mio", obj.getIdMio());
        cv.put("magazyn", obj.getMagazyn());
        cv.put("dni", obj.getDni());
        cv.put("data_od", obj.getDataOd());
        cv.put("data_do", obj.getDataDo());
        // Update first, then insert when no row matched. harmInsert falls back to this method on a
        // key conflict, so the pair acts as an upsert keyed on _id.
        int rows = db.update("harm", cv, "_id = ?", new String[]{String.valueOf(obj.getId())});
        if (rows == 0) {
            Log.e("sync", "kliento - not exists: " + obj.getId());
            harmInsert(obj);
        }
    }

    public void harmInsert(Harm obj) {
        ContentValues cv = new ContentValues(8);
        cv.put("_id", obj.getId());
        cv.put("id_mio", obj.getIdMio());
        cv.put("magazyn", obj.getMagazyn());
        cv.put("dni", obj.getDni());
        cv.put("data_od", obj.getDataOd());
        cv.put("data_do", obj.getDataDo());
        try {
            db.insertOrThrow("harm", "", cv);
        } catch (SQLiteConstraintException e) {
            Log.e("sync", "kliento - not exists: " + obj.getId());
            harmUpdate(obj);
        }
    }

    public void mckKonkurenciUpdate(MckKonkurent obj) {
        ContentValues cv = new ContentValues(2);
        cv.put("symbol", obj.getSymbol());
        cv.put("opis", obj.getOpis());
        // Zero rows means no row has this _id, so an insert is tried instead.
        int rows = db.update("mck_konkurent", cv, "_id = ?", new String[]{String.valueOf(obj.getId())});
        if (rows == 0) {
            Log.e("sync", "mck_k - not exists: " + obj.getId());
            mckKonkurenciInsert(obj);
        }
    }

    public void mckZrodloUpdate(MckZrodlo obj) {
        ContentValues cv = new ContentValues(2);
        cv.put("symbol", obj.getSymbol());
        cv.put("opis",   obj.getOpis());
        // Zero rows means no row has this _id, so an insert is tried instead.
        int rows = db.update("mck_zrodlo", cv, "_id = ?", new String[]{String.valueOf(obj.getId())});
        if (rows == 0) {
            Log.e("sync", "mck_z - not exists: " + obj.getId());
            mckZrodloInsert(obj);
        }
    }

////////////////////
// stan
////////////////////

    public void stanDelete(long key, String magazyn) {
        // Deletes only the stock row for this goods id in this warehouse. Rows for the same goods
        // in other warehouses stay.
        db.delete("stan", "id_tow = ? and magazyn = ?", new String[]{Long.toString(key), magazyn});
    }

    public void stanDeleteAll() {
        // Empties the whole table in one statement, without going through the per-row delete.
        db.execSQL("delete from stan");
    }

    public void stanInsert(Stan obj) {
        insertStanStmt.bindLong(1, obj.getIdTow());// id_tow
        // bindString throws IllegalArgumentException on null, so every String getter bound in
        // these inserts must return a non-null value. The ContentValues path in the update methods
        // accepts nulls.
        insertStanStmt.bindString(2, obj.getMagazyn());// magazyn
        // Rounded to two decimals, as in stanUpdate, so both write paths store the same value. For
        // example, 3.14159 is stored as 3.14.
        insertStanStmt.bindDouble(3, NumberUtil.round(obj.getStanMag(), 2));// stan_mag
        insertStanStmt.bindDouble(4, obj.getStCenaMin());// st_cenamin
        insertStanStmt.bindDouble(5, obj.getZamow());// zamow
        insertStanStmt.bindDouble(6, obj.getRezerw());// rezerw
        insertStanStmt.bindDouble(7, obj.getCenaProm());// cena_prom
        insertStanStmt.bindLong(8, obj.getPromOd());// dataod
        insertStanStmt.bindLong(9, obj.getPromDo());// datado
        insertStanStmt.bindString(10, obj.getLupupro());// lupupro
        insertStanStmt.bindLong(11, obj.getPromKey());// prom_key

        insertStanStmt.bindLong(12, obj.getRlStatus());// rl_status
        insertStanStmt.bindDouble(13, obj.getStcTreshold()); // stc_treshold
        insertStanStmt.bindDouble(14, obj.getStcOnWay());    // stc_on_way
        insertStanStmt.bindString(15, obj.getStcNextDeliv());// stc_next_deliv
        insertStanStmt.bindString(16, obj.getStcStatusEs()); // stc_status_es
        insertStanStmt.bindDouble(17, obj.getToCenaMin()); // to_cenamin

        insertStanStmt.bindDouble(18, obj.getToCeZakWr()); // to_cezakwr
        try {
            insertStanStmt.execute();
        } catch (SQLiteConstraintException e) {
            Log.e("sync", "stan - exists: " + obj.getIdTow() + "," + obj.getMagazyn());
            // A key conflict turns the insert into an update keyed on id_tow and magazyn together.
            // If that update then matches no row, it calls stanInsert again.
            stanUpdate(obj);
        }
        // Bindings are cleared on both the success path and the conflict path, so values from this
        // row never carry into the next use of the shared statement.
        insertStanStmt.clearBindings();
    }

    public void stanUpdate(Stan obj) {
        ContentValues cv = new ContentValues(8);
        cv.put("id_tow", obj.getIdTow());
        cv.put("magazyn", obj.getMagazyn());
        // Same two-decimal rounding as stanInsert, so a row written by either path holds the same
        // stan_mag.
        cv.put("stan_mag", NumberUtil.round(obj.getStanMag(), 2));
        cv.put("st_cenamin", obj.getStCenaMin());
        cv.put("zamow", obj.getZamow());
        cv.put("rezerw", obj.getRezerw());
        cv.put("cena_prom", obj.getCenaProm());
        cv.put("dataod", obj.getPromOd());
        cv.put("datado", obj.getPromDo());
        cv.put("lupupro", obj.getLupupro());
        cv.put("prom_key", obj.getPromKey());

        cv.put("rl_status", obj.getRlStatus());
        cv.put("stc_treshold", obj.getStcTreshold());
        cv.put("stc_on_way", obj.getStcOnWay());
        cv.put("stc_next_deliv", obj.getStcNextDeliv());
        cv.put("stc_status_es", obj.getStcStatusEs());
        cv.put("to_cenamin", obj.getToCenaMin());

        cv.put("to_cezakwr", obj.getToCeZakWr());
        // A stan row is identified by the pair id_tow and magazyn. The same pair is also written
        // into the row, so an update never moves it to another key.
        int rows = db.update("stan", cv, "id_tow = ? and magazyn = ?", new String[]{String.valueOf(obj.getIdTow()), obj.getMagazyn()});
        if (rows == 0) {
            Log.e("sync", "stan - not exists: " + obj.getIdTow());
            stanInsert(obj);
        }
    }

////////////////////
// upust 
////////////////////

    public void upustDeleteAll() {
        db.execSQL("delete from upust");
    }

    public void upustDelete(long id) {
        // A missing _id deletes nothing and is not reported, because the returned row count is
        // ignored.
        db.delete("upust", "_id=?", new String[]{Long.toString(id)});
    }

    public void upustInsert(Upust obj) {
        insertUpustStmt.bindLong(1, obj.getId());
        insertUpustStmt.bindLong(2, obj.getIdKli());
        insertUpustStmt.bindString(3, obj.getNazNgk());
        insertUpustStmt.bindString(4, obj.getNgk());
        insertUpustStmt.bindString(5, obj.getNazSzabl());
        insertUpustStmt.bindString(6, obj.getNazwa());
        insertUpustStmt.bindDouble(7, obj.getCena());
        insertUpustStmt.bindDouble(8, obj.getUpust());
        insertUpustStmt.bindString(9, obj.getBezopu());
        insertUpustStmt.bindString(10, obj.getRodzajUpu());
        insertUpustStmt.bindDouble(11, obj.getUpustC());
        insertUpustStmt.bindLong(12, obj.getDataPocz());
        insertUpustStmt.bindLong(13, obj.getDataKonc());

        try {
            // A conflict on _id means the row already exists, so it is rewritten through
            // upustUpdate.
            insertUpustStmt.execute();
        } catch (SQLiteConstraintException e) {
            Log.e("sync", "upust - exists: " + obj.getId());
            upustUpdate(obj);
        }
        insertUpustStmt.clearBindings();
    }

    public void upustUpdate(Upust obj) {
        ContentValues cv = new ContentValues(12);
        cv.put("id_kli", obj.getIdKli());
        cv.put("naz_ngk", obj.getNazNgk());
        cv.put("ngk", obj.getNgk());
        cv.put("naz_szabl", obj.getNazSzabl());
        cv.put("nazwa", obj.getNazwa());
        cv.put("cena", obj.getCena());
        cv.put("upust", obj.getUpust());
        cv.put("bezopu", obj.getBezopu());
        cv.put("rodzaj_upu", obj.getRodzajUpu());
        cv.put("upust_c", obj.getUpustC());
        cv.put("data_pocz", obj.getDataPocz());
        cv.put("data_konc", obj.getDataKonc());
        // _id is not among the values. The row is found by it and keeps it.
        int rows = db.update("upust", cv, "_id = ?", new String[]{String.valueOf(obj.getId())});
        if (rows == 0) {
            Log.e("sync", "upust - not exists: " + obj.getId());
            upustInsert(obj);
        }
    }

//////////////////// 
// upust_mu 
//////////////////// 
    public void upustMuDeleteAll() {
        db.execSQL("delete from upust_mu");
    }

    public void upustMuDelete(long id) {
        db.delete("upust_mu", "_id=?", new String[]{Long.toString(id)});
    }

    public void upustMuInsert(UpustMu obj) {
        insertUpustMuStmt.bindLong(1, obj.getId());
        insertUpustMuStmt.bindString(2, obj.getRegula());
        insertUpustMuStmt.bindString(3, obj.getWzorzec());
        insertUpustMuStmt.bindLong(4, obj.getTyp());
        insertUpustMuStmt.bindDouble(5, obj.getProc());

        try {
            // A conflict on _id means the row already exists, so it is rewritten through
            // upustMuUpdate.
            insertUpustMuStmt.execute();
        } catch (SQLiteConstraintException e) {
            Log.e("sync", "upust_mu - exists: " + obj.getId());
            upustMuUpdate(obj);
        }
        insertUpustMuStmt.clearBindings();
    }

    public void upustMuUpdate(UpustMu obj) {
        ContentValues cv = new ContentValues(12);
        cv.put("regula", obj.getRegula());
        cv.put("wzorzec", obj.getWzorzec());
        cv.put("typ", obj.getTyp());
        cv.put("proc", obj.getProc());
        int rows = db.update("upust_mu", cv, "_id = ?", new String[]{String.valueOf(obj.getId())});
        if (rows == 0) {
            Log.e("sync", "upust_mu - not exists: " + obj.getId());
            upustMuInsert(obj);
        }
    }

////////////////////
// towar
////////////////////

    public void towarInsert(Towar obj) {
        insertTowarStmt.bindLong(1, obj.getIdTow());
        insertTowarStmt.bindString(2, obj.getTowar());
        insertTowarStmt.bindString(3, obj.getJm());
        insertTowarStmt.bindString(4, obj.getKod());
        insertTowarStmt.bindString(5, obj.getKod2());
        insertTowarStmt.bindString(6, obj.getKod3());
        insertTowarStmt.bindString(7, obj.getGrupa());
        insertTowarStmt.bindDouble(8, obj.getVat());
        insertTowarStmt.bindString(9, obj.getToProduc());
        insertTowarStmt.bindDouble(10, obj.getCenaCentr1());
        insertTowarStmt.bindDouble(11, obj.getCenaCentr2());
        insertTowarStmt.bindDouble(12, obj.getCenaProm());
        insertTowarStmt.bindLong(13, obj.getPromOd());
        insertTowarStmt.bindLong(14, obj.getPromDo());
        insertTowarStmt.bindString(15, obj.getToStatus());
        insertTowarStmt.bindString(16, obj.getPkwiu());
        insertTowarStmt.bindDouble(17, obj.getToCeMax());
        insertTowarStmt.bindDouble(18, obj.getToCeMinc());
        insertTowarStmt.bindDouble(19, obj.getToPapmax());
        insertTowarStmt.bindString(20, obj.getLupupro());
        insertTowarStmt.bindLong(21, obj.getPromKey());

        insertTowarStmt.bindString(22, obj.getKolor());
        insertTowarStmt.bindString(23, obj.getAlkKon());
        insertTowarStmt.bindDouble(24, obj.getCezakwr());

        insertTowarStmt.bindDouble(25, obj.getCenglob());
        insertTowarStmt.bindString(26, obj.getDedyk());
        insertTowarStmt.bindString(27, obj.getKontrce());

        insertTowarStmt.bindDouble(28, obj.getKg());
        insertTowarStmt.bindDouble(29, obj.getLitry());
        insertTowarStmt.bindDouble(30, obj.getCenewid());
        insertTowarStmt.bindDouble(31, obj.getCenaStala());
        insertTowarStmt.bindString(32, obj.getKod4());
        insertTowarStmt.bindString(33, obj.getJmNm());
        insertTowarStmt.bindString(34, obj.getNoTandt());
        insertTowarStmt.bindString(35, obj.getNoUidz());
        insertTowarStmt.bindString(36, obj.getSplitpay());
        insertTowarStmt.bindString(37, obj.getToEurokod());
        insertTowarStmt.bindString(38, obj.getGrupaAd());
        insertTowarStmt.bindString(39, obj.getLink());
        insertTowarStmt.bindString(40, obj.getToEwidSn());
        insertTowarStmt.bindDouble(41, obj.getWKaucja());

        try {
            // A conflict on the goods id means the row already exists, so it is rewritten through
            // towarUpdate.
            insertTowarStmt.execute();
        } catch (SQLiteConstraintException e) {
            Log.e("sync", "towar - exists: " + obj.getIdTow());
            towarUpdate(obj);
        }
        insertTowarStmt.clearBindings();
    }

    public void towarUpdate(Towar obj) {
        ContentValues cv = new ContentValues(13);
        cv.put("towar", obj.getTowar());
        cv.put("jm", obj.getJm());
        cv.put("kod", obj.getKod());
        cv.put("kod_2", obj.getKod2());
        cv.put("kod_3", obj.getKod3());
        cv.put("grupa", obj.getGrupa());
        cv.put("vat", obj.getVat());
        cv.put("to_produc", obj.getToProduc());
        cv.put("cena_centr1", obj.getCenaCentr1());
        cv.put("cena_centr2", obj.getCenaCentr2());
        cv.put("cena_prom", obj.getCenaProm());
        cv.put("prom_od", obj.getPromOd());
        cv.put("prom_do", obj.getPromDo());
        cv.put("to_status", obj.getToStatus());
        cv.put("pkwiu", obj.getPkwiu());
        cv.put("to_cemax", obj.getToCeMax());
        cv.put("to_ceminc", obj.getToCeMinc());
        cv.put("to_papmax", obj.getToPapmax());
        cv.put("lupupro", obj.getLupupro());
        cv.put("prom_key", obj.getPromKey());

        cv.put("to_kolor", obj.getKolor());
        cv.put("alk_kon", obj.getAlkKon());
        cv.put("cezakwr", obj.getCezakwr());

        cv.put("cenglob", obj.getCenglob());
        cv.put("dedyk", obj.getDedyk());
        cv.put("to_kontrce", obj.getKontrce());

        cv.put("to_kg", obj.getKg());
        cv.put("to_l", obj.getLitry());
        cv.put("to_cenewid", obj.getCenewid());
        cv.put("cena_stala", obj.getCenaStala());
        cv.put("kod_4", obj.getKod4());
        cv.put("jm_nm", obj.getJmNm());
        cv.put("to_notandt", obj.getNoTandt());
        cv.put("to_nouidz", obj.getNoUidz());
        cv.put("splitpay", obj.getSplitpay());
        cv.put("to_eurokod", obj.getToEurokod());
        cv.put("grupa_ad", obj.getGrupaAd());
        cv.put("link", obj.getLink());
        cv.put("to_ewid_sn", obj.getToEwidSn());
        cv.put("w_kaucja", obj.getWKaucja());

        // Towar rows use the goods id as _id, the same value bound at position 1 of the insert
        // statement.
        int rows = db.update("towar", cv, "_id = ?", new String[]{String.valueOf(obj.getIdTow())});
        if (rows == 0) {
            Log.e("sync", "towar - not exists: " + obj.getIdTow());
            towarInsert(obj);
        }
    }

    public void towarDeleteAll() {
        db.execSQL("delete from towar");
    }

    public void towarDelete(long id) {
        db.delete("towar", "_id=?", new String[]{Long.toString(id)});
    }

    public void magazInsert(Magaz obj) {
        insertMagazStmt.bindLong(1, obj.getId());
        insertMagazStmt.bindString(2, obj.getMagazyn());
        insertMagazStmt.bindString(3, obj.getNazmag());
        insertMagazStmt.bindLong(4, obj.getNrmag());
        insertMagazStmt.bindString(5, obj.getDoodrazem());
        insertMagazStmt.bindString(6, obj.getMagUpuC());
        insertMagazStmt.bindString(7, obj.getMagUpuO());
        insertMagazStmt.bindString(8, obj.getMagUpuF());
        insertMagazStmt.bindString(9, obj.getMagLFarm());
        insertMagazStmt.bindString(10, obj.getMagLUsl());
        insertMagazStmt.bindString(11, obj.getMagCenF());
        insertMagazStmt.bindString(12, obj.getMagRodzaj());
        insertMagazStmt.bindString(13, obj.getMagMpk());
        insertMagazStmt.bindString(14, obj.getMagDg());
        insertMagazStmt.bindLong(15, obj.getMagTypkat());
        insertMagazStmt.bindDouble(16, obj.getMagProcUpu());
        insertMagazStmt.bindLong(17, obj.getVan());
        insertMagazStmt.bindString(18, obj.getA1());
        insertMagazStmt.bindString(19, obj.getA2());
        insertMagazStmt.bindString(20, obj.getA3());
        insertMagazStmt.bindString(21, obj.getB0());
        insertMagazStmt.bindString(22, obj.getC1());
        insertMagazStmt.bindString(23, obj.getC2());
        insertMagazStmt.bindString(24, obj.getC3());
        insertMagazStmt.bindString(25, obj.getD1());
        insertMagazStmt.bindString(26, obj.getD2());
        insertMagazStmt.bindString(27, obj.getD3());
        insertMagazStmt.bindString(28, obj.getM());
        insertMagazStmt.bindString(29, obj.getMagKlimag());

        insertMagazStmt.bindLong(30, obj.getUkryty());
        insertMagazStmt.bindLong(31, obj.getTowded());
        insertMagazStmt.bindString(32, obj.getUpudo());
        insertMagazStmt.bindDouble(33, obj.getMinlog());
        insertMagazStmt.bindDouble(34, obj.getSort());
        insertMagazStmt.bindDouble(35, obj.getMagIdCen());

        try {
            insertMagazStmt.execute();
        } catch (SQLiteConstraintException e) {
            // Unlike the other inserts, a conflict here is only logged, and the existing magaz row
            // keeps its old values.
            Log.e("sync", "magaz - exists: " + obj.getId());
        }
        insertMagazStmt.clearBindings();
    }

    public void magazUpdate(Magaz obj) {
        ContentValues cv = new ContentValues(13);
        cv.put("magazyn", obj.getMagazyn());
        cv.put("nazmag", obj.getNazmag());
        cv.put("nrmag", obj.getNrmag());
        cv.put("doodrazem", obj.getDoodrazem());
        cv.put("mag_upu_c", obj.getMagUpuC());
        cv.put("mag_upu_o", obj.getMagUpuO());
        cv.put("mag_upu_f", obj.getMagUpuF());
        cv.put("mag_lfarm", obj.getMagLFarm());
        cv.put("mag_lusl", obj.getMagLUsl());
        cv.put("mag_cen_f", obj.getMagCenF());
        cv.put("mag_rodzaj", obj.getMagRodzaj());
        cv.put("mag_mpk", obj.getMagMpk());
        cv.put("mag_dg", obj.getMagDg());
        cv.put("mag_typkat", obj.getMagTypkat());
        cv.put("mag_proc_upu", obj.getMagProcUpu());
        cv.put("van", obj.getVan());
        cv.put("a1", obj.getA1());
        cv.put("a2", obj.getA2());
        cv.put("a3", obj.getA3());
        cv.put("b0", obj.getB0());
        cv.put("c1", obj.getC1());
        cv.put("c2", obj.getC2());
        cv.put("c3", obj.getC3());
        cv.put("d1", obj.getD1());
        cv.put("d2", obj.getD2());
        cv.put("d3", obj.getD3());
        cv.put("m", obj.getM());
        cv.put("mag_klimag", obj.getMagKlimag());

        cv.put("ukryty", obj.getUkryty());
        cv.put("mag_towded", obj.getTowded());
        cv.put("mag_upu_do", obj.getUpudo());
        cv.put("mag_minlog", obj.getMinlog());
        cv.put("sort", obj.getSort());
        cv.put("mag_idcen", obj.getMagIdCen());

        int rows = db.update("magaz", cv, "_id = ?", new String[]{String.valueOf(obj.getId())});
        if (rows == 0) {
            Log.e("sync", "magaz - not exists: " + obj.getId());
            // If this insert then hits a key conflict, it only logs, so the call ends without
            // writing anything.
            magazInsert(obj);
        }
    }

}
