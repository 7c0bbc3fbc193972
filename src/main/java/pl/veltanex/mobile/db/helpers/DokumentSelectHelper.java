/*
 * Static read helpers over the document tables. Each method takes an open SQLiteDatabase, runs its
 * own queries and closes its cursors in a finally block, so calls need no set order. Document ids
 * can be listed above a given id or within a range, and the newest document date can be read. A
 * document can be loaded with its items and their UID rows, a client's unsent balance correction
 * can be computed, and the last price of a product for a client can be formatted.
 */
package pl.veltanex.mobile.db.helpers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import pl.veltanex.mobile.db.Params;
import pl.veltanex.mobile.db.entities.Dokument;
import pl.veltanex.mobile.db.entities.GenericPozycja;
import pl.veltanex.mobile.tools.Cache;
import pl.veltanex.mobile.tools.FormatUtil;

public class DokumentSelectHelper {

    /**
     * Drops the entry stored under "dok-entity-" plus the id from the shared Cache, so a later
     * lookup with that key misses.
     */
    public static void removeFromCache(long id) {
        String key = "dok-entity-" + id;
        Cache.getCache().remove(key);
    }

    /**
	 * Funkcja zwraca kolekcję identyfikatorów rekordów, dla których identyfikator
	 * jest większy od podanego
	 * 
	 * @param db
	 * @param id
	 * @return
	 */
	public static List<Long> getDokOd(SQLiteDatabase db, long id) {
		Cursor c = null;
		try {
			// Rows come highest id first. For id 5 and stored ids 3, 6 and 9 the result is [9, 6].
			// An id above every stored one gives an empty list.
			c = db.query("dokumenty", new String[] { "_id" }, "_id > ?",
					new String[] { String.valueOf(id) }, null, null, "_id desc");

			List<Long> lista = new ArrayList<Long>();

			while (c.moveToNext()) {
				lista.add(c.getLong(0));
			}

			return lista;
		} finally {
			// Closes the cursor even when reading throws; c stays null if the query itself fails,
			// hence the check.
			if (c != null)
				c.close();
		}
	}

    /**
     * Funkcja zwraca kolekcję identyfikatorów rekordów, dla których identyfikator
     * jest w zadanym przedziale
     *
     * @param db
     * @param id_od
     * @param id_do
     * @return
     */
    public static List<Long> getDokOdDo(SQLiteDatabase db, long id_od, long id_do) {
        Cursor c = null;
        try {
            // BETWEEN includes both ends, so 4 to 6 over ids 3 to 7 gives [6, 5, 4]. When id_od is
            // greater than id_do nothing matches and the list is empty.
            c = db.query("dokumenty", new String[]{"_id"}, "_id between ? and ?",
                    new String[]{String.valueOf(id_od), String.valueOf(id_do)}, null, null, "_id desc");

            List<Long> lista = new ArrayList<Long>();

            while (c.moveToNext()) {
                lista.add(c.getLong(0));
            }

            return lista;
        } finally {
            if (c != null)
                c.close();
        }
    }

