/*
 * Shows TrasaCzynnosc items, each row with a title, a description and a checkbox image. getView
 * inflates a row only when no recycled view is offered and keeps its three views in a tag holder.
 * It then sets text, image and background from the item at that position on every call.
 */
package pl.veltanex.mobile.db.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import pl.veltanex.mobile.R;
import pl.veltanex.mobile.db.entities.TrasaCzynnosc;

public class WizytyCzynnosciListArrayAdapter extends ArrayAdapter<TrasaCzynnosc> {
	
	class RowHandler  {
	      private TextView tytul;
	      private TextView opis;
	      public ImageView checkbox;
	}	

	public WizytyCzynnosciListArrayAdapter(Context context, ArrayList<TrasaCzynnosc> list) {
	    // The layout and text view ids are passed to ArrayAdapter, but getView below does its own
	    // inflating and binding.
	    super(context, R.layout.wizyty_czynnosc_row, R.id.wizyta_czynnosc_row_id_tytul, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	 
		TextView tytul;
	    TextView opis;
	    ImageView checkbox;
	    
	    // Null means there is no view to reuse; otherwise the view comes from an earlier call and
	    // already carries a RowHandler tag.
	    if (convertView == null) {

	        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
	            (Context.LAYOUT_INFLATER_SERVICE);
	        convertView = inflater.inflate(R.layout.wizyty_czynnosc_row, null);
	 
	        tytul = (TextView)convertView.findViewById(R.id.wizyta_czynnosc_row_id_tytul);
	        opis = (TextView)convertView.findViewById(R.id.wizyta_czynnosc_row_id_opis);
	        checkbox = (ImageView)convertView.findViewById(R.id.wizyta_czynnosc_row_id_imageView);
	        
	        RowHandler rowHandlerE = new RowHandler();	        	        	
	        rowHandlerE.tytul = tytul;
	        rowHandlerE.opis = opis;
	        rowHandlerE.checkbox = checkbox;
	        
	        convertView.setTag(rowHandlerE);
	    } else {
	    	RowHandler rowHandler = (RowHandler)convertView.getTag();
	    	
	    	tytul = rowHandler.tytul;
	    	opis = rowHandler.opis;
	    	checkbox = rowHandler.checkbox;
	    }
	 
	    TrasaCzynnosc item = getItem(position);
	    
	    tytul.setText(item.getTytul());
	    opis.setText(item.getOpis());
	    
	    // The platform checkbox drawables only picture the isZrealizowana state; this adapter
	    // attaches no click handling to them.
	    if(item.isZrealizowana())
	    	checkbox.setImageResource(android.R.drawable.checkbox_on_background);
	    else
	    	checkbox.setImageResource(android.R.drawable.checkbox_off_background);
	    
	    // Completion is checked first: a completed item gets czielony even when it is also active.
	    // Only incomplete items are split into transparent (active) or szary (inactive).
	    if(item.isZrealizowana())
        	convertView.setBackgroundResource(R.color.czielony);
	    else if(item.isAktywna())
        	convertView.setBackgroundResource(R.color.transparent);
        else
        	convertView.setBackgroundResource(R.color.szary);

	    return convertView;
	}
}
