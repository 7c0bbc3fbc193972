package pl.veltanex.mobile.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import pl.veltanex.mobile.db.entities.Fakturan;
import pl.veltanex.mobile.db.entities.Klient;
import pl.veltanex.mobile.db.entities.KlientMsg;
import pl.veltanex.mobile.db.entities.KlientPn;
import pl.veltanex.mobile.db.entities.KlientUpu;
import pl.veltanex.mobile.db.entities.Kliento;
import pl.veltanex.mobile.db.entities.Klimag;
import pl.veltanex.mobile.db.entities.MckKonkurent;
import pl.veltanex.mobile.db.entities.MckZrodlo;

/**
 * Write side of synchronisation: per-table inserts, updates and deletes on the inherited db. Each
 * insert/update pair works as an upsert. An insert that hits a constraint violation falls back to
 * the matching update, and an update that matches no row falls back to the insert.
 */
public class SyncDatabaseHelper extends DokDatabaseHelper {

    /**
     * Compiled statements reused across calls. They must be compiled before any insert method
     * runs. Parameter indexes follow the bind order in each insert method, so a column change has
     * to be made in the statement and the bind calls together.
     */
    private SQLiteStatement insertKlientStmt;
    private SQLiteStatement insertKlimagStmt;
    private SQLiteStatement insertKlientoStmt;
    private SQLiteStatement insertFakturanStmt;
    private SQLiteStatement insertKlientMsgStmt;
    private SQLiteStatement insertKlientPnStmt;
    private SQLiteStatement insertKlientUpuStmt;
    private SQLiteStatement insertMckkStmt;
    private SQLiteStatement insertMckzStmt;

