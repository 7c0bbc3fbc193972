/*
 * Fills product rows from a cursor read by column position, covering columns 0 to 15. newView
 * inflates the row and keeps its views and two char buffers in a tag holder. bindView reuses them
 * and sets text, colour, icon and visibility on every call, because row views are recycled. A code
 * line is built from a configurable MessageFormat pattern, and a discount window and a colour code
 * decide the text colour. An optional ISelectedPoz, set after construction, decides from each row
 * id whether the background is highlighted.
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

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import pl.veltanex.mobile.R;

public class TowarListCursorAdapter extends CursorAdapter {
	/**
	 * Holds the day the adapter was built as an eight-digit yyyyMMdd integer, so plain integer
	 * comparison orders days. It is never refreshed afterwards.
	 */
	private int biezacaData;
	private ISelectedPoz selectedPoz = null;
	private MessageFormat mf;
	private boolean pokazStan;
	
	private class RowViewHandler {
		private TextView nazwaTowaru;
		private TextView stan;			
		private TextView status;
		private TextView kod;
		private TextView grupa;
		private TextView delist;
		
		public CharArrayBuffer charArrayBufferTowar;       
		public CharArrayBuffer charArrayBufferGrupa;
	}
	
	public TowarListCursorAdapter(Context context, Cursor c, String formatKodTowaru,
			boolean pokazStan) {
		super(context, c, false);
		this.pokazStan = pokazStan;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		biezacaData = Integer.parseInt(sdf.format(new Date()));
		
		try {
			// An invalid or null pattern throws. Either case falls back to a four-field pattern
			// with slash separators, which matches the four arguments passed in bindView.
			mf = new MessageFormat(formatKodTowaru);
		} catch(Exception err) {
			mf = new MessageFormat("{0} / {1} / {2} / {3}");
		}
	}
	
		
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(
			      Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.towar_row, null);
		
		TextView nazwaTowaru = (TextView) v.findViewById(R.id.towar_row_id_nazwa_towaru);
		TextView stan = (TextView) v.findViewById(R.id.towar_row_id_stan);			
		TextView status = (TextView) v.findViewById(R.id.towar_row_id_status);
		TextView kod = (TextView) v.findViewById(R.id.towar_row_id_kod);
		TextView grupa = (TextView) v.findViewById(R.id.towar_row_id_grupa);
		TextView delist = null;
		try {
			delist = (TextView) v.findViewById(R.id.towar_row_id_delist);
		} catch(Exception err){
			
		}
		
		RowViewHandler vh = new RowViewHandler();
		vh.nazwaTowaru = nazwaTowaru;
		vh.stan = stan;
		vh.status = status;
		vh.kod = kod;
		vh.grupa = grupa;
		vh.delist = delist;
		
		vh.charArrayBufferTowar = new CharArrayBuffer(55);
		// These are starting capacities only; copyStringToBuffer allocates a larger array when a
		// value does not fit.
		vh.charArrayBufferGrupa = new CharArrayBuffer(10);
		
		v.setTag(vh);
		
		return v;
	}

	public static interface ISelectedPoz {
		public boolean isPozSelected(long towarId);
	}
	
	@Override
	public void bindView(View v, Context context, Cursor cursor) {
		RowViewHandler vh = (RowViewHandler)v.getTag();
		
		cursor.copyStringToBuffer(1, vh.charArrayBufferTowar);
		cursor.copyStringToBuffer(6, vh.charArrayBufferGrupa);
		
		vh.nazwaTowaru.setText(vh.charArrayBufferTowar.data, 0, vh.charArrayBufferTowar.sizeCopied);
		
		// With pokazStan the text is column 7, a space, then column 2; without it, only column 2.
		if(pokazStan) {
			vh.stan.setText(cursor.getString(7) + " " + cursor.getString(2));
		} else {
			vh.stan.setText(cursor.getString(2));
		}
		
		// Columns 3, 4, 5 and 13 become {0} to {3} of the pattern. Fields the pattern does not
		// reference are simply dropped.
		vh.kod.setText(mf.format(new Object[]{cursor.getString(3), 
				cursor.getString(4), cursor.getString(5), cursor.getString(13)}));
		
		vh.grupa.setText(vh.charArrayBufferGrupa.data, 0, vh.charArrayBufferGrupa.sizeCopied);
		
		double rabat = cursor.getDouble(8);
		int rabatDod = cursor.getInt(9);
		int rabatDo = cursor.getInt(10);
		
		// Both bounds are inclusive, so a window from day D to day D applies on day D only. A zero
		// or negative rabat never applies, whatever the dates.
		if(rabat > 0 && biezacaData >= rabatDod && biezacaData <= rabatDo) {
			vh.nazwaTowaru.setTextColor(context.getResources().getColor(R.color.zolty));
			vh.stan.setTextColor(context.getResources().getColor(R.color.zolty));
			
			try {
				String topTowar = cursor.getString(11);
				// While the discount is active, only this one exact value replaces the yellow; any
				// other colour code is ignored in this branch.
				if("800080".equals(topTowar)) {
					int color = Color.parseColor("#" + topTowar);
					vh.nazwaTowaru.setTextColor(color);
					vh.stan.setTextColor(color);
				}
				
			} catch(Exception err) {
				Log.e("jfm", "color", err);
			}
		} else {
			// Resetting to the group field's default clears colours left from an earlier row.
			// After that, a column 11 value longer than two characters, parsed as hex without '#',
			// replaces the default. Null or bad values are logged.
			vh.nazwaTowaru.setTextColor(vh.grupa.getTextColors().getDefaultColor());
			vh.stan.setTextColor(vh.grupa.getTextColors().getDefaultColor());
			
			try {
				String topTowar = cursor.getString(11);
				if(topTowar.length() > 2) {
					int color = Color.parseColor("#" + topTowar);
					vh.nazwaTowaru.setTextColor(color);
					vh.stan.setTextColor(color);
				}
			} catch(Exception err) {
				Log.e("jfm", "color", err);
			}
		}
		
		String dedyk = cursor.getString(12);
	
		if("Y".equals(dedyk)) {
			// Passing 0 removes the drawable, which is needed because a recycled view may still
			// carry the icon from another row.
			vh.kod.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dedyk, 0, 0, 0);
		} else {
			vh.kod.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		
		// With no callback set, the background is left untouched.
		if(this.selectedPoz != null) {
			if(selectedPoz.isPozSelected(cursor.getLong(0))) {
				v.setBackgroundColor(Color.DKGRAY);
			} else {
				v.setBackgroundColor(Color.BLACK);
			}
		}
		
		try {
			int delist = cursor.getInt(14);
			if(delist == 1) {
				// Visibility is checked first so setVisibility is only called on a change. Column
				// 14 equal to 1 hides the marker; any other value shows it.
				if(vh.delist.getVisibility() != View.GONE) {
					vh.delist.setVisibility(View.GONE);
				}				
			} else {
				if(vh.delist.getVisibility() != View.VISIBLE) {
					vh.delist.setVisibility(View.VISIBLE);
				}								
			}
		} catch(Exception err) {
			
		}
		
		try {
			String wiadomoscDoTowaru = cursor.getString(15);
			
			// A single space stands for "no message" and clears the field.
			if(!wiadomoscDoTowaru.equalsIgnoreCase(" ")) {
				vh.status.setText(wiadomoscDoTowaru);
			} else {
				vh.status.setText("");
			}		
		} catch(Exception err) {
			
		}
		
	}
	
	/**
	 * Rows already bound keep their background until they are bound again.
	 */
	public void setISelectedPoz(ISelectedPoz selectedPoz) {
		this.selectedPoz = selectedPoz;
	}

}
