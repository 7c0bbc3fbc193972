package pl.veltanex.mobile.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import org.xml.sax.Attributes;

import pl.veltanex.mobile.db.entities.Ad;
import pl.veltanex.mobile.db.entities.AdDetails;
import pl.veltanex.mobile.db.entities.BlokKliTow;
import pl.veltanex.mobile.db.entities.Lodowki;
import pl.veltanex.mobile.db.entities.MarzaNaGrupachTow;
import pl.veltanex.mobile.db.entities.PdKom;
import pl.veltanex.mobile.db.entities.Slownik;
import pl.veltanex.mobile.db.entities.pr.PrNas;
import pl.veltanex.mobile.db.entities.pr.PrPopKli;
import pl.veltanex.mobile.db.entities.pr.PrPopTow;
import pl.veltanex.mobile.db.entities.pr.PrPromo;

public class SyncDatabaseHelper extends DokDatabaseHelper {
	private SQLiteStatement insertSlownikStmt;
	private SQLiteStatement insertLodowkiStmt;

	/**
	 * Upsert by _id: updates the existing row and, when none matched, inserts through savePrPromo.
	 * Enum fields are stored as ordinal(), so reordering those enum constants changes the meaning
	 * of rows already saved.
	 */
	public void updatePrPromo(PrPromo promo) {
		// ContentValues to be used with db.update
		ContentValues newValues = new ContentValues(8);
		newValues.put("tytul", promo.getTytul());
		newValues.put("opis", promo.getOpis());
		newValues.put("dod", promo.getDataod());
		newValues.put("ddo", promo.getDatado());
		newValues.put("typ", promo.getTyp().ordinal());
		newValues.put("jm", promo.getJm().ordinal());
		newValues.put("ilosc", promo.getIlosc());
		newValues.put("ilosc2", promo.getIlosc2());
		newValues.put("rodz", promo.getRodz());

		int updated = db.update("pr_promo", newValues, "_id=?",
				new String[] { Long.toString(promo.getId()) });

		// update returns the number of changed rows; 0 means no row has this _id yet.
		if (updated == 0) {
			Log.e("sync", "pr_promo - not exists: " + promo.getId());
			savePrPromo(promo);
		}
	}

	/**
	 * Same upsert pattern as updatePrPromo, falling back to savePrTow; typ holds
	 * getTow().ordinal(), so it follows the enum's declaration order.
	 */
	public void updatePrTow(PrPopTow tow) {
		ContentValues newValues = new ContentValues(3);
		newValues.put("promo_id", tow.getPromoId());
		newValues.put("typ", tow.getTow().ordinal());
		newValues.put("wartosc", tow.getWartosc());
		newValues.put("jm", tow.getJm().ordinal());
		newValues.put("ilosc", tow.getIlosc());
		newValues.put("ilosc2", tow.getIlosc2());
		newValues.put("grp", tow.getGrp());
		newValues.put("mlt", tow.getMlt());

		int updated = db.update("pr_tow", newValues, "_id=?",
				new String[] { Long.toString(tow.getId()) });

		if (updated == 0) {
			Log.e("sync", "pr_tow - not exists: " + tow.getId());
			savePrTow(tow);
		}
	}

	/**
	 * typ holds getKli().ordinal(); a missing _id falls back to savePrKli.
	 */
	public void updatePrKli(PrPopKli kli) {
		ContentValues newValues = new ContentValues(3);
		newValues.put("promo_id", kli.getPromoId());
		newValues.put("typ", kli.getKli().ordinal());
		newValues.put("wartosc", kli.getWartosc());

		int updated = db.update("pr_kli", newValues, "_id=?",
				new String[] { Long.toString(kli.getId()) });

		if (updated == 0) {
			Log.e("sync", "pr_kli - not exists: " + kli.getId());
			savePrKli(kli);
		}
	}

	/**
	 * typ holds getTyp().ordinal(); a missing _id falls back to savePrNas.
	 */
	public void updatePrNas(PrNas nas) {
		ContentValues newValues = new ContentValues(5);
		newValues.put("promo_id", nas.getPromoId());
		newValues.put("typ", nas.getTyp().ordinal());
		newValues.put("wartosc", nas.getWartosc());
		newValues.put("liczba", nas.getLiczba());
		newValues.put("liczba2", nas.getLiczba2());
		newValues.put("liczba3", nas.getLiczba3());

		int updated = db.update("pr_nas", newValues, "_id=?",
				new String[] { Long.toString(nas.getId()) });

		if (updated == 0) {
			Log.e("sync", "pr_nas - not exists: " + nas.getId());
			savePrNas(nas);
		}
	}