    public void klientUpdate(Klient klient) {
        // The capacity is only an initial size; ContentValues grows past it, so the count need not
        // match the puts.
        ContentValues values = new ContentValues(40);
        values.put("nazwisko", klient.getNazwisko());
        values.put("pelna_nazwa", klient.getPelnaNazwa());
        values.put("ulica", klient.getUlica());
        values.put("pna", klient.getPna());
        values.put("miasto", klient.getMiasto());
        values.put("nip", klient.getNip());
        values.put("gr_rab", klient.getGrRab());
        values.put("telefon", klient.getTelefon());
        values.put("symbol_o", klient.getSymbol_o());
        values.put("wz", klient.getWz());
        values.put("spos_zap", klient.getSpos_zap());
        values.put("termin", klient.getTermin());
        values.put("saldo_od", klient.getSaldoOd());
        values.put("cena_p", klient.getCena_p());
        values.put("upu_p", klient.getUpu_p());
        values.put("cena_g", klient.getCena_g());
        values.put("upu_g", klient.getUpu_g());
        values.put("cena_t", klient.getCena_t());
        values.put("upu_t0", klient.getUpu_t0());
        values.put("upu_t1", klient.getUpu_t1());
        values.put("upu_t2", klient.getUpu_t2());
        values.put("upu_t3", klient.getUpu_t3());
        values.put("ter_t1", klient.getTer_t1());
        values.put("ter_t2", klient.getTer_t2());
        values.put("ter_t3", klient.getTer_t3());
        values.put("blokada", klient.getBlokada());
        values.put("blokadat", klient.getBlokadat());
        values.put("blokadad", klient.getBlokadad());
        values.put("cena_f", klient.getCena_f());
        values.put("towtab", klient.getTowtab());
        values.put("centab", klient.getCentab());
        values.put("bezprom", klient.getBezprom());
        values.put("cena_spec_2", klient.getCena_spec_2());
        values.put("cena_spec_3", klient.getCena_spec_3());
        values.put("cena_spec_4", klient.getCena_spec_4());
        values.put("akcja_5", klient.getAkcja_5());
        values.put("bezspec", klient.getBezspec());
        values.put("baza_d4g", klient.getBazaD4G());
        values.put("odblomin", klient.getOdblomin());
        values.put("lokalizacja", klient.getLokalizacja());
        values.put("k_bank_k", klient.getBankk());
        values.put("k_limit", klient.getLimit());
        values.put("k_limit_ch", klient.getLimitCh());
        values.put("k_limit_dt", klient.getLimitDt());
        values.put("k_limit_oddt", klient.getLimitOdDt());
        values.put("k_upu_topr", klient.getUpuTopr());
        values.put("k_dat_topr", klient.getDatTopr());
        values.put("neg_cmi", klient.getNegCmi());
        values.put("neg_mn", klient.getNegMn());
        values.put("neg_nowy", klient.getNegNowy());
        values.put("k_bproprod", klient.getbProProd());
        values.put("k_bproprod_w", klient.getbProProdW());
        values.put("k_noweban", klient.getkNoweBan());
        values.put("k_mobbezfa", klient.getMobBezFa());
        values.put("k_akcja_na", klient.getAkcjaNa());
        values.put("k_akcja_nr", klient.getAkcjaNr());
        values.put("k_cenglob", klient.getCenGlob());
        values.put("k_siec", klient.getSiec());
        values.put("kolor", klient.getKolor());

        values.put("k_grupa3", klient.getGrupa3());
        values.put("cdpmp", klient.getCdPmp());
        values.put("k_bminlog", klient.getBminlog());
        values.put("k_wartpote", klient.getWartpote());
        values.put("k_narz_pro", klient.getkNarzutPro());
        values.put("k_u1", klient.getkU1());
        values.put("k_u2", klient.getkU2());
        values.put("k_u3", klient.getkU3());
        values.put("k_u4", klient.getkU4());
        values.put("k_u5", klient.getkU5());
        values.put("cena_spec_6", klient.getCena_spec_6());
        values.put("k_bez_cest", klient.getkBezCest());
        values.put("k_bezterm", klient.getkBezTerm());
        values.put("k_noweopa", klient.getkNoweOpa());
        values.put("eoid", klient.getEoid());
        values.put("k_rodo_wyd", klient.getkRodoWyd());
        values.put("k_got2prz", klient.getkGot2Prz());
        values.put("k_aml", klient.getkAml());
        values.put("k_towmix", klient.getkTowmix());
        values.put("k_idsap", klient.getKodSap());
        values.put("k_blomingr", klient.getBlomingr());
        values.put("k_blominpr", klient.getBlominpr());

        // Matches on _id only, and every listed column is overwritten with the object's current
        // values. If no row matches, the client is inserted instead.
        if (db.update("klient", values, "_id = ?",
                new String[]{String.valueOf(klient.getIdKli())}) == 0) {
            Log.e("sync", "klient - not exists: " + klient.getIdKli());
            klientInsert(klient);
        }
    }

    /**
     * Removes every klient_pn row of that client, not a single period.
     */
    public void klientPnDelete(long idKli) {
        db.delete("klient_pn", "id_kli=?",
                new String[]{Long.toString(idKli)});
    }

    /**
     * execSQL returns no row count; use db.delete when the number of removed rows matters.
     */
    public void klientPnDeleteAll() {
        db.execSQL("delete from klient_pn");
    }

    public void klientPnInsert(KlientPn klientPn) {
        // bindLong/bindDouble take primitives, so every parameter is always bound. Dates go in as
        // whatever long the entity holds.
        insertKlientPnStmt.bindLong(1, klientPn.getIdKli());
        insertKlientPnStmt.bindLong(2, klientPn.getDataod());
        insertKlientPnStmt.bindLong(3, klientPn.getDatado());
        insertKlientPnStmt.bindDouble(4, klientPn.getProcentSplaty());

        try {
            insertKlientPnStmt.execute();
        } catch (SQLiteConstraintException e) {
            Log.e("sync", "klient_pn - exists: " + klientPn.getIdKli());
            klientPnUpdate(klientPn);
        }
        insertKlientPnStmt.clearBindings();
    }

