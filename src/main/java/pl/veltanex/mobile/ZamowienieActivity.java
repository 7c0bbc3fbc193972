/*
 * Runs the order-entry screen for one client and, optionally, one delivery place: a tabbed form
 * with a header tab, a positions list, a negotiator tab and a summary, built around a single
 * ListaZamPozArrayAdapter that every tab reads. onCreate loads the client, warehouse, parameters
 * and receivables from the local database, builds all four tab views and then calls fillData to
 * fill the header, choose the document and payment spinners and show the start-up prompts.
 * Positions arrive from the product picker in onActivityResult, from the edit dialog in
 * onPozycjaDialogClosed, from cloning or from the transfer-order generator, and each change is
 * followed by recountTotal. zapiszZamowienie runs its checks in a fixed order, writes a Zamowienie
 * through DokDatabaseHelper in one transaction and finishes with RESULT_ZAPISANO.
 */
package pl.veltanex.mobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.piruin.quickaction.ActionItem;
import me.piruin.quickaction.QuickAction;

import org.acra.ACRA;

import pl.veltanex.mobile.abstractActivities.ZamowienieAbstractActivity;
import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.DokDatabaseHelper;
import pl.veltanex.mobile.db.Params;
import pl.veltanex.mobile.db.adapters.ListaZamPozArrayAdapter;
import pl.veltanex.mobile.db.adapters.SpinnerListingArrayAdapter;
import pl.veltanex.mobile.db.entities.AkProd;
import pl.veltanex.mobile.db.entities.GenericPozycja;
import pl.veltanex.mobile.db.entities.Klient;
import pl.veltanex.mobile.db.entities.Kliento;
import pl.veltanex.mobile.db.entities.Klimag;
import pl.veltanex.mobile.db.entities.Listing;
import pl.veltanex.mobile.db.entities.PdKom;
import pl.veltanex.mobile.db.entities.PodpowiedzCS;
import pl.veltanex.mobile.db.entities.Slownik;
import pl.veltanex.mobile.db.entities.Towar;
import pl.veltanex.mobile.db.entities.Zamowienie;
import pl.veltanex.mobile.db.helpers.AkProdSelectHelper;
import pl.veltanex.mobile.db.helpers.KlientSelectHelper;
import pl.veltanex.mobile.db.helpers.KlientoSelectHelper;
import pl.veltanex.mobile.db.helpers.ListingSelectHelper;
import pl.veltanex.mobile.db.helpers.MagazSelectHelper;
import pl.veltanex.mobile.db.helpers.MarzaSelectHelper;
import pl.veltanex.mobile.db.helpers.NaleznosciHelper;
import pl.veltanex.mobile.db.helpers.PdKomSelectHelper;
import pl.veltanex.mobile.db.helpers.PodpowiedzCsSelectHelper;
import pl.veltanex.mobile.db.helpers.PrPromoHelper;
import pl.veltanex.mobile.db.helpers.SlownikSelectHelper;
import pl.veltanex.mobile.db.helpers.StanSelectHelper;
import pl.veltanex.mobile.db.helpers.TowarSelectHelper;
import pl.veltanex.mobile.gui.AddPozycjaDialog;
import pl.veltanex.mobile.gui.AddPozycjaDialogCloseCallback;
import pl.veltanex.mobile.gui.AkProdDialog;
import pl.veltanex.mobile.gui.CenaUpust;
import pl.veltanex.mobile.gui.TabHostHelper;
import pl.veltanex.mobile.gui.ZakresDatDialog;
import pl.veltanex.mobile.gui.ZakresDatDialogCloseCallback;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.KontrolaMarzyTool;
import pl.veltanex.mobile.tools.PCSHelper;
import pl.veltanex.mobile.tools.conv.DateFormat;
import pl.veltanex.mobile.tools.conv.NumberUtil;
import pl.veltanex.mobile.tools.conv.StringUtil;
import pl.veltanex.mobile.tools.docs.NaglowekWartosci;
import pl.veltanex.mobile.tools.docs.PodliczanieVAT;
import pl.veltanex.mobile.tools.docs.SpinnerItem;
import pl.veltanex.mobile.tools.docs.ZamPozHelper;
import pl.veltanex.mobile.tools.location.MyLocation;

