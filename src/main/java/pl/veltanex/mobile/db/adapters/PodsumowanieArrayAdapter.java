/*
 * Shows summary pairs of name and amount, one row per map entry, using the podsumowanie_row
 * layout. getView reuses recycled rows through a RowHandler tag holding both TextViews. The key is
 * shown as text and the value as money with " zł".
 */
package pl.veltanex.mobile.db.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import pl.veltanex.mobile.R;
import pl.veltanex.mobile.tools.FormatUtil;

public class PodsumowanieArrayAdapter extends ArrayAdapter<Map.Entry<String, Double>> {

	/**
	 * Cached on the row's tag so reused rows skip the view lookups.
	 */
	class RowHandler {
		private TextView idView;
		private TextView nameView;
	}

	public PodsumowanieArrayAdapter(Context context, List<Map.Entry<String,Double>> items) {
		// Passes the row layout and name field to the base adapter, though getView below fills the
		// row itself.
		super(context, R.layout.podsumowanie_row, R.id.magaz_row_id_nazwa, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView idView;
		TextView nameView;
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.podsumowanie_row, null);
			idView = (TextView) convertView.findViewById(R.id.magaz_row_id_id);
			nameView = (TextView) convertView.findViewById(R.id.magaz_row_id_nazwa);
			RowHandler rh = new RowHandler();
			rh.idView = idView;
			rh.nameView = nameView;
			convertView.setTag(rh);
		}
		else {
			RowHandler rh = (RowHandler) convertView.getTag();
			idView = rh.idView;
			nameView = rh.nameView;
		}

		Map.Entry<String, Double> item = getItem(position);
		// String.valueOf turns a null key into the text "null".
		idView.setText(String.valueOf(item.getKey()));
		nameView.setText(FormatUtil.doubleToCash(item.getValue()) + " zł");

		return convertView;
	}
}