    public void klientPnUpdate(KlientPn klientPn) {
        ContentValues values = new ContentValues(3);

        values.put("dataod", klientPn.getDataod());
        values.put("datado", klientPn.getDatado());
        values.put("procent_splaty", klientPn.getProcentSplaty());

        // Keyed by id_kli alone, so all klient_pn rows of that client receive the same dates and
        // percentage.
        if (db.update("klient_pn", values, "id_kli = ?",
                new String[]{String.valueOf(klientPn.getIdKli())}) == 0) {
            Log.e("sync", "klient_pn - not exists: " + klientPn.getIdKli());
            klientPnInsert(klientPn);
        }
    }

    public void klientMsgDeleteAll() {
        db.execSQL("delete from klient_msg");
    }

    public void klientUpuInsert(KlientUpu upu) {
        insertKlientUpuStmt.bindLong(1, upu.getIdKli());
        insertKlientUpuStmt.bindLong(2, upu.getIdTow());
        insertKlientUpuStmt.bindDouble(3, upu.getCena());
        insertKlientUpuStmt.bindLong(4, upu.getDod());
        insertKlientUpuStmt.bindLong(5, upu.getDdo());

        // Unlike the other inserts, a conflict here neither logs nor updates; the existing row
        // keeps its price and dates.
        try {
            insertKlientUpuStmt.execute();
        } catch (SQLiteConstraintException e) {
            // duplicates are skipped
            return;
        }
        insertKlientMsgStmt.clearBindings();
    }

    /**
     * myUserId decides whether a stored message marks the client as having something new.
     */
    public void klientMsgInsert(KlientMsg msg, long myUserId) {
        insertKlientMsgStmt.bindLong(1, msg.getId());
        insertKlientMsgStmt.bindLong(2, msg.getIdKli());
        // SQLiteProgram.bindString throws IllegalArgumentException on null, so sender and text
        // must be non-null.
        insertKlientMsgStmt.bindString(3, msg.getNadawca());
        insertKlientMsgStmt.bindString(4, msg.getTresc());
        insertKlientMsgStmt.bindLong(5, msg.getCzas());
        insertKlientMsgStmt.bindLong(6, msg.getWyslano());

        try {
            insertKlientMsgStmt.execute();
        } catch (SQLiteConstraintException e) {
            Log.e("sync", "klient_msg - exists: " + msg.getId());
            return;
        }
        insertKlientMsgStmt.clearBindings();

        // Only messages with wyslano == 1 from another user stamp the client. The stamp is the
        // message time, so k_new_msg holds the time of the last such message processed, not
        // necessarily the latest.
        if(msg.getWyslano() == 1 && msg.getSenderUserId() != myUserId) {
            ContentValues values = new ContentValues(1);
            values.put("k_new_msg", msg.getCzas());
            // If idKli has no klient row this updates nothing and nothing is logged.
            db.update("klient", values, "_id = ?",
                    new String[]{String.valueOf(msg.getIdKli())});
        }

    }

    public void fakturanDelete(long id) {
        db.delete("fakturan", "_id=?",
                new String[]{Long.toString(id)});
    }

    public void fakturanDeleteAll() {
        db.execSQL("delete from fakturan");
    }

    /**
     * All five string getters must return non-null (bindString rejects null). An empty string is
     * the way to store "no value".
     */
    public void fakturanInsert(Fakturan fakturan) {
        insertFakturanStmt.bindLong(1, fakturan.getId());
        insertFakturanStmt.bindLong(2, fakturan.getIdKli());
        insertFakturanStmt.bindLong(3, fakturan.getIdMio());
        insertFakturanStmt.bindLong(4, fakturan.getData());
        insertFakturanStmt.bindLong(5, fakturan.getTermin());
        insertFakturanStmt.bindDouble(6, fakturan.getKasa());
        insertFakturanStmt.bindDouble(7, fakturan.getWartZl());
        insertFakturanStmt.bindString(8, fakturan.getNrDok());
        insertFakturanStmt.bindString(9, fakturan.getMagazyn());
        insertFakturanStmt.bindString(10, fakturan.getMagazynRozl());
        insertFakturanStmt.bindString(11, fakturan.getTyp());
        insertFakturanStmt.bindString(12, fakturan.getSplitpay());
        try {
            insertFakturanStmt.execute();
        } catch (SQLiteConstraintException e) {
            Log.e("sync", "fakturan - exists: " + fakturan.getId());
            fakturanUpdate(fakturan);
        }
        insertFakturanStmt.clearBindings();
    }

