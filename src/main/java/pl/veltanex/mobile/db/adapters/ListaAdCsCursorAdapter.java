/*
 * Shows cursor rows as list items that compare a target amount with what has been achieved and
 * what is estimated. newView inflates the row layout once per recycled view and caches its six
 * TextViews in a RowViewHandler stored as the view's tag. bindView reads columns 1 to 5 of the
 * current cursor row into those views. Column 2 is the base for the percentages of columns 3 and
 * 4, and the column 5 flag together with column 4 decides which pair of fields turns red.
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

public class ListaAdCsCursorAdapter extends CursorAdapter
{

	public ListaAdCsCursorAdapter(Context context, Cursor c)
	{
		// Passing false as autoRequery means the adapter does not requery the cursor by itself;
		// the caller must swap or refresh the cursor when the data changes.
		super(context, c, false);
	}
	
	/**
	 * Holds the row's TextViews so bindView can skip findViewById on every bind.
	 */
	private class RowViewHandler {
		private TextView nazwa;
		private TextView target;
		private TextView realizacja;
		private TextView realproc;
		private TextView estymacja;
		private TextView estproc;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		// The tag is always set in newView, so bindView only works on views created by this
		// adapter.
		RowViewHandler rvh = (RowViewHandler)view.getTag();
		
		rvh.nazwa.setText("Nazwa: "+cursor.getString(1));
		rvh.target.setText(FormatUtil.doubleToCash(cursor.getDouble(2)));
		
		rvh.realizacja.setText(FormatUtil.doubleToCash(cursor.getDouble(3)));
		// The percentage is column 3 divided by column 2, e.g. 500 / 2000 = 0.25, which is handed
		// to doubleToProc.
		rvh.realproc.setText(FormatUtil.doubleToProc(cursor.getDouble(3)/cursor.getDouble(2)));
		
		int remaining = cursor.getInt(5);
		
		// Views are recycled, so every colour is first reset to the name field's default;
		// otherwise red from an earlier row would stay.
		rvh.estymacja.setTextColor(rvh.nazwa.getTextColors().getDefaultColor());
		rvh.estproc.setTextColor(rvh.nazwa.getTextColors().getDefaultColor());
		rvh.realizacja.setTextColor(rvh.nazwa.getTextColors().getDefaultColor());
		rvh.realproc.setTextColor(rvh.nazwa.getTextColors().getDefaultColor());
		
		// Only when column 5 is 1: with no positive estimate the achieved pair turns red,
		// otherwise the estimate pair does.
		if(remaining==1) {
			if(cursor.getDouble(4)<=0) {
				rvh.realizacja.setTextColor(context.getResources().getColor(R.color.delikatny_czerwony));
				rvh.realproc.setTextColor(context.getResources().getColor(R.color.delikatny_czerwony));
			} else {
				rvh.estymacja.setTextColor(context.getResources().getColor(R.color.delikatny_czerwony));
				rvh.estproc.setTextColor(context.getResources().getColor(R.color.delikatny_czerwony));
			}
		}
		
		// A zero or negative column 4 counts as no estimate and shows dashes instead of an amount
		// and a percentage.
		if(cursor.getDouble(4)<=0) {
			rvh.estymacja.setText("---");
			rvh.estproc.setText("--- %");
		} else {
			rvh.estymacja.setText(FormatUtil.doubleToCash(cursor.getDouble(4)));
			rvh.estproc.setText(FormatUtil.doubleToProc(cursor.getDouble(4)/cursor.getDouble(2)));
		}
	

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = inflater.inflate(R.layout.adcs_row, null);

		TextView nazwa = (TextView)root.findViewById(R.id.adcs_row_id_nazwa_adcs);
		TextView target = (TextView)root.findViewById(R.id.adcs_row_id_target);
		TextView realizacja = (TextView)root.findViewById(R.id.adcs_row_id_realizacja);
		TextView realproc = (TextView)root.findViewById(R.id.adcs_row_id_realproc);
		TextView estymacja = (TextView)root.findViewById(R.id.adcs_row_id_estymacja);
		TextView estproc = (TextView)root.findViewById(R.id.adcs_row_id_estproc);

		RowViewHandler rvh = new RowViewHandler();
		rvh.nazwa = nazwa;
		rvh.target = target;
		rvh.realizacja = realizacja;
		rvh.realproc = realproc;
		rvh.estymacja = estymacja;
		rvh.estproc = estproc;
		root.setTag(rvh);
		
		return root;
	}

}
