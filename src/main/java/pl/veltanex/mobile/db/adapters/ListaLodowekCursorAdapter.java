/*
 * Fills rows of the lodowki_row layout from a cursor: newView caches four text views in a
 * RowViewHandler tag, and bindView labels columns 1, 2 and 4 and reformats the date held in column
 * 3.
 */
package pl.veltanex.mobile.db.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import pl.veltanex.mobile.R;

public class ListaLodowekCursorAdapter extends CursorAdapter {
	/**
	 * Klasa pomocnicza bedaca obrazem rekordu na liscie.
	 * Przechowuje odwolania do wszystkich elementow rekordu, dzieki czemu
	 * przekazuje je potem do metody bindView().
	 *
	 */
	private class RowViewHandler {
		private TextView wlasciciel;
		private TextView typ;
		private TextView nrser;
		private TextView dataw;
	}

	public ListaLodowekCursorAdapter(Context context, Cursor cursor) {
		// The false argument disables auto-requery.
		super(context, cursor, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		RowViewHandler rvh = (RowViewHandler) view.getTag();
		
		// Column 3 is read as text: "0" or any value of seven characters or fewer shows a no-data
		// marker; otherwise the first eight characters are split with hyphens, e.g. "12345678"
		// becomes "1234-56-78", and anything past the eighth is dropped.
		String s = cursor.getString(3);
		if (s.equals("0") || s.length() <= 7) {
			s = " - brak danych - ";
		} else {
			s = s.substring(0, 4) + "-" + s.substring(4, 6) + "-" + s.substring(6, 8);
		}
		
		rvh.typ.setText("Typ: " + cursor.getString(1));
		rvh.dataw.setText("Data wstawienia: " + s);
		rvh.nrser.setText("Nr seryjny: " + cursor.getString(2));
		rvh.wlasciciel.setText("Właściciel: " + cursor.getString(4));   
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflated without a parent; the holder tag lets bindView skip the view lookups.
		LayoutInflater lf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = lf.inflate(R.layout.lodowki_row, null);
		
		TextView wlasciciel = (TextView) row.findViewById(R.id.lodowki_row_wlasciciel);
		TextView dataw = (TextView) row.findViewById(R.id.lodowki_row_dataw);
		TextView nrser = (TextView) row.findViewById(R.id.lodowki_row_nrser);
		TextView typ = (TextView) row.findViewById(R.id.lodowki_row_typ);
		
		RowViewHandler rvh = new RowViewHandler();
		rvh.wlasciciel = wlasciciel;
		rvh.typ = typ;
		rvh.nrser = nrser;
		rvh.dataw = dataw;
		row.setTag(rvh);
		
		return row;
	}

}
