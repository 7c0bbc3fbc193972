/*
 * Fills rows of the kp_row layout from a cursor, with newView caching the three text views in a
 * RowViewHandler tag for bindView. The constructor reads the stored login from the app's private
 * preferences once and decrypts it with SimpleTextCipher, and bindView then puts that login into
 * every row's number.
 */
package pl.veltanex.mobile.db.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import pl.veltanex.mobile.R;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.SimpleTextCipher;

public class ListaKpCursorAdapter extends CursorAdapter {

	/**
	 * Decrypted login shared by all rows; empty when the key is missing or decryption throws.
	 */
	private String user;
	
	/**
	 * Klasa pomocnicza bedaca obrazem rekordu na liscie.
	 * Przechowuje odwolania do wszystkich elementow rekordu, dzieki czemu
	 * przekazuje je potem do metody bindView().
	 *
	 */
	private class RowViewHandler {
		private TextView numerData;
		private TextView klient;
		private TextView wartosc;
	}

	public ListaKpCursorAdapter(Context context, Cursor c) {
		super(context, c, false);
		
		SharedPreferences p = context.getSharedPreferences("jfoxmobile-props",
				Context.MODE_PRIVATE);
		String _user = p.getString("jfm.login", "");
		try {
			user = SimpleTextCipher.decrypt( _user );
		} catch (Exception e) {
			user = "";
		}
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		RowViewHandler rvh = (RowViewHandler) view.getTag();
		
		// The first four characters of column 4's text form the middle number segment, so the
		// column needs at least four characters.
		String y = cursor.getString(4).substring(0, 4); 
		// The number is column 6, a space, column 2, then slash, that segment, slash, the login
		// and the formatted date; e.g. "A", "7", "1234" and login "u" give "A 7/1234/u z dn: "
		// plus the date.
		rvh.numerData.setText( cursor.getString(6) + " " + cursor.getString(2) 
				+ "/" +y+"/" + user + " z dn: " 
				+ FormatUtil.intToDateString(cursor.getInt(4)) );
		String klient = cursor.getString(1);
		try {
			klient = klient.replaceAll("\\(\\d{2,3}-\\d{2,3}-\\d{2,3}-\\d{2,3}\\)","");
		} catch (Exception e) {}
		rvh.klient.setText("Klient: " + klient);
		rvh.wartosc.setText("Wartość: " + FormatUtil.doubleToCash(cursor.getDouble(5)) + " zł");
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater lf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = lf.inflate(R.layout.kp_row, null);
		
		TextView numerData = (TextView) row.findViewById(R.id.kp_row_id_numer_data);
		TextView klient = (TextView) row.findViewById(R.id.kp_row_id_klient);
		TextView wartosc = (TextView) row.findViewById(R.id.kp_row_id_wartosc);
				
		RowViewHandler rvh = new RowViewHandler();
		rvh.numerData = numerData;
		rvh.wartosc = wartosc;
		rvh.klient = klient;
		row.setTag(rvh);
		
		return row;
	}

}
