/*
 * Shows the daily plan rows of one plan, identified by two ids from the intent, filtered by a week
 * value picked in a spinner, under a bold footer row with the totals. Every refresh runs
 * PlanyDzienneFillListTask. In the background it first caches today's realization sum for the
 * template, then queries plany_dzienne with a LIKE on tydzien. On the UI thread it swaps the
 * managed cursor, recomputes the footer, and creates or updates the adapter. Spinner changes are
 * delayed through a Handler that posts zadanieOdswiezenieListy, which reloads only after
 * filterEnabled has been set. The duration of the previous run decides whether the next run shows
 * a progress dialog.
 */
package pl.veltanex.mobile;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.adapters.PlanDziennyCursorAdapter;
import pl.veltanex.mobile.tools.Cache;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.PreferencesHelper;

public class PlanSzczegolowoActivity extends ListActivity {

	private ImageView footerImageView;
	private TextView textViewPlan;
	private TextView textViewRealizacja;
	private TextView textViewData;
	
	private PlanDziennyCursorAdapter adapter;
	private long planPrzedstawicielId;
	private long szablonPlanuId;
	private DatabaseHelper dbh;
	/**
	 * Threshold in milliseconds: when the previous query took longer than this, the next run shows
	 * a progress dialog.
	 */
	private static final int LONG_PROCESSING_TIME = 200;  
	

	//
	// Odswiezanie listy planow dziennych
	//
	private PlanyDzienneFillListTask planyDzienneFillListTask;
	/**
	 * LIKE pattern for the tydzien column; "%" matches every week.
	 */
	private String filtrTydzien;
	private Spinner miesiaceSpinner;
	Handler watekOdswiezaniaListy = new Handler();	
    private Cursor cursor = null;    
    /**
     * Starts above the threshold, so the first load always shows the dialog.
     */
    private long processingTime = LONG_PROCESSING_TIME+1;
    /**
     * Stays false until a load has finished or state was restored; until then the posted runnable
     * does nothing.
     */
    private boolean filterEnabled = false;
    /**
     * Replaced from preferences after each finished load, with 600 used when reading the
     * preference fails.
     */
    private int filterDelay = LONG_PROCESSING_TIME;
    
    // Refresh the list after the filter delay
    private Runnable zadanieOdswiezenieListy = new Runnable () {
	    public void run(){
	    	if (filterEnabled) {
	    		// Reads filtrTydzien when it runs, not when it was posted, so only the latest
	    		// selection is queried.
	    		fillList(  filtrTydzien  );
	    	}
	    }		
	};

	public static final String INTENT_PLAN_PRZEDSTAWICIEL_PARAM = "ppId";
	public static final String INTENT_SZABLON_PLANU_PARAM = "spId";
	
	@Override
	public void onCreate(Bundle b) {
		setContentView(R.layout.lista_planow_dzien);
		
		// -1 marks an extra that was not supplied.
		planPrzedstawicielId = getIntent().getLongExtra(INTENT_PLAN_PRZEDSTAWICIEL_PARAM, -1);
		szablonPlanuId = getIntent().getLongExtra(INTENT_SZABLON_PLANU_PARAM, -1);
		
		if (planPrzedstawicielId == -1 || szablonPlanuId == -1) {
			// cannot show data.. finishing activity
			finish();
		}

		dbh = DatabaseHelper.getInstance(PlanSzczegolowoActivity.this);
		super.onCreate(b);
		
		// settings filter
		
		filtrTydzien = "";
		miesiaceSpinner = (Spinner) findViewById(R.id.lista_planow_dzien_id_spinnerOkres);
		miesiaceSpinner.setPrompt("Wybierz okres");
		
		// addS appends to tyg and returns that same list, so tygodnie and tyg are one list holding
		// "%", "1", "2", "3" and "4".
		final ArrayList<String> tyg = new ArrayList<String>();
		class ArrayListSS  {
			public ArrayListSS(){
				super();
			}
			public ArrayList<String> addS(String nowy) {
				tyg.add(nowy);
				 return tyg;
			}
		}
		ArrayListSS ss = new ArrayListSS();
		ss.addS("%"); ss.addS("1"); ss.addS("2"); ss.addS("3");
		final ArrayList<String> tygodnie = ss.addS("4");
		
		ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_row, R.id.spinner_row_id_text, tygodnie); 
		miesiaceSpinner.setAdapter(adapter);
		miesiaceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// filtrowanie po tygodniu
				filtrTydzien = tyg.get(arg2);

