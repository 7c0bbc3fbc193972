/*
 * Shows a searchable, filterable list of goods for one warehouse and hands the chosen row to a
 * subclass, which supplies the click handling, an extra SQL fragment and the in-stock-only switch.
 * Typing, spinner choices, scanned barcodes and returns from other activities all lead to
 * fillList. fillList runs a background task that picks one of several SQL queries from idListing,
 * idKli and the filter state, then swaps the resulting cursor into a shared adapter. A main-thread
 * Handler debounces these reloads. The group and producer lists for the spinner are loaded once in
 * the background and cached per warehouse and listing.
 */
package pl.veltanex.mobile.abstractActivities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import pl.veltanex.mobile.R;
import pl.veltanex.mobile.TowarySelectActivity;
import pl.veltanex.mobile.WyborFiltraActivity;
import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.Params;
import pl.veltanex.mobile.db.adapters.TowarListCursorAdapter;
import pl.veltanex.mobile.db.entities.Klient;
import pl.veltanex.mobile.db.entities.Kliento;
import pl.veltanex.mobile.db.entities.Towar;
import pl.veltanex.mobile.db.helpers.KlientSelectHelper;
import pl.veltanex.mobile.db.helpers.KlientoSelectHelper;
import pl.veltanex.mobile.db.helpers.MagazSelectHelper;
import pl.veltanex.mobile.db.helpers.TowarSelectHelper;
import pl.veltanex.mobile.gui.CustomSpinner;
import pl.veltanex.mobile.tools.Cache;
import pl.veltanex.mobile.tools.KeyboardOpener;
import pl.veltanex.mobile.tools.PreferencesHelper;
import pl.veltanex.mobile.tools.SQLitePLSearchFix;
import pl.veltanex.mobile.tools.conv.StringUtil;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import pl.veltanex.mobile.tools.notification.NotificationHelper;
import pl.veltanex.mobile.tools.scan.AcceptScan;
import pl.veltanex.mobile.tools.scan.ScanBroadcastReceiver;
import pl.veltanex.mobile.tools.scan.ScannerHelper;
import pl.veltanex.mobile.tools.tat.TrackAndTrace;

/**
 * Subclasses must implement onItemClick, getAdditionalFilter and isTylkoDostepneTowary. Scanner
 * broadcasts arrive through acceptScan, and camera scans arrive through onActivityResult.
 */
public abstract class TowaryListActivity extends AppCompatActivity implements OnItemClickListener, AcceptScan {
	/**
	 * Negative listing ids pick fixed query variants in doInBackground. Positive ids are rows of
	 * listing_tow, and ids below -100 carry a promotion id.
	 */
	public static final long EXTRA_LISTING_ID_ALL = -1;
	public static final long EXTRA_LISTING_ID_IMPULS = -2;
	public static final long EXTRA_LISTING_ID_FILTR_PCS = -3;
	public static final long EXTRA_LISTING_ID_PER_KLI = -4;
	public static final long EXTRA_LISTING_ID_KTW = -5;

	/**
	 * These values double as item indexes in the "Grupa"/"Producent" dialog, so their order must
	 * match that items array.
	 */
	private static final int FILTR_GRU = 0;
	private static final int FILTR_PROD = 1;
	/**
	 * A load that took longer than this many milliseconds makes the next load show a progress
	 * dialog.
	 */
	private static final int LONG_PROCESSING_TIME = 250;
	/**
	 * Request code for WyborFiltraActivity. onActivityResult tells its reply apart from ZXing
	 * results with it.
	 */
	private static final int ROZSZERZONY_WYBOR_FILTRA = 8932;

	private EditText filterText;
	private CustomSpinner filtrSpinner;
	/**
	 * Holds FILTR_GRU or FILTR_PROD. It decides which list backs the spinner and which column the
	 * dropdown filter matches.
	 */
	private int currentFiltrSpinnerMode = 0;
	private ArrayList<String> gruTow;
	private ArrayList<String> prodTow;

	protected DatabaseHelper dbh;
	protected String magazyn;
	protected long idKli;
	protected long idMio;
	protected long idListing;
	private String filtr;
	/**
	 * Currently selected spinner value. It is passed as the LIKE pattern on the group or producer
	 * column, so "%" matches every row.
	 */
	private String filtrRozwijany = "";
	/**
	 * Runs the debounced refresh and the delayed keyboard opening on the main thread.
	 */
	Handler watekOdswiezaniaListy = new Handler();
	private Cursor cursor = null;
	private TowarListCursorAdapter adapter;
	/**
	 * Starts above LONG_PROCESSING_TIME (251 > 250), so the very first load always shows the
	 * progress dialog. After that it holds the duration of the previous load.
	 */
	private long processingTime = 251;
	/**
	 * Debounce delay in milliseconds for typed text. Each finished load replaces it with the
	 * preference value.
	 */
	private int filterDelay = 200;
	private TowarFillListTask towarFillListTask;

	/**
	 * -100 means no orientation was recorded. Any other value is re-applied when a started
	 * activity returns.
	 */
	protected int currentOrientation = -100;

