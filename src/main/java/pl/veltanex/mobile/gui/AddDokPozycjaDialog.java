/*
 * Builds and runs an Android dialog for adding or editing one line of a sales document: a
 * product's quantity, unit, price, discount and note. The constructor loads the product, stock and
 * parameter flags, asks PriceDiscountFinder for the list price, discount and minimum and maximum
 * prices, and then decides which fields stay editable. Every edit to the quantity, price or
 * discount fields, and every unit change, runs recountWart, which rereads the fields and refreshes
 * the net and gross values and the margin labels. Confirming, by button or by the keyboard's Done
 * action, runs zatwierdz. It checks the line against the minimum and maximum prices, the discount
 * caps, the credit limit and the stock, then builds the position, closes the dialog and notifies
 * an activity that implements AddPozycjaDialogCloseCallback, which then reads getPozycja.
 */
package pl.veltanex.mobile.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import org.acra.ACRA;

import pl.veltanex.mobile.R;
import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.Params;
import pl.veltanex.mobile.db.adapters.CennikArrayAdapter;
import pl.veltanex.mobile.db.entities.GenericPozycja;
import pl.veltanex.mobile.db.entities.Klient;
import pl.veltanex.mobile.db.entities.Towar;
import pl.veltanex.mobile.db.entities.TowarJm;
import pl.veltanex.mobile.db.helpers.DokumentSelectHelper;
import pl.veltanex.mobile.db.helpers.KlientSelectHelper;
import pl.veltanex.mobile.db.helpers.KlientoSelectHelper;
import pl.veltanex.mobile.db.helpers.MarzaSelectHelper;
import pl.veltanex.mobile.db.helpers.StanSelectHelper;
import pl.veltanex.mobile.db.helpers.TowarSelectHelper;
import pl.veltanex.mobile.db.helpers.UserSelectHelper;
import pl.veltanex.mobile.exceptions.LockedPriceFinderException;
import pl.veltanex.mobile.exceptions.PriceFinderException;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.KeyboardOpener;
import pl.veltanex.mobile.tools.PreferencesHelper;
import pl.veltanex.mobile.tools.conv.NumberUtil;
import pl.veltanex.mobile.tools.conv.StringUtil;
import pl.veltanex.mobile.tools.docs.PriceDiscount;
import pl.veltanex.mobile.tools.docs.PriceDiscountFinder;
import pl.veltanex.mobile.tools.docs.PriceDiscountFinderStan;
import pl.veltanex.mobile.tools.docs.ZamPozHelper;
import pl.veltanex.mobile.tools.pojo.WartPoz;

public class AddDokPozycjaDialog implements View.OnClickListener, IAddDialog {
    private final PriceDiscountFinder pdf;
    private final Activity ctx;
    private final DatabaseHelper dbh;
    private final Towar currentTowar;
    private final boolean sztywnaCenaMin;
    private final AlertDialog addPozDialog;
    private final TextView textViewTowar;
    private final EditText editTextCena;
    private final EditText editTextUpust;
    private final EditText editTextIlosc;
    private final EditText editTextWartosc;
    private final EditText editTextWartoscBrutto;
    private final Button btnIloscAdd;
    private final Button btnIloscSub;
    private final Button btnZatwierdz;
    private final Button btnAnuluj;
    private final double maxUpustUser;
    private final double stanMag;
    private final long idKli;
    private final String tgp;
    private final double dostepnyLimit;
    private final double wartBruttoTotal;
    private final boolean korekta;
    private final List<GenericPozycja> allPoz;
    private final long idListing;
    private final EditText editUwaga;
    private final TextView tvUwaga;
    private final boolean mobcen;
    /**
     * Set only in the mobility block of the constructor, so it stays null when that table is
     * hidden or the lookup fails; zatwierdz passes it as is to composeZamPoz.
     */
    private PriceDiscountFinderStan stan;
    private TextView tvCenaZakw;
    private TextView tvCenaMin;
    private TextView tvCenaMax;
    private TextView tvMuZw;
    private TextView tvMuM;
    private TextView tvMzl;
    /**
     * Price and discount editability flags; the constructor sets and resets them in several steps,
     * and only their values at the end decide the key listeners.
     */
    private boolean zmianaCeny;
    private boolean zmianaUpu;
    /**
     * When true, zatwierdz compares the line value with cenaMin times quantity; a korekta turns it
     * off.
     */
    private boolean kontrolaCenyMin;
    /**
     * Cap added to cennikUpust in the discount-range check; it is zeroed for tgp "P" and replaced
     * by maxUpustUser when the PH discount mode is granted.
     */
    private double maxUpust;
    private double cenaZakupu;
    //zmienne dla kontroli ceny bazowej w PH
    private double cenaMin;
    private double cennikCena;
    private double cennikUpust;
    private boolean cennikPromo;
    private int cennikPromKey;
    private double cenaMax;
    /**
     * Guard against re-entry: recountWart writes into watched fields, such as resetting a negative
     * quantity, and those writes must not start another recount.
     */
    private boolean recountEnabled = true;
    /**
     * True once the constructor grants the PH discount mode; recountWart then keeps the pencil
     * icon on the discount field, and zatwierdz applies the maxUpustUser cap.
     */
    private boolean upustPh = false;
    /**
     * Set only when the minimum-price lookup throws LockedPriceFinderException; it bars the second
     * PH discount branch at the end of the constructor.
     */
    private boolean mobCenRegulaNn = false;
    /**
     * Purchase price from the price lookup. When positive, it replaces the product's own value in
     * the margin labels; it is 0 when the lookup gives none.
     */
    private double cezakWr;

    private int editListIdx;
    private GenericPozycja pz;
    private Spinner spinnerJm;

