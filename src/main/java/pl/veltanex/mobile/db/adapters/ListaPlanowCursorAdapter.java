/*
 * Shows plan rows in the plan_row layout: newView caches three text views in a RowViewHandler tag,
 * and bindView fills them with the name and description from columns 3 and 4 and the amount from
 * column 5.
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

public class ListaPlanowCursorAdapter extends CursorAdapter {

	/**
	 * Klasa pomocnicza bedaca obrazem rekordu na liscie.
	 * Przechowuje odwolania do wszystkich elementow rekordu, dzieki czemu
	 * przekazuje je potem do metody bindView().
	 * 
	 */
	private class RowViewHandler {
		private TextView nazwa;
		private TextView opis;
		private TextView plan;
	}

	public ListaPlanowCursorAdapter(Context context, Cursor c) {
		// The false argument disables auto-requery, so the adapter does not requery the cursor
		// when its content changes.
		super(context, c, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		RowViewHandler rvh = (RowViewHandler) view.getTag();
		rvh.nazwa.setText(cursor.getString(3) );
		rvh.opis.setText(cursor.getString(4) );
		// Column 5 is read as a double, formatted by FormatUtil.doubleToCash and given the zł
		// suffix.
		rvh.plan.setText(FormatUtil.doubleToCash(cursor.getDouble(5))+ " zł");
	}

	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater lf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = lf.inflate(R.layout.plan_row, null);
		
		TextView nazwa= (TextView) row.findViewById(R.id.plan_row_id_nazwa_planu);
		TextView opis = (TextView) row.findViewById(R.id.plan_row_id_opis);
		TextView plan = (TextView) row.findViewById(R.id.plan_row_id_wartosc);
				
		RowViewHandler rvh = new RowViewHandler();
		rvh.nazwa = nazwa;
		rvh.opis = opis;
		rvh.plan = plan;
		row.setTag(rvh);
		
		return row;
	}

}
