/*
 * Binds order header rows from a database cursor into the zamowienie_row layout. newView inflates
 * the row and stores its five TextViews in a RowViewHandler tag, and bindView reads that tag back.
 * bindView must only see rows made by newView, since it casts the tag without checking. Columns
 * are read by fixed index, so the query feeding the cursor must keep this column order.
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
import pl.veltanex.mobile.tools.FormatUtil;

public class ListaZamowienCursorAdapter extends CursorAdapter {

	private class RowViewHandler {
		private TextView numerData;
		private TextView wartosc;
		private TextView klient;
		private TextView kliento;
		private TextView pozycji;
	}

	public ListaZamowienCursorAdapter(Context context, Cursor c) {
		super(context, c, false);
	}

	@Override
	public void bindView(View row, Context context, Cursor cursor) {

		RowViewHandler rvh = (RowViewHandler) row.getTag();
		
		// Column 17 equal to 1 marks the order as confirmed; any other value puts a "*" in front
		// of the number.
		boolean zatwierdzono = cursor.getInt(17) == 1 ? true : false; 
		String zatwierdzono_str = zatwierdzono ? "" : "*";

		// Joins column 0, column 13 and the date from the int in column 1, e.g. "*12/A z <date>"
		// for an unconfirmed order.
		rvh.numerData.setText(zatwierdzono_str+cursor.getString(0) + "/" + cursor.getString(13) + " z " + FormatUtil.intToDateString(cursor.getInt(1)));
		String klient = cursor.getString(15);
		try {
			// Removes a parenthesised group of four 2-3 digit numbers joined by hyphens, so "Firma
			// (12-345-67-89)" becomes "Firma ". A null name throws here and is passed on unchanged
			// as null.
			klient = klient.replaceAll("\\(\\d{2,3}-\\d{2,3}-\\d{2,3}-\\d{2,3}\\)", "");
		}
		catch (Exception x) {
			// ignore;
		}
		rvh.klient.setText(klient);
		rvh.kliento.setText(cursor.getString(16));
		// Column 8 is the value shown as money and column 3 the position count.
		rvh.wartosc.setText(FormatUtil.doubleToCash(cursor.getDouble(8)) + " zł");
		rvh.pozycji.setText("Poz: " + cursor.getInt(3));

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = vi.inflate(R.layout.zamowienie_row, null);

		TextView v0 = (TextView) row.findViewById(R.id.zamowienie_row_id_numer_data);
		TextView v1 = (TextView) row.findViewById(R.id.zamowienie_row_id_wartosc);
		TextView v2 = (TextView) row.findViewById(R.id.zamowienie_row_id_klient);
		TextView v3 = (TextView) row.findViewById(R.id.zamowienie_row_id_kliento);
		TextView v4 = (TextView) row.findViewById(R.id.zamowienie_row_id_pozycji);

		RowViewHandler rvh = new RowViewHandler();
		rvh.numerData = v0;
		rvh.wartosc = v1;
		rvh.klient = v2;
		rvh.kliento = v3;
		rvh.pozycji = v4;

		row.setTag(rvh);

		return row;
	}

}
