/*
 * Shows Listing items in a spinner, both in the closed field and in the dropdown, through the same
 * getView. Each call inflates a new spinner_row and sets the name with a left icon. Items with
 * akcjaKli equal to 1 show a checked or unchecked box by whether the action is done; others get
 * the empty drawable.
 */
package pl.veltanex.mobile.db.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import pl.veltanex.mobile.R;
import pl.veltanex.mobile.db.entities.Listing;

public class SpinnerListingArrayAdapter extends ArrayAdapter<Listing> {

	public SpinnerListingArrayAdapter(Context context, ArrayList<Listing> items) {
		super(context, R.layout.spinner_row, R.id.spinner_row_id_text, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView is ignored, so every row, including dropdown rows, is inflated anew.
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = vi.inflate(R.layout.spinner_row, null);

		TextView t = (TextView) row.findViewById(R.id.spinner_row_id_text);

		final Listing l = getItem(position);
		t.setText(l.getNazwa());

		// Only value 1 shows a checkbox; any other value falls to the empty drawable.
		if (l.getAkcjaKli() == 1) {
			if (l.isAkcjaKliZrealizowana())
				t.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_yes, 0, 0, 0);
			else
				t.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_no, 0, 0, 0);
		}
		else {
			t.setCompoundDrawablesWithIntrinsicBounds(R.drawable.empty, 0, 0, 0);
		}
		// Gap between icon and text, given in pixels.
		t.setCompoundDrawablePadding(3);

		return row;

	}

	/**
	 * Dropdown rows use the same layout and icons as the closed spinner.
	 */
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}

}