	public void pdKomUpdate(PdKom kom) {
		ContentValues values = new ContentValues(3);
		values.put("id_kli", kom.getIdKli());
		values.put("id_mio", kom.getIdMio());
		values.put("lp", kom.getLp());
		values.put("komunikat", kom.getKomunikat());
		int affected = db.update("pd_kom", values, "_id = ?",
				new String[] { String.valueOf(kom.getId()) });
		if (affected == 0) {
			Log.e("sync", "pd_kom - not exists: " + kom.getId());
			pdKomInsert(kom);
		}
	}

	/**
	 * Insert half of a pair with pdKomUpdate. insert returns -1 when the row cannot be written,
	 * such as for a taken _id, and that sends it to update. Update sends 0 matched rows back here.
	 * The pair ends once one side succeeds.
	 */
	public void pdKomInsert(PdKom kom) {
		ContentValues values = new ContentValues(3);
		values.put("_id", kom.getId());
		values.put("id_kli", kom.getIdKli());
		values.put("id_mio", kom.getIdMio());
		values.put("lp", kom.getLp());
		values.put("komunikat", kom.getKomunikat());

		long insertId = db.insert("pd_kom", null, values);
		if (insertId == -1) {
			Log.e("sync", "pd_kom - exists: " + kom.getId());
			pdKomUpdate(kom);
		}
	}

	public void pdKomDelete(long id) {
		db.delete("pd_kom", "_id = ?",
				new String[] { String.valueOf(id) });
	}

	/**
	 * ad_details rows carry ad_id, so they are removed before the ad rows they refer to.
	 */
	public void adDeleteAll() {
		db.delete("ad_zbmo_ids", null, null);
		db.delete("ad_details", null, null);
		db.delete("ad", null, null);
	}

	public void adDelete(long id) {
		db.delete("ad", "_id = ?", new String[] { Long.toString(id) });
	}

	public void adDetailsDelete(long id) {
		db.delete("ad_details", "_id = ?",
				new String[] { Long.toString(id) });
	}

	/**
	 * _id is left out of the values, so the key itself is never changed; 0 matched rows fall back
	 * to saveAd.
	 */
	public void updateAd(Ad ad) {
		ContentValues values = new ContentValues(5);
		values.put("nazwa", ad.getNazwa());
		values.put("target", ad.getTarget());
		values.put("realizacja", ad.getRealizacja());
		values.put("estymacja", ad.getEstymacja());
		values.put("kolor", ad.getKolor());
		values.put("detail_col", ad.getDetailCol());
		values.put("warunek", ad.getWarunek());
		values.put("zb_typ", ad.getZbTyp());
		values.put("zb_id", ad.getZbId());

		int affected = db.update("ad", values, "_id=?",
				new String[] { Long.toString(ad.getId()) });
		if (affected == 0) {
			Log.e("sync", "ad - not exists: " + ad.getId());
			saveAd(ad);
		}
	}

	/**
	 * Inserts with the given _id rather than a generated one; -1 sends the entity to updateAd.
	 */
	public void saveAd(Ad ad) {
		ContentValues values = new ContentValues(6);
		values.put("_id", ad.getId());
		values.put("nazwa", ad.getNazwa());
		values.put("target", ad.getTarget());
		values.put("realizacja", ad.getRealizacja());
		values.put("estymacja", ad.getEstymacja());
		values.put("kolor", ad.getKolor());
		values.put("detail_col", ad.getDetailCol());
		values.put("warunek", ad.getWarunek());
		values.put("zb_typ", ad.getZbTyp());
		values.put("zb_id", ad.getZbId());

		long insertId = db.insert("ad", null, values);
		if (insertId == -1) {
			Log.e("sync", "ad - exists: " + ad.getId());
			updateAd(ad);
		}
	}

	/**
	 * Same update-then-insert pair as updateAd/saveAd, using saveAdDetails.
	 */
	public void updateAdDetails(AdDetails details) {
		ContentValues values = new ContentValues(10);
		values.put("ad_id", details.getAdId());
		values.put("id_ph", details.getIdPh());
		values.put("nazwisko", details.getNazwisko());
		values.put("ulica", details.getUlica());
		values.put("nip", details.getNip());
		values.put("nazwa_pelna", details.getNazwisko());
		values.put("miasto", details.getMiasto());
		values.put("kod", details.getKod());
		values.put("mio", details.getMio());
		values.put("suma", details.getSuma());
		values.put("id_mio", details.getIdMio());
		values.put("detail_col", details.getDetailCol());

		int affected = db.update("ad_details", values, "_id=?",
				new String[] { Long.toString(details.getId()) });
		if (affected == 0) {
			Log.e("sync", "ad_details - not exists: " + details.getId());
			saveAdDetails(details);
		}
	}

