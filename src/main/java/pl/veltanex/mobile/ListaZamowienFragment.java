/*
 * Lists rows of the zamowienia table whose data lies in a date range, optionally limited to one
 * id_kli, and shows their wart_zl total in a bold footer row. onCreateView sets up the views,
 * quick-action menus and the default range, then calls fillList; fillList starts a
 * ZamowieniaFillListTask that runs the query off the main thread and swaps the new cursor into the
 * adapter. A row tap stores the row id and view in fields, and the shared action listener reads
 * them to view or edit, delete, clone or print that row. The range is kept in two yyyyMMdd
 * integers that survive recreation through onSaveInstanceState and onCreate, and the range dialog
 * reloads the list through onZakresDatDialogClosed.
 */
package pl.veltanex.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import me.piruin.quickaction.ActionItem;
import me.piruin.quickaction.QuickAction;

import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.DokDatabaseHelper;
import pl.veltanex.mobile.db.Params;
import pl.veltanex.mobile.db.adapters.ListaZamowienCursorAdapter;
import pl.veltanex.mobile.db.entities.Klient;
import pl.veltanex.mobile.db.entities.Kliento;
import pl.veltanex.mobile.db.entities.Magaz;
import pl.veltanex.mobile.db.entities.Zamowienie;
import pl.veltanex.mobile.db.helpers.KlientSelectHelper;
import pl.veltanex.mobile.db.helpers.KlientoSelectHelper;
import pl.veltanex.mobile.db.helpers.MagazSelectHelper;
import pl.veltanex.mobile.db.helpers.UserSelectHelper;
import pl.veltanex.mobile.db.helpers.ZamowienieSelectHelper;
import pl.veltanex.mobile.gui.ZakresDatDialog;
import pl.veltanex.mobile.gui.ZakresDatDialogCloseCallback;
import pl.veltanex.mobile.printing.Print;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.PreferencesHelper;
import pl.veltanex.mobile.tools.SimpleTextCipher;
import pl.veltanex.mobile.tools.conv.NumberUtil;

public class ListaZamowienFragment extends ListFragment implements ZakresDatDialogCloseCallback {
	
    /**
     * Threshold in milliseconds: a progress dialog is shown for a reload only when the previous
     * query took longer than this.
     */
    private static final int LONG_PROCESSING_TIME = 200;

    /**
     * Bound to "id_kli like ?"; the default "%" matches every non-null id_kli, while a plain
     * number with no wildcard matches only that id.
     */
    private String idKliFilter = "%";

    private DokDatabaseHelper dbh;
    
    /**
     * Cursor currently shown by the adapter; each fill task closes it before storing its own
     * result here.
     */
    private Cursor cursor = null;
    private ListaZamowienCursorAdapter adapter;

    /**
     * Set by onListItemClick and read later by the quick-action listener, so an action always
     * targets the last tapped row.
     */
    private long currentSelectedId;
    private View currentSelectedView;
    
    private QuickAction mQuickActionPodglad;
    private QuickAction mQuickActionEdycja;

    /**
     * Action ids handed to the QuickAction items and dispatched in
     * quickActionOnActionItemClickListener.
     */
    private static final int ID_EDIT = 2001;
    private static final int ID_DEL = 2002;
    private static final int ID_CLONE = 2003;
    private static final int ID_PRINT = 2004;
    
    private ZamowieniaFillListTask zamowieniaFillListTask;
    /**
     * Starts one above the threshold so the first load always shows the progress dialog.
     */
    private long processingTime = LONG_PROCESSING_TIME + 1;
    