    /**
     * cenaUpust carries the stored price and discount of a line being edited and may be null for a
     * new line, but it is read directly when korekta is true. rezerwacja is added to stock so that
     * the line's own reserved quantity counts as available.
     */
    public AddDokPozycjaDialog(Activity ctx, long idTow, long idKli, final long idMio,
                               final String magazyn, String tgp, int cennikId, final double ilosc,
                               final double cenaBazowa, long idListing, CenaUpust cenaUpust,
                               double dostepnyLimit, double wartBruttoTotal, final double rezerwacja,
                               final String uwaga, boolean korekta, List<GenericPozycja> allPoz) {

        this.idKli = idKli;
        this.tgp = tgp;
        this.dostepnyLimit = dostepnyLimit;
        this.wartBruttoTotal = wartBruttoTotal;
        this.korekta = korekta;
        this.allPoz = allPoz;
        this.pdf = new PriceDiscountFinder(ctx);
        this.idListing = idListing;
        this.ctx = ctx;
        this.dbh = DatabaseHelper.getInstance(ctx);
        SQLiteDatabase db = dbh.getDB();

        currentTowar = TowarSelectHelper.getTowar(db, idTow);
        // True when the product's producer is on the CENA_MIN_PROD list; it turns on the rigid
        // product minimum check in zatwierdz.
        sztywnaCenaMin = Params.isOnList(dbh.getDB(), Params.CENA_MIN_PROD, currentTowar.getToProduc(), false);
        mobcen = UserSelectHelper.isMobCen(db);

        final boolean showJm = Params.isParamValue(db, Params.JEDNOSTKI_MIARY, false);
        final boolean infoIconEnabled = Params.isParamValue(db, Params.PODGLAD_MARZY, false);

        // Multipliers are recomputed in place before the adapter shows the units, because both the
        // dropdown text and recountWart read getMnoznik.
        List<TowarJm> towarJm = null;
        if (showJm) {
            towarJm = TowarSelectHelper.getTowarJm(db, idTow);
            przeliczMnozniki(currentTowar, towarJm);
        }
        LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout;
        final PriceDiscountFinder finder = pdf;

        // The spinner layout is used only when units are enabled and at least one unit is found;
        // otherwise spinnerJm stays null, and every unit conversion below is skipped.
        if (showJm && towarJm != null && !towarJm.isEmpty()) {
            dialogLayout = layoutInflater.inflate(R.layout.zamowienie_pozycja_add_cb, null);

            spinnerJm = (Spinner) dialogLayout.findViewById(R.id.zamowienie_pozycja_add_id_spinner_jm);
            spinnerJm.setPrompt("Wybierz jednostkę miary");
            // With a single unit there is nothing to choose, so the spinner is shown but disabled.
            spinnerJm.setEnabled(towarJm.size() > 1);
            spinnerJm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                    // Changing the unit changes how the typed quantity is converted to stock
                    // units, so the values are recounted.
                    if (recountEnabled) {
                        recountWart();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapter) {
                    if (recountEnabled) {
                        recountWart();
                    }
                }
            });

            // The closed spinner shows only the unit name; the dropdown rows also show the
            // conversion to the stock unit.
            ArrayAdapter<TowarJm> arrayAdapter = new ArrayAdapter<TowarJm>(ctx, R.layout.spinner_dd_jm_row, R.id.spinner_jm_row_id_text, towarJm) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View row = super.getDropDownView(position, convertView, parent);
                    TextView tv = (TextView) row.findViewById(R.id.spinner_jm_row_id_text);
                    tv.setText(getItem(position).getJm());
                    return row;
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View row = super.getDropDownView(position, convertView, parent);
                    TextView tv = (TextView) row.findViewById(R.id.spinner_jm_row_id_text);

                    TowarJm towarJm = getItem(position);
                    // A unit with multiplier 12 reads as its name, then "= 12.0" and the product's
                    // stock unit; a multiplier of 1 is labelled as the stock unit itself.
                    if (towarJm.getMnoznik() != 1) {
                        tv.setText(towarJm.getJm() + "  = " + towarJm.getMnoznik() + " " + currentTowar.getJm());
                    } else {
                        tv.setText(towarJm.getJm() + " - jednostka magazynowa");
                    }

