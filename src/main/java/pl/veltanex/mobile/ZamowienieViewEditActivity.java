/*
 * Lets a user view and edit one saved order, whose id arrives in the "id_zam" extra, across four
 * tabs: header, positions, negotiator and summary. onCreate loads the order, its client records
 * and settings from the database and decides whether the order is still editable. It then builds
 * all four tab views, fills them from the order and hands them to the TabHost through tabFactory.
 * The position list, the price group currentTgp, the payment term termin and dataRealizacji are
 * shared by the spinner listeners, the total recount and the save handler. Saving runs a chain of
 * checks and then deletes and rewrites the whole order with its positions.
 */
package pl.veltanex.mobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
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
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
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
import pl.veltanex.mobile.db.entities.GenericPozycja;
import pl.veltanex.mobile.db.entities.Klient;
import pl.veltanex.mobile.db.entities.Kliento;
import pl.veltanex.mobile.db.entities.Klimag;
import pl.veltanex.mobile.db.entities.Listing;
import pl.veltanex.mobile.db.entities.Zamowienie;
import pl.veltanex.mobile.db.helpers.KlientSelectHelper;
import pl.veltanex.mobile.db.helpers.KlientoSelectHelper;
import pl.veltanex.mobile.db.helpers.ListingSelectHelper;
import pl.veltanex.mobile.db.helpers.MagazSelectHelper;
import pl.veltanex.mobile.db.helpers.MarzaSelectHelper;
import pl.veltanex.mobile.db.helpers.PodpowiedzCsSelectHelper;
import pl.veltanex.mobile.db.helpers.PrPromoHelper;
import pl.veltanex.mobile.db.helpers.StanSelectHelper;
import pl.veltanex.mobile.db.helpers.TowarSelectHelper;
import pl.veltanex.mobile.db.helpers.UserSelectHelper;
import pl.veltanex.mobile.db.helpers.ZamowienieSelectHelper;
import pl.veltanex.mobile.gui.AddPozycjaDialog;
import pl.veltanex.mobile.gui.AddPozycjaDialogCloseCallback;
import pl.veltanex.mobile.gui.CenaUpust;
import pl.veltanex.mobile.gui.TabHostHelper;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.KontrolaMarzyTool;
import pl.veltanex.mobile.tools.conv.NumberUtil;
import pl.veltanex.mobile.tools.conv.StringUtil;
import pl.veltanex.mobile.tools.docs.NaglowekWartosci;
import pl.veltanex.mobile.tools.docs.PodliczanieVAT;
import pl.veltanex.mobile.tools.docs.PriceDiscountFinder;
import pl.veltanex.mobile.tools.docs.PriceDiscountFinderStan;
import pl.veltanex.mobile.tools.docs.SpinnerItem;

/**
 * Edit order
 */
public class ZamowienieViewEditActivity extends ZamowienieAbstractActivity implements AddPozycjaDialogCloseCallback {
    /**
     * Action ids of the two quick-action entries shown on a tapped position; the listener set in
     * onCreate switches on them.
     */
    private static final int ID_POZ_EDIT = 3001;
    private static final int ID_POZ_DEL = 3002;
    /**
     * Request code of the delivery-place picker started from the options menu; its result is
     * handled in the MIO_REQUEST_CODE branch of onActivityResult.
     */
    protected static final int MIO_REQUEST_CODE = 8929;
    private Button buttonAnuluj;
    private Button btnDataRealizacji;
    private Button buttonZapisz;
    /**
     * From the EDYCJA_TERMINU setting; together with a client whose term is not blocked it makes
     * createTab1View expose an editable payment-term field.
     */
    private boolean edycjaTerminu;
    /**
     * From the EDYCJA_UPUSTU setting; when true the header discount is typed on the summary tab
     * and parsed in recountTotal, otherwise recountTotal computes it and writes it into the field.
     */
    private boolean edycjaUpustu;
    /**
     * tylko dla nagłówka
     */
    private Spinner spinnerDokument;
    /**
     * Position 0 is cash and position 1 is term, following the order of spos; it stays null for
     * the van client because that header layout has no spinners.
     */
    private Spinner spinnerPlatnosc;
    private TabHost tabHost;
    private Spinner spinnerListingi;
    private QuickAction mQuickActionPoz;
    /**
     * Set by the list item click and read later by the quick-action handler, so edit and delete
     * act on the row that was tapped.
     */
    private int currentSelectedPozPosition;
    private View currentSelectedItemView;
    /**
     * Alive only between edycjaPozycji opening the dialog and onPozycjaDialogClosed, which reads
     * its edit index and results and then clears it.
     */
    private AddPozycjaDialog addPozycjaDialog;
    /**
     * -1 means the starting intent carried no order id, and onCreate finishes at once.
     */
    private long idZam;
    private boolean marzaTotal;
    private LinearLayout linearLayoutEdycjaTerminu;
    private TextView tvKlient;
    private TextView tvMiejsce;
    private TextView tvTerminPlatnosci;
    private TextView tvDataRealizacji;
    /**
     * Payment term in days; setTerminPlatnosci overwrites it on every call, and the term field's
     * watcher also writes it.
     */
    private int termin;
    /**
     * Non-null only when edycjaTerminu is on and the client exists and is not term-blocked, which
     * is why every use checks it for null.
     */
    private EditText editTextTerminPlatnosci;

    private EditText editTextLiczbaPozycji;
    private EditText editTextUpust;
    private EditText editTextWartoscNetto;
    private EditText editTextWartoscBrutto;
    private EditText editTextMarza;
    private EditText editTextKaucja;
    private EditText editTextUwagi;

    private View tab1View;
    private View tab2View;
    private View tab3View;
    private View tab4View;

    /**
     * Realization date in the int form produced by FormatUtil.dateToInt; the payment-term date is
     * counted from it.
     */
    private int dataRealizacji;

    /**
     * True only when the order has not been sent and both klient and klimag were found; it gates
     * every editing path.
     */
    private boolean editable = false;
    /**
     * Client id read from VAN_ID_KLI_ZMM; an order for this client uses the MM header layout,
     * document "F", price group "T" and payment "P". It defaults to -1.
     */
    private long vanIdKli;
    private Zamowienie zam;
    private String secondLineFormat;
    private ArrayList<SpinnerItem> docs;
    private ArrayList<SpinnerItem> spos;
    private Button btnDodajPozycje;
    private ListView lv;
    private DokDatabaseHelper dbh;
    private Klient klient;
    private Kliento kliento;
    private Klimag klimag;
    /**
     * Listing id passed to the product picker; -1 when no listing is selected.
     */
    private long currentListing = -1L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the order id first; without it nothing can be loaded, so the activity finishes
        // before any view is built.
        idZam = getIntent().getLongExtra("id_zam", -1);
        if (idZam == -1) {
            finish();
            return;
        }
        long time = System.currentTimeMillis();
        // Helper used for every read in this activity; the save path opens its own helper with
        // different flags.
        dbh = new DokDatabaseHelper(this, false, false);
        ActionItem itemEdit = new ActionItem(ID_POZ_EDIT, "Zmień", R.drawable.pencil);
        ActionItem itemDel = new ActionItem(ID_POZ_DEL, "Usuń", R.drawable.trash_can);
        mQuickActionPoz = new QuickAction(this);
        mQuickActionPoz.addActionItem(itemEdit);
        mQuickActionPoz.addActionItem(itemDel);
        mQuickActionPoz.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

            @Override
            public void onItemClick(ActionItem source) {
                // Delegates to the int overload below, which dispatches on the action id.
                onItemClick(source.getActionId());
            }

