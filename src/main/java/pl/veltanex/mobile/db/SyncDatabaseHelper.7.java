package pl.veltanex.mobile.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import pl.veltanex.mobile.db.entities.Cennik;
import pl.veltanex.mobile.db.entities.KpBloczek;
import pl.veltanex.mobile.db.entities.KpBloczekAnulowany;
import pl.veltanex.mobile.db.entities.PodpowiedzCS;
import pl.veltanex.mobile.db.entities.pr.PrNas;
import pl.veltanex.mobile.db.entities.pr.PrPopKli;
import pl.veltanex.mobile.db.entities.pr.PrPopTow;
import pl.veltanex.mobile.db.entities.pr.PrPromo;

/**
 * Database helper that writes and deletes synchronised records in the local
 * SQLite store: users, price lists, hint texts and promotion data.
 */
public class SyncDatabaseHelper extends DokDatabaseHelper {

	private SQLiteStatement insertTowarStmt;
	private SQLiteStatement insertCennikStmt;
	private SQLiteStatement insertKlientStmt;
	private SQLiteStatement insertKlimagStmt;
	private SQLiteStatement insertFakturanStmt;
	private SQLiteStatement insertStanStmt;
	private SQLiteStatement insertMagazStmt;
	private SQLiteStatement insertKlientoStmt;
	private SQLiteStatement insertUserStmt;
	private SQLiteStatement insertPodpowiedzCsStmt;
	private SQLiteStatement insertPlanyGrupyStmt;
	private SQLiteStatement insertPlanyListaStmt;
	private SQLiteStatement insertPlanyDzienneStmt;
	private SQLiteStatement insertSurveyStmt;
	private SQLiteStatement insertSurveyQStmt;
	private SQLiteStatement insertSurveyAStmt;
	private SQLiteStatement insertSurveyRStmt;
	private SQLiteStatement insertListingStmt;
	private SQLiteStatement insertListingTowStmt;
	private SQLiteStatement insertKomunikatStmt;
	private SQLiteStatement insertTowarJmStmt;
	private SQLiteStatement insertUpustStmt;
	private SQLiteStatement insertParametryStmt;
	private SQLiteStatement insertTowtabStmt;

	private SQLiteStatement insertKlientUpuStmt;
	private SQLiteStatement insertKlientPnStmt;

	public void magazDeleteAll() {
		// Removes every row. Callers that reload the table must insert afterwards.
		db.execSQL("delete from magaz");
	}

	public void userDeleteAll() {
		db.execSQL("delete from user");
	}

	public void userInsert(long id, String login, String nazwisko,
			String wydzialy, long swk, long swda, long swkp) {
		// usuwanie wszystkich usr
		this.userDeleteAll();
		// bindString throws IllegalArgumentException on null, so login, nazwisko and wydzialy must
		// be non-null.
		insertUserStmt.bindLong(1, id);
		insertUserStmt.bindString(2, login);
		insertUserStmt.bindString(3, nazwisko);
		insertUserStmt.bindString(4, wydzialy);
		insertUserStmt.bindLong(5, swk);
		insertUserStmt.bindLong(6, swda);
		insertUserStmt.bindLong(7, swkp);
		try {
			insertUserStmt.execute();
		} catch (SQLiteConstraintException e) {
			// Only constraint violations are caught. Any other exception propagates and skips
			// clearBindings below.
			Log.e("sync", "user - exists");
		}
		// The statement is a reused field, so bindings are cleared to keep values from carrying
		// into the next call.
		insertUserStmt.clearBindings();
	}

	public void saveBloczkiKp(KpBloczek k) {
		ContentValues cv = new ContentValues();
		cv.put("_id", k.getId());
		cv.put("nr_blok", k.getNrBlok());
		cv.put("nr_od", k.getNrOd());
		cv.put("nr_do", k.getNrDo());
		cv.put("akt", k.getAkt());

		// insert reports a failure by returning -1, which is ignored here.
		db.insert("bloczki_kp", null, cv);
	}

	public void saveBloczkiKpAnulowany(KpBloczekAnulowany k) {
		ContentValues cv = new ContentValues();
		cv.put("_id", k.getId());
		cv.put("nr_blok", k.getNrBlok());
		cv.put("blok_id", k.getBlokId());
		cv.put("nr_anulowany", k.getNrAnulowany());
		cv.put("przyczyna", k.getPrzyczyna());
		// wyslano is always written as 1 for rows saved through this method.
		cv.put("wyslano", 1L);

		db.insert("bloczki_kp_anulowane", null, cv);
	}

