/*
 * Binds price rows from a cursor into the mck_row layout. newView inflates the row and tags it
 * with a RowViewHandler holding its four TextViews, and bindView fills them from fixed cursor
 * columns. The DecimalFormat built in the constructor formats every price.
 */
package pl.veltanex.mobile.db.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;

import pl.veltanex.mobile.R;
import pl.veltanex.mobile.tools.conv.DateFormat;

public class MckCenaListCursorAdapter extends CursorAdapter {

	private DecimalFormat df;

	public MckCenaListCursorAdapter(Context context, Cursor c) {
		super(context, c, false);
		// Always two decimals and at least one integer digit, so 5.5 shows as "5.50"; the decimal
		// separator follows the default locale.
		df = new DecimalFormat("########0.00");
	}

	private class RowViewHandler {
		private TextView nazwaTowaru;
		private TextView zrodlo;
		private TextView konkurent;
		private TextView cena;
	}

	@Override
	public void bindView(View row, Context context, Cursor cursor) {

		RowViewHandler rvh = (RowViewHandler) row.getTag();
		// A zero in column 4 marks the name with a leading "* ".
		rvh.nazwaTowaru.setText((cursor.getInt(4) == 0 ? "* " : "") + cursor.getString(1));
		rvh.cena.setText(df.format(cursor.getDouble(2)) + " zł");
		// Column 6 text followed by the short day form of the timestamp in column 5.
		rvh.zrodlo.setText(cursor.getString(6) + " z " + DateFormat.stampToShortDay(cursor.getLong(5)));
		rvh.konkurent.setText(cursor.getString(3));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = vi.inflate(R.layout.mck_row, null);

		TextView v0 = (TextView) row.findViewById(R.id.mck_row_id_nazwa_towaru);
		TextView v1 = (TextView) row.findViewById(R.id.mck_row_id_zrodlo);
		TextView v2 = (TextView) row.findViewById(R.id.mck_row_id_nazwa_konkurenta);
		TextView v3 = (TextView) row.findViewById(R.id.mck_row_id_cena);

		RowViewHandler rvh = new RowViewHandler();
		rvh.nazwaTowaru = v0;
		rvh.zrodlo = v1;
		rvh.konkurent = v2;
		rvh.cena = v3;

		row.setTag(rvh);

		return row;
	}

}
