/*
 * Fills order list rows from a cursor: newView inflates the extorder_row layout and keeps its text
 * views in a RowViewHandler tag, and bindView writes fixed cursor columns into them. The source
 * line is picked by the prefix of column 19, and for prefix P it also loads a local Zamowienie
 * through the shared DatabaseHelper. Each risky step has its own try block, so a failure leaves
 * only that view at its placeholder while the rest of the row is still filled.
 */
package pl.veltanex.mobile.db.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import pl.veltanex.mobile.R;
import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.entities.Zamowienie;
import pl.veltanex.mobile.db.helpers.ZamowienieSelectHelper;
import pl.veltanex.mobile.tools.FormatUtil;

public class ListaExtOrderCursorAdapter extends CursorAdapter {

	/**
	 * Klasa pomocnicza bedaca obrazem rekordu na liscie.
	 * Przechowuje odwolania do wszystkich elementow rekordu, dzieki czemu
	 * przekazuje je potem do metody bindView().
	 * 
	 */
	private class RowViewHandler {
		private TextView numerData;
		private TextView klient;
		private TextView kliento;
		private TextView wartosc;
		private TextView pozycji;
		private TextView zrodlo;
		private TextView dats;

	}

	/**
	 * Used by bindView to load the local order whose id is taken from column 18.
	 */
	private DatabaseHelper dbh;
	
	/**
	 * Formats the planned delivery date as year-month-day followed by the short weekday name of
	 * the default locale.
	 */
	protected final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd, EEE");

	
	public ListaExtOrderCursorAdapter(Context context, Cursor c) {
		super(context, c, false);
		dbh = DatabaseHelper.getInstance(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		RowViewHandler rvh = (RowViewHandler) view.getTag();
		
		rvh.numerData.setText(cursor.getString(17) + " z "
				+ FormatUtil.intToDateString(cursor.getInt(1)));
		String klient = cursor.getString(15);
		try {
			// Strips each bracketed group of four 2–3 digit numbers joined by hyphens, e.g. "Shop
			// (12-345-67-890)" becomes "Shop "; on a null name the catch leaves the value as read.
			klient = klient.replaceAll("\\(\\d{2,3}-\\d{2,3}-\\d{2,3}-\\d{2,3}\\)", "");
		} catch (Exception e) {}
		rvh.klient.setText(klient);
		rvh.kliento.setText(cursor.getString(16));
		rvh.wartosc.setText(FormatUtil.doubleToCash(cursor.getDouble(8)) + " zł");
		rvh.pozycji.setText("Poz: " + cursor.getInt(3));
		// Reset first so a recycled row never keeps an earlier record's source when the branch
		// below throws, e.g. on a null column 19.
		rvh.zrodlo.setText("Źródło: ...");
		try {
			rvh.dats.setText("");
			int dats = cursor.getInt(2);
			// Column 2 holds -1 for no schedule and 0 for an unset date; other values go through
			// FormatUtil.intToDate, and a failure there shows the unset text.
			if (dats == -1) {
				rvh.dats.setText("Planowana data dostawy: brak harmonogramu");
			} else if (dats == 0) {
				rvh.dats.setText("Planowana data dostawy: nieustalona");
			} else {
				rvh.dats.setText("Planowana data dostawy: " + sdf2.format(FormatUtil.intToDate(dats)) );
			}
		} catch (Exception e) {
			rvh.dats.setText("Planowana data dostawy: nieustalona");
		}
		try {
			String src = cursor.getString(19);
			// Order matters: "SEP" and "SP" are tested before "S" because both also start with
			// "S"; e.g. "SPX" reaches the factory branch and never the EDI one.
			if (src.startsWith("SEP")) {
				rvh.zrodlo.setText("Źródło: eurocash.pl");
			} else if (src.startsWith("SP")) {
				rvh.zrodlo.setText("Źródło: fabryczne (producenta)");
			} else if (src.startsWith("S")) {
				rvh.zrodlo.setText("Źródło: EDI");
			} else if (src.startsWith("P")) {
				rvh.zrodlo.setText("Źródło: JFox-Mobile");
				// Column 18 is split on slashes, e.g. "X/123/B" gives id 123; a non-numeric or
				// missing part throws into the catch, leaving the text set on the line above.
				String[] t = cursor.getString(18).split("/");
				long id = Long.parseLong(t[1]);
				Zamowienie z = ZamowienieSelectHelper.getZamowienie(dbh.getDB(), id);
				if (z != null) {
					// The source number is appended only when the local order exists and its
					// getIdMio equals column 5.
					if (z.getIdMio() == cursor.getLong(5)) {
						rvh.zrodlo.setText("Źródło: JFox-Mobile, zam. źródłowe: " + t[1] + "/" +t[2]);
					}
				}
			} else if (src.startsWith("R")) {
				rvh.zrodlo.setText("Źródło: wypisane ręcznie");
			} else {
				rvh.zrodlo.setText("Źródło: <nieznane>");
			}
		} catch (Exception e) {}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater lf = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = lf.inflate(R.layout.extorder_row, null);

		TextView numerData = (TextView) row.findViewById(R.id.zamowienie_row_id_numer_data);
		TextView wartosc = (TextView) row.findViewById(R.id.zamowienie_row_id_wartosc);
		TextView klient = (TextView) row.findViewById(R.id.zamowienie_row_id_klient);
		TextView kliento = (TextView) row.findViewById(R.id.zamowienie_row_id_kliento);
		TextView pozycji = (TextView) row.findViewById(R.id.zamowienie_row_id_pozycji);
		TextView zrodlo = (TextView) row.findViewById(R.id.zamowienie_row_id_zrodlo);
		TextView dats = (TextView) row.findViewById(R.id.zamowienie_row_id_dats);

		RowViewHandler rvh = new RowViewHandler();
		rvh.numerData = numerData;
		rvh.wartosc = wartosc;
		rvh.klient = klient;
		rvh.kliento = kliento;
		rvh.pozycji = pozycji;
		rvh.zrodlo = zrodlo;
		rvh.dats = dats;
		row.setTag(rvh);

		return row;
	}
}