    /**
     * Overwrites every column except _id; the row keeps its key.
     */
    public void fakturanUpdate(Fakturan fakturan) {
        ContentValues values = new ContentValues(8);

        values.put("id_kli", fakturan.getIdKli());
        values.put("id_mio", fakturan.getIdMio());
        values.put("data", fakturan.getData());
        values.put("termin", fakturan.getTermin());
        values.put("kasa", fakturan.getKasa());
        values.put("wart_zl", fakturan.getWartZl());
        values.put("nr_dok", fakturan.getNrDok());
        values.put("magazyn", fakturan.getMagazyn());
        values.put("magazyn_rozl", fakturan.getMagazynRozl());
        values.put("typ", fakturan.getTyp());
        values.put("splitpay", fakturan.getSplitpay());

        if (db.update("fakturan", values, "_id = ?",
                new String[]{String.valueOf(fakturan.getId())}) == 0) {
            Log.e("sync", "fakturan - not exists: " + fakturan.getIdKli());
            fakturanInsert(fakturan);
        }
    }

    /**
     * A row is identified by client and warehouse together; both must match for it to be deleted.
     */
    public void klimagDelete(long idKli, String magazyn) {
        db.delete("klimag", "id_kli= ? and magazyn = ?",
                new String[]{Long.toString(idKli), magazyn});
    }

    public void klimagDeleteAll() {
        db.execSQL("delete from klimag");
    }

    /**
     * Strings 2, 4, 6, 8 and 16 to 19 must be non-null because bindString rejects null.
     */
    public void klimagInsert(Klimag klimag) {
        insertKlimagStmt.bindLong(1, klimag.getIdKli());
        insertKlimagStmt.bindString(2, klimag.getMagazyn());
        insertKlimagStmt.bindLong(3, klimag.getGrRab());
        insertKlimagStmt.bindString(4, klimag.getCena_p());
        insertKlimagStmt.bindDouble(5, klimag.getUpu_p());
        insertKlimagStmt.bindString(6, klimag.getCena_g());
        insertKlimagStmt.bindDouble(7, klimag.getUpu_g());
        insertKlimagStmt.bindString(8, klimag.getCena_t());
        insertKlimagStmt.bindDouble(9, klimag.getUpu_t0());
        insertKlimagStmt.bindDouble(10, klimag.getUpu_t1());
        insertKlimagStmt.bindDouble(11, klimag.getUpu_t2());
        insertKlimagStmt.bindDouble(12, klimag.getUpu_t3());
        insertKlimagStmt.bindLong(13, klimag.getTer_t1());
        insertKlimagStmt.bindLong(14, klimag.getTer_t2());
        insertKlimagStmt.bindLong(15, klimag.getTer_t3());
        insertKlimagStmt.bindString(16, klimag.getCena_f());
        insertKlimagStmt.bindString(17, klimag.getAkwi1());
        insertKlimagStmt.bindString(18, klimag.getAkwi2());
        insertKlimagStmt.bindString(19, klimag.getKolor());

        // Stored in column km_upupapdo, as klimagUpdate shows.
        insertKlimagStmt.bindDouble(20, klimag.getUpupapdo());

        try {
            insertKlimagStmt.execute();
        } catch (SQLiteConstraintException e) {
            Log.e("sync", "klimag - exists: " + klimag.getIdKli());
            klimagUpdate(klimag);
        }
        insertKlientStmt.clearBindings();
    }

