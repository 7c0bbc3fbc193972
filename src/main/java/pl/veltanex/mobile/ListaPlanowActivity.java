/*
 * Lets the user pick one of the months that have rows in plany_lista and lists that month's plans.
 * Clicking a plan opens PlanSzczegolowoActivity with the plan id and its template id. The spinner
 * labels and the lata/miesiace lists are filled in the same loop, so spinner position n maps to
 * lata[n] and miesiace[n]. Each month choice runs fillList, which replaces the managed cursor.
 */
package pl.veltanex.mobile;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;

import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.adapters.ListaPlanowCursorAdapter;

/**
 * Lista planow (plany_lista) z wybranego miesiaca. Klikniecie planu otwiera jego plany dzienne.
 */
public class ListaPlanowActivity extends ListActivity {

	private ListaPlanowCursorAdapter adapter;
	private DatabaseHelper dbh;
	/**
	 * Holds the cursor shown now; fillList closes it before putting in the next one.
	 */
	private Cursor cursor = null;
	private Spinner miesiaceSpinner;

	// rok i miesiac kolejnych pozycji spinnera
	private final ArrayList<Integer> lata = new ArrayList<Integer>();
	/**
	 * Parallel to lata and to the spinner entries; all three lists must keep the same order.
	 */
	private final ArrayList<Integer> miesiace = new ArrayList<Integer>();

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.lista_planow);

		dbh = DatabaseHelper.getInstance(ListaPlanowActivity.this);

		// miesiace, dla ktorych sa plany, od najnowszego
		ArrayList<String> okresy = new ArrayList<String>();
		// Sorted newest first, so the first spinner entry is the latest month. The spinner's
		// initial selection loads that month.
		Cursor c = dbh.getDB().rawQuery("select distinct miesiac_rok, miesiac_miesiac from plany_lista " +
				"order by miesiac_rok desc, miesiac_miesiac desc", null);
		while (c.moveToNext()) {
			lata.add(c.getInt(0));
			miesiace.add(c.getInt(1));
			// The month is zero-padded to two digits before the year, so month 3 is shown as "03."
			// followed by the year.
			okresy.add(String.format("%02d.%d", c.getInt(1), c.getInt(0)));
		}
		c.close();

		miesiaceSpinner = (Spinner) findViewById(R.id.lista_planow_id_spinnerOkres);
		miesiaceSpinner.setPrompt("Wybierz okres");
		ArrayAdapter<String> okresyAdapter = new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.spinner_row_id_text, okresy);
		miesiaceSpinner.setAdapter(okresyAdapter);
		miesiaceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the spinner position, used as the index into both parallel lists.
				fillList(lata.get(arg2), miesiace.get(arg2));
			}

			// With no months in plany_lista, the spinner is empty, fillList never runs, and the
			// list stays empty.
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * Wypelnia liste planami z podanego miesiaca.
	 */
	private void fillList(int rok, int miesiac) {
		Cursor c = dbh.getDB().rawQuery(
				"select _id, miesiac_rok, miesiac_miesiac, nazwa_planu, opis_planu, planowana_sprzedaz_mc, szablon_planu_id " +
				"from plany_lista where miesiac_rok = ? and miesiac_miesiac = ? order by nazwa_planu",
				new String[] { Integer.toString(rok), Integer.toString(miesiac) });

		if (cursor != null) {
			// The cursor is released from activity management before it is closed, so the activity
			// will not later requery or close a cursor that is already closed.
			stopManagingCursor(cursor);
			cursor.close();
		}
		cursor = c;
		startManagingCursor(cursor);

		if (adapter == null) {
			adapter = new ListaPlanowCursorAdapter(ListaPlanowActivity.this, cursor);
			setListAdapter(adapter);
		} else {
			adapter.changeCursor(cursor);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// getItem returns the cursor moved to the clicked row. Columns 0 and 6 are _id and
		// szablon_planu_id, in the order of the select in fillList.
		Cursor c = (Cursor) getListAdapter().getItem(position);
		Intent intent = new Intent();
		intent.setClass(ListaPlanowActivity.this, PlanSzczegolowoActivity.class);
		intent.putExtra(PlanSzczegolowoActivity.INTENT_PLAN_PRZEDSTAWICIEL_PARAM, c.getLong(0));
		intent.putExtra(PlanSzczegolowoActivity.INTENT_SZABLON_PLANU_PARAM, c.getLong(6));
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// Drops the reference to the shared DatabaseHelper; the managed cursor is left to the
		// activity.
		dbh = null;
		super.onDestroy();
	}
}