	public void saveAdDetails(AdDetails details) {
		ContentValues values = new ContentValues(11);
		values.put("_id", details.getId());
		values.put("ad_id", details.getAdId());
		values.put("id_ph", details.getIdPh());
		values.put("nazwisko", details.getNazwisko());
		values.put("ulica", details.getUlica());
		values.put("nip", details.getNip());
		values.put("nazwa_pelna", details.getNazwisko());
		values.put("miasto", details.getMiasto());
		values.put("kod", details.getKod());
		values.put("mio", details.getMio());
		values.put("suma", details.getSuma());
		values.put("id_mio", details.getIdMio());
		values.put("detail_col", details.getDetailCol());

		long insertId = db.insert("ad_details", null, values);
		if (insertId == -1) {
			Log.e("sync", "ad_details - exists: " + details.getId());
			updateAdDetails(details);
		}
	}

	/**
	 * Insert-first counterpart of updateBlokKliTow; -1 from insert sends it to update.
	 */
	public void saveBlokKliTow(BlokKliTow tow) {
		ContentValues values = new ContentValues(3);
		values.put("_id", tow.getId());
		values.put("id_tow", tow.getIdTow());
		values.put("id_kli", tow.getIdKli());

		long insertId = db.insert("blok_kli_tow", null, values);
		if (insertId == -1) {
			Log.e("sync", "blok_kli_tow - exists: " + tow.getId());
			updateBlokKliTow(tow);
		}
	}

	public void updateBlokKliTow(BlokKliTow tow) {
		ContentValues values = new ContentValues(2);
		values.put("id_tow", tow.getIdTow());
		values.put("id_kli", tow.getIdKli());

		int affected = db.update("blok_kli_tow", values, "_id=?",
				new String[] { Long.toString(tow.getId()) });

		if (affected == 0) {
			Log.e("sync", "blok_kli_tow - not exists: " + tow.getId());
			saveBlokKliTow(tow);
		}
	}

	public void blokKliTowDelete(long id) {
		db.delete("blok_kli_tow", "_id = ?",
				new String[] { Long.toString(id) });
	}

	public void blokKliTowDeleteAll() {
		db.delete("blok_kli_tow", null, null);
	}

	public void kontrolaMarzyDelete(long id) {
		db.delete("kontrola_marzy", "_id = ?",
				new String[] { Long.toString(id) });
	}

	public void saveKontrolaMarzy(MarzaNaGrupachTow mgt) {
		ContentValues values = new ContentValues(5);
		values.put("_id", mgt.getId());
		values.put("nazwa", mgt.getNazwa());
		values.put("grupy", mgt.getGrupy());
		values.put("min_marza", mgt.getMinMarza());
		values.put("cena", mgt.getCena());

		long insertId = db.insert("kontrola_marzy", null, values);
		if (insertId == -1) {
			Log.e("sync", "kontrola_marzy - exists: " + mgt.getId());
			updateKontrolaMarzy(mgt);
		}
	}

	public void updateKontrolaMarzy(MarzaNaGrupachTow mgt) {
		ContentValues values = new ContentValues(4);
		values.put("nazwa", mgt.getNazwa());
		values.put("grupy", mgt.getGrupy());
		values.put("min_marza", mgt.getMinMarza());
		values.put("cena", mgt.getCena());

		int affected = db.update("kontrola_marzy", values, "_id=?",
				new String[] { Long.toString(mgt.getId()) });

		if (affected == 0) {
			Log.e("sync", "kontrola_marzy - not exists: " + mgt.getId());
			saveKontrolaMarzy(mgt);
		}
	}

	/**
	 * Rows are keyed by the (_id, id_kli) pair. There is no other column to refresh, so a
	 * duplicate is only logged.
	 */
	public void saveKontrolaMarzyKli(long id, long idKli) {
		ContentValues values = new ContentValues(2);
		values.put("_id", id);
		values.put("id_kli", idKli);
		long insertId = db.insert("kontrola_marzy_kli", null, values);
		if (insertId == -1) {
			Log.e("sync", "kontrola_marzy_kli - exists: " + id + "/" + idKli);
		}
	}

