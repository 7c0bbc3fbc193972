/*
 * Shows a list of label and price pairs in magaz_row rows: the first value as text and the second
 * as a currency amount with a zł suffix.
 */
package pl.veltanex.mobile.db.adapters;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import pl.veltanex.mobile.R;
import pl.veltanex.mobile.tools.FormatUtil;

public class CennikArrayAdapter extends ArrayAdapter<Pair<String, Double>>{

    public CennikArrayAdapter(Context context, List<Pair<String, Double>> items) {
        super(context, 1, 1, items);
    }
	
    // ViewHolder design pattern
    class RowHandler {
    	private TextView idView;
    	private TextView nameView;
    	
    }
	
	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {
		TextView idView;
		TextView nameView;
		// A new row is inflated and its two text views are cached in a RowHandler tag. A recycled
		// row reuses that tag, so findViewById runs only once per row view.
		if(convertView==null){
			LayoutInflater inflater= ( LayoutInflater )this.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			convertView= inflater.inflate( R.layout.magaz_row, null);
			idView= ( TextView )convertView.findViewById( R.id.magaz_row_id_id );
			nameView= ( TextView )convertView.findViewById( R.id.magaz_row_id_nazwa );
			RowHandler handler= new RowHandler();
			handler.idView= idView;
			handler.nameView= nameView;
			convertView.setTag( handler );
		}
		else{
			RowHandler handler= ( RowHandler )convertView.getTag();
			idView= handler.idView;
			nameView= handler.nameView;
		}
		
		Pair<String, Double> row= getItem( position );
		
		idView.setText(String.valueOf(row.first));
		// The Double is formatted by FormatUtil.doubleToCash before the currency suffix is added.
		nameView.setText(FormatUtil.doubleToCash(row.second)+" zł");
		
		return convertView;
	}
}
