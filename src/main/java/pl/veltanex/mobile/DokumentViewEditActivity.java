/*
 * Shows a stored document in four tabs (Nagłówek, Pozycje, Negocjator, Podsumowanie) and lets the
 * user change it when its state allows. onCreate loads the document, klient, klimag and kliento
 * records, decides once whether editing is allowed, and builds every tab view before fillData
 * fills them, so later code expects all widgets to exist. The positions live in a list adapter
 * built from clone() of the stored positions. TowarySelectActivity, the AddDokPozycjaDialog and
 * the UID screen return their changes through onActivityResult and onPozycjaDialogClosed.
 * recountTotal recomputes the totals from the adapter whenever asked, and saving checks the result
 * and rewrites the whole document in one transaction.
 */
package pl.veltanex.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import me.piruin.quickaction.ActionItem;
import me.piruin.quickaction.QuickAction;

import org.acra.ACRA;

import pl.veltanex.mobile.abstractActivities.DokumentAbstractActivity;
import pl.veltanex.mobile.db.DokDatabaseHelper;
import pl.veltanex.mobile.db.adapters.ListaDokPozArrayAdapter;
import pl.veltanex.mobile.db.adapters.SpinnerListingArrayAdapter;
import pl.veltanex.mobile.db.entities.Dokument;
import pl.veltanex.mobile.db.entities.GenericPozycja;
import pl.veltanex.mobile.db.entities.Klient;
import pl.veltanex.mobile.db.entities.KlientTerm;
import pl.veltanex.mobile.db.entities.Kliento;
import pl.veltanex.mobile.db.entities.Klimag;
import pl.veltanex.mobile.db.entities.Listing;
import pl.veltanex.mobile.db.helpers.DokumentSelectHelper;
import pl.veltanex.mobile.db.helpers.KlientSelectHelper;
import pl.veltanex.mobile.db.helpers.KlientoSelectHelper;
import pl.veltanex.mobile.db.helpers.ListingSelectHelper;
import pl.veltanex.mobile.db.helpers.MagazSelectHelper;
import pl.veltanex.mobile.db.helpers.MarzaSelectHelper;
import pl.veltanex.mobile.db.helpers.PodpowiedzCsSelectHelper;
import pl.veltanex.mobile.db.helpers.TatHelper;
import pl.veltanex.mobile.db.helpers.TowarSelectHelper;
import pl.veltanex.mobile.db.helpers.UserSelectHelper;
import pl.veltanex.mobile.gui.AddDokPozycjaDialog;
import pl.veltanex.mobile.gui.AddPozycjaDialogCloseCallback;
import pl.veltanex.mobile.gui.CenaUpust;
import pl.veltanex.mobile.gui.TabHostHelper;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.KontrolaMarzyTool;
import pl.veltanex.mobile.tools.conv.NumberUtil;
import pl.veltanex.mobile.tools.conv.StringUtil;
import pl.veltanex.mobile.tools.docs.DokPozHelper;
import pl.veltanex.mobile.tools.docs.NaglowekWartosci;
import pl.veltanex.mobile.tools.docs.PodliczanieVAT;
import pl.veltanex.mobile.tools.docs.PriceDiscountFinder;
import pl.veltanex.mobile.tools.docs.PriceDiscountFinderStan;
import pl.veltanex.mobile.tools.docs.SpinnerItem;

/**
 * Implements the tab listener and the item-dialog callback; members used here but not declared,
 * such as negocjatorPrzelicz, gregorianCalendar, podpowiedziCS, currentTgp and the request codes,
 * come from DokumentAbstractActivity.
 */
