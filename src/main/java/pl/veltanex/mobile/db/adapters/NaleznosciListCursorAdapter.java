/*
 * Lists receivables from a cursor and tracks which rows the user has ticked. newView inflates the
 * row and tags it with a RowViewHandler; bindView fills text, shows the tick for checked ids and
 * colours the due date and the settled amount. setCheckedItem changes the checked set and triggers
 * a rebind, so the tick follows the set. Today's date is taken once, when the adapter is built.
 */
package pl.veltanex.mobile.db.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import pl.veltanex.mobile.R;
import pl.veltanex.mobile.tools.FormatUtil;

public class NaleznosciListCursorAdapter extends CursorAdapter {
	/**
	 * Ids from cursor column 0 of ticked rows; setCheckedItem keeps it free of duplicates.
	 */
	private ArrayList<Long> checkedItems;
	/**
	 * Today as an int in yyyyMMdd form, so a numeric comparison with another yyyyMMdd int orders
	 * the days correctly.
	 */
	private final int dzis;

	public NaleznosciListCursorAdapter(Context context, Cursor c) {
		super(context, c, false);
		checkedItems = new ArrayList<Long>(getCount());
		dzis = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
	}

	private class RowViewHandler {
		private TextView dokument;
		private TextView termin;
		private TextView mio;
		private TextView rozliczono;
		private ImageView img;
	}

	@Override
	public void bindView(View row, Context context, Cursor cursor) {
		RowViewHandler rvh = (RowViewHandler) row.getTag();
		// Column 1 is the document, columns 2 and 3 are yyyyMMdd ints for its date and due date,
		// columns 4 and 5 the settled and total amounts.
		rvh.dokument.setText("Dok: " + cursor.getString(1) + "\nz dn: " + FormatUtil.intToDateString(cursor.getInt(2)));
		rvh.termin.setText("Termin:\n" + FormatUtil.intToDateString(cursor.getInt(3)));
		rvh.rozliczono.setText("Rozliczono:\n" + FormatUtil.doubleToCash(cursor.getDouble(4)) + " z " + FormatUtil.doubleToCash(cursor.getDouble(5)) + " zł");
		// The point line, built from columns 6 to 9, shows only when column 6 is not null.
		if (!cursor.isNull(6)) {
			rvh.mio.setVisibility(View.VISIBLE);
			rvh.mio.setText("Punkt: " + cursor.getString(6) + ", " + cursor.getString(7) + ", " + cursor.getString(8) + " " + cursor.getString(9));
		}
		else {
			rvh.mio.setVisibility(View.GONE);
		}
		if (checkedItems.contains(cursor.getLong(0)))
			rvh.img.setVisibility(View.VISIBLE);
		else
			rvh.img.setVisibility(View.INVISIBLE);

		// wygeneruj kolorki
		if (cursor.getInt(3) < dzis && cursor.getDouble(4) < cursor.getDouble(5))	rvh.termin.setTextColor(context.getResources().getColor(R.color.delikatny_czerwony));
		else rvh.termin.setTextColor(rvh.dokument.getTextColors().getDefaultColor());
		// Green when more than the total is settled; equal amounts keep the default colour.
		if (cursor.getDouble(4) > cursor.getDouble(5)) rvh.rozliczono.setTextColor(context.getResources().getColor(R.color.zielony));
		else	rvh.rozliczono.setTextColor(rvh.dokument.getTextColors().getDefaultColor());
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = vi.inflate(R.layout.naleznosci_row, null);

		TextView v0 = (TextView) row.findViewById(R.id.naleznosci_row_id_dokument);
		TextView v1 = (TextView) row.findViewById(R.id.naleznosci_row_id_termin);
		TextView v2 = (TextView) row.findViewById(R.id.naleznosci_row_id_mio);
		TextView v3 = (TextView) row.findViewById(R.id.naleznosci_row_id_rozliczono);
		ImageView v4 = (ImageView) row.findViewById(R.id.naleznosci_row_id_imageView_checked);

		RowViewHandler rvh = new RowViewHandler();
		rvh.dokument = v0;
		rvh.termin = v1;
		rvh.mio = v2;
		rvh.rozliczono = v3;
		rvh.img = v4;
		row.setTag(rvh);

		return row;
	}

	/**
	 * Adds the id only if absent, or removes it; notifyDataSetChanged makes the visible rows
	 * rebind so the tick updates.
	 */
	public void setCheckedItem(long id, boolean checked) {
		if (checked) {
			if (!checkedItems.contains(id)) {
				checkedItems.add(id);
			}
		}
		else {
			// Boxing to Long makes this remove(Object) by value; a plain long would widen to
			// remove(int) by index.
			checkedItems.remove(Long.valueOf(id));
		}
		notifyDataSetChanged();
	}

	/**
	 * Re-runs the cursor's query in place; the checked ids are kept.
	 */
	public void requery() {
		getCursor().requery();
	}
}
