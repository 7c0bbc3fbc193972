/*
 * Shows a list of documents from a cursor. newView inflates the document row and caches its five
 * TextViews in a RowViewHandler tag, and bindView fills them from fixed column indexes. The header
 * line joins columns 14, 18 and 13 with the date from integer column 1, and prefixes "*" unless
 * column 17 equals 1. The client name in column 15 has any parenthesised group of four
 * hyphen-separated 2–3-digit numbers removed before display.
 */
package pl.veltanex.mobile.db.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import pl.veltanex.mobile.R;
import pl.veltanex.mobile.tools.FormatUtil;

public class ListaDokumentowCursorAdapter extends CursorAdapter
{
	

	public ListaDokumentowCursorAdapter(Context context, Cursor c)
	{
		super(context, c, false);
	}
	
	private class RowViewHandler {
		private TextView numerData;
		private TextView klient;
		private TextView wartosc;
		private TextView kliento;
		private TextView pozycji;
		
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		RowViewHandler rvh = (RowViewHandler)view.getTag();
		
		// Only the value 1 in column 17 suppresses the "*" prefix.
		boolean dok_vindi = cursor.getInt(17)==1;
		
		String vindi = dok_vindi ? "":"*";
		
		// Reads as prefix + column 14 + "/" + column 18 + "/" + column 13 + " z " + the date that
		// FormatUtil builds from the int in column 1.
		rvh.numerData.setText(vindi+cursor.getString(14)+"/"+cursor.getString(18)+"/"+cursor.getString(13)+" z "+FormatUtil.intToDateString(cursor.getInt(1)));
		
		String knazw = cursor.getString(15);
		
		try {
			// For example "Firma (12-345-67-89)" becomes "Firma ", keeping the space before the
			// bracket; a null name throws, is caught, and stays null.
			knazw = knazw.replaceAll("\\(\\d{2,3}-\\d{2,3}-\\d{2,3}-\\d{2,3}\\)", "");
		} catch (Exception e) {
			
		}
		
		rvh.klient.setText(knazw);
		rvh.kliento.setText(cursor.getString(16));
		
		// Column 8 is shown as an amount with " zł" and column 3 as the item count.
		rvh.wartosc.setText(FormatUtil.doubleToCash(cursor.getDouble(8))+" zł");
		rvh.pozycji.setText("Poz: "+cursor.getInt(3));
		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = inflater.inflate(R.layout.dokument_row, null);

		TextView numerData = (TextView)root.findViewById(R.id.dokument_row_id_numer_data);
		TextView wartosc = (TextView)root.findViewById(R.id.dokument_row_id_wartosc);
		TextView klient = (TextView)root.findViewById(R.id.dokument_row_id_klient);
		TextView kliento = (TextView)root.findViewById(R.id.dokument_row_id_kliento);
		
		TextView pozycji = (TextView)root.findViewById(R.id.dokument_row_id_pozycji);
		

		RowViewHandler rvh = new RowViewHandler();
		rvh.numerData = numerData;
		rvh.wartosc = wartosc;
		rvh.klient = klient;
		rvh.kliento = kliento;
		
		rvh.pozycji = pozycji;
		
		root.setTag(rvh);
		
		return root;
	}

}