                    return row;
                }

            };
            spinnerJm.setAdapter(arrayAdapter);
        } else {
            dialogLayout = layoutInflater.inflate(R.layout.zamowienie_pozycja_add, null);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setView(dialogLayout);
        addPozDialog = builder.create();

        // MOBILNOŚĆ
        TableLayout mobilnosc = (TableLayout) dialogLayout.findViewById(R.id.zamowienie_pozycja_add_id_tl_mobilnosc);
        // The purchase, minimum and maximum price table is shown only when the layout has it and
        // either the user is flagged by isMobCen or POKAZ_MINMAX is set; the label fields stay
        // null otherwise, and every later write checks for that.
        if (mobilnosc != null && (mobcen || Params.isParamValue(db, Params.POKAZ_MINMAX, false))) {
            try {
                // If the stock lookup throws, stan stays null and the table is still shown.
                stan = finder.getStan(db, idTow, magazyn);
            } catch (PriceFinderException e) {
                e.printStackTrace();
            }

            mobilnosc.setVisibility(View.VISIBLE);

            tvCenaZakw = (TextView) dialogLayout.findViewById(R.id.textView_cenaZakw);
            tvCenaMin = (TextView) dialogLayout.findViewById(R.id.textView_cenaMin);
            tvCenaMax = (TextView) dialogLayout.findViewById(R.id.textView_cenaMax);
            tvMuZw = (TextView) dialogLayout.findViewById(R.id.textView_muzw);
            tvMuM = (TextView) dialogLayout.findViewById(R.id.textView_mum);
            tvMzl = (TextView) dialogLayout.findViewById(R.id.textView_mzl);


            ImageView calc = (ImageView) dialogLayout.findViewById(R.id.calc);
            calc.setVisibility(View.VISIBLE);
            calc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The price calculator opens only while discount editing is allowed; it starts
                    // from the current recount and the client's last price for this product.
                    if (zmianaUpu) {
                        WartPoz wartPoz = recountWart();
                        KalkulatorCenDialog kalkulatorCenDialog = new KalkulatorCenDialog(ctx, wartPoz, currentTowar.getVat(), currentTowar.getCezakwr(), new KalkulatorCenDialog.KalkulatorCenCallback() {
                            @Override
                            public void setUpu(double value) {
                                // Writing the discount field fires the text watcher, which
                                // recounts the values.
                                editTextUpust.setText(FormatUtil.doubleToCash(value));
                            }
                        }, DokumentSelectHelper.getLastPrice(db, idTow, idKli, idMio));
                        kalkulatorCenDialog.showKalkulator();
                    } else {
                        Toast.makeText(ctx, "Negocjacja ceny nieaktywna.", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        // Stock plus the reservation passed in, e.g. 3 in stock and 2 reserved by the edited line
        // gives 5 available, which zatwierdz compares with the quantity.
        stanMag = StanSelectHelper.getStanMag(db, magazyn, idTow) + rezerwacja;

        String eurokod = "";
        if (StringUtil.notNullnotEmpty(currentTowar.getToEurokod())) {
            eurokod = "\n" + currentTowar.getToEurokod();
        }

        textViewTowar = (TextView) dialogLayout.findViewById(R.id.zamowienie_pozycja_add_id_textView_towar);
        // Non-breaking spaces keep the stock figure and its unit on one line.
        textViewTowar.setText(currentTowar.getTowar() + "  (Stan:\u00a0" + FormatUtil.doubleToIlosc(stanMag) + "\u00a0" + currentTowar.getJm() + ")" + eurokod);
        editTextCena = (EditText) dialogLayout.findViewById(R.id.zamowienie_pozycja_add_id_editText_cena);
        editTextUpust = (EditText) dialogLayout.findViewById(R.id.zamowienie_pozycja_add_id_editText_upust);
        editTextIlosc = (EditText) dialogLayout.findViewById(R.id.zamowienie_pozycja_add_id_editText_ilosc);
        editTextIlosc.setText(FormatUtil.doubleToIlosc(ilosc));
        tvUwaga = (TextView) dialogLayout.findViewById(R.id.zamowienie_pozycja_add_id_editText_uwaga_title);
        editUwaga = (EditText) dialogLayout.findViewById(R.id.zamowienie_pozycja_add_id_editText_uwaga_edit);
        editUwaga.setText(uwaga);

        // Notes per line are shown only when UWAGI_DO_POZYCJI is 2 or more; the hidden field still
        // holds the passed note, which zatwierdz stores.
        if(Params.getParamValue(db, Params.UWAGI_DO_POZYCJI, 0) < 2){
            tvUwaga.setVisibility(View.GONE);
            editUwaga.setVisibility(View.GONE);
        }

        // When an existing line is edited with units shown, the stored quantity is in stock units
        // and is turned into the selected unit, e.g. 24 with multiplier 12 shows as 2.
        if (spinnerJm != null && cenaUpust != null) {
            TowarJm towarJmm = (TowarJm) spinnerJm.getSelectedItem();
            if (towarJmm.getMnoznik() != 1) {
                editTextIlosc.setText(FormatUtil.doubleToIlosc(NumberUtil.round((ilosc / towarJmm.getMnoznik()), 2)));
            }
        }
        editTextWartosc = (EditText) dialogLayout.findViewById(R.id.zamowienie_pozycja_add_id_editText_wartosc);
        editTextWartoscBrutto = (EditText) dialogLayout.findViewById(R.id.zamowienie_pozycja_add_id_editText_wartosc_brutto);

        // Done on the keyboard confirms the line just like the confirm button, after closing the
        // keyboard.
        TextView.OnEditorActionListener editorAction = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    KeyboardOpener.closeKeyboard(ctx, v);
                    zatwierdz();
                    return true;
                } else {
                    return false;
                }
            }
        };

        // Watchers are attached only after the value fields are looked up, because every change
        // calls recountWart, which writes into editTextWartosc and editTextWartoscBrutto; the
        // quantity prefill above ran before this and did not recount.
        editTextIlosc.addTextChangedListener(textFieldsChangeWatcher);
        editTextIlosc.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editTextIlosc.setOnEditorActionListener(editorAction);
        editTextIlosc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editTextIlosc.selectAll();
            }
        });
        editTextCena.addTextChangedListener(textFieldsChangeWatcher);
        editTextUpust.addTextChangedListener(textFieldsChangeWatcher);
        editTextUpust.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editTextUpust.setOnEditorActionListener(editorAction);

        btnIloscAdd = (Button) dialogLayout.findViewById(R.id.zamowienie_pozycja_add_id_button_ilosc_add);
        btnIloscSub = (Button) dialogLayout.findViewById(R.id.zamowienie_pozycja_add_id_button_ilosc_sub);
        btnZatwierdz = (Button) dialogLayout.findViewById(R.id.zamowienie_pozycja_add_id_button_zatwierdz);
        btnAnuluj = (Button) dialogLayout.findViewById(R.id.zamowienie_pozycja_add_id_button_anuluj);

        // The plus and minus buttons are wired only when the layout has both of them.
        if (null != btnIloscAdd && null != btnIloscSub) {
            btnIloscAdd.setOnClickListener(this);
            btnIloscSub.setOnClickListener(this);
        }
        btnZatwierdz.setOnClickListener(this);
        btnAnuluj.setOnClickListener(this);

        // Price editing comes only from VAN_ZMIANA_CENY here; later steps may still switch it off.
        zmianaCeny = Params.isParamValue(db, Params.VAN_ZMIANA_CENY, false);
        if (!zmianaCeny) {
            UserSelectHelper.isMobCen(db);
        }
        // Discount editing is allowed by parameter or for isMobCen users; later steps may turn it
        // off, or on again when the list price is out of range.
        zmianaUpu = Params.isParamValue(db, Params.VAN_ZMIANA_UPU, false) || UserSelectHelper.isMobCen(db);
        maxUpustUser = Params.getParamValue(db, Params.PH_MAXUPU, 0d);
        maxUpust = Params.getParamValue(db, Params.VAN_MAX_UPUST, 0d);
        // Minimum-price control defaults to on when the parameter is missing.
        kontrolaCenyMin = Params.isParamValue(db, Params.VAN_KONTROLA_CENY_MIN, true) || UserSelectHelper.isMobCen(db);

        try {
            final ImageView cennik = (ImageView) dialogLayout.findViewById(R.id.zamowienie_pozycja_add_id_imageView_cenn);
            if (cennik != null && Params.isParamValue(db, Params.WYBOR_CENNIKA, false)) {
                // Prices for all price lists are read once, when the dialog is built; picking one
                // writes it into the price field, and the watcher recounts. If anything here
                // throws, the picker icon stays hidden.
                final List<Pair<String, Double>> ceny = finder.findAllPricesDiscount(magazyn, idTow);
                cennik.setVisibility(View.VISIBLE);
                cennik.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                        builder.setTitle("Wybór cennika");
                        ListView lv = new ListView(ctx);
                        lv.setAdapter(new CennikArrayAdapter(ctx, ceny));
                        builder.setView(lv);
                        final Dialog dialog = builder.create();

                        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                                editTextCena.setText(FormatUtil.doubleToCash(ceny.get(position).second));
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
            // This local lookup is separate from the field stan; it supplies cenaZakupu for the
            // info toast.
            PriceDiscountFinderStan stan = pdf.getStan(db, idTow, magazyn);
            cenaZakupu = stan.getCenaZakupu();

            if (tvCenaZakw != null) {
                tvCenaZakw.setText(FormatUtil.doubleToCash(currentTowar.getCezakwr()) + " zł");
            }

            ImageView info = (ImageView) dialogLayout.findViewById(R.id.zamowienie_pozycja_add_id_imageView_info);
            if (infoIconEnabled && info != null) {
                info.setVisibility(View.VISIBLE);
                info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        WartPoz wartPoz = recountWart();

                        // Unit margin over purchase price as a share of the unit price, e.g. value
                        // 100 for 4 units gives 25, with purchase price 20 the difference is 5 and
                        // 5/25 = 0.2. With a zero quantity the double division yields NaN or
                        // infinity rather than throwing.
                        double temp = wartPoz.getWartosc() / wartPoz.getIlosc() - cenaZakupu;
                        String procent = FormatUtil.doubleToProc(temp / (wartPoz.getWartosc() / wartPoz.getIlosc()));
                        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View tView = inflater.inflate(R.layout.toast_zakup_marza, null);
                        TextView textCena = (TextView) tView.findViewById(R.id.toast_zakup_marza_id_cena);
                        TextView textMarza = (TextView) tView.findViewById(R.id.toast_zakup_marza_id_marza);
                        textCena.setText(FormatUtil.doubleToCash(cenaZakupu));
                        textMarza.setText(procent);

                        Toast toast = new Toast(ctx);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.setDuration(Toast.LENGTH_LONG);
                        toast.setView(tView);
                        toast.show();
                    }

                });
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }


        Klient klient = KlientSelectHelper.getKlient(db, idKli);

        try {
            // A minimum price is looked up only when the control is on and the client is not
            // unlocked for this product's group and producer; otherwise it is 0 before the floor
            // below.
            if (kontrolaCenyMin && !klient.isOdbloMin(currentTowar.getGrupa(), currentTowar.getToProduc())) {
                cenaMin = finder.getCenaMin(db, idKli, idMio, idTow, magazyn);
            } else {
                cenaMin = 0;
            }

            if (tvCenaMin != null) {
                tvCenaMin.setText(FormatUtil.doubleToCash(cenaMin) + " zł");
            }
        } catch (PriceFinderException e) {
            cenaMin = 0;
            // A locked rule still supplies a minimum price, but it freezes both price and discount
            // and marks mobCenRegulaNn; any other lookup failure just leaves the minimum at 0.
            if(e instanceof LockedPriceFinderException) {
                cenaMin = ((LockedPriceFinderException) e).getCenaMin();
                try {
                    if(tvCenaMin != null) {
                        tvCenaMin.setText(FormatUtil.doubleToCash(cenaMin) + " zł");
                    }
                }catch (Exception ignored){}
                mobCenRegulaNn = true;
                zmianaCeny = false;
                zmianaUpu = false;
                System.out.println("Zablokowano edycję ceny z reguły 9L");
            }
            e.printStackTrace();
        }

        try {
            klient = KlientSelectHelper.getKlient(db, idKli);
            // nie masz min ceny, wiec brac min 1gr;
            // ale tylko dla nie MM !
            if (!"MM".equals(klient.getSymbol_o())) {
                // Clients whose symbol is not "MM" never get a minimum below 0.01; a failed client
                // lookup leaves cenaMin as it was.
                cenaMin = Math.max(cenaMin, 0.01);
            }
        } catch (Exception ig) {
        }

        try {
            // A maximum of 0, also the value on failure, means no upper bound in the range test
            // below; zatwierdz enforces the maximum only above 0.1.
            cenaMax = finder.getCenaMax(db, idKli, idTow, magazyn);
            if (tvCenaMax != null) {
                tvCenaMax.setText(FormatUtil.doubleToCash(cenaMax) + " zł");
            }
        } catch (PriceFinderException e) {
            cenaMax = 0;
            e.printStackTrace();
        }

        try {
            PriceDiscount priceDiscount = finder.findPriceDiscount(tgp, idKli, idMio, magazyn, idTow, cennikId, cenaBazowa);
            cennikCena = priceDiscount.getPrice();
            cennikUpust = priceDiscount.getDiscount();
            cennikPromo = "PROMO".equals(priceDiscount.getDesc());
            cennikPromKey = priceDiscount.getPromKey();

            // Prices described as "towtab" or "cena_stala" freeze both price and discount.
            if ("towtab".equals(priceDiscount.getDesc()) || "cena_stala".equals(priceDiscount.getDesc())) {
                zmianaCeny = false;
                zmianaUpu = false;
            }

            // An edited line keeps its stored price or discount only when that field may be
            // changed; otherwise the list value is shown again.
            if (zmianaCeny && cenaUpust != null) {
                // upoważniono do zmiany ceny
                editTextCena.setText(FormatUtil.doubleToCash(cenaUpust.getCena()));
            } else {
                // normalnie
                editTextCena.setText(FormatUtil.doubleToCash(priceDiscount.getPrice()));
            }
            if (zmianaUpu && cenaUpust != null) {
                // upowaznione do zmiany upustu
                editTextUpust.setText(FormatUtil.doubleToCash(cenaUpust.getUpust()));
            } else {
                // normalnie
                editTextUpust.setText(FormatUtil.doubleToCash(priceDiscount.getDiscount()));
            }

            // A positive product-level minimum from the price lookup replaces the earlier minimum,
            // unless the client is unlocked for this product.
            if (priceDiscount.getToCenaMin() > 0 && !klient.isOdbloMin(currentTowar.getGrupa(), currentTowar.getToProduc())) {
                cenaMin = priceDiscount.getToCenaMin();

                if (tvCenaMin != null) {
                    tvCenaMin.setText(FormatUtil.doubleToCash(cenaMin) + " zł");
                }
            }

            if (priceDiscount.getToCeZakWr() > 0) {
                cezakWr = priceDiscount.getToCeZakWr();

                if (tvCenaZakw != null) {
                    tvCenaZakw.setText(FormatUtil.doubleToCash(cezakWr) + " zł");
                }
            }

            // A promotion key freezes price and discount, but the range test below can still
            // reopen the discount.
            if (cennikPromKey > 0) {
                // cena promocyjna - blokada zmiany ceny i upustu
                zmianaCeny = false;
                zmianaUpu = false;
            }

            // If the list price after the list discount lies below cenaMin, or above a positive
            // cenaMax, discount editing is forced on so the user can bring the line into range.
            double cenaWJednejLinijce = NumberUtil.applyDiscount(cennikCena, cennikUpust);
            if (!zmianaUpu) {
                if (cenaWJednejLinijce < cenaMin || (cenaWJednejLinijce > cenaMax && cenaMax > 0)) {
                    zmianaUpu = true;
                }
            }

            recountWart();

        } catch (Exception e) {
            // With no price found, the line gets price 0.01 and discount 0, all editing and
            // minimum control are on, and the confirm button is disabled, so such a line cannot be
            // saved; the error is reported silently through ACRA.
            editTextCena.setText(FormatUtil.doubleToCash(0.01));
            editTextUpust.setText(FormatUtil.doubleToCash(0));
            zmianaCeny = true;
            zmianaUpu = true;
            kontrolaCenyMin = true;
            btnZatwierdz.setEnabled(false);
            Toast.makeText(ctx, "Towar bez ceny.\n" + e.getMessage(), Toast.LENGTH_LONG).show();
            recountWart();
            ACRA.getErrorReporter().handleSilentException(e);
            e.printStackTrace();
        }
        // A correction overrides everything above: it restores the stored price and discount,
        // freezes both fields, and turns off the promotion and minimum checks.
        if (korekta) {
            zmianaCeny = false;
            zmianaUpu = false;
            cennikPromo = false;
            editTextCena.setText(FormatUtil.doubleToCash(cenaUpust.getCena()));
            editTextUpust.setText(FormatUtil.doubleToCash(cenaUpust.getUpust()));
            kontrolaCenyMin = false;
            recountWart();
        }

        if (zmianaCeny) {
            // Unsigned decimal input; a long-click restores the list price.
            editTextCena.setKeyListener(new DigitsKeyListener(false, true));
            editTextCena.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    editTextCena.setText(FormatUtil.doubleToCash(cennikCena));
                    return true;
                }
            });

        } else {
            // A null key listener stops typing in the field.
            editTextCena.setKeyListener(null);
        }

        // tgp "P" gets no extra discount room, unless a PH branch below replaces the cap.
        if ("P".equals(tgp)) {
            maxUpust = 0;
        }

        // Unlike the price field, the discount field here accepts a minus sign; a long-click
        // restores the list discount.
        if (zmianaUpu) {
            // upoważniono do zmian upustu lub mobilność

            editTextUpust.setKeyListener(new DigitsKeyListener(true, true));
            editTextUpust.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    editTextUpust.setText(FormatUtil.doubleToCash(cennikUpust));
                    return true;
                }
            });

        } else {
            editTextUpust.setKeyListener(null);
        }

        Klient klientO = KlientSelectHelper.getKlient(dbh.getDB(), idKli);
        KlientoSelectHelper.getKlientoIdMio(dbh.getDB(), idMio);
        // First PH branch: a client unlocked for this product on a promotion gets an unsigned
        // editable discount, capped by maxUpustUser.
        if (klientO.isOdbloMin(currentTowar.getGrupa(), currentTowar.getToProduc()) && cennikPromKey > 0) {
            // PH
            upustPh = true;
            if (cenaUpust != null) {
                editTextUpust.setText(FormatUtil.doubleToCash(cenaUpust.getUpust()));
            }
            // The unsigned listener replaces any signed one set above.
            editTextUpust.setKeyListener(new DigitsKeyListener(false, true));
            editTextUpust.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    editTextUpust.setText(FormatUtil.doubleToCash(cennikUpust));
                    return true;
                }
            });
            // dodaj ikone edycji
            editTextUpust.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pencil_48, 0, 0, 0);
            // Replaces the cap, including the 0 set for tgp "P".
            maxUpust = maxUpustUser;

        } else if (!mobCenRegulaNn && !zmianaUpu && isUpustPhGrupa(currentTowar.getGrupa()) && ((cennikPromo && isUpustPhPromo(cennikPromKey)) || !Params.isParamValue(db, Params.PH_UPUST_TYLKO_FOLDER, false))) {

            // PH
            upustPh = true;
            if (cenaUpust != null) {
                editTextUpust.setText(FormatUtil.doubleToCash(cenaUpust.getUpust()));
            }
            editTextUpust.setKeyListener(new DigitsKeyListener(false, true));
            editTextUpust.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    editTextUpust.setText(FormatUtil.doubleToCash(cennikUpust));
                    return true;
                }
            });
            // dodaj ikone edycji
            editTextUpust.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pencil_48, 0, 0, 0);
            maxUpust = maxUpustUser;
        }

        // By default the keyboard opens with focus on the quantity.
        if (PreferencesHelper.getPreference(ctx, "ilosc_klawiatura", true)) {
            addPozDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            editTextIlosc.requestFocus();
        }

    }

    /**
     * The caller shows this dialog; the result is available from getPozycja after confirmation.
     */
    public Dialog getDialog() {
        return addPozDialog;
    }

    /**
     * This field initializer runs before the constructor body, so the watcher exists when the
     * constructor attaches it.
     */
    private final TextWatcher textFieldsChangeWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (recountEnabled) {
                recountWart();
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * przelicza wartość pozycji z cena, upustem i ilościa ;
     */
    private synchronized WartPoz recountWart() {

        // Cleared first so that the field writes below, such as resetting a negative quantity, do
        // not call recountWart again; set back at the end.
        recountEnabled = false;

        double ilosc, cena, upust;

        try {
            // A comma is accepted as the decimal separator, e.g. "1,5" parses as 1.5; an
            // unparsable field counts as 0 and gets a warning icon.
            ilosc = Double.parseDouble(editTextIlosc.getText().toString().replace(",", "."));
            // A negative quantity is reset to 0 unless this is a correction, where negatives are
            // allowed.
            if (ilosc < 0 && !korekta) {
                editTextIlosc.setText(FormatUtil.doubleToCash(0));
                ilosc = 0;
            }
            editTextIlosc.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } catch (Exception e) {
            ilosc = 0;
            editTextIlosc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.warn, 0, 0, 0);
        }

        try {
            cena = Double.parseDouble(editTextCena.getText().toString().replace(",", "."));
            editTextCena.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } catch (Exception e) {
            cena = 0;
            editTextCena.setCompoundDrawablesWithIntrinsicBounds(R.drawable.warn, 0, 0, 0);
        }

        try {
            upust = Double.parseDouble(editTextUpust.getText().toString().replace(",", "."));
            if (upustPh) {
                editTextUpust.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pencil_48, 0, 0, 0);
            } else {
                editTextUpust.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        } catch (Exception e) {
            upust = 0;
            editTextUpust.setCompoundDrawablesWithIntrinsicBounds(R.drawable.warn, 0, 0, 0);
        }

        // błędne dane sa sygnalizowane czerwona ikona; kodem 0 jest gdy nie bedzie liczbą ;
        if (upust < -99.99 || upust > 99.99) {
            upust = 0;
            editTextUpust.setCompoundDrawablesWithIntrinsicBounds(R.drawable.warn, 0, 0, 0);
        }

        // The typed quantity is in the selected unit and is turned into stock units, rounded to 2
        // places, e.g. 2 with multiplier 12 gives 24.
        if (spinnerJm != null) {
            TowarJm towarJm = (TowarJm) spinnerJm.getSelectedItem();
            if (towarJm.getMnoznik() != 1) {
                ilosc = NumberUtil.round((ilosc * towarJm.getMnoznik()), 2);
            }
        }
        WartPoz wartPoz;
        // tgp "P" computes from a gross price; every other type computes from a net price.
        if ("P".equals(tgp)) {
            wartPoz = ZamPozHelper.getWartPozBrutto(ilosc, cena, upust, currentTowar.getVat());
        } else {
            wartPoz = ZamPozHelper.getWartPoz(ilosc, cena, upust, currentTowar.getVat());
        }

        // The value fields have no watcher, so these writes do not recurse.
        editTextWartosc.setText(FormatUtil.doubleToCash(wartPoz.getWartosc()));
        editTextWartoscBrutto.setText(FormatUtil.doubleToCash(wartPoz.getWartoscBrutto()));

        // Margin labels compare the unit price after discount with the minimum price and with the
        // purchase price.
        if (tvMuM != null) {
            tvMuM.setText(FormatUtil.marzaProc(wartPoz.getCenaPoUpu(), cenaMin));
        }

        if (tvMuZw != null) {
            if (cezakWr > 0) {
                tvMuZw.setText(FormatUtil.marzaProc(wartPoz.getCenaPoUpu(), cezakWr));
            } else {
                tvMuZw.setText(FormatUtil.marzaProc(wartPoz.getCenaPoUpu(), currentTowar.getCezakwr()));
            }
        }

        // Total margin is quantity times the unit price after discount minus the purchase price,
        // e.g. 3 × (12 − 10) = 6.00 zł.
        if (tvMzl != null) {
            if (cezakWr > 0) {
                tvMzl.setText(FormatUtil.doubleToCash(wartPoz.getIlosc()
                        * (wartPoz.getCenaPoUpu() - cezakWr))
                        + " zł");
            } else {
                tvMzl.setText(FormatUtil.doubleToCash(wartPoz.getIlosc()
                        * (wartPoz.getCenaPoUpu() - currentTowar.getCezakwr()))
                        + " zł");
            }
        }

        recountEnabled = true;
        return wartPoz;
    }

    @Override
    public void onClick(View v) {
        // An unparsable quantity starts from 0, so plus gives 1.
        double ilosc = 0;
        try {
            ilosc = Double.parseDouble(editTextIlosc.getText().toString().replace(",", "."));
        } catch (Exception e) {
            ilosc = 0;
        }

        // Each button sets the quantity text, and the watcher recounts; minus may go below zero,
        // which recountWart resets to 0 outside corrections.
        if (v == btnIloscAdd) {
            // zwiekszamy ilosc o 1
            ilosc++;
            editTextIlosc.setText(FormatUtil.doubleToIlosc(ilosc));
        }

        if (v == btnIloscSub) {
            // zmniejszamy ilosc o 1
            ilosc--;
            editTextIlosc.setText(FormatUtil.doubleToIlosc(ilosc));
        }

        if (v == btnAnuluj) {

            addPozDialog.dismiss();

        }

        if (v == btnZatwierdz) {

            zatwierdz();

        }
    }

    /**
     * Checks run in a fixed order, and the first failing check stops with an alert or icon. The
     * only exception is the below-minimum case where the margin is still met: it shows a warning
     * and continues.
     */
    private void zatwierdz(){
        // walidacja, poprawnosc danych,
        // sprawdzenie czy nie przekroczono max upustu
        // potem tworzymy pozycje i zamykamy okno
        double ilosc = 0;
        try {
            // An unparsable quantity is not rejected here; it goes on as 0.
            ilosc = Double.parseDouble(editTextIlosc.getText().toString().replace(",", "."));
        } catch (Exception ignored) {
        }

        try {
            // More than two decimals are refused, e.g. 1.234 differs from its rounding 1.23.
            if (ilosc != NumberUtil.round(ilosc, 2)) {
                editTextIlosc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.warn, 0, 0, 0);
                return;
            }

            editTextIlosc.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } catch (Exception e) {
            // do nothing
        }

        try {
            // Price and discount are parsed only to reject unreadable text; the values used below
            // come from recountWart.
            double cena = Double.parseDouble(editTextCena.getText().toString().replace(",", "."));
            editTextCena.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } catch (Exception e) {
            editTextCena.setCompoundDrawablesWithIntrinsicBounds(R.drawable.warn, 0, 0, 0);
            return; // uniemozliwiamy dalszy rozwój zdarzeń
        }

        try {
            double upuust = Double.parseDouble(editTextUpust.getText().toString().replace(",", "."));
            editTextUpust.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } catch (Exception e) {
            editTextUpust.setCompoundDrawablesWithIntrinsicBounds(R.drawable.warn, 0, 0, 0);
            return; // uniemozliwiamy dalszy rozwój zdarzeń
        }

        // The values checked are the recounted ones, with the quantity already in stock units.
        final WartPoz wartPoz = recountWart();

        // Ordinary lines need a quantity of at least 0, and corrections a quantity of at most 0;
        // the warning goes on the right side of the field.
        if (wartPoz.getIlosc() < 0 && !korekta) {
            // ilosc minusowa nie jest dozwolona;
            editTextIlosc.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.warn, 0);
            return;
        }

        if (wartPoz.getIlosc() > 0 && korekta) {
            // ilosc plusowa nie jest dozwolona w korekta;
            editTextIlosc.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.warn, 0);
            return;
        }

        editTextIlosc.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        // For akcja5 clients, a tolerance from getAkcjaPct is applied to the minimum price before
        // the comparison; a failure leaves it 0.
        double tolerancjaMin = 0;
        try {
            Klient klient = KlientSelectHelper.getKlient(dbh.getDB(), idKli);
            if (klient.isAkcja5()) {
                tolerancjaMin = pdf.getAkcjaPct(dbh.getDB(), klient, currentTowar.getIdTow());
            }
        } catch (Exception ex) {
            Log.e("cena", "tolerancjaMin", ex);
        }

        // Below the minimum on a non-promotion line, the margin of all document lines plus this
        // one decides: a failed check blocks the line, a passed one only warns.
        if (kontrolaCenyMin && !cennikPromo && (NumberUtil.round(NumberUtil.applyDiscount(cenaMin, tolerancjaMin) * wartPoz.getIlosc(), 2) > (wartPoz.getWartosc()))) {

            GenericPozycja pozycja = ZamPozHelper.composeZamPoz(currentTowar, wartPoz, stan, idListing);
            List<GenericPozycja> allPozPlus = MarzaSelectHelper.allPoz(allPoz, pozycja);
            MarzaSelectHelper.KontrolaMarzy kontrolaMarzy = MarzaSelectHelper.isMarzaOk(dbh.getDB(), idKli, allPozPlus, currentTowar.getGrupa());

            if (kontrolaMarzy != MarzaSelectHelper.KontrolaMarzy.OK) {
                AlertDialog alertDialog = new AlertDialog.Builder(ctx).setMessage("Wprowadzono cenę poniżej ceny minimalnej. Popraw cenę lub upust!").setTitle("Błąd").setCancelable(false).setPositiveButton("Zamknij",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).create();
                alertDialog.show();
                return;
            } else {
                // This alert does not wait; the checks go on, and the dialog may close behind it.
                AlertDialog alertDialog = new AlertDialog.Builder(ctx).setMessage("Wprowadzono cenę poniżej ceny minimalnej ale została osiągnięta wymagana marża. Możesz kontynuować.").setTitle("Ostrożnie !").setCancelable(false).setPositiveButton("Zamknij",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).create();
                alertDialog.show();
            }
        }

        // On a promotion line below the minimum, the line is blocked only when it is also below
        // the list price with list discount plus maxUpustUser.
        if (!korekta && (kontrolaCenyMin && cennikPromo && NumberUtil.round(NumberUtil.applyDiscount(cenaMin, tolerancjaMin) * wartPoz.getIlosc(), 2) > wartPoz.getWartosc()) && NumberUtil.round(NumberUtil.applyDiscount(cennikCena, cennikUpust + maxUpustUser) * wartPoz.getIlosc(), 2) > (wartPoz.getWartosc())) {

            AlertDialog alertDialog = new AlertDialog.Builder(ctx).setMessage("Maksymalny upust PH: " + maxUpustUser + "%  *").setTitle("Błąd").setCancelable(false).setPositiveButton("Zamknij", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            }).create();
            alertDialog.show();

            return;
        }

        // czy sztywna cena min w produkcie
        if (!korekta && (sztywnaCenaMin && (currentTowar.getToCeMinc() > 0) && (NumberUtil.round(currentTowar.getToCeMinc() * wartPoz.getIlosc(), 2) > (wartPoz.getWartosc())))) {

            // Reached when the producer has a rigid minimum and the line value is below the
            // product minimum times the quantity.
            AlertDialog alertDialog = new AlertDialog.Builder(ctx).setMessage("Wprowadzono cenę poniżej ceny minimalnej. P: " + currentTowar.getToProduc() + " !").setTitle("Błąd").setCancelable(false).setPositiveButton("Zamknij",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).create();
            alertDialog.show();

            return;
        }

        // Maximum check, active only above 0.1, e.g. max 20 and 3 units allow at most 60.00; a
        // value of 61 is refused.
        if (!korekta && (cenaMax > 0.1) && (wartPoz.getWartosc() > NumberUtil.round(cenaMax * wartPoz.getIlosc(), 2))) {

            AlertDialog alertDialog = new AlertDialog.Builder(ctx).setMessage("Wprowadzono cenę powyżej ceny maksymalnej. Popraw cenę lub upust!").setTitle("Błąd").setCancelable(false).setPositiveButton("Zamknij",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).create();
            alertDialog.show();

            return;
        }

        // Discount cap, skipped for isMobCen users, e.g. list discount 10 and cap 5 allow at most
        // 15, so 16 is refused.
        if (!korekta && !mobcen && wartPoz.getUpust() > NumberUtil.round(cennikUpust + maxUpust, 2)) {
            editTextUpust.setCompoundDrawablesWithIntrinsicBounds(R.drawable.warn, 0, 0, 0);
            AlertDialog alertDialog = new AlertDialog.Builder(ctx).setMessage("Przekroczono dozwolony zakres upustu.\nMax: " + (NumberUtil.round(cennikUpust + maxUpust, 2)) + " %").setTitle("Błąd").setCancelable(false).setPositiveButton("Zamknij",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).create();
            alertDialog.show();
            return;
        } else {
            editTextUpust.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        Klient klient = KlientSelectHelper.getKlient(dbh.getDB(), idKli);
        // For unlocked clients with an editable price or discount, the line may not fall below the
        // purchase price cezakWr times the quantity.
        if (klient.isOdbloMin(currentTowar.getGrupa(), currentTowar.getToProduc()) && (zmianaCeny || zmianaUpu) && ((NumberUtil.round(NumberUtil.applyDiscount(cezakWr, 0) * wartPoz.getIlosc(), 2) > (wartPoz.getWartosc())))) {
            AlertDialog alertDialog = new AlertDialog.Builder(ctx).setMessage("Wprowadzono cenę poniżej ceny wirtualnej zakupu. Popraw cenę lub upust!").setTitle("Błąd").setCancelable(false).setPositiveButton("Zamknij",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).create();
            alertDialog.show();
            return;
        }
        // The same purchase-price floor applies in PH mode on a promotion, even when price and
        // discount are frozen.
        if (upustPh && klient.isOdbloMin(currentTowar.getGrupa(), currentTowar.getToProduc()) && cennikPromKey > 0 && ((NumberUtil.round(NumberUtil.applyDiscount(cezakWr, 0) * wartPoz.getIlosc(), 2) > (wartPoz.getWartosc())))) {
            AlertDialog alertDialog = new AlertDialog.Builder(ctx).setMessage("Wprowadzono cenę poniżej ceny wirtualnej zakupu. Popraw cenę lub upust!").setTitle("Błąd").setCancelable(false).setPositiveButton("Zamknij",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).create();
            alertDialog.show();
            return;
        }

        // In PH mode, for clients not unlocked, the extra discount over the list discount is
        // capped, e.g. 18 − 10 = 8 exceeds a cap of 5.
        if (!korekta && upustPh && !klient.isOdbloMin(currentTowar.getGrupa(), currentTowar.getToProduc()) && wartPoz.getUpust() - cennikUpust > maxUpustUser) {

            AlertDialog alertDialog = new AlertDialog.Builder(ctx).setMessage("Maksymalny upust PH: " + maxUpustUser + "%").setTitle("Błąd").setCancelable(false).setPositiveButton("Zamknij", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            }).create();
            alertDialog.show();

            return;
        }

        // For tgp "T" the gross total with this line must fit the limit, e.g. 900 + 150 = 1050
        // exceeds 1000.
        if (!korekta && "T".equals(tgp) && dostepnyLimit < wartBruttoTotal + wartPoz.getWartoscBrutto()) {

            AlertDialog alertDialog = new AlertDialog.Builder(ctx).setMessage("Limit wartości dokumentów terminowych - nie można dodać pozycji.").setTitle("Limit !").setCancelable(false).setPositiveButton("Zamknij",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).create();
            alertDialog.show();

            return;
        }

        // Applies to corrections too; a non-positive quantity passes whenever stanMag is at least
        // zero.
        if (stanMag < wartPoz.getIlosc()) {
            // brak towaru na magazynie
            AlertDialog alertDialog = new AlertDialog.Builder(ctx).setMessage("Nie masz takiej ilości towaru w magazynie.").setTitle("Brak towaru !").setCancelable(false).setPositiveButton("Zamknij", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            }).create();
            alertDialog.show();
            return;
        }

        // validacja ok - dane poprane
        pz = ZamPozHelper.composeZamPoz(currentTowar, wartPoz, stan, idListing);
        pz.setUpustBazowy(cennikUpust);
        pz.setPromKey(cennikPromKey);
        pz.setUwaga(editUwaga.getText().toString());
        if (cezakWr > 0) {
            pz.setCezakwr(cezakWr);
        }

        addPozDialog.dismiss(); // zamykamy dialog

        // jesli okno wywolał callback to callujemy
        if (ctx instanceof AddPozycjaDialogCloseCallback) {
            // The activity is notified only if it implements the callback; it reads the position
            // through getPozycja.
            AddPozycjaDialogCloseCallback cb = (AddPozycjaDialogCloseCallback) ctx;
            cb.onPozycjaDialogClosed();
        }

    }

    public GenericPozycja getPozycja() {
        return pz;
    }

    /**
     * This dialog never adds a free item.
     */
    public GenericPozycja getPozycjaGratis() {
        return null;
    }


    /**
     * Leaves state unchanged; the purchase price used by the checks comes only from the price
     * lookup in the constructor.
     */
    @Override
    public void setCeZakWr(double ceZakWr) {

    }

    /**
     * Stored for the caller only; nothing in this class reads it.
     */
    public void setEditListIdx(int idx) {
        this.editListIdx = idx;
    }

    public int getEditListIdx() {
        return editListIdx;
    }

    /**
     * Each unit's multiplier is its opa divided by the opa of the unit that matches the product's
     * stock unit, e.g. stock 1 and carton 12 gives 12; with no match, the divisor stays 1.
     */
    private static void przeliczMnozniki(Towar towar, List<TowarJm> list) {
        if (towar == null || list == null || list.isEmpty()) {
            return;
        }
        double opa = 1;
        for (TowarJm towarJm : list) {
            if (towar.getJm().equals(towarJm.getJm())) {
                opa = towarJm.getOpa();
                break;
            }
        }

        for (TowarJm towarJm : list) {
            // Rounded to 3 places, e.g. opa 1 against 3 gives 0.333.
            towarJm.setMnoznik(NumberUtil.round(towarJm.getOpa() / opa, 3));
        }
    }

    /**
     * PH_UPUST_GRUPY falls back to the CENA_MIN_EURO value when missing; entries are split on "_",
     * and "*" becomes "%" for a LIKE match, e.g. "AB*_CD" matches groups starting with AB, and CD.
     */
    private boolean isUpustPhGrupa(String grupa) {
        SQLiteDatabase db = DatabaseHelper.getInstance(ctx).getDB();
        String[] list = Params.getParamValue(db, Params.PH_UPUST_GRUPY, Params.getParamValue(db, Params.CENA_MIN_EURO, "")).split("_");
        if (list == null) {
            return false;
        }
        for (String l : list) {
            if (StringUtil.like(grupa, l.replace("*", "%"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * PH_UPUST_FOLDERY holds integer promotion ids split on "_", e.g. "12_34" matches 34.
     */
    private boolean isUpustPhPromo(int promoId) {
        SQLiteDatabase db = DatabaseHelper.getInstance(ctx).getDB();
        String[] list = Params.getParamValue(db, Params.PH_UPUST_FOLDERY, "").split("_");
        if (list == null) {
            return false;
        }

        try {
            // A non-numeric entry, including the empty one from an empty parameter, throws out of
            // the loop, so any later entries are not checked and the result is false.
            for (String s : list) {
                if (promoId == Integer.parseInt(s)) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e("", "", e);
        }
        return false;
    }

    /**
     * Replaces the header with the earlier quantity, dropping the stock figure and the code line.
     */
    public void setLabelKor(double wartosc) {
        textViewTowar.setText(currentTowar.getTowar() + "  (Było: " + FormatUtil.doubleToIlosc(wartosc) + " " + currentTowar.getJm() + ")");
    }
}
