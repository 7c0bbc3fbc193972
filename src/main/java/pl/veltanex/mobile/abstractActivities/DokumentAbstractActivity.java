/*
 * Base activity for document screens: it keeps the document's positions in
 * listaPozycjaArrayAdaper, reprices them in the background and runs a discount negotiator on its
 * third tab. onCreate loads the negotiator parameters and the impulsy group patterns from database
 * params and from the client or its Kliento record. createTab3View binds the negotiator widgets,
 * and the negotiator methods then read and write them. A typed extra discount is clamped and
 * weighed against impulsy value and papierosy margin; on akcja5 clients a switch between zero and
 * nonzero triggers RecountPozAsyncTask, which refreshes the list, recountTotal and the negotiator
 * view. The class also decides whether a client may get payment terms, and runs a collection
 * dialog chain that logs events and can open a settlement e-mail.
 */
package pl.veltanex.mobile.abstractActivities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import pl.veltanex.mobile.KlientInfoActivity;
import pl.veltanex.mobile.R;
import pl.veltanex.mobile.TowarySelectActivity;
import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.DokDatabaseHelper;
import pl.veltanex.mobile.db.adapters.ListaDokPozArrayAdapter;
import pl.veltanex.mobile.db.entities.GenericPozycja;
import pl.veltanex.mobile.db.entities.Klient;
import pl.veltanex.mobile.db.entities.Kliento;
import pl.veltanex.mobile.db.entities.PodpowiedzCS;
import pl.veltanex.mobile.db.helpers.DokumentSelectHelper;
import pl.veltanex.mobile.db.helpers.KlientSelectHelper;
import pl.veltanex.mobile.db.helpers.KlientoSelectHelper;
import pl.veltanex.mobile.db.helpers.NaleznosciHelper;
import pl.veltanex.mobile.db.helpers.TowarSelectHelper;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.KeyboardOpener;
import pl.veltanex.mobile.tools.KontrolaMarzyTool;
import pl.veltanex.mobile.tools.conv.NumberUtil;
import pl.veltanex.mobile.tools.conv.StringUtil;
import pl.veltanex.mobile.tools.docs.DokPozHelper;
import pl.veltanex.mobile.tools.docs.NaglowekWartosci;
import pl.veltanex.mobile.tools.docs.SpinnerItem;
import pl.veltanex.mobile.tools.docs.ZamPozHelper;

/**
 * Klasa bazowa dokumentow
 */
public abstract class DokumentAbstractActivity extends SwipeTabActivity {

    /**
     * Request code that a subclass can use when it starts the product selection screen; it is not
     * read in this class.
     */
    protected static final int REQUEST_CODE_SELECT_TOW = 10;
    public static final String INTENT_DATA_POZYCJA_EXTRA = "pozycja";
    public static final String INTENT_DATA_PODPOWIEDZI_CS_EXTRA = "podpowiedzi";
    public static final String INTENT_DATA_LAST_FILTER_VALUE = "last_filter_value";

    /**
     * Request codes for activity results; REQUEST_NAL_CODE is the one openKli passes to
     * startActivityForResult.
     */
    protected static final int REQUEST_CODE_UID = 538;
    protected static final int REQUEST_NAL_CODE = 53910;
    protected final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    protected final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd, EEE");
    protected final GregorianCalendar gregorianCalendar = new GregorianCalendar();

    protected String currentTgp;
    protected ListaDokPozArrayAdapter listaPozycjaArrayAdaper;
    protected ArrayList<PodpowiedzCS> podpowiedziCS;
    protected TowarySelectActivity.FilterValue filterValue;