	public void bloczkiKpUpdate(final KpBloczek k) {

		ContentValues cv = new ContentValues();
		cv.put("nr_blok", k.getNrBlok());
		cv.put("nr_od", k.getNrOd());
		cv.put("nr_do", k.getNrDo());
		cv.put("akt", k.getAkt());

		// Rows are matched by _id, which is never changed. If no row matches, nothing is written.
		db.update("bloczki_kp", cv, "_id=?",
				new String[] { Long.toString(k.getId()) });
	}

	public void cennikInsert(final Cennik cennik) {
		// Bind positions are 1-based and must follow the placeholder order of insertCennikStmt:
		// _id, id_tow, c_dlakogo, the three base prices, c_cmingl, then c01..c24, o, f, po and pf.
		// That makes 55 values.
		insertCennikStmt.bindLong(1, cennik.getId());
		insertCennikStmt.bindLong(2, cennik.getIdTow());
		// c_dlakogo and c_cmingl go through bindString, so they must be non-null.
		insertCennikStmt.bindString(3, cennik.getC_dlakogo());
		insertCennikStmt.bindDouble(4, cennik.getCena_podst());
		insertCennikStmt.bindDouble(5, cennik.getCena_min());
		insertCennikStmt.bindDouble(6, cennik.getC_proc_min());
		insertCennikStmt.bindString(7, cennik.getC_cmingl());
		insertCennikStmt.bindDouble(8, cennik.getC01());
		insertCennikStmt.bindDouble(9, cennik.getC02());
		insertCennikStmt.bindDouble(10, cennik.getC03());
		insertCennikStmt.bindDouble(11, cennik.getC04());
		insertCennikStmt.bindDouble(12, cennik.getC05());
		insertCennikStmt.bindDouble(13, cennik.getC06());
		insertCennikStmt.bindDouble(14, cennik.getC07());
		insertCennikStmt.bindDouble(15, cennik.getC08());
		insertCennikStmt.bindDouble(16, cennik.getC09());
		insertCennikStmt.bindDouble(17, cennik.getC10());
		insertCennikStmt.bindDouble(18, cennik.getC11());
		insertCennikStmt.bindDouble(19, cennik.getC12());
		insertCennikStmt.bindDouble(20, cennik.getC13());
		insertCennikStmt.bindDouble(21, cennik.getC14());
		insertCennikStmt.bindDouble(22, cennik.getC15());
		insertCennikStmt.bindDouble(23, cennik.getC16());
		insertCennikStmt.bindDouble(24, cennik.getC17());
		insertCennikStmt.bindDouble(25, cennik.getC18());
		insertCennikStmt.bindDouble(26, cennik.getC19());
		insertCennikStmt.bindDouble(27, cennik.getC20());
		insertCennikStmt.bindDouble(28, cennik.getC21());
		insertCennikStmt.bindDouble(29, cennik.getC22());
		insertCennikStmt.bindDouble(30, cennik.getC23());
		insertCennikStmt.bindDouble(31, cennik.getC24());
		insertCennikStmt.bindDouble(32, cennik.getO01());
		insertCennikStmt.bindDouble(33, cennik.getO02());
		insertCennikStmt.bindDouble(34, cennik.getO03());
		insertCennikStmt.bindDouble(35, cennik.getO04());
		insertCennikStmt.bindDouble(36, cennik.getO05());
		insertCennikStmt.bindDouble(37, cennik.getO06());
		insertCennikStmt.bindDouble(38, cennik.getF01());
		insertCennikStmt.bindDouble(39, cennik.getF02());
		insertCennikStmt.bindDouble(40, cennik.getF03());
		insertCennikStmt.bindDouble(41, cennik.getF04());
		insertCennikStmt.bindDouble(42, cennik.getF05());
		insertCennikStmt.bindDouble(43, cennik.getF06());
		insertCennikStmt.bindDouble(44, cennik.getPo01());
		insertCennikStmt.bindDouble(45, cennik.getPo02());
		insertCennikStmt.bindDouble(46, cennik.getPo03());
		insertCennikStmt.bindDouble(47, cennik.getPo04());
		insertCennikStmt.bindDouble(48, cennik.getPo05());
		insertCennikStmt.bindDouble(49, cennik.getPo06());
		insertCennikStmt.bindDouble(50, cennik.getPf01());
		insertCennikStmt.bindDouble(51, cennik.getPf02());
		insertCennikStmt.bindDouble(52, cennik.getPf03());
		insertCennikStmt.bindDouble(53, cennik.getPf04());
		insertCennikStmt.bindDouble(54, cennik.getPf05());
		insertCennikStmt.bindDouble(55, cennik.getPf06());

		try {
			insertCennikStmt.execute();
		} catch (SQLiteConstraintException e) {
			Log.e("sync", "cennik - exists: " + cennik.getId());
			// Insert and update fall back on each other, giving insert-or-update by _id. An insert
			// that hits a constraint retries as an update, and an update matching no row retries
			// as an insert.
			this.cennikUpdate(cennik);
		}

		insertCennikStmt.clearBindings();
	}

