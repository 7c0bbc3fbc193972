/*
 * Lists the items of a document through an ArrayAdapter of GenericPozycja. The constructor
 * compiles a MessageFormat pattern for the item codes and falls back to a three-field default if
 * the pattern is rejected. getView inflates or reuses a row and fills in name, quantity with unit,
 * formatted codes, value and an optional margin. addToArray appends items one by one, and getArray
 * copies the current items out into a new list.
 */
package pl.veltanex.mobile.db.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.MessageFormat;
import java.util.ArrayList;

import pl.veltanex.mobile.R;
import pl.veltanex.mobile.db.entities.GenericPozycja;
import pl.veltanex.mobile.tools.FormatUtil;

public class ListaDokPozArrayAdapter extends ArrayAdapter<GenericPozycja>
{
	
	/**
	 * Arguments 0 to 3 map to getKod, getKod2, getKod3 and getKod4; the fallback pattern shows
	 * only the first three.
	 */
	private MessageFormat mf;

	public ListaDokPozArrayAdapter(Context context, String format, ArrayList<GenericPozycja> values)
	{
		super(context, R.layout.dokument_row, R.id.dokument_pozycja_row_id_nazwa_towaru, values);
		// MessageFormat rejects a malformed pattern with IllegalArgumentException, and a null
		// pattern also throws; both are caught by the catch below.
		try {
			mf = new MessageFormat(format);
		} catch (Exception e) {
			mf = new MessageFormat("{0} / {1} / {2}");
		}
		
			
		

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		RowHandler rh;
		
		TextView nazwa;
		TextView ilosc;
		TextView kody;
		TextView wartosc;
		TextView marza;

		// reuse views
		if (convertView == null)
		{
			
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.dokument_pozycja_row, null);

			nazwa = (TextView)convertView.findViewById(R.id.dokument_pozycja_row_id_nazwa_towaru);
			ilosc = (TextView)convertView.findViewById(R.id.dokument_pozycja_row_id_ilosc);
			kody = (TextView)convertView.findViewById(R.id.dokument_pozycja_row_id_kod);
			wartosc = (TextView)convertView.findViewById(R.id.dokument_pozycja_row_id_wartosc);
			marza = (TextView)convertView.findViewById(R.id.dokument_pozycja_row_id_marza);


			rh = new RowHandler();
			rh.ilosc = ilosc;
			rh.nazwa = nazwa;
			rh.kody = kody;
			rh.wartosc = wartosc;
			rh.marza = marza;
			convertView.setTag(rh);
		}
		else
		{
			rh = (RowHandler) convertView.getTag();
			nazwa=rh.nazwa;
			ilosc=rh.ilosc;
			kody = rh.kody;
			wartosc = rh.wartosc;
			marza = rh.marza;
		}
		GenericPozycja pozycja = getItem(position);
		nazwa.setText(pozycja.getNazwaTowaru());
		ilosc.setText(FormatUtil.doubleToIlosc(pozycja.getIlosc())+" "+pozycja.getJm());
		// For example, the pattern "{0} / {1}" with codes "A1" and "B2" gives "A1 / B2"; arguments
		// the pattern does not reference are ignored.
		kody.setText(mf.format(new Object[]{pozycja.getKod(),pozycja.getKod2(),pozycja.getKod3(),pozycja.getKod4()}));
		wartosc.setText(FormatUtil.doubleToCash(pozycja.getWartosc())+" zł");
		
		// The margin may be null; because rows are reused, visibility must be set in both
		// branches, or a hidden margin would stay hidden for the next item.
		if(pozycja.getMarza()!=null) {
			marza.setVisibility(View.VISIBLE);
			marza.setText("M: "+FormatUtil.doubleToCash(pozycja.getMarza())+" zł");
		} else {
			marza.setVisibility(View.GONE);
		}


		return convertView;	
	}



	/**
	 * Each add notifies observers unless setNotifyOnChange(false) was called, so a large list
	 * triggers one refresh per item.
	 */
	public void addToArray(ArrayList<GenericPozycja> val)
	{
		for (GenericPozycja p : val)
		{
			add(p);
		}
	}
	
	/**
	 * Returns a new list of the current items in adapter order; changing that list does not change
	 * the adapter.
	 */
	public ArrayList<GenericPozycja>getArray(){
		int c = getCount();
		ArrayList<GenericPozycja> res = new ArrayList<GenericPozycja>(c);
		for(int i=0; i<c; i++) {
			res.add(getItem(i));
		}
		return res;
	}

	// Accelerate performance by bypassing search ID every time when using
	// custom page layout
	class RowHandler
	{
		private TextView nazwa;
		private TextView ilosc;
		private TextView kody;
		private TextView wartosc;
		private TextView marza;
	}
}