				// Dropping the pending runnable before posting it again means quick changes
				// collapse into one query for the last selection.
				watekOdswiezaniaListy.removeCallbacks(zadanieOdswiezenieListy);
				if(filterDelay > 0) { 
					watekOdswiezaniaListy.postDelayed(zadanieOdswiezenieListy, 100);		
				} else {
					watekOdswiezaniaListy.postDelayed(zadanieOdswiezenieListy, filterDelay);					
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
				filtrTydzien = "";
			}
		});
		
		// adding footer view
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer reuses the daily row layout, and its views are kept in fields so that
		// onPostExecute can write the totals into them.
		View view = inflater.inflate(R.layout.plan_dzienny_row, null);
		view.setPadding(0, 0, 0, 5);

		textViewData = (TextView) view.findViewById(R.id.plan_dzienny_row_id_data);
		footerImageView = (ImageView) view.findViewById(R.id.plan_dzienny_row_id_imageView);
		textViewPlan = (TextView) view.findViewById(R.id.plan_dzienny_row_id_plan);
		textViewRealizacja = (TextView) view.findViewById(R.id.plan_dzienny_row_id_realizacja);
		
		textViewData.setText("Łącznie:");
		textViewData.setTypeface(Typeface.DEFAULT_BOLD);
		textViewPlan.setTypeface(Typeface.DEFAULT_BOLD);
		textViewRealizacja.setTypeface(Typeface.DEFAULT_BOLD);
		
		// The footer is added here, before onPostExecute sets any list adapter.
		getListView().addFooterView(view);
		
		// A fresh start loads every week at once; after recreation only the filter is enabled, so
		// the spinner's selection triggers the load through the handler.
		if (b == null)
			fillList("%");
		else
			filterEnabled = true;
	}
	
	@Override
	protected void onDestroy() {
		// Stops a pending refresh and cancels a running task; with dbh cleared, a background pass
		// that checks it skips its queries.
		watekOdswiezaniaListy.removeCallbacks(zadanieOdswiezenieListy);
		if (planyDzienneFillListTask != null) {
			planyDzienneFillListTask.cancel(true);
			planyDzienneFillListTask = null;
		}
		dbh = null;
		super.onDestroy();
	}
	
