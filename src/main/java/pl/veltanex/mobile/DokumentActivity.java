/*
 * Lets a sales rep create one sales document for one client, using local database data, and
 * returns the new document id to the caller. onCreate reads the warehouse, client id and
 * delivery-place id from the intent and loads the client, the client's per-group terms, the credit
 * limit and feature flags. It then builds the four tab views before fillData fills them, because
 * fillData writes into those views and spinners. Positions are kept in the inherited list adapter,
 * and the edit dialog and the product picker change it through callbacks. Saving runs through a
 * fixed chain of checks in zapiszDokument, which ends in one database transaction. The shared
 * fields termin, currentTgp and dostepnyLimit carry state between the spinners, the totals and the
 * save logic.
 */
package pl.veltanex.mobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import me.piruin.quickaction.ActionItem;
import me.piruin.quickaction.QuickAction;

import org.acra.ACRA;
import org.json.JSONException;
import org.json.JSONObject;

import pl.veltanex.mobile.abstractActivities.DokumentAbstractActivity;
import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.DokDatabaseHelper;
import pl.veltanex.mobile.db.Params;
import pl.veltanex.mobile.db.adapters.ListaDokPozArrayAdapter;
import pl.veltanex.mobile.db.adapters.SpinnerListingArrayAdapter;
import pl.veltanex.mobile.db.entities.Dokument;
import pl.veltanex.mobile.db.entities.GenericPozycja;
import pl.veltanex.mobile.db.entities.Klient;
import pl.veltanex.mobile.db.entities.KlientTerm;
import pl.veltanex.mobile.db.entities.Kliento;
import pl.veltanex.mobile.db.entities.Klimag;
import pl.veltanex.mobile.db.entities.Listing;
import pl.veltanex.mobile.db.entities.PdKom;
import pl.veltanex.mobile.db.entities.PodpowiedzCS;
import pl.veltanex.mobile.db.entities.Slownik;
import pl.veltanex.mobile.db.entities.Towar;
import pl.veltanex.mobile.db.helpers.DokumentSelectHelper;
import pl.veltanex.mobile.db.helpers.KlientSelectHelper;
import pl.veltanex.mobile.db.helpers.KlientoSelectHelper;
import pl.veltanex.mobile.db.helpers.ListingSelectHelper;
import pl.veltanex.mobile.db.helpers.MagazSelectHelper;
import pl.veltanex.mobile.db.helpers.MarzaSelectHelper;
import pl.veltanex.mobile.db.helpers.NaleznosciHelper;
import pl.veltanex.mobile.db.helpers.PdKomSelectHelper;
import pl.veltanex.mobile.db.helpers.PodpowiedzCsSelectHelper;
import pl.veltanex.mobile.db.helpers.SlownikSelectHelper;
import pl.veltanex.mobile.db.helpers.TatHelper;
import pl.veltanex.mobile.db.helpers.TowarSelectHelper;
import pl.veltanex.mobile.gui.AddDokPozycjaDialog;
import pl.veltanex.mobile.gui.AddPozycjaDialogCloseCallback;
import pl.veltanex.mobile.gui.CenaUpust;
import pl.veltanex.mobile.gui.TabHostHelper;
import pl.veltanex.mobile.tasks.AmlCheckTask;
import pl.veltanex.mobile.tools.DeviceUuidFactory;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.KontrolaMarzyTool;
import pl.veltanex.mobile.tools.PCSHelper;
import pl.veltanex.mobile.tools.SplitPaymentTool;
import pl.veltanex.mobile.tools.conv.NumberUtil;
import pl.veltanex.mobile.tools.conv.StringUtil;
import pl.veltanex.mobile.tools.docs.DokPozHelper;
import pl.veltanex.mobile.tools.docs.NaglowekWartosci;
import pl.veltanex.mobile.tools.docs.PodliczanieVAT;
import pl.veltanex.mobile.tools.docs.SpinnerItem;
import pl.veltanex.mobile.tools.location.MyLocation;

/**
 * Acts as its own tab-change listener and as the callback that AddDokPozycjaDialog calls after a
 * position opened from edycjaPozycji is closed.
 */