            public void onItemClick(int actionId) {
                switch (actionId) {
                case ID_POZ_EDIT: {
                    // Uses the position stored by the list item click, not one taken from the
                    // action item.
                    edycjaPozycji(currentSelectedPozPosition);
                    break;
                }
                case ID_POZ_DEL: {
                    usunieciePozycji(currentSelectedPozPosition, currentSelectedItemView);
                    break;
                }
                default: {
                }
                }
            }
        });

        /**
         * wczytanie zamowienia
         */
        zam = ZamowienieSelectHelper.getZamowienie(dbh.getDB(), idZam);
        // Pattern for each position's second line in the list adapter; the default applies when
        // the setting is absent.
        secondLineFormat = Params.getParamValue(dbh.getDB(), Params.TOWAR_FORMAT_DRUGIEJ_LINII, "{0} / {1} / {2}");
        edycjaTerminu = Params.isParamValue(dbh.getDB(), Params.EDYCJA_TERMINU, false);
        edycjaUpustu = Params.isParamValue(dbh.getDB(), Params.EDYCJA_UPUSTU, false);
        vanIdKli = Params.getParamValue(dbh.getDB(), Params.VAN_ID_KLI_ZMM, -1L);
        marzaTotal = Params.isParamValue(dbh.getDB(), Params.PODGLAD_MARZY_TOTAL, false);
        klient = KlientSelectHelper.getKlient(dbh.getDB(), zam.getIdKli());
        // The warehouse decides both the farm flag and the symbol used to look up klimag; for the
        // van client getMagazyn returns the van warehouse.
        boolean useFarm = MagazSelectHelper.isMagFarm(dbh.getDB(), getMagazyn());
        String klimagSymbol = MagazSelectHelper.getMagaz(dbh.getDB(), getMagazyn()).getMagKlimag();
        klimag = KlientSelectHelper.getKlimag(dbh.getDB(), zam.getIdKli(), klimagSymbol, useFarm);
        // wczytać skąd się da
        if (zam.getIdMio() != null && zam.getIdMio() > 0) {
            kliento = KlientoSelectHelper.getKlientoIdMio(dbh.getDB(), zam.getIdMio());
        }
        // A sent order, or one whose client or klimag records are missing, opens read-only.
        editable = !dbh.isZamWyslane(idZam) && klient != null && klimag != null;

        if (editable) {
            // Hints are only needed by the product picker, which can only be opened when the order
            // is editable.
            podpowiedziCS = PodpowiedzCsSelectHelper.getPodpowiedziCS(dbh.getDB());
        }
        Log.i("czytanie db", "CZAS:  " + (System.currentTimeMillis() - time));
        // The layout is set and the base onCreate run before the tab host is looked up; the loaded
        // fields above must already be set because the tab builders read them.
        setContentView(R.layout.zamowienie);
        super.onCreate(savedInstanceState);

        this.tabHost = (TabHost) findViewById(android.R.id.tabhost);
        this.tabHost.setOnTabChangedListener(this);
        /**
         * utworzenie elementów graficznych
         */
        tab1View = createTab1View();
        tab2View = createTab2View();
        tab3View = createTab3View();
        tab4View = createTab4View();

        /**
         * Wypelnienie widokow
         */
        fillData();

        /**
         * dodanie widokow do tabhost'a
         */
        TabHost.TabSpec tabSpec = this.tabHost.newTabSpec("Tab1");
        tabSpec.setIndicator("Nagłówek");
        tabSpec.setContent(this.tabFactory);
        this.tabHost.addTab(tabSpec);
        tabSpec = this.tabHost.newTabSpec("Tab2");
        tabSpec.setIndicator("Pozycje");
        tabSpec.setContent(this.tabFactory);
        this.tabHost.addTab(tabSpec);
        tabSpec = this.tabHost.newTabSpec("Tab3");
        tabSpec.setIndicator("Negocjator");
        tabSpec.setContent(this.tabFactory);
        this.tabHost.addTab(tabSpec);
        tabSpec = this.tabHost.newTabSpec("Tab4");
        tabSpec.setIndicator("Podsumowanie");
        tabSpec.setContent(this.tabFactory);
        this.tabHost.addTab(tabSpec);
        TabHostHelper.styleTab(this.tabHost);
        addCrmBadge(DatabaseHelper.getInstance(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu entries are matched by their title text in onOptionsItemSelected, so a title change
        // must be made in both places.
        if (editable && getIdKli() == vanIdKli)
            menu.add("Generuj zamówienie MM");
        // Changing the delivery place is offered only for editable orders that already have one.
        if (editable && getIdMio() > 0) {
            menu.add("Zmiana miejsca dostawy");
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if ("Zmiana miejsca dostawy".equals(item.getTitle())) {
            Intent i = new Intent();
            // The picker result returns through onActivityResult under MIO_REQUEST_CODE, which
            // stores the new place on zam.
            i.setClass(this, KlientMiejscaOdbioruSelectSurveyActivity.class);
            i.putExtra("magazyn", getMagazyn());
            i.putExtra("id_kli", getIdKli());
            startActivityForResult(i, MIO_REQUEST_CODE);
        }
        // The event is always reported as handled, whatever the base class returns.
        super.onOptionsItemSelected(item);
        return true;
    }

    private void fillData() {
        // Falls back to the label stored on the order when the client record was not found.
        if (klient != null)
            tvKlient.setText("Klient: " + klient.getNazwisko() + " (" + klient.getNip() + ")");
        else
            tvKlient.setText(zam.getKlientLabel());

        // With no delivery place the label is made invisible, which still keeps its space in the
        // layout.
        if (zam.getIdMio() != null && zam.getIdMio() > 0) {
            if (kliento != null)
                tvMiejsce.setText("Miejsce: " + kliento.getNazwisko() + ", " + kliento.getUlica() + ", " + kliento.getPna() + " " + kliento.getMiasto());
            else
                tvMiejsce.setText(zam.getMioLabel());
        } else
            tvMiejsce.setVisibility(View.INVISIBLE);

        spinnerListingi.setEnabled(editable);
        btnDodajPozycje.setEnabled(editable);
        setNegocjatorEditable(editable);

        // Each letter present in the DOZW_DOK setting allows one document kind; for example "FP"
        // adds Faktura and Paragon and rules out WZ, while the default "FPW" allows all three.
        docs = new ArrayList<SpinnerItem>();
        if (Params.getParamValue(dbh.getDB(), Params.DOZW_DOK, "FPW").contains("F"))
            docs.add(new SpinnerItem("F", "Faktura"));
        if (Params.getParamValue(dbh.getDB(), Params.DOZW_DOK, "FPW").contains("P"))
            docs.add(new SpinnerItem("P", "Paragon"));
        // The order of spos matters: index 1 is the term option, which the code below and the
        // listeners address as spos.get(1) and as spinner position 1.
        spos = new ArrayList<SpinnerItem>();
        spos.add(new SpinnerItem("G", "Gotówka"));
        spos.add(new SpinnerItem("T", "Termin"));
        // The van client's header has no document or payment spinners, so their whole setup is
        // skipped.
        if (vanIdKli != getIdKli()) {
            // Counts whether WZ was added; the "WZ" client symbol can preselect it only when it is
            // present.
            int offset = 0;
            // WZ gdy klient ma ustawione wz i parametr na to pozwala albo gdy dokument z historii to WZ
            if (klient != null && klient.getWz().equalsIgnoreCase("Y")
                    && isTerminDozwolony(klient) && Params.getParamValue(dbh.getDB(), Params.DOZW_DOK, "FPW").contains("W")
                    || (!editable && zam.getDok().equals("W")))
            {
                docs.add(new SpinnerItem("W", "WZ"));
                offset++;
            }

            // Further document kinds from the settings are appended after the fixed ones.
            List<SpinnerItem> list = Params.getDocsZam(dbh.getDB());
            docs.addAll(list);

            this.spinnerDokument.setAdapter(new ArrayAdapter<SpinnerItem>(this, R.layout.spinner_row, R.id.spinner_row_id_text, docs));
            // Items whose SpinnerItem is disabled cannot be picked; returning false from
            // areAllItemsEnabled makes the spinner ask isEnabled for each row.
            this.spinnerPlatnosc.setAdapter(new ArrayAdapter<SpinnerItem>(this, R.layout.spinner_row, R.id.spinner_row_id_text, spos) {
                @Override
                public boolean isEnabled(int position) {
                    return getItem(position).isEnabled();
                }

                @Override
                public boolean areAllItemsEnabled() {
                    return false;
                }

            });
            // A client with symbol "<P>" gets the receipt preselected and the term option
            // disabled, so payment starts as cash.
            if (klient != null && klient.getSymbol_o().equals("<P>")) {
                this.spinnerDokument.setSelection(getDokSpinnerIdx(spinnerDokument, "P"));
                // The adapter holds these same SpinnerItem objects, so disabling one here disables
                // its row in the spinner.
                spos.get(1).setEnabled(false);
                this.spinnerPlatnosc.setSelection(0);
            } else if (klient != null && klient.getSymbol_o().equals("WZ") && offset != 0) {
                this.spinnerDokument.setSelection(getDokSpinnerIdx(spinnerDokument, "W"));
            } else {
                this.spinnerDokument.setSelection(0);
            }
            // When the client may not buy on term, the term is forced to 0 and the term field, if
            // present, is locked against typing and touch.
            if (klient != null && !isTerminDozwolony(klient)) {
                spos.get(1).setEnabled(false);
                termin = 0;
                if (editTextTerminPlatnosci != null) {
                    editTextTerminPlatnosci.setText("0");
                    editTextTerminPlatnosci.setKeyListener(null);
                    editTextTerminPlatnosci.setFocusable(false);
                    editTextTerminPlatnosci.setFocusableInTouchMode(false);
                    editTextTerminPlatnosci.setClickable(false);
                }
            }
            // setTerminPlatnosci also refreshes the term label; a result above 0 selects the term
            // option.
            if (spos.get(1).isEnabled() && setTerminPlatnosci() > 0) {
                this.spinnerPlatnosc.setSelection(1);
            } else {
                this.spinnerPlatnosc.setSelection(0);
            }
            // The document kind is locked for every non-van order at this point, so it stays as
            // loaded from the order.
            spinnerDokument.setEnabled(false);
            if (!editable) // hist
            {
                spinnerDokument.setEnabled(false);
                spinnerPlatnosc.setEnabled(false);
                buttonAnuluj.setEnabled(false);
                buttonZapisz.setEnabled(false);
                btnDataRealizacji.setEnabled(false);
                // TYPE_NULL leaves the remarks field showing its text without accepting input.
                editTextUwagi.setInputType(InputType.TYPE_NULL); // tylko do
                // odczytu
                if (zam.getTermin() > 0) {
                    spinnerPlatnosc.setSelection(1);
                } else {
                    spinnerPlatnosc.setSelection(0);
                }
            }
        }

        // Also recomputes the payment-term label, which is counted from the realization date.
        setDataRealizacji(zam.getDats());

        // The field is seeded with the saved term first so that setTerminPlatnosci reads it back
        // as the current term.
        if (editTextTerminPlatnosci != null) {
            editTextTerminPlatnosci.setText(Integer.toString(zam.getTermin()));
        }
        termin = setTerminPlatnosci();
        // wybierz zapisany rodzaj dokumentu
        currentTgp = null;
        if (vanIdKli != getIdKli()) {
            this.spinnerDokument.setSelection(0);
            int count = spinnerDokument.getCount();
            // Selects the row whose symbol equals the saved document kind; when none matches, the
            // first row stays selected.
            for (int i = 0; i < count; i++) {
                String docSymbol = ((SpinnerItem) this.spinnerDokument.getItemAtPosition(i)).getSymbol();
                if (zam.getDok().equals(docSymbol)) {
                    this.spinnerDokument.setSelection(i);
                    break;
                }

            }
            if (zam.getTermin() > 0)
                this.spinnerPlatnosc.setSelection(1);
            else
                this.spinnerPlatnosc.setSelection(0);
        }

        editTextUwagi.setText(zam.getUwaga());

        // Restores the negotiator discount saved on the order into the negotiator tab.
        wpiszUpustNegocjator(zam.getProcentd());

        setZnacznikZam(zam.getZamZnacznik());

        // In manual discount mode the saved header discount is shown as typed; otherwise
        // recountTotal fills the field.
        if (edycjaUpustu) {
            editTextUpust.setText(FormatUtil.doubleToCash(zam.getUpust()));
        }

        recountTotal();
        // Records the price group the loaded positions are priced with, for later comparison by
        // the spinner listeners.
        currentTgp = getTGP();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Replaces the adapter built in createTab2View with one over the saved positions, so edits
        // made before recreation are kept.
        listaPozycjaArrayAdaper = new ListaZamPozArrayAdapter(this, secondLineFormat, (ArrayList<GenericPozycja>) savedInstanceState.getSerializable("listaPozycji"));
        lv.setAdapter(listaPozycjaArrayAdaper);
        setDataRealizacji(savedInstanceState.getInt("dataRealizacji"));
        editTextUwagi.setText(savedInstanceState.getString("uwagi"));
        currentTgp = null; // trzeba ustawic null, zeby nie wywoływało się
        // przeliczanie wartosci
        super.onRestoreInstanceState(savedInstanceState);
        // Set only after the base restore, so the listeners fired while widget states are restored
        // did not prompt for repricing.
        currentTgp = savedInstanceState.getString("currentTGP");
        // The manual discount is restored only when it was saved in manual mode and the order can
        // still be edited.
        if (edycjaUpustu && editable)
            editTextUpust.setText(savedInstanceState.getString("upu-z-reki"));

        spinnerListingi.setSelection(savedInstanceState.getInt("spinner_listingi_position"));
    }

    @Override
    public void setDataRealizacji(int data) {
        dataRealizacji = data;
        if (tvDataRealizacji != null)
            tvDataRealizacji.setText(sdf2.format(FormatUtil.intToDate(data)));
        // The term date is realization date plus term days, so every date change must refresh it.
        setTerminPlatnosci();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keys written here must match those read in onRestoreInstanceState.
        outState.putSerializable("listaPozycji", listaPozycjaArrayAdaper.getArray());
        outState.putInt("dataRealizacji", dataRealizacji);
        outState.putString("currentTGP", currentTgp);

        // The manual discount is saved only in manual mode; in the other mode recountTotal
        // rebuilds it.
        if (edycjaUpustu)
            outState.putString("upu-z-reki", editTextUpust.getText().toString());

        if (editTextUwagi.getText() != null)
            outState.putString("uwagi", editTextUwagi.getText().toString());
        outState.putInt("spinner_listingi_position", spinnerListingi.getSelectedItemPosition());

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation only when there is something to lose: an editable order that has
        // positions.
        if (listaPozycjaArrayAdaper.getCount() > 0 && editable)
        {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Wyjście bez zapisu spowoduje utracenie wprowadzonych danych\nCzy na pewno chcesz wyjść ?").setTitle("Uwaga !").setCancelable(false).setNegativeButton("Zostaje", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            }).setPositiveButton("Tak, wychodze.", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    // Calls the base back handling directly so this confirmation is not shown
                    // again.
                    ZamowienieViewEditActivity.super.onBackPressed();
                }
            });
            final AlertDialog alert = builder.create();
            alert.show();
        } else
            super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        // The listeners and adapter are dropped after the base teardown so they no longer
        // reference the activity or order.
        super.onDestroy();
        podsumowanieButtonsOnClickListener = null;
        tydoChangeListener = null;
        dodajPozycjeListener = null;
        zam = null;
        listaPozycjaArrayAdaper.clear();
        listaPozycjaArrayAdaper = null;
    }

    private int getKlientTermin() {
        // Takes the term saved on the order, not the one typed in the term field; for the van
        // client it is always 0.
        int klientTermin = zam.getTermin();
        if (getIdKli() == vanIdKli) // jesli sprzedaż samochodowa
            klientTermin = 0;
        return klientTermin;
    }

    private int setTerminPlatnosci() {
        // Resets the shared calendar to the realization date on each call, so days are never added
        // twice.
        gregorianCalendar.setTime(FormatUtil.intToDate(dataRealizacji));
        termin = getKlientTermin();
        // When the term field exists its text wins over the saved term: an empty or disabled field
        // means 0, otherwise the parsed number. For example, a realization date of the 10th with
        // "14" typed shows the 24th.
        if (editTextTerminPlatnosci != null) // konfiguracja pozwala zmienic
        // termin
        {
            // termin bierze wartosc z pola edycyjnego
            if (editTextTerminPlatnosci.getText() == null || editTextTerminPlatnosci.getText().toString().length() == 0 || editTextTerminPlatnosci.isEnabled() == false)
                termin = 0;
            else
                termin = Integer.parseInt(editTextTerminPlatnosci.getText().toString());

            gregorianCalendar.add(Calendar.DAY_OF_MONTH, termin);
            tvTerminPlatnosci.setText("Termin płatności: " + sdf2.format(gregorianCalendar.getTime()));
        } else {
            // Without a term field the saved term is used and the label adds the day count, for
            // example "(14 dni)".
            gregorianCalendar.add(Calendar.DAY_OF_MONTH, termin);
            tvTerminPlatnosci.setText("Termin płatności: " + sdf.format(gregorianCalendar.getTime()) + " (" + termin + " dni)");
        }
        // Returns the same value it stored in termin, so callers can both refresh the label and
        // read the term.
        return termin;
    }

    private TabHost.TabContentFactory tabFactory = new TabHost.TabContentFactory() {
        // Returns the view built in onCreate for each known tag and null for any other.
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
        }
    };

    private View.OnClickListener podsumowanieButtonsOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Cancel leaves at once when the list is empty, and asks first when there are
            // positions.
            if (v == buttonAnuluj) // anuluj
            {
                // sprawdz czy sa pozycje na liscie
                if (listaPozycjaArrayAdaper.getCount() > 0) // są pozycje, nie
                // ma wychodzenia
                // bez
                // pytania
                {
                    // Ask the user if they want to quit
                    new AlertDialog.Builder(ZamowienieViewEditActivity.this).setMessage("Wyjście bez zapisu spowoduje utracenie wprowadzonych danych\nCzy na pewno chcesz wyjść ?").setTitle("Uwaga !").setCancelable(false).setNegativeButton("Zostaje", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    }).setPositiveButton("Tak, wychodze.", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // wyjdz
                            finish();
                        }
                    }).create().show();
                } else // nie ma pozycji, wychodz
                {
                    finish();
                }

            }

            // Save runs its checks in order: receipt gross ceiling, logistic minimum, negotiator
            // condition, empty list and margin control. Each failing check shows a dialog and
            // returns without saving, so Save must be pressed again.
            if (v == buttonZapisz) {
                // An exception in the first two checks is swallowed and the save goes on to the
                // remaining checks.
                try {
                    NaglowekWartosci wartosci = recountTotal();
                    double maxWartoscParagonu = Params.getParamValue(dbh.getDB(), Params.PARAGON_MAX_WART, 0.);
                    // Applies only to receipts and only when the ceiling setting exceeds 0.01; for
                    // example a ceiling of 500 with net 420 and VAT 96.60 gives gross 516.60 and
                    // blocks the save.
                    if ("P".equalsIgnoreCase(getDok()) && maxWartoscParagonu > 0.01
                            && NumberUtil.round(wartosci.getWartoscSum() + wartosci.getVatValueSum(), 2) > maxWartoscParagonu) {
                        String msg = "Jeden paragon nie może przekroczyć wartości brutto: " + FormatUtil.doubleToCash(maxWartoscParagonu) + " zł.\nProszę o zmniejszenie wartości paragonu.";
                        new AlertDialog.Builder(ZamowienieViewEditActivity.this).setMessage(msg).setTitle("Wartość paragonu").setCancelable(false).setPositiveButton("Zamknij", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                        return;
                    }
                    // Compares the net sum with the logistic minimum; for example a minimum of 300
                    // blocks an order with net 250.
                    if (getMinLog() >= 0.01 && wartosci.getWartoscSum() < getMinLog()) {
                        String message = "Zamówienie ma wartość mniejszą od kwoty min. = " + FormatUtil.doubleToCash(getMinLog()) + ". Proszę dopisać towar do wymaganej wartości.";
                        new AlertDialog.Builder(ZamowienieViewEditActivity.this).setMessage(message).setTitle("Minimum logistyczne").setCancelable(false).setPositiveButton("Zamknij", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                        return;
                    }
                } catch (Exception e) {
                }

                // negocjatorPrzelicz returns the percent actually granted; 0 while a typed
                // discount is above 0 means its condition is not met.
                final double percentNegocjator = negocjatorPrzelicz();
                double wpisanyUpustNegocjator = getWpisanyUpustNegocjator();
                if (percentNegocjator == 0 && wpisanyUpustNegocjator > 0)
                {
                    new AlertDialog.Builder(ZamowienieViewEditActivity.this).setMessage("Nie spełniono warunku przyznania upustu z negocjatora.\nCo teraz ?").setTitle("Negocjator").setCancelable(false).setNegativeButton("Poprawiam zamówienie", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("Bez upustu", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            zerujUpustNegocjator();
                            // After zeroing the typed discount the handler is invoked again with
                            // buttonZapisz, so every check runs once more.
                            podsumowanieButtonsOnClickListener.onClick(buttonZapisz);
                        }
                    }).create().show();
                    // ponowne klikniecie zapisu sprawdzi zamowienie jeszcze raz
                    return;
                } else if (listaPozycjaArrayAdaper.getCount() == 0) {
                    new AlertDialog.Builder(ZamowienieViewEditActivity.this).setMessage("To zamówienie nie ma pozycji, więc nie można go zapisać. \nCo teraz ?").setTitle("Niepoprawne zamówienie").setCancelable(false).setNegativeButton("Poprawiam zamówienie", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("Wychodzę", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // Leaves through the base back handling, which skips this activity's
                            // own confirmation.
                            ZamowienieViewEditActivity.super.onBackPressed();
                        }
                    }).create().show();
                    return;
                }

                // wyczytaj liste pozycji
                ArrayList<GenericPozycja> pozycje = listaPozycjaArrayAdaper.getArray();

                // Low margins stop the save and open the margin control instead.
                if (!MarzaSelectHelper.isMarzaOk(dbh.getDB(), getIdKli(), pozycje)) {
                    KontrolaMarzyTool.showKontrolaMarzy(ZamowienieViewEditActivity.this, pozycje, getIdKli());
                    return;
                }

                /**
                 * zbuduj obiekt i zapisz
                 */
                zam.setDats(dataRealizacji);
                zam.setDok(getDok());
                zam.setProcentd(percentNegocjator);

                // When the negotiator requires it, payment is forced to cash with a one-day term
                // regardless of the spinner.
                if (isNegocjatorWymuszaGotowka1dzien()) {
                    zam.setSposobZaplaty("G"); // wymuszenie
                    zam.setTermin(1);
                } else {
                    zam.setSposobZaplaty(getSposobZaplaty());
                    zam.setTermin(setTerminPlatnosci());
                }
                if (editTextUwagi.getText() != null)
                    zam.setUwaga(editTextUwagi.getText().toString());
                else
                    zam.setUwaga("");
                // Recounted again so the stored discount and sums reflect any negotiator change
                // made just above.
                NaglowekWartosci wartosci1 = recountTotal();
                zam.setUpust(wartosci1.getUpust());
                zam.setWartZl(wartosci1.getWartoscSum());
                zam.setWartVat(wartosci1.getVatValueSum());
                // Above this net value the order is not written; only a toast is shown and the
                // activity stays open.
                if (wartosci1.getWartoscSum() > 999999999999.) {
                    Toast.makeText(ZamowienieViewEditActivity.this, "Spore to zamówienie...", Toast.LENGTH_SHORT).show();
                } else {
                    zam.setPozycji(pozycje.size());
                    zam.setPozycje(pozycje);
                    zam.setKwotaImp(liczImpulsy(pozycje));
                    zam.setZamZnacznik(getZnacznikZam());
                    // The old order rows are removed and the whole order is written again; the
                    // removal comes first so the rewrite does not collide with the old rows.
                    DokDatabaseHelper helper = new DokDatabaseHelper(ZamowienieViewEditActivity.this, true, false);
                    helper.beginTransaction();
                    helper.removeZam(idZam);

                    /*
                     * Set all index of pozycja to -1 to avoid PK conflicts in
                     * sqlite
                     */
                    for (GenericPozycja poz : zam.getPozycje()) {
                        poz.setId(-1);
                    }

                    helper.saveZamowienie(zam);
                    helper.setToCommit();
                    helper.endTransaction();
                    helper.release();
                    // Reports the id taken from zam after saveZamowienie, then closes the
                    // activity.
                    Toast.makeText(ZamowienieViewEditActivity.this, "Zamówienie nr " + zam.getId() + " zostało zmienione", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }

    };

    private AdapterView.OnItemSelectedListener tydoChangeListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            SpinnerItem spi = (SpinnerItem) parent.getItemAtPosition(position);
            // Choosing a receipt forces cash, disables the term option and recomputes both the
            // term and the negotiator.
            if ("P".equals(spi.getSymbol())) {
                spinnerPlatnosc.setSelection(0);
                spos.get(1).setEnabled(false);
                setTerminPlatnosci();
                negocjatorPrzelicz();
            }
            // Any other document kind re-enables the term option, but only for a client allowed to
            // buy on term.
            if (!"P".equals(spi.getSymbol()) && klient != null && isTerminDozwolony(klient)) {
                spos.get(1).setEnabled(true);
            }
            // porownaj tgp z tgp, z ktorym dodawano pozycje;
            // jesli sa rozne, zapytaj o ponowne przeliczenie cen
            String userTgp = getTGP();
            if (currentTgp == null) {
                currentTgp = userTgp;
                return;
            }
            if (!currentTgp.equals(userTgp)) {
                if (listaPozycjaArrayAdaper.getCount() > 0) {
                    // currentTgp is updated before the dialog, so answering Nie does not ask again
                    // for the same price group; with an empty list it keeps its old value.
                    currentTgp = userTgp;
                    AlertDialog.Builder popolsku = new AlertDialog.Builder(ZamowienieViewEditActivity.this);
                    popolsku.setMessage("Ceny na asortyment mogą być zależne od rodzaju dokumentu. Zmiana rodzaju dokumentu mogła spowodować, że ceny wprowadzonych pozycji są nieprawidłowe !\nCzy ponownie przeliczyć ceny ?").setCancelable(false).setNegativeButton("Nie", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("Tak", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // recountPoz reprices the existing positions under the new price
                            // group.
                            recountPoz();
                            dialog.dismiss();
                        }
                    });
                    popolsku.create().show();
                }
            }

        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private View.OnClickListener dodajPozycjeListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Also guards the calls made with a null view from onTabChanged and openListaPoz.
            if (!editable)
                return;
            Intent i = new Intent();
            i.setClass(ZamowienieViewEditActivity.this, TowarySelectActivity.class);
            i.putExtra("magazyn", getMagazyn());
            i.putExtra("id_kli", zam.getIdKli());
            if (zam.getIdMio() != null && zam.getIdMio() > 0)
                i.putExtra("id_mio", zam.getIdMio());
            i.putExtra("id_listing", currentListing);
            i.putExtra("last_filter_value", filterValue);
            // Current totals are computed so the picker receives the net sum and the gross sum
            // rounded to 2 decimals.
            NaglowekWartosci og = recountTotal();
            // Hands the picker the price group, current positions, expected negotiator discount,
            // realization date, totals, hints and whether the document is a receipt.
            TowarySelectActivity.IntentParams params = new TowarySelectActivity.IntentParams(getTGP(), listaPozycjaArrayAdaper.getArray(), null, getUpustOczekiwanyNegocjator(), dataRealizacji, og.getWartoscSum(),
                    NumberUtil.round(og.getWartoscSum() + og.getVatValueSum(), 2), podpowiedziCS, false, "P".equalsIgnoreCase(getDok()));
            i.putExtra("IntentParams", params);
            // Chosen positions come back through the REQUEST_CODE_SELECT_TOW branch of
            // onActivityResult.
            startActivityForResult(i, REQUEST_CODE_SELECT_TOW);
        }
    };

    AdapterView.OnItemSelectedListener plantChangeListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            SpinnerItem changedSposZ = spos.get(position);
            // Selecting a disabled row bounces the spinner back to cash, which fires this listener
            // again for position 0.
            if (!changedSposZ.isEnabled()) {
                spinnerPlatnosc.setSelection(0);
                return;
            }
            // editTextTerminPlatnosci is only created when klient is not null, so klient.getTermin
            // below cannot see a null client.
            if (edycjaTerminu && editTextTerminPlatnosci != null) {
                if (spinnerPlatnosc.getSelectedItemPosition() == 0) // 0 -
                // gotowka
                // 1 -
                // termin
                {
                    // Cash disables and hides the term row, so setTerminPlatnosci then treats the
                    // term as 0.
                    editTextTerminPlatnosci.setEnabled(false);
                    spinnerPlatnosc.setSelection(0);
                    linearLayoutEdycjaTerminu.setVisibility(View.INVISIBLE);
                } else {
                    editTextTerminPlatnosci.setEnabled(true);
                    linearLayoutEdycjaTerminu.setVisibility(View.VISIBLE);
                    // Switching to term with no current term prefills the field with the client's
                    // own term.
                    if (termin == 0)
                        editTextTerminPlatnosci.setText(klient.getTermin() + "");
                }

            }
            setTerminPlatnosci();

            // porownaj tgp z tgp, z ktorym dodawano pozycje;
            // jesli sa rozne, zapytaj o ponowne przeliczenie cen
            String userTgp = getTGP();
            if (currentTgp == null) {
                currentTgp = userTgp;
                return;
            }
            if (!currentTgp.equals(userTgp)) {
                if (listaPozycjaArrayAdaper.getCount() > 0) {
                    currentTgp = userTgp;
                    AlertDialog.Builder popolsku = new AlertDialog.Builder(ZamowienieViewEditActivity.this);
                    popolsku.setMessage("Ceny na asortyment mogą być zależne od rodzaju dokumentu. Zmiana rodzaju dokumentu mogła spowodować, że ceny wprowadzonych pozycji są nieprawidłowe !\nCzy ponownie przeliczyć ceny ?").setCancelable(false).setNegativeButton("Nie", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("Tak", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            recountPoz();
                            dialog.dismiss();
                        }
                    });
                    popolsku.create().show();
                }
            }

        }

        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    @Override
    public void onTabChanged(String tabId) {
        if (tabId.equals("Tab2")) {
            // Opening the positions tab of an editable empty order opens the product picker
            // straight away.
            if (listaPozycjaArrayAdaper.getCount() == 0 && editable) // symulacja
            // klikniecia
            // jesli jest puste
            {
                dodajPozycjeListener.onClick(null);
            }
        }
        if (tabId.equals("Tab3")) {
            // The negotiator tab and the summary tab each recompute their figures when shown.
            negocjatorPrzelicz();
        }
        if (tabId.equals("Tab4")) {
            recountTotal();
        }

        tabHost.postInvalidate();
        tabHost.invalidate();
        super.onTabChanged(tabId);
    }

    @Override
    protected NaglowekWartosci recountTotal() {
        int liczbaPozycji = listaPozycjaArrayAdaper.getCount();

        double upust;

        // The discount source depends on the mode: a read-only order keeps its saved discount,
        // manual mode parses the field and otherwise it comes from the client, klimag, price group
        // and term.
        if (!editable) {
            upust = zam.getUpust();
        } else if (edycjaUpustu) {
            upust = 0;
            try {
                // A decimal comma is accepted, so "2,5" parses as 2.5; text that does not parse
                // leaves the discount at 0.
                upust = Double.parseDouble(editTextUpust.getText().toString().replace(",", "."));
            } catch (Exception e2) {
            }
        } else {
            // setTerminPlatnosci here also refreshes the term label and termin as a side effect.
            upust = KlientSelectHelper.getUpust(klient, klimag, getTGP(), setTerminPlatnosci());
        }

        /**
         * Wyliczanie wartosci dokumentu
         */
        NaglowekWartosci wartosciNaglowka;
        // Receipts are totalled from gross prices, every other document from net prices.
        if ("P".equals(getDok())) {
            wartosciNaglowka = PodliczanieVAT.getWartosciNaglowkaOdBrutto(listaPozycjaArrayAdaper.getArray(), upust, 0);
        } else {
            wartosciNaglowka = PodliczanieVAT.getWartosciNaglowkaOdNetto(listaPozycjaArrayAdaper.getArray(), upust, 0);
        }

        /**
         * Wyswietlanie wartosci
         */
        editTextLiczbaPozycji.setText(Integer.toString(liczbaPozycji));
        editTextWartoscNetto.setText(FormatUtil.doubleToCash(wartosciNaglowka.getWartoscSum()));
        editTextWartoscBrutto.setText(FormatUtil.doubleToCash(wartosciNaglowka.getWartoscSum() + wartosciNaglowka.getVatValueSum()));
        // Shown only when marzaTotal made createTab4View bind the field. With first 1000 and
        // second 850 from liczWartoscZakup, (1000 − 850) / 1000 = 0.15 shows as 15 % and 150 zł.
        if (editTextMarza != null) {
            double marza = 0;
            Pair<Double, Double> sumWartZakup = liczWartoscZakup();
            if (sumWartZakup.first != 0)
                marza = NumberUtil.round((sumWartZakup.first - sumWartZakup.second) / sumWartZakup.first, 4);
            editTextMarza.setText(FormatUtil.doubleToCash(NumberUtil.round(marza * 100, 2)) + " %   " + FormatUtil.doubleToCash(sumWartZakup.first - sumWartZakup.second) + " zł");
        }
        if (editTextKaucja != null) {
            // Shows the deposit alone and then deposit plus gross value.
            editTextKaucja.setText(FormatUtil.doubleToCash(liczKaucje()) + ", razem: " + FormatUtil.doubleToCash(liczKaucje() + wartosciNaglowka.getWartoscSum() + wartosciNaglowka.getVatValueSum()));
        }

        // In manual mode the field is left alone, because writing it would fire its watcher, which
        // calls recountTotal again.
        if (!edycjaUpustu) {
            editTextUpust.setText(FormatUtil.doubleToCash(wartosciNaglowka.getUpust()));
        }
        return wartosciNaglowka;
    }

    private View createTab1View() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View tabView = null;
        // The van layout has no spinners, so spinnerDokument and spinnerPlatnosc stay null;
        // getDok, getSposobZaplaty and fillData check vanIdKli before touching them.
        if (getIdKli() == vanIdKli) {
            tabView = layoutInflater.inflate(R.layout.zamowienie_naglowek_mm, null);
        } else {
            tabView = layoutInflater.inflate(R.layout.zamowienie_naglowek, null);
            this.spinnerDokument = (Spinner) tabView.findViewById(R.id.zamowienie_naglowek_id_spinner_dokument);
            this.spinnerDokument.setOnItemSelectedListener(tydoChangeListener);
            this.spinnerPlatnosc = (Spinner) tabView.findViewById(R.id.zamowienie_naglowek_id_spinner_platnosc);
            this.spinnerPlatnosc.setOnItemSelectedListener(plantChangeListener);
        }
        this.tvKlient = (TextView) tabView.findViewById(R.id.zamowienie_naglowek_id_textView_klient);
        this.tvMiejsce = (TextView) tabView.findViewById(R.id.zamowienie_naglowek_id_textView_miejsce);
        this.tvTerminPlatnosci = (TextView) tabView.findViewById(R.id.zamowienie_naglowek_id_textView_termin_platnosci);

        // The term field exists only for a known client without a term block ("Y") and only when
        // term editing is switched on.
        if (klient != null && !klient.getBlokadat().equalsIgnoreCase("Y")) // blokada
        // terminu
        {
            if (edycjaTerminu) {
                this.editTextTerminPlatnosci = (EditText) tabView.findViewById(R.id.zamowienie_naglowek_id_editText_termin_platnosci);
                this.editTextTerminPlatnosci.clearFocus();
                // For a read-only order the field is disabled and cannot take focus, so
                // setTerminPlatnosci reads its term as 0.
                this.editTextTerminPlatnosci.setEnabled(editable);
                if (!editable) {
                    this.editTextTerminPlatnosci.setFocusable(false);
                    this.editTextTerminPlatnosci.setFocusableInTouchMode(false);
                }
                this.editTextTerminPlatnosci.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Each non-empty text is parsed as days and applied at once; typing 0 also
                        // switches payment to cash.
                        if (s != null && s.toString() != null && !s.toString().equals("")) {
                            termin = Integer.parseInt(s.toString());
                            setTerminPlatnosci();
                            // ustaw gotowke
                            if (edycjaTerminu && termin == 0) {
                                spinnerPlatnosc.setSelection(0);
                            }
                        }
                    }
                });
                linearLayoutEdycjaTerminu = (LinearLayout) tabView.findViewById(R.id.zamowienie_naglowek_id_linearLayout_edycja_terminu);
                linearLayoutEdycjaTerminu.setVisibility(View.VISIBLE);

            }

        }
        // The date button may be absent from the layout, hence the null check; it opens dialog
        // 1766 through showDialog.
        btnDataRealizacji = (Button) tabView.findViewById(R.id.zamowienie_naglowek_id_button_zmien);
        if (btnDataRealizacji != null) {
            btnDataRealizacji.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    showDialog(1766);
                }
            });
        }

        tvDataRealizacji = (TextView) tabView.findViewById(R.id.zamowienie_naglowek_id_textView_dataRealizacji);

        // Starts with today; fillData later replaces it with the order's realization date.
        setDataRealizacji(FormatUtil.dateToInt(new Date()));

        this.tvKlient.setOnLongClickListener(klientMioOnLongClickListener);
        this.tvMiejsce.setOnLongClickListener(klientMioOnLongClickListener);
        // SAP codes are shown only when non-empty; any exception here, for example from a null
        // klient, skips the rest and leaves the labels hidden.
        try {
            TextView tvKlientSap = (TextView) tabView.findViewById(R.id.zamowienie_naglowek_id_textView_klient_sap);
            if (StringUtil.notNullnotEmpty(klient.getKodSap())) {
                tvKlientSap.setVisibility(View.VISIBLE);
                tvKlientSap.setText("Kod SAP Płatnika: " + klient.getKodSap());
            }
            TextView tvMiejsceSap = (TextView) tabView.findViewById(R.id.zamowienie_naglowek_id_textView_miejsce_sap);
            if (kliento != null && StringUtil.notNullnotEmpty(kliento.getKodSap())) {
                tvMiejsceSap.setVisibility(View.VISIBLE);
                tvMiejsceSap.setText("Kod SAP Odbiorcy: " + kliento.getKodSap());
            }
        } catch (Exception ex) {
        }
        // The header is wrapped in a ScrollView carrying the tab gesture listener.
        ScrollView sw = new ScrollView(this);
        sw.addView(tabView);
        sw.setOnTouchListener(gestureListener);
        return sw;
    }

    protected View createTab2View() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View tabView2 = layoutInflater.inflate(R.layout.zamowienie_pozycje, null);
        lv = (ListView) tabView2.findViewById(R.id.list);
        lv.setOnTouchListener(gestureListener);
        spinnerListingi = (Spinner) tabView2.findViewById(R.id.zamowienie_pozycje_id_spinnerListingi);
        spinnerListingi.setPrompt("Wybierz listing");
        // Tracks the chosen listing; losing the selection resets it to -1.
        spinnerListingi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Listing listing = (Listing) spinnerListingi.getItemAtPosition(position);
                currentListing = listing.getListingId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                currentListing = -1;
            }
        });
        // Listings and whether each one's action is already fulfilled for this client and place
        // are read off the UI thread; the spinner is filled afterwards and its last entry
        // selected.
        new AsyncTask<Void, Void, Void>() {
            private ArrayList<Listing> listingi;

            @Override
            protected Void doInBackground(Void... params) {
                listingi = ListingSelectHelper.getListingi(dbh.getDB());
                for (Listing listing : listingi) {
                    boolean akcjaKliZrealizowana = ListingSelectHelper.isAkcjaKliZrealizowana(dbh.getDB(), listing.getListingId(), getIdKli(), getIdMio());
                    listing.setAkcjaKliZrealizowana(akcjaKliZrealizowana);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                spinnerListingi.setAdapter(new SpinnerListingArrayAdapter(ZamowienieViewEditActivity.this, listingi));
                spinnerListingi.setSelection(listingi.size() - 1);
                super.onPostExecute(result);
            }

        }.execute();

        btnDodajPozycje = (Button) tabView2.findViewById(R.id.zamowienie_pozycje_id_button_dodaj_pozycje);
        btnDodajPozycje.setOnClickListener(dodajPozycjeListener);

        View empty = (View) tabView2.findViewById(R.id.empty);
        // The list works on clones, so edits in this screen do not touch the order's own positions
        // until Save copies the list back.
        ArrayList<GenericPozycja> pozycje;
        if (zam.getPozycje() == null) {
            pozycje = new ArrayList<GenericPozycja>();
        } else {
            pozycje = klonujListaPozycji(zam.getPozycje());
        }
        listaPozycjaArrayAdaper = new ListaZamPozArrayAdapter(this, secondLineFormat, pozycje);
        lv.setAdapter(listaPozycjaArrayAdaper);
        lv.setEmptyView(empty);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Read-only orders ignore taps; blocked positions only show a toast instead of the
                // edit and delete actions.
                if (!editable)
                    return;
                currentSelectedPozPosition = position;
                currentSelectedItemView = itemView;
                if (listaPozycjaArrayAdaper.getItem(position).isBlokada()) {
                    Toast toast = Toast.makeText(ZamowienieViewEditActivity.this, "Edycja zablokowana.", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                    return;
                }
                mQuickActionPoz.show(itemView);
            }
        });
        return tabView2;
    }

    protected void edycjaPozycji(int position) {
        GenericPozycja pozycja = listaPozycjaArrayAdaper.getItem(position);
        // Gift positions, whose gratis marker is not -1, cannot be edited here.
        if (pozycja.getGratis() != -1) {
            Toast.makeText(this, "GRATIS - nie wolno edytować !", Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog is prefilled from the position and reports back through
        // onPozycjaDialogClosed, which this activity implements.
        addPozycjaDialog = new AddPozycjaDialog(this, pozycja.getIdTow(), zam.getIdKli(), zam.getIdMio(), getMagazyn(), getTGP(), dataRealizacji, pozycja.getIlosc(),
                getUpustOczekiwanyNegocjator(), pozycja.getIdListing(), new CenaUpust(pozycja.getCena(), pozycja.getUpust()), pozycja.getUwaga(), pozycja.getSelectedProm(),
                listaPozycjaArrayAdaper.getArray());
        // Stores the row index so onPozycjaDialogClosed updates the same row.
        addPozycjaDialog.setEditListIdx(position);
        addPozycjaDialog.setCeZakWr(pozycja.getCezakwr());
        addPozycjaDialog.getDialog().show();

    }

    protected void usunieciePozycji(final int pos, View itemView) {
        try {
            // The slide-out animation runs 500 ms and the removal is posted with the same delay,
            // so the row disappears after it; an animation failure only logs.
            Animation myFadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
            myFadeInAnimation.setDuration(500);
            itemView.startAnimation(myFadeInAnimation);
        } catch (Exception e) {
            Log.e("Zam", "anim", e);
        }
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            public void run() {
                GenericPozycja pozycja;
                try {
                    // The row is read again by position when the delay ends; an index that no
                    // longer exists cancels the removal.
                    pozycja = listaPozycjaArrayAdaper.getItem(pos);
                } catch (IndexOutOfBoundsException ex) {
                    return;
                }

                try {
                    // Positions in a multi-line promotion and gift positions are refused; if these
                    // checks throw, the error is reported silently and the removal still goes
                    // ahead.
                    if (PrPromoHelper.isMultiline(pozycja.getSelectedProm(), dbh.getDB(), getMagazyn(), getIdKli(), getIdMio(), pozycja.getIdTow())) {
                        Toast.makeText(ZamowienieViewEditActivity.this, "Najpierw deaktywuj promocje !", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (pozycja.getGratis() != -1) {
                        Toast.makeText(ZamowienieViewEditActivity.this, "GRATIS - deaktywuj promocje !", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ACRA.getErrorReporter().handleSilentException(e);
                }
                listaPozycjaArrayAdaper.remove(pozycja);
                listaPozycjaArrayAdaper.notifyDataSetChanged();
            }
        }, 500);
    }

    private ArrayList<GenericPozycja> klonujListaPozycji(ArrayList<GenericPozycja> pozycje) {
        // Each position is cloned so the list and the order hold separate objects.
        ArrayList<GenericPozycja> newRef = new ArrayList<GenericPozycja>(pozycje.size());
        for (GenericPozycja p : pozycje) {
            newRef.add((GenericPozycja) p.clone());
        }
        przeliczMarze(dbh.getDB(), zam.getMagazyn(), newRef);
        return newRef;
    }

    private void przeliczMarze(SQLiteDatabase db, String macierzystyMagazyn, ArrayList<GenericPozycja> newRef) {
        try {
            // Margins are recomputed only when the user setting isMobCen allows it and a stock
            // record is found. For example value 120, quantity 10 and cezakwr 9 give (12 − 9) × 10
            // = 30.
            if (UserSelectHelper.isMobCen(dbh.getDB())) {
                PriceDiscountFinder priceDiscountFinder = new PriceDiscountFinder(this);
                for (GenericPozycja poz : newRef) {
                    PriceDiscountFinderStan stan = priceDiscountFinder.getStan(dbh.getDB(), poz.getIdTow(), macierzystyMagazyn);
                    TowarSelectHelper.getTowar(dbh.getDB(), poz.getIdTow());
                    if (stan != null)
                        poz.setMarza(((poz.getWartosc() / poz.getIlosc()) - poz.getCezakwr()) * poz.getIlosc());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View createTab4View() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View tabView4 = layoutInflater.inflate(R.layout.zamowienie_podsumowanie, null);

        editTextLiczbaPozycji = (EditText) tabView4.findViewById(R.id.zamowienie_podsumowanie_id_editText_liczba_pozycji);
        editTextUpust = (EditText) tabView4.findViewById(R.id.zamowienie_podsumowanie_id_editText_upust);
        // In manual mode the discount field accepts a signed decimal and every change recounts the
        // totals.
        if (edycjaUpustu) {
            editTextUpust.setKeyListener(new DigitsKeyListener(true, true));
            editTextUpust.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    recountTotal();
                }
            });
        }
        editTextWartoscNetto = (EditText) tabView4.findViewById(R.id.zamowienie_podsumowanie_id_editText_wartosc_netto);
        editTextWartoscBrutto = (EditText) tabView4.findViewById(R.id.zamowienie_podsumowanie_id_editText_wartosc_brutto);
        // Without marzaTotal the margin field is never bound, so recountTotal skips it.
        if (marzaTotal) {
            LinearLayout linearLayoutMarza = (LinearLayout) tabView4.findViewById(R.id.zamowienie_podsumowanie_id_linearlayout_marza);
            linearLayoutMarza.setVisibility(View.VISIBLE);
            editTextMarza = (EditText) tabView4.findViewById(R.id.zamowienie_podsumowanie_id_editText_marza);
        }

        // A failure while binding the deposit row is logged and leaves editTextKaucja null, which
        // recountTotal checks.
        try {
            LinearLayout linearLayoutKaucja = (LinearLayout) tabView4.findViewById(R.id.zamowienie_podsumowanie_id_linearlayout_kaucja);
            linearLayoutKaucja.setVisibility(View.VISIBLE);
            editTextKaucja = (EditText) tabView4.findViewById(R.id.zamowienie_podsumowanie_id_editText_kaucja);
        } catch (Exception ex) {
            Log.e("zam", "kaucja", ex);
        }

        editTextUwagi = (EditText) tabView4.findViewById(R.id.zamowienie_podsumowanie_id_editText_uwagi);

        buttonZapisz = (Button) tabView4.findViewById(R.id.zamowienie_podsumowanie_id_button_zapisz);
        buttonAnuluj = (Button) tabView4.findViewById(R.id.zamowienie_podsumowanie_id_button_anuluj);
        buttonZapisz.setOnClickListener(podsumowanieButtonsOnClickListener);
        buttonAnuluj.setOnClickListener(podsumowanieButtonsOnClickListener);
        // The order marker view becomes changeable only when the order is editable.
        setupZnacznikView(tabView4.findViewById(R.id.zam_znacznik_view), editable);
        ScrollView sw4 = new ScrollView(this);
        sw4.addView(tabView4);
        sw4.setOnTouchListener(gestureListener);
        return sw4;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
        // The product picker started by dodajPozycjeListener.
        case REQUEST_CODE_SELECT_TOW: {
            if (resultCode == RESULT_OK) // wybrano towar
            {
                // The picker returns the chosen positions under "pozycja", plus its last filter
                // and hints, which are kept for the next call.
                final Serializable extra = intent.getSerializableExtra("pozycja");
                Serializable filterValueExtra = intent.getSerializableExtra("last_filter_value");
                if (filterValueExtra instanceof TowarySelectActivity.FilterValue) {
                    filterValue = (TowarySelectActivity.FilterValue) filterValueExtra;
                }
                Serializable podpowiedzi = intent.getSerializableExtra("podpowiedzi");
                if (podpowiedzi != null && podpowiedzi instanceof ArrayList) {
                    podpowiedziCS = (ArrayList) podpowiedzi;
                }

                if (extra != null && extra instanceof ArrayList)
                {
                    // When a product may appear only once per document, the first existing row
                    // with the same product and gratis marker is queued for removal and replaced
                    // by the new one.
                    boolean czyWieleRazyNaDok = Params.czyWieleRazyNaDok(this);
                    @SuppressWarnings("unchecked")
                    ArrayList<GenericPozycja> pozAdd = (ArrayList<GenericPozycja>) extra;
                    ArrayList<GenericPozycja> toRemove = new ArrayList<GenericPozycja>();
                    for (GenericPozycja pozycja : pozAdd) {
                        int picc = listaPozycjaArrayAdaper.getCount();
                        for (int i = 0; i < picc; i++) {
                            GenericPozycja pozycjaOld = listaPozycjaArrayAdaper.getItem(i);
                            if (czyWieleRazyNaDok == false) {
                                if (pozycjaOld.getIdTow() == pozycja.getIdTow() && pozycjaOld.getGratis() == pozycja.getGratis()) {
                                    // usun
                                    toRemove.add(pozycjaOld);
                                    break;
                                }
                            }
                        }
                        // Zero-quantity picks are not added, so in single-occurrence mode they
                        // just remove the old row: product 5 with quantity 3 on the list and 0
                        // returned leaves no row.
                        if (pozycja.getIlosc() != 0)
                        {
                            listaPozycjaArrayAdaper.add(pozycja);
                        }
                    }

                    // usuniecie zastapionych pozycji
                    for (GenericPozycja pozycjaOld : toRemove) {
                        listaPozycjaArrayAdaper.remove(pozycjaOld);
                    }

                    listaPozycjaArrayAdaper.notifyDataSetChanged();
                }
            }
            break;
        }
        case MIO_REQUEST_CODE: {
            if (resultCode == RESULT_OK) {
                // Only a positive place id replaces the order's delivery place and its label.
                long mio = intent.getLongExtra("id_mio", 0);
                if (mio > 0) {
                    zam.setIdMio(mio);

                    kliento = KlientoSelectHelper.getKlientoIdMio(dbh.getDB(), mio);
                    zam.setMioLabel(kliento.getNazwisko() + ", " + kliento.getUlica() + ", " + kliento.getPna() + " " + kliento.getMiasto());
                    tvMiejsce.setText("Miejsce: " + kliento.getNazwisko() + ", " + kliento.getUlica() + ", " + kliento.getPna() + " " + kliento.getMiasto());

                }
            }
            break;
        }

        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onPozycjaDialogClosed() {
        // The list row and the dialog copy are separate objects; the dialog values are copied onto
        // the row.
        GenericPozycja pozycjaList = listaPozycjaArrayAdaper.getItem(addPozycjaDialog.getEditListIdx());
        GenericPozycja pozycjaDialog = addPozycjaDialog.getPozycja();

        // promosToApply ends up holding the promotions newly selected in the dialog, and promosRollback
        // those deselected there.
        ArrayList promosToApply = new ArrayList<>(pozycjaDialog.getSelectedProm());
        ArrayList promosRollback = new ArrayList<>();
        try {
            promosToApply.removeAll(pozycjaList.getSelectedProm());
            promosRollback = new ArrayList<>(pozycjaList.getSelectedProm());
            promosRollback.removeAll(pozycjaDialog.getSelectedProm());
        } catch (Exception ex) {
            ex.printStackTrace();
            ACRA.getErrorReporter().handleSilentException(ex);
        }
        pozycjaList.setCena(pozycjaDialog.getCena());
        pozycjaList.setIlosc(pozycjaDialog.getIlosc());
        pozycjaList.setUpust(pozycjaDialog.getUpust());
        pozycjaList.setWartosc(pozycjaDialog.getWartosc());
        pozycjaList.setWartoscVat(pozycjaDialog.getWartoscVat());
        pozycjaList.setUwaga(pozycjaDialog.getUwaga());
        pozycjaList.setMarza(pozycjaDialog.getMarza());
        pozycjaList.setCezakwr(pozycjaDialog.getCezakwr());
        pozycjaList.setSelectedProm(pozycjaDialog.getSelectedProm());

        // Setting the quantity to 0 in the dialog removes the row.
        if (pozycjaDialog.getIlosc() == 0) {
            listaPozycjaArrayAdaper.remove(pozycjaList);
        }

        GenericPozycja pozycjaGratis = addPozycjaDialog.getPozycjaGratis();
        if (pozycjaGratis != null) {
            GenericPozycja pozycjaListGrati = null;
            // The matching gift row is the first row with a non-empty promotion list and the same
            // gratis marker; it is updated, or removed at quantity 0. With no match a positive
            // gift is added.
            for (int i = 0; i < listaPozycjaArrayAdaper.getCount(); i++) {
                if (listaPozycjaArrayAdaper.getItem(i).getSelectedProm() != null && listaPozycjaArrayAdaper.getItem(i).getSelectedProm().size() > 0) {
                    if (listaPozycjaArrayAdaper.getItem(i).getGratis() == pozycjaGratis.getGratis()) {
                        // ok, to tez musi byc pozycja z akcji
                        pozycjaListGrati = listaPozycjaArrayAdaper.getItem(i);
                        break;
                    }
                }
            }
            if (pozycjaListGrati != null) // zaktualizuj lub usun
            {
                pozycjaListGrati.setCena(pozycjaGratis.getCena());
                pozycjaListGrati.setIlosc(pozycjaGratis.getIlosc());
                pozycjaListGrati.setUpust(pozycjaGratis.getUpust());
                pozycjaListGrati.setWartosc(pozycjaGratis.getWartosc());
                pozycjaListGrati.setWartoscVat(pozycjaGratis.getWartoscVat());
                pozycjaListGrati.setUwaga(pozycjaGratis.getUwaga());
                pozycjaListGrati.setMarza(pozycjaGratis.getMarza());
                pozycjaListGrati.setSelectedProm(pozycjaGratis.getSelectedProm());
                if (pozycjaGratis.getIlosc() == 0) {
                    listaPozycjaArrayAdaper.remove(pozycjaListGrati);
                }
            } else // dodaj
            {
                if (pozycjaGratis.getIlosc() > 0)
                    listaPozycjaArrayAdaper.add(pozycjaGratis);
            }
        } else {
            // Without a gift, the edited position itself is passed to the promotion step and the
            // ECL check below.
            pozycjaGratis = pozycjaDialog;
        }
        // szukaj gratisu i pozycji bazowych
        try {
            ArrayList<GenericPozycja> pozycjeWiecej = listaPozycjaArrayAdaper.getArray();
            // Promotions are applied and rolled back against the full list, and the adapter is
            // then refilled from that list.
            PrPromoHelper.doApplyRollback(this, dbh.getDB(), getTGP(), getMagazyn(), getIdKli(), getIdMio(), promosToApply, promosRollback, pozycjaGratis, pozycjeWiecej, new ArrayList<>(0));
            listaPozycjaArrayAdaper.clear();
            for (GenericPozycja genericPozycja : pozycjeWiecej) {
                listaPozycjaArrayAdaper.add(genericPozycja);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ACRA.getErrorReporter().handleSilentException(ex);
        }
        // przekroczono ecl
        double maxEcl = StanSelectHelper.getMaxEcl(dbh.getDB(), getMagazyn(), pozycjaGratis.getIdTow());
        // Warns without blocking when the quantity exceeds a positive ECL limit; for example limit
        // 50 and quantity 60.
        if (maxEcl > 0 && pozycjaGratis.getIlosc() > maxEcl) {
            new AlertDialog.Builder(this).setMessage("Uwaga przekroczenie ilości niestandardowej ECL").setTitle("Ostrzeżenie").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            }).create().show();
        }
        addPozycjaDialog = null;
        listaPozycjaArrayAdaper.notifyDataSetChanged();
        return;
    }

    @Override
    public String getDok() {
        // The van order is always a Faktura; other orders read the document spinner.
        if (vanIdKli == getIdKli()) {
            return "F";
        }
        return ((SpinnerItem) spinnerDokument.getSelectedItem()).getSymbol();
    }

    private String getSposobZaplaty() {
        // The van order always returns "P"; term selection returns the client's payment code or
        // the saved one, and cash returns "G".
        if (vanIdKli == getIdKli()) // sprzedaż samochodowa
        {
            return "P";
        }
        String sz = null;
        if (spinnerPlatnosc.getSelectedItemPosition() == 1) {
            if (klient != null) {
                sz = klient.getSpos_zap();
            } else
                sz = zam.getSposobZaplaty();
        } else
            sz = "G";
        return sz;
    }

    @Override
    protected String getTGP() {
        // Price group: "T" for the van, "P" for a receipt, "G" when the saved term is 0, otherwise
        // "T". For example document F with a saved term of 14 gives "T".
        if (vanIdKli == getIdKli())
            return "T";
        if ("P".equals(getDok())) // paragon
        {
            return "P";
        }
        if (getKlientTermin() == 0)
            return "G";
        return "T";
    }

    @Override
    protected String getMagazyn() {
        // Van orders use the van warehouse from the shared DatabaseHelper instance; others use the
        // order's own warehouse.
        if (zam.getIdKli() == vanIdKli) // sprzedaż samochodowa
        {
            DatabaseHelper dbhQ = DatabaseHelper.getInstance(this);
            return MagazSelectHelper.getMagazVan(dbhQ.getDB()).getMagazyn();
        } else
            return zam.getMagazyn();
    }

    @Override
    protected long getIdKli() {
        return zam.getIdKli();
    }

    @Override
    protected long getIdMio() {
        // An order without a delivery place reports -1.
        if (zam.getIdMio() == null)
            return -1L;
        else
            return zam.getIdMio();
    }

    @Override
    protected int getDataDokumentu() {
        return dataRealizacji;
    }

    @Override
    protected boolean isKlientAkcja5() {
        if (klient != null)
            return klient.isAkcja5();
        else
            return false;
    }

    protected boolean isTerminDozwolony(Klient klient) {
        // The argument is only tested for null: with no client the saved order's term decides,
        // otherwise the base check runs on this activity's klient.
        if (klient == null) {
            return zam.getTermin() > 0;
        } else {
            return super.isTerminDozwolony(this.klient, dbh.getDB());
        }
    }

    @Override
    public View getView1() {

        return tab1View;
    }

    @Override
    public void infoNaleznosci() {
        // NOP
    }

    @Override
    public void openListaPoz(long idListing) {
        // Opens the picker with the given listing and restores the previous one right after,
        // because the listing is copied into the intent when it is built.
        long tempListing = currentListing;
        currentListing = idListing;
        dodajPozycjeListener.onClick(null);
        currentListing = tempListing;
    }

}
