/*
 * Fills list rows from a cursor: three text lines from columns 1 to 3, a quantity, a colour code
 * and a price from columns 4 to 6. newView inflates a row once and keeps its views and reusable
 * char buffers in a holder set as the view's tag. bindView runs for every row shown, recycled
 * views included, and rewrites every field so nothing from an earlier row remains. The Towar
 * passed in only supplies the unit added after each quantity.
 */
package pl.veltanex.mobile.db.adapters;

import android.content.Context;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;

import pl.veltanex.mobile.R;
import pl.veltanex.mobile.db.entities.Towar;
import pl.veltanex.mobile.tools.FormatUtil;

public class TowarEwidCursorAdapter extends CursorAdapter {
	private final Towar currentTowar;
	/**
	 * The pattern keeps at least one integer digit, exactly two decimals and no grouping: 3.5
	 * becomes "3.50" and 1234.567 becomes "1234.57".
	 */
	private final DecimalFormat df = new DecimalFormat("#####0.00");
	
	private class RowViewHandler {
		private TextView c1;
		private TextView c2;
		private TextView c3;
		private TextView stan;
		private TextView cena;
		
		/**
		 * These buffers let copyStringToBuffer fill the text without making a String on each bind.
		 * 50 is only the starting capacity, since the cursor assigns a new array when a value is
		 * longer.
		 */
		public CharArrayBuffer charArrayBufferC1;       
		public CharArrayBuffer charArrayBufferC2;
		public CharArrayBuffer charArrayBufferC3;
	}
	
	public TowarEwidCursorAdapter(Context context, Cursor c,
			Towar currentTowar) {
		super(context, c, false);
		this.currentTowar = currentTowar;
	}

		
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(
			      Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.towar_ewid_row, null);
		
		TextView c1 = (TextView) v.findViewById(R.id.towar_ewid_row_id_c1);
		TextView c2 = (TextView) v.findViewById(R.id.towar_ewid_row_id_c2);
		TextView c3 = (TextView) v.findViewById(R.id.towar_ewid_row_id_c3);
		TextView stan = (TextView) v.findViewById(R.id.towar_ewid_row_id_stan);
		TextView cena = (TextView) v.findViewById(R.id.towar_ewid_row_id_cena);
		
		RowViewHandler vh = new RowViewHandler();
		vh.c1 = c1;
		vh.c2 = c2;
		vh.c3 = c3;
		vh.stan = stan;
		vh.cena = cena;
		
		vh.charArrayBufferC1 = new CharArrayBuffer(50);
		vh.charArrayBufferC2 = new CharArrayBuffer(50);
		vh.charArrayBufferC3 = new CharArrayBuffer(50);
		
		v.setTag(vh);
		
		return v;
	}

	@Override
	public void bindView(View v, Context arg1, Cursor item) {
		RowViewHandler vh = (RowViewHandler)v.getTag();
		
		item.copyStringToBuffer(1, vh.charArrayBufferC1);
		item.copyStringToBuffer(2, vh.charArrayBufferC2);
		item.copyStringToBuffer(3, vh.charArrayBufferC3);
		
		vh.c1.setText(vh.charArrayBufferC1.data, 0, vh.charArrayBufferC1.sizeCopied);
		vh.c2.setText(vh.charArrayBufferC2.data, 0, vh.charArrayBufferC2.sizeCopied);
		vh.c3.setText(vh.charArrayBufferC3.data, 0, vh.charArrayBufferC3.sizeCopied);

		vh.stan.setText(df.format(item.getDouble(4)) + " " + currentTowar.getJm());
		
		// Colours go back to the quantity field's default before the optional override below, so a
		// recycled row does not keep the previous row's colour.
		vh.c1.setTextColor(vh.stan.getTextColors().getDefaultColor());
		vh.c2.setTextColor(vh.stan.getTextColors().getDefaultColor());
		vh.c3.setTextColor(vh.stan.getTextColors().getDefaultColor());
		
		// Lines of four characters or fewer are hidden: "abcd" collapses the view, while "abcde"
		// shows it.
		if(vh.charArrayBufferC2.sizeCopied > 4)
			vh.c2.setVisibility(View.VISIBLE);
		else
			vh.c2.setVisibility(View.GONE);
		
		if(vh.charArrayBufferC3.sizeCopied > 4)
			vh.c3.setVisibility(View.VISIBLE);
		else
			vh.c3.setVisibility(View.GONE);
		
		vh.cena.setText(FormatUtil.doubleToCash(item.getDouble(6)) + " zł");
		
		// Column 5 is read as a hex colour without the '#'. A value of two characters or fewer
		// leaves the defaults. A null or unparseable value is logged and also leaves them.
		try {
			String kk = item.getString(5);
			if(kk.length() > 2) {
				int color = Color.parseColor("#" + kk);
				vh.c1.setTextColor(color);
				vh.c2.setTextColor(color);
				vh.c3.setTextColor(color);
			}
		} catch(Exception err) {
			Log.e("jfm", "color", err);
		}
	}
}
