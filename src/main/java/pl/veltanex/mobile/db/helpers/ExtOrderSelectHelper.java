/*
 * Loads one external order from extorder, with all of its items from extorder_pozycje, into an
 * ExtOrder holding GenericPozycja objects. The header is read first, and items are queried by
 * zam_id only when the header exists. Both cursors are closed in finally, and nothing is cached.
 */
package pl.veltanex.mobile.db.helpers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import pl.veltanex.mobile.db.entities.ExtOrder;
import pl.veltanex.mobile.db.entities.GenericPozycja;

public class ExtOrderSelectHelper {
	
	public static ExtOrder getExtOrder(SQLiteDatabase db, long id) {
		Cursor c = null;
		Cursor p = null;
		try {
			// The order of this projection sets the getter indexes below. It differs from
			// dokumenty: dok_numer and kwotaImp are absent, and wuzet, ref_ext and zam_zrod are
			// added.
			c = db.query(
					"extorder",
					new String[] { "data", "dats", "pozycji", "id_kli", "id_mio", "upust", "termin",
                            "wart_zl", "wart_vat", "uwaga", "czas", "spos_zapl", "magazyn", "dok",
                            "procentd", "label_kli", "label_mio", "wuzet", "ref_ext", "zam_zrod" },
					"_id = ?", new String[] { String.valueOf(id) }, null, null, null);

			// A missing header returns null without querying items.
			if (c.moveToFirst()) {
				ExtOrder order = new ExtOrder();
				order.setId(id);
				order.setData(c.getInt(0));
				order.setDats(c.getInt(1));
				order.setPozycji(c.getInt(2));
				order.setIdKli(c.getLong(3));
				order.setIdMio(c.getLong(4));
				order.setUpust(c.getDouble(5));
				order.setTermin(c.getInt(6));
				order.setWartZl(c.getDouble(7));
				order.setWartVat(c.getDouble(8));
				order.setUwaga(c.getString(9));
				order.setCzas(c.getLong(10));
				order.setSposobZaplaty(c.getString(11));
				order.setMagazyn(c.getString(12));
				order.setDok(c.getString(13));
				order.setProcentd(c.getDouble(14));
				order.setKlientLabel(c.getString(15));
				order.setMioLabel(c.getString(16));
                order.setWuzet(c.getString(17));
                order.setRefExt(c.getString(18));
                order.setZamZrod(c.getString(19));
			
				// pobranie pozycji
				
				order.setPozycje(new ArrayList<GenericPozycja>());
				
				// Items are sorted by name, then kod2, kod3, kod4 and quantity, so rows with equal
				// names stay together.
				p = db.query(
						"extorder_pozycje",
						new String[] { "_id", "id_tow", "nazwa_towaru", "kod",
								"kod2", "kod3", "grupa", "jm", "cena", "vat",
								"upust", "ilosc", "wartosc", "wartosc_vat", "prom_key", "uwaga",
								"cezakwr", "kod4" },
						"zam_id = ?", new String[] { String.valueOf(id) },
						null, null, "nazwa_towaru, kod2, kod3, kod4, ilosc");

				while (p.moveToNext()) { // tworzenie obiektów z danymi z bazy
					GenericPozycja g = new GenericPozycja();
					g.setId(p.getLong(0));
					g.setParentId(id);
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
					// Fields that extorder_pozycje lacks get fixed defaults: no listing, zero base
					// discount and an empty promotion string. UIDs are not loaded here.
					g.setIdListing(0);
					g.setUpustBazowy(0);
					g.setPromKey(p.getInt(14));
					g.setUwaga(p.getString(15));
					g.setSelectedPromDB("");
					g.setCezakwr(p.getDouble(16));
					g.setKod4(p.getString(17));

					order.getPozycje().add(g);
				}
				
				return order;
			}
			return null;

		} finally {
			if (c != null)
				c.close();
			if (p != null)
				p.close();
		}

	}

}
