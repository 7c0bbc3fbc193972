/*
 * Fills visit rows from a cursor read by column position: client name, tax number, place address,
 * payer name and address, a type flag, the visit id and two state counters. newView inflates the
 * row and keeps its views and three char buffers in a tag holder. bindView reuses them and sets
 * every field on each call, since row views are recycled. A list of ids given at construction
 * picks out rows for a distinct status icon.
 */
package pl.veltanex.mobile.db.adapters;

import android.content.Context;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import pl.veltanex.mobile.R;

public class WizytyListCursorAdapter extends CursorAdapter {
	/**
	 * Each bound row's column 0 id is looked up here by value. A null list turns the marking off.
	 */
	private List<Long> otwarteZalegleWizyty;
	
	private class RowViewHandler {
		private TextView nazwaKlienta;
		private TextView nip;
		private TextView wizytaStatus;
		private TextView adresMiejsca;
		private ImageView imgStatus;
		private ImageView imgTyp;
		private TextView nazwaPlatnika;
		private TextView adresPlatnika;
		
		public CharArrayBuffer charArrayBufferMo;        
		public CharArrayBuffer charArrayBufferNip;
		public CharArrayBuffer charArrayBufferPlatnik;
	  }
	
	
	public WizytyListCursorAdapter(Context context, Cursor c, List<Long> otwarteZalegleWizyty) {
		super(context, c, false);
		
		this.otwarteZalegleWizyty = otwarteZalegleWizyty;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(
			      Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.wizyty_row, null);
		
		TextView nazwaKlienta = (TextView) v.findViewById(R.id.wizyta_row_id_nazwa_klienta);
		TextView nip = (TextView) v.findViewById(R.id.wizyta_row_id_nip);
		TextView wizytaStatus = (TextView) v.findViewById(R.id.wizyta_row_id_wizyta_status);
		TextView adresMiejsca = (TextView) v.findViewById(R.id.wizyta_row_id_adres_miejsca);
		ImageView imgTyp = (ImageView) v.findViewById(R.id.wizyta_row_id_imageViewTyp);
		ImageView imgStatus = (ImageView) v.findViewById(R.id.wizyta_row_id_imageViewStatus);
		TextView nazwaPlatnika = (TextView) v.findViewById(R.id.wizyta_row_id_nazwa_platnika);
		TextView adresPlatnika = (TextView) v.findViewById(R.id.wizyta_row_id_adres_platnika);
		
		RowViewHandler vh = new RowViewHandler();
		vh.nazwaKlienta = nazwaKlienta;
		vh.nip = nip;
		vh.wizytaStatus = wizytaStatus;
		vh.adresMiejsca = adresMiejsca;
		vh.charArrayBufferMo = new CharArrayBuffer(55);
		// These are starting capacities; copyStringToBuffer gives the buffer a larger array when a
		// value is longer.
		vh.charArrayBufferNip = new CharArrayBuffer(13);
		vh.imgStatus = imgStatus;
		vh.imgTyp = imgTyp;
		vh.nazwaPlatnika = nazwaPlatnika;
		vh.adresPlatnika = adresPlatnika;
		vh.charArrayBufferPlatnik = new CharArrayBuffer(55);
		
		v.setTag(vh);
		
		return v;
	}

	@Override
	public void bindView(View v, Context context, Cursor cursor) {
		RowViewHandler vh = (RowViewHandler)v.getTag();
		
		cursor.copyStringToBuffer(10, vh.charArrayBufferMo);
		cursor.copyStringToBuffer(6, vh.charArrayBufferNip);
		cursor.copyStringToBuffer(2, vh.charArrayBufferPlatnik);
		
		vh.nazwaKlienta.setText(vh.charArrayBufferMo.data, 0, vh.charArrayBufferMo.sizeCopied);
		// The place address is built as column 11, a comma, then columns 12 and 13 separated by a
		// space.
		vh.adresMiejsca.setText(cursor.getString(11) + ", " +
				cursor.getString(12) + " " + cursor.getString(13));
		vh.nip.setText(vh.charArrayBufferNip.data, 0, vh.charArrayBufferNip.sizeCopied);

		// Only an exact "T" in column 16 selects the phone icon; any other value gives the car
		// icon.
		if("T".equals(cursor.getString(16)))
			vh.imgTyp.setImageResource(R.drawable.ic_action_phone_start);
		else
			vh.imgTyp.setImageResource(R.drawable.ic_action_car);
	   
		// Column 0 is read as text here and as a long below. An id ending in four zeros, such as
		// 120000, gets the calendar icon; any other id gets the empty icon.
		if(cursor.getString(0).endsWith("0000"))
			vh.imgStatus.setImageResource(R.drawable.ic_action_calendar_day);
		else
			vh.imgStatus.setImageResource(R.drawable.ic_action_empty);
		
		// This runs after the choice above, so a listed id shows the red icon whatever its digits.
		// contains boxes the long and matches Long entries by value, scanning the list for each
		// row.
		if(otwarteZalegleWizyty != null && otwarteZalegleWizyty.contains(cursor.getLong(0))) {
			vh.imgStatus.setImageResource(R.drawable.red_ex);
		}
		
		// Column 15 wins over column 14: with both above zero the row reads "Zamknięta". With both
		// zero or below it reads "Nierozpoczęta".
		if(cursor.getInt(15) > 0) {
			vh.wizytaStatus.setText("Zamknięta");
			vh.wizytaStatus.setTextColor(context.getResources().getColor(R.color.zielony));
		} else if(cursor.getInt(14) > 0) {
			vh.wizytaStatus.setText("Otwarta");
			vh.wizytaStatus.setTextColor(context.getResources().getColor(R.color.zolty));
		} else {
			vh.wizytaStatus.setText("Nierozpoczęta");
			vh.wizytaStatus.setTextColor(context.getResources().getColor(R.color.czerwony));
		}
		
		vh.nazwaPlatnika.setText(vh.charArrayBufferPlatnik.data, 0, vh.charArrayBufferPlatnik.sizeCopied);
		// The payer address uses columns 3, 4 and 5 in the same comma-and-space form as the place
		// address.
		vh.adresPlatnika.setText(cursor.getString(3) + ", " +
				cursor.getString(4) + " " + cursor.getString(5));
	}
	
}