public class DokumentViewEditActivity extends DokumentAbstractActivity implements TabHost.OnTabChangeListener,
        AddPozycjaDialogCloseCallback {

    /**
     * Holds the four tabs; onTabChanged runs the recalculation for a tab when the user switches to
     * it.
     */
    private TabHost tabHost;

    /**
     * Action ids of the popup shown on a tapped position row; the click listener set up in
     * onCreate switches on them.
     */
    final static private int ID_POZ_EDIT = 3001;
    final static private int ID_POZ_DEL = 3002;

    /**
     * Result code set together with a "docId" extra after a successful save; removeEmptyCorrInv
     * may later replace it with RESULT_CANCELED.
     */
    public static int RESULT_ZAPISANO = 745;

    /**
     * Decided once in onCreate. False disables the header and summary inputs and makes row taps
     * and the add listener return at once. recountTotal and getKlientTermin then read the stored
     * upust and termin instead of live input.
     */
    private boolean edytowalny = false;

    private Button buttonZapisz;
    private Button buttonAnuluj;
    private Button btnDodajPozycje;

    /**
     * Entries for spinnerDokument, built in fillData from the DOZW_DOK parameter, the document's
     * own symbol and getDocsSprz.
     */
    private ArrayList<SpinnerItem> docs;
    private Klient klient;
    private Kliento kliento;
    private Klimag klimag;
    /**
     * Row position and view of the last tapped position, written by the list click listener and
     * read when a popup action is chosen.
     */
    private int currentSelectedPozPosition;
    private View currentSelectedItemView;
    /**
     * Id from the "id_dok" extra; the save path removes this record before writing the edited
     * document.
     */
    private long idDok;

    private Spinner spinnerDokument;
    private Spinner spinnerPlatnosc;

    /**
     * Payment entries: index 0 is "G" and index 1 is "T". Code elsewhere refers to them only by
     * index, so this order must not change.
     */
    private ArrayList<SpinnerItem> spos;

    private TextView tvKlient;
    private TextView tvMiejsce;
    private ListView lv;
    private EditText editTextUwagi;

    private View tab1View;
    private View tab2View;
    private View tab3View;
    private View tab4View;

    private EditText editTextLiczbaPozycji;
    private EditText editTextWartoscNetto;
    private EditText editTextWartoscBrutto;
    private EditText editTextMarza;

    /**
     * Read from EDYCJA_UPUSTU; when true the summary upust is typed by hand, recomputed on each
     * keystroke and kept across recreation.
     */
    private boolean edycjaUpustu;

    private Dokument dok;
    private QuickAction mQuickActionPoz;
    private Spinner spinnerListingi;

    private Button buttonTat;

    private EditText editTextUpust;

    /**
     * Pattern for each row's second line, read from a parameter with "{0} / {1} / {2}" as the
     * default and passed to every list adapter created here.
     */
    private String secondLineFormat;

    /**
     * Read from EDYCJA_TERMINU; together with an allowed term it makes createTab1View show an
     * editable term field.
     */
    private boolean edycjaTerminu;

    /**
     * Read from PODGLAD_MARZY_TOTAL; when true createTab4View creates editTextMarza and
     * recountTotal fills it.
     */
    private boolean marzaTotal;

    /**
     * Groups of the KlientTerm entry whose days equal the document's term when that term differs
     * from the klient default. This value is passed to TowarySelectActivity, and a non-null value
     * makes getKlientTermin use dozwoloneGrupyT.
     */
    private String dozwoloneGrupy;

    /**
     * Amount the gross total may reach when the document has a term. It is derived in onCreate,
     * checked on save and handed to the picker and the item dialog.
     */
    private double dostepnyLimit;
    private int dozwoloneGrupyT;
    /**
     * Shared scratch value overwritten by getKlientTermin, setTerminPlatnosci and the term field's
     * watcher; use the return values of those methods rather than reading this field.
     */
    private int termin;
    /**
     * Kept from edycjaPozycji until onPozycjaDialogClosed, which reads the edited row index and
     * result from it and then clears it.
     */
    private AddDokPozycjaDialog addPozycjaDialog;

    /**
     * Helper opened in onCreate with both flags false and used for every lookup; saving opens a
     * second helper with the first flag true for its transaction.
     */
    private DokDatabaseHelper dbh;

    /**
     * Returns the prebuilt tab views by tag. The tags must match those used in onCreate; any other
     * tag gets null.
     */
    private TabHost.TabContentFactory tabFactory = new TabHost.TabContentFactory() {
        @Override
        public View createTabContent(String tag) {
            if (tag.equals("Tab1")) {
                return tab1View;
            } else if (tag.equals("Tab2")) {
                return tab2View;
            } else if (tag.equals("Tab3")) {
                return tab3View;
            } else if (tag.equals("Tab4")) {
                return tab4View;
            }
            return null;
        }
    };
    private LinearLayout linearLayoutEdycjaTerminu;
    private EditText editTextTerminPlatnosci;
    private TextView tvTerminPlatnosci;
    /**
     * Listing id chosen in spinnerListingi, -1 when nothing is selected; sent to
     * TowarySelectActivity with each add request.
     */
    private long currentListing = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Without an id there is nothing to load, so the activity finishes before opening the
        // database.
        idDok = this.getIntent().getLongExtra("id_dok", -1);
        if (idDok == -1) {
            this.finish();
            return;
        }
        // Start time, used only to log how long the database reads below take.
        long save = System.currentTimeMillis();
        dbh= new DokDatabaseHelper(this, false, false);

        ActionItem itemEdit = new ActionItem(ID_POZ_EDIT, "Zmień", R.drawable.pencil);
        ActionItem itemDelete = new ActionItem(ID_POZ_DEL, "Usuń", R.drawable.trash_can);
        mQuickActionPoz = new QuickAction(this);
        mQuickActionPoz.addActionItem(itemEdit);
        mQuickActionPoz.addActionItem(itemDelete);

        // setup the action item click listener
        mQuickActionPoz.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

            @Override
            public void onItemClick(ActionItem item) {
                onItemClick(item.getActionId());
            }

            // Edit opens the item dialog and delete animates the row out; both act on the row
            // recorded by the last list tap.
            public void onItemClick(int actionId) {
                switch (actionId) {
                    case ID_POZ_EDIT:
                        edycjaPozycji(DokumentViewEditActivity.this.currentSelectedPozPosition);
                        break;
                    case ID_POZ_DEL:
                        usunieciePozycji(DokumentViewEditActivity.this.currentSelectedPozPosition,
                                DokumentViewEditActivity.this.currentSelectedItemView);
                        break;
                }
            }
        });

        dok = DokumentSelectHelper.getDokument(dbh.getDB(),idDok);

        // Every position must refer to a towar present in the database; the first missing one
        // shows a toast and finishes the activity. Any exception here is swallowed, including the
        // one a null position list would cause.
        try {
            Iterator<GenericPozycja> iterator = dok.getPozycje().iterator();
            while (iterator.hasNext()) {
                GenericPozycja pozycja = iterator.next();
                if (TowarSelectHelper.getTowar(dbh.getDB(), pozycja.getIdTow()) == null) {
                    Toast.makeText(this, "Brak towaru " + pozycja.getIdTow() + " w bazie danych !", Toast.LENGTH_LONG).show();
                    this.finish();
                    break;
                }
            }
        } catch (Exception e1) {
        }

        // Parameters read once: the row format, whether the term and upust may be edited, and
        // whether the marza total is shown.
        secondLineFormat = pl.veltanex.mobile.db.Params.getParamValue(dbh.getDB(), pl.veltanex.mobile.db.Params.TOWAR_FORMAT_DRUGIEJ_LINII, "{0} / {1} / {2}");
        this.edycjaTerminu = pl.veltanex.mobile.db.Params.isParamValue(dbh.getDB(), pl.veltanex.mobile.db.Params.EDYCJA_TERMINU, false);
        this.edycjaUpustu = pl.veltanex.mobile.db.Params.isParamValue(dbh.getDB(), pl.veltanex.mobile.db.Params.EDYCJA_UPUSTU, false);
        this.marzaTotal = pl.veltanex.mobile.db.Params.isParamValue(dbh.getDB(), pl.veltanex.mobile.db.Params.PODGLAD_MARZY_TOTAL, false);
        klient = KlientSelectHelper.getKlient(dbh.getDB(),dok.getIdKli());

        // When the document's term differs from the klient default, the KlientTerm entries are
        // searched for one with the same days. Example: klient termin 14, document termin 30 and
        // an entry for 30 give dozwoloneGrupyT 30 plus that entry's groups. Failures are only
        // logged.
        try {
            List<KlientTerm> klientTerm = KlientSelectHelper.getKlientTerm(dbh.getDB(), dok.getIdKli());
            if (dok.getTermin() > 0 && dok.getTermin() != klient.getTermin()) {
                Iterator<KlientTerm> iterator = klientTerm.iterator();
                while (iterator.hasNext()) {
                    KlientTerm next = iterator.next();
                    if (next.getTermin() == dok.getTermin()) {
                        dozwoloneGrupy = next.getGrupy();
                        dozwoloneGrupyT = next.getTermin();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("terminy", "", e);
        }

        // The magazyn's getMagKlimag value and farm flag choose which klimag record applies; a
        // null klimag later makes the document read-only.
        boolean magFarm = MagazSelectHelper.isMagFarm(dbh.getDB(), dok.getMagazyn());
        String magKlimag = MagazSelectHelper.getMagaz(dbh.getDB(), dok.getMagazyn()).getMagKlimag();
        klimag = KlientSelectHelper.getKlimag(dbh.getDB(), dok.getIdKli(), magKlimag, magFarm);
        // kliento is loaded only for a positive idMio; otherwise it stays null and fillData uses
        // the document's label.
        if ((dok.getIdMio() != null) && (dok.getIdMio() > 0))
            kliento = KlientoSelectHelper.getKlientoIdMio(dbh.getDB(), dok.getIdMio());

        // Editing starts allowed unless the document is sent or fiscal, or printed while its
        // symbol is not "P". It is then withdrawn when klient or klimag is missing, or when
        // getkAml is not "N" on a non-correction.
        edytowalny = !(dok.isWyslane() || dok.isFiskalny())
                && !(dok.isWydruk() && !dok.getDok().equals("P"));
        if (edytowalny == true) {
            if ((klient == null) || (klimag == null)) {
                edytowalny = false;
            } else if (!"N".equals(klient.getkAml()) && !(dok.isKorekta())) {
                edytowalny = false;
            }
        }

        // Further blocks: dbh.isKor returning true for this id, and, for a correction, dbh.isKorKw
        // true for its source id or the symbol "Z".
        if (dbh.isKor(dok.getId()) == true)
            edytowalny = false;

        if (dok.isKorekta() == true) {
            long korDokId = dok.getKorDokId();
            if (dbh.isKorKw(korDokId) || "Z".equals(dok.getDok())) {
                edytowalny = false;
            }
        }
        // Hints are loaded only when editing is allowed, because the picker that uses them opens
        // only then.
        if (edytowalny == true) {
            podpowiedziCS = PodpowiedzCsSelectHelper.getPodpowiedziCS(dbh.getDB());
        }

        // Limit is getCurrentLimit plus getSaldoOd minus getKorektaSalda, rounded to two places,
        // then the document's net and VAT are added. Example: 1000 + 200 - 50 = 1150, and with 300
        // net and 69 VAT the limit becomes 1519.
        if (klient != null) {
            dostepnyLimit = NumberUtil.round(klient.getCurrentLimit() + klient.getSaldoOd()
                    - DokumentSelectHelper.getKorektaSalda(dbh.getDB(), klient.getIdKli()), 2);

            dostepnyLimit += 0;
            // the document's own value is already counted in the balance
            dostepnyLimit += (dok.getWartZl() + dok.getWartVat());

            // A correction gets a very large limit, so the save-time limit check does not stop it.
            if (dok.isKorekta()) {
                dostepnyLimit = 999999999.0;
            }
        }

        long timeDiff = System.currentTimeMillis() - save;
        Log.i("czytanie db", "CZAS:  " + timeDiff);

        // The tab views are built before fillData, which writes into widgets of all four tabs, and
        // before addTab, because tabFactory only returns views that already exist.
        this.setContentView(R.layout.dokument);
        super.onCreate(savedInstanceState);
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setOnTabChangedListener(this);
        tab1View = createTab1View();
        tab2View = createTab2View();
        tab3View = createTab3View();
        tab4View = createTab4View();

        fillData();

        tabHost.addTab(tabHost.newTabSpec("Tab1").setIndicator("Nagłówek").setContent(tabFactory));
        tabHost.addTab(tabHost.newTabSpec("Tab2").setIndicator("Pozycje").setContent(tabFactory));
        tabHost.addTab(tabHost.newTabSpec("Tab3").setIndicator("Negocjator").setContent(tabFactory));
        tabHost.addTab(tabHost.newTabSpec("Tab4").setIndicator("Podsumowanie").setContent(tabFactory));
        TabHostHelper.styleTab(tabHost);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Rebuilds the adapter from the saved list, replacing the one createTab2View built from
        // the stored positions, so unsaved changes survive recreation.
        listaPozycjaArrayAdaper = new ListaDokPozArrayAdapter(this, secondLineFormat,
                (ArrayList<GenericPozycja>) savedInstanceState.getSerializable("listaPozycji"));
        lv.setAdapter(listaPozycjaArrayAdaper);
        setTerminPlatnosci();
        editTextUwagi.setText(savedInstanceState.getString("uwagi"));
        // currentTgp is null while the base class restores view state, so a selection listener
        // that runs then only records the group and does not ask to reprice; the saved value is
        // put back afterwards.
        currentTgp = null;
        super.onRestoreInstanceState(savedInstanceState);
        currentTgp = savedInstanceState.getString("currentTGP");
        // The typed upust is restored only when it can be edited; otherwise recountTotal computes
        // it.
        if (edycjaUpustu && edytowalny)
            editTextUpust.setText(savedInstanceState.getString("upu-z-reki"));
        this.spinnerListingi.setSelection(savedInstanceState.getInt("spinner_listingi_position"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the unsaved list, price group, typed upust, notes and listing position under the
        // keys onRestoreInstanceState reads.
        outState.putSerializable("listaPozycji", listaPozycjaArrayAdaper.getArray());
        outState.putString("currentTGP", currentTgp);
        if (edycjaUpustu) {
            String tUpust = editTextUpust.getText().toString();
            outState.putString("upu-z-reki", tUpust);
        }
        if (editTextUwagi.getText() != null) {
            outState.putString("uwagi", editTextUwagi.getText().toString());
        }
        outState.putInt("spinner_listingi_position", this.spinnerListingi.getSelectedItemPosition());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Only an editable document with rows asks before leaving; confirming also lets
        // removeEmptyCorrInv drop an all-zero correction.
        if (listaPozycjaArrayAdaper.getCount() > 0 && edytowalny) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(
                    "Wyjście bez zapisu spowoduje utracenie wprowadzonych danych\nCzy na pewno chcesz wyjść ?")
                    .setTitle("Uwaga !").setCancelable(false).setNegativeButton("Zostaje",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();

                        }
                    }).setPositiveButton("Tak, wychodze.", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {
                    DokumentViewEditActivity.this.removeEmptyCorrInv();
                    dialog.dismiss();
                    DokumentViewEditActivity.super.onBackPressed();
                }
            });
            builder.create().show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Deletes a correction whose rows all have zero quantity. It must not be corrected, printed
     * (except symbol "P"), sent or fiscal, and dbh.isOstatni must return true for its magazyn,
     * symbol, year and number. The result then becomes RESULT_CANCELED with docId -1. Read-only
     * documents and non-corrections are left alone.
     */
    protected void removeEmptyCorrInv() {
        if (edytowalny == false) {
            return;
        }

        if (dok.isKorekta()) {
            boolean isEmpty = true;
            // One non-zero quantity is enough to keep the document; an empty list counts as empty.
            Iterator<GenericPozycja> iterator = listaPozycjaArrayAdaper.getArray().iterator();
            while (iterator.hasNext()) {
                GenericPozycja pozycja = iterator.next();
                if (pozycja.getIlosc() != 0) {
                    isEmpty = false;
                    break;
                }
            }

            long dokId = dok.getId();
            boolean isInLists = dbh.isKor(dokId) || (dok.isWydruk() && !dok.getDok().equals("P"))
                    || dok.isWyslane() || dok.isFiskalny();
            if (isInLists == false) {
                if (dbh.isOstatni(dok.getMagazyn(), dok.getDok(), dok.getRok(), dok.getDokNumer())) {
                    isInLists = false;
                } else {
                    isInLists = true;
                }
            }

            if (isEmpty == true && isInLists == false) {
                dbh.removeDok(dokId);
                DokumentSelectHelper.removeFromCache(dokId);
                Toast.makeText(this, "Usunięto zerową korektę.", Toast.LENGTH_SHORT).show();
                Intent temp = new Intent();
                temp.putExtra("docId", -1L);
                this.setResult(Activity.RESULT_CANCELED, temp);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listener fields and the adapter's rows are dropped after the base class finishes;
        // nothing may use the adapter after this.
        podsumowanieButtonsOnClickListener = null;
        tydoChangeListener = null;
        dodajPozycjeListener = null;
        dok = null;
        listaPozycjaArrayAdaper.clear();
        listaPozycjaArrayAdaper = null;
    }

    @Override
    protected int getKTermin() {
        return klient.getTermin();
    }

    /**
     * Returns the term in days used for pricing and the due date. When editable it starts from the
     * klient default, switches to dozwoloneGrupyT when onCreate found a matching entry, and drops
     * to 0 for payment position 0 or a term that is not allowed. Example: default 14, document 30
     * with an entry and "T" selected give 30; selecting "G" gives 0. Read-only documents keep
     * their stored term.
     */
    private int getKlientTermin() {
        if (edytowalny == true) {
            termin = klient.getTermin();
            if (dok.getTermin() > 0 && dok.getTermin() != klient.getTermin() && dozwoloneGrupy != null) {
                termin = dozwoloneGrupyT;
            }
            if (spinnerPlatnosc.getSelectedItemPosition() == 0) {
                termin = 0;
            }
            boolean dozwolonyTermin = isTerminDozwolony(klient);
            if (dozwolonyTermin == false) {
                termin = 0;
            }
        } else {
            termin = dok.getTermin();
        }

        return termin;
    }

    /**
     * A document with no klient is allowed a term only if it already has one. Corrections and "M"
     * documents are always allowed one, and the rest follow the base class rule.
     */
    protected boolean isTerminDozwolony(Klient klient2) {
        if (klient2 == null) {
            return dok.getTermin() > 0;
        }

        // MM lub korekta do faktury mogą mieć termin
        if (dok.isKorekta() || dok.getDok().equals("M"))
            return true;

        return super.isTerminDozwolony(klient, dbh.getDB());
    }

    /**
     * Recomputes the term, shows today plus that many days as the due date and returns the days.
     * Corrections and "M" start at 1. With the term field present, that value is replaced by the
     * typed number when the field is non-empty, the term is allowed and payment is not position 0;
     * otherwise by 0. Example: "21" with "T" shows the date 21 days ahead.
     */
    private int setTerminPlatnosci() {
        // The shared calendar is reset to now on every call, so repeated calls do not add days
        // twice.
        gregorianCalendar.setTime(new Date());
        termin = getKlientTermin();
        if (dok.isKorekta() || dok.getDok().equals("M")) {
            termin = 1;
        }
        // Without the term field the date is formatted with sdf and followed by the day count;
        // only this path keeps the forced 1 day.
        if (editTextTerminPlatnosci == null) {
            gregorianCalendar.add(GregorianCalendar.DATE, termin);
            tvTerminPlatnosci.setText("Termin płatności: " + sdf.format(gregorianCalendar.getTime()) + " (" + termin
                    + " dni)");
        } else {
            if (editTextTerminPlatnosci.getText() != null && editTextTerminPlatnosci.getText().toString() != null
                    && editTextTerminPlatnosci.getText().toString().length() != 0 && isTerminDozwolony(klient)
                    && spinnerPlatnosc.getSelectedItemPosition() != 0) {
                termin = Integer.parseInt(editTextTerminPlatnosci.getText().toString());
            } else {
                termin = 0;
            }
            gregorianCalendar.add(GregorianCalendar.DATE, termin);
            tvTerminPlatnosci.setText("Termin płatności: " + sdf2.format(gregorianCalendar.getTime()));
        }
        return termin;
    }

    @Override
    public void onTabChanged(String tabId) {
        // Opening Pozycje on an editable, empty document starts TowarySelectActivity at once;
        // Negocjator and Podsumowanie recompute when entered.
        if (!tabId.equals("Tab1")) {
            if (tabId.equals("Tab2")) {
                if (listaPozycjaArrayAdaper.getCount() == 0 && edytowalny) {
                    dodajPozycjeListener.onClick(null);
                }
            } else if (tabId.equals("Tab3")) {
                negocjatorPrzelicz();
            } else if (tabId.equals("Tab4")) {
                recountTotal();
            }
        }

        tabHost.postInvalidate();
        tabHost.invalidate();
    }

    @Override
    protected NaglowekWartosci recountTotal() {

        int count = listaPozycjaArrayAdaper.getCount();
        double upust = 0;
        // upust source: the stored value for read-only documents, the typed field in manual mode,
        // otherwise the klient rule for the current group and term. Typed text has its comma
        // replaced by a dot, so "2,5" gives 2.5; text that does not parse gives 0.
        if (edytowalny == false) {
            upust = dok.getUpust();
        } else {
            if (edycjaUpustu) {
                try {
                    upust = Double.parseDouble(editTextUpust.getText().toString().replace(",", "."));
                } catch (Exception e) {
                    upust = 0;
                }
            } else {
                upust = KlientSelectHelper.getUpust(klient, klimag, getTGP(), setTerminPlatnosci());
            }
        }

        NaglowekWartosci total;
        // Symbols "P" and "Z" are totalled from gross, the rest from net; negocjatorPrzelicz
        // supplies the negotiator's current value.
        if ("P".equals(getDok()) || "Z".equals(getDok())) {
            total = PodliczanieVAT.getWartosciNaglowkaOdBrutto(listaPozycjaArrayAdaper.getArray(), upust, negocjatorPrzelicz());
        } else {
            total = PodliczanieVAT.getWartosciNaglowkaOdNetto(listaPozycjaArrayAdaper.getArray(), upust, negocjatorPrzelicz());
        }
        editTextLiczbaPozycji.setText(Integer.toString(count));
        editTextWartoscNetto.setText(FormatUtil.doubleToCash(total.getWartoscSum()));
        // Gross is net plus VAT, rounded to two places.
        editTextWartoscBrutto.setText(FormatUtil.doubleToCash(NumberUtil.round(total.getWartoscSum() + total.getVatValueSum(), 2)));
        // The percentage is (first - second) / first from liczWartoscZakup, rounded to four places
        // and shown with the difference. Example: 200 and 150 give 0.25, shown as 25 % and 50. A
        // first value of 0 leaves 0 %.
        if (editTextMarza != null) {
            Pair<Double, Double> wartosci = liczWartoscZakup();
            double procentMarzy = 0;
            if (wartosci.first != 0.0) {
                procentMarzy = (wartosci.first - wartosci.second) / wartosci.first;
                procentMarzy = NumberUtil.round(procentMarzy, 4);
            }
            editTextMarza.setText(FormatUtil.doubleToCash(NumberUtil.round(procentMarzy * 100, 2)) + " %   "
                    + FormatUtil.doubleToCash(wartosci.first - wartosci.second) + " zł");
        }
        // The field is written only outside manual mode. Its TextWatcher exists only in manual
        // mode, so this write cannot call recountTotal again.
        if (edycjaUpustu == false) {
            editTextUpust.setText(FormatUtil.doubleToCash(upust));
        }
        try {
            // The UID button shows for non-"M" documents with Track&Trace or S/N rows; errors go
            // to ACRA silently.
            if (!"M".equals(dok.getDok()) && (TatHelper.isTat(dbh.getDB(), listaPozycjaArrayAdaper.getArray()) || TowarSelectHelper.isSn(
                    dbh.getDB(), listaPozycjaArrayAdaper.getArray(), dok.getDok()))) {
                buttonTat.setVisibility(View.VISIBLE);
            } else {
                buttonTat.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ACRA.getErrorReporter().handleSilentException(ex);
        }
        return total;
    }

    /**
     * Fills the header and summary from the loaded document and sets which controls are enabled.
     * It runs once from onCreate after all tab views exist. Later selections in it override
     * earlier ones, so the final state comes from the stored symbol and term.
     */
    private void fillData() {
        if (klient != null) {
            tvKlient.setText("Klient: " + klient.getNazwisko() + " (" + klient.getNip() + ")");
            if (dok.getTermin() > 0) {
                double wartZl = dok.getWartZl();
            }
        } else
            tvKlient.setText(dok.getKlientLabel());
        // The kliento line prefers the loaded record, falls back to the document's label, and is
        // hidden without an idMio.
        if ((dok.getIdMio() != null) && (dok.getIdMio() > 0)) {
            if (kliento != null) {
                tvMiejsce.setText("Miejsce: " + kliento.getNazwisko() + ", " + kliento.getUlica() + ", "
                        + kliento.getPna() + " " + kliento.getMiasto());
            } else {
                tvMiejsce.setText(dok.getMioLabel());
            }
        } else {
            tvMiejsce.setVisibility(View.INVISIBLE);
        }

        spinnerListingi.setEnabled(edytowalny);
        btnDodajPozycje.setEnabled(edytowalny);
        this.setNegocjatorEditable(edytowalny);

        docs = new ArrayList<>();
        // Entries "F" and "P" depend on DOZW_DOK, default "FPW".
        if (pl.veltanex.mobile.db.Params.getParamValue(dbh.getDB(), pl.veltanex.mobile.db.Params.DOZW_DOK, "FPW").contains("F"))
            docs.add(new SpinnerItem("F", "Faktura"));
        if (pl.veltanex.mobile.db.Params.getParamValue(dbh.getDB(), pl.veltanex.mobile.db.Params.DOZW_DOK, "FPW").contains("P"))
            docs.add(new SpinnerItem("P", "Paragon"));
        spos = new ArrayList<>();
        spos.add(new SpinnerItem("G", "Gotówka"));
        spos.add(new SpinnerItem("T", "Termin"));

        boolean wzOK = false;
        // "M" documents get the "M" entry. Because && binds tighter than ||, "W" is added either
        // for a klient with getWz "Y", an allowed term and "W" in DOZW_DOK, or whenever the
        // document itself is "W". wzOK records that an "M" or "W" entry exists.
        if (dok.getDok().equals("M")) {
            docs.add(new SpinnerItem("M", "MM"));
            wzOK = true;
        } else if (klient != null
                && (klient.getWz().equalsIgnoreCase("Y")
                && isTerminDozwolony(klient))
                && pl.veltanex.mobile.db.Params.getParamValue(dbh.getDB(), pl.veltanex.mobile.db.Params.DOZW_DOK, "FPW").contains("W") || dok.getDok().equals("W")) {
            docs.add(new SpinnerItem("W", "WZ"));
            wzOK = true;
        }

        if ("Z".equals(dok.getDok())) {
            docs.add(new SpinnerItem("Z", "Zwrot do paragonu"));
        } else if ("K".equals(dok.getDok())) {
            docs.add(new SpinnerItem("K", "Korekta faktury"));
        }

        // Extra entries from getDocsSprz come after the fixed ones.
        List<SpinnerItem> docsSprz = pl.veltanex.mobile.db.Params.getDocsSprz(dbh.getDB());
        docs.addAll(docsSprz);

        spinnerDokument.setAdapter(new ArrayAdapter<SpinnerItem>(this, R.layout.spinner_row,
                R.id.spinner_row_id_text, docs));
        // Payment entries can be disabled one at a time; areAllItemsEnabled returning false makes
        // the list check isEnabled row by row.
        spinnerPlatnosc.setAdapter(new ArrayAdapter<SpinnerItem>(this, R.layout.spinner_row,
                R.id.spinner_row_id_text, spos) {
            @Override
            public boolean isEnabled(int position) {
                SpinnerItem spinnerItem = this.getItem(position);
                return spinnerItem.isEnabled();
            }

            @Override
            public boolean areAllItemsEnabled() {
                return false;
            }
        });

        // Preselection by getSymbol_o: "<P>" picks "P" and leaves only "G", "WZ" and "MM" pick
        // their entry when wzOK, and "MM" also locks both spinners.
        if (klient != null && klient.getSymbol_o().equals("<P>")) {
            spinnerDokument.setSelection(getDokSpinnerIdx(spinnerDokument, "P"));
            this.spos.get(1).setEnabled(false);
            spinnerPlatnosc.setSelection(0);
        } else if ((klient != null) && (klient.getSymbol_o().equals("WZ")) && wzOK) {
            spinnerDokument.setSelection(getDokSpinnerIdx(spinnerDokument, "W"));
        } else if ((klient != null) && (klient.getSymbol_o().equals("MM")) && wzOK) {
            spinnerDokument.setSelection(getDokSpinnerIdx(spinnerDokument, "M"));
            spinnerDokument.setEnabled(false);
            spinnerPlatnosc.setEnabled(false);
        } else {
            spinnerDokument.setSelection(0);
        }

        if (klient != null) {
            // When the klient may not have a term, "T" is disabled and the term field is fixed at
            // "0" and made non-editable.
            boolean dozwolonyTermin = isTerminDozwolony(klient);
            if (!dozwolonyTermin) {
                this.spos.get(1).setEnabled(false);
                termin = 0;
                if (editTextTerminPlatnosci != null) {
                    editTextTerminPlatnosci.setText("0");
                    editTextTerminPlatnosci.setKeyListener(null);
                    editTextTerminPlatnosci.setFocusable(false);
                    editTextTerminPlatnosci.setFocusableInTouchMode(false);
                    editTextTerminPlatnosci.setClickable(false);
                }
            }
        }

        // Payment defaults to "T" only when it is enabled and the term is positive; the check on
        // the stored term below overrides this.
        if (spos.get(1).isEnabled() && setTerminPlatnosci() > 0) {
            spinnerPlatnosc.setSelection(1);
        } else {
            spinnerPlatnosc.setSelection(0);
        }

        spinnerDokument.setEnabled(false);

        // Read-only documents lose the header and summary inputs, including save and cancel.
        if (edytowalny == false) {
            spinnerDokument.setEnabled(false);
            spinnerPlatnosc.setEnabled(false);
            buttonAnuluj.setEnabled(false);
            buttonZapisz.setEnabled(false);
            if (buttonTat != null) {
                buttonTat.setEnabled(false);
            }
            editTextUwagi.setInputType(android.text.InputType.TYPE_NULL);
        }

        if (dok.getTermin() > 0) {
            spinnerPlatnosc.setSelection(1);
        } else {
            spinnerPlatnosc.setSelection(0);
        }

        // A correction keeps its payment, listing and set of rows; only existing rows can be
        // changed through the dialog.
        if (dok.isKorekta()) {
            spinnerPlatnosc.setEnabled(false);
            spinnerListingi.setEnabled(false);
            btnDodajPozycje.setEnabled(false);
        }

        // The term field shows the stored days before the due date is recomputed.
        if (editTextTerminPlatnosci != null) {
            editTextTerminPlatnosci.setText(Integer.toString(dok.getTermin()));
        }
        setTerminPlatnosci();

        // currentTgp is null while the stored symbol is selected, so the type listener only
        // records the group; afterwards it holds the loaded document's group as the baseline for
        // later repricing prompts.
        currentTgp = null;

        spinnerDokument.setSelection(0);
        // Selects the entry whose symbol equals the stored one, falling back to the first entry.
        for (int i = 0, count = spinnerDokument.getCount(); i < count; i++) {
            SpinnerItem temp = (SpinnerItem) spinnerDokument.getItemAtPosition(i);
            String symbol = temp.getSymbol();
            if (dok.getDok().equals(symbol)) {
                spinnerDokument.setSelection(i);
                break;
            }
        }

        editTextUwagi.setText(dok.getUwaga());
        // The negotiator and the typed upust start from the stored values before the totals are
        // computed.
        this.wpiszUpustNegocjator(dok.getProcentd());
        if (edycjaUpustu) {
            editTextUpust.setText(FormatUtil.doubleToCash(dok.getUpust()));
        }
        recountTotal();
        currentTgp = getTGP();
    }

    /**
     * Runs when the symbol changes. "P" forces "G" and disables "T"; any other symbol re-enables
     * "T" if the term is allowed. A new getTGP group with rows present offers to reprice the rows
     * through recountPoz, and the new group is recorded either way.
     */
    private AdapterView.OnItemSelectedListener tydoChangeListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            final SpinnerItem item = (SpinnerItem) parent.getItemAtPosition(position);
            if ("P".equals(item.getSymbol())) {
                spinnerPlatnosc.setSelection(0);
                spos.get(1).setEnabled(false);
                setTerminPlatnosci();
                negocjatorPrzelicz();
            }
            if (!"P".equals(item.getSymbol())) {
                if (klient != null) {
                    boolean dozwolonyTermin = isTerminDozwolony(klient);
                    if (dozwolonyTermin) {
                        spos.get(1).setEnabled(true);
                    }
                }
            }
            String tgp = getTGP();
            if (currentTgp == null) {
                currentTgp = tgp;
                return;
            }
            if (currentTgp.equals(tgp) == false && listaPozycjaArrayAdaper.getCount() > 0) {
                currentTgp = tgp;
                AlertDialog.Builder builder = new AlertDialog.Builder(DokumentViewEditActivity.this);
                builder.setMessage(
                        "Ceny na asortyment mogą być zależne od rodzaju dokumentu. Zmiana rodzaju dokumentu mogła spowodować, że ceny wprowadzonych pozycji są nieprawidłowe !\nCzy ponownie przeliczyć ceny ?")
                        .setCancelable(false).setNegativeButton("Nie", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("Tak", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        recountPoz();
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }

    };

    /**
     * Opens TowarySelectActivity with magazyn, klient, idMio, limit, listing and groups, plus
     * IntentParams holding the current rows, stored positions, totals and hints; the result
     * returns under REQUEST_CODE_SELECT_TOW.
     */
    private View.OnClickListener dodajPozycjeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (edytowalny == false)
                return;
            Intent intent = new Intent();
            intent.setClass(DokumentViewEditActivity.this, TowarySelectActivity.class);
            intent.putExtra("magazyn", dok.getMagazyn());
            intent.putExtra("id_kli", dok.getIdKli());
            if ((dok.getIdMio() != null) && (dok.getIdMio() > 0))
                intent.putExtra("id_mio", dok.getIdMio());
            intent.putExtra("dostepny_limit", dostepnyLimit);
            intent.putExtra("id_listing", currentListing);
            if (dozwoloneGrupy != null)
                intent.putExtra("dozwolone_grupy", dozwoloneGrupy);

            intent.putExtra("last_filter_value", filterValue);

            // Totals are recomputed so the picker gets the current net and gross.
            NaglowekWartosci payment = recountTotal();

            TowarySelectActivity.IntentParams params;
            params = new TowarySelectActivity.IntentParams(DokumentViewEditActivity.this.getTGP(), listaPozycjaArrayAdaper.getArray(),
                    dok.getPozycje(), getUpustOczekiwanyNegocjator(),
                    DokumentViewEditActivity.this.getDataDokumentu(), payment.getWartoscSum(),
                    NumberUtil.round(payment.getWartoscSum() + payment.getVatValueSum(), 2),
                    DokumentViewEditActivity.this.podpowiedziCS, "M".equals(getDok()),"P".equalsIgnoreCase(getDok()));

            intent.putExtra("IntentParams", params);

            startActivityForResult(intent, REQUEST_CODE_SELECT_TOW);
        }
    };

    /**
     * Opens the item dialog for the row at pos, filled with its price, upust and quantity. It also
     * passes the limit and the gross total without this row, e.g. 1230 minus 100 net and 23 VAT
     * gives 1107.
     */
    protected void edycjaPozycji(int pos) {
        final GenericPozycja pz = listaPozycjaArrayAdaper.getItem(pos);

        NaglowekWartosci naglowekWartosci = this.recountTotal();

        // Sums the quantities from dok.getPozycje(), the positions as loaded, not the adapter rows
        // being edited.
        double aktualnaWartoscPozycji = 0.0;
        if (this.dok != null) {
            ArrayList<GenericPozycja> listItem = this.dok.getPozycje();
            if (listItem != null) {
                for (int i = 0, size = listItem.size(); i < size; i++) {
                    GenericPozycja item = listItem.get(i);
                    if (item.getIdTow() == pz.getIdTow()) {
                        aktualnaWartoscPozycji += item.getIlosc();
                    }
                }
            }
        }

        addPozycjaDialog = new AddDokPozycjaDialog(DokumentViewEditActivity.this, pz.getIdTow(), this.dok.getIdKli(),
                this.dok.getIdMio(), this.dok.getMagazyn(), this.getTGP(), this.getDataDokumentu(), pz.getIlosc(),
                getUpustOczekiwanyNegocjator(), pz.getIdListing(), new CenaUpust(pz.getCena(), pz.getUpust()),
                dostepnyLimit, naglowekWartosci.getWartoscSum() + naglowekWartosci.getVatValueSum() - pz.getWartosc() - pz.getWartoscVat(),
                aktualnaWartoscPozycji, pz.getUwaga(), dok.isKorekta(), listaPozycjaArrayAdaper.getArray());

        // For a correction the dialog is told the quantity ileByloIlosc finds for this towar.
        if (dok.isKorekta()) {
            double ilosc = ileByloIlosc(dok, pz.getIdTow());
            addPozycjaDialog.setLabelKor(ilosc);
        }
        // The row index stays in the dialog so onPozycjaDialogClosed updates the same row.
        addPozycjaDialog.setEditListIdx(pos);
        addPozycjaDialog.getDialog().show();
    }

    /**
     * Slides the row out over 500 ms, then removes the item at pos; animation errors are only
     * logged and the removal still runs.
     */
    protected void usunieciePozycji(final int pos, View vw) {
        try {
            Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
            anim.setDuration(500);
            vw.startAnimation(anim);
        } catch (Exception e) {
            Log.e("Dok", "anim", e);
        }

        // remove the item once the slide-out animation has finished
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                GenericPozycja deletePz = listaPozycjaArrayAdaper.getItem(pos);
                listaPozycjaArrayAdaper.remove(deletePz);
                listaPozycjaArrayAdaper.notifyDataSetChanged();
            }
        }, 500);
    }

    /**
     * Builds the adapter's list from clone() of each stored position, so row edits go to the
     * clones; przeliczMarze then runs on them.
     */
    private ArrayList<GenericPozycja> klonujListaPozycji(ArrayList<GenericPozycja> pozs) {
        ArrayList<GenericPozycja> nowa = new ArrayList<>(pozs.size());
        Iterator<GenericPozycja> iterator = pozs.iterator();
        while (iterator.hasNext()) {
            GenericPozycja pozycja = iterator.next();
            GenericPozycja nPz = (GenericPozycja) pozycja.clone();
            nowa.add(nPz);
        }
        przeliczMarze(dbh.getDB(), dok.getMagazyn(), nowa);
        return nowa;
    }

    /**
     * Runs only when isMobCen is true. Rows with a PriceDiscountFinderStan get marza (wartosc /
     * ilosc - cezakwr) * ilosc, e.g. 120, 4 and 20 give (30 - 20) * 4 = 40. A zero ilosc makes
     * this double arithmetic give NaN. Exceptions are printed and ignored.
     */
    private void przeliczMarze(SQLiteDatabase db, String getMagazyn, ArrayList<GenericPozycja> nowa) {
        try {
            if (UserSelectHelper.isMobCen(dbh.getDB())) {
                PriceDiscountFinder pdf = new PriceDiscountFinder(this);
                for (GenericPozycja poz : nowa) {
                    PriceDiscountFinderStan stan = pdf.getStan(dbh.getDB(), poz.getIdTow(), getMagazyn);
                    TowarSelectHelper.getTowar(dbh.getDB(), poz.getIdTow());
                    if (stan != null) {
                        poz.setMarza((poz.getWartosc() / poz.getIlosc() - poz.getCezakwr()) * poz.getIlosc());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the Pozycje tab: listing spinner, add button and the position list.
     */
    protected View createTab2View() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.dokument_pozycje, null);

        lv = (ListView) view.findViewById(R.id.list);
        lv.setOnTouchListener(gestureListener);

        spinnerListingi = (Spinner) view.findViewById(R.id.dokument_pozycje_id_spinnerListingi);
        spinnerListingi.setPrompt("Wybierz listing");
        spinnerListingi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selection sets currentListing for the next picker call.
                currentListing = ((Listing) spinnerListingi.getItemAtPosition(position)).getListingId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                currentListing = -1;
            }
        });

        // Listings and each one's klient flag are read off the main thread; onPostExecute sets the
        // adapter and selects the last listing.
        new AsyncTask<Void, Void, Void>() {
            private ArrayList<Listing> listingi;

            @Override
            protected Void doInBackground(Void... params) {
                listingi = ListingSelectHelper.getListingi(dbh.getDB());
                for (Listing listing : listingi) {
                    listing.setAkcjaKliZrealizowana(
                            ListingSelectHelper.isAkcjaKliZrealizowana(dbh.getDB(), listing.getListingId(),
                                    getIdKli(), getIdMio()));
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                spinnerListingi.setAdapter(new SpinnerListingArrayAdapter(DokumentViewEditActivity.this, listingi));
                spinnerListingi.setSelection(listingi.size() - 1);

                super.onPostExecute(result);
            }
        }.execute();

        btnDodajPozycje = (Button) view.findViewById(R.id.dokument_pozycje_id_button_dodaj_pozycje);
        btnDodajPozycje.setOnClickListener(dodajPozycjeListener);

        View empty = view.findViewById(R.id.empty);

        // A null stored list gives an empty adapter.
        ArrayList<GenericPozycja> pozycjas = this.dok.getPozycje() == null ? new ArrayList<GenericPozycja>()
                : klonujListaPozycji(this.dok.getPozycje());
        listaPozycjaArrayAdaper = new ListaDokPozArrayAdapter(this, secondLineFormat, pozycjas);

        lv.setAdapter(listaPozycjaArrayAdaper);
        lv.setEmptyView(empty);
        // Taps do nothing when read-only. A correction row opens the edit dialog directly; other
        // rows show the edit and delete popup.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                if (edytowalny == false)
                    return;
                currentSelectedPozPosition = position;
                currentSelectedItemView = view;

                if (dok.isKorekta()) {
                    edycjaPozycji(currentSelectedPozPosition);
                } else {
                    mQuickActionPoz.show(view);
                }
            }
        });

        return view;
    }

    /**
     * Builds the Nagłówek tab and wires the type and payment listeners.
     */
    private View createTab1View() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.dokument_naglowek, null);
        tvKlient = (TextView) view.findViewById(R.id.dokument_naglowek_id_textView_klient);
        tvMiejsce = (TextView) view.findViewById(R.id.dokument_naglowek_id_textView_miejsce);

        spinnerDokument = (Spinner) view.findViewById(R.id.dokument_naglowek_id_spinner_dokument);
        spinnerDokument.setOnItemSelectedListener(tydoChangeListener);
        spinnerPlatnosc = (Spinner) view.findViewById(R.id.dokument_naglowek_id_spinner_platnosc);
        spinnerPlatnosc.setOnItemSelectedListener(plantChangeListener);

        tvTerminPlatnosci = (TextView) view.findViewById(R.id.dokument_naglowek_id_textView_termin_platnosci);

        // The term field exists only with an allowed term and edycjaTerminu; otherwise
        // editTextTerminPlatnosci stays null and setTerminPlatnosci uses the fixed-days path.
        if (isTerminDozwolony(klient) && edycjaTerminu) {
            this.editTextTerminPlatnosci = (EditText) view
                    .findViewById(R.id.dokument_naglowek_id_editText_termin_platnosci);
            this.editTextTerminPlatnosci.clearFocus();

            editTextTerminPlatnosci.setEnabled(edytowalny);
            if (edytowalny == false) {
                editTextTerminPlatnosci.setFocusable(false);
                editTextTerminPlatnosci.setFocusableInTouchMode(false);
            }

            // Each non-empty edit recomputes the due date; an empty field leaves the last date
            // shown.
            editTextTerminPlatnosci.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    if (s != null && s.toString() != null && !s.toString().equals("")) {
                        termin = Integer.parseInt(s.toString());
                        setTerminPlatnosci();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

            });
            this.linearLayoutEdycjaTerminu = (LinearLayout) view
                    .findViewById(R.id.dokument_naglowek_id_linearLayout_edycja_terminu);
            this.linearLayoutEdycjaTerminu.setVisibility(View.VISIBLE);
        }

        tvKlient.setOnLongClickListener(klientMioOnLongClickListener);
        tvMiejsce.setOnLongClickListener(klientMioOnLongClickListener);

        // The SAP code lines show only when a code is set; any exception, including one from a
        // null klient, leaves them hidden.
        try {
            TextView textView_klient_sap = (TextView) view.findViewById(R.id.dokument_naglowek_id_textView_klient_sap);
            if (StringUtil.notNullnotEmpty(klient.getKodSap())) {
                textView_klient_sap.setVisibility(View.VISIBLE);
                textView_klient_sap.setText("Kod SAP Płatnika: " + klient.getKodSap());
            }
            TextView textView_miejsce_sap = (TextView) view
                    .findViewById(R.id.dokument_naglowek_id_textView_miejsce_sap);
            if (kliento != null && StringUtil.notNullnotEmpty(kliento.getKodSap())) {
                textView_miejsce_sap.setVisibility(View.VISIBLE);
                textView_miejsce_sap.setText("Kod SAP Odbiorcy: " + kliento.getKodSap());
            }
        } catch (Exception ex) {
        }

        // Wrapped in a ScrollView that also takes the base class gesture listener.
        ScrollView scrollView = new ScrollView(this);

        scrollView.addView(view);
        scrollView.setOnTouchListener(DokumentViewEditActivity.this.gestureListener);

        return scrollView;
    }

    /**
     * Builds the Podsumowanie tab.
     */
    private View createTab4View() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.dokument_podsumowanie, null);

        editTextLiczbaPozycji = (EditText) view
                .findViewById(R.id.dokument_podsumowanie_id_editText_liczba_pozycji);
        editTextUpust = (EditText) view.findViewById(R.id.dokument_podsumowanie_id_editText_upust);
        buttonTat = (Button) view.findViewById(R.id.buttonTaT);
        // DigitsKeyListener(true, true) accepts a sign and a decimal point; each change recomputes
        // the totals.
        if (edycjaUpustu) {
            editTextUpust.setKeyListener(new DigitsKeyListener(true, true));
            editTextUpust.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    recountTotal();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

            });
        }
        editTextWartoscNetto = (EditText) view.findViewById(R.id.dokument_podsumowanie_id_editText_wartosc_netto);
        editTextWartoscBrutto = (EditText) view
                .findViewById(R.id.dokument_podsumowanie_id_editText_wartosc_brutto);
        // Without marzaTotal, editTextMarza stays null and recountTotal skips that row.
        if (marzaTotal) {
            LinearLayout linearLayout = (LinearLayout) view
                    .findViewById(R.id.dokument_podsumowanie_id_linearlayout_marza);
            linearLayout.setVisibility(View.VISIBLE);
            editTextMarza = (EditText) view.findViewById(R.id.dokument_podsumowanie_id_editText_marza);
        }

        editTextUwagi = (EditText) view.findViewById(R.id.dokument_podsumowanie_id_editText_uwagi);
        buttonZapisz = (Button) view.findViewById(R.id.dokument_podsumowanie_id_button_zapisz);
        buttonAnuluj = (Button) view.findViewById(R.id.dokument_podsumowanie_id_button_anuluj);

        buttonZapisz.setOnClickListener(podsumowanieButtonsOnClickListener);
        buttonAnuluj.setOnClickListener(podsumowanieButtonsOnClickListener);

        // Opens ListaPozycjeUidActivity with the Track&Trace and S/N rows; the result returns
        // under REQUEST_CODE_UID.
        if (buttonTat != null) {
            buttonTat.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent();
                        intent.setClass(DokumentViewEditActivity.this, ListaPozycjeUidActivity.class);
                        intent.putExtra("poz", (Serializable) TowarSelectHelper.getTatAndSnPoz(dbh.getDB(),
                                listaPozycjaArrayAdaper.getArray(), dok.getDok()));
                        startActivityForResult(intent, REQUEST_CODE_UID);
                    } catch (Exception ex) {
                    }
                }
            });
        }

        ScrollView scrollView = new ScrollView(this);

        scrollView.addView(view);
        scrollView.setOnTouchListener(DokumentViewEditActivity.this.gestureListener);

        return scrollView;
    }

    /**
     * Cancel asks first when rows exist. Save runs its checks in order and stops at the first
     * failure: the "P" gross limit, the limit for a term, the negotiator condition, rows present,
     * Track&Trace, S/N and marza control. Only then are the header fields set, the upust spread
     * over the rows and the document rewritten.
     */
    private View.OnClickListener podsumowanieButtonsOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view == buttonAnuluj) {
                if (listaPozycjaArrayAdaper.getCount() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DokumentViewEditActivity.this);
                    builder.setMessage(
                            "Wyjście bez zapisu spowoduje utracenie wprowadzonych danych\nCzy na pewno chcesz wyjść ?")
                            .setTitle("Uwaga !").setCancelable(false).setNegativeButton("Zostaje",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    })
                            .setPositiveButton("Tak, wychodze.", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    removeEmptyCorrInv();
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                    builder.create().show();
                } else {
                    finish();
                }
            }
            if (view == buttonZapisz) {

                final NaglowekWartosci recountTotal = recountTotal();
                try {
                    // Applies only to "P" with PARAGON_MAX_WART above 0.01; gross is rounded to
                    // two places before comparing, and an exception skips the check.
                    double maxPozWart = pl.veltanex.mobile.db.Params.getParamValue(dbh.getDB(), pl.veltanex.mobile.db.Params.PARAGON_MAX_WART, 0.0);
                    if ("P".equalsIgnoreCase(getDok())
                            && maxPozWart > 0.01
                            && NumberUtil.round(recountTotal.getWartoscSum() + recountTotal.getVatValueSum(), 2) > maxPozWart) {
                        String komunikat = "Jeden paragon nie może przekroczyć wartości brutto: " + FormatUtil.doubleToCash(maxPozWart)
                                + " zł.\nProszę o zmniejszenie wartości paragonu.";
                        AlertDialog.Builder builder = new AlertDialog.Builder(DokumentViewEditActivity.this);
                        builder.setMessage(komunikat)
                                .setTitle("Wartość paragonu").setCancelable(false)
                                .setPositiveButton("Zamknij", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                        return;
                    }
                } catch (Exception e) {
                }

                // With a term above 0, a gross above dostepnyLimit blocks saving.
                int terminPlat = setTerminPlatnosci();
                if (terminPlat > 0 && dostepnyLimit < recountTotal.getWartoscSum() + recountTotal.getVatValueSum()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DokumentViewEditActivity.this);
                    builder.setMessage(
                            "Przekroczona dozwoloną wartość dokumentu na termin.\nZmniejsz wartość lub zmień dokument na gotówkowy.")
                            .setTitle("Przekroczono limit !").setCancelable(false).setPositiveButton("Zamknij",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                    buttonZapisz.setEnabled(true);
                    return;
                }

                double upust = negocjatorPrzelicz();
                double negocjatorUpust = getWpisanyUpustNegocjator();

                // A typed negotiator value whose condition yields 0 lets the user fix the document
                // or go on. Going on zeroes it and calls this listener again, so every check runs
                // again.
                if (upust == 0.0 && negocjatorUpust > 0.0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DokumentViewEditActivity.this);
                    builder.setMessage("Nie spełniono warunku przyznania upustu z negocjatora.\nCo teraz ?")
                            .setTitle("Negocjator").setCancelable(false).setNegativeButton("Poprawiam dokument",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton("Bez upustu", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            zerujUpustNegocjator();
                            podsumowanieButtonsOnClickListener.onClick(buttonZapisz);
                        }
                    });
                    builder.create().show();
                    return;
                }

                // An empty document cannot be saved; the user may stay or leave without saving.
                if (listaPozycjaArrayAdaper.getCount() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DokumentViewEditActivity.this);
                    builder.setMessage("Dokument nie ma pozycji, więc nie można go zapisać. \nCo teraz ?")
                            .setTitle("Niepoprawny dokument").setCancelable(false)
                            .setNegativeButton("Poprawiam", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton("Wychodzę", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            DokumentViewEditActivity.super.onBackPressed();
                        }
                    });
                    builder.create().show();
                    return;
                }

                // The checks and the save use the adapter's own list, which also becomes the
                // document's position list.
                ArrayList<GenericPozycja> pozycjaArrayList = listaPozycjaArrayAdaper.getArray();
                if (!TatHelper.isTatOk(dbh.getDB(), pozycjaArrayList, getDok())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DokumentViewEditActivity.this);
                    builder.setMessage("Błąd walidacji dokumentu Track&Trace.\nZeskanuj UID zgodnie z ilościami na pozycjach dokumentu.")
                            .setTitle("Trace & Trace").setCancelable(false).setPositiveButton("Zamknij",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                    buttonZapisz.setEnabled(true);
                    return;
                }

                if (!TowarSelectHelper.isSnOk(dbh.getDB(), pozycjaArrayList, getDok())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DokumentViewEditActivity.this);
                    builder.setMessage("Błąd walidacji dokumentu z S/N.\nZeskanuj S/N zgodnie z ilościami na pozycjach dokumentu.")
                            .setTitle("Ewidencja S/N").setCancelable(false).setPositiveButton("Zamknij",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                    buttonZapisz.setEnabled(true);
                    return;
                }

                boolean isMarzaOk = MarzaSelectHelper.isMarzaOk(dbh.getDB(), getIdKli(), pozycjaArrayList);
                // Corrections skip the marza control.
                if (!dok.isKorekta()) {
                    if (!isMarzaOk) {
                        KontrolaMarzyTool.showKontrolaMarzy(DokumentViewEditActivity.this, pozycjaArrayList, getIdKli());
                        return;
                    }
                }

                // The value returned by negocjatorPrzelicz above is stored on the header.
                dok.setProcentd(upust);

                // When isNegocjatorWymuszaGotowka0dni is true, the header gets "G" and 0 days
                // regardless of the spinners.
                if (DokumentViewEditActivity.this.isNegocjatorWymuszaGotowka0dni()) {
                    dok.setSposobZaplaty("G");
                    dok.setTermin(0);
                } else {
                    dok.setSposobZaplaty(getSposobZaplaty());
                    dok.setTermin(setTerminPlatnosci());
                }

                if (editTextUwagi.getText() != null) {
                    dok.setUwaga(DokumentViewEditActivity.this.editTextUwagi.getText().toString());
                } else {
                    dok.setUwaga("");
                }

                // Recomputed just before writing so the header and the per-row upust come from the
                // final state; "P" spreads the upust by gross, other symbols by net.
                NaglowekWartosci wyliczoneWartosci = recountTotal();

                if ("P".equals(getDok())) {
                    DokPozHelper.przeliczUpustyNaPozBrutto(pozycjaArrayList, upust, wyliczoneWartosci.getUpust());
                } else {
                    DokPozHelper.przeliczUpustyNaPoz(pozycjaArrayList, upust, wyliczoneWartosci.getUpust());
                }

                dok.setUpust(wyliczoneWartosci.getUpust());
                dok.setWartZl(wyliczoneWartosci.getWartoscSum());
                dok.setWartVat(wyliczoneWartosci.getVatValueSum());
                // A net above 999999999999.0 stops the save with a toast before anything is
                // written.
                if (wyliczoneWartosci.getWartoscSum() > 999999999999.0) {
                    Toast.makeText(DokumentViewEditActivity.this, "Spory dokument...", Toast.LENGTH_SHORT).show();
                    return;
                }

                dok.setPozycji(pozycjaArrayList.size());
                dok.setPozycje(pozycjaArrayList);

                // The amount from liczImpulsy goes onto the header.
                double kwotaImpulsow = DokumentViewEditActivity.this.liczImpulsy(pozycjaArrayList);
                dok.setKwotaImp(kwotaImpulsow);

                // the edited document is replaced: the old one is removed and saved again with new item ids
                DokDatabaseHelper db1 = new DokDatabaseHelper(DokumentViewEditActivity.this, true, false);
                db1.beginTransaction();
                db1.removeDok(idDok);

                // Every row id is set to -1 before saveDokument writes the positions again.
                dok.getPozycje().forEach(pozycja -> pozycja.setId(-1L) );

                long dokId = db1.saveDokument(dok);

                db1.setToCommit();
                db1.endTransaction();
                db1.release();

                Intent returnIntent = new Intent();
                returnIntent.putExtra("docId",dokId);
                // The caller gets RESULT_ZAPISANO with the new id; removeEmptyCorrInv may then
                // delete an all-zero correction and switch the result to RESULT_CANCELED.
                setResult(RESULT_ZAPISANO, returnIntent);
                Toast.makeText(DokumentViewEditActivity.this,
                        "Dokument nr " + dok.getDok() + "/" + dok.getDokNumer() + "/" + dok.getRok() + " został zmieniony",
                        Toast.LENGTH_SHORT).show();
                removeEmptyCorrInv();
                finish();

            }
        }
    };

    /**
     * Runs on payment change. A disabled entry puts the spinner back at position 0; otherwise the
     * due date is redrawn, and a new group with rows present offers repricing as for a symbol
     * change.
     */
    AdapterView.OnItemSelectedListener plantChangeListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            final SpinnerItem item = spos.get(position);
            if (item.isEnabled() == false) {
                spinnerPlatnosc.setSelection(0);
                return;
            }
            setTerminPlatnosci();
            String tgp = getTGP();
            if (currentTgp == null) {
                currentTgp = tgp;
                return;
            }
            if (currentTgp.equals(tgp) == false && listaPozycjaArrayAdaper.getCount() > 0) {
                currentTgp = tgp;
                AlertDialog.Builder builder = new AlertDialog.Builder(DokumentViewEditActivity.this);
                builder.setMessage(
                        "Ceny na asortyment mogą być zależne od rodzaju dokumentu. Zmiana rodzaju dokumentu mogła spowodować, że ceny wprowadzonych pozycji są nieprawidłowe !\nCzy ponownie przeliczyć ceny ?")
                        .setCancelable(false).setNegativeButton("Nie", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("Tak", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        recountPoz();
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Nowa pozycja do dokumentu
        if (requestCode == REQUEST_CODE_SELECT_TOW) {
            if (resultCode == Activity.RESULT_OK) {
                // Picker result: keeps the returned filter and hints, then merges the returned
                // positions into the list.
                Serializable pozycja = data.getSerializableExtra("pozycja");
                Serializable filterExtra = data.getSerializableExtra("last_filter_value");
                if (filterExtra instanceof TowarySelectActivity.FilterValue) {
                    filterValue = (TowarySelectActivity.FilterValue) filterExtra;
                }

                Serializable podpowiedziExtra = data.getSerializableExtra("podpowiedzi");
                if (podpowiedziExtra != null && podpowiedziExtra instanceof ArrayList<?>) {
                    podpowiedziCS = (ArrayList) podpowiedziExtra;
                }

                // Unless czyWieleRazyNaDok allows repeats, the first existing row with the same
                // towar is queued for removal, and each returned position is appended if its
                // quantity is non-zero. The removals run after the loop. Example: rows A(2), B(1)
                // and a returned A(5) give B(1), A(5); a returned A(0) only deletes A.
                if (pozycja != null && pozycja instanceof ArrayList<?>) {
                    boolean czyWieleRazyNaDok = pl.veltanex.mobile.db.Params.czyWieleRazyNaDok(this);
                    ArrayList<GenericPozycja> pozycjaArrayList = (ArrayList<GenericPozycja>) pozycja;
                    ArrayList<GenericPozycja> doUsuniecia = new ArrayList<>();
                    for (GenericPozycja gen : pozycjaArrayList) {
                        int count = listaPozycjaArrayAdaper.getCount();
                        for (int i = 0; i < count; i++) {
                            GenericPozycja item = listaPozycjaArrayAdaper.getItem(i);
                            if (!czyWieleRazyNaDok && item.getIdTow() == gen.getIdTow()) {
                                doUsuniecia.add(item);
                                break;
                            }
                        }
                        if (gen.getIlosc() != 0) {
                            listaPozycjaArrayAdaper.add(gen);
                        }
                    }
                    for (GenericPozycja genToDelete : doUsuniecia) {
                        listaPozycjaArrayAdaper.remove(genToDelete);
                    }
                    listaPozycjaArrayAdaper.notifyDataSetChanged();
                }
            }
        }
        // Lista T&T
        if (requestCode == REQUEST_CODE_UID) {
            // UID result: for each returned position, the first row with the same towar has its
            // UID list replaced by the returned UIDs and quantities.
            if (resultCode == Activity.RESULT_OK) {
                Serializable pozycja = data.getSerializableExtra("pozycja");
                if (pozycja != null && pozycja instanceof ArrayList<?>) {
                    ArrayList<GenericPozycja> pozycjaArrayList = (ArrayList<GenericPozycja>) pozycja;
                    Iterator<GenericPozycja> iterator = pozycjaArrayList.iterator();
                    while (iterator.hasNext()) {
                        GenericPozycja poz = iterator.next();
                        int count = listaPozycjaArrayAdaper.getCount();
                        for (int i = 0; i < count; i++) {
                            GenericPozycja item = listaPozycjaArrayAdaper.getItem(i);
                            if (item.getIdTow() == poz.getIdTow()) {
                                item.getTatUid().clear();
                                Iterator<GenericPozycja.TatUid> it = poz.getTatUid().iterator();
                                while (it.hasNext()) {
                                    GenericPozycja.TatUid it1 = it.next();
                                    item.addTatUid(it1.getTatUid(), it1.getIlosc());
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
        // The base class still receives every result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPozycjaDialogClosed() {
        GenericPozycja pozOld = listaPozycjaArrayAdaper.getItem(addPozycjaDialog.getEditListIdx());
        GenericPozycja pz = addPozycjaDialog.getPozycja();
        if (pozOld == null) {
            Log.e("on close", "pz == null ?");
            return;
        }

        if (dok.isKorekta()) {
            double ilosc = ileByloIlosc(dok, pozOld.getIdTow());
            if (ilosc < Math.abs(pz.getIlosc())) {
                Toast.makeText(
                        this,
                        "Nie można zwrócić więcej niż sprzedano.\nIlość sprzedana: "
                                + ilosc, Toast.LENGTH_LONG).show();
                return;
            } else if (pz.getIlosc() > 0) {
                Toast.makeText(this, "Nie można zwiększyć ilości na korekcie.", Toast.LENGTH_LONG)
                        .show();
                return;
            }
        }
        pozOld.setCena(pz.getCena());
        pozOld.setIlosc(pz.getIlosc());
        pozOld.setUpust(pz.getUpust());
        pozOld.setWartosc(pz.getWartosc());
        pozOld.setWartoscVat(pz.getWartoscVat());
        pozOld.setUwaga(pz.getUwaga());
        pozOld.setMarza(pz.getMarza());
        pozOld.setCezakwr(pz.getCezakwr());

        if (!dok.isKorekta() && pz.getIlosc() == 0) {
            listaPozycjaArrayAdaper.remove(pozOld);
        }
        addPozycjaDialog = null;
        listaPozycjaArrayAdaper.notifyDataSetChanged();
    }

    /**
     * Sums the quantities of the towar on the document id from dbh.getKorId and on each id from
     * dbh.getKorKorId. Example: 10 on the first and -3 on one other give 7.
     */
    private double ileByloIlosc(Dokument dok2, long idTow) {
        double ilosc = 0;
        long tempId = dbh.getKorId(dok2.getId());
        Cursor query = dbh.getDB().query("dokumenty_pozycje", new String[] { "sum(ilosc)" }, "id_tow=? and dok_id=?",
                new String[] { Long.toString(idTow), Long.toString(tempId) }, null, null, null);
        if (query.moveToLast()) {
            ilosc = query.getDouble(0);
        }
        query.close();
        List<Long> korKorId = java.util.Arrays.asList(dbh.getKorKorId(dok2.getId()));
        Iterator<Long> iterator = korKorId.iterator();
        while (iterator.hasNext()) {
            Long korId = iterator.next();
            query = dbh.getDB().query("dokumenty_pozycje", new String[] { "sum(ilosc)" }, "id_tow=? and dok_id=?",
                    new String[] { Long.toString(idTow), Long.toString(korId) }, null, null, null);
            if (query.moveToLast()) {
                ilosc += query.getDouble(0);
            }
            query.close();
        }
        return ilosc;
    }

    @Override
    public String getDok() {
        SpinnerItem selectedItem = (SpinnerItem) spinnerDokument.getSelectedItem();
        return selectedItem.getSymbol();
    }

    @Override
    protected String getSposobZaplaty() {
        if (spinnerPlatnosc != null && spinnerPlatnosc.getSelectedItemPosition() != 1) {
            return "G";
        } else if (klient != null)
            return klient.getSpos_zap();
        return dok.getSposobZaplaty();
    }

    @Override
    protected String getTGP() {
        if ("P".equals(getDok())) {
            return "P";
        }
        if (getKlientTermin() == 0) {
            return "G";
        }
        return "T";
    }

    @Override
    protected String getMagazyn() {
        return dok.getMagazyn();
    }

    @Override
    protected long getIdKli() {
        return dok.getIdKli();
    }

    @Override
    protected long getIdMio() {
        if (dok.getIdMio() == null) {
            return -1;
        }
        return dok.getIdMio();
    }

    @Override
    protected boolean isKlientAkcja5() {
        if (klient != null)
            return klient.isAkcja5();
        return false;
    }

    @Override
    protected void infoNaleznosci() {
    }
}
