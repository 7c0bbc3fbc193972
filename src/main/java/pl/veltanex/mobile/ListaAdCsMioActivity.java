/*
 * Shows a list of "ad" rows for one pickup location, whose id arrives in the intent extra
 * "id_mio", and opens an HTML report for a chosen row. onCreate checks the id, fills a header line
 * and calls fillList(), which runs an AsyncTask that queries the database off the UI thread. The
 * task's onPostExecute hands the new cursor to a RecyclerView adapter, and an adapter observer
 * switches between the list and the empty-text view. The field processingTime carries the duration
 * of the last query into the next load, so a progress dialog appears only when the previous query
 * was slow. raport() builds an HTML table from ad_details and passes it to PodgladHtmlActivity.
 */
package pl.veltanex.mobile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;

import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.adapters.ListaAdCsMioCursorAdapter;
import pl.veltanex.mobile.db.entities.Klient;
import pl.veltanex.mobile.db.entities.Kliento;
import pl.veltanex.mobile.db.helpers.AdSelectHelper;
import pl.veltanex.mobile.db.helpers.KlientSelectHelper;
import pl.veltanex.mobile.db.helpers.KlientoSelectHelper;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.MyDividerItemDecoration;

public class ListaAdCsMioActivity extends AppCompatActivity 
		implements 	AdapterView.OnItemClickListener, ListaAdCsMioCursorAdapter.OnAdClickListener {
	private DatabaseHelper dbh;
    /**
     * Location id read from the intent, where -2 means the extra is absent; onCreate throws in
     * that case, so later code runs with a real id.
     */
    private long idMio;
	/**
	 * Threshold in milliseconds that decides whether a load shows the progress dialog.
	 */
	private static final int LONG_PROCESSING_TIME = 200;
	Handler watekOdswiezaniaListy = new Handler();
	/**
	 * Cursor currently shown by the adapter; onPostExecute closes it when a newer result replaces
	 * it.
	 */
	private Cursor cursor = null;
	/**
	 * Starts at 201, just above the threshold, so the first load always shows the dialog; after
	 * each load it holds that query's duration.
	 */
	private long processingTime = LONG_PROCESSING_TIME+1;
	private AdCsFillListTask adcsFillListTask;
	private RecyclerView recyclerView;
	private ListaAdCsMioCursorAdapter adapter;
	private TextView emptyView;

	/**
	 * Runs fillList() when posted on watekOdswiezaniaListy; onDestroy removes any pending run.
	 */
	private Runnable zadanieOdswiezenieListy = new Runnable() {
		public void run() {
            fillList();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.lista_adcs_mio);

		recyclerView = (RecyclerView) findViewById(android.R.id.list);

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.addItemDecoration(new MyDividerItemDecoration(getApplicationContext(), 8));
		((TextView)findViewById(android.R.id.empty)).setVisibility(View.GONE);
		this.emptyView = (TextView) findViewById(android.R.id.empty);
        idMio = getIntent().getLongExtra("id_mio", -2);
        if (idMio == -2) {
            throw new RuntimeException("Brak id_mio!!");
        }

		dbh = DatabaseHelper.getInstance(this);

		// Fills the header with the client and location names; any exception during the lookup
		// leaves the header text unchanged.
		try {
			if (idMio != -2) {
				LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				Kliento kliento = KlientoSelectHelper.getKlientoIdMio(dbh.getDB(), idMio);
				Klient klient = KlientSelectHelper.getKlient(dbh.getDB(), kliento.getIdKli());
				if (klient != null && kliento != null) {
					TextView tv = (TextView) findViewById(R.id.lista_adcs_id_nazwa_mo);
					tv.setText("Miejsce odbioru: " + klient.getNazwisko() + " -> " + kliento.getNazwisko());
				}
			}
		} catch (Exception e) {
		}

		fillList();
	}

	@Override
	protected void onDestroy() {
		// Pending refreshes and a running load are stopped first, so no callback touches the
		// activity after it is gone.
		watekOdswiezaniaListy.removeCallbacks(zadanieOdswiezenieListy);
		if (adcsFillListTask != null) {
			// cancel(true) may interrupt the background query; the task then calls onCancelled,
			// which dismisses the dialog, instead of onPostExecute.
			adcsFillListTask.cancel(true);
			adcsFillListTask = null;
		}

		// With dbh cleared, a task that has not reached its query yet returns null instead of
		// using the database.
		dbh = null;

		super.onDestroy();
	}

	/**
	 * A new task is created on every call because an AsyncTask instance can be executed only once.
	 */
	private void fillList() {
		adcsFillListTask = new AdCsFillListTask();
		adcsFillListTask.execute();
	}

	private class AdCsFillListTask extends AsyncTask<String, Integer, Cursor> {
		private ProgressDialog progressDialog;
		private long currentProcessingTime;

		@Override
		protected void onPreExecute() {
			if (processingTime > LONG_PROCESSING_TIME) {
				try {
					progressDialog = new ProgressDialog(ListaAdCsMioActivity.this);
					progressDialog.setMessage("Pobieranie listy AD i CS");
					progressDialog.setIndeterminate(true);
					progressDialog.show();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}

			super.onPreExecute();
		}

		@Override
		protected Cursor doInBackground(String... params) {
			long startTime = System.currentTimeMillis();

			if (!isCancelled() && dbh != null) {
				// Three branches chosen by zb_typ: rows with any type other than 1 or -1 always
				// appear; type -1 appears unless this location is listed in ad_zbmo_ids for its
				// zb_id; type 1 appears only when it is listed. Each branch adds the sum of
				// ad_details.suma for this location, and all five placeholders are bound to idMio.
				Cursor cursor = dbh.getDB().rawQuery(
						"select _id, nazwa, target, realizacja, estymacja, kolor, (select sum(suma) from ad_details x where x.ad_id=a._id and x.id_mio=?) as realizacja, detail_col, warunek from ad a where zb_typ not in (1,-1) " +
								" union all " +
								" select _id, nazwa, target, realizacja, estymacja, kolor, (select sum(suma) from ad_details x where x.ad_id=a._id and x.id_mio=?) as realizacja, detail_col, warunek from ad a where zb_typ=-1 and not exists (select * from ad_zbmo_ids z where z.zb_id=a.zb_id and z.id_mio=?)  " +
								" union all " +
								" select _id, nazwa, target, realizacja, estymacja, kolor, (select sum(suma) from ad_details x where x.ad_id=a._id and x.id_mio=?) as realizacja, detail_col, warunek from ad a where zb_typ=1  and exists (select * from ad_zbmo_ids z where z.zb_id=a.zb_id and z.id_mio=?) order by nazwa", new String[]{String.valueOf(idMio), String.valueOf(idMio), String.valueOf(idMio), String.valueOf(idMio), String.valueOf(idMio)});
				Log.d("sql-time", "Czas tow: " + (System.currentTimeMillis() - startTime));
				// Kept for the next load: a query taking 350 ms makes the next load show the
				// dialog, while one taking 50 ms does not.
				currentProcessingTime = (System.currentTimeMillis() - startTime);

				return cursor;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Cursor result) {
			try {
				// processingTime still holds the value onPreExecute tested, so the dialog is
				// dismissed only when it was shown; it is updated just below.
				if (processingTime > LONG_PROCESSING_TIME) {
					progressDialog.dismiss();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			processingTime = currentProcessingTime;

			// The previous cursor is released before the new one takes its place, so each load
			// leaves only one cursor open.
			if (ListaAdCsMioActivity.this.cursor != null) {
				stopManagingCursor(ListaAdCsMioActivity.this.cursor);
				ListaAdCsMioActivity.this.cursor.close();
			}

			ListaAdCsMioActivity.this.cursor = result;

			startManagingCursor(ListaAdCsMioActivity.this.cursor);

			// The first result creates the adapter, which also receives AdSelectHelper.getAd for
			// this location, and registers the empty-view observer; later results only swap the
			// cursor.
			if (adapter == null) {
				adapter = new ListaAdCsMioCursorAdapter(ListaAdCsMioActivity.this, cursor, ListaAdCsMioActivity.this, AdSelectHelper.getAd(dbh.getDB(), idMio));

				adapter.registerAdapterDataObserver(observer);

				recyclerView.setAdapter(adapter);
			}
			else {
				adapter.swapCursor(cursor);
			}

			adapter.notifyDataSetChanged();

			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			try {
				if (processingTime > LONG_PROCESSING_TIME) {
					progressDialog.dismiss();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			super.onCancelled();
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			raport(dbh.getDB(), id);
		} catch (Exception e) {
		}
	}

	@Override
	public void onItemClick(int position, View view) {

		// Toggles the expanded state of the tapped row by its item id, then scrolls so the row
		// stays in view.
		adapter.changeExpand(adapter.getItemId(position), position);

		recyclerView.scrollToPosition(position);

	}

	@Override
	public boolean onLongItemClick(int position, View view) {
		// Returning false leaves the long click unconsumed.
		return false;
	};
	
	public void raport(SQLiteDatabase db, long id) {
		String[] selArgs;

		// The argument count must match the placeholders: one when no location filter is added,
		// two when the id_mio condition is appended.
		if (idMio == -2) {
			selArgs = new String[]{String.valueOf(id)};
		} else {
			selArgs = new String[]{String.valueOf(id), String.valueOf(idMio)};
		}

		Cursor c = db.rawQuery("select id_ph, nazwisko, ulica, nip, nazwa_pelna, miasto, kod, mio, suma from ad_details d where d.ad_id=? " +
				(idMio != -2 ? " and id_mio=?" : " ") +
				" order by 1,2,3,4,5,6,7", selArgs);

		// Reads the ad's name for the report title; this expects a row with that _id to exist.
		Cursor cz = db.query("ad", new String[]{"nazwa"}, "_id=?", new String[]{"" + id}, null, null, null);
		cz.moveToNext();
		String nazwaAD = cz.getString(0);
		cz.close();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		StringBuilder sb = new StringBuilder();
		// The sticky header cells keep the column titles at the top while the table scrolls in the
		// viewer.
		sb.append("<html><head>" +
				"<style>" +
				"th.sticky-header { position: -webkit-sticky; position: sticky; top: 0; z-index: 10; padding-top: 5px; padding-bottom: 5px; background-color: white; }  " +
				"table{table-layout:fixed;} " +
				"td{width:1px;white-space:nowrap;padding-left:10px;padding-right:10px; padding-top: 5px; padding-bottom: 5px;} " +
				"tr:hover{background:lightgrey;}" +
				"</style></head>" +
				"<meta name=\"viewport\" content=\"initial-scale=1, maximum-scale=1, user-scalable=no, width=device-width, height=device-height, minimal-ui\">"
		);


		sb.append("<h3>"+nazwaAD+"   (#"+id+")</h3>");
		sb.append("<table border=\"1\"><tr><th class=\"sticky-header\"><b>ID_PH</b></th><th class=\"sticky-header\"><b>Nazwisko</b></th><th class=\"sticky-header\"><b>Ulica</b></th><th class=\"sticky-header\"><b>NIP</b></th>" +
				"<th class=\"sticky-header\"><b>Pełna nazwa</b></th><th class=\"sticky-header\"><b>Miasto</b></th><th class=\"sticky-header\"><b>PNA</b></th><th class=\"sticky-header\"><b>Mio</b></th><th class=\"sticky-header\"><b>Suma</b></th></tr>");
        // Counts the rows written; with zero rows the table gets a single "Brak danych..." row
        // spanning all 9 columns.
        int ile = 0;
		while (c.moveToNext()) {
            ile++;
			sb.append("<tr><td>" + c.getString(0) + "</td><td>" + c.getString(1) + "</td><td>"
					+ c.getString(2) + "</td><td>" + c.getString(3) + "</td><td>" + c.getString(4)
					+ "</td><td>" + c.getString(5) + "</td><td>" + c.getString(6) + "</td><td>"
					+ c.getString(7) + "</td><td align=\"right\">" + FormatUtil.doubleToCash(c.getDouble(8))
					+ "</td></tr>");
		}

        if (ile == 0) {
            sb.append("<tr><td colspan=9>Brak danych...</td></tr>");
        }
		
		sb.append("</table>");

		// The footer records the generation time and adds "po MIO" when the report is filtered by
		// location.
		sb.append("<br/><hr/><p>Wygenerowano: " + sdf.format(new Date()) + " @CS " + (idMio != -2 ? " po MIO" : "") + "</p>");
		sb.append("</html>");

		c.close();

		// The viewer receives the finished HTML together with the ad id and location id.
		Intent intent = new Intent();
		intent.setClass(ListaAdCsMioActivity.this, PodgladHtmlActivity.class);
		intent.putExtra("html", sb.toString());
		intent.putExtra("ad_id", id);
		intent.putExtra("id_mio", idMio);
		startActivity(intent);

	}

	/**
	 * Each data change reported by the adapter re-evaluates which of the list and the empty text
	 * is visible.
	 */
	final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
		@Override
		public void onChanged() {
			super.onChanged();
			initEmptyView();
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			super.onItemRangeInserted(positionStart, itemCount);
			initEmptyView();
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			super.onItemRangeRemoved(positionStart, itemCount);
			initEmptyView();
		}
	};

	private void initEmptyView() {
		if (emptyView != null) {
			// Exactly one of the two views is shown: the empty text when there is no adapter or it
			// has no items, otherwise the list.
			emptyView.setVisibility(adapter == null || adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
			recyclerView.setVisibility(adapter == null || adapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
		}
	}
}