    public void klimagUpdate(Klimag klimag) {
        ContentValues values = new ContentValues(31);
        values.put("gr_rab", klimag.getGrRab());
        values.put("cena_p", klimag.getCena_p());
        values.put("upu_p", klimag.getUpu_p());
        values.put("cena_g", klimag.getCena_g());
        values.put("upu_g", klimag.getUpu_g());
        values.put("cena_t", klimag.getCena_t());
        values.put("upu_t0", klimag.getUpu_t0());
        values.put("upu_t1", klimag.getUpu_t1());
        values.put("upu_t2", klimag.getUpu_t2());
        values.put("upu_t3", klimag.getUpu_t3());
        values.put("ter_t1", klimag.getTer_t1());
        values.put("ter_t2", klimag.getTer_t2());
        values.put("ter_t3", klimag.getTer_t3());
        values.put("cena_f", klimag.getCena_f());
        values.put("akwi1", klimag.getAkwi1());
        values.put("akwi2", klimag.getAkwi2());
        values.put("kolor", klimag.getKolor());
        values.put("km_upupapdo", klimag.getUpupapdo());

        // Both the client and the warehouse must match. A different magazyn for the same client
        // inserts a new row rather than changing the old one.
        if (db.update("klimag", values, "id_kli = ? and magazyn = ?",
                new String[]{String.valueOf(klimag.getIdKli()), klimag.getMagazyn()}) == 0) {
            Log.e("sync", "klimag - not exists: " + klimag.getIdKli());
            klimagInsert(klimag);
        }
    }

    public void klientoDelete(long id) {
        db.delete("kliento", "_id = ?",
                new String[]{Long.toString(id)});
    }

    public void harmDelete(long id) {
        db.delete("harm", "_id = ?",
                new String[]{Long.toString(id)});
    }

    public void mckKonkurenciDelete(long id) {
        db.delete("mck_konkurent", "_id = ?",
                new String[]{Long.toString(id)});
    }

    public void mckZrodloDelete(long id) {
        db.delete("mck_zrodlo", "_id = ?",
                new String[]{Long.toString(id)});
    }

    public void klientoDeleteAll() {
        db.execSQL("delete from kliento");
    }

    public void harmDeleteAll() {
        db.execSQL("delete from harm");
    }

    public void klientUpuDeleteAll() {
        db.execSQL("delete from klient_upu");
    }

    /**
     * Clears all five promotion tables with separate statements. No transaction is opened here, so
     * a failure part way leaves the earlier tables empty and the later ones intact.
     */
    public void prPromoDeleteAll() {
        db.execSQL("delete from pr_promo");
        db.execSQL("delete from pr_kli");
        db.execSQL("delete from pr_nas");
        db.execSQL("delete from pr_tow");
        db.execSQL("delete from pr_ww");

    }

    public void pdKomDeleteAll() {
        db.execSQL("delete from pd_kom");
    }

    public void kpBloczkiAnulowanyDeleteAll() {
        db.execSQL("delete from bloczki_kp_anulowane");
    }

    public void mckKonkurentDeleteAll() {
        db.execSQL("delete from mck_konkurent");
    }

    public void mckZrodloDeleteAll() {
        db.execSQL("delete from mck_zrodlo");
    }

    public void mckCenyDeleteAll() {
        db.execSQL("delete from mck_ceny");
    }

    public void kpBloczkiDeleteAll() {
        db.execSQL("delete from bloczki_kp");
    }

