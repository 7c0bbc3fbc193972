/*
 * Shows a dialog for adding or editing one product line of an order, working out its value from
 * quantity, price and discount and validating it against price limits before handing it back. The
 * constructor loads the product, stock and price rules from the SQLite database, builds the view
 * and chooses which fields may be edited. Any edit to quantity, price, discount or unit runs
 * recountWart, which refreshes the value and margin fields. Promotions matching the product can be
 * switched on or off from a badge list, and apply and rollback change the price, discount and gift
 * line to match. zatwierdz runs the checks in a fixed order, then builds pz (and pzg for a gift),
 * closes the dialog and notifies the Activity.
 */
package pl.veltanex.mobile.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;

import pl.veltanex.mobile.R;
import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.adapters.CennikArrayAdapter;
import pl.veltanex.mobile.db.adapters.TowarEwidCursorAdapter;
import pl.veltanex.mobile.db.entities.GenericPozycja;
import pl.veltanex.mobile.db.entities.Klient;
import pl.veltanex.mobile.db.entities.Kliento;
import pl.veltanex.mobile.db.entities.Slownik;
import pl.veltanex.mobile.db.entities.Towar;
import pl.veltanex.mobile.db.entities.TowarJm;
import pl.veltanex.mobile.db.entities.pr.PrNas;
import pl.veltanex.mobile.db.entities.pr.PrPromo;
import pl.veltanex.mobile.db.entities.pr.st.PrNasTyp;
import pl.veltanex.mobile.db.entities.pr.st.PrTyp;
import pl.veltanex.mobile.db.helpers.KlientSelectHelper;
import pl.veltanex.mobile.db.helpers.KlientoSelectHelper;
import pl.veltanex.mobile.db.helpers.MarzaSelectHelper;
import pl.veltanex.mobile.db.helpers.PrPromoHelper;
import pl.veltanex.mobile.db.helpers.SlownikSelectHelper;
import pl.veltanex.mobile.db.helpers.StanSelectHelper;
import pl.veltanex.mobile.db.helpers.TowarSelectHelper;
import pl.veltanex.mobile.db.helpers.UserSelectHelper;
import pl.veltanex.mobile.db.helpers.ZamowienieSelectHelper;
import pl.veltanex.mobile.exceptions.LockedPriceFinderException;
import pl.veltanex.mobile.exceptions.PriceFinderException;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.KeyboardOpener;
import pl.veltanex.mobile.tools.PreferencesHelper;
import pl.veltanex.mobile.tools.conv.DateFormat;
import pl.veltanex.mobile.tools.conv.NumberUtil;
import pl.veltanex.mobile.tools.conv.StringUtil;
import pl.veltanex.mobile.tools.docs.PriceDiscount;
import pl.veltanex.mobile.tools.docs.PriceDiscountFinder;
import pl.veltanex.mobile.tools.docs.PriceDiscountFinderStan;
import pl.veltanex.mobile.tools.docs.ZamPozHelper;
import pl.veltanex.mobile.tools.pojo.WartPoz;

/**
 * Used as the click listener for its own quantity, confirm and cancel buttons. Callers read the
 * result through IAddDialog once the dialog has closed.
 */
public class AddPozycjaDialog implements OnClickListener, IAddDialog {

	/**
	 * Result line, built only by a successful zatwierdz. It stays null if the dialog is cancelled.
	 */
	private GenericPozycja pz;
	/**
	 * Gift line built by apply or rollback for GRATIS promo options. Its selected promo list holds
	 * the negated promo id.
	 */
	private GenericPozycja pzg;

	private final Activity ctx;
	private final long idTow;
	private final long idKli;
	/**
	 * Passed with idKli to the price, minimum-price and last-price lookups.
	 */
	private final long idMio;
	private final String magazyn;
	/**
	 * When this equals "P", recountWart computes the value with ZamPozHelper.getWartPozBrutto
	 * instead of getWartPoz.
	 */
	private final String tgp;
	/**
	 * Used for the stock record, the minimum and maximum prices, the catalog price and discount,
	 * the full price list and the akcja percentage.
	 */
	private final PriceDiscountFinder pdf;
	private final long idListing;
	private final DatabaseHelper dbh;
	private final EditText editTextIlosc;
	private final EditText editTextCena;
	private final Button btnIloscAdd;
	private final Button btnIloscSub;
	private final List<GenericPozycja> allPoz;
	/**
	 * Set only when unit editing is on and the product has units. A null value makes recountWart
	 * and the constructor treat quantities as base units.
	 */
	private Spinner spinnerJm;
	private final Towar currentTowar;
	/**
	 * Assigned only when the mobility table exists and prices are to be shown, so every use below
	 * checks them for null.
	 */
	private TextView tvCenaZakw, tvCenaMin, tvCenaMax, tvMuZw, tvMuM, tvMzl;
	private final EditText editUwaga;
	private final Button btnZatwierdz;
	private final Button btnAnuluj;
	private final EditText editTextWartosc;
	private final EditText editTextWartoscBrutto;
	private final EditText editTextUpust;
	private ImageView imgCalc = null;
	/**
	 * Cleared while recountWart runs, so setText calls made inside it do not fire the watcher and
	 * recurse.
	 */
	private boolean recountEnabled = true;

	/**
	 * Stored for the caller through get/setEditListIdx. Nothing in this class reads it.
	 */
	private int editListIdx;
	/**
	 * Whether price and discount negotiation is allowed. Many steps change it, and
	 * blokadaEdycjiCenyUpu applies it to the edit fields.
	 */
	private boolean zmianaCenyUpu;
	private final double maxUpustUser;
	private final double maxUpust;
	/**
	 * zamMM is true when the client is the one named by VAN_ID_KLI_ZMM. Every price and discount
	 * limit in zatwierdz is then skipped.
	 */
	private final boolean sztywnaCenaMin, zamMM;
	/**
	 * Set when the minimum-price lookup throws LockedPriceFinderException. It blocks the second
	 * discount branch in the constructor.
	 */
	private boolean mobCenRegulaNn = false;
	private boolean kontrolaCenyMin;
	private double cenaZakupu;
	/**
	 * cenaMinOrig keeps the minimum price before any promotion, so rollback can restore cenaMin
	 * after apply lowered it.
	 */
	private double cenaMax, cenaMin, cenaMinOrig, cezakWr = 0;
	/**
	 * Purchase price set by a promotion or by setCeZakWr. When nonzero it takes precedence over
	 * cezakWr and the product's own value in recountWart and zatwierdz.
	 */
	private double cezakWrCrm = 0;
	/**
	 * Catalog price and discount from findPriceDiscount, used to reset the fields on long click,
	 * on rollback and in the PH discount checks.
	 */
	private double cennikCena, cennikUpust;
	private boolean cennikPromo;
	private int cennikPromKey;
	/**
	 * True when the client may change the discount from the catalog value. The pencil icon is then
	 * kept on the discount field, and the PH discount limits are checked.
	 */
	private boolean upustPh = false;
	/**
	 * Promotions for this warehouse and client whose matches test accepts currentTowar. Positions
	 * in this list are what selectedPromos stores.
	 */
	private final ArrayList<PrPromo> activePromos;
	/**
	 * Indexes into activePromos, not promo ids. It is null when no promo ids were passed in and no
	 * choice has been applied yet.
	 */
	private List<Integer> selectedPromos;

	private final AlertDialog addPozDialog;