	public void cennikUpdate(final Cennik cennik) {
		// 54 values: id_tow, two text and three price fields (6), plus c01..c24 (24) and o, f, po,
		// pf with 6 each (24). _id is not set; it only selects the row.
		ContentValues values = new ContentValues(54);
		values.put("id_tow", cennik.getIdTow());
		values.put("c_dlakogo", cennik.getC_dlakogo());
		values.put("c_cmingl", cennik.getC_cmingl());
		values.put("cena_podst", cennik.getCena_podst());
		values.put("cena_min", cennik.getCena_min());
		values.put("c_proc_min", cennik.getC_proc_min());
		values.put("c01", cennik.getC01());
		values.put("c02", cennik.getC02());
		values.put("c03", cennik.getC03());
		values.put("c04", cennik.getC04());
		values.put("c05", cennik.getC05());
		values.put("c06", cennik.getC06());
		values.put("c07", cennik.getC07());
		values.put("c08", cennik.getC08());
		values.put("c09", cennik.getC09());
		values.put("c10", cennik.getC10());
		values.put("c11", cennik.getC11());
		values.put("c12", cennik.getC12());
		values.put("c13", cennik.getC13());
		values.put("c14", cennik.getC14());
		values.put("c15", cennik.getC15());
		values.put("c16", cennik.getC16());
		values.put("c17", cennik.getC17());
		values.put("c18", cennik.getC18());
		values.put("c19", cennik.getC19());
		values.put("c20", cennik.getC20());
		values.put("c21", cennik.getC21());
		values.put("c22", cennik.getC22());
		values.put("c23", cennik.getC23());
		values.put("c24", cennik.getC24());
		values.put("o01", cennik.getO01());
		values.put("o02", cennik.getO02());
		values.put("o03", cennik.getO03());
		values.put("o04", cennik.getO04());
		values.put("o05", cennik.getO05());
		values.put("o06", cennik.getO06());
		values.put("f01", cennik.getF01());
		values.put("f02", cennik.getF02());
		values.put("f03", cennik.getF03());
		values.put("f04", cennik.getF04());
		values.put("f05", cennik.getF05());
		values.put("f06", cennik.getF06());
		values.put("po01", cennik.getPo01());
		values.put("po02", cennik.getPo02());
		values.put("po03", cennik.getPo03());
		values.put("po04", cennik.getPo04());
		values.put("po05", cennik.getPo05());
		values.put("po06", cennik.getPo06());
		values.put("pf01", cennik.getPf01());
		values.put("pf02", cennik.getPf02());
		values.put("pf03", cennik.getPf03());
		values.put("pf04", cennik.getPf04());
		values.put("pf05", cennik.getPf05());
		values.put("pf06", cennik.getPf06());
		int rowsAffected = db.update("cennik", values, "_id = ?",
				new String[] { String.valueOf(cennik.getId()) });
		// Zero rows means no row has this _id, so the record is inserted instead.
		if (rowsAffected == 0) {
			Log.e("sync", "cennik - not exists: " + cennik.getId());
			this.cennikInsert(cennik);
		}
	}

	public void cennikDeleteAll() {
		db.execSQL("delete from cennik");
	}

	public void cennikDelete(long id) {
		// Deleting an absent _id is a no-op.
		db.delete("cennik", "_id=?", new String[] { Long.toString(id) });
	}

