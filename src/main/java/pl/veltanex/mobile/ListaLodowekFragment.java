/*
 * Shows one client's fridges from the lodowki table in a list. The client id is read from the
 * arguments when the view is created, and the query runs once the view exists. The cursor is
 * closed when the view is torn down, so each view lifetime owns exactly one cursor.
 */
package pl.veltanex.mobile;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.ListFragment;

import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.adapters.ListaLodowekCursorAdapter;

/**
 * Zakladka Zamrazarki w KlientInfoActivity: lodowki klienta z argumentu id_kli.
 */
public class ListaLodowekFragment extends ListFragment {

	private long idKli;
	private Cursor cursor = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Becomes -1 when the argument is missing; the value is bound into the id_kli filter
		// below.
		idKli = getArguments().getLong("id_kli", -1);
		return inflater.inflate(R.layout.lista_lodowek, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Adapter czyta kolumny 1-4: typ, nrser, dataw, wlasciciel.
		cursor = DatabaseHelper.getInstance(getActivity()).getDB().query("lodowki",
				new String[] { "_id", "typ", "nrser", "dataw", "wlasciciel" },
				"id_kli = ?", new String[] { String.valueOf(idKli) }, null, null, "_id");
		setListAdapter(new ListaLodowekCursorAdapter(getActivity(), cursor));
	}

	@Override
	public void onDestroyView() {
		// Closing here matches the query made in onViewCreated, and clearing the field means a
		// later view starts with a fresh cursor.
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		super.onDestroyView();
	}
}
