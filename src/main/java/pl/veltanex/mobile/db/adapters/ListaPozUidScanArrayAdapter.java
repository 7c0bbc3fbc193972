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
import pl.veltanex.mobile.tools.tat.TrackAndTrace;

/**
 * ArrayAdapter keeps the given list as its backing store, so adding or removing here changes poz's
 * TatUid list directly.
 */
public class ListaPozUidScanArrayAdapter extends
		ArrayAdapter<GenericPozycja.TatUid> {


	/**
	 * Klasa pomocnicza bedaca obrazem rekordu na liscie.
	 * Przechowuje odwolania do wszystkich elementow rekordu, dzieki czemu
	 * przekazuje je potem do metody getView().
	 *
	 */
	class RowHandler {
		private TextView nazwa;
		private TextView ilosc;
	}

	private Context context;
	private GenericPozycja poz;

	private MessageFormat mf;

	public ListaPozUidScanArrayAdapter(Context context, GenericPozycja poz) {
		super(context, R.layout.lista_poz_uid_scan, R.id.zamowienie_pozycja_row_id_nazwa_towaru, poz
				.getTatUid());

		this.context = context;
		this.poz = poz;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = null;
		TextView nazwa = null;
		TextView ilosc = null;

		if (convertView == null) {
			LayoutInflater lf = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = lf.inflate(R.layout.zamowienie_pozycja_row, null);

			nazwa = (TextView) row
					.findViewById(R.id.zamowienie_pozycja_row_id_nazwa_towaru);
			ilosc = (TextView) row
					.findViewById(R.id.zamowienie_pozycja_row_id_ilosc);

			RowHandler rh = new RowHandler();
			rh.ilosc = ilosc;
			rh.nazwa = nazwa;
			row.setTag(rh);

		} else {
			row = convertView;
			RowHandler rh = (RowHandler) row.getTag();
			nazwa = rh.nazwa;
			ilosc = rh.ilosc;
		}

		GenericPozycja.TatUid tu = getItem(position);

		// The name field shows the UID, and the quantity carries the unit of the parent item.
		nazwa.setText(tu.getTatUid() );
		ilosc
				.setText(FormatUtil.doubleToIlosc(tu.getIlosc()) + " "
						+ poz.getJm());

		return row;
	}
	
	/**
	 * Dodanie zawartosci obiektu ArrayList<GenericPozycja.TatUid> do ArrayAdapter.
	 */
	public void addToArray(ArrayList<GenericPozycja.TatUid> list) {
		for (GenericPozycja.TatUid p : list) {
			add(p);
		}
	}

	public ArrayList<GenericPozycja.TatUid> getArray() {
		int size = getCount();
		ArrayList<GenericPozycja.TatUid> a = new ArrayList<GenericPozycja.TatUid>(
				size);
		for (int i = 0; i < size; i++) {
			a.add(getItem(i));
		}
		return a;
	}

	/**
	 * Usuwa z listy okreslony TAT UID lub specjalny wpis jesli w argumencie
	 * przekazany zostanie null.
	 * 
	 * @param tu wpis do usuniecia, lub null w razie potrzeby usuniecia sztucznego
	 * @param s potrzebne tylko gdy tu ma wartosc null - wyznacza wpis 'BRAK-...' do usuniecia
	 * @return true, jesli wpis zostal usuniety
	 */
	public boolean removeUid(TrackAndTrace.TrackAndTraceResult tu,
			String s) {

		// size is read once. This is safe because each loop returns right after its first removal.
		int size = this.getCount();

		if (tu != null) {
			// pracuj na odczytanym uidzie
			for (int i = 0; i < size; i++) {
				GenericPozycja.TatUid _tu = this.getItem(i);
				// Only the first entry whose UID equals the scanned one exactly is removed.
				if (tu.getUid().equals(_tu.getTatUid()) ) {
					this.remove(_tu);
					return true;
				}
			}
		} else {
			// pracuj wylacznie na znaczniku 'BRAK-...'
			for (int i = 0; i < size; i++) {
				GenericPozycja.TatUid _tu = this.getItem(i);
				// Only the first entry starting with "BRAK-" followed by s is removed.
				if (_tu.getTatUid().startsWith("BRAK-" + s) ) {
					this.remove(_tu);
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * A linear scan returns false as soon as any entry has exactly this UID. An empty list always
	 * returns true.
	 */
	public boolean uniqueTest(String uid) {
		int size = this.getCount();

		for (int i=0; i < size; i++) {
			GenericPozycja.TatUid _tu = getItem(i);

			if (uid.equals( _tu.getTatUid()) ) {
				return false; //nie unikalny
			}
		}

		return true; //unikalny
	}

}