	public void podpowiedzCsInsert(final PodpowiedzCS placzek) {
		insertPodpowiedzCsStmt.bindLong(1, placzek.getId());
		// All three texts are bound with bindString and must be non-null.
		insertPodpowiedzCsStmt.bindString(2, placzek.getPoprzednik());
		insertPodpowiedzCsStmt.bindString(3, placzek.getNastepnik());
		insertPodpowiedzCsStmt.bindString(4, placzek.getKomunikat());

		try {
			insertPodpowiedzCsStmt.execute();
		} catch (SQLiteConstraintException e) {
			Log.e("sync", "podpowiedzi_cs - exists: " + placzek.getId());
			// Same insert-or-update pairing as cennikInsert and cennikUpdate, keyed by _id.
			this.podpowiedziCsUpdate(placzek);
		}

		insertPodpowiedzCsStmt.clearBindings();
	}

	public void podpowiedziCsUpdate(final PodpowiedzCS placzek) {
		final ContentValues values = new ContentValues(3);
		values.put("poprzednik", placzek.getPoprzednik());
		values.put("nastepnik", placzek.getNastepnik());
		values.put("komunikat", placzek.getKomunikat());

		final int rowsAffected = db.update("podpowiedzi_cs", values,
					"_id = ?", new String[] { String.valueOf(placzek.getId()) });
		// No row with this _id, so it is inserted instead.
		if (rowsAffected == 0) {
			Log.e("sync", "podpowiedzi_cs - not exists: " + placzek.getId());
			this.podpowiedzCsInsert(placzek);
		}
	}

	public void podpowiedziCsDeleteAll() {
		db.execSQL("delete from podpowiedzi_cs");
	}

	public void podpowiedzCsDelete(long id) {
		// Deleting an absent _id is a no-op.
		db.delete("podpowiedzi_cs", "_id=?", new String[] { Long.toString(id) });
	}

	public double getKorektaIlosci(String magazyn, long idTow) {
		Cursor cursor = null;
		try {
			cursor = db
					.rawQuery(
							"select sum(dp.ilosc) from dokumenty d, dokumenty_pozycje dp "
									+ "where d._id = dp.dok_id and d.magazyn = ? and dp.id_tow = ? and d.wyslane = 0",
							new String[] { magazyn, String.valueOf(idTow) });
			while (cursor.moveToNext()) {
				// sum() is an aggregate, so the query yields one row and this returns on the first
				// pass. The final return 0 runs only if no row comes back.
				return cursor.getDouble(0);
			}
		} finally {
			cursor.close();
		}
		return 0;
	}

	@Override
	public void release() {

		rel(insertPodpowiedzCsStmt);
		this.insertPodpowiedzCsStmt = null;
		rel(insertKlientStmt);
		this.insertKlientStmt = null;
		rel(insertKlientPnStmt);
		this.insertKlientPnStmt = null;
		rel(insertTowarJmStmt);
		this.insertTowarJmStmt = null;
		rel(insertKlimagStmt);
		this.insertKlimagStmt = null;
		rel(insertUpustStmt);
		this.insertUpustStmt = null;
		rel(insertMagazStmt);
		this.insertMagazStmt = null;
		rel(insertTowarStmt);
		this.insertTowarStmt = null;
		rel(insertCennikStmt);
		this.insertCennikStmt = null;
		rel(insertFakturanStmt);
		this.insertFakturanStmt = null;
		rel(insertStanStmt);
		this.insertStanStmt = null;
		rel(insertParametryStmt);
		this.insertParametryStmt = null;
		rel(insertTowtabStmt);
		this.insertTowtabStmt = null;
		rel(insertKlientoStmt);
		this.insertKlientoStmt = null;
		rel(insertUserStmt);
		this.insertUserStmt = null;
		rel(insertPlanyGrupyStmt);
		this.insertPlanyGrupyStmt = null;
		rel(insertPlanyListaStmt);
		this.insertPlanyListaStmt = null;
		rel(insertPlanyDzienneStmt);
		this.insertPlanyDzienneStmt = null;
		rel(insertSurveyStmt);
		this.insertSurveyStmt = null;
		rel(insertSurveyQStmt);
		this.insertSurveyQStmt = null;
		rel(insertSurveyAStmt);
		this.insertSurveyAStmt = null;
		rel(insertSurveyRStmt);
		this.insertSurveyRStmt = null;
		rel(insertListingStmt);
		this.insertListingStmt = null;
		rel(insertListingTowStmt);
		this.insertListingTowStmt = null;
		rel(insertKomunikatStmt);
		this.insertKomunikatStmt = null;
		rel(insertKlientUpuStmt);
		this.insertKlientUpuStmt = null;
		super.release();
	}

	public void prPromoDelete(long id) {
		db.delete("pr_promo", "_id = ?", new String[] { Long.toString(id) });
	}