/**
 * Fill list of daily plans for the given week filter
 */	
	private void fillList(String filtrTydzien) {
		// A new task is created on every call because an AsyncTask instance can be executed only
		// once.
		planyDzienneFillListTask = new PlanyDzienneFillListTask();
		planyDzienneFillListTask.execute(filtrTydzien);		
    }	
	
	private class PlanyDzienneFillListTask extends AsyncTask<String, Integer, Cursor> {

	private ProgressDialog progressDialog;
	private long currentProcessingTime;
	
		@Override
		protected void onPreExecute() {
			// Uses the time measured in the previous run: with 350 ms a dialog appears, with 50 ms
			// it does not.
			if (processingTime > LONG_PROCESSING_TIME) {
				try {
					progressDialog = new ProgressDialog(PlanSzczegolowoActivity.this);
					progressDialog.setMessage("Pobieranie szczegółowej listy planów");
					progressDialog.setIndeterminate(true);
					progressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPreExecute();
		}

		@Override
		protected Cursor doInBackground(String... params) {
		    
		    // Only a single parameter is used as the pattern; any other count gives an empty
		    // pattern.
		    String g = (params.length != 1 ? "" : params[0]);
			long czasStart  = System.currentTimeMillis();
		Log.i("filtr", new StringBuilder().append("g: ").append(g).toString());
			// Cancellation and dbh are checked before each of the two database steps, and null is
			// returned when either check fails.
			if (!isCancelled() && dbh != null) {
				podliczRealizacjeDzis(szablonPlanuId);
				if (!isCancelled() && dbh != null) {
					// The column order matters, because onPostExecute reads
					// planowana_sprzedaz_na_dzien at index 4 and realizacja at index 5.
					Cursor cursor = dbh.getDB()
							.rawQuery(
									"select _id, dzien_data, dzien_wolny, tydzien, planowana_sprzedaz_na_dzien, realizacja " +
									"from plany_dzienne " +
									"where plan_przedstawiciel_id = ? and tydzien like ? order by dzien_data",
									new String[] { Long.toString(planPrzedstawicielId), g });
		Log.d("sql-time", "Czas tow: " + (System.currentTimeMillis() - czasStart));
					// The measured time covers both the realization sum and the list query, and it
					// is stored for the next run's dialog decision.
					currentProcessingTime = System.currentTimeMillis()-czasStart;
					return cursor;
				}
			}
			return null;
		}
		
		/*
		 * Podlicz realizacje dzis
		 * 
		 * @param szablonId
		 */
		private void podliczRealizacjeDzis(final long szablonId) {
			// Today's date as an int in yyyyMMdd form, compared as a string against z.data below.
			final int dzis = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
			
			// The key combines the adapter class name, the day and the template id, so the sum is
			// computed once per day and template while the cache holds that key.
			final String masterKey =
					PlanDziennyCursorAdapter.class.getSimpleName() + "-" + dzis + "-" + szablonId;
			
			Cache cache = Cache.getCache();
			if (cache.containsKey(masterKey)) {
				return;
			}
			
			// Sums wartosc of today's order lines whose grupa matches a plany_grupy symbol
			// belonging to this template.
			Cursor c = dbh.getDB().rawQuery("select sum(wartosc) from zamowienia_pozycje zp, zamowienia z where zp.zam_id = z._id and z.data = ? and " +
							"exists (select * from plany_grupy pg where pg.symbol = zp.grupa and pg.szablon_planu_id = ?)",
							new String[] { Integer.toString(dzis), Long.toString(szablonId) });
			// When the query returns no row, 0 is cached.
			cache.put(masterKey, c.moveToNext() ? c.getDouble(0) : 0d);
			c.close();
			Log.i("PLANY", "podliczono dzisiejsza realizacje");
		}	
		
		@Override
		protected void onPostExecute(Cursor cursor) {
			try {
				// The dialog is dismissed whenever this task showed one in onPreExecute, since
				// another task may have changed processingTime in the meantime.
				if (progressDialog != null) progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			processingTime = currentProcessingTime;
			// The previous cursor is released before the new one is managed, so only one stays
			// open.
			if (PlanSzczegolowoActivity.this.cursor != null) {
				stopManagingCursor(PlanSzczegolowoActivity.this.cursor);
				PlanSzczegolowoActivity.this.cursor.close();
			}
			
			PlanSzczegolowoActivity.this.cursor = cursor;
			startManagingCursor( PlanSzczegolowoActivity.this.cursor );
			
			double sumaPlan = 0.0d;
			double sumaRealizacja = 0.0d;
			double sumaProcent = 0d;
			// The new cursor starts before its first row, and this loop walks it once. Rows with
			// plans 100 and 200 and realizations 150 and 100 give a plan of 300, a realization of
			// 250, a ratio of about 0.83 and a red bullet.
			while (PlanSzczegolowoActivity.this.cursor.moveToNext()) {
				sumaPlan += PlanSzczegolowoActivity.this.cursor.getDouble(4);
				sumaRealizacja += PlanSzczegolowoActivity.this.cursor.getDouble(5);
			}
			textViewPlan.setText(FormatUtil.doubleToCash(sumaPlan) + " zł");
			textViewRealizacja.setText(FormatUtil.doubleToCash(sumaRealizacja));
			// A zero plan gives a ratio of 0 instead of a division by zero.
			sumaProcent = sumaPlan != 0d ? (sumaRealizacja / sumaPlan) : 0d;
			textViewData.setText("Suma\n(" + FormatUtil.doubleToProc(sumaProcent) + "):");
			
			// The bullet is green when realization reaches or exceeds the plan, which includes
			// both sums being zero.
			if (sumaRealizacja >= sumaPlan) {
				footerImageView.setImageResource( R.drawable.bullet_green );
			} else {
				footerImageView.setImageResource( R.drawable.bullet_red );
			}
			// The first finished load creates the adapter; later loads only hand it the new
			// cursor.
			if (adapter == null) {
				adapter = new PlanDziennyCursorAdapter(PlanSzczegolowoActivity.this, PlanSzczegolowoActivity.this.cursor, szablonPlanuId);
				setListAdapter( adapter  );
			} else {
				adapter.changeCursor( PlanSzczegolowoActivity.this.cursor );
			}
			adapter.notifyDataSetChanged();
			// From here on, spinner changes trigger reloads.
			filterEnabled = true;

			try {
				filterDelay = PreferencesHelper.getFiltrDelay(PlanSzczegolowoActivity.this);
			} catch (Exception e) {
				filterDelay = 600;
			}
			super.onPostExecute(cursor);
		}
		
		@Override
		protected void onCancelled() {
			try {
				// A cancelled task never reaches onPostExecute, so its dialog is dismissed here.
				if (progressDialog != null) progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onCancelled();
		}
	}
	
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
	}
}
