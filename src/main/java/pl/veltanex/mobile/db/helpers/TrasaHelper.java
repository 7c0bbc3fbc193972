/*
 * Loads route activities and visit records from SQLite and works out whether each activity is done
 * and active. getListaCzynnosci builds a point's activities with one query for the ids, then one
 * getTrasaCzynnosc per id. przygotujListe then sorts such a list, marks each activity done from
 * trasa_realizacja, and blocks the activities that follow an unfinished mandatory one.
 * getWizytaRealizacja maps one visit row by id.
 */
package pl.veltanex.mobile.db.helpers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;

import pl.veltanex.mobile.db.entities.TrasaCzynnosc;
import pl.veltanex.mobile.db.entities.WizytaRealizacja;

public class TrasaHelper {
	
	/**
	 * Changes and returns the same list it is given, ordered by TrasaCzynnosc's compareTo. The
	 * three passes must run in this order: the second needs the done flags from the first, and the
	 * third needs the active flags from the second.
	 */
	public static ArrayList<TrasaCzynnosc> przygotujListe(SQLiteDatabase db, ArrayList<TrasaCzynnosc> czynnosci){
		Collections.sort(czynnosci);

		for (TrasaCzynnosc czynnosc : czynnosci) {			
			String[] columns = new String[] {"_id"};
			String where="id_czynnosc=?";
			String[] args = new String[]{Long.toString(czynnosc.getId())};
			Cursor c = null;
			// Any row in trasa_realizacja for this activity counts as done.
			c = db.query("trasa_realizacja", columns, where, args, null, null, null);
			boolean zrealizowano=false;
			if(c.moveToNext()){
				zrealizowano=true;
			}
			czynnosc.setZrealizowana(zrealizowano);
			c.close();
		}
		
		//teraz trzeba ustawic aktywne i ewentualnie zaznaczyc punkty jako zliczone
		boolean gotowy=true;
		// Each activity gets the flag as it stood before itself, so a mandatory unfinished
		// activity stays active but blocks everything after it. For example, with M (mandatory,
		// not done), X and Y, M is active while X and Y are not.
		for (TrasaCzynnosc czynnosc : czynnosci) {
			czynnosc.setAktywna(gotowy);
			if(czynnosc.getObowiazkowy()==1){//tylko punkty obowiazkowe moga blokowac dzialanie kolejnych punktow
				if(!czynnosc.isZrealizowana()){
					gotowy = false;
				}
			}
		}
		
		//a teraz punkty typu zlicz (2) niezrealizowane pre zaznaczane jako wykonane
		for (TrasaCzynnosc czynnosc : czynnosci) {
			// Only active, non-mandatory ones are marked; a counting activity behind a blocking
			// mandatory one keeps the done flag read from the database.
			if(czynnosc.isAktywna() && czynnosc.getTyp()==2 && czynnosc.getObowiazkowy()==0){
				czynnosc.setZrealizowana(true);
			}
		}
		
		return czynnosci;
	}

	/**
	 * Returns null when no row has this _id. The getX indices follow the columns array.
	 */
	public static TrasaCzynnosc getTrasaCzynnosc(SQLiteDatabase db, long idCzynnosc) {
		String[] columns = new String[] { "a1", "a2", "a3", "n1", "n2", "n3", "obo", "opis", "id_punkt", "sort_order", "typ", "tytul" };
		String where = "_id = ?";
		String[] args = { String.valueOf(idCzynnosc)};
		Cursor c = null;
		try {
			c = db.query("trasa_czynnosc", columns, where, args, null, null, null);
			if (c.moveToFirst()) {
				TrasaCzynnosc trasaczynnosc = new TrasaCzynnosc();
				trasaczynnosc.setId(idCzynnosc);
				trasaczynnosc.setA1(c.getString(0));
				trasaczynnosc.setA2(c.getString(1));
				trasaczynnosc.setA3(c.getString(2));
				trasaczynnosc.setN1(c.getDouble(3));
				trasaczynnosc.setN2(c.getDouble(4));
				trasaczynnosc.setN3(c.getDouble(5));
				trasaczynnosc.setObowiazkowy(c.getLong(6));
				trasaczynnosc.setOpis(c.getString(7));
				trasaczynnosc.setPunktId(c.getLong(8));
				trasaczynnosc.setSortOrder(c.getLong(9));
				trasaczynnosc.setTyp(c.getLong(10));
				trasaczynnosc.setTytul(c.getString(11));
				return trasaczynnosc;
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	/**
	 * Activities are ordered by sort_order, and each id is fetched again on its own, so n
	 * activities cost n+1 queries.
	 */
	public static ArrayList<TrasaCzynnosc> getListaCzynnosci(SQLiteDatabase db, long idPunktu) {
		ArrayList<TrasaCzynnosc> czynnoscLista = new ArrayList<TrasaCzynnosc>();
		Cursor csrCzynnosci = db.rawQuery("select _id from trasa_czynnosc where id_punkt = ? order by sort_order", new String[] { Long.toString(idPunktu) });
		try {
			while (csrCzynnosci.moveToNext()) {
				czynnoscLista.add(getTrasaCzynnosc(db, csrCzynnosci.getLong(0)));
			}
		} finally {
			csrCzynnosci.close();
		}
		return czynnoscLista;
	}

	/**
	 * Returns null when no visit has this _id. The getX indices follow the columns array.
	 */
	public static WizytaRealizacja getWizytaRealizacja(SQLiteDatabase db, long idWizyty) {
		String[] columns = new String[] { "data", "id_kli", "id_mio", "typ", "koordynaty", "dystans", "do_weryfikacji", "dt_start", "dt_koniec", "zam_id", "powod_id", "sent" };
		String where = "_id = ?";
		String[] args = { String.valueOf(idWizyty)};
		Cursor c = null;
		try {
			c = db.query("wizyta_realizacja", columns, where, args, null, null, null);
			if (c.moveToFirst()) {
				WizytaRealizacja wizytaRealizacja = new WizytaRealizacja();
				wizytaRealizacja.setId(idWizyty);
				wizytaRealizacja.setData(c.getLong(0));
				wizytaRealizacja.setIdKli(c.getLong(1));
				wizytaRealizacja.setIdMio(c.getLong(2));
				wizytaRealizacja.setTyp(c.getString(3));
				wizytaRealizacja.setKoordynaty(c.getString(4));
				wizytaRealizacja.setDystans(c.getDouble(5));
				wizytaRealizacja.setDoWeryfikacji(c.getLong(6));
				wizytaRealizacja.setDtStart(c.getLong(7));
				wizytaRealizacja.setDtKoniec(c.getLong(8));
				wizytaRealizacja.setZamId(c.getLong(9));
				wizytaRealizacja.setPowodId(c.getLong(10));
				wizytaRealizacja.setSent(c.getLong(11));
	
				return wizytaRealizacja;
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}


}
