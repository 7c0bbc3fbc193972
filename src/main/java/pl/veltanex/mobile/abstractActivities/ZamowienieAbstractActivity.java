/*
 * Order-entry screen base class that adds a price negotiator, promotion badge, order markers,
 * debt-collection dialogs and a delivery-date picker to a tabbed activity, with subclasses
 * supplying the document, client, warehouse and item list. onCreate reads parameters and client
 * records into NegocjatorParams, minlog and the impulse group patterns, and everything later works
 * from that state. The negotiator panel from createTab3View and the items in
 * listaPozycjaArrayAdaper are combined by negocjatorPrzyznanyUpust into a granted discount. When
 * that discount affects prices, RecountPozAsyncTask reprices the rows in the background, refreshes
 * totals, and then runs the negotiator check again.
 */
package pl.veltanex.mobile.abstractActivities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.readystatesoftware.viewbadger.BadgeView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.acra.ACRA;

import pl.veltanex.mobile.KlientInfoActivity;
import pl.veltanex.mobile.ListaAdCsMioActivity;
import pl.veltanex.mobile.R;
import pl.veltanex.mobile.TowarySelectActivity;
import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.DokDatabaseHelper;
import pl.veltanex.mobile.db.Params;
import pl.veltanex.mobile.db.adapters.ListaZamPozArrayAdapter;
import pl.veltanex.mobile.db.entities.GenericPozycja;
import pl.veltanex.mobile.db.entities.Klient;
import pl.veltanex.mobile.db.entities.Kliento;
import pl.veltanex.mobile.db.entities.PodpowiedzCS;
import pl.veltanex.mobile.db.entities.pr.PrPromo;
import pl.veltanex.mobile.db.helpers.DokumentSelectHelper;
import pl.veltanex.mobile.db.helpers.KlientSelectHelper;
import pl.veltanex.mobile.db.helpers.KlientoSelectHelper;
import pl.veltanex.mobile.db.helpers.MagazSelectHelper;
import pl.veltanex.mobile.db.helpers.NaleznosciHelper;
import pl.veltanex.mobile.db.helpers.PrPromoHelper;
import pl.veltanex.mobile.db.helpers.TowarSelectHelper;
import pl.veltanex.mobile.gui.PromoListDialog;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.KeyboardOpener;
import pl.veltanex.mobile.tools.KontrolaMarzyTool;
import pl.veltanex.mobile.tools.MenuHelper;
import pl.veltanex.mobile.tools.conv.DateFormat;
import pl.veltanex.mobile.tools.conv.NumberUtil;
import pl.veltanex.mobile.tools.conv.StringUtil;
import pl.veltanex.mobile.tools.docs.NaglowekWartosci;
import pl.veltanex.mobile.tools.docs.SpinnerItem;
import pl.veltanex.mobile.tools.docs.ZamPozHelper;
import pl.veltanex.mobile.tools.threads.TaskRunner;

public abstract class ZamowienieAbstractActivity extends SwipeTabActivity implements TabHost.OnTabChangeListener {

	/**
	 * Set in onCreate: true only when the VAN parameter is off and ZNACZNIKI_ZAM is on, and read
	 * by setupZnacznikView to show or hide the marker row.
	 */
	private boolean znacznikiZam = false;

	/** data realizacji w formacie int **/
	public abstract void setDataRealizacji(int data);

	/**
	 * Document date as an int, passed to the price recount and used as the starting day in the
	 * delivery-date picker.
	 */
	protected abstract int getDataDokumentu();

	public abstract void openListaPoz(long idListing);

	public abstract View getView1();

	protected abstract boolean isKlientAkcja5();

	protected abstract long getIdMio();

	protected abstract long getIdKli();

	protected abstract String getMagazyn();

	protected abstract String getTGP();

	public abstract void infoNaleznosci();

	/**
	 * Called after every background recount so that the subclass can refresh its totals from the
	 * new row prices.
	 */
	protected abstract NaglowekWartosci recountTotal();

	protected abstract String getDok();
	
	/**
	 * Warehouse minimum taken from the order's warehouse in onCreate, and forced to 0 for a client
	 * whose getBminlog is "Y".
	 */
	private double minlog;
	public double getMinLog() {
		return minlog;
	}

	public static final String INTENT_DATA_LAST_FILTER_VALUE = "last_filter_value";

	public static final String INTENT_DATA_PODPOWIEDZI_CS_EXTRA = "podpowiedzi";
	public static final String INTENT_DATA_POZYCJA_EXTRA = "pozycja";

	protected static final int REQUEST_CODE_SELECT_TOW = 10;

	/**
	 * Fields shared with subclasses: the adapter holds the order rows that every calculation in
	 * this class iterates.
	 */
	protected String currentTgp;
	protected TowarySelectActivity.FilterValue filterValue;
	protected ListaZamPozArrayAdapter listaPozycjaArrayAdaper;

	private BadgeView bv;
	/**
	 * Survives recreation: onSaveInstanceState stores it and onCreate reads it back from the same
	 * "podpowiedziCS" key.
	 */
	protected ArrayList<PodpowiedzCS> podpowiedziCS;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("podpowiedziCS", podpowiedziCS);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Minimum number of days from today that a chosen delivery date must be, read once from Params
	 * in onCreate.
	 */
	private int dataRealizacjiOffset;

	protected final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	protected final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd, EEE");

	protected final GregorianCalendar gregorianCalendar = new GregorianCalendar();

	private CheckBox chkZnacznikAd;

	private CheckBox chkZnacznikCw;