	private TextWatcher filterTextWatcher = new TextWatcher() {

		// Debounces typing: each change cancels the pending refresh and schedules a new one.
		// Typing "abc" within 200 ms runs only one query, for "abc".
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			filtr = s.toString();

			watekOdswiezaniaListy.removeCallbacks(zadanieOdswiezenieListy);

			watekOdswiezaniaListy.postDelayed(zadanieOdswiezenieListy, filterDelay);
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Reads the fields at run time, so it always uses the latest text and dropdown value, not the
	 * ones present when it was posted.
	 */
	private Runnable zadanieOdswiezenieListy = new Runnable() {
		@Override
		public void run() {
			fillList(filtr, filtrRozwijany);
		}
	};

	/**
	 * Saves the spinner mode and selected value so that onCreate can restore them after
	 * recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("currentFiltrSpinnerMode", currentFiltrSpinnerMode);
		outState.putString("filtrRozwijany", filtrRozwijany);
		super.onSaveInstanceState(outState);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Setup order matters: the saved state and the incoming filter value are read before the
		// background task fills the spinner, because that task re-selects filtrRozwijany.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.towary);

		// Clicks are routed to the subclass's onItemClick through the implemented interface.
		getListView().setOnItemClickListener(this);
		getListView().setEmptyView(findViewById(android.R.id.empty));

		magazyn = this.getIntent().getStringExtra("magazyn");

		// Each id defaults to -1. An idListing of -1 equals EXTRA_LISTING_ID_ALL.
		idKli = this.getIntent().getLongExtra("id_kli", -1);
		idMio = this.getIntent().getLongExtra("id_mio", -1);
		idListing = this.getIntent().getLongExtra("id_listing", -1);

		this.filtrSpinner  = (CustomSpinner) this.findViewById(R.id.spinnerFiltr);
		this.filtrSpinner.setPrompt("Wybierz grupę");

		filterText = (EditText) this.findViewById(R.id.search_box);
		filterText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Only in landscape does a tap select the whole query, so the next keystroke
				// replaces it.
				if ( TowaryListActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
					filterText.selectAll();
				}
			}
		});


		// The Done key only hides the keyboard and consumes the event. The list is already
		// refreshed by the text watcher.
		filterText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		filterText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(EditorInfo.IME_ACTION_DONE == actionId) {
					KeyboardOpener.closeKeyboard(TowaryListActivity.this);
					return true;
				}

				return false;
			}
		}); 

		// Restores only what onSaveInstanceState stored. A missing dropdown value keeps the ""
		// default.
		if ( savedInstanceState != null ) {
			currentFiltrSpinnerMode = savedInstanceState.getInt("currentFiltrSpinnerMode", currentFiltrSpinnerMode);
			if ( savedInstanceState.getString("filtrRozwijany") != null ) {
				filtrRozwijany = savedInstanceState.getString("filtrRozwijany");
			}
		}

		// A filter carried over from an earlier screen is reused only when it belongs to the same
		// listing. Each part is applied only when its own preference is on.
		Serializable wart = this.getIntent().getSerializableExtra("last_filter_value");
		if ( wart instanceof TowarySelectActivity.FilterValue ) {
			TowarySelectActivity.FilterValue fv = (TowarySelectActivity.FilterValue) wart;
			if ( fv.getIdListing() == idListing ) {
				boolean value = PreferencesHelper.getPreference(this, "pamietaj_grupe", false);
				if ( value ) {
					filtrRozwijany = fv.getGrupa();
					currentFiltrSpinnerMode = fv.getFiltrSpinner();
				}
				value = PreferencesHelper.getPreference(this, "pamietaj_filtr", false);
				if ( value && fv.getText() != null ) {
					filtr = fv.getText();
					// Setting the text fires no watcher yet, because the watcher is attached
					// further down.
					filterText.setText(filtr);
				}
			}
		}

		final TowaryListActivity activity = this;
		// dbh must be set before task.execute, since the background work queries through it.
		dbh = DatabaseHelper.getInstance(activity);
		// Loads both spinner lists off the main thread. onPostExecute then builds the spinner
		// adapter for the current mode.
		AsyncTask<Void, Void, ArrayList<String>> task = new AsyncTask<Void, Void, ArrayList<String>>() {

			@Override
			protected ArrayList<String> doInBackground(Void... params) {
				boolean valueL = false;
				try {
					// A preference that cannot be read counts as off.
					valueL = PreferencesHelper.getPreference(activity, "filtr_dlugiej_listy", false);
				} catch (Exception e2) {
				}
				// With this preference on, tapping the spinner opens WyborFiltraActivity with the
				// full value list of the current mode instead of the dropdown.
				if ( valueL ) {
					filtrSpinner.setSco(new CustomSpinner.SpinnerClickOverride() {
						@Override
						public void spinnerClicked() {
							Intent intent = new Intent();
							intent.setClass(TowaryListActivity.this, WyborFiltraActivity.class);

							if ( currentFiltrSpinnerMode == FILTR_GRU ) {
								intent.putExtra("lista_wartosci", gruTow);
							} else if ( currentFiltrSpinnerMode == FILTR_PROD ) {
								intent.putExtra("lista_wartosci", prodTow);
							}
							startActivityForResult(intent, ROZSZERZONY_WYBOR_FILTRA);
						}
					});
				}
				// Both lists are kept in fields because the mode dialog and onItemSelected switch
				// between them later.
				gruTow = getGrupyTowarowe();
				prodTow = getProducenciTowarow();
				return gruTow;
			}


			@Override
			protected void onPostExecute(ArrayList<String> result) {
				// result is gruTow, so each branch shows the list that matches the restored mode.
				if ( currentFiltrSpinnerMode == FILTR_GRU ) {
					filtrSpinner.setAdapter(new ArrayAdapter<String>(activity, R.layout.spinner_row, R.id.spinner_row_id_text, result));
				} else if ( currentFiltrSpinnerMode == FILTR_PROD ) {
					filtrSpinner.setAdapter(new ArrayAdapter<String>(activity, R.layout.spinner_row, R.id.spinner_row_id_text, prodTow));
				}

				// Re-selects the restored value by exact text match. If the value is absent, the
				// spinner keeps its default position.
				if ( filtrRozwijany != null ) {
					int cnt = filtrSpinner.getCount();
					for ( int i=0; i<cnt; i++ ) {
						if ( filtrRozwijany.equals(filtrSpinner.getItemAtPosition(i)) ) {
							filtrSpinner.setSelection(i);
							break;
						}
					}
				}

				super.onPostExecute(result);
			}
		};
		task.execute();

		// Attached only after the initial text was set in onCreate, so restoring the text does not
		// post a refresh of its own.
		filterText.addTextChangedListener(filterTextWatcher);
		filterText.setLongClickable(true);
		// A long press clears the query. The watcher then reloads the list unfiltered.
		filterText.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				filterText.setText("");
				return true;
			}
		});
		// Each selection stores the chosen value and schedules a refresh. It does not run the
		// query directly.
		filtrSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// position indexes the list that currently backs the spinner, so the mode must
				// match the adapter set last.
				if ( currentFiltrSpinnerMode == FILTR_GRU ) {
					filtrRozwijany = gruTow.get(position);
				} else if ( currentFiltrSpinnerMode == FILTR_PROD ) {
					filtrRozwijany = prodTow.get(position);
				}

				watekOdswiezaniaListy.removeCallbacks(zadanieOdswiezenieListy);

				// A positive delay is replaced by a fixed 100 ms. A zero or negative delay is
				// posted as is.
				if ( filterDelay > 0 ) {
					watekOdswiezaniaListy.postDelayed(zadanieOdswiezenieListy, 100);
				} else {
					watekOdswiezaniaListy.postDelayed(zadanieOdswiezenieListy, filterDelay);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				filtrRozwijany = "";
			}

		});
		filtrSpinner.setLongClickable(true);
		filtrSpinner.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The first long press resets the spinner to entry 0, the "%" match-all value. A
				// long press while already on entry 0 opens the Group/Producer mode dialog.
				if ( filtrSpinner.getSelectedItemPosition() != 0 ) {
					filtrSpinner.setSelection(0);
				} else {
					final CharSequence[] items = {"Grupa", "Producent"};

					AlertDialog.Builder builder = new AlertDialog.Builder(TowaryListActivity.this);
					builder.setTitle("Filtruj po:");
					builder.setSingleChoiceItems(items, currentFiltrSpinnerMode, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							// When the mode changes, the spinner gets the other list and a
							// matching prompt. setAdapter then leads to a new selection and a
							// reload.
							if ( currentFiltrSpinnerMode != item ) {
								if ( item == FILTR_GRU ) {				
									filtrSpinner.setAdapter(new ArrayAdapter<String>(activity, R.layout.spinner_row, R.id.spinner_row_id_text, gruTow));
									currentFiltrSpinnerMode = FILTR_GRU;
									filtrSpinner.setPrompt("Wybierz grupę");
								} else if ( item == FILTR_PROD ) {
									filtrSpinner.setAdapter(new ArrayAdapter<String>(activity, R.layout.spinner_row, R.id.spinner_row_id_text, prodTow));
									currentFiltrSpinnerMode = FILTR_PROD;
									filtrSpinner.setPrompt("Wybierz producenta");
								}
							}
							currentFiltrSpinnerMode = item;
							dialog.dismiss();
						}
					});
					AlertDialog alert = builder.create();

					alert.show();
				}
				return true;
			}
		});

		openFilterKeyboard();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Puts back the orientation a subclass recorded before it started the other activity.
		if ( this.currentOrientation != -100 ) {
			this.setRequestedOrientation(currentOrientation);
		}
		// Returns null for request codes that are not ZXing's, so the other branches handle those
		// results.
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		if ( scanResult != null ) {
			if ( scanResult.getFormatName() != null && scanResult.getContents() != null ) {
				Log.i("ZXING-result", "Typ: " + scanResult.getFormatName() );
				Log.i("ZXING-result", "Kod: " + scanResult.getContents() );

				Cursor cursor = null;
				try {
					// Maps the scanned code to a product through the kk column of towar_jm and
					// uses only the first match.
					cursor = dbh.getDB().rawQuery("select id_tow from towar_jm where kk = ?", new String[] {scanResult.getContents()});
					if ( cursor.moveToNext() ) {
						Log.i("ZXING-result", "Znalazłem towar !!");					
						long idTow = cursor.getLong(0);
						int pos = -1;
						// Scans the list cursor for the product by column 0 (t._id). A product
						// that the current filters hide is not clicked.
						for ( int i=0; i<this.cursor.getCount(); i++ ) {
							this.cursor.moveToPosition(i);
							if ( this.cursor.getLong(0) == idTow ) {
								pos = i;
								break;
							}
						}
						if ( pos > -1 ) {
							getListView().setSelection(pos);
							// Goes through the regular click path, so the subclass's onItemClick
							// receives idTow as the id.
							getListView().performItemClick(getListView(), pos, idTow);
						}

					} else {
						Toast.makeText(this, "Nie zidentyfikowano towaru...", Toast.LENGTH_SHORT).show();
					}
				} finally {
					if ( cursor != null ) cursor.close();
				}
			}
		} else if ( requestCode == ROZSZERZONY_WYBOR_FILTRA &&
				resultCode == RESULT_OK ) {

			// Selects the returned value only if the current spinner list contains it. Afterwards
			// the focus and keyboard go back to the search box.
			String wybranaWartosc = intent.getStringExtra("filtr");

			int cnt = filtrSpinner.getCount();
			for ( int i=0; i<cnt; i++ ) {
				if ( wybranaWartosc != null &&
						wybranaWartosc.equals(filtrSpinner.getItemAtPosition(i)) ) {
					filtrSpinner.setSelection(i);
					break;
				}
			}
			selectFilterField();
			openFilterKeyboard();
		} else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	/**
	 * Looks the view up on every call instead of caching it.
	 */
	private ListView getListView() {
		return (ListView) this.findViewById(android.R.id.list);
	}

	@Override
	protected void onDestroy() {
		// Stops pending refreshes and the running load, so that no callback touches the activity
		// after it is destroyed.
		filterText.removeTextChangedListener(filterTextWatcher);
		watekOdswiezaniaListy.removeCallbacks(zadanieOdswiezenieListy);
		if ( this.towarFillListTask != null) {
			// A cancelled task reaches onCancelled instead of onPostExecute, and that closes any
			// progress dialog.
			this.towarFillListTask.cancel(true);
			this.towarFillListTask = null;
		}
		super.onDestroy();
	}

	/**
	 * Lets subclasses force a reload with the current text and dropdown value after 100 ms,
	 * replacing any pending one.
	 */
	protected void refreshList() {

		watekOdswiezaniaListy.removeCallbacks(zadanieOdswiezenieListy);
		watekOdswiezaniaListy.postDelayed(zadanieOdswiezenieListy, 100);
	}

	/**
	 * Each call starts a new task. The field keeps only the latest one, which onDestroy cancels.
	 */
	private void fillList(String filtr, String filtrRozwijany) {
		towarFillListTask = new TowarFillListTask();
		towarFillListTask.execute(filtr, filtrRozwijany);
	}

	/**
	 * Runs after every finished load. Subclasses may override it. By default it raises a
	 * notification when the list is empty.
	 */
	protected void onPostTowarListLoad() {
		if ( getTowarAdapterCount() == 0 ) {
			NotificationHelper.notifyEmptyList(this);
		}
	}

	public void setListAdapter(TowarListCursorAdapter adapter) {
		getListView().setAdapter(adapter);
	}

	/**
	 * Receives list taps, ZXing and scanner matches. In scanner matches the id argument is the
	 * product's _id and v may be null.
	 */
	@Override
	public abstract void onItemClick(AdapterView<?> parent, View v, int position, long id);

	/**
	 * Appended straight into the WHERE clause of the non-towtab queries that use filtrKlient. It
	 * must therefore be a complete continuation such as " and ...". null adds nothing.
	 */
	public abstract String getAdditionalFilter();

	/**
	 * Runs one list query. onPreExecute reads UI state and preferences, doInBackground builds and
	 * runs the SQL, and onPostExecute installs the cursor and records the time taken.
	 */
	private class TowarFillListTask extends AsyncTask<String, Integer, Cursor> {
		private ProgressDialog progressDialog;
		private long start;
		private String prefix = null;
		private boolean magazynDokumentow;

		@Override
		protected void onPreExecute() {
			// Decided from the previous load's duration, which is not yet known for this one.
			if ( processingTime > LONG_PROCESSING_TIME ) {
				try {
					Log.i("progress", "pokazuj");
					progressDialog = new ProgressDialog(TowaryListActivity.this);
					progressDialog.setMessage("Pobieranie listy towarów");
					progressDialog.setIndeterminate(true);
					progressDialog.show();
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			try {
				// The "%" prefix makes the text match anywhere in name+code+group instead of only
				// at the start. prefix is computed once per task.
				if ( prefix == null ) {
					if ( PreferencesHelper.getPreference(TowaryListActivity.this, "filtr_procent_z_przodu", false) ) {
						prefix = "%";
					} else {
						prefix = "";
					}
				}
			} catch ( Exception e ) {
				prefix = "";
			}

			super.onPreExecute();
		}

		@Override
		protected Cursor doInBackground(String... params) {
			Cursor cursor = null;
			String filtr = "";
			String filtrGr = "";
			// When the client uses towtab, the towtab queries below restrict rows to the client or
			// its network. Those queries skip filtrKlient.
			boolean towtabNormal = KlientSelectHelper.isTowtab(dbh.getDB(), idKli);
			// Role 1 combined with a van warehouse lets in-stock items pass the group restriction
			// built below.
			magazynDokumentow = Params.getRola(dbh.getDB()) == 1 && MagazSelectHelper.isMagazVan(dbh.getDB(), magazyn);
			String siec = "...........";
			// The network comes from the client and is replaced by the idMio record's network when
			// that one is not blank.
			if ( towtabNormal ) {
				Klient klient = KlientSelectHelper.getKlient(dbh.getDB(), idKli);
				if ( klient != null && klient.getSiec().trim().length() > 0 ) {
					siec = klient.getSiec().trim();
				}
				if ( idMio > 0 ) {
					Kliento klientoIdMio = KlientoSelectHelper.getKlientoIdMio(dbh.getDB(), idMio);
					if ( klientoIdMio != null && klientoIdMio.getSiec().trim().length() > 0 ) {
						siec = klientoIdMio.getSiec().trim();
					}
				}
			}

			// Without exactly two parameters both filters become empty. A text of null or "null"
			// also counts as empty.
			if ( params.length != 2 ) {
				filtr = "";
				filtrGr = "";
			} else {
				String pom = params[0];
				if ( pom == null || pom.equals("null") ) {
					filtr = "";
				} else {
					filtr = pom;
				}
				filtrGr = params[1];
			}
			// A leading space turns every space into a wildcard. " ab cd" becomes "%ab%cd", which
			// then gets prefix and a trailing "%".
			if ( filtr.startsWith(" ") ) {
				filtr = filtr.replace(" ", "%");
			}
			start = System.currentTimeMillis();
			Log.i("filtr", "s:" + filtr + ", g: " + filtrGr);

			// Checked only after the client lookups. A cancelled task returns null to onCancelled
			// and runs no list query.
			if ( isCancelled() || dbh == null ) {
				return null;
			}
			String stan = "";
			// The subclass decides whether items without positive stock are hidden.
			if ( isTylkoDostepneTowary() ) {
				stan = "and s.stan_mag > 0 ";
			}

			// The dropdown value is matched against the producer column in producer mode and
			// against the group column otherwise.
			String fieldGr = "grupa";
			if ( currentFiltrSpinnerMode == FILTR_PROD ) {
				fieldGr = "to_produc";
			}

			boolean ktw3 = false;
			boolean tpd2 = false;
			// Client flags are read only for a real client id. Without one, neither restriction
			// applies.
			if ( idKli > 0 ) {
				Klient klient = KlientSelectHelper.getKlient(dbh.getDB(), idKli);
				ktw3 = "Y".equalsIgnoreCase(klient.getkNoweBan());
				tpd2 = "Y".equalsIgnoreCase(klient.getkNoweOpa());
			}
			
			String filtrKlient = "";
			String ktw3KodVal = "NB";
			if ( ktw3 ) {
				try {
					ktw3KodVal = Params.getParamValue(dbh.getDB(), Params.SYMBOL_NB, "NB");
				} catch (Exception e) { e.printStackTrace(); }
				filtrKlient = " and ((t.grupa in ('01PAP','02TYT') and t.kod_3='" + ktw3KodVal + "') or t.grupa not in ('01PAP','02TYT')) ";
			}

			// When both flags are set, this clause replaces the KTW3 clause instead of being
			// combined with it.
			if ( tpd2 ) {
				filtrKlient = " and ((t.grupa in ('01PAP','02TYT') and t.kod_4='TPD2') or t.grupa not in ('01PAP','02TYT')) ";
			}

			String additionalFilter = getAdditionalFilter();
			if ( additionalFilter != null ) {
				filtrKlient += additionalFilter;
			}
			
			// The parameter lists group patterns separated by "_", with "*" as wildcard. "01*_03*"
			// yields " AND (1=2 OR t.grupa like '01%' OR t.grupa like '03%' )". The 1=2 seed lets
			// every pattern start with OR.
			String filtrGrup = Params.getParamValue(dbh.getDB(), Params.TOWARY_DOSTEPNE_GRUPY, "");
			if ( filtrGrup != null && filtrGrup.trim().length() > 0 ) {
				String[] split = filtrGrup.split("_");
				String filtrGrup2 = " AND (1=2 ";
				for ( String grupa : split ) {
					if ( grupa != null && grupa.trim().length() > 0 ) {
						filtrGrup2 += " OR t.grupa like '" + grupa.replace('*', '%').replace('\'', 'x') + "' ";
					}
				}
				// Appended inside the parentheses, so such items pass even when their group is not
				// listed.
				if ( magazynDokumentow ) {
					filtrGrup2 += " OR s.stan_mag > 0 ";
				}
				filtrGrup2 += ")";
				filtrKlient += filtrGrup2;
			}
			
			
			// Every branch selects the same columns with t._id first. The adapter and the scan
			// lookup in onActivityResult read the product id from column 0.
			if ( idListing == EXTRA_LISTING_ID_ALL ) {
				if ( towtabNormal ) {
					cursor = dbh.getDB().rawQuery("select t._id, t.towar, t.jm, t.kod, t.kod_2, t.kod_3, t.grupa, s.stan_mag, t.cena_prom, t.prom_od, t.prom_do, t.to_kolor, t.dedyk, t.kod_4, s.rl_status, s.stc_status_es from towtab tt, stan s, towar t where tt.id_tow = s.id_tow " +
							stan +
							"and (tt.id_kli = ? or tt.siec = ?) and t._id = s.id_tow and s.magazyn = ? and t.towar||t.kod||t.grupa like ? and t." + fieldGr + " like ? order by t.towar, t.kod_2, t.kod_3",
							new String[] { String.valueOf(idKli), siec, magazyn, prefix + SQLitePLSearchFix.fixSearch(filtr)+ "%", filtrGr });
				} else {
					// Outside towtab, KTW items (kod_3='KTW') appear only with positive stock.
					cursor = dbh.getDB().rawQuery("select t._id, t.towar, t.jm, t.kod, t.kod_2, t.kod_3, t.grupa, s.stan_mag, t.cena_prom, t.prom_od, t.prom_do, t.to_kolor, t.dedyk, t.kod_4, s.rl_status, s.stc_status_es from stan s, towar t where t._id = s.id_tow " +
							stan + 
							"and s.magazyn = ? and t.towar||t.kod||t.grupa like ? and t." + fieldGr + " like ? AND ((t.kod_3='KTW' and s.stan_mag > 0) OR t.kod_3<>'KTW') " + filtrKlient + " order by t.towar, t.kod_2, t.kod_3",
							new String[] { magazyn, prefix + SQLitePLSearchFix.fixSearch(filtr) + "%", filtrGr });
				}
			} else if ( idListing == EXTRA_LISTING_ID_IMPULS ) { //rodzaje impulsów
				// The impulse listing restricts rows to groups starting with 03 or 04.
				if ( towtabNormal ) {
					cursor = dbh.getDB().rawQuery("select t._id, t.towar, t.jm, t.kod, t.kod_2, t.kod_3, t.grupa, s.stan_mag, t.cena_prom, t.prom_od, t.prom_do, t.to_kolor, t.dedyk, t.kod_4, s.rl_status, s.stc_status_es from towtab tt, stan s, towar t where tt.id_tow = s.id_tow " +
							stan +
							"and (tt.id_kli = ? or tt.siec = ?) and t._id = s.id_tow and s.magazyn = ? and t.towar||t.kod||t.grupa like ? and t." + fieldGr + " like ? and (t.grupa like '03%' or t.grupa like '04%') order by t.towar, t.kod_2, t.kod_3",
							new String[] { String.valueOf(idKli), siec, magazyn, prefix + SQLitePLSearchFix.fixSearch(filtr)+ "%", filtrGr });
				} else {
					cursor = dbh.getDB().rawQuery("select t._id, t.towar, t.jm, t.kod, t.kod_2, t.kod_3, t.grupa, s.stan_mag, t.cena_prom, t.prom_od, t.prom_do, t.to_kolor, t.dedyk, t.kod_4, s.rl_status, s.stc_status_es from stan s, towar t where t._id = s.id_tow " +
							stan + 
							"and s.magazyn = ? and t.towar||t.kod||t.grupa like ? and t." + fieldGr + " like ? and (t.grupa like '03%' or t.grupa like '04%') AND ((t.kod_3='KTW' and s.stan_mag > 0) OR t.kod_3<>'KTW') " + filtrKlient + " order by t.towar, t.kod_2, t.kod_3",
							new String[] { magazyn, prefix + SQLitePLSearchFix.fixSearch(filtr) + "%", filtrGr });
				}
			} else if ( idListing == EXTRA_LISTING_ID_KTW ) {
				// The KTW listing shows only KTW items with positive stock.
				if ( towtabNormal ) {
					cursor = dbh.getDB().rawQuery("select t._id, t.towar, t.jm, t.kod, t.kod_2, t.kod_3, t.grupa, s.stan_mag, t.cena_prom, t.prom_od, t.prom_do, t.to_kolor, t.dedyk, t.kod_4, s.rl_status, s.stc_status_es from towtab tt, stan s, towar t where tt.id_tow = s.id_tow " +
							stan +
							"and (tt.id_kli = ? or tt.siec = ?) and t._id = s.id_tow and s.magazyn = ? and t.towar||t.kod||t.grupa like ? and t." + fieldGr + " like ? and t.kod_3='KTW' AND s.stan_mag > 0 order by t.towar, t.kod_2, t.kod_3",
							new String[] { String.valueOf(idKli), siec, magazyn, prefix + SQLitePLSearchFix.fixSearch(filtr)+ "%", filtrGr });
				} else {
					cursor = dbh.getDB().rawQuery("select t._id, t.towar, t.jm, t.kod, t.kod_2, t.kod_3, t.grupa, s.stan_mag, t.cena_prom, t.prom_od, t.prom_do, t.to_kolor, t.dedyk, t.kod_4, s.rl_status, s.stc_status_es from stan s, towar t where t._id = s.id_tow " +
							stan + 
							"and s.magazyn = ? and t.towar||t.kod||t.grupa like ? and t." + fieldGr + " like ? and t.kod_3='KTW' AND s.stan_mag > 0 " + filtrKlient + " order by t.towar, t.kod_2, t.kod_3",
							new String[] { magazyn, prefix + SQLitePLSearchFix.fixSearch(filtr) + "%", filtrGr });
				}
			} else if ( idListing == EXTRA_LISTING_ID_PER_KLI ) { //personalne
				// The personal listing keeps products that occur in any order or document of the
				// client. idKli is therefore bound twice.
				cursor = dbh.getDB().rawQuery("select t._id, t.towar, t.jm, t.kod, t.kod_2, t.kod_3, t.grupa, s.stan_mag, t.cena_prom, t.prom_od, t.prom_do, t.to_kolor, t.dedyk, t.kod_4, s.rl_status, s.stc_status_es from stan s, towar t where t._id = s.id_tow " +
						stan +
						"and s.magazyn = ? and t.towar||t.kod||t.grupa like ? and t." + fieldGr + " like ? and (exists (select * from zamowienia z, zamowienia_pozycje zp where z._id=zp.zam_id and zp.id_tow=t._id and z.id_kli=?) or exists (select * from dokumenty z, dokumenty_pozycje zp where z._id=zp.dok_id and zp.id_tow=t._id and z.id_kli=?)) order by t.towar, t.kod_2, t.kod_3",
						new String[] { magazyn, prefix + SQLitePLSearchFix.fixSearch(filtr)+ "%", filtrGr, String.valueOf(idKli), String.valueOf(idKli) });
			} else if ( idListing == EXTRA_LISTING_ID_FILTR_PCS ) { //filtr PCS
				cursor = dbh.getDB().rawQuery("select t._id, t.towar, t.jm, t.kod, t.kod_2, t.kod_3, t.grupa, s.stan_mag, t.cena_prom, t.prom_od, t.prom_do, t.to_kolor, t.dedyk, t.kod_4, s.rl_status, s.stc_status_es from stan s, towar t where t._id = s.id_tow " +
						stan + 
						"and s.magazyn = ? and t.towar||t.kod||t.grupa like ? and t." + fieldGr + " like ? and exists (select * from pcs_filter p where t.kod like p.kod) " + filtrKlient + " order by t.towar, t.kod_2, t.kod_3",
						new String[] { magazyn, prefix + SQLitePLSearchFix.fixSearch(filtr) + "%", filtrGr });
			} else if ( idListing < -100 ) { //Promocje
				long idProm = (idListing + 100) * -1;
				// A product belongs to the promotion if its id, code, group or producer is listed
				// in pr_tow by type 0 to 3, or its id is listed in pr_nas. The same id is bound
				// five times.
				cursor = dbh.getDB().rawQuery("select t._id, t.towar, t.jm, t.kod, t.kod_2, t.kod_3, t.grupa, s.stan_mag, t.cena_prom, t.prom_od, t.prom_do, t.to_kolor, t.dedyk, t.kod_4, s.rl_status, s.stc_status_es from stan s, towar t where t._id = s.id_tow " +
						stan + 
						"and s.magazyn = ? and t.towar||t.kod||t.grupa like ? and t." + fieldGr + " like ? and (exists (select * from pr_tow p where p.promo_id=? and p.typ=0 and p.wartosc=t._id) or exists (select * from pr_tow p where p.promo_id=? and p.typ=1 and p.wartosc=t.kod) or exists (select * from pr_tow p where p.promo_id=? and p.typ=2 and p.wartosc=t.grupa) or exists (select * from pr_tow p where p.promo_id=? and p.typ=3 and p.wartosc=t.to_produc) or exists (select * from pr_nas p where p.promo_id=? and p.wartosc=t._id)) " + filtrKlient + " order by t.towar, t.kod_2, t.kod_3",
						new String[] { magazyn, prefix + SQLitePLSearchFix.fixSearch(filtr) + "%", filtrGr, ""+idProm, ""+idProm, ""+idProm, ""+idProm, ""+idProm });
			} else {
				// Any other id is treated as a listing_tow listing, joined by listing_id.
				if ( towtabNormal ) {
					cursor = dbh.getDB().rawQuery("select t._id, t.towar, t.jm, t.kod, t.kod_2, t.kod_3, t.grupa, s.stan_mag, t.cena_prom, t.prom_od, t.prom_do, t.to_kolor, t.dedyk, t.kod_4, s.rl_status, s.stc_status_es from towtab tt, stan s, towar t, listing_tow lt where tt.id_tow = lt.id_tow and tt.id_tow = s.id_tow " +
							stan +
							"and (tt.id_kli = ? or tt.siec = ?) and t._id = s.id_tow and s.magazyn = ? and t.towar||t.kod||t.grupa like ? and t." + fieldGr + " like ? and lt.listing_id = ? order by t.towar, t.kod_2, t.kod_3",
							new String[] { String.valueOf(idKli), siec, magazyn, prefix + SQLitePLSearchFix.fixSearch(filtr)+ "%", filtrGr, Long.toString(idListing) });
				} else {
					cursor = dbh.getDB().rawQuery("select t._id, t.towar, t.jm, t.kod, t.kod_2, t.kod_3, t.grupa, s.stan_mag, t.cena_prom, t.prom_od, t.prom_do, t.to_kolor, t.dedyk, t.kod_4, s.rl_status, s.stc_status_es from stan s, towar t, listing_tow lt where t._id = lt.id_tow and t._id = s.id_tow " +
							stan + 
							"and s.magazyn = ? and t.towar||t.kod||t.grupa like ? and t." + fieldGr + " like ? and lt.listing_id = ? " + filtrKlient + " order by t.towar, t.kod_2, t.kod_3",
							new String[] { magazyn, prefix + SQLitePLSearchFix.fixSearch(filtr) + "%", filtrGr, Long.toString(idListing) });
				}
			}

			return cursor;
		}

		@Override
		protected void onPostExecute(Cursor cursor) {
			// The previous cursor is released before the new one is installed, so only one list
			// cursor stays open.
			if ( TowaryListActivity.this.cursor != null ) {
				stopManagingCursor(TowaryListActivity.this.cursor);
				TowaryListActivity.this.cursor.close();
			}

			TowaryListActivity.this.cursor = cursor;

			startManagingCursor(TowaryListActivity.this.cursor);

			// The adapter is built once, on the first load, with the second-line format from the
			// parameters. Later loads only swap its cursor.
			if ( adapter == null ) {
				String towWidokHeadboxFormat;
				if ( dbh != null ) {
					towWidokHeadboxFormat = Params.getParamValue(dbh.getDB(), Params.TOWAR_FORMAT_DRUGIEJ_LINII, "{0} / {1} / {2} / {3}");
				} else {
					towWidokHeadboxFormat = "{0} / {1} / {2} / {3}";
				}
				TowaryListActivity.this.adapter = new TowarListCursorAdapter(TowaryListActivity.this, TowaryListActivity.this.cursor, towWidokHeadboxFormat, true);
				setListAdapter(TowaryListActivity.this.adapter);
			} else {
				adapter.changeCursor(TowaryListActivity.this.cursor);
				adapter.notifyDataSetChanged();
			}

			try {
				// The new debounce delay applies to keystrokes after the first load. A failed read
				// falls back to 600 ms.
				filterDelay = PreferencesHelper.getFiltrDelay(TowaryListActivity.this);
			} catch (Exception e) {
				filterDelay = 600;
			}

			try {
				// Scrolls back to the top, since the new result set can be shorter than the old
				// scroll position.
				getListView().setSelectionAfterHeaderView();
			} catch ( Exception e ) {
				e.printStackTrace();
			}

			try {
				// The dialog is dismissed whenever this task showed one in onPreExecute, since
				// another task may have changed processingTime in the meantime.
				if ( progressDialog != null ) {
					progressDialog.dismiss();
				}
			} catch ( Exception e ) {
				e.printStackTrace();
			}

			Log.d("sql-time", "Czas tow: " + (System.currentTimeMillis() - start));
			// Measured from the start of the query to the end of the UI update. The next load
			// compares it with LONG_PROCESSING_TIME.
			processingTime = System.currentTimeMillis() - start;
			onPostTowarListLoad();
			super.onPostExecute(cursor);
		}

		@Override
		protected void onCancelled() {
			try {
				if ( progressDialog != null ) {
					progressDialog.dismiss();
				}
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			super.onCancelled();
		}
	}

	/**
	 * Returns the sorted distinct non-empty groups with "%" at index 0. The result is cached under
	 * a key made of the warehouse and the listing id, so later calls skip the query.
	 */
	protected ArrayList<String> getGrupyTowarowe() {
		ArrayList<String> lista = null;
		String cname = "TowarCenyActivity-getGrupyTowarowe()-" + magazyn + "-" + idListing;
		Cache cache = Cache.getCache();
		if ( cache.containsKey(cname) ) {
			return (ArrayList<String>) cache.get(cname);
		}

		Cursor cursor;
		// Only positive listings, the impulse listing and the PCS listing narrow the groups. Every
		// other id lists all groups stocked in the warehouse.
		if ( idListing > 0 ) {
			cursor = dbh.getDB().rawQuery("select distinct t.grupa from stan s, towar t, listing_tow lt where t._id = lt.id_tow and t._id = s.id_tow and s.magazyn = ? and lt.listing_id = ?", 
					new String[] { magazyn, Long.toString(idListing) });
		} else if ( idListing == EXTRA_LISTING_ID_IMPULS ) { //rodzaje impulsów
			cursor = dbh.getDB().rawQuery("select distinct t.grupa from stan s, towar t where t._id = s.id_tow and s.magazyn = ? and (t.grupa like '03%' or t.grupa like '04%')", 
					new String[] { magazyn });
		} else if ( idListing == EXTRA_LISTING_ID_FILTR_PCS ) { //filtr PCS
			cursor = dbh.getDB().rawQuery("select distinct t.grupa from stan s, towar t where t._id = s.id_tow and s.magazyn = ? and exists (select * from pcs_filter p where t.kod like p.kod) order by t.towar", 
					new String[] { magazyn });
		} else {
			cursor = dbh.getDB().rawQuery("select distinct t.grupa from stan s, towar t where t._id = s.id_tow and s.magazyn = ?", 
					new String[] { magazyn });			
		}
		lista = new ArrayList<String>();
		try {
			while ( cursor.moveToNext() ) {
				// Blank groups are skipped, so every entry after index 0 is a real value.
				if ( StringUtil.notNullnotEmpty(cursor.getString(0)) ) {
					lista.add(cursor.getString(0));
				}
			}
		} finally {
			cursor.close();
		}
		Collections.sort(lista);
		// Inserted after sorting so that the match-all entry stays first. The spinner's long-press
		// reset depends on that.
		lista.add(0, "%");
		cache.put(cname, lista);
		return lista;
	}

	/**
	 * Works like getGrupyTowarowe but reads the producer column. It has its own cache key, so the
	 * two lists never collide.
	 */
	protected ArrayList<String> getProducenciTowarow() {
		ArrayList<String> lista = null;
		String cname = "TowarCenyActivity-getProducenciTowarow()-" + magazyn + "-" + idListing;
		Cache cache = Cache.getCache();
		if ( cache.containsKey(cname) ) {
			return (ArrayList<String>) cache.get(cname);
		}

		Cursor cursor;
		if ( idListing > 0 ) {
			cursor = dbh.getDB().rawQuery("select distinct t.to_produc from stan s, towar t, listing_tow lt where t._id = lt.id_tow and t._id = s.id_tow and s.magazyn = ? and lt.listing_id = ?", 
					new String[] { magazyn, Long.toString(idListing) });
		} else if ( idListing == EXTRA_LISTING_ID_IMPULS ) { 
			cursor = dbh.getDB().rawQuery("select distinct t.to_produc from stan s, towar t where t._id = s.id_tow and s.magazyn = ? and (t.grupa like '03%' or t.grupa like '04%')", 
					new String[] { magazyn });
		} else if ( idListing == EXTRA_LISTING_ID_FILTR_PCS ) { //filtr PCS
			cursor = dbh.getDB().rawQuery("select distinct t.to_produc from stan s, towar t where t._id = s.id_tow and s.magazyn = ? and exists (select * from pcs_filter p where t.kod like p.kod) order by t.towar", 
					new String[] { magazyn });
		} else {
			cursor = dbh.getDB().rawQuery("select distinct t.to_produc from stan s, towar t where t._id = s.id_tow and s.magazyn = ?", 
					new String[] { magazyn });			
		}
		lista = new ArrayList<String>();
		try {
			while ( cursor.moveToNext() ) {
				if ( StringUtil.notNullnotEmpty(cursor.getString(0)) ) {
					lista.add(cursor.getString(0));
				}
			}
		} finally {
			cursor.close();
		}
		Collections.sort(lista);
		lista.add(0, "%");
		cache.put(cname, lista);
		return lista;

	}

	/**
	 * When true, every list query adds "s.stan_mag > 0".
	 */
	public abstract boolean isTylkoDostepneTowary();

	protected String getFiltr() {
		return filtr;
	}

	/**
	 * Valid only after the first load has created the adapter.
	 */
	protected int getTowarAdapterCount() {
		return adapter.getCount();
	}

	protected int getFiltrSpinner() {
		return currentFiltrSpinnerMode;
	}

	protected String getFiltrGrupy() {
		return filtrRozwijany;
	}

	/**
	 * Focuses the search box and selects its text, so that new input replaces the old query.
	 */
	protected void selectFilterField() {
		filterText.requestFocus();
		filterText.selectAll();
	}

	/**
	 * Posted 200 ms later on the refresh handler. removeCallbacks for the refresh task does not
	 * cancel it.
	 */
	protected void openFilterKeyboard() {
		watekOdswiezaniaListy.postDelayed(new Runnable() {
			@Override
			public void run() {
				KeyboardOpener.openKeyboard(TowaryListActivity.this, filterText);
			}
		}, 200);
	}

	@SuppressWarnings("deprecation")
	public Adapter getListAdapter() {
		return getListView().getAdapter();
	}

	/**
	 * Created with this activity as its AcceptScan target. It is registered in onResume and
	 * unregistered in onPause.
	 */
	private BroadcastReceiver scannerReceiver = new ScanBroadcastReceiver(this);

	@SuppressWarnings("deprecation")
	protected void onResume() {
		super.onResume();

		// Listens for two scanner broadcast actions, so that scans reach acceptScan only while the
		// screen is in the foreground.
		IntentFilter filter = new IntentFilter();
		filter.addAction("device.scanner.EVENT");
		filter.addAction("com.honeywell.sample.action.BARCODE_DATA");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			registerReceiver(scannerReceiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			registerReceiver(scannerReceiver, filter);
		}
		// The scanner is claimed here and released in onPause, matching the receiver's lifetime.
		ScannerHelper.claimScanner(this);
	}

	@SuppressWarnings("deprecation")
	protected void onPause() {
		super.onPause();
		unregisterReceiver(scannerReceiver);
		ScannerHelper.releaseScanner(this);
	}

	/*
	 * Obsluga zeskanowanego kodu kreskowego (EAN/GTIN)
	 */
	@Override
	public void acceptScan(String kod, TrackAndTrace.TrackAndTraceResult result) {
		// For bundle codes the GTIN replaces the raw code, and a leading zero is dropped.
		// "05901234123457" becomes "5901234123457".
		if ( result != null && result.getType() == TrackAndTrace.CodeType.BUNDLE_CODE ) {
			String gtin = result.getGtin();
			if ( gtin != null && gtin.startsWith("0") ) {
				gtin = gtin.substring(1);
			}
			kod = gtin;
		}
		if ( kod == null ) {
			return;
		}
		// Looks up units by barcode in the kk column, ordered by _id so that the first row is
		// deterministic.
		Cursor cursor = dbh.getDB().query("towar_jm", new String[] {"_id", "id_tow", "jm", "opa", "kk"}, "kk = ?", new String[] { kod.trim() }, null, null, "_id");
		if ( cursor.moveToNext() ) {
			// With one match, the product is opened directly. With several, the code of the first
			// match's product decides among stocked products in this warehouse.
			if ( cursor.moveToNext() ) { //jezeli jest wiecej niz jedno kk szuka po kodzie towaru
				Towar towar = TowarSelectHelper.getTowar(dbh.getDB(), cursor.getLong(1));
				Cursor cursor2 = dbh.getDB().rawQuery("select t._id from stan s, towar t where t._id = s.id_tow and s.magazyn = ? and t.kod=? and s.stan_mag>0", 
						new String[] { magazyn, towar.getKod() });
				if ( cursor2.moveToNext() ) {
					// Several stocked products sharing that code filter the list by "%" + code
					// over all groups. The search box and spinner are not changed.
					if ( cursor2.moveToNext() ) { //jezeli jest wiecej niz jeden towar z tym kodem to filtruje liste po kodzie
						fillList("%" + towar.getKod(), "%");
					} else {
						// Rewinds after the second moveToNext probe so that the single row can be
						// read.
						cursor2.moveToFirst();
						onItemClick(getListView(), null, 0, cursor2.getLong(0));
					}
				}
				cursor2.close();
			} else {
				cursor.moveToFirst();
				// Column 1 is id_tow, so the click receives the product id, not the unit row id.
				onItemClick(getListView(), null, 0, cursor.getLong(1));
			}
		} else {
			// No unit matches the code, and the code is shown to the user.
			Toast.makeText(this, "Nie znaleziono towaru - EAN: " + kod, Toast.LENGTH_LONG).show();
		}
		cursor.close();
	}

	/**
	 * Ustawia listener wybranej pozycji
	 * @param ip listener
	 */
	protected void setISelectedPoz(TowarListCursorAdapter.ISelectedPoz ip) {
		// Requires the adapter, which exists only after the first load has finished.
		this.adapter.setISelectedPoz(ip);
	}
	
	/**
	 * Sprawdza czy to tablet
	 */
	private boolean isTablet() {
		boolean b;
		try {
			// Sizes 3 and 4 are Configuration's large and xlarge screen layouts. Any error counts
			// as not a tablet.
			if ( this.getResources().getConfiguration().isLayoutSizeAtLeast(3) ||
					this.getResources().getConfiguration().isLayoutSizeAtLeast(4) ) {
				b = true;
			} else {
				b = false;
			}
		} catch ( Throwable e ) {
			b = false;
		}
		return b;
	}
}
