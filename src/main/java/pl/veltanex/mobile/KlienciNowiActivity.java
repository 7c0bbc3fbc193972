/*
 * Lists the "new customer" records and lets the user filter, add, edit, delete or order for them.
 * Each filter change posts a delayed refresh, which starts a KlientFillListTask; that task queries
 * klient_nowy off the main thread and swaps the resulting cursor into the adapter. How long the
 * last query took decides whether the next load shows a progress dialog. Tapping a row opens a
 * quick-action popup whose chosen action works on the row id saved at tap time.
 */
package pl.veltanex.mobile;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import java.util.ArrayList;

import me.piruin.quickaction.ActionItem;
import me.piruin.quickaction.QuickAction;

import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.Params;
import pl.veltanex.mobile.tools.PreferencesHelper;
import pl.veltanex.mobile.tools.SQLitePLSearchFix;

public class KlienciNowiActivity extends ListActivity {
	private static final int ID_ZAMOW = 1000;
	private static final int ID_EDIT = 1001;
	private static final int ID_DEL = 1002;

	/**
	 * Threshold in milliseconds: a load shows a progress dialog only if the previous load took
	 * longer than this.
	 */
	private static final int LONG_PROCESSING_TIME = 200;

	private SimpleCursorAdapter adapter;
	private Cursor cursor = null;
	private long currentProcessingTime;
	/**
	 * Starts above LONG_PROCESSING_TIME (201 > 200), so the first load always shows the dialog;
	 * after that it holds the last measured query time.
	 */
	private long processingTime = 201;
	/**
	 * Stays false until the first load finishes, so text changes before then post refreshes that
	 * do nothing.
	 */
	private boolean filterEnabled = false;
	
	private String filtr;
	private String magazyn;
	
	/**
	 * Zero until the first load completes, after which it is read from preferences.
	 */
	private int filterDelay = 0;
	
	private EditText filterText;
	private DatabaseHelper dbh;
	
	Handler watekOdswiezaniaListy = new Handler();
	private QuickAction mQuickAction;
	private long currentSelectedId;
	private long nowyKliId;