	public void blokKontrolaMarzyKliDelete(long id, long idKli) {
		db.delete("kontrola_marzy_kli", "_id = ? and id_kli = ?",
				new String[] { Long.toString(id), Long.toString(idKli) });
	}

	/**
	 * Clears kontrola_marzy_kli as well, unlike kontrolaMarzyDelete, which removes only from
	 * kontrola_marzy.
	 */
	public void kontrolaMarzyDeleteAll() {
		db.delete("kontrola_marzy", null, null);
		db.delete("kontrola_marzy_kli", null, null);
	}

	/**
	 * insertSlownikStmt must be compiled before the first call, and positions 1-4 must match its
	 * placeholder order. bindString rejects null, so slownik, kod and opis must all be set. A
	 * constraint failure is treated as an existing (slownik, kod) pair and handed to
	 * slownikUpdate.
	 */
	public void slownikInsert(Slownik slownik) {
		insertSlownikStmt.bindString(1, slownik.getSlownik());
		insertSlownikStmt.bindString(2, slownik.getKod());
		insertSlownikStmt.bindString(3, slownik.getOpis());
		insertSlownikStmt.bindLong(4, slownik.getLp());
		try {
			insertSlownikStmt.execute();
		} catch (SQLiteConstraintException e) {
			Log.e("sync", "slownik - exists: [" + slownik.getSlownik() + ","
					+ slownik.getKod() + "]");
			slownikUpdate(slownik);
		}
		// Runs after both the plain insert and the update fallback, so the shared statement holds
		// no values from this entry on the next call.
		insertSlownikStmt.clearBindings();
	}

	/**
	 * Rows are matched by the (slownik, kod) pair, not by _id; 0 matched rows go back to
	 * slownikInsert.
	 */
	public void slownikUpdate(Slownik slownik) {
		ContentValues values = new ContentValues(9);
		values.put("slownik", slownik.getSlownik());
		values.put("kod", slownik.getKod());
		values.put("opis", slownik.getOpis());
		values.put("lp", slownik.getLp());

		int affected = db.update("slownik", values, "slownik = ? AND kod = ?",
				new String[] { slownik.getSlownik(), slownik.getKod() });
		if (affected == 0) {
			Log.e("sync", "slownik - not exists: [" + slownik.getSlownik()
					+ "," + slownik.getKod() + "]");
			slownikInsert(slownik);
		}
	}

	/**
	 * A missing numeric attribute makes getValue return null. Long.parseLong then throws
	 * NumberFormatException and Double.parseDouble throws NullPointerException, so no row is
	 * written. Some XML names differ from the columns: procent_d goes to procentd, klient_label to
	 * label_kli and mio_label to label_mio.
	 */
	public void insertExtOrderNag(Attributes attrs) {
		ContentValues values = new ContentValues(22);
		values.put("_id", Long.parseLong(attrs.getValue("order_id")));
		values.put("data", Long.parseLong(attrs.getValue("data")));
		values.put("dats", Long.parseLong(attrs.getValue("dats")));
		values.put("pozycji", Long.parseLong(attrs.getValue("pozycji")));
		values.put("id_kli", Long.parseLong(attrs.getValue("id_kli")));
		values.put("id_mio", Long.parseLong(attrs.getValue("id_mio")));
		values.put("upust", Double.parseDouble(attrs.getValue("upust")));
		values.put("termin", Long.parseLong(attrs.getValue("termin")));
		values.put("wart_zl", Double.parseDouble(attrs.getValue("wart_zl")));
		values.put("wart_vat", Double.parseDouble(attrs.getValue("wart_vat")));
		values.put("uwaga", attrs.getValue("uwaga"));
		values.put("czas", Long.parseLong(attrs.getValue("czas")));
		values.put("spos_zapl", attrs.getValue("spos_zapl"));
		values.put("magazyn", attrs.getValue("magazyn"));
		values.put("dok", attrs.getValue("dok"));
		values.put("procentd", Double.parseDouble(attrs.getValue("procent_d")));
		values.put("label_kli", attrs.getValue("klient_label"));
		values.put("label_mio", attrs.getValue("mio_label"));
		values.put("wuzet", attrs.getValue("wuzet"));
		values.put("ref_ext", attrs.getValue("ref_ext"));
		values.put("zam_zrod", attrs.getValue("zam_zrod"));
		// A duplicate _id makes insert return -1. That result is not checked, so the earlier
		// header stays unchanged.
		db.insert("extorder", "", values);
	}