	/**
	 * Funkcji zwraca maksymalną datę dokumentu z bazy danych
	 * 
	 * @param db
	 * @return
	 */
	public static int getMaxData(SQLiteDatabase db) {
		Cursor c = null;
		try {
			c = db.query("dokumenty", new String[] { "max(data)" }, null, null,
					null, null, null);

			// max() na pustej tabeli zwraca NULL
			if (c.moveToFirst() && !c.isNull(0)) {
				return c.getInt(0);
			}
			// Fixed fallback used when no document date is available.
			return 20000101;
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * Zwraca korektę salda, zwiększającą się ze sprzedaży niewysłanej, a
	 * zmniejazjącą się z niewysłanych wpłat.
	 * 
	 * @param db
	 * @param id
	 * @return
	 */
	public static double getKorektaSalda(SQLiteDatabase db, long id) {
		Cursor c = null;
		try {

			double sprz = 0.0d;

			// Unsent documents (wyslane = 0) of this client with termin > 0 add their net plus VAT
			// totals.
			c = db.query("dokumenty",
					new String[] { "sum(wart_zl)", "sum(wart_vat)" },
					"id_kli = ? and wyslane = 0 and termin > 0",
					new String[] { String.valueOf(id) }, null, null, null);

			if (c.moveToFirst()) {
				// Example: documents summing 100 net and 23 VAT, unsent payments of 50 and kw
				// entries of 10 give 123 + 10 - 50 = 83.
				sprz += c.getDouble(0) + c.getDouble(1);
			}
			// Closed here because c is reassigned next; the finally block only sees the last
			// cursor.
			c.close();

			// Payment items are tied to their KP header by the numer and rok pair, and only
			// headers of this client that are not yet sent count.
			double wp = 0.0d;

			// Payments whose tytul starts with "NO/" count only when Params.isParamValue(db, Params.NOTY_ZLICZ_DO_SALDA,
			// false) is true.
			c = db.rawQuery(
					"select sum(p.wplata) from kp k, kp_pozycje p where k.numer=p.numer and k.rok=p.rok and k.id_kli = ? and k.wyslane = 0 "
							+  ((!Params.isParamValue(db, Params.NOTY_ZLICZ_DO_SALDA, false)) ? " and p.tytul not like 'NO/%' " : ""), 
							new String[] { String.valueOf(id) });

			if (c.moveToFirst()) {
				wp += c.getDouble(0);
			}
			c.close();

			// ewentualne korekty i karne - uwzględniane SUMĄ

			c = db.query("kw", new String[] { "sum(wartosc)" },
					"id_kli = ? and wyslane = 0",
					new String[] { String.valueOf(id) }, null, null, null);

			if (c.moveToFirst()) {
				sprz += c.getDouble(0);
			}

			// A positive result means unsent sales and kw entries exceed unsent payments.
			return sprz - wp;
		} finally {
			if (c != null)
				c.close();
		}

	}

	/**
	 * Metoda zwracająca informację o danym dokumencie
	 * 
	 * @param db
	 * @param _id
	 * @return
	 */
	public static Dokument getDokument(SQLiteDatabase db, long _id) {
		// Shortcut that always loads the items and their UIDs.
		return getDokument(db, _id, true);
	}

	/**
	 * Metoda zwracająca informację o danym dokumencie
	 * 
	 * @param db
	 * @param _id
	 * @param loadPozycje
	 * @return
	 */
	public static Dokument getDokument(SQLiteDatabase db, long _id, boolean loadPozycje) {
        Cursor c = null;
        Cursor p = null;
		try {
			// The order of this projection fixes the indexes read below; adding or moving a column
			// means renumbering every getter.
			c = db.query(
					"dokumenty",
					new String[] { "data", "dats", "pozycji", "id_kli", "id_mio", "upust", "termin",
                            "wart_zl", "wart_vat", "uwaga", "czas", "spos_zapl", "magazyn", "dok",
                            "dok_numer", "procentd", "kwotaImp", "label_kli", "label_mio", "wyslane",
                            "lokalizacja", "wydruk", "rok", "fiskalny", "kor_dok_id" },
					"_id = ?", new String[] { String.valueOf(_id) }, null, null, null);

			// When no row has this _id the method returns null and no item query runs.
			if (c.moveToFirst()) {
				Dokument dok = new Dokument();
				dok.setId(_id);
				dok.setData(c.getInt(0));
				dok.setDats(c.getInt(1));
				dok.setPozycji(c.getInt(2));
				dok.setIdKli(c.getLong(3));
				dok.setIdMio(c.getLong(4));
				dok.setUpust(c.getDouble(5));
				dok.setTermin(c.getInt(6));
				dok.setWartZl(c.getDouble(7));
				dok.setWartVat(c.getDouble(8));
				dok.setUwaga(c.getString(9));
				dok.setCzas(c.getLong(10));
				dok.setSposobZaplaty(c.getString(11));
				dok.setMagazyn(c.getString(12));
				dok.setDok(c.getString(13));
				dok.setDokNumer(c.getInt(14));
				dok.setProcentd(c.getDouble(15));
				dok.setKwotaImp(c.getDouble(16));
				dok.setKlientLabel(c.getString(17));
				dok.setMioLabel(c.getString(18));
				// Flags are true only for the stored value 1, so 0 or 2 alike read as false.
				dok.setWyslane((c.getInt(19) == 1));
                dok.setLokalizacja(c.getString(20));
                dok.setWydruk((c.getInt(21) == 1));
                dok.setRok(c.getInt(22));
                dok.setFiskalny((c.getInt(23) == 1));
                dok.setKorDokId(c.getLong(24));

                // With loadPozycje false the item list is not set here.
                if(loadPozycje) {
                    dok.setPozycje(new ArrayList<GenericPozycja>());

                    // No ORDER BY is given, so items come in whatever order the database returns.
                    p = db.query("dokumenty_pozycje",
                            new String[]{"_id", "id_tow", "nazwa_towaru", "kod", "kod2", "kod3",
                                    "grupa", "jm", "cena", "vat", "upust", "ilosc", "wartosc",
                                    "wartosc_vat", "id_listing", "pkwiu", "upustb", "prom_key", "uwaga",
                                    "cezakwr", "kod4"},
                            "dok_id = ?", new String[]{String.valueOf(_id)}, null, null, null);

                    while (p.moveToNext()) { // tworzenie obiektów z danymi z bazy
                        GenericPozycja g = new GenericPozycja();
                        g.setId(p.getLong(0));
                        g.setParentId(_id);
                        g.setIdTow(p.getLong(1));
                        g.setNazwaTowaru(p.getString(2));
                        g.setKod(p.getString(3));
                        g.setKod2(p.getString(4));
                        g.setKod3(p.getString(5));
                        g.setGrupa(p.getString(6));
                        g.setJm(p.getString(7));
                        g.setCena(p.getDouble(8));
                        g.setVat(p.getDouble(9));
                        g.setUpust(p.getDouble(10));
                        g.setIlosc(p.getDouble(11));
                        g.setWartosc(p.getDouble(12));
                        g.setWartoscVat(p.getDouble(13));
                        g.setIdListing(p.getLong(14));
                        g.setPkwiu(p.getString(15));
                        g.setUpustBazowy(p.getDouble(16));
                        g.setPromKey(p.getInt(17));
                        g.setUwaga(p.getString(18));
                        g.setCezakwr(p.getDouble(19));
                        g.setKod4(p.getString(20));

                        //wczytujemy identyfikatory UID pozycji do obiektu
                        Cursor pu = db.query("dokumenty_pozycje_uid",
                                new String[] { "tat_uid", "ilosc" },
                                "dok_poz_id = ?",
                                new String[] { String.valueOf(g.getId()) },
                                null, null, null);

                        while(pu.moveToNext()) {
                            g.addTatUid(pu.getString(0), pu.getDouble(1));
                        }
                        // Closed on each loop turn because every turn opens a new cursor.
                        pu.close();

                        dok.getPozycje().add(g);
                    }
                }

				return dok;
			}
			return null;

		} finally {
			// Both outer cursors are closed on every exit, including the null return.
			if (c != null)
				c.close();
            if(p != null)
                p.close();
		}
	}

	/**
	 * Metoda zwracająca ostatnie ceny dla transakcji towaru z kontrahentem
	 * 
	 * @param db
	 * @param idTow
	 * @param idKli
	 * @param idMio
	 * @return
	 */
	public static String getLastPrice(SQLiteDatabase db, long idTow, long idKli, long idMio) {
		Cursor c = null;
		try {

			// The newest document by _id comes first, and a document with no id_mio matches any
			// idMio.
			c = db.rawQuery(
					"select p.cena, p.upust, p.wartosc/p.ilosc "
							+ "from dokumenty z, dokumenty_pozycje p "
							+ "where z._id=p.dok_id " + "and p.id_tow=? "
							+ "and z.id_kli=? " + "and (z.id_mio=? or z.id_mio is null) "
							+ "order by z._id desc",
					new String[] { Long.toString(idTow), Long.toString(idKli),
							Long.toString(idMio) });

			// Placeholder returned when the client has no matching purchase of this product.
			String result = "  -----  ";

			// Only the first, newest row is used.
			if (c.moveToNext()) {
				result = "";
				result += FormatUtil.doubleToCash(c.getDouble(0));
				// Example: cena 10, upust 5.0, wartosc 19 and ilosc 2 give the cash form of 10,
				// then " u: 5.0% = ", then the cash form of 9.5 followed by " zł". The discount
				// uses Java's default double text, so 5 shows as 5.0.
				result += " u: " + c.getDouble(1) + "%";
				result += " = ";
				result += FormatUtil.doubleToCash(c.getDouble(2)) + " zł";
			}

			return result;

		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

}