    /**
     * Stores podpowiedziCS under the key "podpowiedziCS", which onCreate reads back on recreation,
     * so both places must use the same key.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("podpowiedziCS", podpowiedziCS);
        super.onSaveInstanceState(outState);
    }

    /**
     * Fills negocjatorParams before delegating to the superclass. Client-specific values are taken
     * from the Kliento record when it has a nonzero getNegCmi, otherwise from the Klient, and
     * otherwise fall back to CM 1, multiplier 0 and base 99999. With those defaults the required
     * impulsy value is always 99999, because the upust term is multiplied by zero.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //params negocjatora
        negocjatorParams = new NegocjatorParams();

        DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);
        final String paramGrupyImpulsy = pl.veltanex.mobile.db.Params.getParamValue(dbHelper.getDB(), pl.veltanex.mobile.db.Params.GRUPY_IMPULSY, "");
        // split never returns null, so after onCreate the include and exclude pattern arrays are
        // non-null and the null checks in czyGrupaImpulsy only matter before onCreate.
        this.grupyImpulsy = paramGrupyImpulsy.split("_");
        final String paramGrupyImpulsyWykl = pl.veltanex.mobile.db.Params.getParamValue(dbHelper.getDB(), pl.veltanex.mobile.db.Params.GRUPY_WYKLUCZONE_IMPULSY, "");
        this.grupyImpulsyWykl = paramGrupyImpulsyWykl.split("_");
        negocjatorParams.setNegocjatorWylaczaAkcje5(pl.veltanex.mobile.db.Params.czyNegocjatorWylaczaPromo5(dbHelper.getDB()));
        negocjatorParams.setMaxProcent(pl.veltanex.mobile.db.Params.getParamValue(dbHelper.getDB(), pl.veltanex.mobile.db.Params.NEGOCJATOR_MAX_PROCENT, 3.0));
        negocjatorParams.setWspRent(pl.veltanex.mobile.db.Params.getParamValue(dbHelper.getDB(), pl.veltanex.mobile.db.Params.NEGOCJATOR_NOWY_RNT, 0.025));
        negocjatorParams.setBackMarzaPap(pl.veltanex.mobile.db.Params.getParamValue(dbHelper.getDB(), pl.veltanex.mobile.db.Params.NEGOCJATOR_NOWY_BMP, 0.007));
        negocjatorParams.setCashMarzaImp(pl.veltanex.mobile.db.Params.getParamValue(dbHelper.getDB(), pl.veltanex.mobile.db.Params.NEGOCJATOR_NOWY_CMI, 0.12));

        //negocjator - parametry
        Klient klient = KlientSelectHelper.getKlient(dbHelper.getDB(), getIdKli());
        // The Klient flag is set first; when an id_mio is present, the Kliento flag overrides it.
        negocjatorParams.setNowy(klient != null && "Y".equalsIgnoreCase(klient.getNegNowy()));

        Kliento kliento = null;
        if (getIdMio() > 0) {
            kliento = KlientoSelectHelper.getKlientoIdMio(dbHelper.getDB(), getIdMio());
            negocjatorParams.setNowy("Y".equalsIgnoreCase(kliento.getNegNowy()));
        }

        if (kliento != null && kliento.getNegCmi() != 0) {
            negocjatorParams.setCmImp(kliento.getNegCmi());
            negocjatorParams.setMnoznik(kliento.getNegMn());
            negocjatorParams.setBaza(kliento.getBazaD4G());
        } else if (klient != null && klient.getNegCmi() != 0) {
            negocjatorParams.setCmImp(klient.getNegCmi());
            negocjatorParams.setMnoznik(klient.getNegMn());
            negocjatorParams.setBaza(klient.getBazaD4G());
        } else {
            negocjatorParams.setCmImp(1);
            negocjatorParams.setMnoznik(0);
            negocjatorParams.setBaza(99999);
        }


        // podpowiedziCS is only restored when the activity is recreated; on a first start it keeps
        // whatever value it already holds.
        if (savedInstanceState != null) {
            podpowiedziCS = (ArrayList<PodpowiedzCS>) savedInstanceState.getSerializable("podpowiedziCS");
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Starts a background repricing of all positions with the current upustOczekiwanyNegocjator;
     * the list and totals update when the task finishes.
     */
    public void recountPoz() {
        new RecountPozAsyncTask().execute();
    }

    /**
     * data dokumentu: domyslnie dzis
     */
    protected int getDataDokumentu() {
        // Always today's date, converted to the integer form used by FormatUtil; it is called from
        // the recount task's background thread and passed to DokPozHelper.recountDokPoz.
        final Date date = new Date();
        gregorianCalendar.setTime(date);
        return FormatUtil.dateToInt(gregorianCalendar.getTime());
    }