    /**
     * Strings 4 to 8, 10, 13 to 15, 17 and 18 must be non-null because bindString rejects null.
     */
    public void klientoInsert(Kliento kliento) {
        insertKlientoStmt.bindLong(1, kliento.getId());
        insertKlientoStmt.bindLong(2, kliento.getIdMio());
        insertKlientoStmt.bindLong(3, kliento.getIdKli());
        insertKlientoStmt.bindString(4, kliento.getNazwisko());
        insertKlientoStmt.bindString(5, kliento.getUlica());
        insertKlientoStmt.bindString(6, kliento.getPna());
        insertKlientoStmt.bindString(7, kliento.getMiasto());
        insertKlientoStmt.bindString(8, kliento.getTelefon());
        // Bound as double here and put the same way in klientoUpdate, so both paths store the same
        // type.
        insertKlientoStmt.bindDouble(9, kliento.getBazaD4G());
        insertKlientoStmt.bindString(10, kliento.getLokalizacja());
        insertKlientoStmt.bindDouble(11, kliento.getNegCmi());
        insertKlientoStmt.bindDouble(12, kliento.getNegMn());
        insertKlientoStmt.bindString(13, kliento.getNegNowy());
        insertKlientoStmt.bindString(14, kliento.getSiec());
        insertKlientoStmt.bindString(15, kliento.getKolor());

        insertKlientoStmt.bindLong(16, kliento.getCdPmp());
        insertKlientoStmt.bindString(17, kliento.getFid());
        insertKlientoStmt.bindString(18, kliento.getKodSap());

        try {
            insertKlientoStmt.execute();
        } catch (SQLiteConstraintException e) {
            Log.e("sync", "kliento - exists: " + kliento.getId());
            klientoUpdate(kliento);
        }
        insertKlientoStmt.clearBindings();
    }

    /**
     * Symbol and description must be non-null (bindString rejects null). A conflict falls back to
     * mckKonkurenciUpdate.
     */
    public void mckKonkurenciInsert(MckKonkurent konkurent) {
        insertMckkStmt.bindLong(1, konkurent.getId());
        insertMckkStmt.bindString(2, konkurent.getSymbol());
        insertMckkStmt.bindString(3, konkurent.getOpis());

        try {
            insertMckkStmt.execute();
        } catch (SQLiteConstraintException e) {
            Log.e("sync", "mck_k - exists: " + konkurent.getId());
            mckKonkurenciUpdate(konkurent);
        }
        insertMckkStmt.clearBindings();
    }

    /**
     * Same contract as mckKonkurenciInsert, for mck_zrodlo.
     */
    public void mckZrodloInsert(MckZrodlo zrodlo) {
        insertMckzStmt.bindLong(1, zrodlo.getId());
        insertMckzStmt.bindString(2, zrodlo.getSymbol());
        insertMckzStmt.bindString(3, zrodlo.getOpis());

        try {
            insertMckzStmt.execute();
        } catch (SQLiteConstraintException e) {
            Log.e("sync", "mck_z - exists: " + zrodlo.getId());
            mckZrodloUpdate(zrodlo);
        }
        insertMckzStmt.clearBindings();
    }

    /**
     * Rewrites every column except _id. An id with no row is inserted through klientoInsert, which
     * falls back here on a conflict.
     */
    public void klientoUpdate(Kliento kliento) {
        ContentValues values = new ContentValues(8);

        values.put("id_mio", kliento.getIdMio());
        values.put("id_kli", kliento.getIdKli());
        values.put("nazwisko", kliento.getNazwisko());
        values.put("ulica", kliento.getUlica());
        values.put("pna", kliento.getPna());
        values.put("miasto", kliento.getMiasto());
        values.put("telefon", kliento.getTelefon());
        values.put("baza_d4g", kliento.getBazaD4G());
        values.put("lokalizacja", kliento.getLokalizacja());
        values.put("neg_cmi", kliento.getNegCmi());
        values.put("neg_mn", kliento.getNegMn());
        values.put("neg_nowy", kliento.getNegNowy());
        values.put("k_siec", kliento.getSiec());
        values.put("kolor", kliento.getKolor());

        values.put("cdpmp", kliento.getCdPmp());
        values.put("fid", kliento.getFid());
        values.put("k_idsap", kliento.getKodSap());

        if (db.update("kliento", values, "_id = ?",
                new String[]{String.valueOf(kliento.getId())}) == 0) {
            Log.e("sync", "kliento - not exists: " + kliento.getId());
            klientoInsert(kliento);
        }
    }
}