	// odswiezenie listy z opoznieniem po zmianie tekstu filtra
	private TextWatcher filterTextWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			filtr = s.toString();
			watekOdswiezaniaListy.removeCallbacks(zadanieOdswiezenieListy);		
			// Removing the pending refresh first means fast typing yields one query, run
			// filterDelay ms after the last keystroke.
			watekOdswiezaniaListy.postDelayed(zadanieOdswiezenieListy, filterDelay);
		}
		public void afterTextChanged(Editable s) {}
	};
	
	private Runnable zadanieOdswiezenieListy = new Runnable() {
		public void run() {
			if (filterEnabled)
				fillList(filtr);
		}
	};

	private KlientFillListTask klientFillListTask;
	
	public void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.kliencio);

		dbh = DatabaseHelper.getInstance(this);
		
		super.onCreate(savedInstanceState);
		
		magazyn = getIntent().getStringExtra("magazyn");
		adapter = new SimpleCursorAdapter(this, R.layout.klient_row, null, new String[]{"nazwa", "ulica", "nip"},
				new int[]{R.id.klient_row_id_nazwa_klienta, R.id.klient_row_id_adres, R.id.klient_row_id_nip}, 0);
		setListAdapter(adapter);

		filterText = (EditText) findViewById(R.id.search_box);
		filterText.addTextChangedListener(filterTextWatcher);
		filterText.setLongClickable(true);
		filterText.setOnLongClickListener(new View.OnLongClickListener() {
		    @Override
		    public boolean onLongClick(View v) {
		    	// Clearing the text fires the watcher, which reloads the unfiltered list.
		    	filterText.setText("");
		        return true;
		    }
		});
		
		// A fresh start loads the full list at once; on recreation no load starts here, but
		// filtering is enabled so the next text change refreshes.
		if (savedInstanceState == null)
			fillList("");
		else
			filterEnabled = true;
		
		nowyKliId = Params.getParamValue(dbh.getDB(), Params.NOWY_KLI_ID, 0L);
		
		ActionItem edycjaItem = new ActionItem(ID_EDIT,
				"Edycja", R.drawable.pencil);
		ActionItem usunItem = new ActionItem(ID_DEL,
				"Usuń", R.drawable.trash_can);
		
		mQuickAction = new QuickAction(this);
		// The order action is offered only when the NOWY_KLI_ID parameter is positive, since
		// orders are placed under that customer id.
		if (nowyKliId > 0){
			ActionItem zamowienieItem = new ActionItem(ID_ZAMOW,
					"Zamów", R.drawable.truck);
			mQuickAction.addActionItem(zamowienieItem);
		}
		mQuickAction.addActionItem(edycjaItem);		
		mQuickAction.addActionItem(usunItem);
		

		mQuickAction
		.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

			@Override
			public void onItemClick(ActionItem item) {
				// Actions run on currentSelectedId, the id stored by onListItemClick just before
				// the popup was shown.
				onItemClick(item.getActionId());
			}

			public void onItemClick(int actionId) {
				switch (actionId){
				case ID_ZAMOW:
					wprowadzZamowienie(currentSelectedId);
					break;
				case ID_EDIT:
					edycja(currentSelectedId);
					break;
				case ID_DEL:
					usun(currentSelectedId);
					break;
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.klienci_lista_nowych, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_klienci_nowy:
			Intent in = new Intent();
			in.setClass(KlienciNowiActivity.this, KlientNowyActivity.class);
			startActivity(in);
			
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	protected void onListItemClick (ListView l, View v, int position, long id){
		currentSelectedId = id;

		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard so it does not cover the popup anchored to the tapped row.
		mgr.hideSoftInputFromWindow(filterText.getWindowToken(), 0);

		mQuickAction.show(v);
		super.onListItemClick(l, v, position, id);
	}

	protected void usun(final long id) {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... result) {
				DatabaseHelper dbh = DatabaseHelper.getInstance(KlienciNowiActivity.this);
				dbh.beginTransaction();
				// The delete runs between beginTransaction and endTransaction, with setToCommit
				// called before the end; afterwards the list reloads with the current filter.
				dbh.getDB().delete("klient_nowy", "_id = ?", new String[] {Long.toString(id)});
				dbh.setToCommit();
				dbh.endTransaction();
				return null;
			}


			protected void onPostExecute(Void result) {
				fillList(filtr);
			}
		}.execute();
		
	}

	protected void edycja(long id) {
		Intent in = new Intent();
		in.setClass(KlienciNowiActivity.this, KlientNowyActivity.class);
		in.putExtra("nowyKliId", id);
		startActivity(in);
	}

	protected void wprowadzZamowienie(long id) {
		Cursor c = dbh.getDB().query("klient_nowy", new String[]{"nazwa", "nip"}, "_id = ?",new String[]{Long.toString(id)}, null, null, null);
		// If the row is not found, the order comment is just "Klient: ".
		String nazwaKlienta = "";
		try{
			if (c.moveToNext())
				nazwaKlienta = c.getString(0) + " ("+c.getString(1)+")";
			
		}finally{
			c.close();
		}
		Intent in = new Intent();
		in.setClass(KlienciNowiActivity.this, ZamowienieActivity.class);
		in.putExtra("magazyn", magazyn);
		// The order goes to the nowyKliId parameter customer, not the selected row; the row's name
		// and NIP (e.g. "Abc (123)") only go into the comment.
		in.putExtra("id_kli", nowyKliId);
		in.putExtra("komentarz","Klient: "+nazwaKlienta);
		startActivity(in);
		
	}



	protected void onDestroy(){
		filterText.removeTextChangedListener(filterTextWatcher);
		watekOdswiezaniaListy.removeCallbacks(zadanieOdswiezenieListy);

		if (klientFillListTask != null){
			klientFillListTask.cancel(true);
			klientFillListTask = null;
		}

		// Clearing dbh makes any load still in doInBackground return null, which its onPostExecute
		// ignores.
		dbh = null;
		super.onDestroy();
	}

	private void fillList(String filter){
		klientFillListTask = new KlientFillListTask();
		klientFillListTask.execute(filter);
	}

	private class KlientFillListTask extends AsyncTask<String, Integer, CursorArrayPair>{

		private long start;
		private ProgressDialog progressDialog;

		protected void onPreExecute(){
			try{
			
				if (processingTime > LONG_PROCESSING_TIME){
						progressDialog = new ProgressDialog(KlienciNowiActivity.this);
						progressDialog.setMessage("Pobieranie listy klientów");
						progressDialog.setIndeterminate(true);
						progressDialog.show();
					}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			super.onPreExecute();
		}
		protected CursorArrayPair doInBackground(String... sarr) {
			String s = "";
			// A missing argument, null, or the literal text "null" all mean "no filter".
			if (sarr.length == 1 && sarr[0] != null && !sarr[0].equals("null")){
				s = sarr[0];
			}
			if (s.startsWith(" ")){
				// A leading space turns every space into a wildcard: " ab c" becomes "%ab%c", then
				// "%%ab%c%" after wrapping below.
				s = s.replace(" ", "%");
			}
			start = System.currentTimeMillis();
			Log.i("filtr","s:"+sarr[0]);
			if (!isCancelled() && dbh != null ){
				Cursor c;
				// The pattern is matched against name, street, postcode, city and NIP glued into
				// one string, so a match may span fields.
				c = dbh.getDB().rawQuery("select k._id, k.nazwa, k.ulica, k.miasto, k.pna, k.nip "
						+" from klient_nowy k where k.nazwa||k.ulica||k.pna||k.miasto||k.nip like ? order by k.nazwa", new String[]{"%"+SQLitePLSearchFix.fixSearch(s)+"%"});
				return new CursorArrayPair(c,new ArrayList<Long>(0));
				
			}
			return null;
		}
		protected void onPostExecute(CursorArrayPair result){
			if (result == null)
				return;
			Log.d("sql-time","Czas k: "+(System.currentTimeMillis() - start));
			currentProcessingTime = System.currentTimeMillis() - start;
			// The previous cursor is unmanaged and closed before the new one replaces it, so only
			// one stays open.
			if (cursor != null){
				stopManagingCursor(cursor);
				cursor.close();
			}

			cursor = result.cursor;
			startManagingCursor(cursor);
			if (adapter != null) {
				adapter.swapCursor(cursor);
				adapter.notifyDataSetChanged();
			}
			
			super.onPostExecute(result);
			
			filterEnabled = true;
			try{
				// Falls back to 600 ms if the preference cannot be read.
				filterDelay = PreferencesHelper.getFiltrDelay(KlienciNowiActivity.this); 
			}catch (Exception e) {
				filterDelay = 600;
			}
			
			try{
				KlienciNowiActivity.this.getListView().setSelectionAfterHeaderView();
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			try{
				// The dialog is dismissed whenever this task showed one in onPreExecute, since
				// another task may have changed processingTime in the meantime.
				if (progressDialog != null){
					progressDialog.dismiss();
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			// Stored last so the next load can decide on its dialog: a 350 ms query makes the next
			// show one, a 150 ms query does not.
			processingTime = currentProcessingTime;
		}
		
		protected void onCancelled(){
			try{
				if (progressDialog != null){
					progressDialog.dismiss();
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			super.onCancelled();
		}
	}
	
	/**
	 * Holds a cursor and a list of ids; this activity always passes an empty list.
	 */
	class CursorArrayPair{
		public Cursor cursor;
		public ArrayList<Long> array;
		public CursorArrayPair(Cursor cursor, ArrayList<Long> array){
			this.cursor = cursor;
			this.array = array;
		}
	}
	
}