    /**
     * zmienia wlasciwosc editowalnosci statusu negocjatora
     */
    protected void setNegocjatorEditable(boolean b) {
        // Disabling btnPrzelicz also switches negocjatorPrzyznanyUpust into its locked branch,
        // where the typed upust is passed through without any checks. The checkbox and the
        // extra-impulsy label are hidden whatever b is.
        editTextDodatkowyUpust.setEnabled(b);
        btnNegMinus.setEnabled(b);
        btnNegPlus.setEnabled(b);
        btnPrzelicz.setEnabled(b);
        checkBoxNegocjatorGotowka.setVisibility(View.GONE);
        textViewWartDodatkoweImpulsy.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Menu items are identified only by their titles, so the strings here must match those
        // compared in onOptionsItemSelected. "Kontrola marży" is added only when the
        // KONTROLA_MARZY param is set, and it defaults to true.
        final DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);
        boolean kontrola = pl.veltanex.mobile.db.Params.isParamValue(dbHelper.getDB(), pl.veltanex.mobile.db.Params.KONTROLA_MARZY, true);
        if (kontrola) {
            menu.add("Kontrola marży");
        }
        menu.add("Podsumowanie");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both menu actions work on the adapter's current positions. Returning true for every item
        // means the selection is consumed here even when the title matches neither action.
        if ("Kontrola marży".equals(item.getTitle())) {
            KontrolaMarzyTool.showKontrolaMarzy(this, listaPozycjaArrayAdaper.getArray(), getIdKli());
        }
        if ("Podsumowanie".equals(item.getTitle())) {
            KontrolaMarzyTool.showPodsumowanie(this, listaPozycjaArrayAdaper.getArray());
        }
        return true;
    }

    /**
     * oblicza wartosc pozycji kwalifikujaca do naliczenia impulsow
     */
    protected double liczImpulsy(ArrayList<GenericPozycja> pozycjaArray) {
        // Adds up the value of positions whose group matches at least one include pattern and no
        // exclude pattern. For example, a position with a matching group worth 120.50 adds 120.50,
        // but it adds nothing if an exclude pattern also matches its group.
        double result = 0.0d;
        for (GenericPozycja pozycja : pozycjaArray) {
            if (czyGrupaImpulsy(pozycja.getGrupa()) && !czyGrupaWykluczonaImpulsy(pozycja.getGrupa())) {
                result += pozycja.getWartosc();
            }
        }
        return result;
    }

    /**
     * oblicza wartosc pozycji papierosowych (z dodatkowym upustem) oraz ich koszt zakupu (cezakwr)
     */
    protected Pair<Double, Double> liczPapierosy(ArrayList<GenericPozycja> pozycjaArray, double upust) {
        // result sums the values of positions in the GRUPA_PAPIEROSOW list, recomputed with the
        // position's own upust plus the extra upust; for example, own 2 and extra 1 are priced at
        // 3. result2 sums the product's cezakwr times ilosc from the database.
        double result = 0.0d;
        double result2 = 0.0d;
        final DatabaseHelper Db = DatabaseHelper.getInstance(this);
        for (GenericPozycja pozycja : pozycjaArray) {
            if (pl.veltanex.mobile.db.Params.isOnList(Db.getDB(), pl.veltanex.mobile.db.Params.GRUPA_PAPIEROSOW, pozycja.getGrupa(), true)) {
                result += ZamPozHelper.getWartPoz(pozycja.getIlosc(), pozycja.getCena(), pozycja.getUpust() + upust, pozycja.getVat()).getWartosc();
                //cezakwr
                try {
                    // If the product lookup or its cezakwr throws, only the cost sum skips that
                    // position; its value was already added above.
                    result2 += TowarSelectHelper.getTowar(DatabaseHelper.getInstance(this).getDB(), pozycja.getIdTow()).getCezakwr() * pozycja.getIlosc();
                } catch (Exception e) {
                }
            }
        }
        return new Pair<Double, Double>(result, result2);
    }

    /**
     * zwraca wartosc i cezakwr ze wszystkich pozycji
     */
    protected Pair<Double, Double> liczWartoscZakup() {
        // Unlike liczPapierosy, this covers every position, uses only each position's own upust
        // and takes cezakwr from the position itself rather than from the product table.
        double result = 0.0d;
        double result2 = 0.0d;
        for (GenericPozycja pozycja : listaPozycjaArrayAdaper.getArray()) {
            result += ZamPozHelper.getWartPoz(pozycja.getIlosc(), pozycja.getCena(), pozycja.getUpust(), pozycja.getVat()).getWartosc();
            //cezakwr
            try {
                result2 += pozycja.getCezakwr() * pozycja.getIlosc();
            } catch (Exception e) {
            }
        }
        return new Pair<Double, Double>(result, result2);
    }

    private String[] grupyImpulsy;
    private String[] grupyImpulsyWykl;

    /**
     * Last clamped extra upust from the negotiator field; RecountPozAsyncTask passes it to
     * DokPozHelper.recountDokPoz, so it must be set before the task starts.
     */
    private double upustOczekiwanyNegocjator = 0.0d;

    /**
     * Reprices the positions with a modal indeterminate progress dialog: it reads the inputs and
     * recounts on a background thread, then replaces the adapter contents on the UI thread.
     */
    class RecountPozAsyncTask extends AsyncTask<Void, Void, ArrayList<GenericPozycja>> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // Failures while showing the dialog are ignored, so the recount still runs; the
            // dismiss in onPostExecute is guarded the same way.
            try {
                progressDialog = new ProgressDialog(pl.veltanex.mobile.abstractActivities.DokumentAbstractActivity.this);
                progressDialog.setMessage("Przeliczanie cen...");
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
                progressDialog.show();
            } catch (Exception e) {

            }

            super.onPreExecute();
        }

        @Override
        protected ArrayList<GenericPozycja> doInBackground(Void... voids) {
            pl.veltanex.mobile.abstractActivities.DokumentAbstractActivity a = pl.veltanex.mobile.abstractActivities.DokumentAbstractActivity.this;
            // The adapter's array and the subclass getters are read on the background thread; the
            // recounted list that is returned is what onPostExecute puts into the adapter.
            ArrayList<GenericPozycja> array = pl.veltanex.mobile.abstractActivities.DokumentAbstractActivity.this.listaPozycjaArrayAdaper.getArray();
            String tgp = getTGP();
            long idKli = getIdKli();
            long idMio = getIdMio();
            String magazyn = getMagazyn();
            int dataDokumentu = getDataDokumentu();

            return DokPozHelper.recountDokPoz(a, array, tgp, idKli, idMio, magazyn, dataDokumentu, getUpustOczekiwanyNegocjator());
        }

        @Override
        protected void onPostExecute(ArrayList<GenericPozycja> result) {

            //zaktualizuj widok
            pl.veltanex.mobile.abstractActivities.DokumentAbstractActivity.this.listaPozycjaArrayAdaper.clear();
            // The adapter is cleared and refilled with the recounted positions, and only then are
            // totals and the negotiator view recomputed, because both read the adapter's array.
            pl.veltanex.mobile.abstractActivities.DokumentAbstractActivity.this.listaPozycjaArrayAdaper.addToArray(result);
            pl.veltanex.mobile.abstractActivities.DokumentAbstractActivity.this.listaPozycjaArrayAdaper.notifyDataSetChanged();
            recountTotal();

            //negocjator
            negocjatorPrzyznanyUpust();

            try {
                progressDialog.dismiss();
            } catch (Exception e) {

            }

            super.onPostExecute(result);
        }
    }

    /**
     * Negotiator widgets are assigned only in createTab3View, so the negotiator methods and
     * setNegocjatorEditable rely on that method having run first.
     */
    private EditText editTextWartImpulsy;
    private EditText editTextWartPapierosy;
    private EditText editTextDodatkowyUpust;
    private Button btnPrzelicz;
    private Button btnNegMinus;
    private Button btnNegPlus;
    private CheckBox checkBoxNegocjatorGotowka;
    private TextView textViewWartDodatkoweImpulsy;
    private EditText editTextWartDodatkoweImpulsy;

    /**
     * symbol dokument
     */
    protected abstract String getDok();

    /**
     * Called when the collection reason list is cancelled.
     */
    protected abstract void infoNaleznosci();

    /**
     * Together with the negotiator's akcja5 param, this decides whether negocjatorPrzelicz
     * reprices the positions when the extra upust is turned on or off.
     */
    protected abstract boolean isKlientAkcja5();

    private NegocjatorParams negocjatorParams = null;

    /**
     * Builds the negotiator tab, binds every negotiator widget field and wires the plus/minus and
     * recalculate buttons. The extra-impulsy field and label start invisible until
     * negocjatorPrzyznanyUpust decides to show them. The tab is wrapped in a ScrollView whose
     * touches go to gestureListener.
     */
    protected View createTab3View() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View tab3 = inflater.inflate(R.layout.dokument_negocjator, null);

        editTextWartImpulsy = (EditText) tab3.findViewById(R.id.dokument_negocjator_id_editText_wartosc_impulsy);
        editTextWartPapierosy = (EditText) tab3.findViewById(R.id.dokument_negocjator_id_editText_wartosc_papierosy);
        editTextDodatkowyUpust = (EditText) tab3.findViewById(R.id.dokument_negocjator_id_editText_dodatkowy_upust);
        editTextWartDodatkoweImpulsy=(EditText) tab3.findViewById(R.id.dokument_negocjator_id_editText_wartosc_dodatkowe_impulsy);
        textViewWartDodatkoweImpulsy =(TextView) tab3.findViewById(R.id.dokument_negocjator_id_textView_wartosc_dodatkowe_impulsy);
        checkBoxNegocjatorGotowka=(CheckBox)tab3.findViewById(R.id.dokument_negocjator_id_checkbox_platnosc_gotowka);

        btnPrzelicz = (Button) tab3.findViewById(R.id.dokument_negocjator_id_btnPrzelicz);
        btnPrzelicz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                negocjatorPrzelicz();
            }
        });
        btnNegMinus = (Button) tab3.findViewById(R.id.dokument_negocjator_id_button_minus);
        btnNegPlus = (Button) tab3.findViewById(R.id.dokument_negocjator_id_button_plus);
        btnNegMinus.setOnClickListener(negocjatorPlusMinusOnClickListener);
        btnNegPlus.setOnClickListener(negocjatorPlusMinusOnClickListener);

        //ukryj impulsy
        editTextWartDodatkoweImpulsy.setVisibility(View.INVISIBLE);
        textViewWartDodatkoweImpulsy.setVisibility(View.INVISIBLE);

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(tab3);
        scrollView.setOnTouchListener(gestureListener);

        return scrollView;
    }

    protected double getUpustOczekiwanyNegocjator() {
        return upustOczekiwanyNegocjator;
    }

    /**
     * negocjator glowny
     */
    protected double negocjatorPrzelicz() {
        //prace wstepne: standard
        if ("P".equals(getDok())) {
            editTextWartDodatkoweImpulsy.setVisibility(View.INVISIBLE);
            textViewWartDodatkoweImpulsy.setVisibility(View.INVISIBLE);
            checkBoxNegocjatorGotowka.setVisibility(View.GONE);
            checkBoxNegocjatorGotowka.setChecked(false);
            editTextDodatkowyUpust.setText(FormatUtil.doubleToCash(0.0d));
            return 0.0;
        }

        //1. negocjator
        final double upustNegocjatora = negocjatorPrzyznanyUpust();

        //2. wylaczanie akcji5 (wylacz jesli klientAkcja5 i w paramsach wylaczenie akcji5)
        final double wpisanyUpust = getWpisanyUpustNegocjator(99.9d);
        final boolean negocjatorWylaczaAkcje5 = negocjatorParams.isNegocjatorWylaczaAkcje5();
        if (isKlientAkcja5() && negocjatorWylaczaAkcje5) {
            // && binds tighter than ||, so positions are repriced only when the expected upust
            // switches between zero and nonzero. For example, 0 to 2 triggers a recount, but 2 to
            // 3 does not. The field is updated before execute because the task reads it.
            if (upustOczekiwanyNegocjator != 0.0d && wpisanyUpust == 0.0d || upustOczekiwanyNegocjator == 0.0d && wpisanyUpust != 0.0d) {
                upustOczekiwanyNegocjator = wpisanyUpust;
                new RecountPozAsyncTask().execute();
            }
        }

        //3. zapamietanie oczekiwanego upustu
        upustOczekiwanyNegocjator = wpisanyUpust;

        return upustNegocjatora;
    }

    /**
     * wylicza upust przyznany przez negocjator i aktualizuje widok negocjatora
     */
    private double negocjatorPrzyznanyUpust() {
        // Works out the upust the negotiator would grant and updates the tab's labels, colours and
        // checkbox. It returns 0 for "P", the typed value when negotiation is locked, and 0 when
        // the typed value is 0. Otherwise it compares the required impulsy E with the actual
        // impulsy A and the papierosy margin with the PROG1 and PROG2 params.
        double upust = 0.0d;

        if ("P".equals(getDok())) {
            upust = 0.0d;
        } else {

            final ArrayList<GenericPozycja> pozycje = listaPozycjaArrayAdaper.getArray();
            final double upustWpisany = getWpisanyUpustNegocjator(negocjatorParams.getMaxProcent());

            //A. Wartosc impulsow
            final double impulsyA = NumberUtil.round(liczImpulsy(pozycje), 2);

            //B. Wartosc papierosow uwzgledniajac dodatkowy upust, C. ich koszt zakupu
            final Pair<Double, Double> papierosy = liczPapierosy(pozycje, upustWpisany);
            final double papierosyB = NumberUtil.round(papierosy.first, 2);
            final double papierosyC = NumberUtil.round(papierosy.second, 2);

            //marza na papierosach = (B - C) / B
            final double upustZnizkaProcent = (papierosyB != 0.0d) ? NumberUtil.round((papierosyB - papierosyC) / papierosyB, 4) : 0.0d;

            //prezentacja ekranu
            editTextWartImpulsy.setText(FormatUtil.doubleToCash(impulsyA) + " zł");
            editTextWartPapierosy.setText(FormatUtil.doubleToCash(papierosyB) + " zł");

            // btnPrzelicz is disabled only through setNegocjatorEditable(false); in that state the
            // typed upust is granted unchanged.
            if (!btnPrzelicz.isEnabled()) {
                //blokada negocjacji
                editTextWartDodatkoweImpulsy.setVisibility(View.INVISIBLE);
                textViewWartDodatkoweImpulsy.setVisibility(View.INVISIBLE);
                checkBoxNegocjatorGotowka.setVisibility(View.GONE);
                upust = upustWpisany;
            } else if (upustWpisany == 0.0d) {
                //wyzeruj, blokada przyznawania upustu
                editTextWartDodatkoweImpulsy.setVisibility(View.INVISIBLE);
                textViewWartDodatkoweImpulsy.setVisibility(View.INVISIBLE);
                checkBoxNegocjatorGotowka.setVisibility(View.GONE);
                upust = 0.0d;
            } else {
                //negocjuj: wymagane impulsy = papierosy * upust * mnoznik / CM + baza
                final double impulsyF = NumberUtil.round(upustWpisany / 100.0d, 4); //upust / 100
                // Required impulsy E = B × upust/100 × mnoznik / CM + baza. For example, B 1000,
                // upust 2 (F 0.02), mnoznik 5, CM 2 and baza 100 give 1000 × 0.02 × 5 / 2 + 100 =
                // 150.00.
                double impulsyE = NumberUtil.round(papierosyB * impulsyF * negocjatorParams.getMnoznik() / negocjatorParams.getCmImp() + negocjatorParams.getBaza(), 2);

                if (negocjatorParams.isNowy()) {
                    //result = max(y, z)
                    final double impulsyQ = NumberUtil.round(papierosyB - papierosyC, 2);
                    double impulsyW = NumberUtil.round(negocjatorParams.getBackMarzaPap() * papierosyB, 2);
                    // For isNowy clients, the requirement is raised to at least z = (rnt·B − (Q +
                    // W)) / (cmi − rnt). With the default params (rnt 0.025, bmp 0.007, cmi 0.12),
                    // B 1000 and C 950 give Q 50, W 7 and z = (25 − 57) / 0.095 = −336.84, so E
                    // stays as it is.
                    final double backMarzaImp = NumberUtil.round((negocjatorParams.getWspRent() * papierosyB - (impulsyQ + impulsyW)) / (negocjatorParams.getCashMarzaImp() - negocjatorParams.getWspRent()), 2);
                    Log.i("neg", "z: " + backMarzaImp);
                    Log.i("neg", "y: " + impulsyE);
                    impulsyE = Math.max(impulsyE, backMarzaImp);
                    Log.i("neg", "ostateczne: " + impulsyE);
                }

                //info zachecajace
                textViewWartDodatkoweImpulsy.setVisibility(View.VISIBLE);
                // The negated comparison sends a NaN requirement into the surcharge branch as
                // well. In that branch no upust is granted and the shortfall E − A is shown, for
                // example 150.00 − 120.00 = 30.00 zł.
                if (!(impulsyE <= impulsyA)) {
                    //jest do doplaty
                    textViewWartDodatkoweImpulsy.setText(
                            "Kup impulsy za dodatkowe:"
                    );
                    textViewWartDodatkoweImpulsy.setTextColor(getResources().getColor(R.color.delikatny_czerwony));
                    editTextWartDodatkoweImpulsy.setText(FormatUtil.doubleToCash(NumberUtil.round(impulsyE - impulsyA, 2)) + " zł");
                    editTextWartDodatkoweImpulsy.setVisibility(View.VISIBLE);
                    checkBoxNegocjatorGotowka.setChecked(false);
                    checkBoxNegocjatorGotowka.setVisibility(View.GONE);
                    upust = 0.0d;
                } else {
                    //negocjacja marzy
                    final DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);
                    // When the margin reaches PROG1 (default 0.0), the typed upust is granted
                    // outright. With the 0.05 example and the default thresholds, this branch is
                    // taken.
                    if(upustZnizkaProcent>=pl.veltanex.mobile.db.Params.getParamValue(dbHelper.getDB(), pl.veltanex.mobile.db.Params.NEGOCJATOR_PROG1, 0.0d)){
                        upust = upustWpisany;
                        textViewWartDodatkoweImpulsy.setText(
                            "Upust zostanie przyznany !\n" +
                            "Marża: " + FormatUtil.doubleToProc2dec(upustZnizkaProcent)
                        );
                        textViewWartDodatkoweImpulsy.setTextColor(getResources().getColor(R.color.zielony));
                        editTextWartDodatkoweImpulsy.setText(FormatUtil.doubleToCash(0.0d));
                        editTextWartDodatkoweImpulsy.setVisibility(View.GONE);
                        checkBoxNegocjatorGotowka.setVisibility(View.GONE);
                        checkBoxNegocjatorGotowka.setChecked(false);
                    }
                    //niska/srednia
                    else {
                        // When the margin is above PROG2 (default −0.01) but below PROG1, the cash
                        // checkbox is shown and the upust is granted only while it is ticked; any
                        // margin at or below PROG2 grants nothing.
                        if(upustZnizkaProcent>pl.veltanex.mobile.db.Params.getParamValue(dbHelper.getDB(), pl.veltanex.mobile.db.Params.NEGOCJATOR_PROG2, -0.01d)){
                            textViewWartDodatkoweImpulsy.setText("Marża: " + FormatUtil.doubleToProc2dec(upustZnizkaProcent) + ".\nUpust tylko przy płatności gotówką!");
                            textViewWartDodatkoweImpulsy.setTextColor(getResources().getColor(R.color.delikatny_czerwony));
                            editTextWartDodatkoweImpulsy.setText(FormatUtil.doubleToCash(0.0d));
                            editTextWartDodatkoweImpulsy.setVisibility(View.GONE);
                            checkBoxNegocjatorGotowka.setVisibility(View.VISIBLE);
                            upust = (!checkBoxNegocjatorGotowka.isChecked())?0.0:upustWpisany;
                        }
                        else
                        {
                            upust = 0.0d;
                            textViewWartDodatkoweImpulsy.setText("Marża: " + FormatUtil.doubleToProc2dec(upustZnizkaProcent) + " zbyt niska.\nUpust nie będzie przyznany !");
                            textViewWartDodatkoweImpulsy.setTextColor(getResources().getColor(R.color.delikatny_czerwony));
                            editTextWartDodatkoweImpulsy.setText(FormatUtil.doubleToCash(0.0d));
                            editTextWartDodatkoweImpulsy.setVisibility(View.GONE);
                            checkBoxNegocjatorGotowka.setVisibility(View.GONE);
                            checkBoxNegocjatorGotowka.setChecked(false);
                        }
                    }
                }
            }
        }
        return upust;
    }

    /**
     * Reads the field capped at 99.9 instead of maxProcent; it has the same side effect of
     * rewriting the field with the clamped value.
     */
    protected double getWpisanyUpustNegocjator() {
        return getWpisanyUpustNegocjator(99.9d);
    }

    protected void zerujUpustNegocjator(){
        editTextDodatkowyUpust.setText(FormatUtil.doubleToCash(0.0d));
    }

    protected void wpiszUpustNegocjator(double upustDwf) {
        editTextDodatkowyUpust.setText(FormatUtil.doubleToCash(upustDwf));
    }

    /**
     * Parses the field, accepting a decimal comma, and clamps it to [0, maxOdd]. It forces 0 for
     * "P" and writes the result back, so every read also normalises the displayed text. Text that
     * cannot be parsed counts as 0. For example, "3,5" with maxOdd 3.0 returns 3.0 and shows 3.0
     * formatted.
     */
    private double getWpisanyUpustNegocjator(double maxOdd) {
        Editable editable = editTextDodatkowyUpust.getText();
        if (editable != null) {
            double tmpUpust = 0.0d;
            try {
                tmpUpust = Double.parseDouble(editTextDodatkowyUpust.getText().toString().replace(",", "."));
            } catch (Exception e) {
                //do nothing
            }
            if (tmpUpust > maxOdd) {
                tmpUpust = maxOdd;
            }
            if (tmpUpust < 0.0d) {
                tmpUpust = 0.0d;
            }
            if ("P".equals(getDok())) {
                tmpUpust = 0.0d;
            }
            editTextDodatkowyUpust.setText(FormatUtil.doubleToCash(tmpUpust));
            return tmpUpust;
        }
        return 0.0d;
    }

    /**
     * Steps the extra upust by 0.1. Minus only acts at 0.1 or above, so the value never goes below
     * zero. The plus limit is checked before adding, so 2.95 with a maximum of 3.0 becomes 3.05
     * until a later read clamps it.
     */
    private View.OnClickListener negocjatorPlusMinusOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            double tmpUpust = 0.0d;
            final Editable editable = editTextDodatkowyUpust.getText();
            if (editable != null) {

                //pobierz wartosc z textEdit
                try {
                    // Text that cannot be parsed counts as 0, so plus then shows 0.1 and minus
                    // shows 0.
                    tmpUpust = Double.parseDouble(editTextDodatkowyUpust.getText().toString().replace(",", "."));
                } catch (Exception e) {
                    //do nothing
                }

                //wykonaj dzialanie
                if (view == btnNegMinus && tmpUpust >= 0.1d)
                    tmpUpust = tmpUpust - 0.1d;
                else if (view == btnNegPlus && tmpUpust < negocjatorParams.getMaxProcent())
                    tmpUpust = tmpUpust + 0.1d;
            }

            //zaktualizuj
            editTextDodatkowyUpust.setText(FormatUtil.doubleToCash(tmpUpust));
        }
    };

    /**
     * Patterns use '*' as a wildcard, which is turned into '%' for StringUtil.like; the first
     * match returns true.
     */
    public boolean czyGrupaImpulsy(String grupa) {
        if (grupyImpulsy == null) {
            return false;
        }
        for (String s : grupyImpulsy) {
            if (StringUtil.like(grupa, s.replace("*", "%"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same matching as czyGrupaImpulsy, but against the exclusion patterns; liczImpulsy drops a
     * group that matches here even if it is included.
     */
    public boolean czyGrupaWykluczonaImpulsy(String grupa) {
        if (grupyImpulsyWykl == null) {
            return false;
        }
        for (String s : grupyImpulsyWykl) {
            if (StringUtil.like(grupa, s.replace("*", "%"))) {
                return true;
            }
        }
        return false;
    }

    protected abstract long getIdKli();

    protected abstract long getIdMio();

    protected abstract String getTGP();

    protected abstract String getMagazyn();

    /**
     * nawiguj do kontrahenta
     */
    protected void openKli(boolean openNal, boolean openDzialania, int iloscDni) {
        //obsluga linku klienta

        Intent clientIntent = new Intent();
        clientIntent.setClass(this, KlientInfoActivity.class);
        clientIntent.putExtra("magazyn", getMagazyn());
        clientIntent.putExtra("id_kli", getIdKli());
        if (getIdMio() > 0) {
            clientIntent.putExtra("id_mio", getIdMio());
        }
        if (openNal) {
            clientIntent.putExtra("tab", "nal");
        }
        if (openDzialania && (iloscDni > 0)) {
            clientIntent.putExtra("dpt", iloscDni);
        }

        startActivityForResult(clientIntent, REQUEST_NAL_CODE);
    }

    /**
     * Checks in a fixed order and stops at the first one that decides the result. Clients with
     * symbol_o "MM" always pass. Next come the VAN_TYLKO_GOTOWKA param, the term block flag, a
     * zero term, the remaining limit, overdue receivables and overdue notes.
     */
    protected boolean isTerminDozwolony(final Klient klient, SQLiteDatabase db) {

        if (klient.getSymbol_o().equals("MM")) {
            return true;
        } else {
            if (pl.veltanex.mobile.db.Params.isParamValue(db, pl.veltanex.mobile.db.Params.VAN_TYLKO_GOTOWKA, false)) {
                return false;
            } else if (!klient.getBlokadat().equalsIgnoreCase("N")) {
                //blokada terminu
                return false;
            } else if (klient.getTermin() == 0) {
                //brak terminu
                return false;
            } else if (klient.getCurrentLimit() + klient.getSaldoOd() - DokumentSelectHelper.getKorektaSalda(db, klient.getIdKli()) <= 0.0) {
                //blokada braku limitu
                return false;
            } else if (!klient.getBlokadad().equals("Y") && NaleznosciHelper.isPrzeterminowanePow8dni(db, klient.getIdKli())) {
                //blokada monitu
                return false;

            } else if(pl.veltanex.mobile.db.Params.isParamValue(db, pl.veltanex.mobile.db.Params.NOTY_PRZETERMINOWANIE_BLOKUJA, false)){
                //blokada noty
                int dniNoty = 999;
                if(getKTermin()<=1 && "G".equals(getSposobZaplaty())){
                    dniNoty = pl.veltanex.mobile.db.Params.getParamValue(db, pl.veltanex.mobile.db.Params.NOTY_PRZETERMINOWANIE_BLOKUJA_GOTOWKA_DNI, 999);
                } else {
                    dniNoty = pl.veltanex.mobile.db.Params.getParamValue(db, pl.veltanex.mobile.db.Params.NOTY_PRZETERMINOWANIE_BLOKUJA_TERMIN_DNI, 999);
                }

                if(NaleznosciHelper.isPrzeterminowaneNoty(db, klient.getIdKli(), dniNoty)){
                    Toast.makeText(this, "Blokada terminu NOTY!", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }

        return true;
    }

    protected abstract int getKTermin();

    protected abstract String getSposobZaplaty();

    /**
     * The checkbox is only left ticked in the mid-margin branch of negocjatorPrzyznanyUpust; every
     * other branch unticks or hides it.
     */
    protected boolean isNegocjatorWymuszaGotowka0dni() {
        return checkBoxNegocjatorGotowka.isChecked();
    }

    @Override
    protected void onDestroy() {
        // The listener fields are cleared after the superclass teardown, so a callback that
        // arrives later finds them null.
        super.onDestroy();
        klientMioOnLongClickListener = null;
        negocjatorPlusMinusOnClickListener = null;
    }


    /**
     * A long press opens the client screen with no tab or days preset.
     */
    protected View.OnLongClickListener klientMioOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            openKli(false, false, 0);
            return true;
        }
    };

    /**
     * First step of the collection dialog chain, and it cannot be dismissed. TAK opens the client
     * screen with the given options; NIE moves on to ecsCzyUgoda with the same arguments.
     */
    protected void ecsCzyWplata(final boolean openNal, final boolean openDzialania, final int iloscDni) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setMessage("Czy klient realizuje wpłatę ?")
                .setTitle("Windykacja")
                .setCancelable(false)
                .setPositiveButton("TAK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        openKli(openNal, openDzialania, iloscDni);
                    }
                })
                .setNegativeButton("NIE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ecsCzyUgoda(openNal, openDzialania, iloscDni);
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    protected void ecsCzyUgoda(final boolean openNal, final boolean openDzialania, final int iloscDni) {
        // Stage from the overdue day count: 31 or more gives "D", 15–30 gives "C", and anything
        // lower gives "B". For example, 20 days gives "C".
        final String stageStr = iloscDni >= 31 ? "D" : iloscDni >= 15 ? "C" : "B";

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setMessage("Czy klient chce podpisać ugodę ?")
                .setTitle("Ugoda")
                .setCancelable(false)
                .setNegativeButton("Nie", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        listaOdpowiedzi(stageStr, iloscDni);
                    }
                })
                .setPositiveButton("Tak", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                        //zapisz zdarzenie
                        DokDatabaseHelper.saveEvent(
                                DokumentAbstractActivity.this,
                                "ecs_windykacja",
                                getIdKli() + "|"
                                        + stageStr + "|"
                                        + iloscDni + "|"
                                        + "3" + "|" //id odpowiedzi
                                        + "klient wyraził chęć podpisania ugody"
                                        + "|" + System.currentTimeMillis()
                        );

                        //generuj e-mail z formularzem ugody
                        final DatabaseHelper db = DatabaseHelper.getInstance(DokumentAbstractActivity.this);
                        final Klient klient = KlientSelectHelper.getKlient(db.getDB(), getIdKli());

                        // A mailto SENDTO intent leaves the choice of mail app to the user; the
                        // subject carries the client's name, kU5 and NIP, and the body is a fixed
                        // template for the settlement terms.
                        final Intent alarmSound = new Intent(Intent.ACTION_SENDTO,
                                Uri.fromParts(
                                        "mailto", "windykacja@dystrybutor.example", null));
                        alarmSound.putExtra(Intent.EXTRA_SUBJECT, "Ugoda z klientem: " + klient.getNazwisko() + " " + klient.getkU5() + " " + klient.getNip());

                        String text =
                                "Witam,\n\n" +
                                        "Proszę o przygotowanie ugody z klientem na warunkach:\n\n" +
                                        "Opcja 1 - Ugoda w systemie nadpłat:\n" +
                                        " 1. Wpłata tygodniowa (nie mniej niż 10% salda):\n" +
                                        " 2. Dostawa pomniejszona (co najmniej 20%) o:\n\n" +
                                        "Opcja 2 - Ugoda w systemie rat:\n" +
                                        " 1. Ilość rat tygodniowych:\n" +
                                        " 2. Kwota raty:\n";

                        alarmSound.putExtra(Intent.EXTRA_TEXT, text);
                        // Extra CC recipients come from a parameter string split on ';'. A value
                        // of five characters or fewer adds no CC.
                        String adresyString = pl.veltanex.mobile.db.Params.getParamValue(db.getDB(), 10001L, "");
                        if (adresyString != null && adresyString.length() > 5) {
                            alarmSound.putExtra(Intent.EXTRA_CC, adresyString.split(";"));
                        }
                        startActivity(Intent.createChooser(alarmSound, "Mail dot. ugody"));
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows the reasons for not paying. Picking one saves an ecs_windykacja event whose code is
     * the index plus 4, so the six items map to codes 4–9. Cancelling the list calls
     * infoNaleznosci.
     */
    protected void listaOdpowiedzi(final String stageStr, final int iloscDni) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Wskaż powód:");
        final List<String> listItems = new ArrayList<String>();
        listItems.add("Otrzymałem potwierdzenie przelewu na kwotę: ...");
        listItems.add("Płatność gotówką w ciągu 3 dni lub przy najbliższej dostawie");
        listItems.add("Płatność przelewem w ciągu trzech dni");
        listItems.add("Klient zgłosił reklamację dot. należności");
        listItems.add("Klient zaproponował inne rozwiązanie dot. należności");
        listItems.add("Klient odmawia spłaty zadłużenia");
        final String[] listItemsArray = listItems.toArray(new String[0]);
        builder.setItems(listItemsArray, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int item) {
                final String info = listItems.get(item);
                final int itemCode = item + 4;

                //wymagaj kwoty
                if (item==0){
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(DokumentAbstractActivity.this);
                    builder2.setTitle("Podaj kwotę:");
                    builder2.setCancelable(false);
                    final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View kwotaLayout = inflater.inflate(R.layout.kwota, null);
                    final EditText editTextKwota = ((EditText) kwotaLayout.findViewById(R.id.editTextKwota));
                    builder2.setView(kwotaLayout);

                    //action
                    builder2.setPositiveButton("Zatwierdź", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            dialog.dismiss();

                            final String kwotaText = editTextKwota.getText().toString();
                            String kwotaStr = "---";
                            try {
                                // An amount that cannot be parsed is recorded as "---". Any other
                                // amount appears both in the message text and as an extra trailing
                                // field.
                                final double kwotaDbl = Double.parseDouble(kwotaText.replace(',', '.'));
                                kwotaStr = FormatUtil.doubleToCash(kwotaDbl);
                            } catch (final Exception ex) {
                                //do nothing
                            }

                            //zapisz zdarzenie
                            DokDatabaseHelper.saveEvent(
                                DokumentAbstractActivity.this,
                                "ecs_windykacja",
                                getIdKli() + "|"
                                        + stageStr + "|"
                                        + iloscDni + "|"
                                        + itemCode + "|"
                                        + "Otrzymałem potwierdzenie przelewu na kwotę: " + kwotaStr
                                        + "|" + System.currentTimeMillis()
                                        + (kwotaStr.length() > 0?"|"+kwotaStr:"")
                            );
                        }
                    });

                    builder2.setNegativeButton("Anuluj", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            dialog.dismiss();
                            listaOdpowiedzi(stageStr, iloscDni);
                        }
                    });

                    final AlertDialog d = builder2.create();

                    // requestFocus after show fires this listener, which forces the soft keyboard
                    // open on the amount dialog; the dismiss listener closes it again.
                    editTextKwota.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean b) {
                            if (b) {
                                d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                            }
                        }
                    });

                    d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            KeyboardOpener.closeKeyboard(DokumentAbstractActivity.this);
                        }
                    });

                    d.show();
                    editTextKwota.requestFocus();
                    return;
                }

                //zapisz zdarzenie
                DokDatabaseHelper.saveEvent(
                        DokumentAbstractActivity.this,
                        "ecs_windykacja",
                        getIdKli() + "|"
                                + stageStr + "|"
                                + iloscDni + "|"
                                + itemCode + "|"
                                + info
                                + "|" + System.currentTimeMillis()
                );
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
     * Linear search by SpinnerItem symbol. A null or unmatched symbol returns 0, so the first
     * entry is the fallback selection.
     */
    public int getDokSpinnerIdx(Spinner dokSpinner, String dok) {
        final int count = dokSpinner.getCount();
        for (int i = 0; i < count; i++) {
            SpinnerItem spinnerItem = (SpinnerItem) dokSpinner.getItemAtPosition(i);
            String symbol = spinnerItem.getSymbol();
            if (dok != null && dok.equals(symbol)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Called after every recount so the subclass can refresh its header totals from the adapter's
     * positions.
     */
    protected abstract NaglowekWartosci recountTotal();
}
