/*
 * Shows order lines in a list, one row per GenericPozycja, and lets the caller add items and read
 * them back. getView builds or reuses a row, caching its five TextViews in a RowHandler on the
 * row's tag, then fills them from the item at that position. The constructor fixes two settings
 * for the adapter's lifetime: the MessageFormat that joins the item's four codes, and the flag
 * that swaps the quantity text for a margin percentage.
 */
package pl.veltanex.mobile.db.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import pl.veltanex.mobile.R;
import pl.veltanex.mobile.db.entities.GenericPozycja;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.conv.NumberUtil;

public class ListaZamPozArrayAdapter extends ArrayAdapter<GenericPozycja> {

	/**
	 * Holds the row's TextViews on the row's tag so recycled rows skip the findViewById lookups.
	 */
	class RowHandler {
		private TextView nazwa;
		private TextView kody;
		private TextView ilosc;
		private TextView wartosc;
		private TextView marza;
	}

	private MessageFormat mf;
	/**
	 * Fixed at construction; when true every row shows a margin percentage instead of quantity and
	 * value.
	 */
	private boolean marzaZamiastWart;

	public ListaZamPozArrayAdapter(Context context, String masterDetailDrukTxt, List<GenericPozycja> items) {
		this(context, masterDetailDrukTxt, items, false);
	}

	public ListaZamPozArrayAdapter(Context context, String masterDetailDrukTxt, List<GenericPozycja> items, boolean _marzaZamiastWart) {
		super(context, 1, 1, items);

		marzaZamiastWart = _marzaZamiastWart;
		try {
			// The pattern gets four arguments ({0} to {3}), one per item code; a pattern the
			// MessageFormat constructor rejects falls back to the default below.
			mf = new MessageFormat(masterDetailDrukTxt);
		}
		catch (Exception e) {
			// The fallback uses only the first three codes, so the fourth is not shown.
			mf = new MessageFormat("{0} / {1} / {2}");
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView v0, v1, v2, v3, v4;
		// A null convertView needs a newly inflated row; otherwise the row came from this method
		// earlier and already carries its RowHandler.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.zamowienie_pozycja_row, null);
			v0 = (TextView) convertView.findViewById(R.id.zamowienie_pozycja_row_id_nazwa_towaru);
			v1 = (TextView) convertView.findViewById(R.id.zamowienie_pozycja_row_id_ilosc);
			v2 = (TextView) convertView.findViewById(R.id.zamowienie_pozycja_row_id_kod);
			v3 = (TextView) convertView.findViewById(R.id.zamowienie_pozycja_row_id_wartosc);
			v4 = (TextView) convertView.findViewById(R.id.zamowienie_pozycja_row_id_marza);
			RowHandler rh = new RowHandler();
			rh.ilosc = v1;
			rh.nazwa = v0;
			rh.kody = v2;
			rh.wartosc = v3;
			rh.marza = v4;
			convertView.setTag(rh);
		}
		else {
			RowHandler rh = (RowHandler) convertView.getTag();
			v0 = rh.nazwa;
			v1 = rh.ilosc;
			v2 = rh.kody;
			v3 = rh.wartosc;
			v4 = rh.marza;
		}

		GenericPozycja pozycja = getItem(position);

		v0.setText(pozycja.getNazwaTowaru());
		v1.setText(FormatUtil.doubleToIlosc(pozycja.getIlosc()) + " " + pozycja.getJm());
		v2.setText(mf.format(new Object[] { pozycja.getKod(), pozycja.getKod2(), pozycja.getKod3(), pozycja.getKod4() }));
		v3.setText(FormatUtil.doubleToCash(pozycja.getWartosc()) + " zł");

		if (marzaZamiastWart) {
			// Margin is (value minus cezakwr times quantity) divided by value, times 100, rounded
			// to two places; e.g. value 100, cezakwr 8, quantity 10 gives (100 - 80) / 100 * 100 =
			// 20. This overwrites the quantity text set above. The division is in double
			// arithmetic, so a zero value yields NaN or infinity rather than an exception.
			v1.setText(FormatUtil.doubleToCash(NumberUtil.round(((pozycja.getWartosc() - pozycja.getCezakwr() * pozycja.getIlosc()) / pozycja.getWartosc()) * 100d, 2))+" %");
			v4.setVisibility(View.GONE);
			v3.setVisibility(View.GONE);
		}
		else {
			if (pozycja.getMarza() != null) {
				v4.setVisibility(View.VISIBLE);
				v4.setText("M: " + FormatUtil.doubleToCash(pozycja.getMarza()) + " zł");
			}
			else {
				v4.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Each add goes through the adapter's own list, so the usual ArrayAdapter change notification
	 * follows each item.
	 */
	public void addToArray(ArrayList<GenericPozycja> items) {
		for (GenericPozycja i : items) {
			add(i);
		}
	}

	/**
	 * Returns a new list in display order; the items themselves are the same objects the adapter
	 * holds.
	 */
	public ArrayList<GenericPozycja> getArray() {
		final int count = getCount();
		final ArrayList<GenericPozycja> list = new ArrayList<GenericPozycja>(count);
		for (int i = 0; i < count; i++) {
			list.add(getItem(i));
		}
		return list;
	}

}
