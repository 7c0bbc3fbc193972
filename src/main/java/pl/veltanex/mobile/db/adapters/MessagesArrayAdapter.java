/*
 * Shows messages in a list, one row per Message with sender, time and text. Rows are inflated
 * fresh on every getView call, so nothing is cached between rows. Messages whose URL begins with
 * "update:" get an extra icon at the right of the text.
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
import pl.veltanex.mobile.db.entities.Message;

public class MessagesArrayAdapter extends ArrayAdapter<Message> {

	public MessagesArrayAdapter(Context context, ArrayList<Message> items) {
		super(context, 1, 1, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView is ignored, so each call pays for a full inflate and lookup.
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = vi.inflate(R.layout.message_row, null);

		TextView od = (TextView) row.findViewById(R.id.message_row_id_od);
		TextView txt = (TextView) row.findViewById(R.id.message_row_id_txt);
		TextView czas = (TextView) row.findViewById(R.id.message_row_id_time);

		Message m = getItem(position);

		od.setText("Wiadomość od: " + m.getOd());
		czas.setText(m.getMsgTime());
		txt.setText(m.getTxt());
		
		// The null check comes first because getMsgUrl may be null; only the "update:" prefix adds
		// the right-hand icon.
		if (m.getMsgUrl() != null && m.getMsgUrl().startsWith("update:")) {
			txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.update, 0);
		}
		else {
			// Every other message sets no compound drawable.
			txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		
		return row;
	}

}
