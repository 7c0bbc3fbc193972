/*
 * Lists GenericPozycja items, each row showing getNazwaTowaru, the quantity with its unit, the
 * codes rendered through a MessageFormat pattern and the value, with the czielony background when
 * isTatValid is true. getView reuses recycled rows through a RowHandler tag. addToArray and
 * getArray copy items in and out in adapter order, and updateTatUid replaces the TatUid entries of
 * the first item with the same getIdTow and quantity.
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
import java.util.List;

import pl.veltanex.mobile.R;
import pl.veltanex.mobile.db.entities.GenericPozycja;
import pl.veltanex.mobile.tools.FormatUtil;

public class ListaPozUidArrayAdapter extends ArrayAdapter<GenericPozycja> {
	
	/**
	 * Klasa pomocnicza bedaca obrazem rekordu na liscie.
	 * Przechowuje odwolania do wszystkich elementow rekordu, dzieki czemu
	 * przekazuje je potem do metody getView().
	 *
	 */
	class RowHandler {
		private TextView nazwa;
		private TextView ilosc;
		private TextView kody;
		private TextView wartosc;
		private TextView marza;
	}

	/**
	 * Built from the caller's pattern; arguments {0} to {3} are kod, kod2, kod3 and kod4.
	 */
	private MessageFormat mf;
	private Context context;
	
	
	/**
	 * Konstruktor. Przy blednym wzorcu uzywany jest wzorzec domyslny.
	 */
	public ListaPozUidArrayAdapter(Context context, String patern, List<GenericPozycja> objects) {
		super(context, R.layout.lista_poz_uid, R.id.zamowienie_pozycja_row_id_nazwa_towaru, objects);
		
		this.context = context;
		
		try {
			// A pattern that MessageFormat rejects throws here, and the catch falls back to a
			// pattern showing the first three codes.
			mf = new MessageFormat( patern );
		} catch (Exception e) {
			mf = new MessageFormat("{0} / {1} / {2}");
		}
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = null;
		TextView nazwa = null;
		TextView ilosc = null;
		TextView kody = null;
		TextView wartosc = null;
		TextView marza = null;
		
		if (convertView == null) {
			LayoutInflater lf = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = lf.inflate(R.layout.zamowienie_pozycja_row, null);
			
			nazwa = (TextView)row.findViewById(R.id.zamowienie_pozycja_row_id_nazwa_towaru);
			ilosc = (TextView)row.findViewById(R.id.zamowienie_pozycja_row_id_ilosc);
			kody = (TextView)row.findViewById(R.id.zamowienie_pozycja_row_id_kod);
			wartosc = (TextView)row.findViewById(R.id.zamowienie_pozycja_row_id_wartosc);
			marza = (TextView)row.findViewById(R.id.zamowienie_pozycja_row_id_marza);
			
			RowHandler rh = new RowHandler();
			rh.ilosc = ilosc;
			rh.nazwa = nazwa;
			rh.kody = kody;
			rh.wartosc = wartosc;
			rh.marza = marza;
			row.setTag(rh);
			
		} else {
			row = convertView;
			RowHandler rh = (RowHandler) row.getTag();
			nazwa = rh.nazwa;
			ilosc = rh.ilosc;
			kody = rh.kody;
			wartosc = rh.wartosc;
			marza = rh.marza;
		}
		
		GenericPozycja poz = getItem(position);
		nazwa.setText( poz.getNazwaTowaru() );
		ilosc.setText( FormatUtil.doubleToIlosc(poz.getIlosc())+" "+poz.getJm() );
		// E.g. the fallback pattern with codes A, B, C, D gives "A / B / C"; the fourth code is
		// not shown.
		kody.setText( mf.format(new Object[] { 
				poz.getKod(), poz.getKod2(), poz.getKod3(), poz.getKod4()
			} ) 
		);
		wartosc.setText(FormatUtil.doubleToCash(poz.getWartosc())+" zł");
		// The margin view is hidden on every row.
		marza.setVisibility(View.GONE);			
			
		// Both branches set the color because a recycled row still carries the previous item's
		// background; 0 clears it to transparent.
		if (poz.isTatValid()) {
			row.setBackgroundColor( context.getResources().getColor(R.color.czielony)  );	
		} else {
			row.setBackgroundColor(0);				
		}

				
		return row;
	}
	
	/**
	 * Dodanie zawartosci obiektu ArrayList<GenericPozycja> do ArrayAdapter.
	 */
	public void addToArray(ArrayList<GenericPozycja> list) {
		for (GenericPozycja p : list) {
			add(p);
		}
	}

	public ArrayList<GenericPozycja> getArray() {
		int size = getCount();
		// Returns a new list holding the same item objects, so edits to an item also show in the
		// adapter.
		ArrayList<GenericPozycja> a = new ArrayList<GenericPozycja>(size);
		for (int i=0; i < size; i++) {
			a.add(getItem(i));
		}
		return a;
	}
	
	/**
	 * Podmiana listy TatUid w pierwszym obiekcie tej listy, ktory ma te sama
	 * ilosc i id_tow, na liste TatUid z przekazanego obiektu.
	 */
	public void updateTatUid(GenericPozycja pozycja) {
		int size = getCount();
		for (int i=0; i < size; i++) {
			GenericPozycja tpoz = getItem(i);
			// Only the first item with equal getIdTow and quantity, both compared with ==, is
			// changed; its own TatUid list is emptied and refilled with the argument's entries,
			// and with no match nothing happens.
			if (tpoz.getIdTow() == pozycja.getIdTow() && tpoz.getIlosc() == pozycja.getIlosc()) {
				tpoz.getTatUid().clear();
				for (GenericPozycja.TatUid e : pozycja.getTatUid()) {
					tpoz.getTatUid().add(e);
				}
				return;
			}
		}
	}
	
}