	/**
	 * Loads every parameter before super.onCreate, so subclasses must be able to answer
	 * getMagazyn, getIdKli and getIdMio before their layout exists.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		final DatabaseHelper helper = DatabaseHelper.getInstance(this);
		dataRealizacjiOffset = Params.getParamValue(helper.getDB(), Params.DATA_REALIZACJI_OFFSET, 0);
		znacznikiZam = !Params.isParamValue(helper.getDB(), Params.VAN, false) && Params.isParamValue(helper.getDB(), Params.ZNACZNIKI_ZAM, false);
		negocjatorParams = new NegocjatorParams();

		// The warehouse looked up by getMagazyn is expected to exist here, since getMinlog is
		// called on the result directly.
		minlog = MagazSelectHelper.getMagaz(helper.getDB(), getMagazyn()).getMinlog();
		// Both parameters are underscore-separated lists of group patterns that czyGrupaImpulsy
		// and czyGrupaWykluczonaImpulsy test against.
		grupyImpulsy = Params.getParamValue(helper.getDB(), Params.GRUPY_IMPULSY, "").split("_");
		grupyImpulsyWykl = Params.getParamValue(helper.getDB(), Params.GRUPY_WYKLUCZONE_IMPULSY, "").split("_");

		negocjatorParams.setNegocjatorWylaczaAkcje5(Params.czyNegocjatorWylaczaPromo5(helper.getDB()));
		negocjatorParams.setMaxProcent(Params.getParamValue(helper.getDB(), Params.NEGOCJATOR_MAX_PROCENT, 3.0));
		negocjatorParams.setWspRent(Params.getParamValue(helper.getDB(), Params.NEGOCJATOR_NOWY_RNT, 0.025));
		negocjatorParams.setBackMarzaPap(Params.getParamValue(helper.getDB(), Params.NEGOCJATOR_NOWY_BMP, 0.007));
		negocjatorParams.setCashMarzaImp(Params.getParamValue(helper.getDB(), Params.NEGOCJATOR_NOWY_CMI, 0.12));

		Klient klient = KlientSelectHelper.getKlient(helper.getDB(), getIdKli());

		// If no client row is found, the NullPointerException is caught, so isNowy keeps its
		// default and minlog keeps the warehouse value.
		try {
			this.negocjatorParams.setNowy("Y".equalsIgnoreCase(klient.getNegNowy()));
			if ("Y".equals(klient.getBminlog())) {
				minlog = 0;
			}
		} catch (NullPointerException e) {
		}
		// A per-outlet record, when getIdMio is positive and a record exists, overrides the
		// client's "new" flag set above.
		Kliento kliento = null;

		if (getIdMio() > 0) {
			kliento = KlientoSelectHelper.getKlientoIdMio(helper.getDB(), getIdMio());
			if (kliento != null) {
				this.negocjatorParams.setNowy("Y".equalsIgnoreCase(kliento.getNegNowy()));
			}
		}

		// The three multiplier values come from the outlet when its negCmi is nonzero, otherwise
		// from the client, otherwise from fixed defaults.
		if (kliento != null && kliento.getNegCmi() != 0.0) {
			negocjatorParams.setCmImp(kliento.getNegCmi());
			negocjatorParams.setMnoznik(kliento.getNegMn());
			negocjatorParams.setBaza(kliento.getBazaD4G());
		} else if (klient != null && klient.getNegCmi() != 0.0) {
			negocjatorParams.setCmImp(klient.getNegCmi());
			negocjatorParams.setMnoznik(klient.getNegMn());
			negocjatorParams.setBaza(klient.getBazaD4G());
		} else {
			// With these defaults the required impulse value in negocjatorPrzyznanyUpust is 0
			// times the cigarette value plus 99999, so it is 99999 whatever discount is typed.
			negocjatorParams.setCmImp(1);
			negocjatorParams.setMnoznik(0);
			negocjatorParams.setBaza(99999.0);
		}

		// Restores the hints saved by onSaveInstanceState, and otherwise keeps whatever the
		// subclass put in the field.
		if (savedInstanceState != null) {
			podpowiedziCS = (ArrayList<PodpowiedzCS>) savedInstanceState.getSerializable("podpowiedziCS");
		}

		super.onCreate(savedInstanceState);
	}

	/**
	 * Creates a clickable badge on getView1 that opens the promotion list, loads the promotions on
	 * a background task, and then updates the badge text.
	 */
	public void addCrmBadge(final DatabaseHelper helper) {
		bv = new BadgeView(this, getView1());
		bv.setBadgePosition(2);
		bv.setClickable(true);
		bv.setBackgroundColor(getResources().getColor(R.color.czielony));
		bv.setTextSize(16);
		bv.setOnClickListener(v -> showPromoList());
		TaskRunner taskRunner = new TaskRunner();
		// The database reads run off the UI thread, and activePromos is written there and read
		// only after onComplete.
		taskRunner.executeAsync(() -> {
			Klient klient = KlientSelectHelper.getKlient(helper.getDB(), getIdKli());
			Kliento kliento = KlientoSelectHelper.getKlientoIdMio(helper.getDB(), getIdMio());

			activePromos = PrPromoHelper.getPromo(helper.getDB(), getMagazyn(), klient, kliento);
			return null;
		}, new TaskRunner.Callback<Object>() {
			// Shows the promotion count and reveals the badge only when it is greater than zero,
			// and any exception during the update is just logged.
			@Override
			public void onComplete(Object result) {

				try {
					bv.setText(" " + activePromos.size() + " ");
					bv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gift, 0, 0, 0);
					if (activePromos.size() > 0) {
						bv.show(true);
					} else {
						bv.hide();

					}
				} catch (Exception e) {
					Log.e("crm", "npe?", e);
				}
			}

			// Load failures are sent to ACRA as silent reports, so the badge stays hidden and the
			// screen keeps working.
			@Override
			public void onError(Exception e) {
				ACRA.getErrorReporter().handleSilentException(e);
			}
		});
	}

	/**
	 * Promotions that apply to this warehouse, client and outlet, filled by addCrmBadge and used
	 * by the badge, the dialog and onTabChanged.
	 */
	private List<PrPromo> activePromos;

	/**
	 * activePromos is null until the background load in addCrmBadge completes.
	 */
	protected void showPromoList() {
		new PromoListDialog(ZamowienieAbstractActivity.this, activePromos).show();
	}

	public void recountPoz() {
		new RecountPozAsyncTask().execute();
	}

	/**
	 * Reprices all rows off the UI thread using the current TGP, client, outlet, warehouse,
	 * document date and expected negotiator discount, then puts the result back into the adapter.
	 */
	class RecountPozAsyncTask extends AsyncTask<Void, Void, ArrayList<GenericPozycja>> {
		private ProgressDialog progressDialog;

		/**
		 * The dialog cannot be cancelled, so the user cannot edit rows while they are being
		 * recounted, and a failure to show it is ignored.
		 */
		protected void onPreExecute() {

			try {
				progressDialog = new ProgressDialog(ZamowienieAbstractActivity.this);
				progressDialog.setMessage("Przeliczanie cen...");
				progressDialog.setCancelable(false);
				progressDialog.setIndeterminate(true);
				progressDialog.show();
			} catch (Exception e) {
			}

			super.onPreExecute();
		}

		@Override
		protected ArrayList<GenericPozycja> doInBackground(Void... params) {

			return ZamPozHelper.recountZamPoz(ZamowienieAbstractActivity.this, listaPozycjaArrayAdaper.getArray(), getTGP(), getIdKli(),
					getIdMio(), getMagazyn(), getDataDokumentu(), getUpustOczekiwanyNegocjator());

		}

		/**
		 * Replaces the whole adapter contents with the recounted list rather than updating rows in
		 * place.
		 */
		protected void onPostExecute(ArrayList<GenericPozycja> result) {
			listaPozycjaArrayAdaper.clear();
			listaPozycjaArrayAdaper.addToArray(result);
			listaPozycjaArrayAdaper.notifyDataSetChanged();
			recountTotal();

			// Re-evaluates the negotiator with the new prices so that the panel messages match the
			// recounted values.
			negocjatorPrzyznanyUpust();

			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			super.onPostExecute(result);
		}
	}

	// //////////// negocjator UI ///////////

	private EditText editTextWartImpulsy;
	/**
	 * Negotiator panel widgets, bound only by createTab3View, which must therefore run before any
	 * negotiator method.
	 */
	private EditText editTextWartPapierosy;
	private CheckBox checkBoxNegocjatorGotowka;
	private EditText editTextDodatkowyUpust;
	private TextView textViewWartDodatkoweImpulsy;
	private Button btnNegMinus;
	private Button btnNegPlus;
	private Button btnPrzelicz;
	private EditText editTextWartDodatkoweImpulsy;

	/**
	 * Dialog id handled by onCreateDialog to show the delivery-date picker.
	 */
	public static final int DR_DIALOG_ID = 1766;

	/**
	 * Hides the cash checkbox and the result text whatever the flag is, so a later
	 * negocjatorPrzelicz is needed to show them again.
	 */
	protected void setNegocjatorEditable(boolean editable) {
		editTextDodatkowyUpust.setEnabled(editable);
		btnNegMinus.setEnabled(editable);
		btnNegPlus.setEnabled(editable);
		btnPrzelicz.setEnabled(editable);
		checkBoxNegocjatorGotowka.setVisibility(View.GONE);
		textViewWartDodatkoweImpulsy.setVisibility(View.GONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final DatabaseHelper helper = DatabaseHelper.getInstance(this);
		// Margin control is listed by default, and the KONTROLA_MARZY parameter can turn it off.
		if (Params.isParamValue(helper.getDB(), Params.KONTROLA_MARZY, true)) {
			menu.add("Kontrola marży");
		}
		MenuHelper.action(menu.add("Akcje"), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT, R.drawable.ic_action_paste);
		menu.add("Podsumowanie");
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Items are matched by their title text, so these strings must stay identical to the ones
	 * added in onCreateOptionsMenu.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if ("Kontrola marży".equals(item.getTitle())) {
			KontrolaMarzyTool.showKontrolaMarzy(this, listaPozycjaArrayAdaper.getArray(), getIdKli());
		}
		if ("Podsumowanie".equals(item.getTitle())) {
			KontrolaMarzyTool.showPodsumowanie(this, listaPozycjaArrayAdaper.getArray());
		}
		if ("Akcje".equals(item.getTitle())) {
			Intent intent = new Intent();
			intent.setClass(this, ListaAdCsMioActivity.class);
			intent.putExtra("id_mio", getIdMio());
			startActivity(intent);
		}
		// Returns true for every item, including titles not handled here, so super is never
		// consulted.
		return true;
	}

	/**
	 * Pattern arrays filled in onCreate from Params.
	 */
	private String[] grupyImpulsy;
	private String[] grupyImpulsyWykl;

	/**
	 * Adds up the row values whose group matches an impulse pattern and no exclusion pattern.
	 */
	protected double liczImpulsy(ArrayList<GenericPozycja> array) {
		double wartosc = 0;
		for (GenericPozycja pozycja : array) {
			if (czyGrupaImpulsy(pozycja.getGrupa()) && !czyGrupaWykluczonaImpulsy(pozycja.getGrupa())) {
				wartosc += pozycja.getWartosc();
			}
		}
		return wartosc;
	}

	/**
	 * Returns the cigarette row value recalculated with doupust added to each row's own discount,
	 * paired with the purchase cost at the product's cezakwr price.
	 */
	protected Pair<Double, Double> liczPapierosy(ArrayList<GenericPozycja> array, double doupust) {
		double wartosc = 0;
		double wartoscZakup = 0;
		final DatabaseHelper helper = DatabaseHelper.getInstance(this);
		for (GenericPozycja pozycja : array) {

			// Cigarette rows are those whose group is on the GRUPA_PAPIEROSOW parameter list.
			if (Params.isOnList(helper.getDB(), Params.GRUPA_PAPIEROSOW, pozycja.getGrupa(), true)) {
				wartosc += ZamPozHelper.getWartPoz(pozycja.getIlosc(), pozycja.getCena(), pozycja.getUpust() + doupust, pozycja.getVat()).getWartosc();

				// If the product lookup fails, that row still counts toward the value but adds
				// nothing to the purchase cost.
				try {
					wartoscZakup += TowarSelectHelper.getTowar(DatabaseHelper.getInstance(this).getDB(), pozycja.getIdTow()).getCezakwr() * pozycja.getIlosc();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		return new Pair<Double, Double>(wartosc, wartoscZakup);
	}

	/**
	 * Same pair as liczPapierosy but over all rows, with no extra discount and with the purchase
	 * price taken from the row itself.
	 */
	protected Pair<Double, Double> liczWartoscZakup() {
		double wartosc = 0;
		double wartoscZakup = 0;
		for (GenericPozycja pozycja : listaPozycjaArrayAdaper.getArray()) {
			wartosc += ZamPozHelper.getWartPoz(pozycja.getIlosc(), pozycja.getCena(), pozycja.getUpust(), pozycja.getVat()).getWartosc();

			try {
				wartoscZakup += pozycja.getCezakwr() * pozycja.getIlosc();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return new Pair<Double, Double>(wartosc, wartoscZakup);
	}

	/**
	 * Deposit total: quantity times the product's deposit for each row, rounded to 2 decimals per
	 * row before summing, and rows whose lookup throws are skipped.
	 */
	protected double liczKaucje() {
		double kaucja = 0;
		for (GenericPozycja pozycja : listaPozycjaArrayAdaper.getArray()) {
			try {
				kaucja += NumberUtil.round(pozycja.getIlosc() * TowarSelectHelper.getTowar(DatabaseHelper.getInstance(this).getDB(), pozycja.getIdTow()).getWKaucja(), 2);
			} catch (Exception e) {
			}
		}
		return kaucja;
	}

	/**
	 * Shortcut for an editable marker row.
	 */
	protected void setupZnacznikView(View layoutZnacznik) {
		setupZnacznikView(layoutZnacznik, true);
	}

	/**
	 * Binds the AD and CW checkboxes; it must run before getZnacznikZam or setZnacznikZam, which
	 * use these fields.
	 */
	protected void setupZnacznikView(View layoutZnacznik, boolean edycja) {
		if (znacznikiZam) {
			layoutZnacznik.setVisibility(View.VISIBLE);
		} else {
			layoutZnacznik.setVisibility(View.GONE);
		}
		chkZnacznikAd = (CheckBox) layoutZnacznik.findViewById(R.id.zam_znacznik_ad);
		chkZnacznikCw = (CheckBox) layoutZnacznik.findViewById(R.id.zam_znacznik_cw);

		if (!edycja) {
			chkZnacznikCw.setEnabled(false);
			chkZnacznikAd.setEnabled(false);
		}

		// The two listeners make the markers mutually exclusive: checking one clears the other.
		chkZnacznikAd.setOnCheckedChangeListener((compoundButton, b) -> {
			if (b) {
				chkZnacznikCw.setChecked(false);
			}
		});

		chkZnacznikCw.setOnCheckedChangeListener((compoundButton, b) -> {
			if (b) {
				chkZnacznikAd.setChecked(false);
			}
		});
	}

	/**
	 * Returns "AD" or "CW", and a single space when neither is checked.
	 */
	public String getZnacznikZam() {
		if (chkZnacznikAd.isChecked()) {
			return "AD";
		}
		if (chkZnacznikCw.isChecked()) {
			return "CW";
		}
		return " ";
	}

	/**
	 * Any value other than "AD" or "CW", null included, clears both boxes.
	 */
	public void setZnacznikZam(String znacznik) {
		if ("AD".equals(znacznik)) {
			chkZnacznikCw.setChecked(false);
			chkZnacznikAd.setChecked(true);
		} else if ("CW".equals(znacznik)) {
			chkZnacznikAd.setChecked(false);
			chkZnacznikCw.setChecked(true);
		} else {
			chkZnacznikAd.setChecked(false);
			chkZnacznikCw.setChecked(false);
		}
	}

	/**
	 * Builds the negotiator tab and binds the panel widgets that the negotiator methods read.
	 */
	protected View createTab3View() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.zamowienie_negocjator, null);
		editTextWartImpulsy = (EditText) layout.findViewById(R.id.zamowienie_negocjator_id_editText_wartosc_impulsy);
		editTextWartPapierosy = (EditText) layout.findViewById(R.id.zamowienie_negocjator_id_editText_wartosc_papierosy);
		checkBoxNegocjatorGotowka = (CheckBox) layout.findViewById(R.id.zamowienie_negocjator_id_checkbox_platnosc_gotowka);
		editTextDodatkowyUpust = (EditText) layout.findViewById(R.id.zamowienie_negocjator_id_editText_dodatkowy_upust);
		editTextWartDodatkoweImpulsy = (EditText) layout.findViewById(R.id.zamowienie_negocjator_id_editText_wartosc_dodatkowe_impulsy);
		textViewWartDodatkoweImpulsy = (TextView) layout.findViewById(R.id.zamowienie_negocjator_id_textView_wartosc_dodatkowe_impulsy);
		btnPrzelicz = (Button) layout.findViewById(R.id.zamowienie_negocjator_id_btnPrzelicz);
		btnPrzelicz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				negocjatorPrzelicz();
			}
		});

		btnNegMinus = (Button) layout.findViewById(R.id.zamowienie_negocjator_id_button_minus);
		btnNegPlus = (Button) layout.findViewById(R.id.zamowienie_negocjator_id_button_plus);

		btnNegMinus.setOnClickListener(negocjatorPlusMinusOnClickListener);
		btnNegPlus.setOnClickListener(negocjatorPlusMinusOnClickListener);

		// The required-extra-impulses field and its label stay hidden until
		// negocjatorPrzyznanyUpust has a typed discount to evaluate.
		editTextWartDodatkoweImpulsy.setVisibility(View.INVISIBLE);
		textViewWartDodatkoweImpulsy.setVisibility(View.INVISIBLE);

		// The panel is wrapped in a ScrollView, and the inherited gestureListener is attached to
		// it so that touches on the panel reach it.
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(layout);
		scrollView.setOnTouchListener(gestureListener);
		return scrollView;
	}

	/**
	 * Created and filled in onCreate.
	 */
	private NegocjatorParams negocjatorParams = null;

	/**
	 * Expected discount passed to the background recount, kept separate from the text field so
	 * that a recount uses the last confirmed value.
	 */
	protected double getUpustOczekiwanyNegocjator() {
		return upustOczekiwanyNegocjator;
	}

	/**
	 * Runs when the recalculate button is pressed: it works out the granted discount and keeps the
	 * typed value as the expected discount.
	 */
	protected double negocjatorPrzelicz() {
		// Documents of type "P" have no negotiator: the panel is reset, the discount text is set
		// to zero, and 0 is returned.
		if ("P".equals(getDok())) {
			editTextWartDodatkoweImpulsy.setVisibility(View.INVISIBLE);
			textViewWartDodatkoweImpulsy.setVisibility(View.INVISIBLE);
			checkBoxNegocjatorGotowka.setVisibility(View.GONE);
			checkBoxNegocjatorGotowka.setChecked(false);
			editTextDodatkowyUpust.setText(FormatUtil.doubleToCash(0));
			return 0;
		}
		// This call clamps the field to maxProcent and writes the value back, so the 99.9 read
		// below already sees the clamped text.
		final double upust = negocjatorPrzyznanyUpust();

		double wpisanyUpust = getWpisanyUpustNegocjator(99.9);
		boolean wylacza = negocjatorParams.isNegocjatorWylaczaAkcje5();
		if (isKlientAkcja5() && wylacza) {
			// włączenie lub wyłączenie upustu zmienia ceny pozycji, więc trzeba je przeliczyć
			if ((upustOczekiwanyNegocjator != 0 && wpisanyUpust == 0) || (upustOczekiwanyNegocjator == 0 && wpisanyUpust != 0)) {
				// The expected discount is stored before the task starts, because doInBackground
				// reads it through getUpustOczekiwanyNegocjator.
				upustOczekiwanyNegocjator = wpisanyUpust;
				new RecountPozAsyncTask().execute();
			}
		}
		// Stored on every call, so the toggle test above compares against the value from the
		// previous press.
		upustOczekiwanyNegocjator = wpisanyUpust;
		return upust;
	}

	/**
	 * Starts at 0, meaning no negotiator discount is used in the price recount.
	 */
	private double upustOczekiwanyNegocjator = 0;

	/**
	 * Returns the typed discount only when the impulse purchase and the cigarette margin allow it,
	 * and otherwise 0, updating the panel texts as a side effect.
	 */
	private double negocjatorPrzyznanyUpust() {
		final ArrayList<GenericPozycja> array = listaPozycjaArrayAdaper.getArray();
		// Typed discount limited to maxProcent, which defaults to 3.0 in onCreate.
		final double wpisanyUpust = getWpisanyUpustNegocjator(negocjatorParams.getMaxProcent());
		double wartoscImpulsy = NumberUtil.round(liczImpulsy(array), 2);
		// Cigarette value is computed as if the typed discount were already applied, so the margin
		// reflects the discounted price.
		Pair<Double, Double> p = liczPapierosy(array, wpisanyUpust);
		double wartoscPapierosy = NumberUtil.round(p.first, 2);
		double wartoscZakup = NumberUtil.round(p.second, 2);
		editTextWartImpulsy.setText(FormatUtil.doubleToCash(wartoscImpulsy) + " zł");
		editTextWartPapierosy.setText(FormatUtil.doubleToCash(wartoscPapierosy) + " zł");

		double marza = 0.0;

		// Margin is the fraction (value minus cost) divided by value, rounded to 4 places; for
		// example, 2000 and 1960 give 0.02, and zero value leaves it 0.
		if (wartoscPapierosy != 0) {
			marza = NumberUtil.round((wartoscPapierosy - wartoscZakup) / wartoscPapierosy, 4);
		}

		// Evaluated only with a nonzero discount and an enabled recalculate button, which
		// setNegocjatorEditable(false) disables.
		if (wpisanyUpust != 0 && btnPrzelicz.isEnabled()) {
			// Required impulses are discount fraction times cigarette value times mnoznik divided
			// by cmImp plus baza; for example, 1.5, 2000, 2, 1 and 100 give 0.015*2000*2/1+100 =
			// 160.
			double w = (NumberUtil.round(wpisanyUpust / 100.0, 4) * wartoscPapierosy * negocjatorParams.getMnoznik()) / negocjatorParams.getCmImp()
					+ negocjatorParams.getBaza();
			double wymaganaWartoscImpulsy = NumberUtil.round(w, 2);

			// For "new" clients the requirement is raised to the impulse value needed to reach the
			// wspRent rate of return.
			if (this.negocjatorParams.isNowy()) {
				double marzaZl = NumberUtil.round(wartoscPapierosy - wartoscZakup, 2);
				double wspRent = negocjatorParams.getWspRent();
				double marzaPap = NumberUtil.round(negocjatorParams.getBackMarzaPap() * wartoscPapierosy, 2);
				double marzaImp = negocjatorParams.getCashMarzaImp();
				// With the defaults 0.025, 0.007 and 0.12, value 2000 and cost 1960 give margin 40
				// and 14, then (50-54)/0.095 = -42.11, so max keeps the first requirement.
				double x = NumberUtil.round((wspRent * wartoscPapierosy - (marzaZl + marzaPap)) / (marzaImp - wspRent), 2);
				Log.i("neg", "z: " + x);
				Log.i("neg", "y: " + wymaganaWartoscImpulsy);
				wymaganaWartoscImpulsy = Math.max(wymaganaWartoscImpulsy, x);
				Log.i("neg", "ostateczne: " + wymaganaWartoscImpulsy);
			}

			textViewWartDodatkoweImpulsy.setVisibility(View.VISIBLE);
			// Enough impulses: the margin decides between granting the discount, granting it only
			// for cash, or refusing it.
			if (wymaganaWartoscImpulsy <= wartoscImpulsy) {
				final DatabaseHelper helper = DatabaseHelper.getInstance(this);
				// The first threshold defaults to 0.0, so any non-negative margin grants the
				// discount.
				if (marza >= Params.getParamValue(helper.getDB(), Params.NEGOCJATOR_PROG1, 0.0)) {
					textViewWartDodatkoweImpulsy.setText("Upust zostanie przyznany \n" + "Marża: " + FormatUtil.doubleToProc2dec(marza));
					textViewWartDodatkoweImpulsy.setTextColor(getResources().getColor(R.color.zielony));
					editTextWartDodatkoweImpulsy.setText(FormatUtil.doubleToCash(0));
					editTextWartDodatkoweImpulsy.setVisibility(View.GONE);
					checkBoxNegocjatorGotowka.setVisibility(View.GONE);
					checkBoxNegocjatorGotowka.setChecked(false);

					return wpisanyUpust;
				} else if (marza > Params.getParamValue(helper.getDB(), Params.NEGOCJATOR_PROG2, -0.01)) {
					// Between the second threshold (default -0.01) and the first, the discount
					// depends on the cash checkbox.
					textViewWartDodatkoweImpulsy.setText("Marża: " + FormatUtil.doubleToProc2dec(marza) + ".\n" + "Upust tylko przy płatności gotówką!");
					textViewWartDodatkoweImpulsy.setTextColor(getResources().getColor(R.color.delikatny_czerwony));
					editTextWartDodatkoweImpulsy.setText(FormatUtil.doubleToCash(0));
					editTextWartDodatkoweImpulsy.setVisibility(View.GONE);
					checkBoxNegocjatorGotowka.setVisibility(View.VISIBLE);

					if (checkBoxNegocjatorGotowka.isChecked()) {
						return wpisanyUpust;
					} else {
						return 0;
					}
				} else {
					textViewWartDodatkoweImpulsy.setText("Marża: " + FormatUtil.doubleToProc2dec(marza) + " zbyt niska.\n" + "Upust nie będzie przyznany !");
					textViewWartDodatkoweImpulsy.setTextColor(getResources().getColor(R.color.delikatny_czerwony));
					editTextWartDodatkoweImpulsy.setText(FormatUtil.doubleToCash(0));
					editTextWartDodatkoweImpulsy.setVisibility(View.GONE);
					checkBoxNegocjatorGotowka.setVisibility(View.GONE);
					checkBoxNegocjatorGotowka.setChecked(false);
					return 0;
				}

			} else {
				// Too few impulses: shows the missing amount, requirement minus current value
				// rounded to 2 places, and grants nothing.
				textViewWartDodatkoweImpulsy.setText("Kup impulsy za dodatkowe:");
				textViewWartDodatkoweImpulsy.setTextColor(getResources().getColor(R.color.delikatny_czerwony));
				editTextWartDodatkoweImpulsy.setText(FormatUtil.doubleToCash(NumberUtil.round(wymaganaWartoscImpulsy - wartoscImpulsy, 2)) + " zł");
				editTextWartDodatkoweImpulsy.setVisibility(View.VISIBLE);

				checkBoxNegocjatorGotowka.setChecked(false);
				checkBoxNegocjatorGotowka.setVisibility(View.GONE);
				return 0;
			}
		} else {
			// Zero discount or a locked panel hides the result widgets and grants nothing.
			editTextWartDodatkoweImpulsy.setVisibility(View.INVISIBLE);
			textViewWartDodatkoweImpulsy.setVisibility(View.INVISIBLE);
			checkBoxNegocjatorGotowka.setVisibility(View.GONE);
			return 0;
		}

	}

	/**
	 * Reads the field with a 99.9 ceiling instead of the negotiator maximum.
	 */
	protected double getWpisanyUpustNegocjator() {
		return getWpisanyUpustNegocjator(99.9);
	}

	protected void zerujUpustNegocjator() {
		editTextDodatkowyUpust.setText(FormatUtil.doubleToCash(0));
	}

	protected void wpiszUpustNegocjator(double upust) {
		editTextDodatkowyUpust.setText(FormatUtil.doubleToCash(upust));
	}

	/**
	 * Parses the field with a comma read as a decimal point, clamps it to the range 0 to max, and
	 * writes the normalized value back; for example, "4,5" with max 3.0 becomes 3.0.
	 */
	private double getWpisanyUpustNegocjator(double max) {
		Editable ed = editTextDodatkowyUpust.getText();
		if (ed != null) {
			double upust = 0.0;
			try {
				// Unparsable text leaves the discount at 0.0.
				upust = Double.parseDouble(editTextDodatkowyUpust.getText().toString().replace(",", "."));
			} catch (Exception e) {

			}

			if (upust > max) {
				upust = max;
			}
			if (upust < 0) {
				upust = 0;
			}

			// "P" documents always read 0, whatever was typed.
			if ("P".equals(getDok())) {
				upust = 0;
			}

			editTextDodatkowyUpust.setText(FormatUtil.doubleToCash(upust));
			return upust;
		}
		return 0;
	}

	/**
	 * Each pattern uses "*" as the wildcard and is converted to "%" for StringUtil.like; the first
	 * match returns true.
	 */
	public boolean czyGrupaImpulsy(final String grupa) {
		if (grupyImpulsy == null)
			return false;
		for (String pattern : grupyImpulsy) {
			if (StringUtil.like(grupa, pattern.replace("*", "%"))) {
				return true;
			}
		}
		return false;
	}

	public boolean czyGrupaWykluczonaImpulsy(final String grupa) {
		if (grupyImpulsyWykl == null)
			return false;
		for (String pattern : grupyImpulsyWykl) {
			if (StringUtil.like(grupa, pattern.replace("*", "%"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The minus and plus buttons step the field by 0.1 and write the result back in cash format.
	 */
	private View.OnClickListener negocjatorPlusMinusOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Editable ed = editTextDodatkowyUpust.getText();
			double upust = 0.0;
			if (ed != null) {
				try {
					upust = Double.parseDouble(editTextDodatkowyUpust.getText().toString().replace(",", "."));
				} catch (Exception e) {

				}

				// Minus only steps down from 0.1 or more, so the value never goes below zero.
				if (v == btnNegMinus) {
					if (upust >= 0.1) {
						upust -= 0.1;
					}
				} else if (v == btnNegPlus) {
					// Plus only steps while the value is below maxProcent.
					if (upust < negocjatorParams.getMaxProcent()) {
						upust += 0.1;
					}
				}
			}
			editTextDodatkowyUpust.setText(FormatUtil.doubleToCash(upust));
		}
	};

	/**
	 * Opens client info for the current client and outlet, with the receivables tab when nal is
	 * set and the dpt extra only when zd is set and dpt is positive.
	 */
	protected void openKli(boolean nal, boolean zd, int dpt) {
		Intent i1 = new Intent();
		i1.setClass(this, KlientInfoActivity.class);
		i1.putExtra("magazyn", getMagazyn());
		i1.putExtra("id_kli", getIdKli());
		if (getIdMio() > 0) {
			i1.putExtra("id_mio", getIdMio());
		}
		if (nal)
			i1.putExtra("tab", "nal");
		if (zd && dpt > 0)
			i1.putExtra("dpt", dpt);
		// Uses request code 9445, which onActivityResult checks.
		startActivityForResult(i1, 9445);

	}

	/**
	 * Collection flow: "yes" opens client info, and "no" moves on to the settlement question.
	 */
	protected void ecsCzyWplata(final boolean nal, final boolean zd, final int dpt) {
		new AlertDialog.Builder(this).setMessage("Czy klient realizuje wpłatę ?").setTitle("Windykacja").setCancelable(false)
				.setPositiveButton("TAK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						openKli(nal, zd, dpt);
					}
				}).setNegativeButton("NIE", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						ecsCzyUgoda(nal, zd, dpt);
					}
				}).create().show();
	}

	/**
	 * "yes" logs the event and opens a prefilled mail chooser, and "no" moves on to the reason
	 * list.
	 */
	protected void ecsCzyUgoda(final boolean nal, final boolean zd, final int dpt) {
		// Category from dpt: 31 or more gives D, 15 to 30 gives C, and anything below gives B, so
		// 20 gives C.
		final String kat = dpt >= 31 ? "D" : dpt >= 15 ? "C" : "B";
		new AlertDialog.Builder(this).setMessage("Czy klient chce podpisać ugodę ?").setTitle("Ugoda").setCancelable(false).setNegativeButton("Nie", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				listaOdpowiedzi(kat, dpt);

			}
		}).setPositiveButton("Tak", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				// Event fields are pipe-separated: client id, category, dpt, code 3, text and
				// timestamp.
				DokDatabaseHelper.saveEvent(ZamowienieAbstractActivity.this, "ecs_windykacja", getIdKli() + "|" + kat + "|" + dpt + "|" + "3|" + "klient wyraził chęć podpisania ugody" + "|"
						+ System.currentTimeMillis());
				// powiadom przez mail, ze klient chce ugodę
				final DatabaseHelper helper = DatabaseHelper.getInstance(ZamowienieAbstractActivity.this);
				Klient klient = KlientSelectHelper.getKlient(helper.getDB(), getIdKli());
				Intent mailintent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "ugody@firma.example", null));
				mailintent.putExtra(Intent.EXTRA_SUBJECT, "Ugoda z klientem: " + klient.getNazwisko() + " " + klient.getkU5() + " " + klient.getNip());
				StringBuilder sb = new StringBuilder();
				sb.append("Witam,\n\nProszę o przygotowanie ugody z klientem na warunkach:\n\n");
				sb.append("Opcja 1 - Ugoda w systemie nadpłat:\n");
				sb.append(" 1. Wpłata tygodniowa (nie mniej niż 10% salda):\n 2. Dostawa pomniejszona (co najmniej 20%) o:\n\n");
				sb.append("Opcja 2 - Ugoda w systemie rat:\n");
				sb.append(" 1. Ilość rat tygodniowych:\n 2. Kwota raty:\n");
				mailintent.putExtra(Intent.EXTRA_TEXT, sb.toString());
				// CC recipients are a semicolon-separated parameter value, added only when it is
				// longer than 5 characters.
				String cc = Params.getParamValue(helper.getDB(), 10001L, "");

				if (cc != null && cc.length() > 5) {
					String[] cca = cc.split(";");
					mailintent.putExtra(Intent.EXTRA_CC, cca);
				}

				ZamowienieAbstractActivity.this.startActivity(Intent.createChooser(mailintent, "Mail dot. ugody"));
			}
		}).create().show();
	}

	/**
	 * Lists six reasons, saves the chosen one as a collection event, and calls infoNaleznosci if
	 * the list is cancelled.
	 */
	protected void listaOdpowiedzi(final String kat, final int DPT) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Wskaż powód:");
		List<String> powody = new ArrayList<String>();
		powody.add("Otrzymałem potwierdzenie przelewu na kwotę: ...");
		powody.add("Płatność gotówką w ciągu 3 dni lub przy najbliższej dostawie");
		powody.add("Płatność przelewem w ciągu trzech dni");
		powody.add("Klient zgłosił reklamację dot. należności");
		powody.add("Klient zaproponował inne rozwiązanie dot. należności");
		powody.add("Klient odmawia spłaty zadłużenia");
		final List<String> arrayPowody = powody;
		builder.setItems(arrayPowody.toArray(new String[0]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				final String info = arrayPowody.get(i);
				// Reason codes are the list index plus 4, so the six choices log codes 4 to 9.
				int j = i + 4;
				// The first reason asks for an amount first, and its "cancel" button reopens this
				// list.
				if (i == 0) {
					AlertDialog.Builder builderKwota = new AlertDialog.Builder(ZamowienieAbstractActivity.this);
					builderKwota.setTitle("Podaj kwotę:");
					builderKwota.setCancelable(false);
					LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
					View layout = inflater.inflate(R.layout.kwota, null);
					final EditText editTextKwota = (EditText) layout.findViewById(R.id.editTextKwota);
					builderKwota.setView(layout);

					builderKwota.setPositiveButton("Zatwierdź", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							String kwota = editTextKwota.getText().toString();
							// If the amount cannot be parsed, "---" is logged; otherwise the
							// amount is logged in cash format and also added as an extra trailing
							// field.
							String v = "---";
							try {
								v = FormatUtil.doubleToCash(Double.parseDouble(kwota.replace(',', '.')));
							} catch (Exception e) {
							}
							DokDatabaseHelper.saveEvent(ZamowienieAbstractActivity.this, "ecs_windykacja",
									getIdKli() + "|" + kat + "|" + DPT + "|" + j + "|Otrzymałem potwierdzenie przelewu na kwotę: " + v + "|" + System.currentTimeMillis() + (v.length() > 0 ? "|" + v : ""));

						}
					});
					builderKwota.setNegativeButton("Anuluj", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							listaOdpowiedzi(kat, DPT);
						}
					});

					final AlertDialog alert = builderKwota.create();

					// Any focus change sends focus back to the amount field.
					editTextKwota.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(final View v, final boolean hasFocus) {
							editTextKwota.requestFocus();
						}
					});
					// Closes the keyboard opened for the amount whichever way the dialog ends.
					alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							KeyboardOpener.closeKeyboard(ZamowienieAbstractActivity.this);
						}
					});
					alert.show();
					editTextKwota.requestFocus();
				} else {
					DokDatabaseHelper.saveEvent(ZamowienieAbstractActivity.this, "ecs_windykacja", getIdKli() + "|" + kat + "|" + DPT + "|" + j + "|" + info + "|" + System.currentTimeMillis());

				}
			}
		});
		// Cancelling the reason list returns to the receivables information.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				infoNaleznosci();
			}
		});
		builder.show();
	}

	/**
	 * True when the negotiator granted a discount only for cash payment and the user checked the
	 * cash box.
	 */
	protected boolean isNegocjatorWymuszaGotowka1dzien() {
		return checkBoxNegocjatorGotowka.isChecked();
	}

	/**
	 * Clears the listener fields after super.onDestroy.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		klientMioOnLongClickListener = null;
		negocjatorPlusMinusOnClickListener = null;
	}

	/**
	 * A long press opens client info with no tab or overdue days.
	 */
	protected View.OnLongClickListener klientMioOnLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			openKli(false, false, 0);
			return true;
		}
	};

	/**
	 * Payment term is allowed only when each check passes in order: blokadat is "N", termin is
	 * nonzero, and limit plus saldoOd minus correction is above zero.
	 */
	public boolean isTerminDozwolony(Klient k, SQLiteDatabase db) {

		// Case-insensitive comparison, so "n" also passes.
		if (k.getBlokadat().equalsIgnoreCase("N") == false) {
			return false;
		}
		if (k.getTermin() == 0) {
			return false;
		}
		// Example: limit 1000, saldoOd -900 and correction 150 give -50, so the term is refused.
		final double korektaSalda = DokumentSelectHelper.getKorektaSalda(db, k.getIdKli());
		if (k.getCurrentLimit() + k.getSaldoOd() - korektaSalda <= 0) {
			return false;
		}
		// A blokadad value of "Y" allows the term without checking overdue receivables.
		if (k.getBlokadad().equals("Y")) {
			return true;
		}
		// Otherwise the term is allowed only when the receivables helper reports nothing overdue
		// beyond its threshold.
		if (!NaleznosciHelper.isPrzeterminowanePow8dni(db, k.getIdKli())) {
			return true;
		}
		return false;
	}

	/**
	 * Applies the picked delivery date unless it is earlier than today plus dataRealizacjiOffset
	 * days, in which case a toast shows that earliest date.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			GregorianCalendar gc = new GregorianCalendar();
			gc.set(Calendar.YEAR, year);
			gc.set(Calendar.MONTH, monthOfYear);
			gc.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			int selectedDate = FormatUtil.dateToInt(gc.getTime());
			// Both dates are compared as ints from FormatUtil.dateToInt, which the comparison
			// treats as ordered.
			int offsetDate = FormatUtil.dateToInt(DateFormat.addDaysToDate(new Date(), dataRealizacjiOffset, false));
			if (selectedDate < offsetDate) {
				Toast.makeText(ZamowienieAbstractActivity.this, "Nie można ustawić daty realizacji wcześniej niż: " + DateFormat.formatToDate(offsetDate),
						Toast.LENGTH_SHORT).show();
			} else {
				setDataRealizacji(selectedDate);
			}
		}
	};

	/**
	 * Only DR_DIALOG_ID creates a dialog, and any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {

		case DR_DIALOG_ID:
			// use the document date as the default date in the picker
			GregorianCalendar calendar = new GregorianCalendar();
			// The picker opens on the document date, not on today.
			calendar.setTime(FormatUtil.intToDate(getDataDokumentu()));
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			// create a new DatePickerDialog with values you want to show
			dialog = new DatePickerDialog(this, mDateSetListener, year, month, day);
			break;
		}
		return dialog;
	}

	/**
	 * The badge is hidden on every tab change and shown again only on "Tab1" when promotions have
	 * loaded and there is at least one.
	 */
	@Override
	public void onTabChanged(String tabId) {
		try {
			if (bv != null) {
				bv.hide();
				if (tabId.equals("Tab1")) {
					if ((activePromos != null) && (activePromos.size() > 0)) {
						bv.show();
					}
				}
			}
		} catch (Exception e) {
			Log.e("bv", "bv", e);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Client info opened by openKli returning result code 9 closes this order screen as well.
		if (requestCode == 9445) {
			if (resultCode == 9) {
				ZamowienieAbstractActivity.this.finish();
				return;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns the index of the first spinner item whose symbol equals dok.
	 */
	public int getDokSpinnerIdx(Spinner dokSpinner, String dok) {
		for(int i=0;i<dokSpinner.getCount();i++){
			SpinnerItem si = (SpinnerItem)dokSpinner.getItemAtPosition(i);
			String s = si.getSymbol();
			if (dok!=null && dok.equals(s)){
				return i;
			}
		}
		// No match or a null dok falls back to the first position.
		return 0;
	}
}
