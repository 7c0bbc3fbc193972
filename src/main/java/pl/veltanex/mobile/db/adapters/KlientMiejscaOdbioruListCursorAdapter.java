/*
 * Fills a CursorAdapter list with client rows showing name, address and phone. Below them goes one
 * block per schedule for the warehouse given to the constructor. Each bind looks up the schedules
 * through KlientoSelectHelper for the row's column 6 id and rebuilds the blocks, so binding a row
 * costs one query. A long press on the phone opens the dialer with that number.
 */
package pl.veltanex.mobile.db.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import pl.veltanex.mobile.R;
import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.entities.Harm;
import pl.veltanex.mobile.db.helpers.KlientoSelectHelper;
import pl.veltanex.mobile.tools.conv.DateFormat;

public class KlientMiejscaOdbioruListCursorAdapter extends CursorAdapter {

	private Context ctx;
	private String magazyn;
	/**
	 * The shared DatabaseHelper instance, whose connection is passed to the schedule lookup in
	 * bindView.
	 */
	private DatabaseHelper dbh;
	private boolean harm;

	public KlientMiejscaOdbioruListCursorAdapter(Context ctx, Cursor cursor, String magazyn, boolean harm){
		super(ctx, cursor, false);
		this.ctx= ctx;
		this.magazyn= magazyn;
		this.harm= harm;
		dbh= DatabaseHelper.getInstance(ctx);
	}

	@Override
	public void bindView(View view, Context ctx, Cursor cursor) {
		RowViewHandler handler= (RowViewHandler) view.getTag();
		// The address shows column 2, a comma, then column 4 and column 3. Column 5 is the phone.
		handler.nazwaKlienta.setText(cursor.getString(1));
		handler.adres.setText(cursor.getString(2) + ", " + cursor.getString(4) + " "
				+ cursor.getString(3));
		handler.telefon.setText(cursor.getString(5));

		// A Y in column 7, in either case, colours the name and phone niebieski. Otherwise both
		// take the address view's default colour, so a recycled row loses an earlier highlight.
		if("Y".equalsIgnoreCase(cursor.getString(7))){
			handler.nazwaKlienta.setTextColor(
					ctx.getResources().getColor(R.color.niebieski));
			handler.telefon.setTextColor(
					ctx.getResources().getColor(R.color.niebieski));
		}
		else{
			handler.nazwaKlienta.setTextColor(
					handler.adres.getTextColors().getDefaultColor());
			handler.telefon.setTextColor(
					handler.adres.getTextColors().getDefaultColor());
		}

		
		List<Harm> harm = KlientoSelectHelper.getHarm(dbh.getDB(), cursor.getLong(6), magazyn);
		// The row view is recycled, so the old schedule blocks are cleared first; otherwise they
		// would pile up across binds.
		handler.harmLayout.removeAllViews();
		for(Harm h : harm){
			LayoutInflater inflater= (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view2= inflater.inflate(R.layout.kliento_row_harm, null);
			TextView harmHead= ( TextView ) view2.findViewById( R.id.harm_head );
			TextView dataText= ( TextView ) view2.findViewById( R.id.harm_head2 );
			// A dataOd of 0 labels the schedule domyślny; any other value labels it tymczasowy.
			harmHead.setText("Magazyn: "+magazyn +", harmonogram "+(h.getDataOd()==0?"domyślny":"tymczasowy"));

			// The validity line is hidden only when both bounds are 0. Otherwise both dates are
			// formatted, even if one of them is 0.
			if(h.getDataOd()==0 && h.getDataDo()==0){
				dataText.setVisibility( View.GONE );
			}
			else{
				dataText.setVisibility( View.VISIBLE );
				dataText.setText( "Okres obowiązywania: " +
						DateFormat.formatToDate( h.getDataOd() ) +
						" - "+
						DateFormat.formatToDate( h.getDataDo() ) );
			}
			
			// Characters 0 to 6 of dni map to the boxes pn through nd, and a '1' checks a box, so
			// 1010100 checks pn, sr and pt. A string shorter than seven characters throws partway
			// through; the catch logs it, and the remaining boxes keep their inflated state.
			try{
			   ( (CheckBox)view2.findViewById( R.id.harm_chk_pn ) ).setChecked( h.getDni().toCharArray()[0]==('1') );
			   ( (CheckBox)view2.findViewById( R.id.harm_chk_wt ) ).setChecked( h.getDni().toCharArray()[1]==('1') );
			   ( (CheckBox)view2.findViewById( R.id.harm_chk_sr ) ).setChecked( h.getDni().toCharArray()[2]==('1') );
			   ( (CheckBox)view2.findViewById( R.id.harm_chk_cz ) ).setChecked( h.getDni().toCharArray()[3]==('1') );
			   ( (CheckBox)view2.findViewById( R.id.harm_chk_pt ) ).setChecked( h.getDni().toCharArray()[4]==('1') );
			   ( (CheckBox)view2.findViewById( R.id.harm_chk_so ) ).setChecked( h.getDni().toCharArray()[5]==('1') );
			   ( (CheckBox)view2.findViewById( R.id.harm_chk_nd ) ).setChecked( h.getDni().toCharArray()[6]==('1') );
		   }catch(Exception e){
			   e.printStackTrace();
		   }

			handler.harmLayout.addView(view2);
		}

	}

	@Override
	public View newView(Context ctx, Cursor cursor, ViewGroup arg2) {
		LayoutInflater inflater= ( LayoutInflater )ctx.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View view= inflater.inflate( R.layout.kliento_row, null);
		TextView nazwaKlienta= ( TextView )view.findViewById( R.id.kliento_row_id_nazwa_klienta );
		TextView telefon= ( TextView )view.findViewById( R.id.kliento_row_id_telefon );
		TextView adres= ( TextView )view.findViewById( R.id.kliento_row_id_adres );
		LinearLayout harmLayout= ( LinearLayout )view.findViewById( R.id.kliento_row_id_harm_layout );

		RowViewHandler handler= new RowViewHandler();
		handler.nazwaKlienta= nazwaKlienta;
		handler.telefon= telefon;
		handler.harmLayout= harmLayout;
		// The listener is set once, when the view is created, and reads the text at press time, so
		// it dials the number of whichever row is currently bound.
		telefon.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				TextView widok= ( TextView )view;
				if(widok.getText() == null || widok.getText().toString()== null)
					return false;
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call. It is started from the context given to the constructor.
				Intent i= new Intent( Intent.ACTION_DIAL, Uri.parse( "tel:"+widok.getText() ) );
				KlientMiejscaOdbioruListCursorAdapter.this.ctx.startActivity( i );
				return true;
			}
		});
		handler.adres= adres;
		view.setTag(handler);
		return view;
	}

	private class RowViewHandler{
		private TextView nazwaKlienta;
		private TextView telefon;
		private TextView adres;
		private LinearLayout harmLayout;
	}
}
