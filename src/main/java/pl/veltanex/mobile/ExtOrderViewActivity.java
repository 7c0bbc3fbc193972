/*
 * Shows one external order, loaded by the id passed in the launching intent, as a read-only screen
 * built on the shared order activity base class. onCreate opens the database and loads the order
 * and two display parameters. It then builds the header, positions and summary views up front and
 * hands them to a TabHost through a factory that returns those prebuilt views by tag. fillData
 * copies the order into the widgets and disables the editing controls, and recountTotal recomputes
 * header totals and an optional margin from the positions list. The document and payment spinners
 * share the currentTgp field: when the price group reported by getTGP changes while positions
 * exist, the user is asked whether to recount prices.
 */
package pl.veltanex.mobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import pl.veltanex.mobile.abstractActivities.ZamowienieAbstractActivity;
import pl.veltanex.mobile.db.DokDatabaseHelper;
import pl.veltanex.mobile.db.adapters.ListaZamPozArrayAdapter;
import pl.veltanex.mobile.db.entities.ExtOrder;
import pl.veltanex.mobile.db.entities.GenericPozycja;
import pl.veltanex.mobile.db.entities.Klient;
import pl.veltanex.mobile.db.entities.Zamowienie;
import pl.veltanex.mobile.db.helpers.ExtOrderSelectHelper;
import pl.veltanex.mobile.db.helpers.ZamowienieSelectHelper;
import pl.veltanex.mobile.gui.TabHostHelper;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.conv.NumberUtil;
import pl.veltanex.mobile.tools.docs.NaglowekWartosci;
import pl.veltanex.mobile.tools.docs.PodliczanieVAT;
import pl.veltanex.mobile.tools.docs.SpinnerItem;

/**
 * Editing is switched off throughout because editable is never set to true in this class, so the
 * save and cancel handler does nothing and the controls inherited for editing are disabled or
 * hidden.
 */
public class ExtOrderViewActivity extends ZamowienieAbstractActivity {
    /**
     * Document types for the header spinner, rebuilt in fillData: F and P only when the DOZW_DOK
     * parameter contains those letters, W always, then the extra types from Params.getDocsZam.
     */
    private ArrayList<SpinnerItem> docs;
    /**
     * Payment methods; code here relies on index 0 being cash (G) and index 1 being term (T),
     * whose enabled flag the document listener toggles.
     */
    private ArrayList<SpinnerItem> spos;

    private TextView tvTerminPlatnosci;
    private TextView tvKlient;
    private TextView tvMiejsce;
    private TextView tvZrodlo;
    private TextView tvDataRealizacji;
    private Button btnDataRealizacji;
    private Button btnDodajPozycje;

    private LinearLayout linearLayoutEdycjaTerminu;
    private EditText editTextTerminPlatnosci;
    private EditText editTextUpust;
    private EditText editTextWartoscNetto;
    private EditText editTextWartoscBrutto;
    private EditText editTextLiczbaPozycji;
    private EditText editTextUwagi;
    private EditText editTextMarza;
    private Button buttonZapisz;
    private Button buttonAnuluj;
    private Spinner spinnerPlatnosc;
    private Spinner spinnerDokument;
    private Spinner spinnerListingi;
    private ListView lv;
    private TabHost tabHost;


    /**
     * Realization date in FormatUtil's int form; 0 means not yet fixed and -1 means no schedule,
     * and setDataRealizacji shows both as text. getDataDokumentu also returns this value.
     */
    private int dataRealizacji;

    private View tab1View;
    private View tab2View;
    private View tab3View;
    private View tab4View;

    private TabHost.TabContentFactory tabFactory;
    private ExtOrder zam;

    private long idZam;

    /**
     * Payment term in days as last computed by setTerminPlatnosci.
     */
    private int termin;

    private boolean editable = false;
    /**
     * Pattern for each item's second list line, read from the TOWAR_FORMAT_DRUGIEJ_LINII parameter
     * with a three-placeholder default, and passed to every list adapter created here.
     */
    private String secondLineFormat;
    private DokDatabaseHelper dbh;
    /**
     * When true, the summary tab shows the margin row and recountTotal fills it; otherwise
     * editTextMarza stays null.
     */
    private boolean marzaTotal;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // -1 means the intent carried no order id, and the activity then finishes without building
        // any views.
        idZam = getIntent().getLongExtra("id_zam", -1);