	public void insertExtOrderPoz(Attributes attrs) {
		ContentValues values = new ContentValues(22);
		values.put("_id", Long.parseLong(attrs.getValue("order_item_id")));
		// order_id links the position to its extorder header; extOrdersDeleteKli relies on this
		// link.
		values.put("zam_id", Long.parseLong(attrs.getValue("order_id")));
		values.put("id_tow", Long.parseLong(attrs.getValue("id_tow")));
		values.put("nazwa_towaru", attrs.getValue("nazwa_towaru"));
		values.put("kod", attrs.getValue("kod"));
		values.put("kod2", attrs.getValue("kod2"));
		values.put("kod3", attrs.getValue("kod3"));
		values.put("kod4", attrs.getValue("kod4"));
		values.put("grupa", attrs.getValue("grupa"));
		values.put("jm", attrs.getValue("jm"));
		values.put("uwaga", attrs.getValue("uwaga"));
		values.put("cena", Double.parseDouble(attrs.getValue("cena")));
		values.put("vat", Double.parseDouble(attrs.getValue("vat")));
		values.put("upust", Double.parseDouble(attrs.getValue("upust")));
		values.put("ilosc", Double.parseDouble(attrs.getValue("ilosc")));
		values.put("wartosc", Double.parseDouble(attrs.getValue("wartosc")));
		values.put("wartosc_vat",
				Double.parseDouble(attrs.getValue("wartosc_vat")));
		values.put("cezakwr", Double.parseDouble(attrs.getValue("cezakwr")));
		// upustb is not read from the XML; every position starts at 0.0.
		values.put("upustb", 0.0);
		values.put("prom_key", Long.parseLong(attrs.getValue("prom_key")));
		db.insert("extorder_pozycje", "", values);
	}

	public void extOrdersDeleteAll() {
		db.delete("extorder_pozycje", null, null);
		db.delete("extorder", null, null);
	}

	public void extOrdersDeleteKli(long id) {
		// positions of the client's orders go first, then the order headers
		db.execSQL("delete from extorder_pozycje where _id"
				+ " IN  (select extorder_pozycje._id"
				+ " from extorder_pozycje JOIN extorder ON"
				+ " extorder_pozycje.zam_id="
				+ "extorder._id and extorder."
				+ "id_kli=" + id + ")");
		db.delete("extorder", "id_kli=?", new String[] { id + "" });
	}

	public void lodowkiDeleteAll() {
		db.execSQL("delete from lodowki");
	}

	public void lodowkiDelete(long id) {
		db.delete("lodowki", "_id=?", new String[] { Long.toString(id) });
	}

	/**
	 * Same statement pattern as slownikInsert. Bind positions must match the compiled statement,
	 * bindString rejects null for typ, nrser, data and wlasciciel, and a constraint failure goes
	 * to lodowkiUpdate.
	 */
	public void lodowkiInsert(Lodowki lodowki) {
		insertLodowkiStmt.bindLong(1, lodowki.getId());
		insertLodowkiStmt.bindLong(2, lodowki.getIdKli());
		insertLodowkiStmt.bindString(3, lodowki.getTyp());
		insertLodowkiStmt.bindString(4, lodowki.getNrser());
		insertLodowkiStmt.bindString(5, lodowki.getData());
		insertLodowkiStmt.bindString(6, lodowki.getWlasciciel());
		try {
			insertLodowkiStmt.execute();
		} catch (SQLiteConstraintException e) {
			Log.e("sync", "lodowki - exists: " + lodowki.getId());
			lodowkiUpdate(lodowki);
		}
		insertLodowkiStmt.clearBindings();
	}

	public void lodowkiUpdate(Lodowki lodowki) {
		ContentValues values = new ContentValues(4);
		values.put("id_kli", lodowki.getIdKli());
		values.put("typ", lodowki.getTyp());
		values.put("nrser", lodowki.getNrser());
		// getData is written to column dataw here.
		values.put("dataw", lodowki.getData());
		values.put("wlasciciel", lodowki.getWlasciciel());

		int affected = db.update("lodowki", values, "_id = ?",
				new String[] { String.valueOf(lodowki.getId()) });
		if (affected == 0) {
			Log.e("sync", "lodowki - not exists: " + lodowki.getId());
			lodowkiInsert(lodowki);
		}
	}
}
