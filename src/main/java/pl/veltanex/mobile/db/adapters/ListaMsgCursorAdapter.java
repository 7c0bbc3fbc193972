/*
 * Shows message rows in the message_row layout: newView caches the sender, time and text views in
 * a RowViewHandler tag, and bindView fills them from cursor columns 2, 4 and 3.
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
import java.util.Date;

import pl.veltanex.mobile.R;

public class ListaMsgCursorAdapter extends CursorAdapter {

	/**
	 * Klasa pomocnicza bedaca obrazem rekordu na liscie.
	 * Przechowuje odwolania do wszystkich elementow rekordu, dzieki czemu
	 * przekazuje je potem do metody bindView().
	 *
	 */
	private class RowViewHandler {
		private TextView od;
		private TextView text;
		private TextView time;
	}
	
	/**
	 * Formats the timestamp to the minute, in the default time zone and locale.
	 */
	protected final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	public ListaMsgCursorAdapter(Context context, Cursor c) {
		super(context, c, false);
	}

	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		RowViewHandler rvh = (RowViewHandler) view.getTag();
		rvh.od.setText("Nadawca: " + cursor.getString(2));
		// Column 4 is read as milliseconds since the epoch and wrapped in a Date before
		// formatting.
		rvh.time.setText( sdf.format(new Date(cursor.getLong(4))) );
		rvh.text.setText(cursor.getString(3));			
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The holder set as the tag here is what bindView casts back, so every row it binds must
		// come from this method.
		LayoutInflater lf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = lf.inflate(R.layout.message_row, null);
		
		TextView od = (TextView) row.findViewById(R.id.message_row_id_od);
		TextView time = (TextView) row.findViewById(R.id.message_row_id_time);
		TextView text= (TextView) row.findViewById(R.id.message_row_id_txt);
				
		RowViewHandler rvh = new RowViewHandler();
		rvh.od = od;
		rvh.time = time;
		rvh.text = text;
		row.setTag(rvh);
		
		return row;
	}

}