        if(idZam == -1) {
            finish();
        }
        else {
            long t;
            t = System.currentTimeMillis();
            dbh = new DokDatabaseHelper(this, false, false);
            // zam must be non-null from here on, because nearly every method below reads from it
            // without a check.
            zam = ExtOrderSelectHelper.getExtOrder(dbh.getDB(), idZam);
            secondLineFormat = pl.veltanex.mobile.db.Params.getParamValue(dbh.getDB(), pl.veltanex.mobile.db.Params.TOWAR_FORMAT_DRUGIEJ_LINII, "{0} / {1} / {2}");

            marzaTotal = pl.veltanex.mobile.db.Params.isParamValue(dbh.getDB(), pl.veltanex.mobile.db.Params.PODGLAD_MARZY_TOTAL, false);

            this.editable = false;

            // Logs how long opening the database and reading the order and parameters took.
            Log.i("czytanie db", "CZAS:  " + (System.currentTimeMillis() - t));


            // setContentView comes before super.onCreate, so the layout holding the tab host is
            // already set when the base class's onCreate runs.
            setContentView(R.layout.zamowienie);
            super.onCreate(savedInstanceState);

            // Returns the views built below according to the tab tag, so they must exist before
            // addTab asks for them; an unknown tag yields null.
            tabFactory = new TabHost.TabContentFactory() {
                public View createTabContent(String tag) {

                    if(tag.equals("Tab1")) {
                        return tab1View;
                    }
                    else if(tag.equals("Tab2")) {
                        return tab2View;
                    }
                    else if(tag.equals("Tab3")) {
                        return tab3View;
                    }
                    else if(tag.equals("Tab4")) {
                        return tab4View;
                    }
                    return null;
                }};

            tabHost = (TabHost) findViewById(android.R.id.tabhost);
            tabHost.setOnTabChangedListener(this);

            // All four views are built before fillData, which writes into widgets they own, and
            // before addTab, which pulls them from the factory. Tab3 is built, but only Tab1, Tab2
            // and Tab4 are added.
            tab1View = createTab1View();
            tab2View = createTab2View();
            tab3View = createTab3View();
            tab4View = createTab4View();

            fillData();

            // Tab titles read: header, positions, summary.
            tabHost.addTab(tabHost.newTabSpec("Tab1").setIndicator("Nagłówek").setContent(tabFactory));
            tabHost.addTab(tabHost.newTabSpec("Tab2").setIndicator("Pozycje").setContent(tabFactory));
            tabHost.addTab(tabHost.newTabSpec("Tab4").setIndicator("Podsumowanie").setContent(tabFactory));
            TabHostHelper.styleTab(tabHost);
        }
    }

    /**
     * Fills the header and summary widgets from zam and locks them. It must run after the tab
     * views exist, since every widget it touches is looked up while those views are built.
     */
    private void fillData()
    {
        tvKlient.setText(zam.getKlientLabel());
        tvMiejsce.setText(zam.getMioLabel());

        spinnerListingi.setEnabled(editable);
        btnDodajPozycje.setEnabled(editable);
        btnDodajPozycje.setVisibility(View.GONE);
        setNegocjatorEditable(editable);

        docs = new ArrayList<SpinnerItem>();

        // The parameter is a string of allowed letters with default FPW; F adds invoice and P adds
        // receipt. W is added below regardless of this parameter.
        if(pl.veltanex.mobile.db.Params.getParamValue(dbh.getDB(), pl.veltanex.mobile.db.Params.DOZW_DOK, "FPW").contains("F"))
            docs.add(new SpinnerItem("F", "Faktura"));

        if(pl.veltanex.mobile.db.Params.getParamValue(dbh.getDB(), pl.veltanex.mobile.db.Params.DOZW_DOK, "FPW").contains("P"))
            docs.add(new SpinnerItem("P", "Paragon"));

        spos = new ArrayList<SpinnerItem>();
        spos.add(new SpinnerItem("G", "Gotówka"));
        spos.add(new SpinnerItem("T", "Termin"));

        docs.add(new SpinnerItem("W", "WZ"));

        List<SpinnerItem> docsZam = pl.veltanex.mobile.db.Params.getDocsZam(dbh.getDB());
        docs.addAll(docsZam);

        spinnerDokument.setAdapter(new ArrayAdapter<SpinnerItem>(this, R.layout.spinner_row, R.id.spinner_row_id_text, docs));
        // Disabled entries stay in the dropdown but cannot be picked there; plantChangeListener
        // also reverts a programmatic pick of a disabled entry.
        spinnerPlatnosc.setAdapter(new ArrayAdapter<SpinnerItem>(this, R.layout.spinner_row, R.id.spinner_row_id_text, spos){
            @Override
            public boolean isEnabled(int position) {
                return getItem(position).isEnabled();
            }

            @Override
            public boolean areAllItemsEnabled() {
                return false;
            }
        });

        // sprawdz czy TERMIN jest dozwolony
        boolean terminDozwolony = spos.get(1).isEnabled();
        // jezeli <= 0 (czyli G) to trzeba go ustawic.
        if(terminDozwolony)
        {
            // Without a term edit field, setTerminPlatnosci returns the order's term, so for
            // example 14 selects Termin and 0 selects Gotówka.
            int t = setTerminPlatnosci();
            if(t > 0)
                spinnerPlatnosc.setSelection(1);
            else
                spinnerPlatnosc.setSelection(0);
        }
        else
        {
            spinnerPlatnosc.setSelection(0);
        }

        spinnerDokument.setEnabled(false);

        // Because editable is false and a -1 id already finished the activity, this block always
        // runs here and disables the payment spinner, the save and cancel buttons, and the date
        // button.
        if(editable == false && idZam != -1)
        {
            spinnerDokument.setEnabled(false);
            spinnerPlatnosc.setEnabled(false);

            buttonAnuluj.setEnabled(false);
            buttonZapisz.setEnabled(false);

            btnDataRealizacji.setEnabled(false);
            // TYPE_NULL stops the notes field from opening a keyboard while still letting its text
            // be shown.
            editTextUwagi.setInputType(InputType.TYPE_NULL);
        }

        if(editable == false)
        {
            if(zam.getTermin() > 0)
                spinnerPlatnosc.setSelection(1);
            else
                spinnerPlatnosc.setSelection(0);
        }

        // Replaces the today date set while the header tab was built with the order's own
        // realization date; this call also refreshes the payment-term label.
        setDataRealizacji(zam.getDats());

        if(editTextTerminPlatnosci != null)
        {
            editTextTerminPlatnosci.setText(Integer.toString(zam.getTermin()));
        }
        setTerminPlatnosci();

        // currentTgp is null while the document is selected, so the document listener only records
        // the price group instead of offering a recount.
        currentTgp = null;
        spinnerDokument.setSelection(0);

        int count = spinnerDokument.getCount();

        // Finds the spinner entry whose symbol equals the order's document; if none matches, the
        // first entry set just above stays selected.
        for(int i = 0 ; i < count ; i++)
        {
            Object item = spinnerDokument.getItemAtPosition(i);
            String symbol = ((SpinnerItem)item).getSymbol();

            if(zam.getDok().equals(symbol))
            {
                spinnerDokument.setSelection(i);
                break;
            }
        }

        // Applies the payment choice from the stored term once more, as the final selection after
        // the document has been chosen.
        if(zam.getTermin() > 0)
            spinnerPlatnosc.setSelection(1);
        else
            spinnerPlatnosc.setSelection(0);


        editTextUwagi.setText(zam.getUwaga());
        editTextUpust.setText(FormatUtil.doubleToCash(zam.getUpust()));

        // Fills the summary tab totals from the cloned positions.
        recountTotal();

        // Records the price group that later spinner events are compared against.
        currentTgp = getTGP();
    }


    @Override
    protected void onRestoreInstanceState(Bundle state) {
        // Rebuilds the list adapter from the positions saved in onSaveInstanceState, so the list
        // shows saved items rather than a fresh clone of the order's positions.
        listaPozycjaArrayAdaper = new ListaZamPozArrayAdapter(this, secondLineFormat, (ArrayList<GenericPozycja>) state.getSerializable("listaPozycji"));
        lv.setAdapter(listaPozycjaArrayAdaper);
        editTextUwagi.setText(state.getString("uwagi"));

        // currentTgp is null while the base class restores view state; the saved group is put back
        // afterwards.
        currentTgp = null;
        super.onRestoreInstanceState(state);
        currentTgp = state.getString("currentTGP");
    }

    @Override
    public void setDataRealizacji(int data)
    {
        // The value is stored even when the label does not exist yet, so getDataDokumentu still
        // returns it.
        this.dataRealizacji = data;
        if(tvDataRealizacji != null)
        {
            if(this.dataRealizacji == 0)
            {
                tvDataRealizacji.setText("nieustalona");
            }
            else if(this.dataRealizacji == -1)
            {
                tvDataRealizacji.setText("brak harmonogramu");
            }
            else
            {
                // Any other value is decoded by FormatUtil.intToDate and formatted with the base
                // class's sdf2.
                tvDataRealizacji.setText(sdf2.format(FormatUtil.intToDate(data)));
            }
        }
        // Refreshing the term label here means tvTerminPlatnosci must already be looked up before
        // the first call.
        setTerminPlatnosci();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the adapter's positions, date, price group, notes and listing spinner position;
        // onRestoreInstanceState reads back the positions, notes and price group.
        outState.putSerializable("listaPozycji", listaPozycjaArrayAdaper.getArray());
        outState.putInt("dataRealizacji", dataRealizacji);

        outState.putString("currentTGP", currentTgp);
        if(editTextUwagi.getText() != null)
            outState.putString("uwagi", editTextUwagi.getText().toString());

        outState.putInt("spinner_listingi_position", spinnerListingi.getSelectedItemPosition());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops references held by listeners, the order and the adapter; the adapter is cleared
        // before release.
        this.podsumowanieButtonsOnClickListener = null;
        tydoChangeListener = null;

        zam = null ;
        listaPozycjaArrayAdaper.clear();
        listaPozycjaArrayAdaper = null;
    }

    /**
     * The order's own term in days; this screen has no separate client record.
     */
    private int getKlientTermin()
    {
        return zam.getTermin();
    }

    /**
     * Sets the shared calendar to the order date plus the term and writes the payment-term label.
     * It returns the term used, which fillData uses to choose Gotówka or Termin.
     */
    private int setTerminPlatnosci()
    {
        // The calendar is reset to the order date on every call, so repeated calls do not add the
        // term more than once.
        gregorianCalendar.setTime(FormatUtil.intToDate(zam.getData()));

        termin = getKlientTermin();
        if(editTextTerminPlatnosci == null)
        {
            // The label shows the day count, so a term of 14 gives "Termin płatności: 14 dni".
            gregorianCalendar.add(Calendar.DAY_OF_MONTH, termin);
            tvTerminPlatnosci.setText("Termin płatności: " + termin + " dni");
        }
        else
        {
            // The field counts only when it is non-empty and enabled; otherwise the term is 0 and
            // the due date equals the order date.
            if(editTextTerminPlatnosci.getText() != null &&
                    editTextTerminPlatnosci.getText().toString()!= null &&
                    editTextTerminPlatnosci.getText().toString().length() != 0 &&
                    editTextTerminPlatnosci.isEnabled())
                termin = Integer.parseInt(editTextTerminPlatnosci.getText().toString());
            else
                termin = 0;

            gregorianCalendar.add(Calendar.DAY_OF_MONTH, termin);

            // Shows the computed due date, for example an order date plus 7 days formatted with
            // sdf2.
            tvTerminPlatnosci.setText("Termin płatności: " + sdf2.format(gregorianCalendar.getTime()));
        }
        return termin;
    }

    /**
     * Document spinner handler. A receipt forces cash payment and disables the term option; other
     * documents re-enable it when the order has a positive term. It then compares price groups.
     */
    private AdapterView.OnItemSelectedListener tydoChangeListener = new AdapterView.OnItemSelectedListener()
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            SpinnerItem item = (SpinnerItem) parent.getItemAtPosition(position);

            if("P".equals(item.getSymbol()))
            {
                spinnerPlatnosc.setSelection(0);
                spos.get(1).setEnabled(false);
                setTerminPlatnosci();
                // The negotiator values are recalculated because a receipt changes the payment to
                // cash.
                negocjatorPrzelicz();
            }

            if(!"P".equals(item.getSymbol()))
            {
                // The argument is ignored; the check depends only on the order's term.
                boolean dozwol = isTerminDozwolony(null);
                if(dozwol)
                {
                    spos.get(1).setEnabled(true);
                }
            }

            // getTGP reads the order's stored document and term, not the current spinner
            // selections.
            String tgp = getTGP();

            if(currentTgp == null)
            {
                currentTgp = tgp;
            }
            else if(!currentTgp.equals(tgp))
            {
                // The prompt is shown only when positions exist. currentTgp is updated before the
                // dialog, so answering Nie does not bring the same question back for the same
                // group.
                if(listaPozycjaArrayAdaper.getCount() > 0)
                {
                    currentTgp = tgp;
                    AlertDialog.Builder builder = new AlertDialog.Builder(ExtOrderViewActivity.this);
                    builder.setMessage("Ceny na asortyment mogą być zależne od rodzaju dokumentu. Zmiana rodzaju dokumentu mogła spowodować, że ceny wprowadzonych pozycji są nieprawidłowe !\nCzy ponownie przeliczyć ceny ?")
                            .setCancelable(false)
                            .setNegativeButton("Nie", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("Tak", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int idx) {
                                    // Tak recounts the position prices through the base class's
                                    // recountPoz.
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
     * Payment spinner handler; it rejects disabled entries, then refreshes the term label and runs
     * the same price-group check as the document handler.
     */
    AdapterView.OnItemSelectedListener plantChangeListener = new AdapterView.OnItemSelectedListener()
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Reading spos by position relies on the adapter being built over this same list.
            SpinnerItem item = spos.get(position);
            // A disabled entry, such as Termin after a receipt was chosen, is replaced with cash
            // and nothing else runs.
            if(!item.isEnabled()) {
                spinnerPlatnosc.setSelection(0);
                return;
            }

            setTerminPlatnosci();

            String tgp = getTGP();

            if(currentTgp == null)
            {
                currentTgp = tgp;
            }
            else if(!currentTgp.equals(tgp))
            {
                if(listaPozycjaArrayAdaper.getCount() > 0)
                {
                    currentTgp = tgp;
                    AlertDialog.Builder builder = new AlertDialog.Builder(ExtOrderViewActivity.this);
                    builder.setMessage("Ceny na asortyment mogą być zależne od rodzaju dokumentu. Zmiana rodzaju dokumentu mogła spowodować, że ceny wprowadzonych pozycji są nieprawidłowe !\nCzy ponownie przeliczyć ceny ?")
                            .setCancelable(false)
                            .setNegativeButton("Nie", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("Tak", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int idx) {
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
     * Recomputes only the tab being shown: the negotiator for Tab3 and the totals for Tab4. The
     * other tabs need no refresh.
     */
    @Override
    public void onTabChanged(String tabId) {

        if(tabId.equals("Tab1"))
        {

        }
        else if(tabId.equals("Tab2"))
        {

        }
        else if(tabId.equals("Tab3"))
        {
            negocjatorPrzelicz();
        }
        else if(tabId.equals("Tab4"))
        {
            recountTotal();
        }

        // Requests a redraw both from another thread's queue and directly before the base class
        // handles the change.
        tabHost.postInvalidate();
        tabHost.invalidate();
        super.onTabChanged(tabId);
    }

    /**
     * Recomputes the header totals from the adapter's positions and the order's discount, writes
     * them to the summary fields, and returns them to the caller.
     */
    @Override
    protected NaglowekWartosci recountTotal()
    {
        int count = listaPozycjaArrayAdaper.getCount();
        double upust = zam.getUpust();

        NaglowekWartosci naglowekWartosci;
        // Receipts are totalled from gross prices, and all other documents from net prices.
        boolean isParagon = "P".equals(getDok());
        if(isParagon)
        {
            naglowekWartosci = PodliczanieVAT.getWartosciNaglowkaOdBrutto(listaPozycjaArrayAdaper.getArray(), upust, 0);
        }
        else
        {
            naglowekWartosci = PodliczanieVAT.getWartosciNaglowkaOdNetto(listaPozycjaArrayAdaper.getArray(), upust, 0);
        }

        editTextLiczbaPozycji.setText(Integer.toString(count));
        editTextWartoscNetto.setText(FormatUtil.doubleToCash(naglowekWartosci.getWartoscSum()));
        // Gross is shown as the net sum plus the VAT sum, e.g. 100.00 plus 23.00 shows 123.00.
        editTextWartoscBrutto.setText(FormatUtil.doubleToCash(naglowekWartosci.getWartoscSum() + naglowekWartosci.getVatValueSum()));

        if(editTextMarza != null)
        {
            Pair<Double, Double> wartoscZakupuIMarza = liczWartoscZakup();

            double marza = 0;

            // When the first value of the pair is zero, the margin stays 0 instead of dividing by
            // zero.
            if(wartoscZakupuIMarza.first != 0)
            {
                // For example, first 200 and second 150 give (200 − 150) / 200 = 0.25, rounded to
                // four places.
                marza = (wartoscZakupuIMarza.first - wartoscZakupuIMarza.second) / wartoscZakupuIMarza.first;
                marza = NumberUtil.round(marza, 4);
            }

            // Shows the ratio as a percent with two decimals and the plain difference in zł, so
            // 0.25 shows as 25 % next to 50 zł.
            editTextMarza.setText( FormatUtil.doubleToCash(NumberUtil.round(marza * 100, 2)) + " %   " + FormatUtil.doubleToCash(wartoscZakupuIMarza.first - wartoscZakupuIMarza.second ) + " zł");
        }

        // The discount field shows the discount as returned by the total calculation, not the raw
        // zam value.
        editTextUpust.setText(FormatUtil.doubleToCash(naglowekWartosci.getUpust()));
        return naglowekWartosci;
    }


    // tab1
    private View createTab1View()
    {
        // Builds the header tab: it wires both spinners to their listeners, finds the labels,
        // hides the date change button and fills the order source label.
        LayoutInflater vi = (LayoutInflater)getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View v = vi.inflate(R.layout.extorder_naglowek, null);

        spinnerDokument = (Spinner) v.findViewById(R.id.zamowienie_naglowek_id_spinner_dokument);
        spinnerDokument.setOnItemSelectedListener(tydoChangeListener);

        spinnerPlatnosc = (Spinner) v.findViewById(R.id.zamowienie_naglowek_id_spinner_platnosc);
        spinnerPlatnosc.setOnItemSelectedListener(plantChangeListener);

        tvKlient = (TextView) v.findViewById(R.id.zamowienie_naglowek_id_textView_klient);
        tvMiejsce = (TextView) v.findViewById(R.id.zamowienie_naglowek_id_textView_miejsce);
        tvTerminPlatnosci = (TextView) v.findViewById(R.id.zamowienie_naglowek_id_textView_termin_platnosci);
        btnDataRealizacji = (Button) v.findViewById(R.id.zamowienie_naglowek_id_button_zmien);
        btnDataRealizacji.setVisibility(View.GONE);
        tvDataRealizacji = (TextView) v.findViewById(R.id.zamowienie_naglowek_id_textView_dataRealizacji);
        // Initial realization date of today; fillData later replaces it with the order's own date.
        // tvTerminPlatnosci is looked up above because this call updates that label.
        setDataRealizacji(FormatUtil.dateToInt(new Date()));

        // Any exception here, such as a null source code or a wuzet with too few or non-numeric
        // parts, is caught and ignored, and the label keeps whatever text it last got.
        try
        {
            tvZrodlo = (TextView)v.findViewById(R.id.extorder_naglowek_id_textView_zrodlo);
            String zamZrod = zam.getZamZrod();
            // Prefixes are tested longest first, because a code starting with SEP or SP also
            // starts with S.
            if(zamZrod.startsWith("SEP"))
            {
                tvZrodlo.setText("Źródło: eurocash.pl");
            }
            else if(zamZrod.startsWith("SP"))
            {
                tvZrodlo.setText("Źródło: fabryczne (producenta)");
            }
            else if(zamZrod.startsWith("S"))
            {
                tvZrodlo.setText("Źródło: EDI");
            }
            else if(zamZrod.startsWith("P"))
            {
                tvZrodlo.setText("Źródło: JFox-Mobile");

                // For example, a wuzet of X/123/45 loads order 123, and if it belongs to the same
                // place the label adds 123/45.
                String[] wuzet = zam.getWuzet().split("/");
                long zam_id = Long.parseLong(wuzet[1]);

                Zamowienie zamowienie = ZamowienieSelectHelper.getZamowienie(dbh.getDB(), zam_id);
                if(zamowienie != null && zamowienie.getIdMio() == zam.getIdMio())
                {
                    tvZrodlo.setText("Źródło: JFox-Mobile, zam. źródłowe: " + wuzet[1] + "/" + wuzet[2]);
                }
            }
            else if(zamZrod.startsWith("R"))
            {
                tvZrodlo.setText("Źródło: wypisane ręcznie");
            }
            else
            {
                tvZrodlo.setText("Źródło: <nieznane>");
            }
        }
        catch(Exception e)
        {

        }

        tvKlient.setOnLongClickListener(klientMioOnLongClickListener);
        tvMiejsce.setOnLongClickListener(klientMioOnLongClickListener);

        // Wrapped in a ScrollView so the header scrolls, with the base class's gesture listener
        // attached.
        ScrollView sv = new ScrollView(this);
        sv.addView(v);
        sv.setOnTouchListener(gestureListener);

        return sv;
    }

    /**
     * Builds the positions tab with the listing picker and top bar hidden. The list shows copies
     * of the order's positions with their margins recalculated.
     */
    protected View createTab2View()
    {
        LayoutInflater vi = (LayoutInflater)getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View v = vi.inflate(R.layout.zamowienie_pozycje, null);

        lv = (ListView) v.findViewById(R.id.list);
        lv.setOnTouchListener(gestureListener);

        spinnerListingi = (Spinner) v.findViewById(R.id.zamowienie_pozycje_id_spinnerListingi);
        // -1 means no listing is chosen; openListaPoz does nothing here.
        currentListing = -1;
        spinnerListingi.setVisibility(View.GONE);

        View view = v.findViewById(R.id.zam_poz_top);
        view.setVisibility(View.GONE);

        btnDodajPozycje = (Button) v.findViewById(R.id.zamowienie_pozycje_id_button_dodaj_pozycje);

        View emptyView = v.findViewById(R.id.empty);

        ArrayList<GenericPozycja> resultList;

        // An order without positions shows an empty list, and the empty view is displayed.
        if(zam.getPozycje() == null)
        {
            resultList = new ArrayList<>();
        }
        else
        {
            // The adapter gets clones, so position objects changed through it are not the ones
            // held in zam's list.
            resultList = klonujListaPozycji(zam.getPozycje());
        }

        listaPozycjaArrayAdaper = new ListaZamPozArrayAdapter(this, secondLineFormat, resultList);
        lv.setAdapter(listaPozycjaArrayAdaper);
        lv.setEmptyView(emptyView);

        return v;
    }
    /**
     * Clones each position and fills in its margin before the adapter sees it.
     */
    private ArrayList<GenericPozycja> klonujListaPozycji(ArrayList<GenericPozycja> pozycje) {

        ArrayList<GenericPozycja> clones = new ArrayList<>(pozycje.size());
        for(GenericPozycja miele : pozycje) {
            clones.add((GenericPozycja) miele.clone());
        }
        SQLiteDatabase db = dbh.getDB();
        String magazyn = zam.getMagazyn();
        przeliczMarze(db, magazyn, clones);
        return clones;
    }

    private void przeliczMarze(SQLiteDatabase db, String magazyn, ArrayList<GenericPozycja> miele) {
        // Margin per position is the unit net value minus cezakwr, times the quantity. For
        // example, wartosc 100, ilosc 4 and cezakwr 20 give (25 − 20) × 4 = 20. An exception stops
        // the loop and leaves later positions unchanged.
        try {
            for(GenericPozycja miel : miele) {
                Double vNetto = miel.getWartosc() / miel.getIlosc() - miel.getCezakwr();
                miel.setMarza(vNetto * miel.getIlosc());
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing; both buttons it is attached to are disabled in fillData.
     */
    private View.OnClickListener podsumowanieButtonsOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Builds the summary tab fields that recountTotal fills. The margin row is looked up and shown
     * only when marzaTotal is set, and the marker view is hidden.
     */
    private View createTab4View()
    {
        LayoutInflater vi = (LayoutInflater)getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View v = vi.inflate(R.layout.zamowienie_podsumowanie, null);

        editTextLiczbaPozycji	 = (EditText) v.findViewById(R.id.zamowienie_podsumowanie_id_editText_liczba_pozycji);
        editTextUpust 			 = (EditText) v.findViewById(R.id.zamowienie_podsumowanie_id_editText_upust);
        editTextWartoscNetto	 = (EditText) v.findViewById(R.id.zamowienie_podsumowanie_id_editText_wartosc_netto);
        editTextWartoscBrutto	 = (EditText) v.findViewById(R.id.zamowienie_podsumowanie_id_editText_wartosc_brutto);

        if(marzaTotal)
        {
            LinearLayout llMarza = (LinearLayout) v.findViewById(R.id.zamowienie_podsumowanie_id_linearlayout_marza);
            llMarza.setVisibility(View.VISIBLE);
            editTextMarza	 = (EditText) v.findViewById(R.id.zamowienie_podsumowanie_id_editText_marza);
        }


        editTextUwagi   		 = (EditText) v.findViewById(R.id.zamowienie_podsumowanie_id_editText_uwagi);
        buttonZapisz			 = (Button)   v.findViewById(R.id.zamowienie_podsumowanie_id_button_zapisz);
        buttonAnuluj			 = (Button)   v.findViewById(R.id.zamowienie_podsumowanie_id_button_anuluj);

        buttonZapisz.setOnClickListener(podsumowanieButtonsOnClickListener);
        buttonAnuluj.setOnClickListener(podsumowanieButtonsOnClickListener);

        View linearLayoutZnacznik  = v.findViewById(R.id.zam_znacznik_view);

        linearLayoutZnacznik.setVisibility(View.GONE);

        ScrollView sv = new ScrollView(this);
        sv.addView(v);
        sv.setOnTouchListener(gestureListener);

        return sv;
    }

    /**
     * Does nothing; listings are hidden on this screen.
     */
    @Override
    public void openListaPoz(long idListing) {
    }

    @Override
    public View getView1() {
        return tab1View;
    }

    @Override
    public String getDok() {
        return zam.getDok();
    }

    private String getSposobZaplaty() {
        String sp = zam.getSposobZaplaty();
        return sp;
    }

    /**
     * Price group: P for a receipt, otherwise G when the order's term is exactly 0 and T for any
     * other term. For example, document F with term 14 gives T.
     */
    @Override
    protected String getTGP() {
        String dok = getDok();
        if("P".equals(dok))
            return "P";
        else
        {
            if(getKlientTermin() == 0)
                return "G";
            else
                return "T";
        }
    }

    @Override
    protected String getMagazyn() {
        return zam.getMagazyn();
    }

    /**
     * Always false, so any special handling the base class bases on this flag is not used here.
     */
    @Override
    protected boolean isKlientAkcja5() {
        return false;
    }

    @Override
    protected long getIdKli() {
        return zam.getIdKli();
    }

    /**
     * A missing place id is reported as -1.
     */
    @Override
    protected long getIdMio() {
        return zam.getIdMio() == null ? -1 : zam.getIdMio();
    }

    /**
     * Returns the realization date, in the same int form and with the same 0 and -1 meanings.
     */
    @Override
    protected int getDataDokumentu() {
        return dataRealizacji;
    }

    /**
     * The client argument is ignored; the term is allowed only when the order's own term is
     * positive.
     */
    protected boolean isTerminDozwolony(Klient klient)
    {
        return zam.getTermin() > 0;
    }

    /**
     * Does nothing on this screen.
     */
    @Override
    public void infoNaleznosci() {

    }

    /**
     * Current listing id; -1 means none, and this screen never changes it.
     */
    private long currentListing = -1;
}