public class ZamowienieActivity extends ZamowienieAbstractActivity implements
AddPozycjaDialogCloseCallback{
	
	/**
	 * Intent extra holding the id of an existing order; when present on a fresh start with an
	 * empty list, fillData copies that order's positions in the background.
	 */
	public static final String INTENT_ZAM_TO_CLONE_EXTRA = "zam_id_to_clone";
	/**
	 * Request code for the delivery-place picker started from the options menu; onActivityResult
	 * uses it to tell that result apart from the product picker result.
	 */
	protected static final int MIO_REQUEST_CODE = 8929;
	
	/**
	 * Set in onCreate when a saved state bundle exists, so fillData skips the one-time start-up
	 * dialogs and cloning after rotation or process restore.
	 */
	private boolean restoredState = false;
	
	private DatabaseHelper dbh;
	private String magazyn;
	private List<AkProd> akProdData;
	/**
	 * Delivery place id from the intent, or -1 when there is none; code that builds place labels
	 * or saves the place checks for a value above 0 or different from -1.
	 */
	private long idMio;

	private long idKli;
	/**
	 * Client id read from the VAN_ID_KLI_ZMM parameter; when the order's client equals it, the
	 * screen switches to the warehouse-transfer mode, with a different header layout, fixed
	 * document "F", payment "P" and price group "T".
	 */
	private long vanIdKli;
	private TabHost tabHost;
	private View tab1View, tab2View, tab3View, tab4View;
	private Klient klient;
	private Klimag klimag;
	private TextView tvMiejsce;
	private Kliento kliento;
	private int dataRealizacji;
	private ListView lv;
	/**
	 * Hands TabHost the views that onCreate inflated before the tabs are added, keyed by the tag
	 * given to each tab spec; an unknown tag yields null.
	 */
	private TabHost.TabContentFactory tabFactory = new TabHost.TabContentFactory() {


		@Override
		public View createTabContent(String tag) {
			if (tag.equals("Tab1"))
				return tab1View;
			else if (tag.equals("Tab2"))
				return tab2View;
			else if (tag.equals("Tab3"))
				return tab3View;
			else if (tag.equals("Tab4"))
				return tab4View;
			else
				return null;
		};
		
	};


	/**
	 * Popup with edit and delete actions shown over a tapped position; the tapped position and
	 * view are stored in the two fields below and read when an action is chosen.
	 */
	private QuickAction mQuickActionPoz;
	private static final int ID_POZ_EDIT = 3001;
	private static final int ID_POZ_DEL = 3002;
	private View currentSelectedPozItemView;
	private int currentSelectedPozPosition;
	
	private EditText editTextLiczbaPozycji;
	private EditText editTextWartoscNetto;
	private EditText editTextWartoscBrutto;
	private EditText editTextUpust;
	
	private Button buttonZapisz, buttonAnuluj;
	
	/**
	 * True when the order's warehouse is flagged by MagazSelectHelper.isMagFarm; it changes the
	 * client warehouse lookup and makes the listing spinner default to its last item.
	 */
	private boolean magFarm;
	
	/**
	 * Pattern for the second text line of each position row, read from a parameter with a
	 * three-placeholder default, and passed to every adapter this class creates.
	 */
	private String secondLineFormat;

	/**
	 * When set, the header shows an editable payment term field; without it
	 * editTextTerminPlatnosci stays null and the term always comes from the client record.
	 */
	private boolean edycjaTerminu;
	/**
	 * 
	 * poki co tylko zmiana upustu
	 * 
	 */
	private boolean edycjaUpustu;

	private EditText editTextTerminPlatnosci;
	/**
	 * Payment term in days as last computed by setTerminPlatnosci; the term text watcher also
	 * writes it, and the payment listener uses a zero value as a signal to prefill the client's
	 * term.
	 */
	private int termin;
	
	private EditText editTextMarza;
	private EditText editTextKaucja;

	// pola widoku naglowka
	
	private TextView tvKlient;
	
	private Button btnDataRealizacji;
	
	private EditText editTextUwagi;
	private TextView tvTerminPlatnosci;
	private TextView tvDataRealizacji;
	
	// ------- cd. pol widoku
	private Spinner spinnerDokument;
	
	/**
	 * - listing
	 */
	private Spinner spinnerListingi;
	/**
	 * Listing id sent to the product picker. Starts at -2 until the listing spinner has loaded,
	 * becomes -1 when nothing is selected or when all products are allowed, and is set to -3 only
	 * while the cross-sell picker is being launched.
	 */
	private long currentListing = -2;
	
	private Spinner spinnerPlatnosc;
	private LinearLayout linearLayoutEdycjaTerminu;
	
	/**
	 * Spinner item lists for document type and payment method; the payment list always has cash at
	 * index 0 and term at index 1, and code disables index 1 to forbid term payment.
	 */
	private ArrayList<SpinnerItem> docs, spos;
	private NaleznosciHelper.NaleznosciInfo nalInfo;
	/**
	 * Margin value (sale total minus purchase total) from the latest recountTotal;
	 * zapiszZamowienie compares it with the minimum margin parameter.
	 */
	private double currentWcm;
	private boolean marzaTotal;
	
	private AddPozycjaDialog addPozycjaDialog;
	/**
	 * Kept so onDestroy can cancel a running clone when the activity goes away.
	 */
	private AsyncTask<Void, Void, ArrayList<GenericPozycja>> cloneAsyncTask;
	
	/**
	 * Result code returned to the caller after a successful save, together with the new order id
	 * in the "zam_id" extra.
	 */
	public static int RESULT_ZAPISANO = 745;
    
    /**
     * Location helper started in onCreate; its callback keeps currentLocation up to date, and that
     * value is written into the order as latitude, longitude, accuracy and provider.
     */
    private MyLocation myLocation = null;
    private Location currentLocation = null;
	

	
	/**
	 * Reads everything from the database before setContentView and super.onCreate, because the tab
	 * builders and fillData read klient, kliento, magFarm and the parameters. The tab views are
	 * built before fillData, since fillData writes into their widgets, and the tabs are added
	 * after it.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
		// Any saved bundle counts as a restore, whatever it holds.
		if(savedInstanceState != null){
			restoredState = true;
		}
		
		// Cross-sell hints load off the main thread; podpowiedziCS may still be unset when the
		// first product picker opens, since nothing waits for this task.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				DatabaseHelper dbh = DatabaseHelper.getInstance(ZamowienieActivity.this);
				podpowiedziCS = PodpowiedzCsSelectHelper.getPodpowiedziCS(dbh.getDB());
				
				return null;
			}
			
		}.execute();
		
		// Location failures are only logged, so the order can still be saved without coordinates;
		// a null location is then stored as a single space.
		try {
			myLocation = new MyLocation();
			myLocation.getLocation(this,
					new MyLocation.LocationResult() {
						@Override
						public void updateLocation(
								final Location location, final boolean fineProvider) {
							try {
								if(location != null)
									Log.i("LOC","lat: "+location.getLatitude()+" long: "+location.getLongitude()+" "+location.getAccuracy());
								currentLocation = location;
							} catch (Exception e) {
								Log.e("LOC", "?", e);
							}
						}
					});
		} catch (Exception e) {
			Log.d("LOC", "?", e);
		}
		
		magazyn = getIntent().getStringExtra("magazyn");
		idKli = getIntent().getLongExtra("id_kli", -1);
		idMio = getIntent().getLongExtra("id_mio", -1);
		
		long t0 = System.currentTimeMillis();
		dbh = DatabaseHelper.getInstance(this);
		// A -1 default means that when the parameter is absent no real client id matches, so
		// transfer mode stays off.
		vanIdKli = Params.getParamValue(dbh.getDB(), Params.VAN_ID_KLI_ZMM, -1L);
		marzaTotal = Params.isParamValue(dbh.getDB(), Params.PODGLAD_MARZY_TOTAL, false);
		
		// The action ids set here are the ones the listener below switches on; any other id does
		// nothing.
		ActionItem itemEdit = new ActionItem(ID_POZ_EDIT, "Zmień", R.drawable.pencil);
		ActionItem itemDel = new ActionItem(ID_POZ_DEL, "Usuń", R.drawable.trash_can);
		
		mQuickActionPoz =  new QuickAction(this);
		
		mQuickActionPoz.addActionItem(itemEdit);
		mQuickActionPoz.addActionItem(itemDel);
		
		//setup the action item click listener
		mQuickActionPoz.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
			@Override
			public void onItemClick(ActionItem item) {
				onItemClick(item.getActionId());
			}
			
			public void onItemClick(int actionId) {
				switch (actionId) {
				case ID_POZ_EDIT:
					edycjaPozycji(currentSelectedPozPosition);
					break;
				case ID_POZ_DEL:
					usunieciePozycji(currentSelectedPozPosition, currentSelectedPozItemView);
					break;
				}
			}			
		});
		
		magFarm = MagazSelectHelper.isMagFarm(dbh.getDB(), magazyn);

		secondLineFormat = Params.getParamValue(dbh.getDB(), Params.TOWAR_FORMAT_DRUGIEJ_LINII, "{0} / {1} / {2}");
		edycjaTerminu = Params.isParamValue(dbh.getDB(), Params.EDYCJA_TERMINU, false);
		edycjaUpustu = Params.isParamValue(dbh.getDB(), Params.EDYCJA_UPUSTU, false);
		
		// May be null when the id is unknown; fillData then shows an error dialog and closes the
		// screen.
		klient = KlientSelectHelper.getKlient(dbh.getDB(), idKli);
		
		// The client warehouse record depends on the warehouse symbol of the order's warehouse and
		// on magFarm.
		String klimagsymbol = MagazSelectHelper.getMagaz(dbh.getDB(), magazyn).getMagKlimag();
		klimag = KlientSelectHelper.getKlimag(dbh.getDB(), idKli, 
				klimagsymbol, magFarm);
		
		if (idMio > 0) {
			kliento = KlientoSelectHelper.getKlientoIdMio(dbh.getDB(), idMio);
		}

		// Pending product actions for the delivery place; fillData shows them in AkProdDialog on a
		// fresh start when the list is not empty.
		akProdData = AkProdSelectHelper.getAkProd(dbh.getDB(), idMio);
		// Receivables are fetched only when ZAM_INFO_NAL is on; otherwise nalInfo stays null and
		// the overdue warning is never shown.
		if (Params.isParamValue(dbh.getDB(), Params.ZAM_INFO_NAL, false))
			nalInfo = NaleznosciHelper.isPrzeterminowaneNal(dbh.getDB(), idKli,
					idMio);
		long t1 = System.currentTimeMillis();
		Log.i("czytanie db", "CZAS:  " + (t1 - t0));

		// The layout has to be set before super.onCreate runs.
		setContentView(R.layout.zamowienie);
		super.onCreate(savedInstanceState);
		
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setOnTabChangedListener(this);
		// Tab 2 must be built before fillData because fillData reads listaPozycjaArrayAdaper,
		// which createTab2View creates, when it decides whether to clone.
		tab1View = createTab1View();
		tab2View = createTab2View();
		tab3View = createTab3View();
		tab4View = createTab4View();
		fillData();

		// Tabs are indexed in this order, so setCurrentTab(1) elsewhere means the positions tab.
		tabHost.addTab(tabHost.newTabSpec("Tab1").setIndicator("Nagłówek")
				.setContent(tabFactory));
		tabHost.addTab(tabHost.newTabSpec("Tab2").setIndicator("Pozycje")
				.setContent(tabFactory));
		tabHost.addTab(tabHost.newTabSpec("Tab3").setIndicator("Negocjator")
				.setContent(tabFactory));
		tabHost.addTab(tabHost.newTabSpec("Tab4").setIndicator("Podsumowanie")
				.setContent(tabFactory));

		TabHostHelper.styleTab(tabHost);	
		// The same gesture listener is set on each tab's content; for the positions tab it is set
		// on the list view itself.
		tab1View.setOnTouchListener(gestureListener);
		lv.setOnTouchListener(gestureListener);
		tab3View.setOnTouchListener(gestureListener);
		tab4View.setOnTouchListener(gestureListener);
		
		addCrmBadge(dbh);
		
	}

	/**
	 * Fills the header from klient and kliento and sets up the spinners. A missing client or one
	 * with blokada "Y" gets a dialog that closes the screen, and nothing else is filled. The
	 * informational dialogs and the clone run only when restoredState is false.
	 */
	private void fillData(){
		if (klient == null) {
			// nie znaleziono klienta
			new AlertDialog.Builder(ZamowienieActivity.this).setMessage(
			"Nie można utworzyć zamówienia.\n" + "Klienta nie znaleziono w bazie danych.")
					.setTitle("Błąd !").setCancelable(false).setNeutralButton(
					"Zamknij",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					}).create().show();
		} else if(klient.getBlokada().equalsIgnoreCase("Y")) {
			// The balance shown is klient.getSaldoOd formatted as cash; the only button calls
			// finish, so a blocked client can't get an order.
			new AlertDialog.Builder(ZamowienieActivity.this).setMessage(
					"Nie można utworzyć zamówienia.\n" +
							"Sprzedaż dla tego klienta została zablokowana przez centralę.\n" +
									"Saldo: "+
									FormatUtil.doubleToCash(klient.getSaldoOd())+" zł").setTitle("Blokada !")
					.setCancelable(false).setNeutralButton(
					"Zamknij",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					}).create().show();
		} else {
			
			// The GPS prompt asks about the client when no delivery place was chosen and about the
			// delivery place otherwise; a location string shorter than 5 characters after trimming
			// counts as missing.
			if(Params.isParamValue(dbh.getDB(), Params.LOKALIZACJA_GPS_PYTAJ, false)) {
				if(kliento == null && (klient.getLokalizacja() == null || klient.getLokalizacja().trim().length() < 5)) {
					new AlertDialog.Builder(ZamowienieActivity.this).setMessage(
							"Brak pozycji GPS dla tego klienta." +
							" Czy chcesz uzupełnić ?").setTitle("Pozycja GPS")
							.setCancelable(false)
							.setPositiveButton("Tak", new DialogInterface.OnClickListener() {								
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											Intent intent = new Intent();
											intent.setClass(ZamowienieActivity.this, GpsLokalizacjaActivity.class);
											intent.putExtra("id_kli", idKli);
											startActivity(intent);
										}
							})
							.setNeutralButton("Nie", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();									
								}
							}).create().show();					
				}
				else if(
						kliento != null && (kliento.getLokalizacja() == null || kliento.getLokalizacja().trim().length() < 5)
						) {
					new AlertDialog.Builder(ZamowienieActivity.this).setMessage(
							"Brak pozycji GPS dla tego punktu." +
							" Czy chcesz uzupełnić ?").setTitle("Pozycja GPS")
							.setCancelable(false)
							.setPositiveButton("Tak", new DialogInterface.OnClickListener() {								
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											Intent intent = new Intent();
											intent.setClass(ZamowienieActivity.this, GpsLokalizacjaActivity.class);
											intent.putExtra("id_kli", idKli);
											intent.putExtra("id_mio", idMio);
											startActivity(intent);
										}
							})
							.setNeutralButton("Nie", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();									
								}
							}).create().show();					
				}
			}
			
			
			// The label shows name and tax id; the same text is stored as the order's client label
			// when it is saved.
			tvKlient.setText("Klient: "+ klient.getNazwisko()+" ("+klient.getNip()+")");
			
			// kliento is read here without a null check whenever idMio is positive, so a place id
			// with no matching record would fail at this point.
			if (idMio > 0) {
				tvMiejsce.setText("Miejsce: " + kliento.getNazwisko() + ", "
						+ kliento.getUlica() + ", " + kliento.getPna() + " "
						+ kliento.getMiasto());
				
			} else 
				tvMiejsce.setVisibility(TextView.INVISIBLE);
			tvKlient.setOnLongClickListener(klientMioOnLongClickListener);
			tvMiejsce.setOnLongClickListener(klientMioOnLongClickListener);
			

			// Shows the client's own term in the editable field first; the branches below may
			// replace it with "0" and lock the field.
			if (null != editTextTerminPlatnosci) {
				editTextTerminPlatnosci.setText(Integer.toString(klient
						.getTermin()));

			}

			// Called before the spinners have adapters, so getKlientTermin skips the spinner check
			// here.
			setTerminPlatnosci();

			
			docs = new ArrayList<SpinnerItem>();
			
			// DOZW_DOK is a string of allowed document letters with default "FPW"; "F" adds
			// invoice, "P" adds receipt and "W" allows the WZ entry below. For example "FW" offers
			// invoice and, under the client conditions, WZ, but no receipt.
			if(Params.getParamValue(dbh.getDB(), Params.DOZW_DOK, "FPW").contains("F")) {
				docs.add(new SpinnerItem("F", "Faktura"));
			}
			
			if(Params.getParamValue(dbh.getDB(), Params.DOZW_DOK, "FPW").contains("P")) {
				docs.add(new SpinnerItem("P", "Paragon"));	
			}
			
			// Index 1 must stay the term entry; getKlientTermin, getSposobZaplaty and both
			// listeners depend on that position.
			spos = new ArrayList<SpinnerItem>();
			spos.add(new SpinnerItem("G", "Gotówka"));
			spos.add(new SpinnerItem("T", "Termin"));

			boolean czyWz = false;
			
			// The transfer-mode layout has no spinners, so this whole block runs only for ordinary
			// clients.
			if (vanIdKli != getIdKli()) {
				if(klient.getWz().equalsIgnoreCase("Y") && 
						isTerminDozwolony(klient) &&
						Params.getParamValue(dbh.getDB(), Params.DOZW_DOK, "FPW").contains("W")) {
				
					docs.add(new SpinnerItem("W", "WZ"));
					czyWz = true;
				}
				// Order document types configured in the database come after the fixed invoice,
				// receipt and WZ entries.
				List<SpinnerItem> listaDokZam = Params.getDocsZam(dbh.getDB());
				
				docs.addAll(listaDokZam);
				
				
				// Items come from the same list that tydoChangeListener reads through the adapter,
				// so the selected SpinnerItem's symbol is what getDok returns.
				spinnerDokument.setAdapter(new ArrayAdapter<SpinnerItem>(this,
						R.layout.spinner_row, R.id.spinner_row_id_text, docs));
				
				
				// nieaktywne pozycje sposobu platnosci sa wyszarzone
				spinnerPlatnosc.setAdapter(new ArrayAdapter<SpinnerItem>(this,
						R.layout.spinner_row, R.id.spinner_row_id_text, spos) {

					@Override
					public boolean isEnabled(int pos) {
						return this.getItem(pos).isEnabled();	
					}

					@Override
					public boolean areAllItemsEnabled() {
						return false;
					}
					
				});

				// Symbol "<P>" means the client defaults to receipts, which also rules out term
				// payment for this order.
				if(klient.getSymbol_o().equals("<P>")) {
					spinnerDokument.setSelection(getDokSpinnerIdx(spinnerDokument, "P"));
					spos.get(1).setEnabled(false);
				} else if(klient.getSymbol_o().equals("WZ") && czyWz) {
					spinnerDokument.setSelection(getDokSpinnerIdx(spinnerDokument, "W"));
				} else {
					spinnerDokument.setSelection(0);
				}
				
				// Term payment is preselected only when it is allowed and the client term is
				// nonzero; otherwise the term entry is greyed out, termin is forced to 0 and the
				// field stops taking input.
				if (isTerminDozwolony(klient) && klient.getTermin() != 0) {
					spinnerPlatnosc.setSelection(1);
				} else {
					spos.get(1).setEnabled(false);
					termin = 0;
					if (null != editTextTerminPlatnosci) {
						editTextTerminPlatnosci.setText("0");
						editTextTerminPlatnosci.setKeyListener(null);
						editTextTerminPlatnosci.setFocusable(false);
						editTextTerminPlatnosci.setFocusableInTouchMode(false);
						editTextTerminPlatnosci.setClickable(false);
					}
				}
				
				// A second pass that also counts a term typed into the editable field: term is
				// selected only if the entry is still enabled and the computed term is above zero.
				if (spos.get(1).isEnabled() && setTerminPlatnosci() > 0) {
					spinnerPlatnosc.setSelection(1);
				} else {
					spinnerPlatnosc.setSelection(0);
				}
			}
			
			// The overdue warning needs at least one overdue item and more than 0.01 overdue in
			// total, so rounding leftovers don't trigger it.
			if(!restoredState) {
				if (nalInfo != null
						&& nalInfo.getIlePrzeterminowanych() > 0 && nalInfo.getWartoscPrzeterminowanych() > 1e-2) {
					infoNaleznosci();
				}
			}
			if(!restoredState)
				infoCdPmp();

			if(!restoredState) {
				if(akProdData != null && akProdData.size() > 0) {
					new AkProdDialog(ZamowienieActivity.this, akProdData, idMio, true).getDialog().show();
				} 
			}
			
			// A nonempty licence message for the client or place is shown as a reminder that can
			// open the client record.
			String klientKonMsg = KlientSelectHelper.getKlientKonMsg(dbh.getDB(), idKli, idMio);
			if(!restoredState && klientKonMsg != null && klientKonMsg.trim().length() > 0) {
				infoKoncesja(klientKonMsg);
			}
			// The client's kGot2Prz code differing from a single space triggers the payment-form
			// change notice; codes other than "G>P" or "P>G" show an empty message.
			if(!restoredState && !" ".equals(klient.getkGot2Prz())) {
				infoCovid(klient.getkGot2Prz());
			}
			
			// Cloning needs a fresh start, a clone id other than -1 and an empty list, so
			// positions restored from state are never duplicated.
			long zamToClone = getIntent().getLongExtra(INTENT_ZAM_TO_CLONE_EXTRA, -1);
			
			if(!restoredState && zamToClone != -1 && listaPozycjaArrayAdaper.getCount() == 0) {
				cloneAsyncTask = new AsyncTask<Void, Void, ArrayList<GenericPozycja>>() {
					
					private ProgressDialog progressDialog;

					@Override
					protected void onPreExecute() {
						try {
							progressDialog = new ProgressDialog(ZamowienieActivity.this);
							progressDialog.setMessage("Klonowanie dokumentu...");
							progressDialog.setIndeterminate(true);
							progressDialog.setCancelable(false);
							progressDialog.show();
						} catch (Exception e) {}						
						super.onPreExecute();
					}
					
					@Override
					protected ArrayList<GenericPozycja> doInBackground(Void... params) {
						// The cancellation check is repeated before the expensive copy, so a task
						// cancelled by onDestroy does no database work.
						if(isCancelled())
							return null;
						
						if(isCancelled())
							return null;
						// Copied positions are priced with the current document, price group,
						// place, warehouse, realization date and negotiator discount, so header
						// choices made before cloning affect them.
						return ZamPozHelper.cloneZam(ZamowienieActivity.this, dbh.getDB(), 
								zamToClone, getTGP(), getIdKli(), 
								getIdMio(), getMagazyn(), getDataDokumentu(), getUpustOczekiwanyNegocjator());
					}
					
					// Adds every cloned position and recomputes the totals before closing the
					// progress dialog.
					protected void onPostExecute(java.util.ArrayList<GenericPozycja> result) {
						listaPozycjaArrayAdaper.addToArray(result);
						listaPozycjaArrayAdaper.notifyDataSetChanged();
						recountTotal();
						try {
							progressDialog.dismiss();
						} catch (Exception e) {}
						super.onPostExecute(result);
					};

					
					@Override
					protected void onCancelled() {
						try {
							progressDialog.dismiss();
						} catch (Exception e) {}
					}
					
					
				};				
				cloneAsyncTask.execute();				
			}			
		}
	}
	
	/**
	 * Picks a message from the payment-form change code. Only for "G>P" does OK go on to odpCovid
	 * to record the client's answer; any other code just closes.
	 */
	private void infoCovid(final String kGot2Prz) {	
		String msg = "";
		if("G>P".equals(kGot2Prz)) {
			msg = "W związku ze wprowadzeniem czerwonej strefy Covid została zmieniona forma płatności z gotówki na przelew.\n" +
					"Poinformuj o tym klienta.";
			
		} else if("P>G".equals(kGot2Prz)) {
			msg = "W związku z wycofaniem czerwonej strefy Covid została zmieniona forma płatności z przelewu na gotówkę.\n" +
					"Poinformuj o tym klienta.";
		}
		
		new AlertDialog.Builder(this).setMessage(msg).setTitle("Powiadomienie")
		.setCancelable(false)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if("G>P".equals(kGot2Prz)) {
					odpCovid(kGot2Prz);
				}
			}
		})
		.create().show();
		
	}
	
	/**
	 * Records the client's answer to the payment-form change as an "ecs_covid19" event with client
	 * id, place id, the yes flag, the note and a timestamp. "Cofnij" brings back the notice, so
	 * the only way out of this pair is saving.
	 */
	private void odpCovid(final String kGot2Prz) {
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.covid_odp, null);
		final RadioButton rb = ((RadioButton)view.findViewById(R.id.radioYes));
		final EditText txUwagi = ((EditText)view.findViewById(R.id.editText_uwagi));
		
	    new AlertDialog.Builder(this).setCancelable(false).setView(view).setPositiveButton("Zapisz", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				boolean tak = rb.isChecked();
				String txt = txUwagi.getText().toString();
				
				// Pipes in the note become spaces because the event fields are joined with "|".
				if(txt != null)
					txt = txt.replace('|', ' ');
				
				DokDatabaseHelper.saveEvent(ZamowienieActivity.this, "ecs_covid19", idKli+"|"+idMio+"|"+tak+"|"+txt+"|"+System.currentTimeMillis() );
			}
		}).setNegativeButton("Cofnij", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				infoCovid(kGot2Prz);
			}
		}).create().show();
	}
	
	/**
	 * Menu entries are matched by title in onOptionsItemSelected, so both texts must stay
	 * identical in the two places.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if(getIdKli() == vanIdKli)
			menu.add("Generuj zamówienie MM");
		
		if(idMio > 0)
			menu.add("Zmiana miejsca dostawy");
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Generation works only on an empty order, since it adds a full set of positions.
		if("Generuj zamówienie MM".equals(item.getTitle())) {
			if(listaPozycjaArrayAdaper.getArray().size() == 0) {
				generujZamMM();
			} else {
				Toast.makeText(this, "Błąd. Zamówienie ma już pozycje...", Toast.LENGTH_SHORT).show();
			}
			return true;
		} else if("Zmiana miejsca dostawy".equals(item.getTitle())) {
			Intent intent = new Intent();
			intent.setClass(this, KlientMiejscaOdbioruSelectSurveyActivity.class);
			intent.putExtra("magazyn", magazyn);
			intent.putExtra("id_kli", idKli);
			startActivityForResult(intent, MIO_REQUEST_CODE);
		}
		// The base class sees every selection, and true is returned whatever it decides.
		super.onOptionsItemSelected(item);
		return true;
	}
	
	
	
	/**
	 * Builds a warehouse-transfer order from sales in a chosen date range. The range dialog starts
	 * with today as both ends, and the query sums quantities per product over documents whose type
	 * is not 'M'. For example, products sold 3 and 4 times in the range give one position of 7,
	 * while a product whose sum is 0 or negative is left out.
	 */
	private void generujZamMM() {
		   // Dates are kept as integers produced by FormatUtil.dateToInt, both for the query
		   // bounds and for recountZamPoz.
		   int zdata = FormatUtil.dateToInt(new Date());
		   
			new ZakresDatDialog(ZamowienieActivity.this, 
					new ZakresDatDialogCloseCallback() {
						
						@Override
						public void onZakresDatDialogClosed(final int dod, final int ddo) {
							new AsyncTask<Void, Void, ArrayList<GenericPozycja>>() {
								private ProgressDialog progressDialog;
								
								@Override
								protected void onPreExecute() {
									try {
										progressDialog = new ProgressDialog(ZamowienieActivity.this);
										progressDialog.setMessage("Generowanie zamówienia...");
										progressDialog.setIndeterminate(true);
										progressDialog.setCancelable(false);
										progressDialog.show();
									} catch (Exception e) {}
									super.onPreExecute();
								}

								@Override
								protected ArrayList<GenericPozycja> doInBackground(Void... params) {
									ArrayList<GenericPozycja> pozycje = new ArrayList<GenericPozycja>();
									// The range bounds are bound as strings against d.data, and
									// the two ends are inclusive through BETWEEN.
									Cursor c = dbh.getDB().rawQuery("select dp.id_tow, sum(dp.ilosc) as ilosc from dokumenty d," +
											" dokumenty_pozycje dp " +
											"where d.dok<>'M' and d._id=dp.dok_id and d.data between ? and ? group by dp.id_tow having sum(dp.ilosc)>0",
											new String[] {String.valueOf(dod), String.valueOf(ddo)});
									while(c.moveToNext()) {
										System.out.println(c.getString(0)+" = "+c.getString(1));
										Towar t = TowarSelectHelper.getTowar(dbh.getDB(), c.getLong(0));
										// Products missing from the product table, or failing
										// isTowarDozwoloneGrupy2, are skipped; quantities are
										// rounded to whole units and priced with zero price and
										// discount before repricing.
										if(t != null && TowarSelectHelper.isTowarDozwoloneGrupy2(dbh.getDB(), c.getLong(0)))
											pozycje.add(ZamPozHelper.composeZamPoz(
													t, ZamPozHelper.getWartPoz(NumberUtil.round(c.getDouble(1), 0), 0.0, 
															0.0, t.getVat()), null, 0L));										
									}
									c.close();
									// Repricing uses price group "T" with no extra discount,
									// matching getTGP for transfer mode.
									return ZamPozHelper.recountZamPoz(ZamowienieActivity.this, pozycje, "T", idKli, idMio, magazyn, zdata, 0.0);									 
								};
								
								protected void onPostExecute(java.util.ArrayList<GenericPozycja> result) {
									// The adapter is null once onDestroy has run, so a late result
									// only closes the progress dialog.
									if (listaPozycjaArrayAdaper == null) {
										try {
											progressDialog.dismiss();
										} catch (Exception e) {}
										return;
									}
									listaPozycjaArrayAdaper.addToArray(result);
									listaPozycjaArrayAdaper.notifyDataSetChanged();
									recountTotal();
									// Opens the positions tab so the generated list is visible.
									tabHost.setCurrentTab(1);
									try {
										progressDialog.dismiss();
									} catch (Exception e) {}
									super.onPostExecute(result);
								};

								
								@Override
								protected void onCancelled() {
									try {
										progressDialog.dismiss();
									} catch (Exception e) {}
								}
								
								
							}.execute();
						}
					}, zdata, zdata).getDialog().show();	
	}
	
	/**
	 * Shows one hint dialog combining the cyclical-delivery notice, taken from the place when
	 * idMio is positive and from the client otherwise, with every PdKom message for the client and
	 * place. Nothing is shown when neither applies.
	 */
	private void infoCdPmp() {
		String msg = "Klient spełnia warunki cykliczności dostaw PMP. Zaproponuj mu produkt PMP.\n\n";
		
		boolean tak = false;
		if(idMio > 0)
			tak = kliento.getCdPmp() == 1;
		else
			tak = klient.getCdPmp() == 1;
		
		if(!tak)
			msg = "";
	
		List<PdKom> lpdk = PdKomSelectHelper.getPdKom(dbh.getDB(), getIdKli(), getIdMio());
		
		// When only PdKom messages exist, msg was cleared above, so the dialog holds just those
		// messages.
		if(tak || (lpdk.size() > 0)) {
			
			for(PdKom pdk : lpdk) {
				msg += pdk.getKomunikat()+"\n\n";
			}
			
			new AlertDialog.Builder(this).setMessage(msg+"")
			.setTitle("Wskazówka").setCancelable(false)
			.setPositiveButton("Zamknij", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.create().show();
		}
	}
	
	/**
	 * Warns about overdue receivables and asks the user to confirm collection steps. Days overdue
	 * set the category and text: 1 to 7 is A, 8 to 14 is B, 15 to 30 is C, 31 or more is D, and 0
	 * or less gives "?" with no extra text. For example, 10 days gives category B.
	 */
	@Override
	public void infoNaleznosci() {
		
		// The per-place breakdown is added only when a sub-summary exists, either as the place's
		// share or as a note that the place has nothing overdue.
		NaleznosciHelper.NaleznosciInfo subInfo = this.nalInfo.getNalInfoMio();
		
		String msgMio = "";
		if(subInfo != null) {
			if(subInfo.getIlePrzeterminowanych() > 0) {
				msgMio = 
					( 
						"\n" + "Z czego "
						+ subInfo.getIlePrzeterminowanych() + " na "
						+ FormatUtil.doubleToCash(subInfo
								.getWartoscPrzeterminowanych())
						+ " zł z bieżącej lokalizacji."
	
					);
			} else {
				msgMio = ("\n\nBrak przeterminowanych należności dla tej lokalizacji.");
			}
		}
		
		// wZakresie is true for any positive number of days and is passed on to ecsCzyWplata.
		final int dni = nalInfo.getDniPrzeterminowania();
		final boolean wZakresie = dni > 0;
		
		String info;
		String przycisk;
		final String kat;
		if(dni > 0 && dni < 8) {
			info = "\n\nPoinformuj klienta o zadłużeniu. Podejmij próbę nakłonienia go do spłaty. Uświadom konsekwencję braku zapłaty w postaci " +
					"systemowej blokady sprzedaży kredytowej (w 8 dniu przeterminowania).";
			przycisk = "Wykonano";
			kat = "A";
		} else if(dni >= 8 && dni < 15) {
			kat = "B";
			info = "\n\nPoinformuj klienta o zadłużeniu. Aby przekonać go do bezzwłocznej spłaty całego długu, obiecaj odblokowanie " +
					"sprzedaży kredytowej. Uprzedź, że w przypadku braku spłaty zostanie wysłane wezwanie, co zgodnie z polskim prawem będzie kosztować 40 euro, wyrażone w złotówkach. " +
					"Jeżeli dłużnik wykazuje wolę spłaty, to pobierz od niego pieniądze. Jeżeli dłużnik nie jest w stanie zapłacić od razu, to zaproponuj dłużnikowi podpisanie ugody i spłatę zaległości metodą nadpłat.";
			przycisk =  "Potwierdzam podjęcie\n" +
					"działań windykacyjnych";			
		} else if(dni >= 15 && dni < 31) {
			kat = "C";
			info = "\n\nPoinformuj klienta o zadłużeniu. Aby przekonać go do bezzwłocznej spłaty całego długu, obiecaj anulowanie" +
					" opłaty w wysokości 40E oraz odblokowanie sprzedaży kredytowej. Uprzedź, że w przypadku braku spłaty sprawa " +
					"trafi do Działu Windykacji, który naliczy niezapłacone odsetki za 2 lata. Jeżeli dłużnik wykazuje wolę spłaty, to pobierz od niego pieniądze. " +
					"Jeżeli dłużnik nie jest w stanie zapłacić od razu, to zaproponuj dłużnikowi podpisanie ugody i spłatę zaległości metodą nadpłat.";
			przycisk =  "Potwierdzam podjęcie\n" +
					"działań windykacyjnych";			
		} else if(dni >= 31) {
			kat = "D";
			info = "\n\nPoinformuj klienta o zadłużeniu. Podejmij próbę nakłonienia go do spłaty całego długu lub podpisania porozumienia i spłaty w ratach. Do perswazji używaj zarówno konsekwencji wynikających z braku zapłaty jak i korzyści z ich uniknięcia w przypadku zapłaty. Te konsekwencje to w zależności od wcześniej już podjętych" +
					" działań: koszty windykacji 40E (w złotówkach), odsetki za dwa lata, zgłoszenie do Krajowego Rejestru Długów, postępowanie sądowe, działania i koszty komornicze.";
			przycisk =  "Potwierdzam podjęcie\n" +
					"działań windykacyjnych";			
		} else {
			info = "";
			przycisk =  "Potwierdzam podjęcie\n" +
					"działań windykacyjnych";
			kat = "?";
		}			
				
		// The dialog can't be cancelled, so the user must pick one of the two buttons.
		new AlertDialog.Builder(ZamowienieActivity.this).setMessage(
				"Kontrahent ma "
				+ nalInfo.getIlePrzeterminowanych() + " przeterminowanych należności na: "
				+ FormatUtil.doubleToCash(nalInfo
						.getWartoscPrzeterminowanych())
				+ " zł " + msgMio + info)
				.setTitle("Uwaga ! ").setCancelable(false).setPositiveButton(
						przycisk,
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// From 8 days on, confirmation continues in ecsCzyWplata; below
								// that a category A "Tak" event is saved right away.
								if(dni >= 8) {
									ecsCzyWplata(true, wZakresie, dni);
								} else {
									DokDatabaseHelper.saveEvent(ZamowienieActivity.this, "ecs_windykacja",
											idKli+"|A|"+dni+"|8|Tak|"+System.currentTimeMillis() );
								}
							}
						})
				.setNegativeButton("Działania windykacyjne\n" +
						"nie zostały zrealizowane",				
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Declining leads to the reason list, which saves an event with
								// the category and day count.
								listaOdpowiedziIgnoruj(kat, dni);									
							}
						}).create().show();
	};
	
    /**
     * Lists the reasons from dictionary "W" and saves the chosen one as an "ecs_windykacja" event
     * containing the category, days, the 1-based reason index and its text. Cancelling the list
     * reopens infoNaleznosci, so backing out never skips the receivables question.
     */
    protected void listaOdpowiedziIgnoruj(final String kat, final int dni) {
    	
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("Wskaż powód:");
	    builder.setCancelable(true);
	 
	    final List<Slownik> slownik = SlownikSelectHelper.getSlownik(dbh.getDB(), "W");
	 
	    final List<CharSequence> arrayPowody = new ArrayList<CharSequence>();
	    for(Slownik s : slownik) {
	    	arrayPowody.add(s.getOpis());
	    }	 
	    // The list items use the same order as arrayPowody, so "which" indexes both.
	    builder.setItems(arrayPowody.toArray(new String[] {}), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
		    	String powod = (String) arrayPowody.get(which);
		    	DokDatabaseHelper.saveEvent(ZamowienieActivity.this, "ecs_windykacja",
						idKli+"|"+kat+"|"+dni+"|10|"+(which+1)+"#"+powod+"|"+System.currentTimeMillis() );
			}
		});
	    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {		
			@Override
			public void onCancel(DialogInterface dialog) {
				infoNaleznosci();
			}
		});
	 
	    builder.show();
	}
    
	/**
	 * Shows the licence reminder; "Pokaż" opens the client record through openKli with the flags
	 * and value given here.
	 */
	private void infoKoncesja(String msg) {
		new AlertDialog.Builder(ZamowienieActivity.this)
	    	.setMessage(msg)
	    	.setTitle("Koncesja - przypomnienie !")
	    	.setCancelable(false)
	    	.setPositiveButton("Pokaż", new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					openKli(false, false, 0);
				}
			})
			.setNegativeButton("Zignoruj", new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();				
				}
			})
			.create().show();
	}
	
    /**
     * Rebuilds the positions adapter from the saved list, because the adapter made in
     * createTab2View starts empty, then restores date, term label, notes and the typed discount.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	listaPozycjaArrayAdaper = new ListaZamPozArrayAdapter(this, secondLineFormat, (ArrayList<GenericPozycja>) savedInstanceState.getSerializable("listaPozycji"));
    	lv.setAdapter(listaPozycjaArrayAdaper);   
    	
    	this.setDataRealizacji(savedInstanceState.getInt("dataRealizacji"));
		setTerminPlatnosci();
		
		if(savedInstanceState.getString("uwagi") != null)
			editTextUwagi.setText(savedInstanceState.getString("uwagi"));
		// currentTgp is null while the base class restores its state and is set from the bundle
		// afterwards, so the saved value is the one that stays.
		currentTgp = null;
		super.onRestoreInstanceState(savedInstanceState);
		
		this.currentTgp = savedInstanceState.getString("currentTGP");
		
		if(edycjaUpustu)
			editTextUpust.setText(savedInstanceState.getString("upu-z-reki"));
		
		// The listing spinner is filled by a background task, so this position may be set before
		// the listings are loaded.
		spinnerListingi.setSelection(savedInstanceState.getInt("spinner_listingi_position"));
    }
    
    /**
     * Stores the realization date, updates its label and recomputes the payment term, because the
     * due date is counted from this date.
     */
    @Override
    public void setDataRealizacji(int dataRealizacji) {
    	this.dataRealizacji = dataRealizacji;
    	if (null != tvDataRealizacji) {
    		tvDataRealizacji.setText(sdf2.format(FormatUtil.intToDate(dataRealizacji)));
    	}
    	// Called from createTab1View before tvTerminPlatnosci is found, so setTerminPlatnosci
    	// depends on that view already existing at that point.
    	setTerminPlatnosci();
    }
    
    /**
     * Saves the position list as a serializable and the header values under the keys that
     * onRestoreInstanceState reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	outState.putSerializable("listaPozycji", 
    			listaPozycjaArrayAdaper.getArray());
    	outState.putInt("dataRealizacji", dataRealizacji);
    	outState.putString("currentTGP",currentTgp);
    	if(edycjaUpustu)
    		outState.putString("upu-z-reki", editTextUpust.getText().toString());
    	if(this.editTextUwagi.getText() != null)
    		outState.putString("uwagi", editTextUwagi.getText().toString());
    	outState.putInt("spinner_listingi_position", spinnerListingi.getSelectedItemPosition());
    	super.onSaveInstanceState(outState);
    }
    
    
    /**
     * Asks for confirmation only when the order has positions; an empty order closes at once.
     */
    @Override
    public void onBackPressed() {
    	if(listaPozycjaArrayAdaper.getCount() > 0) {
    		new AlertDialog.Builder(ZamowienieActivity.this).setMessage(
    			"Wyjście bez zapisu spowoduje utracenie wprowadzonych danych\nCzy na pewno chcesz wyjść ?").setTitle("Uwaga !")
    			.setCancelable(false)
    			.setNegativeButton("Zostaje", new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					dialog.dismiss();
    				}
    			}).setPositiveButton("Tak, wychodze.", new DialogInterface.OnClickListener() {				
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ZamowienieActivity.super.onBackPressed();
					}
				}).create().show();
    	} else {
    		super.onBackPressed();
    	}
    }
    
    /**
     * Cancels the clone task and stops location updates; both are guarded because either may not
     * exist. After the base call, listeners and the adapter are dropped, which is why late async
     * callbacks test the adapter for null.
     */
    @Override
    protected void onDestroy() {
    	try {
			if(cloneAsyncTask != null)
				cloneAsyncTask.cancel(true);
		} catch (Exception e) {}
    	try {
			myLocation.close();
		} catch (Exception e) {}
    	super.onDestroy();
    	this.podsumowanieButtonsOnClickListener = null;
    	this.tydoChangeListener = null;
    	this.dodajPozycjeListener = null;
    	listaPozycjaArrayAdaper.clear();
    	listaPozycjaArrayAdaper = null;
    }

	/**
	 * Works out the term in days the client may use here: the client's term, set to 0 when term
	 * payment isn't allowed, when the payment spinner is on cash (index 0), or in transfer mode.
	 * For example, a 14-day client with cash selected gives 0.
	 */
	private int getKlientTermin() {
		int ktermin = klient.getTermin();
		if(!isTerminDozwolony(klient))
			ktermin = 0;
		
		if(null != spinnerPlatnosc) {			
			if(spinnerPlatnosc.getSelectedItemPosition() == 0)
				ktermin = 0;
		}
		
		if(getIdKli() == vanIdKli)
			ktermin = 0;
		
		return ktermin;
	}

    /**
     * oblicza date zaplaty
     * 
     * @return termin platnosci w dniach
     */
    private int setTerminPlatnosci() {
    	// The due date is the realization date plus the term. Without the editable field the label
    	// shows the date and the day count; with it, the typed value replaces the client term, and
    	// an empty or disabled field counts as 0. The returned term is what the order stores.
    	gregorianCalendar.setTime(FormatUtil.intToDate(dataRealizacji));
    	
    	termin = getKlientTermin();
    	
    	// This branch uses sdf and adds the day count, while the editable branch uses sdf2 with
    	// the date alone.
    	if (null == editTextTerminPlatnosci) {
    		gregorianCalendar.add(Calendar.DATE, termin);
    		tvTerminPlatnosci.setText("Termin płatności: "
    				+ sdf.format(gregorianCalendar.getTime()) + " (" + termin+ " dni)");			
    	} else {
    		if(null == editTextTerminPlatnosci.getText()
    				|| null == editTextTerminPlatnosci.getText().toString()
    				|| editTextTerminPlatnosci.getText().toString().length() == 0
    				|| !editTextTerminPlatnosci.isEnabled()) {
    			termin = 0;
    		} else {
    			termin = Integer.parseInt(editTextTerminPlatnosci.getText().toString());
    		}
    		gregorianCalendar.add(Calendar.DATE, termin);
    		tvTerminPlatnosci.setText("Termin płatności: "
    				+ sdf2.format(gregorianCalendar.getTime()));	
    	}
    	return termin;
    }

    /**
     * Opens the product picker with the client, place, warehouse, current listing and last filter,
     * plus the current positions and totals so the picker can work with the whole order.
     */
    private View.OnClickListener dodajPozycjeListener = new View.OnClickListener() {
    	public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(ZamowienieActivity.this, TowarySelectActivity.class);
            intent.putExtra("magazyn", magazyn);
            intent.putExtra("id_kli", idKli);
            if(idMio > 0)
            	intent.putExtra("id_mio", idMio);
            // Callers that want a different listing change currentListing just before calling this
            // and restore it afterwards, because the value is read only here.
            intent.putExtra("id_listing", currentListing);
            intent.putExtra("last_filter_value", filterValue);
            
            // Totals are recomputed so the picker gets the current net value and the gross value
            // rounded to 2 decimals.
            NaglowekWartosci podsumowanie = recountTotal();
            intent.putExtra("IntentParams", new TowarySelectActivity.IntentParams(getTGP(), 
            		listaPozycjaArrayAdaper.getArray(), 
            		null, getUpustOczekiwanyNegocjator(), 
            		dataRealizacji, 
            		podsumowanie.getWartoscSum(), 
            		NumberUtil.round(podsumowanie.getWartoscSum()+podsumowanie.getVatValueSum(),2), 
            		podpowiedziCS, false, "P".equalsIgnoreCase(getDok())));
            
            startActivityForResult(intent, REQUEST_CODE_SELECT_TOW);
    	}
    };

    /**
     * zmiana rodzaju dokumentu
     */
    private AdapterView.OnItemSelectedListener tydoChangeListener = new AdapterView.OnItemSelectedListener() {
    	// Reacts to a change of document type. A receipt forces cash, disables term and reruns the
    	// negotiator; any other type enables term again when it is allowed. If the price group
    	// from getTGP changed while positions exist, the user is asked whether to reprice them.
    	@Override
    	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    		SpinnerItem wybrany = (SpinnerItem) parent.getItemAtPosition(position);
    		// The term entry is disabled before setTerminPlatnosci, so the recomputed term becomes
    		// 0.
    		if ("P".equals(wybrany.getSymbol())) {
    			spinnerPlatnosc.setSelection(0);
    			spos.get(1).setEnabled(false);
    			setTerminPlatnosci();
    			negocjatorPrzelicz();
    		}
    		if (!"P".equals(wybrany.getSymbol())) {
    			if (isTerminDozwolony(klient)) {
    				spos.get(1).setEnabled(true);
    			}
    		}
    		// The first call only records the price group, since Android also fires this listener
    		// when the adapter is first set.
    		String tgp = getTGP();
    		if (currentTgp == null) {
    			currentTgp = tgp;
    			return;
    		}
    		if (listaPozycjaArrayAdaper.getCount() == 0) {
    			currentTgp = tgp;
    		}
    		// currentTgp is updated before asking, so answering "Nie" keeps the old prices without
    		// asking again for the same group.
    		if (!currentTgp.equals(tgp) && listaPozycjaArrayAdaper.getCount() > 0) {
    			currentTgp = tgp;
    			new AlertDialog.Builder(ZamowienieActivity.this)
    			.setMessage("Ceny na asortyment mogą być zależne od rodzaju dokumentu. Zmiana rodzaju dokumentu mogła spowodować, że ceny wprowadzonych pozycji są nieprawidłowe !\nCzy ponownie przeliczyć ceny ?")
    			.setCancelable(false)
    			.setNegativeButton("Nie", new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					dialog.dismiss();
    				}
    			}).setPositiveButton("Tak", new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					recountPoz();
    					dialog.dismiss();
    				}
    			}).create().show();
    		}
    	}

    	@Override
    	public void onNothingSelected(AdapterView<?> parent) {
    	}
    };

    /**
     * zmiana sposobu platnosci
     */
    AdapterView.OnItemSelectedListener plantChangeListener = new AdapterView.OnItemSelectedListener() {
    	// Reacts to a change of payment method. A disabled entry jumps back to cash. With term
    	// editing on, cash hides and disables the term field while term shows it, prefilled with
    	// the client term when termin is 0. The price group check then works as in
    	// tydoChangeListener.
    	@Override
    	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    		// Greyed-out entries can still be reached through setSelection, so this guard sends
    		// the selection back to cash.
    		if (!spos.get(position).isEnabled()) {
    			spinnerPlatnosc.setSelection(0);
    			return;
    		}
    		if (edycjaTerminu && editTextTerminPlatnosci != null) {
    			if (spinnerPlatnosc.getSelectedItemPosition() == 0) {
    				editTextTerminPlatnosci.setEnabled(false);
    				spinnerPlatnosc.setSelection(0);
    				linearLayoutEdycjaTerminu.setVisibility(LinearLayout.INVISIBLE);
    			} else {
    				editTextTerminPlatnosci.setEnabled(true);
    				linearLayoutEdycjaTerminu.setVisibility(LinearLayout.VISIBLE);
    				if (termin == 0) {
    					editTextTerminPlatnosci.setText("" + getKlientTermin());
    				}
    			}
    		}
    		// The term is recomputed before getTGP, because getTGP depends on whether the term is
    		// 0.
    		setTerminPlatnosci();
    		String tgp = getTGP();
    		if (currentTgp == null) {
    			currentTgp = tgp;
    			return;
    		}
    		if (listaPozycjaArrayAdaper.getCount() == 0) {
    			currentTgp = tgp;
    		}
    		if (!currentTgp.equals(tgp) && listaPozycjaArrayAdaper.getCount() > 0) {
    			currentTgp = tgp;
    			new AlertDialog.Builder(ZamowienieActivity.this)
    			.setMessage("Ceny na asortyment mogą być zależne od rodzaju dokumentu. Zmiana rodzaju dokumentu mogła spowodować, że ceny wprowadzonych pozycji są nieprawidłowe !\nCzy ponownie przeliczyć ceny ?")
    			.setCancelable(false)
    			.setNegativeButton("Nie", new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					dialog.dismiss();
    				}
    			}).setPositiveButton("Tak", new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					recountPoz();
    					dialog.dismiss();
    				}
    			}).create().show();
    		}
    	}

    	@Override
    	public void onNothingSelected(AdapterView<?> parent) {
    	}
    };
    
    
    /**
     * Locks the document spinner on the header tab once positions exist, opens the product picker
     * when the positions tab is empty, reruns the negotiator on tab 3 and recomputes totals on tab
     * 4.
     */
    public void onTabChanged(String tabId) {
    	
        if (tabId.equals("Tab1")) {
        	if (listaPozycjaArrayAdaper != null) {
        		if (listaPozycjaArrayAdaper.getCount() != 0) {
                	if(null != spinnerDokument) {
            			spinnerDokument.setEnabled(false);
            		}
        		}
        	}
    	}
    	// Passing null is fine because dodajPozycjeListener never reads its view argument.
    	if (tabId.equals("Tab2")) {
    		if (listaPozycjaArrayAdaper.getCount() == 0)
    			 dodajPozycjeListener.onClick(null);
    	} else if (tabId.equals("Tab3")) {
    		negocjatorPrzelicz();
    	} else if (tabId.equals("Tab4")) {
    		recountTotal();
    	}
    	
        tabHost.postInvalidate();
        tabHost.invalidate();

        super.onTabChanged(tabId);
    }

    /**
     * przelicza wszystko
     * 
     */
    @Override
    protected NaglowekWartosci recountTotal() {
    	// Recomputes the summary tab and returns the header values. Receipts are totalled from
    	// gross and other documents from net, with the discount either typed by the user or taken
    	// from the client's terms.
    	int liczbaPoz = listaPozycjaArrayAdaper.getCount();

        double upust = 0.;
        // A typed discount accepts a comma as decimal separator; text that won't parse leaves the
        // discount at 0.
        if(edycjaUpustu) {
        	try {
        		upust = Double.parseDouble(editTextUpust.getText().toString().replace(",", "."));
        	} catch (Exception e) {
        	}
        } else {
        	// The automatic discount depends on client, client warehouse, price group and term,
        	// and setTerminPlatnosci refreshes the term label as a side effect.
        	upust = KlientSelectHelper.getUpust(klient, klimag, getTGP(), setTerminPlatnosci());
        }
    		
        NaglowekWartosci podsumowanie;
        if("P".equals(getDok())) {
        	podsumowanie = PodliczanieVAT.getWartosciNaglowkaOdBrutto(listaPozycjaArrayAdaper.getArray(), upust, 0.0);
        } else {
            podsumowanie = PodliczanieVAT.getWartosciNaglowkaOdNetto(listaPozycjaArrayAdaper.getArray(), upust, 0.0);        	
        }

        editTextLiczbaPozycji.setText(Integer.toString(liczbaPoz));
        editTextWartoscNetto.setText(FormatUtil.doubleToCash(podsumowanie.getWartoscSum()));
        editTextWartoscBrutto.setText(FormatUtil.doubleToCash(NumberUtil.round(podsumowanie.getWartoscSum()+podsumowanie.getVatValueSum(),2)));
        if(null != editTextMarza) {
	        // The percentage is (first minus second) divided by first, rounded to 4 decimals and
	        // then shown times 100 to 2 places. For example, 200 and 150 give 0.25, shown as 25
	        // percent and 50. A first value of 0 leaves the percentage at 0 instead of dividing.
	        Pair<Double, Double> icwzakup = liczWartoscZakup();
	        double marza = 0.;
	        if(icwzakup.first != 0) {
	        	marza = NumberUtil.round((icwzakup.first - icwzakup.second) / icwzakup.first,4); 
	        }
	        
	        editTextMarza.setText(FormatUtil.doubleToCash(NumberUtil.round(marza*100.,2))+" % "
	        					+"  "+FormatUtil.doubleToCash(icwzakup.first-icwzakup.second)+" zł ");
	        
	        // In this check a missing parameter defaults to 0, which means the field error is
	        // always cleared.
	        double minWcm = Params.getParamValue(dbh.getDB(), Params.MINIMALNA_WCM, 0.0);
	        if (minWcm > 0) {
	        	if (icwzakup.first - icwzakup.second < minWcm) {
		        	editTextMarza.setError("Zbyt niska marża!");
		        } else {
		        	editTextMarza.setError(null);
		        }
	        } else {
	        	editTextMarza.setError(null);
	        }
	        // Kept for the margin check in zapiszZamowienie, which does not repeat this
	        // calculation.
	        currentWcm = (icwzakup.first - icwzakup.second);
        }
        // Shows the deposit on its own and the deposit plus the gross total.
        if(null != editTextKaucja) {
        	editTextKaucja.setText(FormatUtil.doubleToCash(liczKaucje()) 
        			+ ", razem: " + FormatUtil.doubleToCash(liczKaucje() + podsumowanie.getWartoscSum()+podsumowanie.getVatValueSum()));
        	
    	}
        
        // With manual discount editing the field keeps what the user typed; otherwise it shows the
        // discount that was worked out.
        if(!edycjaUpustu)
        	editTextUpust.setText(FormatUtil.doubleToCash(podsumowanie.getUpust()));
        
        return podsumowanie;
    };

    
    
    /**
     * Pobierz widok pierwszej zakładki
     * 
     * @return
     */
    private View createTab1View() {
        // Transfer mode uses a header layout without the document and payment spinners, which
        // therefore stay null; every method that reads them checks for transfer mode first.
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View view;

    	if(idKli == vanIdKli) {
    		view = inflater.inflate(R.layout.zamowienie_naglowek_mm, null);
    	} else {
    		view = inflater.inflate(R.layout.zamowienie_naglowek, null);
    		
    		
    		spinnerDokument = (Spinner) view
    		.findViewById(R.id.zamowienie_naglowek_id_spinner_dokument);
    		spinnerDokument.setOnItemSelectedListener(tydoChangeListener);
    		
    		spinnerPlatnosc = (Spinner) view
    		.findViewById(R.id.zamowienie_naglowek_id_spinner_platnosc);
    		spinnerPlatnosc.setOnItemSelectedListener(plantChangeListener);
    	}
    	    	
        tvKlient = (TextView) view
                .findViewById(R.id.zamowienie_naglowek_id_textView_klient);
        
        tvMiejsce = (TextView) view
        	.findViewById(R.id.zamowienie_naglowek_id_textView_miejsce);
        
        // The editable term is offered only when the client's blokadat flag is not "Y" and term
        // editing is on.
        if (!klient.getBlokadat().equalsIgnoreCase("Y")) {
        	if (edycjaTerminu) {
                editTextTerminPlatnosci = (EditText) view
        	    		.findViewById(R.id.zamowienie_naglowek_id_editText_termin_platnosci);
                editTextTerminPlatnosci.clearFocus();
                editTextTerminPlatnosci.addTextChangedListener(new TextWatcher() {
        			
        			@Override
        			public void onTextChanged(CharSequence s, int start, int before,
        					int count) {
        				
        				
        			}
        			
        			@Override
        			public void beforeTextChanged(CharSequence s, int start, int count,
        					int after) {
        				
        			}
        			
        			@Override
        			public void afterTextChanged(Editable s) {
        				// An empty field is ignored here; setTerminPlatnosci treats it as 0 the
        				// next time it runs.
        				if(null == s || null == s.toString() || s.toString().equals("")) {
        					
        				} else {
        					termin = Integer.parseInt(s.toString());
        					setTerminPlatnosci();
        					if (edycjaTerminu) {
        						// A typed term of 0 switches the payment method to cash.
        						if (termin == 0) {
        							spinnerPlatnosc.setSelection(0);
        						}
        					}
        					
        				}
        				
        			}
        		});
        		linearLayoutEdycjaTerminu = (LinearLayout) view
        			.findViewById(R.id.zamowienie_naglowek_id_linearLayout_edycja_terminu);
        		linearLayoutEdycjaTerminu.setVisibility(LinearLayout.VISIBLE);            
            }
        }
     
        tvTerminPlatnosci = (TextView) view
        .findViewById(R.id.zamowienie_naglowek_id_textView_termin_platnosci);
        btnDataRealizacji = (Button) view
                .findViewById(R.id.zamowienie_naglowek_id_button_zmien);
        
        // Some header layouts may have no date button, so the listener is attached only when one
        // is found.
        if (null != btnDataRealizacji)
	        btnDataRealizacji.setOnClickListener(new View.OnClickListener() {
	    		
	    		public void onClick(View v) {
	    			showDialog(1766);
	    			
	    		}
	    	});
        
	    tvDataRealizacji = (TextView) view
	    .findViewById(R.id.zamowienie_naglowek_id_textView_dataRealizacji);
	    Date dataRealiz = new Date();
	    // The DDATA_REALIZACJI parameter picks how the default realization date is moved from
	    // today: values 1, 2 and 3 each call DateFormat.addDaysToDate with their own arguments,
	    // and any other value keeps today.
	    int offset = Params.getParamValue(dbh.getDB(), Params.DDATA_REALIZACJI, 0);
    	switch (offset) {
    	case 1:
    		dataRealiz = DateFormat.addDaysToDate(dataRealiz, 1, false);
    		break;
    	case 2:
    		dataRealiz = DateFormat.addDaysToDate(dataRealiz, 0, true);
    		break;
    	case 3:
    		dataRealiz = DateFormat.addDaysToDate(dataRealiz, 1, true);
    		break;
    	default:
    		break;
    	}
    	setDataRealizacji(FormatUtil.dateToInt(dataRealiz));
    	// The payer and receiver code labels appear only when the codes are non-empty; any
    	// exception here, such as a view missing from the inflated layout, is swallowed.
    	try {
    		TextView kodSap = (TextView) view.findViewById(R.id.zamowienie_naglowek_id_textView_klient_sap);
    		
    		if(StringUtil.notNullnotEmpty(klient.getKodSap())) {
    			kodSap.setVisibility(TextView.VISIBLE);
    			kodSap.setText("Kod SAP Płatnika: "+klient.getKodSap());
    		}

    		TextView kodSapMio = (TextView) view.findViewById(R.id.zamowienie_naglowek_id_textView_miejsce_sap);
    		
    		if(kliento != null && StringUtil.notNullnotEmpty(kliento.getKodSap())) {
    			kodSapMio.setVisibility(TextView.VISIBLE);
    			kodSapMio.setText("Kod SAP Odbiorcy: "+kliento.getKodSap());
    		}
    	} catch (Exception e) {}
	    // Wrapped in a ScrollView so the header can scroll on small screens; tabFactory returns
	    // this wrapper.
	    ScrollView scrollView = new ScrollView(this);
		scrollView.addView(view);
        return scrollView; 
    } 

    /**
     * Builds the positions tab: the list view, the add button, the listing spinner filled in the
     * background, and the adapter that holds the order's positions.
     */
    protected View createTab2View() {

        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.zamowienie_pozycje, null);
        View emptyView = view.findViewById(R.id.empty);
        lv = (ListView) view.findViewById(R.id.list);

        Button btnDodajPozycje = (Button) view
                .findViewById(R.id.zamowienie_pozycje_id_button_dodaj_pozycje);
        btnDodajPozycje.setOnClickListener(dodajPozycjeListener);
        
        spinnerListingi = (Spinner) view.findViewById(R.id.zamowienie_pozycje_id_spinnerListingi);
        spinnerListingi.setPrompt("Wybierz listing");
        // currentListing follows the spinner; it becomes -1 when nothing is selected.
        spinnerListingi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				currentListing = ((Listing)spinnerListingi.getItemAtPosition(position)).getListingId();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				currentListing = -1;
			}});

        // Each listing is marked with whether its client action is already done for this client
        // and place before the spinner adapter is set on the main thread.
        new AsyncTask<Void, Void, Void>() {
        	private ArrayList<Listing> listingi;
			@Override
			protected Void doInBackground(Void... params) {
				listingi = ListingSelectHelper.getListingi(dbh.getDB());
				
				for(Listing lst : listingi) {
					
					lst.setAkcjaKliZrealizowana(
							ListingSelectHelper.isAkcjaKliZrealizowana(dbh.getDB(), 
									lst.getListingId(), idKli, idMio));
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				spinnerListingi.setAdapter(new SpinnerListingArrayAdapter(ZamowienieActivity.this, listingi));
				
		        // For farm warehouses, or when all products are allowed by parameter, the last
		        // spinner item is selected and currentListing is set to -1.
		        if(magFarm || Params.isParamValue(dbh.getDB(), Params.LISTING_WSZYSTKIE_TOWARY, false)) {
					currentListing = -1;
		        	spinnerListingi.setSelection(spinnerListingi.getCount() - 1);
		        }
				
				super.onPostExecute(result);
			}
		}.execute();	
		
        // The adapter starts empty; onRestoreInstanceState replaces it when state is restored.
        ArrayList<GenericPozycja> listaPozycji = new ArrayList<GenericPozycja>();
        listaPozycjaArrayAdaper = new ListaZamPozArrayAdapter(this, secondLineFormat, listaPozycji);
        
       
        lv.setAdapter(listaPozycjaArrayAdaper);
        lv.setEmptyView(emptyView);

        // The tapped position and view are stored so the quick action handler knows which row to
        // edit or delete.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                currentSelectedPozPosition = position;
                currentSelectedPozItemView = view;
                
                mQuickActionPoz.show(view);
            }
        });
        
        return view;
    }
    
    /**
     * Usuniecie pozycji
     * 
     * @param position
     *            - pozycja listView
     */
    protected void usunieciePozycji(int position, View view) {

        
        // Slides the row out for 500 ms, then removes the position after the same delay. Removal
        // is refused with a message when the position belongs to a multi-line promotion or is a
        // free item. If the promotion check itself throws, the error is reported and the position
        // is still removed.
        try {
			Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);        	    	
			anim.setDuration(500);
			view.startAnimation(anim);
        } catch (Exception e) {
        	Log.e("Zam", "anim", e);
        }
		final int finalPosition = position;
        new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				GenericPozycja pozycjaTowaru;

				// The list may have changed during the delay; an index now out of range ends the
				// removal quietly.
				try {
					pozycjaTowaru = listaPozycjaArrayAdaper.getItem(finalPosition);
				} catch (IndexOutOfBoundsException e1) {
					return;
				}
				
		            try {
		            	if(PrPromoHelper.isMultiline(pozycjaTowaru.getSelectedProm(), 
			        			dbh.getDB(), magazyn, idKli, idMio, pozycjaTowaru.getIdTow())) {
			        		Toast.makeText(ZamowienieActivity.this, "Najpierw deaktywuj promocje !", Toast.LENGTH_SHORT).show();
			        		return;
			        	} else if (pozycjaTowaru.getGratis() != -1) {
			        		Toast.makeText(ZamowienieActivity.this, "GRATIS - deaktywuj promocje !", Toast.LENGTH_SHORT).show();
			        		return;
			        	}
					} catch (Exception e) {
						e.printStackTrace();
						ACRA.getErrorReporter().handleSilentException(e);
					}

		    	// Positions are removed as objects, so the lookup above picks the object to remove
		    	// and a shifted index is not used.
		    	listaPozycjaArrayAdaper.remove(pozycjaTowaru);
		    	listaPozycjaArrayAdaper.notifyDataSetChanged();
		    	
			}
		}, 500);
        	
        
    }
    
    /**
     * --------- zakladka 4
     */
    private View.OnClickListener podsumowanieButtonsOnClickListener = new View.OnClickListener() {

    	// One listener serves both summary buttons, told apart by identity. Cancel asks for
    	// confirmation only when positions exist, and save starts zapiszZamowienie with all checks
    	// on.
    	public void onClick(View v) {
    		if(v == ZamowienieActivity.this.buttonAnuluj) {
    			if(listaPozycjaArrayAdaper.getCount() > 0) {
	    			new AlertDialog.Builder(ZamowienieActivity.this)
	    			.setMessage("Wyjście bez zapisu spowoduje utracenie wprowadzonych danych\nCzy na pewno chcesz wyjść ?")
	    			.setTitle("Uwaga !")
	    			.setCancelable(false)
	    			.setNegativeButton("Zostaje",
	    					new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog, int id) {
	    					dialog.dismiss();
	    				}
	    			})
	    			.setPositiveButton("Tak, wychodze.", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					}).create().show();
    			} else {
    				finish();
    			}
    		}
    		
    		if (v == ZamowienieActivity.this.buttonZapisz)
    			zapiszZamowienie(false, false);
    	}
    };

    /**
     * Opens AddPozycjaDialog prefilled with the position's quantity, price, discount, note,
     * listing and promotions. Free items can't be edited.
     */
    protected void edycjaPozycji(int position) {

        GenericPozycja pozycjaTowaru = listaPozycjaArrayAdaper.getItem(position);
        
        if (pozycjaTowaru.getGratis() != -1) {
        	Toast.makeText(ZamowienieActivity.this, "GRATIS - nie wolno edytować !", Toast.LENGTH_SHORT).show();
        	return;
        }
        addPozycjaDialog = new AddPozycjaDialog(this, pozycjaTowaru
                .getIdTow(), idKli, idMio, magazyn, getTGP(),
                dataRealizacji, pozycjaTowaru.getIlosc(),
                getUpustOczekiwanyNegocjator(), pozycjaTowaru.getIdListing(),
                new CenaUpust(pozycjaTowaru.getCena(), pozycjaTowaru
                        .getUpust()), pozycjaTowaru.getUwaga(), pozycjaTowaru.getSelectedProm(), listaPozycjaArrayAdaper.getArray());
        
        // The edit index is stored in the dialog so onPozycjaDialogClosed can find which position
        // to update.
        addPozycjaDialog.setEditListIdx(position);
        addPozycjaDialog.setCeZakWr(pozycjaTowaru.getCezakwr());
        addPozycjaDialog.getDialog().show();
    }
    
    /**
     * Pobierz widok czwartej zakładki
     * 
     * @return
     */
    private View createTab4View() {
        // Builds the summary tab: counters, totals, optional margin and deposit rows, notes and
        // the save and cancel buttons.
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.zamowienie_podsumowanie, null);

        editTextLiczbaPozycji = (EditText) view
                .findViewById(R.id.zamowienie_podsumowanie_id_editText_liczba_pozycji);
        editTextUpust = (EditText) view
				.findViewById(R.id.zamowienie_podsumowanie_id_editText_upust);
        
        // With discount editing on, the field takes signed decimal input and every change reruns
        // recountTotal.
        if(edycjaUpustu) {        	
        	editTextUpust.setKeyListener(new DigitsKeyListener(true, true));
        	
        	editTextUpust.addTextChangedListener(new TextWatcher() {
    			
    			@Override
    			public void onTextChanged(CharSequence s, int start, int before,
    					int count) {
    				
    				
    			}
    			
    			@Override
    			public void beforeTextChanged(CharSequence s, int start, int count,
    					int after) {
    				
    			}
    			
    			@Override
    			public void afterTextChanged(Editable s) {
    				// zmiana upustu
    				recountTotal();
    			}
    		});
        	
        	
        } 
        
        editTextWartoscNetto = (EditText) view
                .findViewById(R.id.zamowienie_podsumowanie_id_editText_wartosc_netto);
        editTextWartoscBrutto = (EditText) view
                .findViewById(R.id.zamowienie_podsumowanie_id_editText_wartosc_brutto);
        // editTextMarza stays null unless marzaTotal is set, and recountTotal and zapiszZamowienie
        // skip all margin work in that case.
        if(marzaTotal) {
        	try {
        		LinearLayout marzaLayout = (LinearLayout) view.findViewById(R.id.zamowienie_podsumowanie_id_linearlayout_marza);
        		marzaLayout.setVisibility(LinearLayout.VISIBLE);
        		editTextMarza = (EditText) view.findViewById(R.id.zamowienie_podsumowanie_id_editText_marza);
        	} catch (Exception e) {
        		Log.e("zam", "marza", e);
        	}
        }
        
        try {
    		LinearLayout kaucjaLayout = (LinearLayout) view.findViewById(R.id.zamowienie_podsumowanie_id_linearlayout_kaucja);
    		kaucjaLayout.setVisibility(LinearLayout.VISIBLE);
    		editTextKaucja = (EditText) view.findViewById(R.id.zamowienie_podsumowanie_id_editText_kaucja);
    	} catch (Exception e) {
    		Log.e("zam", "kaucja", e);
    	}
        
        editTextUwagi = (EditText) view
                .findViewById(R.id.zamowienie_podsumowanie_id_editText_uwagi);
        // A "komentarz" extra becomes the start of the notes, followed by a new line.
        String komentarz = getIntent().getStringExtra("komentarz");
		if(komentarz != null) {
			editTextUwagi.setText(komentarz+"\n");
		}
        buttonZapisz = (Button) view
                .findViewById(R.id.zamowienie_podsumowanie_id_button_zapisz);
        buttonAnuluj = (Button) view
                .findViewById(R.id.zamowienie_podsumowanie_id_button_anuluj);

        buttonZapisz
                .setOnClickListener(podsumowanieButtonsOnClickListener);
        buttonAnuluj
                .setOnClickListener(podsumowanieButtonsOnClickListener);
        setupZnacznikView(view.findViewById(R.id.zam_znacznik_view));
        
        ScrollView scrollView = new ScrollView(this);
		scrollView.addView(view);
        return scrollView;
    }


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQUEST_CODE_SELECT_TOW && resultCode == RESULT_OK) {
			// Handles the product picker result: stores the picker's last filter and any updated
			// hints, then merges the returned positions. When the same product may appear only
			// once, a returned position replaces the existing one with the same product and free
			// flag, and one with quantity 0 removes it. For example, existing product 10 at 5
			// units and a returned product 10 at 8 units leave only the 8-unit position.
			Serializable pozycja = data.getSerializableExtra("pozycja");
            
            Serializable filterValue = data.getSerializableExtra("last_filter_value");
            if(filterValue instanceof TowarySelectActivity.FilterValue)
            	this.filterValue = (TowarySelectActivity.FilterValue) filterValue;
            
        	Serializable komunikaty = data.getSerializableExtra("podpowiedzi");
        	if(komunikaty != null && komunikaty instanceof  ArrayList<?>) {
        		podpowiedziCS = (ArrayList<PodpowiedzCS>) komunikaty;
        	}
            if (pozycja != null && pozycja instanceof ArrayList<?>) {
              	
                // The parameter decides whether a product may appear on the document more than
                // once; when it may, returned positions are simply appended.
                boolean wieleRazyNaDok = Params.czyWieleRazyNaDok(this);

                ArrayList<GenericPozycja> zamowienie = (ArrayList<GenericPozycja>) pozycja;
                
                ArrayList<GenericPozycja> removePoz = new ArrayList<GenericPozycja>();
                
                // getCount is read again for each returned position, so positions added earlier in
                // the same batch are also checked.
                for (GenericPozycja pozycjaz : zamowienie) {
                	
                	int count = listaPozycjaArrayAdaper.getCount();
                	
                	for (int i = 0; i < count; i++) {
                		GenericPozycja pozycjaTowaru = listaPozycjaArrayAdaper.getItem(i);
                		
                		if (!wieleRazyNaDok
                                && pozycjaTowaru.getIdTow() == pozycjaz.getIdTow()
                                && pozycjaTowaru.getGratis() == pozycjaz.getGratis()) {
                        	
                			removePoz.add(pozycjaTowaru);
                            break;
                        } 
                	}
                	
                	if(pozycjaz.getIlosc() != 0)
                		listaPozycjaArrayAdaper.add(pozycjaz);
                }
                
                // Removals happen after the scan so the indexes used while scanning stay valid.
                for(GenericPozycja pozycjaz : removePoz) {
                	listaPozycjaArrayAdaper.remove(pozycjaz);
                }
                
            }
            recountTotal();
		} else if(requestCode == MIO_REQUEST_CODE && resultCode == RESULT_OK) {
			// A new delivery place replaces kliento, the label and idMio; a missing or
			// non-positive id changes nothing.
			long idMio = data.getLongExtra("id_mio", 0);
			if(idMio > 0) {
				kliento = KlientoSelectHelper.getKlientoIdMio(dbh.getDB(), idMio);
				tvMiejsce.setText("Miejsce: " + kliento.getNazwisko() + ", "
						+ kliento.getUlica() + ", " + kliento.getPna() + " "
						+ kliento.getMiasto());
				
				this.idMio = idMio;
			}
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Applies the edit dialog's result to the edited position, handles the linked free item,
	 * reruns the promotion rollback over the whole list and warns when the quantity exceeds the
	 * ECL limit.
	 */
	@Override
	public void onPozycjaDialogClosed() {
		GenericPozycja editPozycja = listaPozycjaArrayAdaper.getItem(addPozycjaDialog.getEditListIdx());
		GenericPozycja pozycja = addPozycjaDialog.getPozycja();
		// The promotion differences must be computed before the edited position receives its new
		// promotions: newly selected promotions are the new list minus the old, and lost ones are
		// the old minus the new. For example, old {A,B} and new {B,C} give selected {C} and lost
		// {A}.
		ArrayList rollbackSelectedPromos = new ArrayList(pozycja.getSelectedProm());
		ArrayList rollbackLostPromos = new ArrayList();
		try {
			rollbackSelectedPromos.removeAll(editPozycja.getSelectedProm());
			rollbackLostPromos.addAll(editPozycja.getSelectedProm());
			rollbackLostPromos.removeAll(pozycja.getSelectedProm());
		} catch (Exception e) {
			e.printStackTrace();
			ACRA.getErrorReporter().handleSilentException(e);
		}
		
		editPozycja.setCena(pozycja.getCena());
		editPozycja.setIlosc(pozycja.getIlosc());
		editPozycja.setUpust(pozycja.getUpust());
		editPozycja.setWartosc(pozycja.getWartosc());
		editPozycja.setWartoscVat(pozycja.getWartoscVat());
		editPozycja.setUwaga(pozycja.getUwaga());
		editPozycja.setMarza(pozycja.getMarza());
		editPozycja.setCezakwr(pozycja.getCezakwr());
		editPozycja.setSelectedProm(pozycja.getSelectedProm());
		
		// A quantity of exactly 0 removes the edited position.
		if(pozycja.getIlosc() == 0.0) {
			listaPozycjaArrayAdaper.remove(editPozycja);
		}
		
		GenericPozycja pozycjaGratis = addPozycjaDialog.getPozycjaGratis();
		
		if(pozycjaGratis != null) {
			GenericPozycja obsluzonaGratisPoz = null;
			
			// The matching free item is the first position with at least one promotion whose
			// free-item id equals the dialog's; positions without promotions are skipped.
			for (int i = 0; i < listaPozycjaArrayAdaper.getCount(); i++) {
				if(listaPozycjaArrayAdaper.getItem(i).getSelectedProm() == null ||
						listaPozycjaArrayAdaper.getItem(i).getSelectedProm().size() <= 0 )
					continue;
				if (listaPozycjaArrayAdaper.getItem(i).getGratis() == pozycjaGratis.getGratis()) {
					obsluzonaGratisPoz = listaPozycjaArrayAdaper.getItem(i);
					break;
				}
			}
			
			if(obsluzonaGratisPoz != null) {
				obsluzonaGratisPoz.setCena(pozycjaGratis.getCena());
				obsluzonaGratisPoz.setIlosc(pozycjaGratis.getIlosc());
				obsluzonaGratisPoz.setUpust(pozycjaGratis.getUpust());
				obsluzonaGratisPoz.setWartosc(pozycjaGratis.getWartosc());
				obsluzonaGratisPoz.setWartoscVat(pozycjaGratis.getWartoscVat());
				obsluzonaGratisPoz.setUwaga(pozycjaGratis.getUwaga());
				obsluzonaGratisPoz.setMarza(pozycjaGratis.getMarza());
				obsluzonaGratisPoz.setSelectedProm(pozycjaGratis.getSelectedProm());
				
				if(pozycjaGratis.getIlosc() == 0.0) // usuwam gratisowa pozycje przy zerowej ilosci
					listaPozycjaArrayAdaper.remove(obsluzonaGratisPoz);
			} else {
				// A free item that doesn't exist yet is added only with a positive quantity.
				if(pozycjaGratis.getIlosc() > 0.0)
					listaPozycjaArrayAdaper.add(pozycjaGratis);
			}
		} else {
			// With no free item, the edited position is used below as the reference for the
			// rollback and the ECL check.
			pozycjaGratis = pozycja;
		}
		// obsluga kontrolna promocji
		
		try {
			// The adapter is refilled from the list the rollback worked on, so positions that the
			// rollback added or dropped show up; if the rollback throws, it is reported and the
			// list stays as it is.
			ArrayList<GenericPozycja> rollbackLista = listaPozycjaArrayAdaper.getArray();
			PrPromoHelper.doApplyRollback(this, dbh.getDB(), getTGP(), magazyn, idKli, idMio,
					rollbackSelectedPromos, rollbackLostPromos,
					pozycjaGratis, rollbackLista, new ArrayList<GenericPozycja>(0));
			listaPozycjaArrayAdaper.clear();
			for(GenericPozycja p : rollbackLista)
				listaPozycjaArrayAdaper.add(p);
		} catch (Exception e) {
			e.printStackTrace();
			ACRA.getErrorReporter().handleSilentException(e);
		}

		// The ECL limit counts only when positive; exceeding it shows a warning but the quantity
		// stays.
		double maxEcl = StanSelectHelper.getMaxEcl(dbh.getDB(), magazyn, pozycjaGratis.getIdTow());
		if(maxEcl > 0 && pozycjaGratis.getIlosc() > maxEcl ) {
			new AlertDialog.Builder(this).setMessage("Uwaga przekroczenie ilości niestandardowej ECL")
				.setTitle("Ostrzeżenie")
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();					
					}
					
				}).create().show();
		}
		
		addPozycjaDialog = null;
		listaPozycjaArrayAdaper.notifyDataSetChanged();
	}
	
	/**
	 * Transfer mode always gives "F"; otherwise the symbol of the selected document spinner item.
	 */
	@Override
	public String getDok() {
		if(vanIdKli==getIdKli())
			return "F";
		return ((SpinnerItem) spinnerDokument.getSelectedItem()).getSymbol();
	}
	
	private String getSposobZaplaty() {
		if(vanIdKli == getIdKli())
			return "P";
		
		// Term payment uses the client's own payment method code; cash is "G" and transfer mode is
		// "P".
		if(spinnerPlatnosc.getSelectedItemPosition() == 1) {
			return klient.getSpos_zap();
		}
		return "G";
	}
	
	/**
	 * Price group: "T" in transfer mode, "P" for receipts, "G" when the effective term is 0 and
	 * "T" otherwise. For example, an invoice for a client with a 14-day term on term payment gives
	 * "T".
	 */
	protected String getTGP() {
		if(vanIdKli == getIdKli())
			return "T";
		if("P".equals(getDok())) {
			return "P";
		}
		if(getKlientTermin() == 0)
			return "G";
		
		return "T";
	}
	
	protected String getMagazyn() {
		return magazyn;
	}
	
	protected long getIdKli() {
		return idKli;
	}
	
	protected long getIdMio() {
		return idMio;
	}
	
	protected int getDataDokumentu() {
		return dataRealizacji;
	}
	
	/**
	 * False when no client was loaded.
	 */
	@Override
	protected boolean isKlientAkcja5() {
		if (klient != null)
			return klient.isAkcja5();
		return false;
	}
	
	/**
	 * Checks and saves the order. The checks run in this order: receipt value limit, logistic
	 * minimum, margin rules, negotiator discount, cross-sell hints unless noPropPCS is set, the
	 * minimum margin value unless ignoreWcm is set, then an empty list. Each failed check shows a
	 * dialog and returns, and dialogs that allow going on call this method again with the relevant
	 * flag set.
	 */
	protected void zapiszZamowienie(boolean noPropPCS, final boolean ignoreWcm) {
		
		try {
			final NaglowekWartosci nw = recountTotal();
			
			// The receipt limit applies only when the parameter exceeds 0.01, and it compares the
			// gross total rounded to 2 decimals. Any exception in these first two checks is
			// swallowed and saving goes on.
			double maxWartParagonu = Params.getParamValue(dbh.getDB(), Params.PARAGON_MAX_WART, 0.);		
			if("P".equalsIgnoreCase(getDok()) && maxWartParagonu > 1e-2) {
				// przekroczenie wartosci paragonu
				double wartParagonu = NumberUtil.round(nw.getWartoscSum()+nw.getVatValueSum(),2);

				if(wartParagonu > maxWartParagonu) {
					String msg = "Jeden paragon nie może przekroczyć wartości brutto: "+
									FormatUtil.doubleToCash(maxWartParagonu)+" zł.\n"+
									"Proszę o zmniejszenie wartości paragonu.";
					new AlertDialog.Builder(this).setMessage(msg).setTitle("Wartość paragonu")
						.setCancelable(false)
						.setPositiveButton("Zamknij", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
					.create().show();
					return;
				}
			}
			
			if(getMinLog() >= 0.01 && nw.getWartoscSum() < getMinLog()) {
				String msg = "Zamówienie ma wartość mniejszą od kwoty min. = "+
								FormatUtil.doubleToCash(getMinLog()) +". Proszę dopisać towar do wymaganej wartości.";
				new AlertDialog.Builder(this).setMessage(msg)
					.setTitle("Minimum logistyczne").setCancelable(false)
						.setPositiveButton("Zamknij", new DialogInterface.OnClickListener() {							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
				return;
			}
		} catch (Exception e) {
			// bledy kontroli sa ignorowane
		}
		
		ArrayList<GenericPozycja> pozycje = listaPozycjaArrayAdaper.getArray();
		
		// Runs before the save button is disabled, so this return needs no re-enable.
		if(!MarzaSelectHelper.isMarzaOk(dbh.getDB(), getIdKli(), pozycje)) {
			KontrolaMarzyTool.showKontrolaMarzy(ZamowienieActivity.this, pozycje, getIdKli());
			return;
		}
		
		Zamowienie z = new Zamowienie();
		String data2 = (new SimpleDateFormat("yyyyMMdd")).format(new Date());
		int data = Integer.parseInt(data2);
		
		// The button is disabled from here on to stop double saves, and every later early return
		// enables it again.
		buttonZapisz.setEnabled(false);
		
		final double upust = negocjatorPrzelicz();
		final double upustNegocjatorWpisany = getWpisanyUpustNegocjator();
		
		// A discount typed into the negotiator that its conditions don't grant gives 0 here. "Bez
		// upustu" clears it and restarts saving through the save button's listener, so every check
		// runs again.
		if (upust == 0 && upustNegocjatorWpisany > 0) {
			new AlertDialog.Builder(ZamowienieActivity.this)
			.setMessage("Nie spełniono warunku przyznania upustu z negocjatora.\nCo teraz ?")
			.setTitle("Negocjator")
			.setCancelable(false)
			.setNegativeButton("Poprawiam zamówienie",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			}).setPositiveButton("Bez upustu", new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					zerujUpustNegocjator();
					podsumowanieButtonsOnClickListener.onClick(buttonZapisz);
				}
			}).create().show();
			
			if(null != buttonZapisz) {
				buttonZapisz.setEnabled(true);
			}
			return;
		}
		
		// podpowiedzi cross-sell
		if (!noPropPCS) {
			// Hints are reset and matched against the positions, and only those not shown yet and
			// not already on the document are collected. Each is marked as shown, so the next save
			// attempt skips it.
			PCSHelper.reset(podpowiedziCS);
			List<PodpowiedzCS> wybrane = PCSHelper.getWybranePodpowiedzi(podpowiedziCS, pozycje);
			PCSHelper.przetwarzajPCS(wybrane, pozycje, null);
			final List<String> opcsAll = new ArrayList<String>(wybrane.size());
			final List<String> kody = new ArrayList<String>(wybrane.size());
			for(PodpowiedzCS pc : wybrane) {
				if(!pc.isJuzBylKomunikat() && !pc.isJestNaDok()) {
					opcsAll.add(pc.getKomunikat());
					pc.setJuzBylKomunikat(true);
					
					kody.add(pc.getNastepnik());
				}
			}
			
			if(opcsAll.size() > 0) {
				StringBuilder sb =new StringBuilder();
				if(opcsAll.size() == 1) {
					sb.append(opcsAll.get(0));
				} else {
					for(int i = 0; i < opcsAll.size(); i++) {
						sb.append((i+1)+". ");
						sb.append(opcsAll.get(i));
						sb.append("\n");
					}
				}
				
				String tytul = "Wskazówki";
				if(opcsAll.size() <= 1)
					tytul = "Wskazówka";
				
				new AlertDialog.Builder(ZamowienieActivity.this)
		    	.setMessage(sb.toString())
		    	.setTitle(tytul)
		    	.setCancelable(true)
		    	.setPositiveButton("Zapisz zamówienie", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Saving from the hint dialog skips the hints but keeps the margin flag
						// that was passed in.
						zapiszZamowienie(true, ignoreWcm);
						dialog.dismiss();
					}
				}).setNegativeButton("Zamów towar", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The filter table is prepared in the background, then the picker opens
						// with listing -3. The listing is restored right after because the intent
						// already carries -3 when startActivityForResult returns.
						new AsyncTask<Void, Void, Void>() {
							
							protected Void doInBackground(Void... params) {
								PCSHelper.prepareFilterTable(dbh.getDB(), kody);							
								return null;
							}
							
							@Override
							protected void onPostExecute(Void result) {
								long tmp = currentListing;
								currentListing = -3;
								dodajPozycjeListener.onClick(null);
								currentListing = tmp;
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
			// If the parameter is missing the default is the smallest positive double, so a margin
			// of 0 or below still shows the dialog; with no margin field the check is skipped.
			double minWcm = Params.getParamValue(dbh.getDB(), Params.MINIMALNA_WCM, Double.MIN_VALUE);
			
			if (null != editTextMarza) {
					
					if (currentWcm < minWcm) {
						new AlertDialog.Builder(ZamowienieActivity.this)
						.setMessage("WCM na tym zamówieniu jest niższa niż żądana ("+FormatUtil.doubleToCash(minWcm)+"), zwiększ zamówienie.")
						.setTitle("Kontrola WCM")
						.setCancelable(true)
						.setPositiveButton("Zapisz zamówienie", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								zapiszZamowienie(noPropPCS, true);
								dialog.dismiss();
							}
						}).setNegativeButton("Wróć do edycji", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
						
						buttonZapisz.setEnabled(true);
						return;
					}
			}
		}

		// Checked only after the hints and margin, so an empty order can still reach the dialogs
		// above; "Wychodzę" leaves through the base back handling without another confirmation.
		if(listaPozycjaArrayAdaper.getCount() == 0) {
			new AlertDialog.Builder(ZamowienieActivity.this)
			.setMessage("To zamówienie nie ma pozycji, więc nie można go zapisać. \n"
					+ "Co teraz ?")
			.setTitle("Niepoprawne zamówienie")
			.setCancelable(false)
			.setNegativeButton("Poprawiam zamówienie",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			}).setPositiveButton("Wychodzę", new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					ZamowienieActivity.super.onBackPressed();
				}
			}).create().show();
			
			if(null != buttonZapisz) {
				buttonZapisz.setEnabled(true);
			}
			
			return;
		}

		// daty
		z.setCzas(System.currentTimeMillis());
		// The order date is today as a yyyyMMdd integer, separate from the realization date.
		z.setData(data);
		z.setDats(dataRealizacji);
		z.setDok(getDok());
		z.setIdKli(idKli);

		// A place id of -1 saves no place; any other value reads kliento, which is expected to be
		// loaded.
		if (idMio != -1)
			z.setIdMio(kliento.getIdMio());
		else
			z.setIdMio(null);
		
		z.setKlientLabel(klient.getNazwisko()+" ("+klient.getNip()+")");
		if(idMio != -1)
			z.setMioLabel(kliento.getNazwisko() + ", "
				+ kliento.getUlica() + ", " + kliento.getPna() + " "
				+ kliento.getMiasto());
		z.setPozycje(pozycje);
		z.setPozycji(pozycje.size());

		z.setProcentd(upust);

		// When the negotiator requires it, payment is forced to cash with a 1-day term whatever
		// the spinners show.
		if(isNegocjatorWymuszaGotowka1dzien()) {
			z.setSposobZaplaty("G");
			z.setTermin(1);
		} else {			
			z.setSposobZaplaty(getSposobZaplaty());
			z.setTermin(setTerminPlatnosci());
		}
		
		if(null != editTextUwagi.getText()) {	
			z.setUwaga(editTextUwagi.getText().toString());
		} else {
			z.setUwaga("");
		}

		// Totals are recomputed once more just before saving so the stored values match the final
		// discount.
		NaglowekWartosci podsumowanie = recountTotal();

		z.setUpust(podsumowanie.getUpust());
		z.setWartZl(podsumowanie.getWartoscSum());
		z.setWartVat(podsumowanie.getVatValueSum());
		z.setWyslane(false);
		z.setZamZnacznik(getZnacznikZam());
		
		// Totals above this bound are refused with a message instead of being saved.
		if(podsumowanie.getWartoscSum() > 999999999999.0) {
			Toast toast = Toast.makeText(this, "Spore to zamówienie...",
					Toast.LENGTH_SHORT);
			toast.show();
			buttonZapisz.setEnabled(true);
			return;
		} else {
			{
				try {
		    		// The location is stored as latitude;longitude;accuracy;provider, or a single
		    		// space when there is none.
		    		if(currentLocation != null) {    			
						String lokalizacja = (currentLocation.getLatitude()+";"+currentLocation.getLongitude()+";"+currentLocation.getAccuracy()+";"+currentLocation.getProvider());
						z.setLokalizacja(lokalizacja);
		    		} else {
		    			z.setLokalizacja(" ");
		    		}
				} catch (Exception e) {}
				
				// The order is written through its own DokDatabaseHelper, which is released right
				// after the commit.
				DokDatabaseHelper dbhout = new DokDatabaseHelper(this, true, false);
				
				// Transfer orders are stored against the main warehouse read from the output
				// database, not against the warehouse passed in.
				if(idKli == vanIdKli) {
					z.setMagazyn(MagazSelectHelper.getMagazGl(dbhout.getDB()).getMagazyn());
				} else {				
					z.setMagazyn(magazyn);
				}
				
				// The impulse amount comes from the positions being saved.
				double kwotaImpulsow = liczImpulsy(pozycje);
				z.setKwotaImp(kwotaImpulsow);
				// setToCommit marks the transaction for commit before endTransaction, so
				// saveZamowienie is stored as one unit.
				dbhout.beginTransaction();
				long idZam = dbhout.saveZamowienie(z);
				dbhout.setToCommit();
				dbhout.endTransaction();
				dbhout.release();
				
				Toast toast = Toast.makeText(this, "Zamówienie nr " + idZam + " zostało zapisane",
						Toast.LENGTH_SHORT);
				toast.show();

				Intent intent = new Intent();
				intent.putExtra("zam_id", idZam);
				// The caller receives the new order id and RESULT_ZAPISANO, and the screen closes.
				setResult(RESULT_ZAPISANO, intent);
				finish();
			}
		}
	}
	
	/**
	 * Passes the client and this activity's database to the base class check.
	 */
	protected boolean isTerminDozwolony(Klient klient) {		
		return super.isTerminDozwolony(klient, dbh.getDB());
	}

	@Override
	public View getView1() {
		return tab1View;
	}

	/**
	 * Opens the product picker for the given listing without changing the listing chosen in the
	 * spinner, by swapping currentListing only while the intent is built.
	 */
	@Override
	public void openListaPoz(long idListing) {
		long tmp = currentListing;
		this.currentListing = idListing;
		dodajPozycjeListener.onClick(null);
		this.currentListing = tmp;
	}
	
}