	public void prTowDelete(long id) {
		db.delete("pr_tow", "_id = ?", new String[] { Long.toString(id) });
	}

	public void prKliDelete(long id) {
		db.delete("pr_kli", "_id = ?", new String[] { Long.toString(id) });
	}

	public void prNasDelete(long id) {
		db.delete("pr_nas", "_id = ?", new String[] { Long.toString(id) });
	}

	public void prWwDelete(long id) {
		db.delete("pr_ww", "_id = ?", new String[] { Long.toString(id) });
	}

	public void savePrPromo(PrPromo o) {
		ContentValues cv = new ContentValues(9);
		cv.put("_id", o.getId());
		cv.put("tytul", o.getTytul());
		cv.put("opis", o.getOpis());
		cv.put("dod", o.getDataod());
		cv.put("ddo", o.getDatado());
		// Enums are stored by ordinal, so reordering or inserting enum constants changes the
		// meaning of rows already saved.
		cv.put("typ", o.getTyp().ordinal());
		cv.put("jm", o.getJm().ordinal());
		cv.put("ilosc", o.getIlosc());
		cv.put("ilosc2", o.getIlosc2());
		cv.put("rodz", o.getRodz());
		// insert returns -1 on failure. A duplicate _id is only logged here and the stored row is
		// kept, unlike savePrNas, which then updates.
		long result = db.insert("pr_promo", null, cv);
		if (result == -1) {
			Log.e("sync", "pr_promo - exists: " + o.getId());
		}
	}

	public void savePrTow(PrPopTow o) {
		ContentValues cv = new ContentValues(4);
		cv.put("_id", o.getId());
		cv.put("promo_id", o.getPromoId());
		// typ holds the ordinal of getTow(), so reordering that enum changes stored rows.
		cv.put("typ", o.getTow().ordinal());
		cv.put("wartosc", o.getWartosc());
		cv.put("jm", o.getJm().ordinal());
		cv.put("ilosc", o.getIlosc());
		cv.put("ilosc2", o.getIlosc2());
		cv.put("grp", o.getGrp());
		cv.put("mlt", o.getMlt());
		long result = db.insert("pr_tow", null, cv);
		if (result == -1) {
			Log.e("sync", "pr_tow - exists: " + o.getId());
		}
	}

	public void savePrKli(PrPopKli o) {
		ContentValues cv = new ContentValues(4);
		cv.put("_id", o.getId());
		cv.put("promo_id", o.getPromoId());
		// typ holds the ordinal of getKli(), so reordering that enum changes stored rows.
		cv.put("typ", o.getKli().ordinal());
		cv.put("wartosc", o.getWartosc());
		long result = db.insert("pr_kli", null, cv);
		if (result == -1) {
			Log.e("sync", "pr_kli - exists: " + o.getId());
		}
	}

	public void savePrNas(PrNas nas) {
		final ContentValues values = new ContentValues(7);
		values.put("_id", nas.getId());
		values.put("promo_id", nas.getPromoId());
		values.put("typ", nas.getTyp().ordinal());
		values.put("wartosc", nas.getWartosc());
		values.put("liczba", nas.getLiczba());
		values.put("liczba2", nas.getLiczba2());
		values.put("liczba3", nas.getLiczba3());
		final long result = db.insert("pr_nas", null, values);
		if (result == -1) {
			Log.e("sync", "pr_nas - exists: " + nas.getId());
			// Unlike the other pr_ tables, an existing pr_nas row is updated from the incoming
			// record.
			updatePrNas(nas);
		}
	}

	public void savePrWw(long id, long promoId, long promoWwId) {
		ContentValues cv = new ContentValues(3);
		cv.put("_id", id);
		cv.put("promo_id", promoId);
		cv.put("promo_ww_id", promoWwId);
		// A failed insert, including a duplicate _id, is silently ignored.
		db.insert("pr_ww", null, cv);
	}

	public void saveAdZbMoIds(long zbId, long moId) {
		ContentValues cv = new ContentValues(3);
		cv.put("zb_id", zbId);
		cv.put("id_mio", moId);
		// The row has no _id of its own, and the same pair can be stored more than once.
		db.insert("ad_zbmo_ids", null, cv);
	}

	public void deleteAdZbMoIds(long zbId, long moId) {
		// Matches on both columns, so every stored copy of the pair is removed.
		db.delete("ad_zbmo_ids", "zb_id=? and id_mio=?",
				new String[] { Long.toString(zbId), Long.toString(moId) });
	}

}