public class DokumentActivity extends DokumentAbstractActivity implements
		TabHost.OnTabChangeListener, AddPozycjaDialogCloseCallback {

	/**
	 * Action ids of the quick-action popup shown on a position row; the popup listener dispatches
	 * on them to edit or delete the remembered row.
	 */
	private static final int ID_POZ_EDIT = 3001;
	private static final int ID_POZ_DEL = 3002;

	/**
	 * Request code for the delivery-place picker; onActivityResult matches it to swap kliento and
	 * idMio.
	 */
	protected static final int MIO_REQUEST_CODE = 8929;

	/**
	 * Document types offered in spinnerDokument, built in fillData from the DOZW_DOK mask, the
	 * client's MM/WZ rights and extra types from Params.
	 */
	private ArrayList<SpinnerItem> docs;
	/**
	 * Payment modes: index 0 is cash "G" and index 1 is term "T". Code throughout relies on these
	 * positions, for example spos.get(1) to enable or disable the term option and selection
	 * position 0 meaning cash.
	 */
	private ArrayList<SpinnerItem> spos;
	private DatabaseHelper dbh;
	private TabHost tabHost;
	private View tab1View;
	private View tab2View;
	private View tab3View;
	private View tab4View;
	private TextView tvKlient;
	private TextView tvMiejsce;
	private TextView tvTerminPlatnosci;
	private Spinner spinnerDokument;
	private Spinner spinnerPlatnosc;
	private Spinner spinnerTermin;
	private Button buttonZapisz;
	private Button buttonAnuluj;
	private Button buttonTat;
	private Spinner spinnerListingi;
	private QuickAction mQuickActionPoz;
	private AddDokPozycjaDialog addPozycjaDialog;

	/**
	 * Set by the list item click and read later by the quick-action handler, so edit and delete
	 * act on the row that opened the popup.
	 */
	private View currentSelectedPozItemView;
	private int currentSelectedPozPosition;

	/**
	 * Result code returned to the caller after a successful save, together with the "docId" extra.
	 */
	public static int RESULT_ZAPISANO = 745;

	/**
	 * Feature flags read once from Params in onCreate; they decide which widgets exist, for
	 * example editTextMarza is only bound when marzaTotal is set.
	 */
	private boolean edycjaTerminu;
	private boolean edycjaUpustu;
	private boolean magFarm;
	private boolean marzaTotal;
	private String secondLineFormat;

	private EditText editTextLiczbaPozycji;
	private EditText editTextUpust;
	private EditText editTextWartoscNetto;
	private EditText editTextWartoscBrutto;
	private EditText editTextMarza;
	private EditText editTextUwagi;
	private EditText editTextTerminPlatnosci;
	private Button buttonZmienTermin;
	private LinearLayout linearLayoutEdycjaTerminu;

	private Klient klient;
	private Kliento kliento;
	private Klimag klimag;
	/**
	 * Warehouse code from the intent; it selects the klimag code and the pharmacy flag, and it is
	 * stored on the saved document.
	 */
	private String magazyn;
	/**
	 * Client id from the intent, -1 when the extra is missing.
	 */
	private long idKli;
	/**
	 * Delivery-place id, -1 when absent; the code treats values above 0 as "a delivery place is
	 * chosen", and the MIO picker result can replace it.
	 */
	private long idMio;
	/**
	 * Creation time of this screen; the AML check uses it negated as a temporary document id
	 * because the real id does not exist yet.
	 */
	private long czas = System.currentTimeMillis();
	/**
	 * Payment term in days from the last setTerminPlatnosci run; 0 means cash.
	 */
	private int termin;

	/**
	 * Margin value in currency (sales minus purchase) from the last recountTotal; the save checks
	 * it against MINIMALNA_WCM, and it is only updated while editTextMarza exists.
	 */
	private double currentWcm ;

	/**
	 * Available credit: current limit plus saldo minus the saldo correction of unsent documents,
	 * rounded to 2 places. Example: limit 1000, saldo -200, correction 50 gives 750. Term
	 * documents whose gross exceeds it are rejected.
	 */
	private double dostepnyLimit;


	/**
	 * Overdue receivables summary, loaded only on a fresh start when ZAM_INFO_NAL is on; fillData
	 * shows infoNaleznosci from it.
	 */
	private NaleznosciHelper.NaleznosciInfo nalInfo;


	/**
	 * True when the activity is recreated from saved state; it suppresses the one-time info
	 * dialogs so they do not reappear after rotation.
	 */
	private boolean restoredState = false;

	private MyLocation myLocation = null;
	private Location currentLocation = null;

	/**
	 * Gross value that the AML service last accepted; saving again with the same gross skips a new
	 * AML call.
	 */
	private double amlAccept = 0.d;
	
	/**
	 * Per-group payment terms of the client, loaded only when VAN_WIELE_TERMINOW is on; null
	 * otherwise, which hides the term spinner.
	 */
	private List<KlientTerm> terminy=null;
	private ListView lv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Must be set before fillData runs, because fillData and the nalInfo load both test it.
		if (savedInstanceState!=null) {
			restoredState=true;
		}
		
		// Ladowanie podpowiedzi w tle
		new AsyncTask<Void, Void, Void> () {

			@Override
			protected Void doInBackground(Void... params) {
				// Runs off the UI thread and fills the inherited podpowiedziCS, which the save
				// hints and the product picker use later.
				DatabaseHelper dbh = DatabaseHelper.getInstance(DokumentActivity.this);
				podpowiedziCS = PodpowiedzCsSelectHelper.getPodpowiedziCS(dbh.getDB());
				return null;
			}
			
		}.execute();
		
		// Location failures are only logged, so a document can still be created; currentLocation
		// then stays null and the save stores " " as its location.
		try {
			myLocation = new MyLocation();
			myLocation.getLocation(this, new MyLocation.LocationResult() {
				
				@Override
				public void updateLocation(Location loc, boolean provider) {
					try {
						if (loc!=null) {
							Log.i("LOC", "lat: " + loc.getLatitude() +" long: " + loc.getLongitude() + " " + loc.getAccuracy());
						}
						currentLocation=loc;
					}
					catch (Exception e) {
						Log.e("LOC", "?", e);
					}
				}
			});
		}
		catch (Exception e) {
			Log.d("LOC", "?", e);
		}

		// Missing ids default to -1, which later code reads as "no client" (fillData shows an
		// error) or "no delivery place".
		magazyn = getIntent().getStringExtra("magazyn");
		idKli = getIntent().getLongExtra("id_kli", -1L);
		idMio = getIntent().getLongExtra("id_mio", -1L);

        long czasStart = System.currentTimeMillis();
		
		dbh = DatabaseHelper.getInstance(this);

        // A document dated earlier than the newest stored one is refused. setContentView and
        // super.onCreate are still called first because Android requires super.onCreate from every
        // onCreate before the activity may finish.
        if (DokumentSelectHelper.getMaxData(dbh.getDB()) > getDataDokumentu()) {
            setContentView(R.layout.dokument);
            super.onCreate(savedInstanceState);
            Toast.makeText(this, "BŁĄD !!\nSą już późniejsze dokumenty...", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

		// Edit and delete entries for the position popup; the variable names do not match their
		// roles.
		ActionItem nextItem	= new ActionItem(ID_POZ_EDIT, "Zmień", R.drawable.pencil);
		ActionItem prevItem	= new ActionItem(ID_POZ_DEL, "Usuń", R.drawable.trash_can);
		
		mQuickActionPoz = new QuickAction(this);
		mQuickActionPoz.addActionItem(nextItem);
		mQuickActionPoz.addActionItem(prevItem);
		// The interface method forwards to the int overload, which switches on the action id;
		// delete also passes the remembered row view so it can be animated out.
		mQuickActionPoz.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(ActionItem item) {
				onItemClick(item.getActionId());
			}
			// ID_POZ_DEL is the last case, so falling out of the switch needs no break.
			public void onItemClick(int actionId) {
				switch (actionId) {
					case ID_POZ_EDIT:
					{
						edycjaPozycji(currentSelectedPozPosition);
					}
					break;

					case ID_POZ_DEL:
					{
						usunieciePozycji(currentSelectedPozPosition, currentSelectedPozItemView);
					}
				}
			}
		});
		
		
		// These Params and flags must be loaded before the tab views are built, because
		// createTab1View and createTab4View read them.
		magFarm = MagazSelectHelper.isMagFarm(dbh.getDB(), magazyn);
		secondLineFormat = Params.getParamValue(dbh.getDB(), Params.TOWAR_FORMAT_DRUGIEJ_LINII, "{0} / {1} / {2}");
		edycjaTerminu = Params.isParamValue(dbh.getDB(), Params.EDYCJA_TERMINU, false);
		edycjaUpustu = Params.isParamValue(dbh.getDB(), Params.EDYCJA_UPUSTU, false);
		marzaTotal = Params.isParamValue(dbh.getDB(), Params.PODGLAD_MARZY_TOTAL, false);

		// May return null; fillData then shows a blocking error dialog and finishes.
		klient = KlientSelectHelper.getKlient(dbh.getDB(), idKli);
		
		// terminy must be loaded before createTab1View, which builds the term spinner only when
		// the list is not empty.
		if (Params.isParamValue(dbh.getDB(), Params.VAN_WIELE_TERMINOW, false)) {
			terminy=KlientSelectHelper.getKlientTerm(dbh.getDB(), idKli);
		}
		

		// The client's warehouse-specific record is looked up through the klimag code of the
		// current warehouse and the pharmacy flag.
		String klimagCode = MagazSelectHelper.getMagaz(dbh.getDB(), magazyn).getMagKlimag();
		klimag = KlientSelectHelper.getKlimag(dbh.getDB(), idKli, klimagCode, magFarm);
		// Computed only for a known client, so a missing client leaves the limit at 0;
		// onActivityResult repeats this formula after the receivables screen returns.
		if (klient != null) {
			dostepnyLimit = klient.getCurrentLimit() + klient.getSaldoOd()
					- DokumentSelectHelper.getKorektaSalda(dbh.getDB(), idKli);
			dostepnyLimit = NumberUtil.round(dostepnyLimit, 2);
		}

		// kliento is loaded only for a positive idMio; code that uses kliento checks idMio first.
		if (idMio > 0)
			kliento = KlientoSelectHelper.getKlientoIdMio(dbh.getDB(), idMio);
		
		// Skipped on restore so the overdue dialog is not shown twice.
		if (!restoredState && Params.isParamValue(dbh.getDB(), Params.ZAM_INFO_NAL, false))
			nalInfo = NaleznosciHelper.isPrzeterminowaneNal(dbh.getDB(), idKli, idMio);
		
		Log.i("czytanie db", "CZAS:  " + (System.currentTimeMillis() - czasStart));

		// The content view must exist before the tab host lookup below; super.onCreate is called
		// after it.
		setContentView(R.layout.dokument);
		super.onCreate(savedInstanceState);
		
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setOnTabChangedListener(this);

		// Views are built before fillData because fillData writes to tvKlient, the spinners and
		// the term field created here; createTab2View also sets lv, which is used below.
		tab1View = createTab1View();
		tab2View = createTab2View();
		tab3View = createTab3View();
		tab4View = createTab4View();

		// May show a blocking error and finish for a missing or blocked client, but tabs are still
		// added afterwards.
		fillData();

		// All four tabs share tabFactory, which returns the prebuilt view for each tag, so the
		// views keep their state while the user switches tabs.
		tabHost.addTab(tabHost.newTabSpec("Tab1").setIndicator("Nagłówek")
				.setContent(tabFactory));
		tabHost.addTab(tabHost.newTabSpec("Tab2").setIndicator("Pozycje")
				.setContent(tabFactory));
		tabHost.addTab(tabHost.newTabSpec("Tab3").setIndicator("Negocjator")
				.setContent(tabFactory));
		tabHost.addTab(tabHost.newTabSpec("Tab4").setIndicator("Podsumowanie")
				.setContent(tabFactory));

		TabHostHelper.styleTab(tabHost);
		
		// The inherited gesture listener is attached to every tab body; for the positions tab it
		// goes on the list itself.
		tab1View.setOnTouchListener(gestureListener);
		lv.setOnTouchListener(gestureListener);
		tab3View.setOnTouchListener(gestureListener);
		tab4View.setOnTouchListener(gestureListener);
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The delivery-place change entry is only offered when the document already has a delivery
		// place.
		if (getIdMio()>0)
			menu.add("Zmiana miejsca dostawy");
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Matched by title text, so this string must stay identical to the one added in
		// onCreateOptionsMenu. The method returns true whatever item was chosen.
		if ("Zmiana miejsca dostawy".equals(item.getTitle())) {
			Intent i = new Intent();
			i.setClass(this, KlientMiejscaOdbioruSelectSurveyActivity.class);
			i.putExtra("magazyn", getMagazyn());
			i.putExtra("id_kli", getIdKli());
			startActivityForResult(i, MIO_REQUEST_CODE);
		}
		super.onOptionsItemSelected(item);
		return true;
	}
	
	
	
	/**
	 * Fills the header and the spinners from the loaded client, picks default document type and
	 * payment, then shows the one-time info dialogs. It stops early, with a dialog that finishes
	 * the activity, when the client is missing or blocked.
	 */
	private void fillData() {
		
		
		// The dialog cannot be cancelled, and its button finishes the activity; the return leaves
		// the spinners without adapters.
		if (klient == null) {
			AlertDialog.Builder builderDialog = new AlertDialog.Builder(this);
			builderDialog
					.setMessage(
							"Nie można utworzyć dokumentu.\nKlienta nie znaleziono w bazie danych.")
					.setTitle("Błąd !")
					.setCancelable(false)
					.setNeutralButton("Zamknij",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
									DokumentActivity.this.finish();
								}
							}).create().show();
			return;
		}

		// A client blocked with "Y" gets the same blocking treatment, with the saldo shown in the
		// message.
		if (klient.getBlokada().equalsIgnoreCase("Y")) {
			AlertDialog.Builder builderDialog = new AlertDialog.Builder(this);
			builderDialog
					.setMessage(
							"Nie można utworzyć dokumentu.\n"
									+ "Sprzedaż dla tego klienta została zablokowana przez centralę.\nSaldo: "
									+ FormatUtil
											.doubleToCash(klient.getSaldoOd())
									+ " zł").setTitle("Blokada !")
					.setCancelable(false)
					.setNeutralButton("Zamknij",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
									DokumentActivity.this.finish();
								}
							}).create().show();
			return;
		}
		
		

		
		// Klient
		tvKlient.setText("Klient: " + klient.getNazwisko() + " ("
				+ klient.getNip() + ")");
		
		// Relies on kliento having been found for a positive idMio.
		if (idMio>0) {
			tvMiejsce.setText("Miejsce: " + kliento.getNazwisko() + ", " + kliento.getUlica() + ", " + kliento.getPna() + " " + kliento.getMiasto());
		}
		else {
			tvMiejsce.setVisibility(View.INVISIBLE);
		}
		tvKlient.setOnLongClickListener(klientMioOnLongClickListener);
		tvMiejsce.setOnLongClickListener(klientMioOnLongClickListener);

		// Dokumenty
		if (editTextTerminPlatnosci!=null) {
			// The editable term field is prefilled with the client's default term before
			// setTerminPlatnosci reads it.
			editTextTerminPlatnosci.setText(Integer.toString(klient.getTermin()));
		}
		// Updates the term label early; the final term is decided further down, once the payment
		// spinner has its adapter.
		setTerminPlatnosci();
		// Dokument
		docs = new ArrayList<SpinnerItem>();
		// Letters in the mask enable types: "F" invoice, "P" receipt, "W" WZ. Example: the mask
		// "FW" hides the receipt, and WZ still needs the client's WZ flag and a term allowed.
		String docs_mask = Params.getParamValue(dbh.getDB(), Params.DOZW_DOK, "FPW"); 
		if (docs_mask.contains("F"))
			docs.add(new SpinnerItem("F", "Faktura"));
		if (docs_mask.contains("P"))
			docs.add(new SpinnerItem("P", "Paragon"));
		spos = new ArrayList<SpinnerItem>();
		spos.add(new SpinnerItem("G", "Gotówka"));
		spos.add(new SpinnerItem("T", "Termin"));
		
		boolean addWZ = false;

		// MM is added when the client's symbol is "MM" and a term is allowed; otherwise WZ is
		// added for WZ-enabled clients. addWZ records that one of them was added, so the
		// preselection below can use it.
		if (this.klient.getSymbol_o().equals("MM") && isTerminDozwolony(this.klient)) {
			docs.add(new SpinnerItem("M", "MM"));
			addWZ = true;
		}
		else if (this.klient.getWz().equalsIgnoreCase("Y") && isTerminDozwolony(this.klient)) {
			if (docs_mask.contains("W")) {
				docs.add(new SpinnerItem("W", "WZ"));
				addWZ = true;
			}
		}
		
		// Extra document types from Params go after the built-in ones, so index 0 stays the first
		// built-in type when any is allowed.
		docs.addAll(Params.getDocsSprz(dbh.getDB()));

		spinnerDokument.setAdapter(new ArrayAdapter<SpinnerItem>(this,
				R.layout.spinner_row, R.id.spinner_row_id_text, docs));
		
		// Items are enabled per SpinnerItem flag; areAllItemsEnabled returns false so the list
		// asks isEnabled for each row and greys out a disabled term option.
		spinnerPlatnosc.setAdapter(new ArrayAdapter<SpinnerItem>(this, R.layout.spinner_row, R.id.spinner_row_id_text, spos) {

			@Override
			public boolean isEnabled(int position) {
				return getItem(position).isEnabled();
			}

			@Override
			public boolean areAllItemsEnabled() {
				return false;
			}
		});
		
		// A "<P>" client is forced to receipts with the term option off. "WZ" and "MM" are
		// preselected only if they were added above, and MM also locks both spinners.
		if (this.klient.getSymbol_o().equals("<P>")) {
			spinnerDokument.setSelection(getDokSpinnerIdx(spinnerDokument, "P"));
			spos.get(1).setEnabled(false);
		}
		else if (this.klient.getSymbol_o().equals("WZ") && addWZ) {
			spinnerDokument.setSelection(getDokSpinnerIdx(spinnerDokument, "W"));
		}
		else if (this.klient.getSymbol_o().equals("MM") && addWZ) {
			spinnerDokument.setSelection(getDokSpinnerIdx(spinnerDokument, "M"));
			spinnerDokument.setEnabled(false);
			spinnerPlatnosc.setEnabled(false);
		}
		else {
			spinnerDokument.setSelection(0);	
		}
		
		// With no term right, or a default term of 0, the term option is disabled, termin becomes
		// 0 and the editable term field is made read-only with 0 shown.
		boolean ts=isTerminDozwolony(klient);

		if (!ts || klient.getTermin()==0) {
			spos.get(1).setEnabled(false);
			termin=0;
			
			if (editTextTerminPlatnosci!=null) {
				editTextTerminPlatnosci.setText("0");
				editTextTerminPlatnosci.setKeyListener(null);
				editTextTerminPlatnosci.setFocusable(false);
				editTextTerminPlatnosci.setFocusableInTouchMode(false);
				editTextTerminPlatnosci.setClickable(false);
			}
		}
		else {
			spinnerPlatnosc.setSelection(1);
		}

		
		
		// This second decision overrides the selection above: term is kept only when the option is
		// enabled and setTerminPlatnosci gives more than 0 days, otherwise cash.
		if (spos.get(1).isEnabled() && (setTerminPlatnosci() > 0)) {
			spinnerPlatnosc.setSelection(1);
		}
		else {
			spinnerPlatnosc.setSelection(0);
		}

		// The info dialogs below are skipped on restore. They are shown one after another without
		// waiting, so several can be stacked, with the last one on top.
		if (!restoredState && (nalInfo != null)
				&& (nalInfo.getIlePrzeterminowanych() > 0)
				&& (nalInfo.getWartoscPrzeterminowanych() > 0.01d)) {
			infoNaleznosci();
		}
		if (!restoredState)
			infoCdPmp();
		
		// The licence reminder text is looked up for the client and delivery place, and a blank
		// text shows nothing.
		String komKoncesja = KlientSelectHelper.getKlientKonMsg(dbh.getDB(), idKli, idMio);
		if (!restoredState && komKoncesja != null && komKoncesja.trim().length() > 0) {
			infoKoncesja(komKoncesja);
		}
		
		// A value other than " " means the payment form was switched; infoCovid explains the "G>P"
		// and "P>G" cases.
		if (!restoredState && ! " ".equals(klient.getkGot2Prz())) {
			infoCovid(klient.getkGot2Prz());
		}
		
	}

	/**
	 * Reminder dialog that cannot be cancelled; "Pokaż" closes it and calls the inherited openKli.
	 */
	private void infoKoncesja(final String komKoncesja) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(komKoncesja)
			.setTitle("Koncesja - przypomnienie !").setCancelable(false)
			.setPositiveButton("Pokaż", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					openKli(false, false, 0);
				}
			})
			.setNegativeButton("Zignoruj", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			}).create().show();
	}

	/**
	 * The message depends on the switch code: "G>P" is cash to transfer and "P>G" the reverse; any
	 * other code shows an empty message.
	 */
	private void infoCovid(final String caseCovid) {
		
		String komunikat = "";
		if ("G>P".equals(caseCovid))
			komunikat = "W związku ze wprowadzeniem czerwonej strefy Covid została zmieniona forma płatności z gotówki na przelew.\nPoinformuj o tym klienta.";
		else if ("P>G".equals(caseCovid))
			komunikat = "W związku z wycofaniem czerwonej strefy Covid została zmieniona forma płatności z przelewu na gotówkę.\nPoinformuj o tym klienta.";
		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(komunikat)
			.setTitle("Powiadomienie").setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					// Only the cash-to-transfer case asks the rep for the client's answer
					// afterwards.
					if ("G>P".equals(caseCovid))
						odpCovid(caseCovid);
				}
			}).create().show();
	}
	
	/**
	 * Asks whether the client agreed and for a remark, then stores an "ecs_covid19" event.
	 * "Cofnij" reopens infoCovid, so the rep cannot leave without answering.
	 */
	private void odpCovid(final String caseCovid) {
		final LayoutInflater factory = (LayoutInflater) 
	    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    final View grab_view = factory.inflate(R.layout.covid_odp, null);
	    final RadioButton rb = (RadioButton) grab_view.findViewById(R.id.radioYes);
	    final EditText txUwagi = (EditText) grab_view.findViewById(R.id.editText_uwagi);
	    
        AlertDialog.Builder builder = new AlertDialog.Builder(DokumentActivity.this);
        builder.setCancelable(false);
        builder.setView(grab_view);
        builder.setPositiveButton("Zapisz", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                boolean isGot = rb.isChecked();
                
                String strUwagi = txUwagi.getText().toString();
    			// Pipes are replaced because "|" separates the event fields. Example: id 12, no
    			// place, yes, remark "a|b" gives "12|-1|true|a b|" plus the time in milliseconds.
    			if (strUwagi != null) {
    				strUwagi = strUwagi.replace('|', ' ');
    			}
                
    			DokDatabaseHelper.saveEvent(
    					DokumentActivity.this,
    					"ecs_covid19",
    					""
    						+ idKli + "|"
    					+ idMio + "|"
    					+ isGot + "|"
    					+ strUwagi + "|"
    						+ System.currentTimeMillis());
    			
            }
        });
        builder.setNegativeButton("Cofnij", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                infoCovid(caseCovid);
            }
        });
		builder.create().show();
	}

	/**
	 * Shows overdue receivables with instructions graded by days overdue, then records the rep's
	 * answer as an "ecs_windykacja" event or asks for a reason.
	 */
	@Override
	public void infoNaleznosci() {
		
		// The per-location part is appended only when delivery-place data exists, either as its
		// own count and value or as a "none overdue here" line.
		NaleznosciHelper.NaleznosciInfo d= nalInfo.getNalInfoMio();
		String d1="";
		
		if (d!=null) {
			if (d.getIlePrzeterminowanych() > 0) {
				d1="\nZ czego "+d.getIlePrzeterminowanych()+" na " + FormatUtil.doubleToCash(d.getWartoscPrzeterminowanych()) + " zł z bieżacej lokalizacji.";
			}
			else
				d1="\n\nBrak przeterminowanych należności dla tej lokalizacji.";
		}
		String msg2="";
		final String msg="Kontrahent ma "+nalInfo.getIlePrzeterminowanych()+" przeterminowanych należności na: "+ FormatUtil.doubleToCash(nalInfo.getWartoscPrzeterminowanych())+" zł "  + d1;
		String kat="?";
		// Days overdue choose the category: 1–7 A, 8–14 B, 15–30 C, 31 and more D. Zero or less
		// keeps "?" and adds no instructions.
		int npt=nalInfo.getDniPrzeterminowania();
		String ptw="Potwierdzam podjęcie\ndziałań windykacyjnych";
		final boolean wZakresieDzialan =npt>0;
		
		if (npt>0 && npt < 8) {
			kat="A";
			msg2="\n\nPoinformuj klienta o zadłużeniu. Podejmij próbę nakłonienia go do spłaty. Uświadom konsekwencję braku zapłaty w postaci systemowej blokady sprzedaży kredytowej (w 8 dniu przeterminowania)." ;
			ptw="Wykonano";
		} else if (npt>=8 && npt < 15) {
			kat="B";
			msg2="\n\nPoinformuj klienta o zadłużeniu. Aby przekonać go do bezzwłocznej spłaty całego długu, obiecaj odblokowanie sprzedaży kredytowej. Uprzedź, że w przypadku braku spłaty zostanie wysłane wezwanie, co zgodnie z polskim prawem będzie kosztować 40 euro, wyrażone w złotówkach. Jeżeli dłużnik wykazuje wolę spłaty, to pobierz od niego pieniądze. Jeżeli dłużnik nie jest w stanie zapłacić od razu, to zaproponuj dłużnikowi podpisanie ugody i spłatę zaległości metodą nadpłat.";
		} else if (npt>=15 && npt < 31) {
			kat="C";
			msg2="\n\nPoinformuj klienta o zadłużeniu. Aby przekonać go do bezzwłocznej spłaty całego długu, obiecaj anulowanie opłaty w wysokości 40E oraz odblokowanie sprzedaży kredytowej. Uprzedź, że w przypadku braku spłaty sprawa trafi do Działu Windykacji, który naliczy niezapłacone odsetki za 2 lata. Jeżeli dłużnik wykazuje wolę spłaty, to pobierz od niego pieniądze. Jeżeli dłużnik nie jest w stanie zapłacić od razu, to zaproponuj dłużnikowi podpisanie ugody i spłatę zaległości metodą nadpłat.";
		} else if (npt>=31) {
			kat="D";
			msg2="\n\nPoinformuj klienta o zadłużeniu. Podejmij próbę nakłonienia go do spłaty całego długu lub podpisania porozumienia i spłaty w ratach. Do perswazji używaj zarówno konsekwencji wynikających z braku zapłaty jak i korzyści z ich uniknięcia w przypadku zapłaty. Te konsekwencje to w zależności od wcześniej już podjętych działań: koszty windykacji 40E (w złotówkach), odsetki za dwa lata, zgłoszenie do Krajowego Rejestru Długów, postępowanie sądowe, działania i koszty komornicze.";
		}
		
		final String kat2=kat;
		final int dni=npt;
		
		new AlertDialog.Builder(this)
				.setMessage(msg + msg2)
				.setTitle("Uwaga ! ")
				.setCancelable(false)
				.setPositiveButton(ptw, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						// From 8 days on, the confirmation goes to the inherited ecsCzyWplata;
						// below that the event is written here with the category field fixed to
						// "A" and code 8.
						if (dni>=8) {
							ecsCzyWplata(true,wZakresieDzialan, dni);
						} else {
							// Payload example: client 12 and 5 days gives "12|A|5|8|Tak|" plus the
							// time in milliseconds.
							DokDatabaseHelper.saveEvent(
									DokumentActivity.this, 
									"ecs_windykacja", "" + 
									idKli + "|" + 
									"A|" + 
									dni + "|" + 
									"8|" + // podjeto dzialania windykacyjne
									"Tak|" + 
									System.currentTimeMillis());
						}
					}
				}).setNegativeButton("Działania windykacyjne\nnie zostały zrealizowane", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						listaOdpowiedziIgnoruj(kat2, dni);
					}
				}).create().show();
	}
	
	/**
	 * Lets the rep pick a reason from dictionary "W" for not acting on the debt and records it
	 * with code 10.
	 */
	protected void listaOdpowiedziIgnoruj(final String kat, final int dni) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle("Wskaż powód:");
		b.setCancelable(true);
		
		List<Slownik> slowIgnoruj = SlownikSelectHelper.getSlownik(dbh.getDB(), "W");
		final List<String> arrayPowody = new ArrayList<String>();
		for (Slownik s : slowIgnoruj) {
			arrayPowody.add(s.getOpis());
		}
		
		b.setItems(arrayPowody.toArray(new String[] {}), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The index is stored 1-based with the text. Example: the second entry "brak
				// czasu" gives "2#brak czasu".
				String impreza = arrayPowody.get(which);
				
				DokDatabaseHelper.saveEvent(
						DokumentActivity.this, 
						"ecs_windykacja", "" + 
						idKli + "|" + 
						kat + "|" + 
						dni + "|" + 
						"10|" + // wskazany powod niepodjecia dzialan
						(which + 1) + "#" + impreza + "|" + 
						System.currentTimeMillis());
			}
		});
		
		// Backing out of the list reopens infoNaleznosci, so the rep returns to the debt dialog
		// instead of skipping it.
		b.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				infoNaleznosci();
			}
		});
		
		b.show();

		
		
	}

	/**
	 * Rebuilds the position list from the bundle and restores remarks, discount and listing
	 * choice; keys must match onSaveInstanceState.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		// A new adapter is created over the saved list because the one made in createTab2View
		// starts empty.
		listaPozycjaArrayAdaper =  new ListaDokPozArrayAdapter(this, secondLineFormat, (ArrayList<GenericPozycja>) state.getSerializable("listaPozycji"));
		lv.setAdapter(listaPozycjaArrayAdaper);
		setTerminPlatnosci();
		if (state.getString("uwagi") != null)
			editTextUwagi.setText(state.getString("uwagi"));
		// With currentTgp null, the spinner listeners only record the type and do not ask about
		// recalculating prices while the base class restores views; the saved value is then put
		// back.
		currentTgp = null; //reset
		super.onRestoreInstanceState(state);
		
		currentTgp = state.getString("currentTGP");
		
		if (edycjaUpustu)
			editTextUpust.setText(state.getString("upu-z-reki"));
		spinnerListingi.setSelection(state.getInt("spinner_listingi_position"));
	}

	/**
	 * Saves positions, price group, the typed discount (only when editable), remarks and listing
	 * position under the keys read in onRestoreInstanceState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("listaPozycji", listaPozycjaArrayAdaper.getArray());
		outState.putString("currentTGP", currentTgp);
		if (edycjaUpustu)
			outState.putString("upu-z-reki", editTextUpust.getText().toString());
		if (editTextUwagi.getText() != null)
			outState.putString("uwagi", editTextUwagi.getText().toString());
		outState.putInt("spinner_listingi_position", spinnerListingi.getSelectedItemPosition());
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Asks for confirmation only when positions would be lost; "Tak, wychodze." calls the base
	 * back handling directly to skip this check.
	 */
	@Override
	public void onBackPressed() {
		if (listaPozycjaArrayAdaper.getCount() > 0) {
			new AlertDialog.Builder(this)
			.setMessage(
					"Wyjście bez zapisu spowoduje utracenie wprowadzonych danych\nCzy na pewno chcesz wyjść ?")
			.setTitle("Uwaga !")
			.setCancelable(false)
			.setNegativeButton("Zostaje",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
							dialog.dismiss();
						}
					})
			.setPositiveButton("Tak, wychodze.",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							DokumentActivity.super.onBackPressed();
						}
					}).create().show();
		}
		else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Errors from closing the location source are ignored so that destruction always continues.
	 */
	@Override
	protected void onDestroy() {
		try {
			myLocation.close();
		}
		catch (Exception e) {
			
		}
		super.onDestroy();
		// Listener fields and the adapter are cleared after destruction, dropping references to
		// the positions and the inner listeners.
		podsumowanieButtonsOnClickListener=null;
		tydoChangeListener=null;
		dodajPozycjeListener=null;
		plantChangeListener=null;
		if (this.listaPozycjaArrayAdaper != null) this.listaPozycjaArrayAdaper.clear();
		this.listaPozycjaArrayAdaper=null;
	}
	
	/**
	 * Runs the save checks in a fixed order: receipt limit, credit limit, split payment, track &
	 * trace, serial numbers, margin policy, negotiator discount, cross-sell hints, WCM, empty list
	 * and the term rule for WZ/MM. A failed check shows a message and returns. The two flags let
	 * the hint and WCM dialogs call this again with that check skipped.
	 */
	protected void zapiszDokument(boolean ignorePcs, boolean ignoreWcm) {

		try {
			NaglowekWartosci wartosci = recountTotal();
			
			// A limit of 0 (the default) turns the receipt check off. Example: limit 1000, net
			// 850, VAT 195.50 gives gross 1045.50, which is over the limit, so the save is
			// blocked. Any exception in this block is swallowed and the check is passed over.
			double limitWart = Params.getParamValue(dbh.getDB(), Params.PARAGON_MAX_WART, 0.0);
			
			if ("P".equalsIgnoreCase(getDok()) && limitWart >0.01) {
				if ( NumberUtil.round(wartosci.getWartoscSum() + wartosci.getVatValueSum(), 2) > limitWart) {
					String msg = "Jeden paragon nie może przekroczyć wartości brutto: " + FormatUtil.doubleToCash(limitWart) + " zł.\nProszę o zmniejszenie wartości paragonu.";
					new AlertDialog.Builder(this)
						.setMessage(
								msg).setTitle("Wartość paragonu").setCancelable(false)
						.setPositiveButton("Zamknij", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						}).create().show();
					return;
				}
			}
		}
		catch (Exception e) {
			
		}
		// Gross document value, used by the credit and split-payment checks.
		double wartoscDok=recountTotal().getBrutto();
		
		// Only term documents are limited. Example: available 750 and gross 800 on a 14-day term
		// gives the "Przekroczono limit" dialog, while the same order on cash passes.
		if (setTerminPlatnosci() > 0 && dostepnyLimit < wartoscDok) {
			new AlertDialog.Builder(this)
					.setMessage(
							"Przekroczona dozwoloną wartość dokumentu na termin.\nZmniejsz wartość lub zmień dokument na gotówkowy.")
					.setTitle("Przekroczono limit !")
					.setCancelable(false)
					.setPositiveButton("Zamknij",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							}).create().show();
			buttonZapisz.setEnabled(true);
			return;
		}
		
		//SPLIT PAYMENT
		ArrayList<GenericPozycja> listaPoz = listaPozycjaArrayAdaper.getArray();
		// Each position's split-payment flag is refreshed from its product, and the tool then
		// decides whether a cash document is forbidden; exceptions are only printed and the save
		// continues.
		try {
			for (GenericPozycja i: listaPoz) {
				Towar k = TowarSelectHelper.getTowar(dbh.getDB(), i.getIdTow());
				if ("Y".equals(k.getSplitpay()))
					i.setSplitPayment(true);
				else
					i.setSplitPayment(false);				
			}
			
			if (setTerminPlatnosci()==0 && SplitPaymentTool.isSplitFv(listaPoz, wartoscDok)) {
				String msg = "Split Payment - nie można wystawic dokumentu gotówkowego.";
				Toast.makeText(this, msg , Toast.LENGTH_SHORT).show();
				buttonZapisz.setEnabled(true);
				return;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		//SPLIT PAYMENT
		
		//TAT
		
		if (!TatHelper.isTatOk(dbh.getDB(), listaPoz, getDok())) {
			// Track & trace validation: scanned UIDs must match the position quantities for this
			// document type.
			String msg = "Błąd walidacji dokumentu Track&Trace.\nZeskanuj UID zgodnie z ilościami na pozycjach dokumentu.";
			
			new AlertDialog.Builder(this)
			.setMessage(
					msg).setTitle("Trace & Trace").setCancelable(false)
			.setPositiveButton("Zamknij", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			}).create().show();
			buttonZapisz.setEnabled(true);
			return;
		}
		
		//TAT
		
		//SN 
		
		if (!TowarSelectHelper.isSnOk(dbh.getDB(), listaPoz, getDok())) {
			// Serial-number validation works the same way against the scanned S/N.
			String msg = "Błąd walidacji dokumentu z S/N.\nZeskanuj S/N zgodnie z ilościami na pozycjach dokumentu.";
			
			new AlertDialog.Builder(this)
			.setMessage(
					msg).setTitle("Ewidencja S/N").setCancelable(false)
			.setPositiveButton("Zamknij", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			}).create().show();
			buttonZapisz.setEnabled(true);
			return;
		}
		
		//SN 
		
		//marza polityka
		
		if (!MarzaSelectHelper.isMarzaOk(dbh.getDB(), getIdKli(), listaPoz)) {
			// A margin-policy failure opens the margin control screen and ends the save without
			// re-enabling the button.
			KontrolaMarzyTool.showKontrolaMarzy(DokumentActivity.this, listaPoz, getIdKli());
			return;
		}
		//marza polityka
		
		Dokument dokument = new Dokument();
		
		// The creation date is kept as an eight-digit yyyyMMdd integer, separate from the document
		// date from getDataDokumentu.
		String data1 = new SimpleDateFormat("yyyyMMdd").format(new Date());
		int data = Integer.parseInt(data1);
		
		// Disabled to stop double saves; each later early return enables it again.
		buttonZapisz.setEnabled(false);
		
		// A typed negotiator discount with a 0 result means its conditions were not met. "Bez
		// upustu" zeroes it and replays the whole Save click, including the AML check.
		double z_procentd = negocjatorPrzelicz();
		double upustWpisywanyBeforePozycje = getWpisanyUpustNegocjator();
		
		if (z_procentd==0 && upustWpisywanyBeforePozycje > 0) {
			new AlertDialog.Builder(this)
			.setMessage(
					"Nie spełniono warunku przyznania upustu z negocjatora.\nCo teraz ?")
			.setTitle("Negocjator")
			.setCancelable(false)
			.setNegativeButton("Poprawiam dokument",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					})
			.setPositiveButton("Bez upustu",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							zerujUpustNegocjator();
							podsumowanieButtonsOnClickListener
									.onClick(buttonZapisz);
						}
					}).create().show();
			buttonZapisz.setEnabled(true);
			return;
		}
		
		// Cross-sell hints: the state is reset, hints matching the positions are selected and
		// processed, and only hints neither shown before nor already on the document are kept.
		// Each kept hint is marked shown, so a second pass does not repeat it.
		if (!ignorePcs) {
			PCSHelper.reset(podpowiedziCS);
			final List<PodpowiedzCS> cs = PCSHelper.getWybranePodpowiedzi(podpowiedziCS, listaPoz);
			PCSHelper.przetwarzajPCS(cs, listaPoz, null);
			final List<String> komunikaty = new ArrayList<String>(cs.size());
			final List<String> kody = new ArrayList<String>(cs.size());
			for (PodpowiedzCS i : cs) {
				if (!i.isJuzBylKomunikat() && !i.isJestNaDok()) {
					komunikaty.add(i.getKomunikat());
					i.setJuzBylKomunikat(true);
					kody.add(i.getNastepnik());
				}
			}
			
			if (komunikaty.size() > 0) {
				StringBuilder sb = new StringBuilder();
				
				// One hint is shown as is; several are numbered "1. ", "2. " with a line each, and
				// the title switches to plural.
				if (komunikaty.size() == 1) {
					sb.append(komunikaty.get(0));
				}
				else {
					for (int i = 0; i < komunikaty.size(); i++) {
						sb.append((i+1) + ". ");
						sb.append(komunikaty.get(i));
						sb.append("\n");
					}
				}
				
				String title = "Wskazówka";
				if (komunikaty.size() > 1) {
					title = "Wskazówki";
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(sb.toString())
					.setTitle(title).setCancelable(true)
					.setPositiveButton("Zapisz dokument", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						zapiszDokument(true, ignoreWcm);
						dialog.dismiss();
					}
				}).setNegativeButton("Dodaj towar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Opens the product picker filtered to the hints' successor codes: the
						// filter table is prepared in the background, then listing -3 is passed.
						// The old listing is restored right after, because onClick reads
						// currentListing into the intent before returning.
						dialog.dismiss();
						
						// Dodaj po skasowaniu komunikatow
						new AsyncTask<Void, Void, Void>() {
							@Override
							protected Void doInBackground(Void... params) {
								PCSHelper.prepareFilterTable(dbh.getDB(), kody);
								return null;
							}
							@Override
							protected void onPostExecute(Void result) {
								long oldValue = currentListing;
								currentListing = -3;
								dodajPozycjeListener.onClick(null);
								currentListing = oldValue;
								super.onPostExecute(result);
							}
						}.execute();
					}
				}).create().show();
				
				buttonZapisz.setEnabled(true);
				return;
			}
		}
		
		if (!ignoreWcm) {
			// The default Double.MIN_VALUE is the smallest positive double, so without the
			// parameter only a zero or negative WCM triggers the warning. It is checked only when
			// the margin field exists.
			double wcmPolityka = Params.getParamValue(dbh.getDB(), Params.MINIMALNA_WCM, Double.MIN_VALUE);
			
			if (editTextMarza != null && currentWcm < wcmPolityka) {
				String msg = "WCM na tym zamówieniu jest niższa niż żądana ("
						+ FormatUtil.doubleToCash(wcmPolityka) + "), zwiększ zamówienie.";
				
				new AlertDialog.Builder(this)
				.setMessage(msg).setTitle("Kontrola WCM")
				.setCancelable(true)
				.setPositiveButton("Zapisz zamówienie", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						zapiszDokument(ignorePcs, true);
						dialog.dismiss();
					}
				})
				.setNegativeButton("Wróć do edycji", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				}).create().show();
				
				buttonZapisz.setEnabled(true);
				return;
			}
		}

		// An empty document cannot be saved; "Wychodzę" leaves through the base back handling
		// without asking again.
		if (listaPozycjaArrayAdaper.getCount() == 0) {
			new AlertDialog.Builder(this)
					.setMessage(
							"Dokument nie ma pozycji, więc nie można go zapisać. \nCo teraz ?")
					.setTitle("Niepoprawny dokument")
					.setCancelable(false)
					.setNegativeButton("Poprawiam",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							})
					.setPositiveButton("Wychodzę",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
									DokumentActivity.super.onBackPressed();
								}
							}).create().show();
			buttonZapisz.setEnabled(true);
			return;
		}

		
		// Header fields are filled only after all checks passed.
		dokument.setCzas(System.currentTimeMillis());
		dokument.setData(data);
		dokument.setDats(getDataDokumentu());
		dokument.setDok(getDok());
		dokument.setIdKli(idKli);
		// The place id comes from kliento, which onActivityResult may have replaced after a place
		// change; without a place the id stays null and no place label is set.
		if (idMio != -1L) {
			dokument.setIdMio(kliento.getIdMio());
		} else {
			dokument.setIdMio(null);
		}
		dokument.setKlientLabel(klient.getNazwisko() + " (" + klient.getNip()
				+ ")");
		if (idMio != -1L) {
			dokument.setMioLabel(kliento.getNazwisko() + ", "
					+ kliento.getUlica() + ", " + kliento.getPna() + " "
					+ kliento.getMiasto());
		}
		dokument.setMagazyn(magazyn);
		dokument.setPozycje(listaPoz);
		dokument.setPozycji(listaPoz.size());
		dokument.setProcentd(z_procentd);
		// When the negotiator forces cash, cash with 0 days overrides the chosen payment mode and
		// term.
		if (isNegocjatorWymuszaGotowka0dni()) {
			dokument.setSposobZaplaty("G");
			dokument.setTermin(0);
		}
		else {
			dokument.setSposobZaplaty(getSposobZaplaty());
			dokument.setTermin(setTerminPlatnosci());
		}
		if (editTextUwagi.getText() != null) {
			dokument.setUwaga(editTextUwagi.getText().toString());
		} else {
			dokument.setUwaga("");
		}

		// WZ and MM documents must be on term; a cash one is rejected here.
		if ("W".equals(getDok()) || "M".equals(getDok())) {
			if (dokument.getTermin() == 0) {
				new AlertDialog.Builder(this)
						.setMessage(
								"Wybrano rodzaj dokumentu: " + getDokEtykieta() + 
								"\nDokument musi być terminowy.")
						.setTitle("Niepoprawny dokument")
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.dismiss();
									}
								}).create().show();
				buttonZapisz.setEnabled(true);
				return;
			}
		}
		
		
		// Totals are recalculated and the header discount is spread onto the positions: from gross
		// for receipts and from net for other types, matching how recountTotal sums them.
		NaglowekWartosci wartosci = recountTotal();
		if ("P".equals(getDok())) {
			DokPozHelper.przeliczUpustyNaPozBrutto(listaPoz, z_procentd, wartosci.getUpust());
		}
		else {
			DokPozHelper.przeliczUpustyNaPoz(listaPoz, z_procentd, wartosci.getUpust());
		}
		
		
		dokument.setUpust(wartosci.getUpust());
		dokument.setWartZl(wartosci.getWartoscSum());
		dokument.setWartVat(wartosci.getVatValueSum());
		dokument.setWyslane(false);
		
		// Net sums above about 10^12 are refused.
		if (wartosci.getWartoscSum() > 9.99999999999e11) {
			Toast.makeText(this, "Spory dokument...", Toast.LENGTH_SHORT).show();
			buttonZapisz.setEnabled(true);
			return;
		}
		
		// The location is stored as "lat;long;accuracy;provider", or " " when no fix arrived.
		try {
			if (currentLocation!=null)
				dokument.setLokalizacja(currentLocation.getLatitude() + ";" 
						+ currentLocation.getLongitude() + ";"
						+ currentLocation.getAccuracy() + ";"
						+ currentLocation.getProvider());
			else
				dokument.setLokalizacja(" ");

		}
		catch (Exception e) {
			
		}
		// The number is taken for the warehouse, type and year before the transaction begins; the
		// save runs between beginTransaction and endTransaction.
		DokDatabaseHelper dokDatabaseHelper = new DokDatabaseHelper(this, true, false);
		dokument.setKwotaImp(liczImpulsy(listaPoz));
		dokument.setRok(FormatUtil.dateToIntYear(new Date()));
		dokument.setDokNumer(dokDatabaseHelper.getDokNumer(dokument.getMagazyn(), dokument.getDok(), dokument.getRok()));
		dokDatabaseHelper.beginTransaction();
		long docId = dokDatabaseHelper.saveDokument(dokument);
		dokDatabaseHelper.setToCommit();
		dokDatabaseHelper.endTransaction();
		
		// Example: invoice number 15 shows "Dokument nr F/15/" followed by the year.
		String msg = "Dokument nr " + dokument.getDok() + "/" + dokument.getDokNumer() + "/" + dokument.getRok() + " został zapisany";
		Toast.makeText(this, msg , Toast.LENGTH_SHORT).show();

		// The caller receives the new row id under "docId" with RESULT_ZAPISANO.
		Intent i = new Intent();
		i.putExtra("docId", docId);
		setResult(RESULT_ZAPISANO, i);
		finish();
	}
	
	/**
	 * Metoda sprawdza czy termin jest dozwolony na kliencie
	 */
	protected boolean isTerminDozwolony(Klient klient) {
		return isTerminDozwolony(klient, dbh.getDB());
	}

	
	@Override
	protected String getMagazyn() {
		return magazyn;
	}
	@Override
	protected long getIdKli() {
		return idKli;
	}
	@Override
	protected long getIdMio() {
		return idMio;
	}
	/**
	 * Client's default term, ignoring the group terms and the payment choice.
	 */
	@Override
	protected int getKTermin() {
		return klient.getTermin();
	}
	/**
	 * Metoda pobiera termin klienta globlanie i per grupa na dokum-nagl
	 */
	private int getKlientTermin() {
		// Starts from the default term, replaces it with the days of the selected group term
		// unless "*" is chosen, and forces 0 when a term is not allowed or cash (position 0) is
		// selected. Example: default 14, group 30 selected on term gives 30; the same on cash
		// gives 0.
		int termin=klient.getTermin();
		
		
		try {
			if (terminy!=null && spinnerTermin!=null) {
				if (spinnerTermin.getSelectedItem()!=null) {
					SpinnerItem selItem=(SpinnerItem) spinnerTermin.getSelectedItem();
					
					// Spinner symbols hold KlientTerm ids as text; a parse failure is logged and
					// the default term is kept.
					if (selItem!=null && !"*".equals(selItem.getSymbol())) {
						for (KlientTerm t:terminy) {
							if (t.getId()==Long.parseLong(selItem.getSymbol())) {
								termin=t.getTermin();
							}	
						}
					}	
				}
			}	
		}
		catch (Exception e) {
			Log.e("getKlientTermin", "err?", e);
		}
		boolean ait=isTerminDozwolony(klient);
		if (!ait)
					termin=0;
		
		if (spinnerPlatnosc.getSelectedItemPosition()==0) {
			termin=0;
		}
		
		
		
		return termin;
	}
	
	/**
	 * Symbol of the selected document type, such as "F", "P", "W" or "M".
	 */
	@Override
	public String getDok() {
		return ((SpinnerItem) spinnerDokument.getSelectedItem()).getSymbol();
	}
	public String getDokEtykieta() {
		return ((SpinnerItem) spinnerDokument.getSelectedItem()).getEtykieta();
	}
	/**
	 * Price group key: "P" for receipts, "G" when the effective term is 0, otherwise "T". Changes
	 * of this value trigger the recalculate-prices question in the spinner listeners.
	 */
	@Override
	protected String getTGP() {
		if ("P".equals(getDok())) {
			return "P";
		}
		else if (getKlientTermin() == 0){
			return "G";
		}
		else { 
			return "T";
		}
	}
	/**
	 * Any selection other than the term option gives cash "G"; term uses the client's own payment
	 * mode.
	 */
	@Override
	protected String getSposobZaplaty() {
		if (spinnerPlatnosc != null &&
				spinnerPlatnosc.getSelectedItemPosition() != 1) {
			return "G";
		}
		else {
			return klient.getSpos_zap();
		}
	}

	/**
	 * Besides updating the label, computes, stores in termin and returns the payment term in days.
	 * When the editable field exists its text decides the days; empty text, cash selected or a
	 * client without term allowed gives 0. Example: 14 days shows the date 14 days after today.
	 */
	private int setTerminPlatnosci() {
		Date dzisiaj = new Date();
		// The shared calendar is reset to now on every call, so adding days never adds up across
		// calls.
		gregorianCalendar.setTime(dzisiaj);
		termin = getKlientTermin();
		
		
		// Without the editable field, the term from getKlientTermin is shown as a date plus the
		// day count.
		if (editTextTerminPlatnosci == null) {
			gregorianCalendar.add(GregorianCalendar.DATE, termin);
			tvTerminPlatnosci.setText("Termin płatności: "
					+ sdf.format(gregorianCalendar.getTime()) + " (" + termin + " dni)");
		}
		else {
			// With the field, its text decides the days; the term from getKlientTermin is only
			// kept when a zero case applies.
			if (editTextTerminPlatnosci.getText() == null ||
					spinnerPlatnosc.getSelectedItemPosition() == 0 ||
					editTextTerminPlatnosci.getText().toString() == null ||
					editTextTerminPlatnosci.getText().toString().length() == 0 || 
					!isTerminDozwolony(klient))
				termin = 0;
			else
				termin = Integer.parseInt(editTextTerminPlatnosci.getText().toString());
			
			gregorianCalendar.add(GregorianCalendar.DATE, termin);
			tvTerminPlatnosci.setText("Termin płatności: "
					+ sdf2.format(gregorianCalendar.getTime()));
		}
		return termin;
	}
	

	/**
	 * Tab switches trigger recalculation: the header locks the document type once positions exist,
	 * an empty positions tab opens the picker at once, and the negotiator and summary tabs
	 * recompute their values.
	 */
	@Override
	public void onTabChanged(String tabId) {
		if (tabId.equals("Tab1")) {
			if (listaPozycjaArrayAdaper != null
					&& listaPozycjaArrayAdaper.getCount() != 0) {
				spinnerDokument.setEnabled(false);
			}
		}

		else if (tabId.equals("Tab2")) {
			// Opening an empty positions tab jumps straight into product selection.
			if (listaPozycjaArrayAdaper.getCount() == 0)
				dodajPozycjeListener.onClick(null);
		}

		else if (tabId.equals("Tab3")) {
			negocjatorPrzelicz();
		} 
		else if (tabId.equals("Tab4")) {
			long l = System.currentTimeMillis();
			recountTotal();
			long diff = System.currentTimeMillis() - l;
			Log.i("czas-recountTotal", diff + " ms");
		}

		// Both a posted and a direct invalidate are requested, so the tab host is redrawn.
		tabHost.postInvalidate();
		tabHost.invalidate();
	}

	/**
	 * Computes header values from the positions and refreshes the summary fields, the margin and
	 * the track & trace button; several callers use it just to get the current totals.
	 */
	@Override
	protected NaglowekWartosci recountTotal() {
		int liczbaPozycji = listaPozycjaArrayAdaper.getCount();
		double upust = 0;
		
		// A typed discount uses a comma or a dot; unparsable text leaves it at 0.
		if (edycjaUpustu) {
			try {
				upust  = Double.parseDouble(editTextUpust.getText().toString().replace(",", "."));
			} catch (Exception e) {
			}
		}
		else {
			// Otherwise the discount comes from the client and warehouse record for the price
			// group and term; this call also updates termin.
			upust = KlientSelectHelper.getUpust(klient, klimag, getTGP(), setTerminPlatnosci());
		}
		
		NaglowekWartosci wartosci;
		
		// Receipts are summed from gross prices and other types from net, each with the negotiator
		// percent.
		if ("P".equals(getDok())) {
			wartosci = PodliczanieVAT.getWartosciNaglowkaOdBrutto(listaPozycjaArrayAdaper.getArray(), upust, negocjatorPrzelicz());			
		}
		else {
			wartosci = PodliczanieVAT.getWartosciNaglowkaOdNetto(listaPozycjaArrayAdaper.getArray(), upust, negocjatorPrzelicz());
		}

		editTextLiczbaPozycji.setText(Integer.toString(liczbaPozycji));
		editTextWartoscNetto.setText(FormatUtil.doubleToCash(wartosci.getWartoscSum()));
		editTextWartoscBrutto.setText(FormatUtil.doubleToCash(NumberUtil.round(wartosci.getWartoscSum() + wartosci.getVatValueSum(), 2)));
		if (editTextMarza != null) {
			Pair<Double, Double> marza = liczWartoscZakup();

			double marzaDouble = 0.d;

			// Margin is (sales − purchase) / sales, rounded to 4 places. Example: 200 and 150 give
			// 0.25, shown as 25 % and 50 zł. Zero sales leaves 0 % to avoid dividing by zero.
			if (marza.first != 0) {
				marzaDouble = (marza.first - marza.second) / marza.first;
				marzaDouble = NumberUtil.round(marzaDouble, 4);
			}
			
			currentWcm = marza.first - marza.second;

			editTextMarza.setText(FormatUtil.doubleToCash(NumberUtil.round(marzaDouble * 100.d, 2)) + 
					" %   " + FormatUtil.doubleToCash(marza.first - marza.second) + " zł");
		}
		// Written only when the field is not editable, so its TextWatcher does not call
		// recountTotal again.
		if (edycjaUpustu==false) {
			editTextUpust.setText(FormatUtil.doubleToCash(upust));
		}
		// The UID button is shown for non-MM documents with track & trace or serial-number
		// positions; errors are reported silently to ACRA.
		try {
			if (!"M".equals(getDok())
					&& (TatHelper.isTat(dbh.getDB(), listaPozycjaArrayAdaper.getArray()) || 
						TowarSelectHelper.isSn(dbh.getDB(), listaPozycjaArrayAdaper.getArray(), getDok())))
				buttonTat.setVisibility(View.VISIBLE);
			else
				buttonTat.setVisibility(View.GONE);
		}
		catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
		}
		return wartosci;
	}

	/**
	 * Builds the summary tab: counts, discount, values, optional margin, remarks and the save,
	 * cancel and UID buttons.
	 */
	private View createTab4View() {

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dokumentPodsumowanieView = inflater.inflate(
				R.layout.dokument_podsumowanie, null);

		editTextLiczbaPozycji = (EditText) dokumentPodsumowanieView
				.findViewById(R.id.dokument_podsumowanie_id_editText_liczba_pozycji);
		editTextUpust = (EditText) dokumentPodsumowanieView
				.findViewById(R.id.dokument_podsumowanie_id_editText_upust);
		buttonTat = (Button) dokumentPodsumowanieView.findViewById(R.id.buttonTaT);
		if (edycjaUpustu) {
			// Accepts a sign and a decimal point, and every change recalculates the totals.
			editTextUpust.setKeyListener(new DigitsKeyListener(true, true));
			editTextUpust.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					recountTotal();
				}
			});
		}

		editTextWartoscNetto = (EditText) dokumentPodsumowanieView
				.findViewById(R.id.dokument_podsumowanie_id_editText_wartosc_netto);
		editTextWartoscBrutto = (EditText) dokumentPodsumowanieView
				.findViewById(R.id.dokument_podsumowanie_id_editText_wartosc_brutto);
		
		// Without marzaTotal, editTextMarza stays null, which turns off both the margin display
		// and the WCM check on save.
		if (marzaTotal) {
			((LinearLayout) 
					dokumentPodsumowanieView
					.findViewById(R.id.dokument_podsumowanie_id_linearlayout_marza))
						.setVisibility(View.VISIBLE);
			editTextMarza = (EditText) 
					dokumentPodsumowanieView
					.findViewById(R.id.dokument_podsumowanie_id_editText_marza);
		}
		
		editTextUwagi = (EditText) dokumentPodsumowanieView
				.findViewById(R.id.dokument_podsumowanie_id_editText_uwagi);
		
		// An optional comment from the caller starts the remarks, followed by a new line.
		String uwagi = getIntent().getStringExtra("komentarz");
		if (uwagi != null) {
			editTextUwagi.setText(uwagi +"\n");
		}

		buttonZapisz = (Button) dokumentPodsumowanieView
				.findViewById(R.id.dokument_podsumowanie_id_button_zapisz);
		buttonAnuluj = (Button) dokumentPodsumowanieView
				.findViewById(R.id.dokument_podsumowanie_id_button_anuluj);

		// Save and cancel share one listener, which tells them apart by the view passed in.
		buttonZapisz.setOnClickListener(podsumowanieButtonsOnClickListener);
		buttonAnuluj.setOnClickListener(podsumowanieButtonsOnClickListener);
		// Opens the UID scan list for track & trace and S/N positions; the result is merged in
		// onActivityResult and errors here are ignored.
		if (buttonTat!=null)
			buttonTat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent i = new Intent();
						i.setClass(DokumentActivity.this, ListaPozycjeUidActivity.class);
						i.putExtra("poz", (Serializable) TowarSelectHelper.getTatAndSnPoz(
								dbh.getDB(), listaPozycjaArrayAdaper.getArray(), getDok()));
						startActivityForResult(i, REQUEST_CODE_UID);
					} catch (Exception e) {
						
					}
				}
			});
		
		
		ScrollView scroolView = new ScrollView(this);
		scroolView.addView(dokumentPodsumowanieView);
		return scroolView;
	}

	/**
	 * Builds the header tab: client and place labels, document and payment spinners, the optional
	 * group-term spinner with its change button, the optional editable term and the SAP codes.
	 */
	private View createTab1View() {

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View dokumentNaglowekView = inflater.inflate(R.layout.dokument_naglowek, null);

		tvKlient = (TextView) dokumentNaglowekView
				.findViewById(R.id.dokument_naglowek_id_textView_klient);
		tvMiejsce=(TextView) dokumentNaglowekView
		.findViewById(R.id.dokument_naglowek_id_textView_miejsce);
		spinnerDokument = (Spinner) dokumentNaglowekView
				.findViewById(R.id.dokument_naglowek_id_spinner_dokument);
		
		
		// The group-term controls appear only when per-group terms were loaded.
		if (terminy!=null && terminy.size()>0) {
			View ll_term_sel= dokumentNaglowekView.findViewById(R.id.dokument_naglowek_id_linearLayout_edycja_terminu_spinner);
			
			spinnerTermin = (Spinner) dokumentNaglowekView
		.findViewById(R.id.dokument_naglowek_id_spinner_termin);
			
			buttonZmienTermin =  (Button) dokumentNaglowekView
			.findViewById(R.id.dokument_naglowek_id_button_zmient);
			buttonZmienTermin.setEnabled(false);
			buttonZmienTermin.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Finds the selected group term and its index in terminy; its standard days
					// are the upper limit. The "*" entry or an unmatched id gives 0 and the button
					// does nothing.
					SpinnerItem selItem=(SpinnerItem) spinnerTermin.getSelectedItem();
					
					int terminIdx=0;
					
					int maxDni=0;
					
					if (selItem!=null && !"*".equals(selItem.getSymbol())) {
						for (KlientTerm t:terminy) {
							if (t.getId()==Long.parseLong(selItem.getSymbol())) {
								maxDni=t.getTerminStd();
								break;
							}
							terminIdx+=1;
							
						}
						
					}	
					if (maxDni==0) {
						return;
					}
					
					
					
					final int terminIdx2=terminIdx;
					
					AlertDialog.Builder builderSingle =  new AlertDialog.Builder(DokumentActivity.this);
					builderSingle.setTitle("Zmiana terminu");
					
					builderSingle.setMessage("Wprowadź termin płatności od 1 do " + maxDni + " dni:");
					
					final EditText input2 =  new EditText(DokumentActivity.this);
					builderSingle.setView(input2);

					input2.setSelectAllOnFocus(true);
					// Only unsigned whole numbers up to 20 characters can be typed.
					input2.setFilters(new InputFilter[] {new InputFilter.LengthFilter(20), 
							DigitsKeyListener.getInstance(false, true)});
					input2.setKeyListener(DigitsKeyListener.getInstance(false, true));

					
					
					builderSingle.setPositiveButton(
							"Zatwierdź", 
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// The input must parse and lie between 1 and the standard
									// term. Example: standard 30 and input 45 shows "Max: 30 dni
									// !" and discards it; input 21 is stored. The dialog closes in
									// every case.
									KlientTerm terminSel2=terminy.get(terminIdx2);
									
									String value0 = input2.getText().toString();
									boolean isValudInt=true;
									
									try {
										Integer.parseInt(value0);
									}
									catch (Exception e) {
										isValudInt=false;
									}
									
									if (isValudInt==false) {
										return;
									}
									
									int value=Integer.parseInt(value0);
									
									if (value<1) {
										return;
									}
									
									if (value>terminSel2.getTerminStd()) {
										Toast.makeText(DokumentActivity.this, "Max: " + terminSel2.getTerminStd() + " dni !", Toast.LENGTH_SHORT).show();
										return;
									}
									
									// The new days are written into the shared KlientTerm, so
									// getKlientTermin picks them up at once and the spinner label
									// is rebuilt.
									terminSel2.setTermin(Integer.parseInt(value0));
									
									
									setTerminPlatnosci();
									
									
									SpinnerItem selItem2=(SpinnerItem) spinnerTermin.getSelectedItem();
									selItem2.setEtykieta(terminSel2.getTermin()+ " " + terminSel2.getOpis() + " na: " +
											terminSel2.getGrupy().replace('_', ' '));
									 ArrayAdapter myAdap = (ArrayAdapter) spinnerTermin.getAdapter();
									 myAdap.notifyDataSetChanged();
					            }
					        });
							builderSingle.setNegativeButton("Zrezygnuj", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {}
							});
					        
					        AlertDialog dialog = builderSingle.create();
					        
					        // The keyboard is shown at once for the numeric input.
					        dialog.getWindow().setSoftInputMode(WindowManager
							        .LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

					        dialog.show();
							
				}
			});
			
			
			
			 // Entry 0 is the client's default term with symbol "*"; each group term follows with
			 // its id as symbol, so spinner position p matches terminy index p − 1.
			 List<SpinnerItem> terminyList=new ArrayList<SpinnerItem>();
			 
			 terminyList.add(new SpinnerItem("*", klient.getTermin() + " Dni - podstawowy"));
			 
			 for (KlientTerm t:terminy) {
				terminyList.add(new SpinnerItem(""+t.getId(), t.getTermin() + " " + t.getOpis() + " na: " + t.getGrupy().replace('_', ' ')));
			}
			 
			 
			 

			 // Selecting a term recalculates the payment date, and the change button is enabled
			 // only for group terms that allow changes.
			 spinnerTermin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					setTerminPlatnosci();
					if (position > 0)
						buttonZmienTermin.setEnabled(terminy.get(position-1).isTerminMod());
					else
						buttonZmienTermin.setEnabled(false);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
				
			});
			 


			
			 // Drop-down rows are re-flagged each time they are drawn: group terms are disabled
			 // while cash is selected, and the default row stays enabled.
			 spinnerTermin.setAdapter(new ArrayAdapter<SpinnerItem>(this, R.layout.spinner_row, R.id.spinner_row_id_text, terminyList) {
				@Override
				public View getDropDownView(int position, View convertView, ViewGroup parent) {
					
					SpinnerItem gp=getItem(position);
					gp.setEnabled(position == 0 || spinnerPlatnosc.getSelectedItemPosition() > 0);
					return super.getDropDownView(position, convertView, parent);
				}

				@Override
				public boolean isEnabled(int position) {
					return getItem(position).isEnabled();
				}
		
				@Override
				public boolean areAllItemsEnabled() {
				    return false;
				}
			 }
			 				
			 );
			 
			 
			 
			 
			 ll_term_sel.setVisibility(View.VISIBLE);
			 
		}
		
		
		
		// The editable term exists only for clients with a term right and when EDYCJA_TERMINU is
		// on.
		if (klient != null && isTerminDozwolony(klient) && edycjaTerminu) {
			editTextTerminPlatnosci = (EditText) dokumentNaglowekView
					.findViewById(R.id.dokument_naglowek_id_editText_termin_platnosci);
			
			editTextTerminPlatnosci.clearFocus();

			editTextTerminPlatnosci.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					if ( s!= null &&
							s.toString() != null &&
							!s.toString().equals("")) {
						// Empty text is skipped; termin is set here and then recomputed by
						// setTerminPlatnosci from the field.
						termin = Integer.parseInt(s.toString());
						setTerminPlatnosci();
					}
				}
			});

			linearLayoutEdycjaTerminu = (LinearLayout) dokumentNaglowekView
					.findViewById(R.id.dokument_naglowek_id_linearLayout_edycja_terminu);
			linearLayoutEdycjaTerminu.setVisibility(View.VISIBLE);
		}

		spinnerDokument.setOnItemSelectedListener(tydoChangeListener);
		// spinnerPlatnosc is assigned after the term adapter; that adapter reads it only when its
		// drop-down is drawn.
		spinnerPlatnosc = (Spinner) dokumentNaglowekView
				.findViewById(R.id.dokument_naglowek_id_spinner_platnosc);
		spinnerPlatnosc.setOnItemSelectedListener(plantChangeListener);
		tvTerminPlatnosci = (TextView) dokumentNaglowekView
				.findViewById(R.id.dokument_naglowek_id_textView_termin_platnosci);
		
		// SAP codes show only when they are not empty; failures, such as a missing client, are
		// swallowed and leave these rows hidden.
		try {
			TextView tvSap = (TextView) dokumentNaglowekView
			.findViewById(R.id.dokument_naglowek_id_textView_klient_sap);
			if (StringUtil.notNullnotEmpty(klient.getKodSap())) {
				tvSap.setVisibility(View.VISIBLE);
				tvSap.setText("Kod SAP Płatnika: " + klient.getKodSap());
			}
			
			TextView tvSapMio = (TextView) dokumentNaglowekView
			.findViewById(R.id.dokument_naglowek_id_textView_miejsce_sap);
			if (kliento != null && StringUtil.notNullnotEmpty(kliento.getKodSap())) {
				tvSapMio.setVisibility(View.VISIBLE);
				tvSapMio.setText("Kod SAP Odbiorcy: " + kliento.getKodSap());
			}
		}
		catch (Exception e) {
			
		}
		ScrollView scroolView = new ScrollView(this);
		scroolView.addView(dokumentNaglowekView);
		return scroolView;
	}
	
	/**
	 * Builds the positions tab: the listing spinner, the add button, and the list backed by a new
	 * empty adapter.
	 */
	protected View createTab2View() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dokumentPozycjeView = inflater.inflate(
				R.layout.dokument_pozycje, null);
		lv = (ListView) dokumentPozycjeView.findViewById(R.id.list);
		Button dodajPozycje = (Button) dokumentPozycjeView
				.findViewById(R.id.dokument_pozycje_id_button_dodaj_pozycje);
		dodajPozycje.setOnClickListener(dodajPozycjeListener);
		
		// The chosen listing restricts the product picker through currentListing.
		spinnerListingi = (Spinner) dokumentPozycjeView.findViewById(R.id.dokument_pozycje_id_spinnerListingi);
		
		spinnerListingi.setPrompt("Wybierz listing");
		
		spinnerListingi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Listing listing = (Listing) spinnerListingi
						.getItemAtPosition(position);
				currentListing = listing.getListingId();
			}

			// With nothing selected, currentListing becomes -1.
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				currentListing = -1;

			}

		});
		
		// Listings and their "done for this client and place" flags are loaded in the background;
		// the adapter is attached on the UI thread afterwards.
		new AsyncTask<Void, Void, Void> () {
			private ArrayList<Listing> listingi;

			@Override
			protected Void doInBackground(Void... params) {
				listingi = ListingSelectHelper.getListingi(dbh.getDB());
				for (Listing i : listingi) {
					boolean akcjaZrealizowana = ListingSelectHelper.isAkcjaKliZrealizowana(dbh.getDB(), i.getListingId(), idKli, idMio);
					i.setAkcjaKliZrealizowana(akcjaZrealizowana);
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				spinnerListingi.setAdapter(new SpinnerListingArrayAdapter(DokumentActivity.this, listingi));
				// For pharmacy warehouses or when LISTING_WSZYSTKIE_TOWARY is set, the last
				// listing entry is preselected.
				if (magFarm || Params.isParamValue(dbh.getDB(), Params.LISTING_WSZYSTKIE_TOWARY, false)) {
					currentListing = -1;
					spinnerListingi.setSelection(spinnerListingi.getCount()-1);
				}
				super.onPostExecute(result);
			}
			
		}.execute();
		
		View emptyListView = dokumentPozycjeView.findViewById(R.id.empty);
		ArrayList<GenericPozycja> pozycje = new ArrayList<GenericPozycja>();
		listaPozycjaArrayAdaper = new ListaDokPozArrayAdapter(this, secondLineFormat, pozycje);
		lv.setAdapter(listaPozycjaArrayAdaper);
		 lv.setEmptyView(emptyListView);
		
		// A tap remembers the row and its view, then shows the edit/delete popup anchored to it.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				currentSelectedPozPosition = position;
				currentSelectedPozItemView = view;
				mQuickActionPoz.show(view);
			}
		});
		return dokumentPozycjeView;
	}
	
	/**
	 * Slides the row out for 500 ms and removes the position at the captured index once the
	 * animation has ended.
	 */
	protected void usunieciePozycji(final int position, final View view) {
		
		Animation animation;
		try {
			animation = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
			animation.setDuration(500);
			view.startAnimation(animation);
		}
		catch (Exception e) {
			Log.e("Dok", "anim", e);

		}

		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				GenericPozycja toDel = listaPozycjaArrayAdaper.getItem(position);
				listaPozycjaArrayAdaper.remove(toDel);
				listaPozycjaArrayAdaper.notifyDataSetChanged();
			}
		}, 500);
	}
	
	/**
	 * Opens the position dialog with the position's values. The reference gross passed is the
	 * document gross without this position. Example: 1230 total minus 100 net and 23 VAT gives
	 * 1107.
	 */
	protected void edycjaPozycji(final int position) {
		
		final GenericPozycja pozycja = listaPozycjaArrayAdaper.getItem(position);
		NaglowekWartosci refValue = recountTotal();
		
		final AddDokPozycjaDialog d = new AddDokPozycjaDialog(this, pozycja.getIdTow(), idKli, idMio,
				magazyn, getTGP(), getDataDokumentu(), pozycja.getIlosc(), getUpustOczekiwanyNegocjator(), pozycja.getIdListing(),
				new CenaUpust(pozycja.getCena(), pozycja.getUpust()), dostepnyLimit, refValue.getWartoscSum()+refValue.getVatValueSum() - pozycja.getWartosc() - pozycja.getWartoscVat(), 0.d,
				pozycja.getUwaga(), false, listaPozycjaArrayAdaper.getArray());
		
		// The edit index tells onPozycjaDialogClosed which list entry to update.
		addPozycjaDialog = d;
		addPozycjaDialog.setEditListIdx(position);
		addPozycjaDialog.getDialog().show();
	}

	/**
	 * Handles returns from the receivables, product, UID and delivery-place screens; result 9 from
	 * receivables finishes this screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_NAL_CODE && resultCode == 9) {
			finish();
			return;
		}	
		else if (requestCode == REQUEST_CODE_SELECT_TOW) {
			// The picker's last filter and hints are kept so the next picker opening starts from
			// them.
			if (resultCode == RESULT_OK) {
				Serializable obj = data.getSerializableExtra("pozycja");
				Serializable objFiltr = data.getSerializableExtra("last_filter_value");
				if (objFiltr instanceof TowarySelectActivity.FilterValue) {
					filterValue = (TowarySelectActivity.FilterValue) objFiltr;
				}
				
				Serializable podpowiedziObj = data.getSerializableExtra("podpowiedzi");
				if (podpowiedziObj != null && podpowiedziObj instanceof ArrayList)
					podpowiedziCS = (ArrayList<PodpowiedzCS>) podpowiedziObj;
				
				if (obj != null && obj instanceof ArrayList) {
					// Returned positions are appended. Unless repeats are allowed, an existing
					// position with the same product is queued and removed after the loop, so the
					// new one replaces it. Example: product 5 qty 2 on the list and qty 4 returned
					// leaves one line with qty 4; qty 0 returned only removes the old line.
					boolean czyWieleRazyNaDok = Params.czyWieleRazyNaDok(this);
					ArrayList<GenericPozycja> arrayL = (ArrayList<GenericPozycja>) obj;
					ArrayList<GenericPozycja> zastapPozycje = new ArrayList<GenericPozycja>();
					
					for (GenericPozycja i : arrayL) {
						int ileIdTw = listaPozycjaArrayAdaper.getCount();
						for (int x = 0; x < ileIdTw; x++) {
							GenericPozycja p2 = listaPozycjaArrayAdaper.getItem(x);
							if (!czyWieleRazyNaDok && p2.getIdTow() == i.getIdTow()) {
								zastapPozycje.add(p2);
								break;
							}
						}
						if (i.getIlosc() != 0)
							listaPozycjaArrayAdaper.add(i);
					}
					
					for (GenericPozycja i  : zastapPozycje) {
						listaPozycjaArrayAdaper.remove(i);
					}
				}
				
				// Once positions exist, the group-term spinner is locked because its term limits
				// the allowed groups.
				if (terminy!=null && spinnerTermin!=null && listaPozycjaArrayAdaper.getArray().size()>0) {
					
					spinnerTermin.setEnabled(false);
				}
				recountTotal();
			}
		}
		else if (requestCode == REQUEST_CODE_UID) {
			// Scanned UIDs replace those of the first position with the same product.
			if (resultCode == RESULT_OK) {
				Serializable obj = data.getSerializableExtra("pozycja");

				if (obj != null && obj instanceof ArrayList) {
					ArrayList<GenericPozycja> arrayL = (ArrayList<GenericPozycja>) obj;
					
					for (GenericPozycja i : arrayL) {
						int ile = listaPozycjaArrayAdaper.getCount();
						for (int x = 0; x < ile; x++) {
							GenericPozycja p = listaPozycjaArrayAdaper.getItem(x);
							if (p.getIdTow() == i.getIdTow()) {
								p.getTatUid().clear();
								for (GenericPozycja.TatUid u : i.getTatUid()) {
									p.addTatUid(u.getTatUid(), u.getIlosc());
								}
								break;
							}
						}
					}
				}
			}
		}
		else if (requestCode == MIO_REQUEST_CODE) {
			// A chosen place replaces kliento and idMio, which the save then uses for the
			// document.
			if (resultCode == RESULT_OK) {
				long id_mio = data.getLongExtra("id_mio", 0L);
				if (id_mio > 0) {
					kliento = KlientoSelectHelper.getKlientoIdMio(dbh.getDB(), id_mio);
					tvMiejsce.setText("Miejsce: " + kliento.getNazwisko() + ", " + kliento.getUlica() + ", " + kliento.getPna() + " " + kliento.getMiasto());
					idMio = id_mio;
				}
			}
		}
		else if (requestCode == REQUEST_NAL_CODE) {
			// Other results from the receivables screen recompute the available limit with the
			// onCreate formula.
			dostepnyLimit = klient.getCurrentLimit() + klient.getSaldoOd()
					- DokumentSelectHelper.getKorektaSalda(DatabaseHelper.getInstance(this).getDB(), idKli);
			dostepnyLimit = NumberUtil.round(dostepnyLimit, 2);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Copies the edited values onto the list entry at the stored index, removes it when the
	 * quantity is 0, and forgets the dialog.
	 */
	@Override
	public void onPozycjaDialogClosed() {
		GenericPozycja selectedItem = listaPozycjaArrayAdaper.getItem(addPozycjaDialog.getEditListIdx());
		GenericPozycja updatedPozycja = addPozycjaDialog.getPozycja();
		
		selectedItem.setCena(updatedPozycja.getCena());
		selectedItem.setIlosc(updatedPozycja.getIlosc());
		selectedItem.setUpust(updatedPozycja.getUpust());
		selectedItem.setWartosc(updatedPozycja.getWartosc());
		selectedItem.setWartoscVat(updatedPozycja.getWartoscVat());
		selectedItem.setUwaga(updatedPozycja.getUwaga());
		selectedItem.setMarza(updatedPozycja.getMarza());
		selectedItem.setCezakwr(updatedPozycja.getCezakwr());
		
		if (updatedPozycja.getIlosc() == 0) {
			listaPozycjaArrayAdaper.remove(selectedItem);
		}
		
		addPozycjaDialog = null;
		listaPozycjaArrayAdaper.notifyDataSetChanged();
	}
	
	/**
	 * Returns the views prebuilt in onCreate by tab tag.
	 */
	private TabHost.TabContentFactory tabFactory = new TabHost.TabContentFactory() {
		@Override
		public View createTabContent(String tag) {
			if (tag.equals("Tab1"))
				return tab1View;
			else if (tag.equals("Tab2")) {
				return tab2View;
			}
			else if (tag.equals("Tab3")) {
				return tab3View;
			}
			else if (tag.equals("Tab4")) {
				return tab4View;
			}
			else
				return null;
		}
	};

	/**
	 * Listing id for the picker: -2 until a listing is chosen, -1 for none; -3 is set only while
	 * hint products are being added.
	 */
	private long currentListing = -2;

	/**
	 * Cancel asks before discarding positions. Save goes through an AML check first when it
	 * applies, and otherwise calls zapiszDokument directly.
	 */
	private View.OnClickListener podsumowanieButtonsOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == buttonAnuluj) {
				if (listaPozycjaArrayAdaper.getCount() > 0) {
					new AlertDialog.Builder(DokumentActivity.this)
							.setMessage(
									"Wyjście bez zapisu spowoduje utracenie wprowadzonych danych\nCzy na pewno chcesz wyjść ?")
							.setTitle("Uwaga !")
							.setCancelable(false)
							.setNegativeButton("Zostaje",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int id) {
											dialog.dismiss();
										}
									})
							.setPositiveButton("Tak, wychodze.",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int id) {
											dialog.dismiss();
											DokumentActivity.this.finish();
										}
									}).create().show();
				} else {
					DokumentActivity.this.finish();
				}
			}
			if (v == buttonZapisz) {

				final NaglowekWartosci naglowkekWartosci = recountTotal();
				
				// AML applies to flagged clients ("Y") on cash (term 0) whose gross differs from
				// the last accepted value.
				if ("Y".equals(klient.getkAml())
						&& amlAccept != naglowkekWartosci.getBrutto()
						&& setTerminPlatnosci() == 0) {
					
					// kontrola AML
					
					DeviceUuidFactory duf = new DeviceUuidFactory(DokumentActivity.this);
					final String uuid = duf.getDeviceUuid().toString(); 
					
					final List<Pair<Long, Double>> nal = new ArrayList<Pair<Long, Double>>();
					// One pair is sent: the negated creation time and the gross not yet accepted.
					// Example: gross 5000 with nothing accepted sends 5000.
					Long docId = czas * -1;
					Double val = naglowkekWartosci.getBrutto() - amlAccept;
					nal.add(new Pair<Long, Double>(docId, val));
					String klientNip = klient.getNip().replace("-", "");
					AmlCheckTask aml = new AmlCheckTask (DokumentActivity.this, uuid, klientNip, nal) {
						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);
							
							// A result of 1 means the service answered; a JSON parse failure
							// leaves status false and both amounts at -1.
							if (getSyncResult() == 1) {
								JSONObject jsonR = new JSONObject();
								boolean status = false;
								double limit = -1, zostalo = -1;
								try {
									jsonR = new JSONObject(getJsonResponse());
									status = jsonR.getBoolean("status");
									limit = jsonR.getDouble("limit");
									zostalo = jsonR.getDouble("zostalo");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
								// On acceptance the gross is remembered and the save runs with
								// hints skipped.
								if (status) {
									amlAccept = naglowkekWartosci.getBrutto();
									zapiszDokument(true, false);
								}
								else {
									// On refusal the acceptance is cleared, an "aml_lock" event
									// with code 1 and the used amount (limit − zostalo) is stored,
									// and the message depends on whether this payment alone
									// exceeds the limit. Example: limit 15000 and zostalo 3000
									// give 12000 used.
									Double zktko = naglowkekWartosci.getBrutto();
									amlAccept = 0.d;

									for (Pair<Long, Double> p : nal) {
										String payload = p.first + "|" + p.second
												+ "|" + (limit - zostalo) + "|" // kwota
												// płatności
												// w
												// danym
												// dniu
												+ "1|" // aml_lock check failed
												+ System.currentTimeMillis() + "|" + klient.getNip().replace("-", "") + "|" + idKli + "|" + idMio; 
										DokDatabaseHelper.saveEvent(DokumentActivity.this, "aml_lock", payload);
									}

									new AlertDialog.Builder(DokumentActivity.this)
									.setMessage(						
											((zktko > limit) ? 
											"Przekroczono wartość maksymalnej wpłaty w kwocie: " + FormatUtil.doubleToCash(limit) + " zł\n\n" : 
											"Dla tego NIP: " + klient.getNip() + " przekroczono wartość maksymalnych wpłat w danym dniu roboczym.\n\n"
											) +
											"Wykorzystano: " + FormatUtil.doubleToCash(limit - zostalo) 
											+ " zł\nPozostało: " + FormatUtil.doubleToCash(zostalo) + " zł\n"

									) 
									.setTitle("Blokada wpłaty !")
									.setCancelable(false)
									.setNeutralButton("Zamknij", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,	int id) {
											dialog.dismiss();
										}
									}).create().show();
								}
							}
							else {
								// kontrola nieudana - zapis zdarzenia aml_lock
								
								for (Pair<Long, Double> p : nal) {
									// When the service could not be reached, an "aml_lock" event
									// with code 2 and amount 0 is stored and the document is not
									// saved.
									String payload = p.first + "|" + p.second 
											+ "|" + 0 + "|" 
											+ "2|" + System.currentTimeMillis() + "|" + klient.getNip().replace("-", "") + "|" + idKli + "|" + idMio; 
									DokDatabaseHelper.saveEvent(DokumentActivity.this, "aml_lock", payload);
								}
							}
						}
					};
					
					
					aml.execute();

				}
				else {
					zapiszDokument(false, false);
				}
				
			}
		}
	};

	/**
	 * Document type changes: receipts force cash and disable the term option; other types
	 * re-enable it when a term is allowed. The price group is then compared as in the payment
	 * listener.
	 */
	private AdapterView.OnItemSelectedListener tydoChangeListener =  new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			SpinnerItem selectedItem = (SpinnerItem) parent
					.getItemAtPosition(position);
			if ("P".equals(selectedItem.getSymbol())){
				spinnerPlatnosc.setSelection(0);
				spos.get(1).setEnabled(false);
				setTerminPlatnosci();
				negocjatorPrzelicz();
			}
			
			if (!"P".equals(selectedItem.getSymbol()) && isTerminDozwolony(klient))
				spos.get(1).setEnabled(true);
			
			// The first call only records the group. With no positions the group is updated
			// silently; a change with positions asks whether to recalculate prices with
			// recountPoz.
			String tgp = getTGP();
			if (currentTgp == null) {
				currentTgp = tgp;
				return;
			}
			if (listaPozycjaArrayAdaper.getCount() == 0) {
				currentTgp = tgp;
			}
			
			if (!currentTgp.equals(tgp) && 
					listaPozycjaArrayAdaper.getCount() > 0) {
				
				currentTgp = tgp;
				
				AlertDialog.Builder builder = new AlertDialog.Builder(
						DokumentActivity.this);
				builder.setMessage("Ceny na asortyment mogą być zależne od rodzaju dokumentu. Zmiana rodzaju dokumentu mogła spowodować, że ceny wprowadzonych pozycji są nieprawidłowe !\nCzy ponownie przeliczyć ceny ?")
						.setCancelable(false)
						.setNegativeButton("Nie",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.dismiss();
									}
								})
						.setPositiveButton("Tak",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										recountPoz();
										dialog.dismiss();
									}
								});
				builder.create().show();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
	/**
	 * A missing client counts as not taking part.
	 */
	@Override
	protected boolean isKlientAkcja5() {
		if (klient != null)
			return klient.isAkcja5();
		
		return false;
	}
	
	AdapterView.OnItemSelectedListener plantChangeListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Choosing the disabled term option snaps back to cash, which fires this listener
			// again for position 0.
			if (!spos.get(position).isEnabled()) {
				spinnerPlatnosc.setSelection(0);
			}
			else {
				// The term is recomputed before getTGP so that the group reflects the new payment
				// mode.
				setTerminPlatnosci();
				
				String tgp = getTGP();
				if (currentTgp == null) {
					currentTgp = tgp;
					return;
				}
				if (listaPozycjaArrayAdaper.getCount() == 0) {
					currentTgp = tgp;
				}
				
				if (!currentTgp.equals(tgp) && 
						listaPozycjaArrayAdaper.getCount() > 0) {
					
					currentTgp = tgp;
					
					AlertDialog.Builder builder = new AlertDialog.Builder(
							DokumentActivity.this);
					builder.setMessage("Ceny na asortyment mogą być zależne od rodzaju dokumentu. Zmiana rodzaju dokumentu mogła spowodować, że ceny wprowadzonych pozycji są nieprawidłowe !\nCzy ponownie przeliczyć ceny ?")
							.setCancelable(false)
							.setNegativeButton("Nie",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int id) {
											dialog.dismiss();
										}
									})
							.setPositiveButton("Tak",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int id) {
											recountPoz();
											dialog.dismiss();
										}
									});
					builder.create().show();
				}
			}
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * Opens the product picker with the document context: warehouse, client, place, limit,
	 * listing, last filter and the groups allowed by the chosen term.
	 */
	private View.OnClickListener dodajPozycjeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent myIntent = new Intent();
			myIntent.setClass(DokumentActivity.this, TowarySelectActivity.class);
			myIntent.putExtra("magazyn", magazyn);
			myIntent.putExtra("id_kli", idKli);
			
			if (idMio > 0)
				myIntent.putExtra("id_mio", idMio);
			
			myIntent.putExtra("dostepny_limit", dostepnyLimit);
			myIntent.putExtra("id_listing", currentListing);
			myIntent.putExtra("last_filter_value", filterValue);
			
			String dozwoloneGrupy = getDozwoloneGrupy();
			
			if (dozwoloneGrupy!=null) {
				myIntent.putExtra("dozwolone_grupy",dozwoloneGrupy );
			}
			
			// Current totals and positions go into IntentParams so the picker can price and check
			// against the whole document; the two flags mark MM and receipt documents.
			NaglowekWartosci wartosci = recountTotal();
			
			myIntent.putExtra("IntentParams", 
					new TowarySelectActivity.IntentParams(
							getTGP(), 
							listaPozycjaArrayAdaper.getArray(), 
							null, 
							getUpustOczekiwanyNegocjator(),
							getDataDokumentu(),
							wartosci.getWartoscSum(),
							NumberUtil.round(wartosci.getWartoscSum() + wartosci.getVatValueSum(), 2), // brutto
							podpowiedziCS, 
							"M".equals(getDok()),
							"P".equalsIgnoreCase(getDok())
							));

			startActivityForResult(myIntent, REQUEST_CODE_SELECT_TOW);
		}
		
	};

	/**
	 * Returns the product groups of the selected group term, or null for the default term or on a
	 * parse error; a null value leaves out the "dozwolone_grupy" extra.
	 */
	private String getDozwoloneGrupy() {
		String dozwoloneGrupy=null;
		
		try {
			if (terminy!=null && spinnerTermin!=null) {
				if (spinnerTermin.getSelectedItem()!=null) {
					SpinnerItem selItem=(SpinnerItem) spinnerTermin.getSelectedItem();
					
					if (selItem!=null && !"*".equals(selItem.getSymbol())) {
						for (KlientTerm t:terminy) {
							if (t.getId()==Long.parseLong(selItem.getSymbol())) {
								dozwoloneGrupy=t.getGrupy();
							}	
						}
					}	
				}
			}	
		}
		catch (Exception e) {
			Log.e("getKlientTermin", "err?", e);
		}
		return dozwoloneGrupy;
	}
	
	
	
	/**
	 * Shows the PMP tip for the delivery place (or for the client when there is no place) together
	 * with the client's PdKom messages; nothing is shown when both are empty.
	 */
	private void infoCdPmp() {
		boolean isCdPmp=false;
		String msg="Klient spełnia warunki cykliczności dostaw PMP. Zaproponuj mu produkt PMP.\n\n";
		
		if (idMio>0) {
			isCdPmp=(kliento.getCdPmp()==1);
			if (!isCdPmp) {
				msg="";
			}
		}
		else {
			isCdPmp=(klient.getCdPmp()==1);
			if (!isCdPmp) {
				msg="";
			}
		}
		
		ArrayList<PdKom> pdKom = PdKomSelectHelper.getPdKom(dbh.getDB(), getIdKli(), getIdMio());
		
		if (!isCdPmp && pdKom.size() <= 0) {
			return;
		}
		
		// Each message is followed by a blank line. Example: no PMP and two messages gives those
		// two messages only.
		for (PdKom i : pdKom) {
			msg += i.getKomunikat() + "\n\n";
		}
		
		AlertDialog.Builder builderDialog = new AlertDialog.Builder(this);
		builderDialog
				.setMessage(
						msg)
				.setTitle("Wskazówka").setCancelable(false)
				.setPositiveButton("Zamknij",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.dismiss();
							}
						}).create().show();	
	}



}