	/**
	 * Shared by the quantity, price and discount fields so that any typing recounts the line.
	 */
	private final TextWatcher textFieldsChangeWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (recountEnabled)
				recountWart();
		}
	};
	/**
	 * Stock record from pdf.getStan, fetched only when prices are shown. It is passed into every
	 * composeZamPoz call.
	 */
	private PriceDiscountFinderStan stan;

	/**
	 * ilosc arrives in base units. upustPoz is non-null when an existing line is edited, and it
	 * then supplies the saved price and discount; promoIds are the promotions already chosen for
	 * that line.
	 */
	public AddPozycjaDialog(final Activity context, long idTow, long idKli,
			long idMio, String magazyn, String tgp, int rodzaj, double ilosc,
			double wartosc, long idListing, CenaUpust upustPoz, String uwaga,
			List<Long> promoIds, List<GenericPozycja> allPoz) {

		super();

		this.idTow = idTow;
		this.idKli = idKli;
		this.idMio = idMio;
		this.magazyn = magazyn;
		this.tgp = tgp;
		this.pdf = new PriceDiscountFinder(context);
		this.idListing = idListing;
		this.allPoz = allPoz;

		this.ctx = context;
		this.dbh = DatabaseHelper.getInstance(ctx);
        SQLiteDatabase db=dbh.getDB();

		List<TowarJm> jms = null;

		long idOperZam = pl.veltanex.mobile.db.Params.getParamValue(db, pl.veltanex.mobile.db.Params.VAN_ID_KLI_ZMM, -1L);

		// Comparison of the client with the configured VAN_ID_KLI_ZMM id. The default of -1 keeps
		// it false when the parameter is missing.
		zamMM = idOperZam == idKli;
		// Must be loaded before sztywnaCenaMin and everything else that reads the product's
		// producer, group or unit.
		currentTowar = TowarSelectHelper.getTowar(db, idTow);
		sztywnaCenaMin = pl.veltanex.mobile.db.Params.isOnList(db, pl.veltanex.mobile.db.Params.CENA_MIN_PROD, currentTowar.getToProduc(), false);

		boolean jmEditable = pl.veltanex.mobile.db.Params.isParamValue(db, pl.veltanex.mobile.db.Params.JEDNOSTKI_MIARY, false);
		boolean paramInfoZawrocie = pl.veltanex.mobile.db.Params.isParamValue(db, pl.veltanex.mobile.db.Params.PODGLAD_MARZY, false);
		// Multipliers are computed before the spinner adapter is built, because its dropdown rows
		// print getMnoznik.
		if (jmEditable) {
			jms = TowarSelectHelper.getTowarJm(db, idTow);
			przeliczMnozniki(currentTowar, jms);
		}

		View view;
		final LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout with the unit spinner is used only when units are editable and the product
		// has at least one unit.
		if (jmEditable && jms != null && jms.size() != 0) {
			view = inflater
					.inflate(R.layout.zamowienie_pozycja_add_cb, null);
			spinnerJm = (Spinner) view
					.findViewById(R.id.zamowienie_pozycja_add_id_spinner_jm);
			spinnerJm.setPrompt("Wybierz jednostkę miary");
			// The spinner is disabled when there is a single unit, since there is nothing to
			// choose.
			spinnerJm.setEnabled(jms.size() > 1);
			spinnerJm
					.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							if (recountEnabled)
								recountWart();
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
							if (recountEnabled)
								recountWart();
						}
					});
			spinnerJm
					.setAdapter(new ArrayAdapter<TowarJm>(context,
							R.layout.spinner_dd_jm_row,
							R.id.spinner_jm_row_id_text, jms) {

						@Override
						public View getView(int position, View convertView,
								ViewGroup parent) {
							View v = super.getDropDownView(position,
									convertView, parent);
							TextView tv = (TextView) v
									.findViewById(R.id.spinner_jm_row_id_text);
							TowarJm currentValue = getItem(position);
							tv.setText(currentValue.getJm());
							return v;
						}

						@Override
						public View getDropDownView(int position,
								View convertView, ViewGroup parent) {
							View v = super.getDropDownView(position,
									convertView, parent);
							TextView tv = (TextView) v
									.findViewById(R.id.spinner_jm_row_id_text);
							TowarJm currentValue = getItem(position);
							// A multiplier of 1.0 marks the storage unit. Other units show their
							// ratio, e.g. "karton  = 6.0 szt".
							if (currentValue.getMnoznik() != 1.0) {
								tv.setText(currentValue.getJm() + "  = "
										+ currentValue.getMnoznik() + " "
										+ currentTowar.getJm());
							} else
								tv.setText(currentValue.getJm()
										+ " - jednostka magazynowa");
							return v;
						}
					});
		} else {
			view = inflater.inflate(R.layout.zamowienie_pozycja_add, null);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setView(view);

		addPozDialog = builder.create();

		TableLayout tlMob = (TableLayout) view
				.findViewById(R.id.zamowienie_pozycja_add_id_tl_mobilnosc);
		// Price details are shown when the layout has the mobility table and either the user is a
		// mobile-pricing user or POKAZ_MINMAX is on.
		boolean setPrices = tlMob != null
				&& (UserSelectHelper.isMobCen(db) || pl.veltanex.mobile.db.Params.isParamValue(db, pl.veltanex.mobile.db.Params.POKAZ_MINMAX, false));
		if (setPrices) {
			// A failure here leaves stan null. It is still passed to composeZamPoz later.
			try {
				stan = pdf.getStan(db, idTow, this.magazyn);
			} catch (PriceFinderException e) {
				e.printStackTrace();
			}
			tlMob.setVisibility(View.VISIBLE);
			tvCenaZakw = (TextView) view
					.findViewById(R.id.textView_cenaZakw);
			tvCenaMin = (TextView) view.findViewById(R.id.textView_cenaMin);
			tvCenaMax = (TextView) view.findViewById(R.id.textView_cenaMax);

			tvMuZw = (TextView) view.findViewById(R.id.textView_muzw);
			tvMuM = (TextView) view.findViewById(R.id.textView_mum);
			tvMzl = (TextView) view.findViewById(R.id.textView_mzl);

			imgCalc = (ImageView) view.findViewById(R.id.calc);
			imgCalc.setVisibility(View.VISIBLE);
			imgCalc.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// The calculator opens only while negotiation is allowed. Its callback writes
					// the discount text, and the text watcher then recounts.
					if (zmianaCenyUpu) {
						WartPoz wartPoz = recountWart();
						KalkulatorCenDialog kc = new KalkulatorCenDialog(
								context,
								wartPoz,
								currentTowar.getVat(),
								currentTowar.getCezakwr(),
								new KalkulatorCenDialog.KalkulatorCenCallback() {

									@Override
									public void setUpu(double upu) {
										editTextUpust
												.setText(FormatUtil
														.doubleToCash(upu));
									}
								},
								ZamowienieSelectHelper
										.getLastPrice(db, idTow, idKli, idMio));
						kc.showKalkulator();
					} else {
						Toast.makeText(ctx, "Negocjacja ceny nieaktywna.",
								Toast.LENGTH_LONG).show();
					}

				}
			});

		}

		final TextView towarView = (TextView) view
				.findViewById(R.id.zamowienie_pozycja_add_id_textView_towar);
		// A product with a link gets underlined text that opens the link with ACTION_VIEW.
		if (StringUtil.notNullnotEmpty(currentTowar.getLink())) {
			towarView.setPaintFlags(towarView.getPaintFlags()
					| Paint.UNDERLINE_TEXT_FLAG);
			towarView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(currentTowar.getLink()));
					context.startActivity(intent);

				}
			});
		}

		double stanMag = StanSelectHelper
				.getStanMag(db, magazyn, idTow);
		double rez = StanSelectHelper
				.getRezerwacja(db, magazyn, idTow);
		Pair<Double, String> droga = StanSelectHelper
				.getDroga(db, magazyn, idTow);

		String rezS = "";
		// The available amount is shown only when something is reserved. For example, stock 10
		// with 3 reserved shows "Dostępne: 7".
		if(rez!=0) {
			rezS = " Dostępne:\u00a0" + FormatUtil.doubleToIlosc(stanMag - rez) + "\u00a0";
		}
		String eurokod = "";
		if (StringUtil.notNullnotEmpty(currentTowar.getToEurokod()))
			eurokod = "\n" + currentTowar.getToEurokod();

		String drogaS = "";
		// The delivery date is stored as an integer string. Any parse or format failure is
		// ignored, which keeps whatever part of drogaS was already built.
		try {
			if (droga != null) {
				drogaS = "\nZapas w drodze: "
						+ FormatUtil.doubleToIlosc(droga.first) + " "
						+ currentTowar.getJm();
				drogaS += "\nNajbliższa dostawa: " + DateFormat.formatToDate2(Integer.parseInt(droga.second));
			}
		} catch (Exception e) {
		}

		try {
            String stcStatusEs = StanSelectHelper.getStcStatusEs(db,magazyn,idTow);

			// A status that is a single space means no status. Otherwise its description is looked
			// up in the "S" dictionary, and drogaS is replaced by the status line.
			if(!stcStatusEs.equalsIgnoreCase(" ")){
                List<Slownik> slownikList = SlownikSelectHelper.getSlownik(db, "S");
                Slownik curr=null;
                for(Slownik s:slownikList) {
                    if(s.getKod().equals(stcStatusEs)) {
                        curr = s;
                        break;
                    }
                }
                drogaS="\nStatus ES: "+(curr!=null?curr.getOpis():"Brak opisu");
            }

		}catch (Exception e) {
        }

		towarView.setText(currentTowar.getTowar() + "\nStan:\u00a0"
				+ FormatUtil.doubleToIlosc(stanMag) + "\u00a0" + rezS
				+ currentTowar.getJm() + drogaS + eurokod);

		editTextCena = (EditText) view
				.findViewById(R.id.zamowienie_pozycja_add_id_editText_cena);

		// The badge on the product name shows the number of active promotions and opens the
		// promotion list on click.
		BadgeView badge = new BadgeView(context, towarView);
		badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		badge.setClickable(true);
		badge.setBackgroundColor(context.getResources().getColor(
				R.color.czielony));
		badge.setTextSize(16);
		badge.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPromoList();
			}
		});

		editTextUpust = (EditText) view
				.findViewById(R.id.zamowienie_pozycja_add_id_editText_upust);

		editTextIlosc = (EditText) view
				.findViewById(R.id.zamowienie_pozycja_add_id_editText_ilosc);
		editTextIlosc.setText(FormatUtil.doubleToIlosc(ilosc));

		TextView uwagaTitle = (TextView) view
				.findViewById(R.id.zamowienie_pozycja_add_id_editText_uwaga_title);
		editUwaga = (EditText) view
				.findViewById(R.id.zamowienie_pozycja_add_id_editText_uwaga_edit);
		editUwaga.setText(uwaga);

		long paramVal=pl.veltanex.mobile.db.Params.getParamValue(db, pl.veltanex.mobile.db.Params.UWAGI_DO_POZYCJI, 0);
		// A UWAGI_DO_POZYCJI value of 0 or 2 hides the remark field.
		if(paramVal==0||paramVal==2) {
			uwagaTitle.setVisibility(View.GONE);
			editUwaga.setVisibility(View.GONE);
		}

		// An existing remark is always shown but made read-only, whatever the parameter says.
		if (uwaga != null && uwaga.trim().length() > 0) {
			editUwaga.setVisibility(View.VISIBLE);
			editUwaga.setInputType(0);
			editUwaga.setKeyListener(null);
		}

		// When editing a saved line, the base-unit quantity is converted into the selected unit
		// for display. For example, 12 with a multiplier of 6 shows 2.00; recountWart multiplies
		// it back to 12.
		if (spinnerJm != null && upustPoz != null) {
			TowarJm jm = (TowarJm) spinnerJm.getSelectedItem();
			if (jm.getMnoznik() != 1.0) {
				editTextIlosc.setText(FormatUtil.doubleToIlosc(NumberUtil
						.round((ilosc / jm.getMnoznik()), 2)));
			}
		}

		editTextWartosc = (EditText) view
				.findViewById(R.id.zamowienie_pozycja_add_id_editText_wartosc);
		editTextWartoscBrutto = (EditText) view
				.findViewById(R.id.zamowienie_pozycja_add_id_editText_wartosc_brutto);

		// The IME Done action on quantity or discount closes the keyboard and confirms, like the
		// confirm button.
		OnEditorActionListener orderClickListener = new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (EditorInfo.IME_ACTION_DONE == actionId) {
					KeyboardOpener.closeKeyboard(ctx, v);
					zatwierdz();
					handled = true;
				}
				return handled;
			}
		};

		// listener
		editTextIlosc.addTextChangedListener(textFieldsChangeWatcher);
		editTextIlosc.setImeOptions(EditorInfo.IME_ACTION_DONE);
		editTextIlosc.setOnEditorActionListener(orderClickListener);

		editTextIlosc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editTextIlosc.selectAll();
			}
		});
		editTextCena.addTextChangedListener(textFieldsChangeWatcher);

		editTextUpust.addTextChangedListener(textFieldsChangeWatcher);
		editTextUpust.setImeOptions(EditorInfo.IME_ACTION_DONE);
		editTextUpust.setOnEditorActionListener(orderClickListener);

		btnIloscAdd = (Button) view
				.findViewById(R.id.zamowienie_pozycja_add_id_button_ilosc_add);
		btnIloscSub = (Button) view
				.findViewById(R.id.zamowienie_pozycja_add_id_button_ilosc_sub);

		btnZatwierdz = (Button) view
				.findViewById(R.id.zamowienie_pozycja_add_id_button_zatwierdz);
		btnAnuluj = (Button) view
				.findViewById(R.id.zamowienie_pozycja_add_id_button_anuluj);

		// The plus and minus buttons are optional in the layouts, so they get listeners only when
		// both exist.
		if (btnIloscAdd != null && btnIloscSub != null) {
			btnIloscAdd.setOnClickListener(this);
			btnIloscSub.setOnClickListener(this);
		}
		btnZatwierdz.setOnClickListener(this);
		btnAnuluj.setOnClickListener(this);

		// Order matters: the KTW rule and the price lookups below can turn these flags off again.
		zmianaCenyUpu = checkZmianaCenyUpust(db);
		maxUpustUser = pl.veltanex.mobile.db.Params.getParamValue(db, pl.veltanex.mobile.db.Params.PH_MAXUPU, 0.0);
		maxUpust = pl.veltanex.mobile.db.Params.getParamValue(db, pl.veltanex.mobile.db.Params.EURO_MAX_UPU, 0.0);
		kontrolaCenyMin = pl.veltanex.mobile.db.Params.isParamValue(db, pl.veltanex.mobile.db.Params.KONTROLA_CENY_MIN, false) || UserSelectHelper.isMobCen(db);
		// A product whose kod3 equals "KTW" never allows negotiation or the minimum-price check.
		if ("KTW".equalsIgnoreCase(currentTowar.getKod3())) {
			zmianaCenyUpu = false;
			kontrolaCenyMin = false;
		}

		final ImageView ewid = (ImageView) view.findViewById(R.id.ewid);

		try {
			ImageView cennik = (ImageView) view
					.findViewById(R.id.zamowienie_pozycja_add_id_imageView_cenn);
			// The price-list picker appears when WYBOR_CENNIKA is on. The prices are fetched once
			// here, and choosing one writes it into the price field, which triggers a recount.
			if (cennik != null
					&& pl.veltanex.mobile.db.Params.isParamValue(db, pl.veltanex.mobile.db.Params.WYBOR_CENNIKA, false)) {
				final List<Pair<String, Double>> ceny = pdf.findAllPricesDiscount(magazyn, idTow);
				cennik.setVisibility(View.VISIBLE);
				cennik.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Builder builder = new Builder(ctx);
						builder.setTitle("Wybór cennika");
						ListView view = new ListView(ctx);
						view.setAdapter(new CennikArrayAdapter(ctx, ceny));
						builder.setView(view);
						final Dialog dialog = builder.create();
						view.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View v_, int position, long id) {
								editTextCena
										.setText(FormatUtil.doubleToCash(ceny.get(position).second));
								dialog.dismiss();
							}
						});
						dialog.show();
					}
				});

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// cenaZakupu feeds the margin toast. The purchase-price label instead starts with the
			// product's own cezakwr.
			cenaZakupu = pdf.getStan(db, idTow, this.magazyn).getCenaZakupu();
			if (tvCenaZakw != null)
				tvCenaZakw.setText(FormatUtil.doubleToCash(currentTowar
						.getCezakwr()) + " zł");

			// towar info
			ImageView towarInfo = (ImageView) view
					.findViewById(R.id.zamowienie_pozycja_add_id_imageView_info);
			if (paramInfoZawrocie && towarInfo != null) {
				towarInfo.setVisibility(View.VISIBLE);
				towarInfo.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The margin is computed from the value per unit. For example, a unit
						// price of 10 with cenaZakupu 8 gives 0.2, which FormatUtil.doubleToProc
						// formats.
						WartPoz wart = recountWart();
						double cena = wart.getWartosc() / wart.getIlosc();
						double marza = (cena - cenaZakupu) / cena;
						String marzaText = FormatUtil.doubleToProc(marza);

						LayoutInflater inflater_ = (LayoutInflater) ctx
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View toast = inflater_.inflate(
								R.layout.toast_zakup_marza, null);
						TextView cenaZakupuText = (TextView) toast
								.findViewById(R.id.toast_zakup_marza_id_cena);
						TextView marzaTextText = (TextView) toast
								.findViewById(R.id.toast_zakup_marza_id_marza);
						cenaZakupuText
								.setText(FormatUtil.doubleToCash(cenaZakupu));
						marzaTextText.setText(marzaText);
						Toast t = new Toast(ctx);
						t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
						t.setDuration(Toast.LENGTH_LONG);
						t.setView(toast);
						t.show();

					}
				});
			}

			try {
				// A failed maximum-price lookup leaves cenaMax 0, and 0 turns off the maximum
				// check in zatwierdz.
				cenaMax = pdf.getCenaMax(db, idKli, idTow, magazyn);
				if (tvCenaMax != null)
					tvCenaMax.setText(FormatUtil.doubleToCash(cenaMax) + " zł");
			} catch (Exception e1) {
				cenaMax = 0;
				e1.printStackTrace();
			}

			cenaMinOrig = cenaMin = pdf.getCenaMin(db, idKli, idMio,
					idTow, magazyn);

			if (tvCenaMin != null)
				tvCenaMin.setText(FormatUtil.doubleToCash(cenaMin) + " zł");

		} catch (PriceFinderException e) {
			// A plain price-finder failure leaves cenaMin 0. A locked one keeps the minimum it
			// carries, blocks negotiation, and recomputes kontrolaCenyMin from the parameter
			// alone.
			cenaMin = 0;
			if (e instanceof LockedPriceFinderException) {
				LockedPriceFinderException lpfe = (LockedPriceFinderException) e;
				cenaMinOrig = cenaMin = lpfe.getCenaMin();
				try {
					if (tvCenaMin != null)
						tvCenaMin.setText(FormatUtil.doubleToCash(cenaMin)
								+ " zł");
				} catch (Exception e1) {
				}
				mobCenRegulaNn = true;
				zmianaCenyUpu = false; // blokada upustu z reg 9L
				kontrolaCenyMin = pl.veltanex.mobile.db.Params.isParamValue(db, pl.veltanex.mobile.db.Params.KONTROLA_CENY_MIN, false);
				System.out.println("Zablokowano edycję ceny z reguły 9L");
			}
			e.printStackTrace();
		}

		try {
			PriceDiscount priceDiscount = pdf.findPriceDiscount(tgp,
					idKli, idMio, magazyn, idTow, rodzaj, wartosc);

			cennikCena = priceDiscount.getPrice();
			cennikUpust = priceDiscount.getDiscount();
			cennikPromo = "PROMO".equals(priceDiscount.getDesc());
			cennikPromKey = priceDiscount.getPromKey();

			// Prices described as "towtab" or "cena_stala" cannot be negotiated.
			if ("towtab".equals(priceDiscount.getDesc())
					|| "cena_stala".equals(priceDiscount.getDesc()))
				zmianaCenyUpu = false;
			// Because && binds tighter than ||, catalog values are used when there is no saved
			// line, or when negotiation is off and no promotions were passed. Otherwise the saved
			// price and discount are restored.
			if (!zmianaCenyUpu && (promoIds == null || promoIds.size() <= 0)
					|| upustPoz == null) {
				editTextCena.setText(FormatUtil.doubleToCash(priceDiscount
						.getPrice()));
				editTextUpust.setText(FormatUtil.doubleToCash(priceDiscount
						.getDiscount()));
			} else {
				editTextCena
						.setText(FormatUtil.doubleToCash(upustPoz.getCena()));
				editTextUpust.setText(FormatUtil.doubleToCash(upustPoz
						.getUpust()));
			}
			// A catalog price tied to a promotion key also blocks negotiation. This runs after the
			// fields are filled, so a saved line keeps its values.
			if (cennikPromKey > 0)
				zmianaCenyUpu = false;

			Klient klient = KlientSelectHelper.getKlient(db, idKli);

			// A catalog minimum overrides the finder's minimum unless the client is exempt for
			// this group and producer.
			if (priceDiscount.getToCenaMin() > 0
					&& !klient.isOdbloMin(currentTowar.getGrupa(),
							currentTowar.getToProduc())) {
				cenaMinOrig = cenaMin = priceDiscount.getToCenaMin();
				if (tvCenaMin != null)
					tvCenaMin.setText(FormatUtil.doubleToCash(cenaMin)
							+ " zł");
			}
			if (priceDiscount.getToCeZakWr() > 0) {
				cezakWr = priceDiscount.getToCeZakWr();
				if (tvCenaZakw != null)
					tvCenaZakw
							.setText(FormatUtil.doubleToCash(cezakWr) + " zł");
			}

			recountWart();

		} catch (Exception e) {
			editTextCena.setText(FormatUtil.doubleToCash(0.01));
			editTextUpust.setText(FormatUtil.doubleToCash(0.00));
			recountWart();

			ACRA.getErrorReporter().handleSilentException(e);
			e.printStackTrace();
		}
		Klient klient = KlientSelectHelper.getKlient(dbh.getDB(), idKli);
		Kliento kliento = KlientoSelectHelper.getKlientoIdMio(dbh.getDB(),
				idMio);
		// upust ph

		blokadaEdycjiCenyUpu();

		// An exempt client on a promotion price may type an unsigned decimal discount. Long click
		// restores the catalog discount.
		if (klient.isOdbloMin(currentTowar.getGrupa(), currentTowar.getToProduc())
				&& cennikPromKey > 0) {
			upustPh = true;
			if (upustPoz != null)
				editTextUpust
						.setText(FormatUtil.doubleToCash(upustPoz.getUpust()));
			editTextUpust.setKeyListener(new DigitsKeyListener(false, true));
			editTextUpust.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					editTextUpust.setText(FormatUtil.doubleToCash(cennikUpust));
					return true;
				}
			});
			editTextUpust
					.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.pencil_48, 0, 0, 0);
		} else if (!mobCenRegulaNn && !zmianaCenyUpu
				&& isUpustPhGrupa(currentTowar.getGrupa())
				&& (cennikPromo && isUpustPhPromo(cennikPromKey) || !pl.veltanex.mobile.db.Params.isParamValue(db, pl.veltanex.mobile.db.Params.PH_UPUST_TYLKO_FOLDER, false))) {
			upustPh = true;
			if (upustPoz != null)
				editTextUpust
						.setText(FormatUtil.doubleToCash(upustPoz.getUpust()));
			editTextUpust.setKeyListener(new DigitsKeyListener(false, true));
			editTextUpust.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					editTextUpust.setText(FormatUtil.doubleToCash(cennikUpust));
					return true;
				}
			});
			editTextUpust.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.pencil_48, 0, 0, 0);

		}
		// ilosc
		if (PreferencesHelper.getPreference(ctx, "ilosc_klawiatura", true)) {
			addPozDialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			editTextIlosc.requestFocus();
		}

		// The evidence check runs off the UI thread. Only onPostExecute touches the views.
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				boolean towarEwid = TowarSelectHelper.isTowarEwid(db,
						idTow, magazyn);
				return towarEwid;
			}

			@Override
			protected void onPostExecute(final Boolean result) {
				// For products with evidence records, the calculator is hidden and the record list
				// opens at once through performClick.
				if (result) {
					ewid.setVisibility(View.VISIBLE);
					if (imgCalc != null)
						imgCalc.setVisibility(View.GONE);

					ewid.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Cursor c = db
									.query("towar_ewid",
											new String[] {
													"_id",
													"e1||': '||c1",
													"e2||': '||c2",
													"e3||': '||c3", "ilosc",
													"kolor", "ktw_wyprz",
													"ktw_min" }, "id_tow=? and magazyn=?",
											new String[] {
													String.valueOf(idTow),
													magazyn }, null, null,
											"c1,c2,c3");
							// Moving to the last row forces the query to run before getCount; the
							// cursor is then rewound.
							c.moveToLast();
							final int size = c.getCount();
							c.moveToFirst();
							if (size == 0) {
								Toast.makeText(ctx,
										"Brak cech towaru dostępnych do sprzedaży!",
										Toast.LENGTH_LONG).show();
							} else {
								Builder builder = new Builder(ctx);
								builder.setTitle("Cechy towaru");

								ListView view = new ListView(ctx);
								view.setAdapter(new TowarEwidCursorAdapter(
										ctx,
										c,
										currentTowar));
								builder.setView(view);
								final Dialog dialog = builder.create();
								view.setOnItemClickListener(new OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View v_,
											int position, long id) {
										// Column 1 is the e1/c1 description, and column 6 is
										// ktw_wyprz, used as the price.
										c.moveToFirst();
										c.move(position);
										String opis = c.getString(1);

										editUwaga.setText(opis);

										// jesli brak ceny
										double cenaOrg = c.getDouble(6);
										// A record without a price is refused, and the remark it
										// wrote is cleared again.
										if (cenaOrg <= 0) {
											editUwaga.setText("");
											Toast.makeText(ctx, "Brak ceny !",
													Toast.LENGTH_LONG).show();
											return;
										}

										editUwaga.setVisibility(View.VISIBLE);
										editUwaga.setInputType(0);
										editUwaga
												.setKeyListener(null);

										// Choosing a record zeroes cenaMin and cenaMax. The
										// cenaMax > 0.1 test in zatwierdz then never fails.
										cenaMin = cenaMax = 0;

										editTextCena
												.setText(FormatUtil
														.doubleToCash(cenaOrg));
										editTextUpust.setText("0");

										dialog.dismiss();
									}
								});
								// The cursor stays open while the list is shown and is closed when
								// the list dialog is dismissed.
								dialog.setOnDismissListener(new OnDismissListener() {
									@Override
									public void onDismiss(
											DialogInterface arg0) {
										c.close();
									}
								});
								dialog.show();
							}

						}
					});

					try {
						ewid.performClick();
					} catch (Exception e2) {

					}
				}

			}
		}.execute();

		// t1 and t2 time the promotion loading, and the result is printed to stdout.
		long t1 = System.currentTimeMillis();

		List<PrPromo> tmp_ = PrPromoHelper.getPromo(dbh.getDB(),
				magazyn, klient, kliento);
		activePromos = new ArrayList<PrPromo>();
		for (PrPromo pr : tmp_) {
			if (pr.matches(dbh.getDB(), currentTowar)) {
				activePromos.add(pr);
			}
		}

		badge.setText(" " + activePromos.size() + " ");
		badge.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gift, 0, 0, 0);
		if (activePromos.size() > 0) {
			badge.show();
		} else
			badge.hide();

		// Saved promo ids are turned into positions in activePromos; ids with no active match are
		// dropped. For example, active ids [11, 42, 57] with promoIds [57, 11] give [0, 2].
		if (promoIds != null) {
			selectedPromos = new ArrayList<Integer>();

			int idx = 0;
			for (PrPromo prPromo : activePromos) {
				if (promoIds.contains(prPromo.getId())) {
					selectedPromos.add(idx);
				}
				++idx;
			}
		}

		try {
			// If the saved promotions fix the price, negotiation is locked. A CONST_PRICE option
			// of a CONST_PRICE promo, or of a MULTI_LINE promo aimed at this product, sets cenaMin
			// from getLiczba3.
			if (promoIds != null) {
				if (PrPromoHelper.isStalaCena(promoIds, db, magazyn, idKli,
						idMio, idTow)) {
					zmianaCenyUpu = false;
					blokadaEdycjiCenyUpu();

					for (Long long1 : promoIds) {
						for (PrPromo prPromo : activePromos) {
							if (long1 == prPromo.getId()) {
								for (PrNas prNas : prPromo.getNas()) {
									if (prNas.getTyp() == PrNasTyp.CONST_PRICE
											&& (prPromo.getTyp() == PrTyp.CONST_PRICE || (prPromo
													.getTyp() == PrTyp.MULTI_LINE && prNas
													.getWartosc().equals(
															""
																	+ idTow)))) {
										cenaMin = prNas.getLiczba3();
										if (tvCenaMin != null)
											tvCenaMin
													.setText(FormatUtil
															.doubleToCash(cenaMin)
															+ " zł");
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ACRA.getErrorReporter().handleSilentException(e);
		}

		long t2 = System.currentTimeMillis();
		System.out.println("CRM time: " + (t2 - t1));

	}

	/**
	 * Negotiation is on when ZMIANA_CENY_UPU or mobile pricing is on. A product group on the
	 * ZMIANA_CENY_UPU_GRU list inverts the result, so a group on the list with the parameter on
	 * gives false.
	 */
	private boolean checkZmianaCenyUpust(SQLiteDatabase db) {
		boolean tmp = false;
		if (pl.veltanex.mobile.db.Params.isParamValue(db, pl.veltanex.mobile.db.Params.ZMIANA_CENY_UPU, false) || UserSelectHelper.isMobCen(db))
			tmp = true;
		if (pl.veltanex.mobile.db.Params.isOnList(db, pl.veltanex.mobile.db.Params.ZMIANA_CENY_UPU_GRU, currentTowar.getGrupa(),
				true))
			tmp = !tmp;
		return tmp;
	}

	/**
	 * Price stays keyboard-locked in both branches, so it changes only through the price list,
	 * evidence records and promotions. Calling this after the upustPh setup replaces the discount
	 * key listener that setup installed.
	 */
	private void blokadaEdycjiCenyUpu() {
		if (zmianaCenyUpu) {
			editTextCena.setKeyListener(null);
			// The signed decimal listener lets a negotiated discount be negative.
			editTextUpust.setKeyListener(new DigitsKeyListener(true, true));
			editTextUpust.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					editTextUpust.setText(FormatUtil.doubleToCash(cennikUpust));
					return true;
				}
			});

		} else {
			editTextUpust.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			editTextCena.setKeyListener(null);
			editTextUpust.setKeyListener(null);
		}
	}

	/**
	 * Parses the three fields, accepting a comma as the decimal mark, and writes the value and
	 * margin fields. It is also called to get a fresh WartPoz for the calculator, the margin
	 * toast, the promo checks and zatwierdz.
	 */
	private synchronized WartPoz recountWart() {
		recountEnabled = false;
		// przelicz wartość
		WartPoz wartPoz;
		double ilosc = 0, cena = 0, upust = 0;

		try {
			ilosc = Double.parseDouble(editTextIlosc.getText().toString()
					.replace(",","."));
			// A negative quantity is replaced by zero in the field. This happens, for example,
			// when the minus button is pressed at 0.
			if (ilosc < 0) {
				editTextIlosc.setText(FormatUtil.doubleToCash(0.00));
				ilosc = 0;
			}
			editTextIlosc.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} catch (Exception e) {
			editTextIlosc.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.warn, 0, 0, 0);
		}
		try {
			cena = Double.parseDouble(editTextCena.getText().toString()
					.replace(",","."));
			editTextCena.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} catch (Exception e) {
			editTextCena.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.warn, 0, 0, 0);
		}
		try {
			upust = Double.parseDouble(editTextUpust.getText().toString()
					.replace(",","."));
			if (upustPh) {
				editTextUpust
						.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.pencil_48, 0, 0, 0);
			} else
				editTextUpust.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
						0);
		} catch (Exception e) {
			editTextUpust.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.warn, 0, 0, 0);
		}
		// A discount outside -99.99..99.99 is flagged and counted as zero; 150, for instance,
		// gives a value with no discount.
		if (upust < -99.99 || upust > 99.99) {
			editTextUpust.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.warn, 0, 0, 0);
			upust = 0;
		}

		// The quantity is converted to base units. For example, 3 cartons with a multiplier of 6
		// give 18, rounded to 2 places.
		if (spinnerJm != null) {
			TowarJm jmPoz = (TowarJm) spinnerJm.getSelectedItem();
			if (jmPoz.getMnoznik() != 1.0) {
				double ilosc_ = ilosc * jmPoz.getMnoznik();
				ilosc = NumberUtil.round(ilosc_, 2);
			}
		}

		if ("P".equals(tgp))
			wartPoz = ZamPozHelper.getWartPozBrutto(ilosc, cena, upust,
					currentTowar.getVat());
		else
			wartPoz = ZamPozHelper.getWartPoz(ilosc, cena, upust,
					currentTowar.getVat());

		editTextWartosc.setText(FormatUtil.doubleToCash(wartPoz
				.getWartosc()));
		editTextWartoscBrutto.setText(FormatUtil.doubleToCash(wartPoz
				.getWartoscBrutto()));

		// tvMuM shows the margin over cenaMin. tvMuZw and tvMzl use cezakWrCrm, then cezakWr, then
		// the product's cezakwr, whichever is first nonzero.
		if (tvMuM != null)
			tvMuM.setText(FormatUtil.marzaProc(wartPoz.getCenaPoUpu(), cenaMin));
		if (tvMuZw != null)
			if (cezakWrCrm != 0) {
				tvMuZw.setText(FormatUtil.marzaProc(wartPoz.getCenaPoUpu(),
						cezakWrCrm));
			} else if (cezakWr != 0) {
				tvMuZw.setText(FormatUtil.marzaProc(wartPoz.getCenaPoUpu(),
						cezakWr));
			} else
				tvMuZw.setText(FormatUtil.marzaProc(wartPoz.getCenaPoUpu(),
						currentTowar.getCezakwr()));

		if (tvMzl != null)
			if (cezakWrCrm != 0) {
				// The total margin is quantity times unit price after discount minus purchase
				// price. For example, 4 × (12.50 − 10) gives 10.
				tvMzl.setText(FormatUtil.doubleToCash((wartPoz.getIlosc() * (wartPoz
						.getCenaPoUpu() - cezakWrCrm))) + " zł");

			} else if (cezakWr != 0) {
				tvMzl.setText(FormatUtil.doubleToCash((wartPoz.getIlosc() * (wartPoz
						.getCenaPoUpu() - cezakWr))) + " zł");

			} else
				tvMzl.setText(FormatUtil.doubleToCash((wartPoz.getIlosc() * (wartPoz
						.getCenaPoUpu() - currentTowar.getCezakwr()))) + " zł");

		recountEnabled = true;
		return wartPoz;
	};

	@Override
	public void onClick(View v) {

		// An unparsable quantity counts as 0, so plus gives 1 and minus gives -1, which
		// recountWart then resets to 0.
		double ilosc = 0;
		try {
			ilosc = Double.parseDouble((editTextIlosc.getText().toString())
					.replace(",","."));
		} catch (Exception e) {
		}

		if (v == btnIloscAdd) {
			editTextIlosc.setText(FormatUtil.doubleToIlosc(ilosc + 1));
		}
		if (v == btnIloscSub) {
			editTextIlosc.setText(FormatUtil.doubleToIlosc(ilosc - 1));
		}

		if (v == btnAnuluj) {
			addPozDialog.dismiss();
		}

		if (v == btnZatwierdz) {
			zatwierdz();
		}
	}

	/**
	 * Runs the checks in a fixed order, and the first failure shows a dialog and returns. The one
	 * exception is a low price with an acceptable margin, which only warns. When every check
	 * passes, it builds pz and closes the dialog.
	 */
	private void zatwierdz() {

		double ilosc = 0;
		try {
			ilosc = Double.parseDouble((editTextIlosc.getText().toString())
					.replace(",","."));
		} catch (Exception e) {
		}
		try {
			// More than two decimal places is refused. For example, 1.234 rounds to 1.23, does not
			// match, and is flagged.
			if (ilosc != NumberUtil.round(ilosc, 2)) {
				editTextIlosc
						.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.warn, 0, 0, 0);
				return;
			} else
				editTextIlosc.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
						0);
		} catch (Exception e) {
		}

		// invalid promo check
		List<PrPromo> invalidPromos = invalidPromos();
		StringBuilder s=new StringBuilder();
		if (invalidPromos.size()>0) {
			int idx = 1;

			for (PrPromo prPromo : invalidPromos) {
				s.append(idx+". "+prPromo.getTytul()+"\n");
				++idx;
			}

			new Builder(ctx)
					.setMessage("Nie zostały spełnione warunki promocji dedykowanych:\n"+s+"\n\nPopraw pozycje lub wyłącz promocje.")
					.setTitle("Błąd").setCancelable(false)
					.setPositiveButton("Zamknij",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int idx) {
									dialog.dismiss();
								}
							}).create().show();
			return;
		}

		// valida cena
		double cena = 0;
		try {
			cena = Double.parseDouble(editTextCena.getText().toString()
					.replace(",","."));
			editTextCena.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} catch (Exception e) {
			editTextCena.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.warn, 0, 0, 0);
			return;
		}
		// valida upust
		double upust = 0;
		try {
			upust = Double.parseDouble(editTextUpust.getText().toString()
					.replace(",","."));

			if (upustPh) {
				editTextUpust
						.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.pencil_48, 0, 0, 0);
			} else
				editTextUpust.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
						0);
		} catch (Exception e) {
			editTextUpust.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.warn, 0, 0, 0);
			return;
		}
		// Recounting here gives the base-unit quantity and the value that every check below
		// compares.
		WartPoz wartPozSprzedaz = recountWart();

		if (wartPozSprzedaz.getIlosc() < 0) {
			editTextIlosc.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.warn, 0);
			return;
		} else
			editTextIlosc.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

		boolean checkUpustPh = upustPh;
		boolean checkCenaMin = kontrolaCenyMin;
		// stala cena z promocji wylacza kontrole upustu PH i ceny minimalnej
		try {
			if (PrPromoHelper.isStalaCena(activePromos, selectedPromos,
					dbh.getDB(), magazyn, idKli, idMio, idTow)) {
				checkUpustPh = false;
				checkCenaMin = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Klient klient = KlientSelectHelper.getKlient(dbh.getDB(),
				idKli);

		// maksymalny upust
		if (!zamMM && checkUpustPh
				&& !klient.isOdbloMin(currentTowar.getGrupa(),
						currentTowar.getToProduc())
				&& wartPozSprzedaz.getUpust() > maxUpust) {
			new Builder(ctx)
					.setMessage(
							"Maksymalny upust: " + maxUpust + "%")
					.setTitle("Błąd").setCancelable(false)
					.setPositiveButton("Zamknij",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int idx) {
									dialog.dismiss();
								}
							}).create().show();
			return;
		}

		// cena ponizej ceny wirtualnej zakupu
		if (!zamMM && klient.isOdbloMin(currentTowar.getGrupa(),
						currentTowar.getToProduc())
				&& zmianaCenyUpu
				&& NumberUtil.round(NumberUtil.applyDiscount(cezakWr, 0)
						* wartPozSprzedaz.getIlosc(), 2) > wartPozSprzedaz
						.getWartosc()) {
			new Builder(ctx)
					.setMessage(
							"Wprowadzono cenę poniżej ceny wirtualnej zakupu. Popraw cenę lub upust!")
					.setTitle("Błąd").setCancelable(false)
					.setPositiveButton("Zamknij",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int idx) {
									dialog.dismiss();
								}
							}).create().show();
			return;
		}
		// Same floor for exempt clients whose price comes from a promotion key while the PH
		// discount is allowed.
		if (!zamMM && checkUpustPh
				&& klient.isOdbloMin(currentTowar.getGrupa(),
						currentTowar.getToProduc())
				&& cennikPromKey > 0
				&& NumberUtil.round(NumberUtil.applyDiscount(cezakWr, 0)
						* wartPozSprzedaz.getIlosc(), 2) > wartPozSprzedaz
						.getWartosc()) {
			new Builder(ctx)
					.setMessage(
							"Wprowadzono cenę poniżej ceny wirtualnej zakupu. Popraw cenę lub upust!")
					.setTitle("Błąd").setCancelable(false)
					.setPositiveButton("Zamknij",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int idx) {
									dialog.dismiss();
								}
							}).create().show();
			return;
		}

		// maksymalny upust PH ponad upust z cennika
		if (!zamMM && checkUpustPh
				&& !klient.isOdbloMin(currentTowar.getGrupa(),
						currentTowar.getToProduc())
				&& wartPozSprzedaz.getUpust() - cennikUpust > maxUpustUser) {
			new Builder(ctx)
					.setMessage(
							"Maksymalny upust PH: "
									+ maxUpustUser
									+ "%")
					.setTitle("Błąd").setCancelable(false)
					.setPositiveButton(
							"Zamknij",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int idx) {
									dialog.dismiss();
								}
							}).create().show();

			return;
		}

		double val;
		// val is the client's akcja percentage. It loosens the minimum price below, and it falls
		// back to 0 when the client has none or the lookup fails.
		try {
			if (klient.isAkcja5())
				val = pdf.getAkcjaPct(dbh.getDB(),
						klient, idTow);
			else
				val = 0;
		} catch (Exception e) {
			Log.e("cena", "tolerancjaMin", e);
			val = 0;
		}

		// priorytet minimalna
		if (checkCenaMin && !zamMM && !cennikPromo
				&& NumberUtil.round(NumberUtil.applyDiscount(cenaMin, val)
						* wartPozSprzedaz.getIlosc(), 2) > wartPozSprzedaz
						.getWartosc()) {

			GenericPozycja poz = ZamPozHelper.composeZamPoz(
					currentTowar, wartPozSprzedaz, stan, idListing);
			// The candidate line is combined with the other lines of the order before the margin
			// check.
			List<GenericPozycja> allPoz_ = MarzaSelectHelper.allPoz(
					allPoz, poz);

			if (MarzaSelectHelper.isMarzaOk(dbh.getDB(),
					idKli, allPoz_, currentTowar.getGrupa()) == MarzaSelectHelper.KontrolaMarzy.OK) {

				new Builder(ctx)
						.setMessage(
								"Wprowadzono cenę poniżej ceny minimalnej ale została osiągnięta wymagana marża. Możesz kontynuować.")
						.setTitle("Ostrożnie !").setCancelable(false)
						.setPositiveButton("Zamknij",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int idx) {
										dialog.dismiss();
									}
								}).create().show();
			} else {

				new Builder(ctx)
						.setMessage(
								"Wprowadzono cenę poniżej ceny minimalnej. Popraw cenę lub upust!")
						.setTitle("Błąd").setCancelable(false)
						.setPositiveButton("Zamknij",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int idx) {
										dialog.dismiss();
									}
								}).create().show();
				return;
			}
		}

		// promocja

		if ((!zamMM && checkCenaMin)
				&& !klient.isOdbloMin(currentTowar.getGrupa(), currentTowar.getToProduc())
				&& cennikPromo
				&& NumberUtil.round(NumberUtil.applyDiscount(cenaMin, val)
						* wartPozSprzedaz.getIlosc(), 2) > wartPozSprzedaz
						.getWartosc()
				&& NumberUtil.round(NumberUtil.applyDiscount(cennikCena,
						cennikUpust + maxUpustUser)
						* wartPozSprzedaz.getIlosc(), 2) > wartPozSprzedaz
						.getWartosc()) {
			new Builder(ctx).setMessage(
					"Maksymalny upust PH: " + maxUpustUser + "%  *")
					.setTitle("Błąd").setCancelable(false)
					.setPositiveButton("Zamknij",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int idx) {
									dialog.dismiss();
								}
							}).create().show();

			return;
		}

		// sztywna cena minimalna
		if (!zamMM && sztywnaCenaMin
				&& currentTowar.getToCeMinc() > 0
				&& NumberUtil.round(currentTowar.getToCeMinc()
						* wartPozSprzedaz.getIlosc(), 2) > wartPozSprzedaz
						.getWartosc()) {
			new Builder(ctx).setMessage(
					"Wprowadzono cenę poniżej ceny minimalnej. P: "
							+ currentTowar.getToProduc() + " !").setTitle("Błąd")
					.setCancelable(false)
					.setPositiveButton("Zamknij",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int idx) {
									dialog.dismiss();
								}
							}).create().show();

			return;
		}

		// priorytet maxymalna

		if (!zamMM && zmianaCenyUpu && cenaMax > 0.1
				&& wartPozSprzedaz.getWartosc() > NumberUtil.round(
						cenaMax * wartPozSprzedaz.getIlosc(), 2)) {
			new Builder(ctx)
					.setMessage(
							"Wprowadzono cenę powyżej ceny maksymalnej. Popraw cenę lub upust!")
					.setTitle("Błąd").setCancelable(false)
					.setPositiveButton("Zamknij",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int idx) {
									dialog.dismiss();
								}
							}).create().show();

			return;
		}

		// kartoteka KTW

		if ("KTW".equalsIgnoreCase(currentTowar.getKod3()) && ((editUwaga.getText().toString()==null|| editUwaga.getText()
                .toString().trim().length()==0))) {
			new Builder(ctx).setMessage("Dla kartoteki KTW musisz wybrac termin !")
					.setTitle("Błąd").setCancelable(false)
					.setPositiveButton("Zamknij",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int idx) {
									dialog.dismiss();
								}
							}).create().show();

			return;
		}
		if ("KTW".equalsIgnoreCase(currentTowar.getKod3()) && wartPozSprzedaz.getWartosc() <= 0) {
			new Builder(ctx).setMessage("Nie można zapisać pozycji z ceną <= 0,00 zł !")
					.setTitle("Błąd").setCancelable(false)
					.setPositiveButton("Zamknij",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int idx) {
									dialog.dismiss();
								}
							}).create().show();

			return;
		}
		
		pz = ZamPozHelper.composeZamPoz(
				currentTowar, wartPozSprzedaz, stan, idListing);
		// The catalog discount and promotion key are stored beside the final values, and the
		// purchase price uses the same precedence as recountWart.
		pz.setUpustBazowy(cennikUpust);
		pz.setPromKey(cennikPromKey);
		pz.setUwaga(editUwaga.getText().toString());
		if (cezakWrCrm != 0) {
			pz.setCezakwr(cezakWrCrm);
		} else if (cezakWr != 0)
			pz.setCezakwr(cezakWr);

		// selectedPromos holds positions in activePromos, so they are turned back into promotion
		// ids for the line.
		if (selectedPromos != null) {
			ArrayList<Long> aa = new ArrayList<Long>();
			for (Integer integer : selectedPromos) {
				aa.add(activePromos.get(integer).getId());
			}
			pz.setSelectedProm(aa);
		} else {
			pz.setSelectedProm(null);
		}

		addPozDialog.dismiss();

		// Only an Activity that implements AddPozycjaDialogCloseCallback is told that the line is
		// ready.
		if (ctx instanceof AddPozycjaDialogCloseCallback) {
			AddPozycjaDialogCloseCallback ac = (AddPozycjaDialogCloseCallback) ctx;
			ac.onPozycjaDialogClosed();
		}

	}

	@Override
	public GenericPozycja getPozycja() {
		return pz;
	}

	@Override
	public GenericPozycja getPozycjaGratis() {
		return pzg;
	}

	@Override
	public int getEditListIdx() {
		return this.editListIdx;
	}

	@Override
	public void setEditListIdx(int editListIdx) {
		this.editListIdx = editListIdx;
	}

	/**
	 * Turns each unit's getOpa into a multiplier relative to the product's own unit. With a base
	 * of 6, a unit of 12 gets 2.0 and a unit of 1 gets 0.167. If no unit matches, the divider
	 * stays 1.
	 */
	private static void przeliczMnozniki(Towar currentTowar, List<TowarJm> jms) {
		if (currentTowar == null || jms == null || jms.isEmpty())
			return;
		else {
			double divider = 1;
			for (TowarJm js : jms) {
				if (currentTowar.getJm().equals(js.getJm())) {
					divider = js.getOpa();
					break;
				}
			}
			for (TowarJm tj : jms) {
				tj.setMnoznik(NumberUtil.round((tj.getOpa() / divider), 3));
			}
		}

	}

    /**
     * PH_UPUST_GRUPY falls back to CENA_MIN_EURO. It holds "_"-separated group masks, with *
     * turned into the % wildcard for StringUtil.like; "AB*_CD" gives the patterns "AB%" and "CD".
     */
    private boolean isUpustPhGrupa(String grupa){
        SQLiteDatabase db = DatabaseHelper.getInstance(ctx).getDB();
        String valP = pl.veltanex.mobile.db.Params.getParamValue(db, pl.veltanex.mobile.db.Params.PH_UPUST_GRUPY,
                pl.veltanex.mobile.db.Params.getParamValue(db, pl.veltanex.mobile.db.Params.CENA_MIN_EURO, ""));
        String s[] = valP.split("_");
        if (s == null)
            return false;
        for (String g : s) {
            if (StringUtil.like(grupa, g.replace("*", "%"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * PH_UPUST_FOLDERY holds "_"-separated promotion ids. A non-numeric entry is logged and ends
     * the search, so the result is false unless an earlier entry matched.
     */
    private boolean isUpustPhPromo(int idPromo){
        SQLiteDatabase db = DatabaseHelper.getInstance(ctx).getDB();
        String valP = pl.veltanex.mobile.db.Params.getParamValue(db, pl.veltanex.mobile.db.Params.PH_UPUST_FOLDERY, "");
        String s[] = valP.split("_");
        if (s == null)
            return false;
        try {
            for (String g : s) {
                if (idPromo == Integer.parseInt(g)) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e("", "", e);
        }
        return false;
    }

	/**
	 * Refreshes each promotion's fullfill flag against the current line, then shows a checklist.
	 * Checking a promotion that is not fulfilled or not compatible is undone at once, and only
	 * Zastosuj changes selectedPromos.
	 */
	protected void showPromoList() {
		try {
			
			System.out.println("Start");
			for (PrPromo prPromo : activePromos) {
				System.out.println("Loop-matches");
				if (prPromo.matches(dbh.getDB(), currentTowar)) {
					System.out.println("Loop-fullfill-start");
					boolean fullfill = prPromo.fullfill(dbh.getDB(),
							ZamPozHelper.composeZamPoz(currentTowar,
									recountWart(), stan, 0), currentTowar,
							allPoz);
					prPromo.setFullfill(fullfill);
					System.out.println("Loop-fullfill-end");
				}
			}

			final PrPromo[] opt_ = activePromos
					.toArray(new PrPromo[0]);

			String[] opt = new String[opt_.length];
			final boolean[] enabled = new boolean[opt.length];
			boolean[] bool = new boolean[opt.length];
			// Each row shows the title and description on their own lines.
			for (int i = 0; i < opt_.length; i++) {
				String nowa_linia = "";
							nowa_linia=nowa_linia+ opt_[i].getTytul();
							nowa_linia = nowa_linia+"\n"+opt_[i].getOpis()+"\n";
				opt[i] = "\n"+nowa_linia;
				enabled[i] = true;
			}

			// selected is a working copy. Anuluj discards it, leaving selectedPromos and the
			// fields unchanged.
			final ArrayList<Integer> selected = new ArrayList<Integer>();

			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setTitle("Wybierz promocje:");

			if (selectedPromos != null) {
				selected.addAll(selectedPromos);
				for (Integer i : selectedPromos) {
					bool[i] = true;
				}
			}

			builder.setMultiChoiceItems(opt, bool,
					new AlertDialog.OnMultiChoiceClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int clicked, boolean val) {

							if (val) {
								// Dependencies are recomputed before the checks, so a promotion
								// excluded by the current selection is already disabled.
								processDeps(dialog, selected, enabled);
								ListView lv = ((AlertDialog) dialog)
										.getListView();

								// na wszelki wypadek
								if (!enabled[clicked]) {
									lv.setItemChecked(clicked, false);
									safeSetEnabled(lv, clicked, false, enabled);
									bool[clicked] = false;
									return;
								}

								if (!opt_[clicked].isFullfill()) {
									lv.setItemChecked(clicked, false);
									safeSetEnabled(lv, clicked, false, enabled);
									bool[clicked] = false;
									Toast.makeText(
											ctx,
											"Nie spełniono warunków uruchomienia promocji !",
											Toast.LENGTH_SHORT).show();
									return;
								}
								selected.add(clicked);
							} else {

								if (selected.contains(clicked)) {
									// The cast makes remove delete the value clicked rather than
									// the element at that index.
									selected.remove((Integer) clicked);
								}
							}
							processDeps(dialog, selected, enabled);

						}
					})
					.setPositiveButton("Zastosuj",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// Only the difference is applied. For example, a previous {0,
									// 2} and a new {2, 3} roll back 0 and apply 3.
									if (selectedPromos != null) {
										List<Integer> add = new ArrayList<Integer>();

										List<Integer> rollback = new ArrayList<Integer>();
										for (Integer prev : selectedPromos) {
											if (selected.contains(prev)) {
												continue;
											} else {
												rollback.add(prev);
											}
										}
										for (Integer curr : selected) {
											if (selectedPromos.contains(curr)) {
												continue;
											} else {
												add.add(curr);
											}
										}

										rollback(rollback);
										apply(add);

									} else {
										apply(selected);
									}
									selectedPromos = selected;
								}
							})
					.setNegativeButton("Anuluj",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
			final AlertDialog dialog = builder.create();
			// safeSetEnabled reaches only rows on screen, so when scrolling shows new rows, the
			// enabled states are set again.
			dialog.getListView().setOnScrollListener(
					new AbsListView.OnScrollListener() {

						int firstVisible = 0;

						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
						}

						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {

							if (firstVisibleItem != firstVisible) {
								try {
									firstVisible = firstVisibleItem;
									processDeps(dialog, selected, enabled);
								} catch (Exception e) {
									e.printStackTrace();
									ACRA.getErrorReporter()
											.handleSilentException(e);
								}
							}

						}
					});
			dialog.show();

		} catch (Exception e) {
			e.printStackTrace();
			ACRA.getErrorReporter().handleSilentException(e);
		}

	}

	/**
	 * With nothing selected, every promo is enabled. Otherwise an unselected promo stays enabled
	 * only if its id is in the workWith list of every selected promo. Any other unselected promo
	 * is unchecked and disabled.
	 */
	private void processDeps(DialogInterface dialog, List<Integer> selected,
			boolean[] enabled) {
		ListView lv = ((AlertDialog) dialog).getListView();

		// corWorkWith ends up holding the ids that appear in the workWith list of every selected
		// promotion. For example, selections with workWith {5, 7} and {7} leave only 7, so promo 7
		// stays enabled and promo 5 is disabled.
		List<Long> corWorkWith = new ArrayList<Long>();
		if (selected.size() > 0) {
			for (Long check : activePromos.get(selected.get(0))
					.getWorkWith()) {// sprawdz wszystkie pozostale z listy i
										// jesli
										// workWith jest wszystkie w innych to
										// wylacz

				boolean wszystkie = true;
				for (Integer sel : selected) {// wszystkie zaznaczone

					if (activePromos.get(sel).getWorkWith().contains(check))// t1&t2&t3
						continue;
					wszystkie = false;
					break;
				}
				if (wszystkie)
					corWorkWith.add(check);
			}

			for (int i = 0; i < activePromos.size(); i++) {
				if (!selected.contains(i)) {
					if (!corWorkWith.contains(activePromos.get(i).getId())) {
						
						lv.setItemChecked(i, false);
						safeSetEnabled(lv, i, false, enabled);
					} else
						safeSetEnabled(lv, i, true,
								enabled);
				} else
					safeSetEnabled(lv, i, true, enabled);
			}
		} else {
			for (int i = 0; i < activePromos.size(); i++) {
				safeSetEnabled(lv, i, true, enabled);
			}
		}
	}

	/**
	 * The enabled array is updated for every position, but only a visible row's view can be
	 * changed. For position 10 with row 8 first on screen, the child index is 2.
	 */
	private void safeSetEnabled(ListView lv, int clicked, boolean bool,
			boolean[] enabled) {
		try {
			enabled[clicked] = bool;
			View item = lv.getChildAt(clicked - lv.getFirstVisiblePosition());
			if (item != null) {
				item.setEnabled(bool);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ACRA.getErrorReporter().handleSilentException(e);
		}
	};

	/**
	 * Undoes promotions by type: fixed prices restore the catalog price, discount and limits;
	 * percent promotions take their discount back; gift promotions zero or reset pzg.
	 */
	private void rollback(List<Integer> rollback) {

		for (Integer pos : rollback) {
			PrPromo pr = activePromos.get(pos);
			switch (pr.getTyp()) {
			case CONST_PRICE: {
				if (tvCenaZakw != null
						&& pr.getNas().get(0).getLiczba2() > 0) {
					if (cezakWr > 0)
						tvCenaZakw.setText(FormatUtil
								.doubleToCash(cezakWr) + " zł");
					else
						tvCenaZakw.setText(FormatUtil
								.doubleToCash(currentTowar
										.getCezakwr()) + " zł");

					cezakWrCrm = 0;
				}
				if (tvCenaMin != null
						&& pr.getNas().get(0).getLiczba3() > 0) {
					tvCenaMin.setText(FormatUtil
							.doubleToCash(cenaMinOrig) + " zł");
					cenaMin = cenaMinOrig;
				}
				editTextCena.setText(FormatUtil.doubleToCash(cennikCena));
				editTextUpust.setText(FormatUtil.doubleToCash(cennikUpust));
				zmianaCenyUpu = checkZmianaCenyUpust(dbh.getDB());
				blokadaEdycjiCenyUpu();

			}
				break;
			case SINGLE_LINE: {
				PrNas opt = pr.getNas().get(0);

				switch (opt.getTyp()) {

				case GRATIS: {

					// An existing gift line is zeroed in place. Otherwise an empty gift line is
					// built, carrying the negated promotion id.
					if (pzg != null) {
						pzg.setIlosc(0);
						pzg.setWartosc(0);
					} else {
						Towar tw_ = TowarSelectHelper.getTowar(
								dbh.getDB(),
								Long.parseLong(opt.getWartosc()));
						WartPoz gwp = ZamPozHelper
								.getWartPoz(NumberUtil.round(
										0,
										2), 0, 0, tw_.getVat());

						pzg = ZamPozHelper.composeZamPoz(tw_, gwp, stan,
								idListing);
						pzg.setUpustBazowy(0);
						pzg.setPromKey(0);

						ArrayList<Long> gratisPromoIds = new ArrayList<Long>();
						gratisPromoIds.add(-pr.getId()); // gratis: ujemne id promocji

						pzg.setSelectedProm(gratisPromoIds);
					}
				}
					break;

				case LINE_PERCENT: {

					editTextUpust.setText(FormatUtil.doubleToCash(cennikUpust));

				}
					break;
				default:
					break;
				}
			}
				break;
			case MULTI_LINE: {

				// A return in any handled case below leaves rollback entirely, so promotions still
				// waiting in the list are not rolled back.
				for (PrNas opt : pr.getNas()) {
					switch (opt.getTyp()) {
					case GRATIS: {

						Towar tw_ = TowarSelectHelper.getTowar(
								dbh.getDB(),
								Long.parseLong(opt.getWartosc()));
						WartPoz gwp = ZamPozHelper.getWartPoz(
								NumberUtil.round(0,
										2), 0, 0,
								tw_.getVat());

						pzg = ZamPozHelper.composeZamPoz(tw_, gwp, stan,
								idListing);
						pzg.setUpustBazowy(0);
						pzg.setPromKey(0);
						ArrayList<Long> gratisPromoIds = new ArrayList<Long>();
						gratisPromoIds.add(-pr.getId()); // gratis: ujemne id promocji
						pzg.setSelectedProm(gratisPromoIds);
						return;
					}

					case LINE_PERCENT: {
						double upust = 0;
						try {
							upust = Double.parseDouble(editTextUpust
									.getText().toString().replace(",","."));
						} catch (Exception e) {
							editTextUpust
									.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.warn, 0, 0, 0);
						}
						// Subtracts this option's percentage from the typed discount. For example,
						// 15 with getLiczba 5 gives 10.
						editTextUpust.setText(FormatUtil
								.doubleToCash(upust
										- opt.getLiczba()));
						return;
					}
					case CONST_PRICE: {
						if (opt.getWartosc().equals("" + idTow)) {
							if (tvCenaZakw != null
									&& opt.getLiczba2() > 0) {
								if (cezakWr > 0)
									tvCenaZakw.setText(FormatUtil
											.doubleToCash(cezakWr) + " zł");
								else
									tvCenaZakw.setText(FormatUtil
											.doubleToCash(currentTowar
													.getCezakwr()) + " zł");

								cezakWrCrm = 0;
							}
							if (tvCenaMin != null
									&& opt.getLiczba3() > 0) {
								tvCenaMin.setText(FormatUtil
										.doubleToCash(cenaMinOrig) + " zł");
								cenaMin = cenaMinOrig;
							}
							editTextCena.setText(FormatUtil
									.doubleToCash(cennikCena));
							editTextUpust.setText(FormatUtil
									.doubleToCash(cennikUpust));
							zmianaCenyUpu = checkZmianaCenyUpust(dbh
									.getDB());
							blokadaEdycjiCenyUpu();
							return;
						}
					}
						break;
					default:
						break;
					}
				}

			}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Applies promotions by type. A fixed price replaces the price and discount and locks editing;
	 * percent options add to the discount; gift options build pzg from getWartosc as the product
	 * id, getLiczba as the quantity and getLiczba2 as the price.
	 */
	private void apply(List<Integer> add) {

		for (Integer pos : add) {

			PrPromo pr = activePromos.get(pos);
			switch (pr.getTyp()) {
			case CONST_PRICE: {
				// For fixed prices, getLiczba2 and getLiczba3 override the purchase price and the
				// minimum only when they are positive.
				if (tvCenaZakw != null && pr.getNas().get(0).getLiczba2() > 0) {
					tvCenaZakw.setText(FormatUtil.doubleToCash(pr.getNas()
							.get(0).getLiczba2())
							+ " zł");
					cezakWrCrm = pr.getNas().get(0).getLiczba2();
				}
				if (tvCenaMin != null && pr.getNas().get(0).getLiczba3() > 0) {
					tvCenaMin.setText(FormatUtil.doubleToCash(pr.getNas()
							.get(0).getLiczba3())
							+ " zł");
					cenaMin = pr.getNas().get(0).getLiczba3();
				}
				editTextCena.setText(FormatUtil.doubleToCash(pr.getNas()
						.get(0).getLiczba()));
				editTextUpust.setText(FormatUtil.doubleToCash(0));
				zmianaCenyUpu = false;
				blokadaEdycjiCenyUpu();

			}
				break;
			case SINGLE_LINE: {
				PrNas opt = pr.getNas().get(0);

				switch (opt.getTyp()) {

				case GRATIS: {
					Towar tw_ = TowarSelectHelper.getTowar(
							dbh.getDB(),
							Long.parseLong(opt.getWartosc()));
					WartPoz gwp = ZamPozHelper.getWartPoz(
							NumberUtil.round(opt.getLiczba(), 2),
							opt.getLiczba2(), 0, tw_.getVat());

					pzg = ZamPozHelper.composeZamPoz(tw_, gwp, stan,
							idListing);
					pzg.setUpustBazowy(0);
					pzg.setPromKey(0);
					ArrayList<Long> gratisPromoIds = new ArrayList<Long>();
					gratisPromoIds.add(-pr.getId()); // gratis: ujemne id promocji
					pzg.setSelectedProm(gratisPromoIds);
				}
					break;

				case LINE_PERCENT: {
					double upust = 0;
					try {
						upust = Double.parseDouble(editTextUpust.getText()
								.toString().replace(",","."));
					} catch (Exception e) {
						editTextUpust
								.setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.warn, 0, 0, 0);
					}
					editTextUpust.setText(FormatUtil.doubleToCash(upust
							+ pr.getNas().get(0).getLiczba()));

				}
					break;
				default:
					break;
				}
			}
				break;
			case MULTI_LINE: {

				// As in rollback, the first GRATIS or LINE_PERCENT option, or a CONST_PRICE option
				// for this product, returns from apply and ends the loop over add as well.
				for (PrNas opt : pr.getNas()) {
					switch (opt.getTyp()) {
					case GRATIS: {

						Towar tw_ = TowarSelectHelper.getTowar(
								dbh.getDB(),
								Long.parseLong(opt.getWartosc()));
						WartPoz gwp = ZamPozHelper.getWartPoz(
								NumberUtil.round(opt.getLiczba(),
										2), opt.getLiczba2(), 0,
								tw_.getVat());

						pzg = ZamPozHelper.composeZamPoz(tw_, gwp, stan,
								idListing);
						pzg.setUpustBazowy(0);
						pzg.setPromKey(0);
						ArrayList<Long> gratisPromoIds = new ArrayList<Long>();
						gratisPromoIds.add(-pr.getId()); // gratis: ujemne id promocji
						pzg.setSelectedProm(gratisPromoIds);
						return;
					}

					case LINE_PERCENT: {
						double upust = 0;
						try {
							upust = Double.parseDouble(editTextUpust
									.getText().toString().replace(",","."));
						} catch (Exception e) {
							editTextUpust
									.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.warn, 0, 0, 0);
						}
						editTextUpust.setText(FormatUtil
								.doubleToCash(upust
										+ opt.getLiczba()));
						return;
					}
					case CONST_PRICE: {
						if (opt.getWartosc().equals("" + idTow)) {
							if (tvCenaZakw != null
									&& opt.getLiczba2() > 0) {
								tvCenaZakw.setText(FormatUtil
										.doubleToCash(opt.getLiczba2())
										+ " zł");
								cezakWrCrm = opt.getLiczba2();
							}
							if (tvCenaMin != null
									&& opt.getLiczba3() > 0) {
								tvCenaMin.setText(FormatUtil
										.doubleToCash(opt.getLiczba3())
										+ " zł");
								cenaMin = opt.getLiczba3();
							}
							editTextCena.setText(FormatUtil
									.doubleToCash(opt.getLiczba()));
							editTextUpust.setText(FormatUtil
									.doubleToCash(0));
							zmianaCenyUpu = false;
							blokadaEdycjiCenyUpu();
							return;
						}
					}
						break;
					default:
						break;
					}
				}
			}
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Checks only the selected promotions that still match the product. A temporary line with
	 * listing 0 is built from the current fields for each check.
	 */
	private List<PrPromo> invalidPromos() {
		List<PrPromo> res = new ArrayList<PrPromo>();
		for (int i = 0; i < activePromos.size(); i++) {
			PrPromo prPromo = activePromos.get(i);
			if(selectedPromos!=null&&selectedPromos.contains(i))
			if (prPromo.matches(dbh.getDB(), currentTowar)) {
				boolean fullfill = prPromo.fullfill(dbh.getDB(),
						ZamPozHelper.composeZamPoz(currentTowar, recountWart(),
								stan, 0), currentTowar, allPoz);
				prPromo.setFullfill(fullfill);
				if (!fullfill)
					res.add(prPromo);
			}
		}
		return res;

	}

	@Override
	public Dialog getDialog() {
		return addPozDialog;
	}

	@Override
	public void setCeZakWr(double cezakWr) {
		if (cezakWr > 0) {
			this.cezakWrCrm = cezakWr;
			if (tvCenaZakw != null)
				tvCenaZakw.setText(FormatUtil.doubleToCash(cezakWr) + " zł");
			recountWart();
		}
	}

	/**
	 * Turns the dialog into a read-only view: the confirm button is hidden, price and discount are
	 * locked, and the calculator only shows a toast. Failures are ignored.
	 */
	public void setPreviewOnly() {
		try {
			btnZatwierdz.setVisibility(View.GONE);
			btnAnuluj.setText("Zamknij");
			editTextCena.setKeyListener(null);
			editTextUpust.setKeyListener(null);
			if (imgCalc != null)
				imgCalc.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Toast.makeText(ctx, "Tylko podgląd!", Toast.LENGTH_SHORT)
								.show();

					}
				});
		} catch (Exception e) {
		}
	}
}