    private TextView textViewOkres;
    private ImageButton btnOkres;
	private TextView textWartosc;
    /**
     * Dates stored as yyyyMMdd integers, so comparing them as numbers follows calendar order, as
     * does the "data >= ? and data <= ?" filter.
     */
    private int filtrDataOd;
    private int filtrDataDo;
    private View listFooterView;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.lista_zamowien, null);
		
		textViewOkres = (TextView) view.findViewById(R.id.lista_zamowien_id_textview_okres);
		
		btnOkres = (ImageButton) view.findViewById(R.id.lista_zamowien_id_button_okres);
		btnOkres.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog opens on the current range and reports the chosen one back through
				// onZakresDatDialogClosed.
				new ZakresDatDialog(getActivity(), ListaZamowienFragment.this, filtrDataOd, filtrDataDo).getDialog().show();
			}
		});
		

        @SuppressLint("SimpleDateFormat")
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

		
		// When an id_kli argument is given the list is limited to that single id_kli; -1 or no
		// arguments keep the "%" filter.
		Bundle args = getArguments();
		if(args != null){
			long idKli = args.getLong("id_kli", -1);
			if(idKli != -1){
				idKliFilter = Long.toString(idKli);
			}
		}
		
		// Footer row reusing the plan_row layout; its description view is hidden and its value
		// view becomes textWartosc, which pokazSume fills.
		listFooterView = inflater.inflate(R.layout.plan_row, null);
		listFooterView.setPadding(10, 7, 10, 7);
		
		TextView tv_nazwa = (TextView) listFooterView.findViewById(R.id.plan_row_id_nazwa_planu);
		TextView tv_wart = textWartosc = (TextView) listFooterView.findViewById(R.id.plan_row_id_wartosc);
		listFooterView.findViewById(R.id.plan_row_id_opis).setVisibility(View.GONE);
		
		tv_nazwa.setText("Łącznie:");
		tv_nazwa.setTypeface(Typeface.DEFAULT_BOLD);
		tv_wart.setTypeface(Typeface.DEFAULT_BOLD);
		
		
        dbh = new DokDatabaseHelper(getActivity(), true, false);
        

		// The view and edit items share ID_EDIT, so both open ZamowienieViewEditActivity; the menu
		// they sit in only changes the label and icon.
		ActionItem itemPodgladEdycji = new ActionItem(ID_EDIT, "Podgląd", R.drawable.truck_zoom);
		ActionItem itemEdycjiPodgladu = new ActionItem(ID_EDIT, "Edycja", R.drawable.truck_pencil);
		ActionItem itemUsun = new ActionItem(ID_DEL, "Usuń", R.drawable.trash_can);
		ActionItem itemKlonuj = new ActionItem(ID_CLONE, "Klonuj", R.drawable.copy2);
		ActionItem itemWydruk = new ActionItem(ID_PRINT, "Wydruk", R.drawable.print);
		
		mQuickActionPodglad = new QuickAction(getActivity());
		mQuickActionPodglad.addActionItem(itemPodgladEdycji);
		mQuickActionPodglad.addActionItem(itemKlonuj);
		// The print item is added to each menu only when UserSelectHelper.isVan is true for this
		// database.
		if(UserSelectHelper.isVan(dbh.getDB())){
			mQuickActionPodglad.addActionItem(itemWydruk);
		}
		
		mQuickActionEdycja = new QuickAction(getActivity());
		mQuickActionEdycja.addActionItem(itemEdycjiPodgladu);
		mQuickActionEdycja.addActionItem(itemUsun);
		mQuickActionEdycja.addActionItem(itemKlonuj);
		if(UserSelectHelper.isVan(dbh.getDB())){
			mQuickActionEdycja.addActionItem(itemWydruk);
		}
		
		mQuickActionPodglad.setOnActionItemClickListener(quickActionOnActionItemClickListener);
		mQuickActionEdycja.setOnActionItemClickListener(quickActionOnActionItemClickListener);
		
		// With no saved state the range defaults to one month back through today; otherwise
		// onCreate has already restored both dates.
		if(savedInstanceState == null){
			
			GregorianCalendar gc = new GregorianCalendar();
			gc.add(Calendar.MONTH, -1);
			filtrDataOd = Integer.parseInt(sdf.format(gc.getTime()));
			filtrDataDo = Integer.parseInt(sdf.format(new Date()));
			
		}

		
		// Loading starts here, before the view is attached; the adapter is set only when the
		// task's onPostExecute runs.
		fillList(filtrDataOd, filtrDataDo);
		
		return view;
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	
		// The footer is added here, before the fill task's onPostExecute sets the adapter.
		getListView().addFooterView(listFooterView);

    	// When hosted inside KlientInfoActivity, the parent's touch listener is put on the list so
    	// touches on the list also reach the parent.
    	Activity parentActivity = getActivity().getParent();
    	if( parentActivity != null && parentActivity instanceof KlientInfoActivity){
    		KlientInfoActivity klientInfoActivity = (KlientInfoActivity) parentActivity;
    		View.OnTouchListener gestureListener = klientInfoActivity.getGestureListener();
    		getListView().setOnTouchListener(gestureListener);
    	}
    	

        super.onViewCreated(view, savedInstanceState);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Both dates are restored only if both keys are present; otherwise the fields keep their
		// values.
		if(savedInstanceState != null){
			
			int tmpDataOd = savedInstanceState.getInt("filtrDataOd", -1);
			int tmpDataDo = savedInstanceState.getInt("filtrDataDo", -1);
			
			if(tmpDataOd != -1 && tmpDataDo != -1 ){
				filtrDataOd = tmpDataOd;
				filtrDataDo = tmpDataDo;
			}
			
		}
		
		super.onCreate(savedInstanceState);
	}

	/**
	 * Column 8 is wart_zl, the ninth column in the select list. Iterating leaves the cursor past
	 * the end, so it is moved back to the first row afterwards. The sum is rounded to 2 decimals
	 * before display, so accumulated double error does not show in the total.
	 */
	private void pokazSume(Cursor cursor) {
		double suma = 0d;
		cursor.moveToPosition(-1);
		while(cursor.moveToNext()){
			suma += cursor.getDouble(8);
		}
		suma = NumberUtil.round(suma,2);
		textWartosc.setText(FormatUtil.doubleToCash(suma)+" zł");
		cursor.moveToFirst();
	}

	@Override
    public void onResume() {
        // Re-runs the existing query on return to this screen so rows changed in other activities
        // show, then recomputes the footer; any exception here is dropped so resume still
        // proceeds.
        try{
            if(cursor != null) {
                cursor.requery();
                pokazSume(cursor);
            }
        }catch(Exception e){
        }

        super.onResume();
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		// Saved for onCreate, which restores the range before onCreateView runs.
		outState.putInt("filtrDataOd", filtrDataOd);
		outState.putInt("filtrDataDo", filtrDataDo);
		
		super.onSaveInstanceState(outState);
	}
	

	
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    	
    	// The footer row reports id -1 through ListView's header/footer wrapping, so tapping the
    	// total does nothing.
    	if(id == -1)
    		return;

    	boolean showPodglad;
    	
    	Zamowienie zamowienie = ZamowienieSelectHelper.getZamowienie(dbh.getDB(), id);
    	
    	// A row already printed or sent gets the menu without delete; otherwise the edit menu with
    	// delete is shown.
    	showPodglad = zamowienie.isWydruk() || zamowienie.isWyslane();
    	
    	currentSelectedId = id;
    	currentSelectedView = v;
    	
    	if(showPodglad){
    		mQuickActionPodglad.show(v);
    	}else{
        	mQuickActionEdycja.show(v);
    	}
    	
    	super.onListItemClick(l, v, position, id);
    }
	
    private QuickAction.OnActionItemClickListener quickActionOnActionItemClickListener = new QuickAction.OnActionItemClickListener(){
    
	    @Override
	    public void onItemClick(ActionItem item) {
	    	onItemClick(item.getActionId());
		}
	    
		// Dispatches on the action id; every branch uses currentSelectedId, so it depends on
		// onListItemClick having run first.
		public void onItemClick(int actionId) {
			
			switch (actionId) {
				case ID_EDIT:
					editPodgladZam(currentSelectedId);
					break;
				case ID_DEL:
					usunZam(currentSelectedId, currentSelectedView);
					break;
				case ID_CLONE:
					klonujZam(currentSelectedId);
					break;
				case ID_PRINT:
					drukujWz(currentSelectedId);
					break;
			}
		}
	};

	protected void drukujWz(long zamId) {
		
		// Reads every piece of data needed for printing in the background; printing itself and
		// marking the row as printed happen in onPostExecute on the main thread.
		AsyncTask<Long, Void, Boolean> at = new AsyncTask<Long, Void, Boolean>(){

			private long zamId;
			private Zamowienie zam;
			private Klient kli;
			private Magaz mag;
			private String user;
			private String imieNazwisko;
			private Print.PrintParams pp;
			private Kliento klio;

			@Override
			protected Boolean doInBackground(Long... params) {
				try{
					// The task keeps its own zamId field because onPostExecute needs it to mark
					// the row.
					zamId = params[0];
					SharedPreferences prefs = getActivity().getSharedPreferences("jfoxmobile-props", Context.MODE_PRIVATE);
					try{
						// A decrypt failure is rethrown as IllegalStateException so the outer
						// catch logs it and returns false, which leads to the error dialog.
						user = SimpleTextCipher.decrypt(prefs.getString("jfm.login", ""));
					}catch(Exception ex){
						throw new IllegalStateException();
					}

					zam = ZamowienieSelectHelper.getZamowienie(dbh.getDB(), zamId);
					kli = KlientSelectHelper.getKlient(dbh.getDB(), zam.getIdKli());
					klio = KlientoSelectHelper.getKlientoIdMio(dbh.getDB(), zam.getIdMio());
					mag = MagazSelectHelper.getMagaz(dbh.getDB(), zam.getMagazyn());
					
					imieNazwisko = UserSelectHelper.getImieNazwisko(dbh.getDB());
					
					// A stored printer address that is null or shorter than 15 characters after
					// trimming is replaced by the "drukarka_fv_bt" preference, which may also be
					// null.
					String adresBt = Params.getParamValue(dbh.getDB(), Params.PRINTER_ESCP_BT, (String) null);
					if( adresBt == null || adresBt.trim().length() < 15){
						adresBt = PreferencesHelper.getPreference(getActivity(), "drukarka_fv_bt", null);
					}
					
					// Defaults to 0 when the parameter is absent; the printer type defaults to
					// null.
					int wierszyPoWydruku = Params.getParamValue(dbh.getDB(), Params.PRINTER_ESCP_WPW, 0);
					String typDrukarki = Params.getParamValue(dbh.getDB(), Params.PRINTER_ESCP_TYP, (String)null);
					
					pp = new Print.PrintParams();
					pp.setAdresBt(adresBt);
					pp.setTypDrukarki(typDrukarki);
					pp.setWierszyPoWydruku(wierszyPoWydruku);
					
				}catch(Exception e){
					Log.e("wz-print", "error", e);
					return false;
				}
				return true;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				
				if(result){
					Print.drukujZAM(getActivity(), pp, mag, kli, klio, zam, user, imieNazwisko);
					// Marked as printed only after Print.drukujZAM returns, and the row then gets
					// the menu without delete on its next tap.
					dbh.setZamWydruk(zamId);
				}else{
					try{
						AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
						b.setMessage("Wystąpił błąd podczas odczytu danych.")
						.setCancelable(false)
						.setPositiveButton("Zamknij", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						AlertDialog ad = b.create();
						ad.show();
					}catch(Exception e){
						Log.e("lista-zam", "blad-dialog", e);
					}
				}
			}
			
		};
		
		at.execute(zamId);
		
	}

	protected void klonujZam(long zamId) {
		Zamowienie zamowienie = ZamowienieSelectHelper.getZamowienie(dbh.getDB(), zamId);
		
		// When the WIZYTY parameter is on and the wizyta table has any row, cloning goes through
		// WizytyActivity.nieplanowanaWizyta and the direct start below is skipped.
		if(Params.isParamValue(dbh.getDB(), Params.WIZYTY, true)){
			
			boolean zalogowanoNaTerminal = false;
			
			// Only the presence of a first row is checked; the cursor is closed in finally even if
			// moveToNext throws.
			Cursor zalogCursor = dbh.getDB().query("wizyta", new String[]{"_id"}, null, null, null, null, null);
			try{
				if(zalogCursor.moveToNext()){
					zalogowanoNaTerminal = true;
				}
			}finally{
				zalogCursor.close();
			}

			if(zalogowanoNaTerminal){
				WizytyActivity.nieplanowanaWizyta(getActivity(), zamowienie.getIdKli(), zamowienie.getIdMio(), zamowienie.getMagazyn(), DatabaseHelper.getInstance(getActivity()), zamId);
				return;
			}
			
		}
		
		
		Intent i = new Intent();
		i.setClass(getActivity(), ZamowienieActivity.class);
		i.putExtra("id_kli", zamowienie.getIdKli());
		// id_mio is only put when it is non-null and positive, so the started activity receives no
		// id_mio extra otherwise.
		if(zamowienie.getIdMio() != null && zamowienie.getIdMio() > 0L)
			i.putExtra("id_mio", (long) zamowienie.getIdMio());
		i.putExtra("magazyn", zamowienie.getMagazyn());
		// The source row id is passed as zam_id_to_clone, which ZamowienieActivity receives
		// alongside the copied id_kli and magazyn.
		i.putExtra("zam_id_to_clone", zamId);
		startActivity(i);
	}
	
	protected void usunZam(final long zamId, final View itemView) {

		Zamowienie zam = ZamowienieSelectHelper.getZamowienie(dbh.getDB(), zamId);
		
		// A row that can no longer be read leaves nothing to delete, so no dialog is shown.
		if(zam == null)
			return;
		
		// Printed or sent rows are refused with an explanatory dialog; the message names whichever
		// of the two flags are set.
		if(zam.isWydruk() || zam.isWyslane()){
			String msgPart = "";
			
			if(zam.isWydruk() && zam.isWyslane()){
				msgPart = "wydrukowane i wyslane do centrali";
			}else if(zam.isWydruk()){
				msgPart = "wydrukowane";
			}else{
				msgPart = "wyslane do centrali";
			}
			
			AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
			b.setMessage("Zamówienie zostało już "+msgPart+". Nie można usunąć !")
			.setCancelable(false)
			.setPositiveButton("Zamknij", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog ad = b.create();
			ad.show();
			
			return;
		}
		
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		b.setMessage("Czy na pewno usunać zamówienie nr: "+zamId+" ?")
		.setTitle("Potwierdź")
		.setCancelable(false)
		.setPositiveButton("Tak", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				try{
					// The slide-out runs for 500 ms; a failure to animate is only logged and does
					// not stop the deletion.
					Animation anim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_out_right);
					anim.setDuration(500);
					itemView.startAnimation(anim);
				}catch(Exception ex){
					Log.e("Zam", "anim", ex);
				}

				// The Handler is created on the main thread inside the click callback, so the
				// deletion and reload below also run on the main thread.
				final Handler handler = new Handler();
				Runnable runnable = new Runnable() {
		        	@Override
		        	public void run() {
		        		dbh.removeZam(zamId);
		        		// The cached entry is dropped as well, so a later
		        		// ZamowienieSelectHelper.getZamowienie for this id does not return the
		        		// deleted row.
		        		ZamowienieSelectHelper.removeFromCache(zamId);
		        		fillList(filtrDataOd, filtrDataDo);
					}
				};
				// The 500 ms delay equals the animation length, so the row finishes sliding out
				// before the list is reloaded.
				handler.postDelayed(runnable, 500);
				
				dialog.dismiss();
			}
		})
		.setNegativeButton("Nie", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog ad = b.create();
		ad.show();
		
	}
	
	protected void editPodgladZam(long id) {
		
		Intent i = new Intent();
		i.setClass(getActivity(), ZamowienieViewEditActivity.class);
		i.putExtra("id_zam", id);
		startActivity(i);
	}

	@Override
	public void onDestroy() {
		// Cancelling makes the task end in onCancelled instead of onPostExecute, which dismisses
		// any progress dialog and skips the cursor swap.
		if(zamowieniaFillListTask != null){
			zamowieniaFillListTask.cancel(true);
			zamowieniaFillListTask = null;
		}
		super.onDestroy();
	}

	private void fillList(int filtrDataOd, int filtrDataDo){

		// The label is built from the fields while the query uses the arguments; every caller
		// passes the field values, so both show the same range.
		textViewOkres.setText("Zakres dat:\n"+FormatUtil.intToDateString(this.filtrDataOd)+" - "+FormatUtil.intToDateString(this.filtrDataDo));

		// Each call starts a new task and overwrites the reference, so onDestroy can cancel only
		// the most recent one.
		zamowieniaFillListTask = new ZamowieniaFillListTask();
		zamowieniaFillListTask.execute(filtrDataOd, filtrDataDo);
	}
	
	@Override
	public void onZakresDatDialogClosed(int filtrDataOd, int filtrDataDo) {

		this.filtrDataOd = filtrDataOd;
		this.filtrDataDo = filtrDataDo;
		
		fillList(filtrDataOd, filtrDataDo);
	}
	
	/**
	 * Runs the list query in the background and, on the main thread, shows the total, swaps the
	 * shown cursor and records how long the query took.
	 */
	private class ZamowieniaFillListTask extends AsyncTask<Integer, Integer, Cursor>{

		private ProgressDialog progressDialog;
		private long currentProcessingTime;

		@Override
		protected void onPreExecute() {
			
			// processingTime holds the previous query's duration, so a quick earlier load skips
			// the dialog for this one.
			if(processingTime > LONG_PROCESSING_TIME){
				try{
					progressDialog = new ProgressDialog(getActivity());
					progressDialog.setMessage("Pobieranie listy zamówień");
					progressDialog.setIndeterminate(true);
					progressDialog.show();
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
			
			super.onPreExecute();
		}
		
		@Override
		protected Cursor doInBackground(Integer... params) {
			
			int filtrDataOd  = params[0];
			int filtrDataDo  = params[1];

			
			long st = System.currentTimeMillis();
			
			// When cancelled, the result is ignored because onCancelled runs in place of
			// onPostExecute, so pokazSume never receives this null.
			if(isCancelled())
				return null;
			// Column order matters: pokazSume reads index 8, which is wart_zl, and the newest rows
			// come first through "order by _id desc".
			Cursor cursor = dbh.getDB().rawQuery(
					"select _id, data, dats, pozycji, id_kli, id_mio, upust, termin, wart_zl, wart_vat, uwaga, czas, spos_zapl, magazyn, dok, label_kli, label_mio, wyslane "
							+ "from zamowienia where data >= ? and data <= ? and id_kli like ? order by _id desc",
					new String[] { Integer.toString(filtrDataOd), Integer.toString(filtrDataDo), idKliFilter });
			Log.d("sql-time","Czas zam: "+(System.currentTimeMillis()-st));
			
			// Measured here but copied to processingTime only in onPostExecute, so the next reload
			// decides on the dialog from it.
			currentProcessingTime = System.currentTimeMillis()-st;
			
			return cursor;
		}
		
		@Override
		protected void onPostExecute(Cursor result) {
			
			pokazSume(result);

			try{
				// The dialog is dismissed whenever this task showed one in onPreExecute, since
				// another task may have changed processingTime in the meantime.
				if(progressDialog != null)
					progressDialog.dismiss();
			}catch(Exception ex){
				ex.printStackTrace();
			}
             
    		processingTime = currentProcessingTime;

        	// The previous cursor is released from the activity's management and closed before it
        	// is replaced.
        	if(ListaZamowienFragment.this.cursor != null){
        		if(getActivity() != null){
        			getActivity().stopManagingCursor(cursor);
        		}
        		ListaZamowienFragment.this.cursor.close();
        	}

        	ListaZamowienFragment.this.cursor = result;

			if(getActivity() == null){ // fragment mógł zostać odłączony od aktywności
				return;
			}
			
        	// The new cursor is managed by the host activity only when the fragment is still
        	// attached; otherwise it is just stored in the field.
        	getActivity().startManagingCursor(cursor);
        	
        	// The adapter is created once; later loads reuse it through changeCursor, which keeps
        	// the footer and list position in place.
        	if(adapter == null){
        		adapter = new ListaZamowienCursorAdapter(getActivity(), cursor);
        		setListAdapter(adapter);
        	}else{
        		adapter.changeCursor(cursor);
        	}
        	

        	adapter.notifyDataSetChanged();
	        
			super.onPostExecute(result);
		}
		
		@Override
		protected void onCancelled() {
			
			try{
				if(progressDialog != null)
					progressDialog.dismiss();
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
			super.onCancelled();
		}
		
	}

}
