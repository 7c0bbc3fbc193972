/*
 * Shows a client's open receivables in a multi-select list and turns the selected ones into cash
 * documents. A background query loads the receivables, and a footer row shows overdue, future and
 * total amounts. Menu actions select rows, sum the selection, or start a KP (cash receipt) or KW
 * (cash payout). The KP flow runs generujKp, which spreads the entered payment over the selected
 * receivables, then kpShowDialog, an optional AML check, saveKp and an optional print offer. Row
 * checks are kept in two places, the ListView's checked positions and the adapter's checked ids,
 * and every selection helper updates both.
 */
package pl.veltanex.mobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.util.Pair;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.DokDatabaseHelper;
import pl.veltanex.mobile.db.Params;
import pl.veltanex.mobile.db.adapters.NaleznosciListCursorAdapter;
import pl.veltanex.mobile.db.entities.Fakturan;
import pl.veltanex.mobile.db.entities.Klient;
import pl.veltanex.mobile.db.entities.Kp;
import pl.veltanex.mobile.db.entities.KpBloczek;
import pl.veltanex.mobile.db.entities.KpPozycja;
import pl.veltanex.mobile.db.entities.Kw;
import pl.veltanex.mobile.db.entities.Magaz;
import pl.veltanex.mobile.db.helpers.FakturanSelectHelper;
import pl.veltanex.mobile.db.helpers.KlientSelectHelper;
import pl.veltanex.mobile.db.helpers.MagazSelectHelper;
import pl.veltanex.mobile.db.helpers.RaportSelectHelper;
import pl.veltanex.mobile.db.helpers.UserSelectHelper;
import pl.veltanex.mobile.gui.RaportGotowkiDialogFragment;
import pl.veltanex.mobile.printing.Print;
import pl.veltanex.mobile.tasks.AmlCheckTask;
import pl.veltanex.mobile.tools.DeviceUuidFactory;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.KeyboardOpener;
import pl.veltanex.mobile.tools.PreferencesHelper;
import pl.veltanex.mobile.tools.SimpleTextCipher;
import pl.veltanex.mobile.tools.conv.NumberUtil;

/**
 * List fragment for one client's receivables; it expects arguments holding "id_kli" and optionally
 * "dpt", and it reads cursor columns by fixed index in the order set by the query in onCreateView.
 */
public class NaleznosciFragment extends ListFragment implements AdapterView.OnItemClickListener {
    /**
     * Text of the footer summary row; it stays null until the first query returns at least one
     * row, and przeliczNaleznosci writes into it.
     */
    protected TextView textPodsumowanie;

    private NaleznosciListCursorAdapter naleznosciAdapter;

    /**
     * Rounded sum of outstanding amounts for the rows selected when the KP dialog opened; it
     * becomes the payment when the input is left empty.
     */
    private double wartoscZaznaczonych;

    /**
     * Database helper opened in onCreateView and shared by the query, the menu and the KP flow;
     * saveKp and pominNr open their own helpers instead.
     */
    private DokDatabaseHelper dbh;

    /**
     * Client id from the "id_kli" argument, -1 when absent; it filters the query and becomes the
     * KP or KW client.
     */
    private long idKli;
    /**
     * Value of the "dpt" argument, 0 when absent; when above 0, saveKp logs an "ecs_windykacja"
     * event whose category depends on it.
     */
    private int dpt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() must not be null here, so the fragment has to be created with an
        // arguments bundle.
        this.idKli = getArguments().getLong("id_kli", -1L);
        this.dpt = getArguments().getInt("dpt", 0);

        // Opened before the AsyncTask starts because both doInBackground and the later menu
        // handlers use it.
        dbh = new DokDatabaseHelper(getActivity(), true, false);
        View view = inflater.inflate(R.layout.naleznosci_info, null);
        // Needed so that onCreateOptionsMenu is called and the KP/KW actions show up.
        setHasOptionsMenu(true);

        // The query runs off the UI thread; the list, footer and adapter are set up in
        // onPostExecute once the cursor is ready.
        new AsyncTask<Void, Void, Cursor>() {

            @Override
            protected Cursor doInBackground(Void... params) {
                // When the NALEZNOSCI_TYLKO_MAG_ROZL parameter is set, only receivables whose
                // settlement warehouse (magazyn_rozl) is present in the local magaz table are
                // kept; otherwise no extra condition is added.
                String sfn = Params.isParamValue(dbh.getDB(), Params.NALEZNOSCI_TYLKO_MAG_ROZL, false)
                        ? " and exists (select * from magaz m where m.magazyn = fn.magazyn_rozl)"
                        : "";
                // Column order sets the indexes used elsewhere: 0 _id, 3 termin, 4 kasa (paid), 5
                // wart_zl (value), 10 splitpay. Outstanding is always computed as column 5 minus
                // column 4. Rows come out by due date, then document date, then number.
                return dbh.getDB().rawQuery("select fn._id, fn.nr_dok, fn.data, fn.termin"
                        + ", fn.kasa, fn.wart_zl, ko.nazwisko, ko.ulica, ko.pna, ko.miasto, fn.splitpay"
                        + " from fakturan fn left outer join  kliento ko on (ko.id_mio = fn.id_mio)"
                        + " where fn.id_kli = ?" + sfn + " order by termin, data, nr_dok",
                    new String[] { String.valueOf(idKli) });
            }

            @Override
            protected void onPostExecute(Cursor cursor) {

                getListView().getEmptyView().setVisibility(View.VISIBLE);
                getListView().setOnItemClickListener(NaleznosciFragment.this);

                // Multiple choice lets the ListView keep a checked flag per position, which the
                // menu actions read through getCheckedItemPositions.
                getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                try {
                    // stopka
                    if (cursor.moveToFirst()) {
                        View spinnerRow = inflater.inflate(R.layout.spinner_row, null);
                        spinnerRow.setPadding(5, 5, 0, 5);
                        textPodsumowanie = (TextView)spinnerRow.findViewById(R.id.spinner_row_id_text);
                        getListView().addFooterView(spinnerRow);
                        // Called before the adapter is set; przeliczNaleznosci moves the cursor
                        // itself, starting at position 0.
                        przeliczNaleznosci(cursor);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                // The adapter is created even for an empty cursor so the list and its empty view
                // still work.
                naleznosciAdapter = new NaleznosciListCursorAdapter(getActivity(), cursor);
                setListAdapter(naleznosciAdapter);
            }

        }.execute();

        return view;
    }

    /**
     * Sums over all rows of the cursor, each row adding value minus paid, into three totals:
     * everything, rows already past their due date, and overpayments. Example: row A has value
     * 100, paid 30 and is overdue; row B has value 50, paid 80 and is not due yet. That gives
     * total 70 + (-30) = 40, overdue 70, future 40 - 70 = -30 and overpayments 30. Overpayments
     * stay in the total as negative amounts and are also shown on their own line.
     */
    protected void przeliczNaleznosci(Cursor naleznosci) {
        // The first row is read outside the loop, so the cursor must have at least one row;
        // moveToNext then walks the rest.
        naleznosci.moveToPosition(0);
        // Today as a yyyyMMdd integer, so comparing numbers follows calendar order when checking
        // against the termin column.
        int iDzis = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
        double rozliczenia = naleznosci.getDouble(5) - naleznosci.getDouble(4) + 0;
        double nadplaty = naleznosci.getDouble(4) > naleznosci.getDouble(5) ? naleznosci.getDouble(4)
                - naleznosci.getDouble(5) + 0 : 0;

        double termin = naleznosci.getInt(3) < iDzis ? naleznosci.getDouble(5) - naleznosci.getDouble(4) + 0 : 0;
        while (naleznosci.moveToNext()) {
            rozliczenia += naleznosci.getDouble(5) - naleznosci.getDouble(4);
            if (naleznosci.getDouble(4) > naleznosci.getDouble(5)) {
                nadplaty += naleznosci.getDouble(4) - naleznosci.getDouble(5);
            }
            if (naleznosci.getInt(3) < iDzis) {
                termin += naleznosci.getDouble(5) - naleznosci.getDouble(4);
            }
        }

        String t = "Do rozliczenia (przeterm.): " + FormatUtil.doubleToCash(termin) + " zł\n";
        t += "Do rozliczenia (przyszłe): " + FormatUtil.doubleToCash(rozliczenia - termin) + " zł\n";
        t += "Do rozliczenia (wszystkie): " + FormatUtil.doubleToCash(rozliczenia) + " zł\n";
        // The overpayment line appears only when some row has paid more than its value.
        if (nadplaty > 0)
            t += "Nadpłaty: " + FormatUtil.doubleToCash(nadplaty) + " zł";
        textPodsumowanie.setText(t);
    }

    /**
     * Keeps the adapter's checked id in step with the ListView check, then takes back the check
     * for split-payment rows, because cash documents are not allowed for them.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer summary row reports id -1, so taps on it are ignored.
        if (id != -1) {
            naleznosciAdapter.setCheckedItem(id, getListView().isItemChecked(position));
            Cursor naleznosc = (Cursor)naleznosciAdapter.getItem(position);
            String cx = naleznosc.getString(10);
            // Column 10 is splitpay; "Y" means a cash operation is not allowed, so the row is
            // unchecked in both the ListView and the adapter.
            if ("Y".equals(cx)) {
                Toast.makeText(getActivity(), "Split Payment - blokada operacji gotówkowych !", Toast.LENGTH_SHORT)
                    .show();
                getListView().setItemChecked(position, false);
                naleznosciAdapter.setCheckedItem(naleznosciAdapter.getItemId(position), false);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Role 1 gets the naleznosci_van menu and any other role gets the standard menu; both
        // menus share the item ids handled below.
        long rola = Params.getRola(dbh.getDB());
        if (rola == 1) {
            inflater.inflate(R.menu.naleznosci_van, menu);
        }
        else {
            inflater.inflate(R.menu.naleznosci, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        double wartosc = 0;

        switch (item.getItemId()) {
            case R.id.menu_naleznosci_zaznacz_przeterminowane:
                zaznaczPrzeterminowane();
                return true;

            case R.id.menu_naleznosci_zaznacz_wszystkie:
                zaznaczeWszystkie();
                return true;

            case R.id.menu_naleznosci_odznacz_wszystkie:
                odznaczWszystkie();
                return true;

            // Adds up value minus paid for each checked row, rounding each term to 2 places, and
            // shows the sum in a dialog without changing anything.
            case R.id.menu_naleznosci_podlicz_zaznaczone:
                SparseBooleanArray cip = getListView().getCheckedItemPositions();
                for (int i = 0; i < cip.size(); i++) {
                    // The position limit leaves out the footer row, whose position is one past the
                    // last adapter row.
                    if (cip.valueAt(i) && cip.keyAt(i) < naleznosciAdapter.getCount()) {
                        Cursor fNal = (Cursor)naleznosciAdapter.getItem(cip.keyAt(i));
                        wartosc += NumberUtil.round(fNal.getDouble(5) - fNal.getDouble(4), 2);
                    }
                }
                AlertDialog.Builder aBuilder = new AlertDialog.Builder(getActivity());
                aBuilder.setMessage("Do rozliczenia: " + new DecimalFormat("#####0.00").format(wartosc) + " zł")
                    .setTitle("Wartość należności").setCancelable(false)
                    .setPositiveButton("Zamknij", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                AlertDialog alert = aBuilder.create();
                alert.show();
                return true;

            // Builds the KP amount dialog, prefilled with the rounded sum of the selected rows'
            // outstanding amounts.
            case R.id.menu_naleznosci_kp:
                wartoscZaznaczonych = 0;
                SparseBooleanArray cs = getListView().getCheckedItemPositions();
                for (int i = 0; i < cs.size(); i++) {
                    if (cs.valueAt(i) && cs.keyAt(i) < naleznosciAdapter.getCount()) {
                        Cursor fNal = (Cursor)naleznosciAdapter.getItem(cs.keyAt(i));
                        // The same sum is stored in the field so that an empty input on confirm
                        // falls back to it.
                        wartoscZaznaczonych += NumberUtil.round(fNal.getDouble(5) - fNal.getDouble(4), 2);
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Wystawianie KP");
                builder.setMessage("Wprowadź kwotę ");
                final EditText input = new EditText(getActivity());
                input.setTextAlignment(EditText.TEXT_ALIGNMENT_TEXT_END);

                LinearLayout lly = new LinearLayout(getActivity());
                lly.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(40, 0, 40, 10);
                lly.addView(input, lp);
                builder.setView(lly);
                input.setText(FormatUtil.doubleToCash(wartoscZaznaczonych));
                input.setSelectAllOnFocus(true);
                // Input is limited to 20 characters of unsigned decimal digits; the key listener
                // applies the same digit rule to typing.
                input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20),
                        DigitsKeyListener.getInstance(false, true) });
                input.setKeyListener(DigitsKeyListener.getInstance(false, true));
                builder.setPositiveButton("Zatwierdź", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String value = input.getText().toString();
                        try {
                            double zaplata;
                            // Empty input uses the prefilled selection sum; otherwise a comma
                            // decimal separator becomes a dot, so "12,5" parses as 12.5, and the
                            // value is rounded to 2 places.
                            if (value == null || value.trim().length() <= 0) {
                                zaplata = NumberUtil.round(wartoscZaznaczonych, 2);
                            }
                            else {
                                zaplata = NumberUtil.round(Double.parseDouble(value.replace(",", ".")), 2);
                            }

                            // Only a positive amount goes to generujKp; negative and zero amounts
                            // just get an explanatory toast.
                            if (zaplata > 0) {
                                generujKp(idKli, zaplata);
                            }
                            else if (zaplata < 0) {
                                Toast.makeText(
                                    getActivity(),
                                    "Nie można stworzyć ujemnego KP.\nNadpłaty większe od należności można rozliczyć tylko w filii.",
                                    Toast.LENGTH_LONG).show();
                            }
                            else if (zaplata == 0) {
                                Toast.makeText(getActivity(),
                                    "Nie można stworzyć zerowego KP.\nKlient musi dokonać wpłaty aby utworzyć dokument.",
                                    Toast.LENGTH_LONG).show();
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                builder.setNegativeButton("Zrezygnuj", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

                final AlertDialog alertDialog = builder.create();
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                alertDialog.show();
                return true;

            case R.id.menu_naleznosci_kw:
                // When the WYLACZ_KW parameter is set, the KW action is refused with a toast
                // before any dialog opens.
                if (Params.isParamValue(dbh.getDB(), Params.WYLACZ_KW, false)) {
                    Toast.makeText(getActivity(), "Funkcja została wyłączona przez administratora.",
                        Toast.LENGTH_LONG).show();
                    return true;
                }
                wprowadzKw(getActivity(), dbh, idKli);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the KW amount dialog with an initial amount of 0.
     */
    public static void wprowadzKw(Context ctx, DokDatabaseHelper dbh, long idKli) {
        wprowadzKw(ctx, dbh, idKli, 0);
    }

    /**
     * Static so it can be called with any Context and helper, without this fragment. The amount is
     * parsed like the KP input (comma becomes dot, rounded to 2 places) and passed to generujKw
     * with " " as dodatki and no title. A zero or negative amount is dropped without a message,
     * and a parse failure is only logged.
     */
    public static void wprowadzKw(final Context ctx, final DokDatabaseHelper dbh, final long idKli, double kwota) {
        AlertDialog.Builder builder0 = new AlertDialog.Builder(ctx);
        builder0.setTitle("Wystawianie KW");
        builder0.setMessage("Wprowadź kwotę ");
        final EditText inputKw = new EditText(ctx);
        builder0.setView(inputKw);
        inputKw.setText(FormatUtil.doubleToCash(kwota));
        inputKw.setSelectAllOnFocus(true);
        inputKw.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20),
                DigitsKeyListener.getInstance(false, true) });
        inputKw.setKeyListener(DigitsKeyListener.getInstance(false, true));
        builder0.setPositiveButton("Zatwierdź", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                String valueKw = inputKw.getText().toString();
                double zaplataKw;
                try {
                    zaplataKw = NumberUtil.round(Double.parseDouble(valueKw.replace(",", ".")), 2);

                    if (zaplataKw > 0) {
                        generujKw(ctx, dbh, idKli, zaplataKw, " ", null);
                    }
                }
                catch (Exception e) {
                    Log.e("kw", "zatwierdzanie", e);
                }
            }
        });
        builder0.setNegativeButton("Zrezygnuj", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        AlertDialog alertDialog0 = builder0.create();
        alertDialog0.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDialog0.show();
    }


    /**
     * Opens RaportGotowkiDialogFragment with the client id under "idKli" and the amount under
     * "kasa", tagged "got"; it does not create a KW itself.
     */
    public static void wprowadzKwPlusRaportGotowki(FragmentActivity activity, long idKli, double kwota) {
        RaportGotowkiDialogFragment raportGotowki = new RaportGotowkiDialogFragment();
        Bundle args = new Bundle();
        args.putLong("idKli", idKli);
        args.putDouble("kasa", kwota);
        raportGotowki.setArguments(args);
        raportGotowki.show(activity.getSupportFragmentManager(), "got");
    }


    /**
     * Clears the check on every adapter row in both the ListView and the adapter; split-payment
     * rows are covered too.
     */
    private void odznaczWszystkie() {
        int ileStron = naleznosciAdapter.getCount();
        for (int i = 0; i < ileStron; i++) {
            getListView().setItemChecked(i, false);
            naleznosciAdapter.setCheckedItem(naleznosciAdapter.getItemId(i), false);
        }
    }

    /**
     * Checks every row except split-payment ones; those keep whatever check they had.
     */
    private void zaznaczeWszystkie() {
        int ileStron = naleznosciAdapter.getCount();
        for (int i = 0; i < ileStron; i++) {
            Cursor naleznosc = (Cursor)naleznosciAdapter.getItem(i);
            String cx = naleznosc.getString(10);
            if (!"Y".equals(cx)) {
                getListView().setItemChecked(i, true);
                naleznosciAdapter.setCheckedItem(naleznosciAdapter.getItemId(i), true);
            }
        }
    }

    /**
     * Sets each non-split-payment row's check to whether its due date is before today, so rows not
     * yet due get unchecked; split-payment rows are left as they are.
     */
    private void zaznaczPrzeterminowane() {
        int ileStron = naleznosciAdapter.getCount();
        int iDzis = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
        for (int i = 0; i < ileStron; i++) {
            Cursor naleznosc = (Cursor)naleznosciAdapter.getItem(i);
            String cx = naleznosc.getString(10);
            if (!"Y".equals(cx)) {
                getListView().setItemChecked(i, naleznosc.getInt(3) < iDzis);
                naleznosciAdapter.setCheckedItem(naleznosciAdapter.getItemId(i), naleznosc.getInt(3) < iDzis);
            }
        }
    }

    /**
     * Spreads the payment kwota0 over the selected receivables and builds a Kp with one position
     * per receivable, plus a summary text. It fills in today's date, the client and the next KP
     * number for the year, and a booklet number when booklets are enabled. When nothing is
     * selected, every non-split-payment row is selected first. The dialog opens only when the
     * spread total rounds above 0.
     */
    private void generujKp(long idKli0, double kwota0) {
        int iDzis = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
        String dzis = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        long rok = Long.parseLong(new SimpleDateFormat("yyyy").format(new Date()));

        Klient kRec = KlientSelectHelper.getKlient(dbh.getDB(), idKli0);

        // The KP number is fetched for the current year before any check below can return early.
        long numer = dbh.getKpNumer(rok);

        SparseBooleanArray cs = getListView().getCheckedItemPositions();
        // With nothing checked, all non-split-payment rows are checked and the checked positions
        // are read again so the loop below sees them.
        if (isNoneChecked(cs)) {
            zaznaczeWszystkie();
            cs = getListView().getCheckedItemPositions();
            Log.d("nal", "brak zaznaczonych = zaznaczam wszystkie...");
        }

        Kp kp = new Kp();

        kp.setCzas(System.currentTimeMillis());
        kp.setData(iDzis);
        kp.setIdKli(idKli0);
        kp.setKlientLabel(kRec.getNazwisko() + " (" + kRec.getNip() + ")");
        kp.setNumer(numer);
        kp.setRok(rok);
        kp.setBlokId(0L);
        kp.setNrBlok(" ");
        kp.setNrZblok(0L);

        // With the BLOCZKI_KP parameter on, the receipt needs an active booklet: first is the
        // number within the booklet and second is the booklet, giving its number and id. Without
        // one the KP is cancelled with a toast.
        if (Params.isParamValue(dbh.getDB(), Params.BLOCZKI_KP, false)) {
            Pair<Long, KpBloczek> kpBloczek = dbh.getKpBloczek();
            if (kpBloczek == null) {
                Toast.makeText(getActivity(), "BRAK AKTYWNEGO BLOCZKA.\nNie można wystawić KP.", Toast.LENGTH_LONG)
                        .show();
                return;
            }
            kp.setNrZblok(kpBloczek.first);
            kp.setNrBlok(kpBloczek.second.getNrBlok());
            kp.setBlokId(kpBloczek.second.getId());
        }

        ArrayList<KpPozycja> pozycje = new ArrayList<KpPozycja>();
        kp.setPozycje(pozycje);

        List<Fakturan> fnNaleznosci = new ArrayList<Fakturan>();
        for (int i = 0; i < cs.size(); i++) {
            // Each checked data row is reloaded as a Fakturan by its _id (column 0); the position
            // limit leaves out the footer row.
            if (cs.valueAt(i) && cs.keyAt(i) < naleznosciAdapter.getCount()) {
                Cursor fNal = (Cursor)naleznosciAdapter.getItem(cs.keyAt(i));
                NumberUtil.round(fNal.getDouble(5) - fNal.getDouble(4), 2);
                fnNaleznosci.add(FakturanSelectHelper.getFakturan(dbh.getDB(), fNal.getLong(0)));
            }
        }

        // Puts entries with negative getDoRozliczenia (overpayments) first, then orders by due
        // date, then by document date. This way overpayments raise the amount left before any
        // receivable is paid.
        Collections.sort(fnNaleznosci, new Comparator<Fakturan>() {
            @Override
            public int compare(Fakturan arg0, Fakturan arg1) {
                if (arg0.getDoRozliczenia() < 0 && arg1.getDoRozliczenia() >= 0)
                    return -1;
                if (arg1.getDoRozliczenia() < 0 && arg0.getDoRozliczenia() >= 0)
                    return 1;
                int rt = arg0.getTermin() - arg1.getTermin();
                if (rt == 0) {
                    return arg0.getData() - arg1.getData();
                }
                return rt;
            }
        });

        String t = "Data: " + dzis + "\n";
        t += "Klient: " + kp.getKlientLabel() + "\n\n";

        // kLewo is the part of the payment not yet spread and kRazem is the running KP total.
        double kLewo = kwota0;
        double kRazem = 0;

        for (Fakturan f : fnNaleznosci) {
            // Entries with nothing to settle get no position.
            if (f.getDoRozliczenia() == 0)
                continue;
            KpPozycja kpPoz = new KpPozycja();
            kpPoz.setId(-1L);
            kpPoz.setNalId(f.getId());
            kpPoz.setNumer(numer);
            kpPoz.setRok(rok);
            kpPoz.setTytulem(f.getNrDok());

            // A selected split-payment entry stops the whole KP with a toast before any dialog is
            // shown, even if earlier entries were already added as positions.
            if ("Y".equals(f.getSplitpay())) {
                Toast.makeText(getActivity(), f.getNrDok() + "\nSplit Payment - blokada operacji gotówkowych !",
                    Toast.LENGTH_LONG).show();

                return;
            }
            pozycje.add(kpPoz);
            // An entry smaller than the amount left is paid in full. Otherwise it gets the rest
            // and the loop ends. Example: payment 150 with sorted entries -20, 100, 80. The -20
            // makes left 170 and total -20. The 100 makes left 70 and total 80. The 80 gets 70,
            // which brings the total to 150, and the loop stops.
            if (f.getDoRozliczenia() < kLewo) {
                kLewo -= f.getDoRozliczenia();
                kRazem += f.getDoRozliczenia();
                Log.d("nal", f.getNrDok() + " = " + f.getDoRozliczenia() + " zł");
                t += f.getNrDok() + " = " + FormatUtil.doubleToCash(NumberUtil.round(f.getDoRozliczenia(), 2))
                    + " zł" + "\n";
                kpPoz.setWplata(NumberUtil.round(f.getDoRozliczenia(), 2));
            }
            else {
                Log.d("nal", f.getNrDok() + " = " + kLewo + " zł");
                t += f.getNrDok() + " = " + FormatUtil.doubleToCash(NumberUtil.round(kLewo, 2)) + " zł" + "\n";
                kRazem += NumberUtil.round(kLewo, 2);
                kpPoz.setWplata(NumberUtil.round(kLewo, 2));
                break;
            }
        }

        t += "\nRazem: " + FormatUtil.doubleToCash(NumberUtil.round(kRazem, 2)) + " zł";
        // The booklet line is added to the summary only when a booklet and a number within it were
        // both assigned.
        if (kp.getBlokId() > 0 && kp.getNrZblok() > 0) {
            t += "\n\nBloczek:  " + kp.getNrBlok() + "  nr:  " + kp.getNrZblok();
        }
        String userKp;

        kp.setWartosc(NumberUtil.round(kRazem, 2));
        // The operator login for the dialog title and the printout is read from the
        // "jfoxmobile-props" preferences and passed through SimpleTextCipher.decrypt. Any failure
        // there ends generujKp with an IllegalStateException.
        SharedPreferences sp = getActivity().getSharedPreferences("jfoxmobile-props",
            Context.MODE_PRIVATE);
        try {
            userKp = SimpleTextCipher.decrypt(sp.getString("jfm.login", ""));
        }
        catch (Exception e) {
            throw new IllegalStateException();
        }

        // The selection is cleared right after the dialog is shown. The Kp already holds its
        // positions, so saving does not depend on the list checks.
        if (NumberUtil.round(kRazem, 2) > 0) {
            kpShowDialog(kp, userKp, t, kRec);
            odznaczWszystkie();
        }
    }

    /**
     * Shows the KP summary with Save and Close buttons, and a "Pomiń nr" button when booklets are
     * in use. Save goes straight to saveKp, unless the client has kAml set to "Y"; then the
     * payments per receivable are first sent to AmlCheckTask with the device id and the client's
     * NIP without dashes.
     */
    private void kpShowDialog(final Kp kp, final String userKp, final String t, final Klient k) {

        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        builder1.setTitle("Dok. KP: " + kp.getNumer() + " / " + kp.getRok() + " / " + userKp);
        builder1.setMessage(t);
        builder1.setPositiveButton("Zapisz", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if ("Y".equals(k.getkAml())) {
                    DeviceUuidFactory dDevuuid = new DeviceUuidFactory(getActivity());
                    String deviceId = dDevuuid.getDeviceUuid().toString();
                    final List<Pair<Long, Double>> nal = new ArrayList<Pair<Long, Double>>();
                    for (KpPozycja p : kp.getPozycje()) {
                        nal.add(new Pair<Long, Double>(p.getNalId(), p.getWplata()));
                    }

                    new AmlCheckTask(getActivity(), deviceId, k.getNip().replace("-", ""), nal) {
                        @Override
                        protected void onPostExecute(java.lang.Void result) {
                            super.onPostExecute(result);
                            // syncResult 1 means a response came back. It is parsed for status,
                            // limit and zostalo (remaining). If parsing fails, status stays false
                            // and limit and remaining stay -1, so the payment counts as blocked.
                            if (getSyncResult() == 1) {
                                JSONObject obj = new JSONObject();
                                double limit = -1;
                                double pozostalo = -1;
                                boolean status = false;
                                try {
                                    obj = new JSONObject(getJsonResponse());
                                    status = obj.getBoolean("status");
                                    limit = obj.getDouble("limit");
                                    pozostalo = obj.getDouble("zostalo");
                                }
                                catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // A true status saves the KP. A false status logs an "aml_lock"
                                // event per position and shows why the payment was blocked.
                                if (status) {
                                    saveKp(kp, userKp, t, k);
                                }
                                else {
                                    for (Pair<Long, Double> n : nal) {
                                        // The event payload is receivable id | payment | used
                                        // amount (limit minus remaining) | 1 | current millis.
                                        DokDatabaseHelper.saveEvent(
                                            NaleznosciFragment.this.getActivity(),
                                            "aml_lock",
                                            n.first
                                                + "|"
                                                + n.second
                                                + "|"
                                                + (limit - pozostalo)
                                                + "|1|"
                                                + System.currentTimeMillis());
                                    }
                                    // The message depends on whether this KP alone is larger than
                                    // the limit or the daily total for this NIP is used up. Either
                                    // way it shows the used and remaining amounts.
                                    String m = (kp.getWartosc() > limit ? "Przekroczono wartość maksymalnej wpłaty w kwocie: "
                                            + FormatUtil.doubleToCash(limit) + " zł\n\n" : "Dla tego NIP: "
                                            + k.getNip()
                                            + " przekroczono wartość maksymalnych wpłat w danym dniu roboczym.\n\n")
                                        + "Wykorzystano: " + FormatUtil.doubleToCash(limit - pozostalo)
                                        + " zł\nPozostało: " + FormatUtil.doubleToCash(pozostalo) + " zł\n";

                                    AlertDialog.Builder builder = new AlertDialog.Builder(NaleznosciFragment.this.getActivity());
                                    builder.setMessage(m).setTitle("Blokada wpłaty !").setCancelable(false)
                                        .setNeutralButton("Zamknij", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        });
                                    final AlertDialog alert = builder.create();
                                    alert.show();
                                }
                            }
                            else {
                                // Without a usable check result, an "aml_lock" event with used
                                // amount 0 and flag 2 is logged per position. The KP dialog then
                                // opens again so the user can retry or close it.
                                for (Pair<Long, Double> n : nal) {
                                    DokDatabaseHelper.saveEvent(
                                        NaleznosciFragment.this.getActivity(),
                                        "aml_lock",
                                        n.first + "|" + n.second + "|0|2|" + System.currentTimeMillis());
                                }
                                kpShowDialog(kp, userKp, t, k);
                            }
                        }
                    }.execute();
                }
                else {
                    saveKp(kp, userKp, t, k);
                }
            }
        });
        builder1.setNegativeButton("Zamknij", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        // "Pomiń nr" is offered only when booklets are enabled and this KP got a booklet, since
        // pominNr records that booklet number as skipped.
        if (Params.isParamValue(dbh.getDB(), Params.BLOCZKI_KP, false) && kp.getBlokId() > 0) {
            builder1.setNeutralButton("Pomiń nr", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    pominNr(getActivity(), kp);
                }
            });
        }
        builder1.show();

    }

    /**
     * Saves the KP through a helper of its own, which is released at the end. It then optionally
     * logs a collection event, refreshes the list and its summary, and offers to print. saveKp
     * runs only after generujKp found rows, so the footer summary already exists.
     */
    protected void saveKp(final Kp kp, final String userKp, final String t, final Klient k) {
        DokDatabaseHelper helper = new DokDatabaseHelper(getActivity(), true, false);
        helper.saveKp(kp, false);
        if (dpt > 0) {
            // Collection category from dpt: 31 or more gives "D", 15 to 30 gives "C", anything
            // lower gives "B". For example, dpt 20 logs "C".
            String rodzaj = this.dpt >= 31 ? "D" : this.dpt >= 15 ? "C" : "B";
            DokDatabaseHelper.saveEvent(
                getActivity(),
                "ecs_windykacja",
                idKli + "|" + rodzaj + "|" + dpt + "|2|klient zapłacił całość/część|"
                    + System.currentTimeMillis());
            // The hosting KlientInfoActivity, if that is the host, is told that the client paid.
            if (getActivity() instanceof KlientInfoActivity) {
                ((KlientInfoActivity)getActivity()).setZaplata(true);
            }
        }
        Toast.makeText(getActivity(), "Zapisano KP: " + kp.getNumer(), Toast.LENGTH_SHORT).show();
        // odświeżenie listy naleznosci
        naleznosciAdapter.requery();
        przeliczNaleznosci(naleznosciAdapter.getCursor());

        // wydruk
        Magaz vanMagaz = MagazSelectHelper.getMagazVan(dbh.getDB());
        String printerId = Params.getParamValue(dbh.getDB(), Params.PRINTER_ESCP_BT, null);
        // A printer id from parameters that is null or shorter than 15 characters after trimming
        // is replaced by the "drukarka_fv_bt" preference.
        if (printerId == null || printerId.trim().length() < 15) {
            printerId = PreferencesHelper.getPreference(getActivity(), "drukarka_fv_bt", null);
        }
        String printerType = Params.getParamValue(dbh.getDB(), Params.PRINTER_ESCP_TYP, null);
        // The print prompt appears only when a van warehouse, a printer id and a printer type are
        // all available.
        if (vanMagaz != null && printerId != null && printerType != null) {
            proponujWydrukKp(getActivity(), vanMagaz, kp, k, userKp);
        }

        helper.release();
    }

    /**
     * Asks for a reason and records the KP's booklet number as skipped through
     * saveKpBloczekAnulowany. A blank reason only gets a toast and nothing is stored.
     */
    public static void pominNr(final Context ctx, final Kp kp) {

        AlertDialog.Builder alert = new AlertDialog.Builder(ctx);

        alert.setTitle("Pominięcie numeru");

        final EditText input = new EditText(ctx);
        input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(200) });
        LinearLayout layout = new LinearLayout(ctx);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(15, 5, 15, 5);
        TextView numer = new TextView(ctx);
        numer.setText("Bloczek:  " + kp.getNrBlok() + "  nr:  " + kp.getNrZblok());
        layout.addView(numer);
        TextView tv = new TextView(ctx);
        tv.setText("Podaj przyczynę pominięcia numeru:");
        layout.addView(tv);
        layout.addView(input);
        alert.setView(layout);
        alert.setPositiveButton("Zatwierdź", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String przyczyna = input.getText().toString();
                if (przyczyna == null || przyczyna.trim().length() == 0) {
                    Toast.makeText(ctx, "Musisz podać przyczynę !", Toast.LENGTH_LONG).show();
                }
                else {
                    DokDatabaseHelper dbh = new DokDatabaseHelper(ctx, true, false);
                    dbh.saveKpBloczekAnulowany(kp, przyczyna, false);
                    Toast.makeText(ctx,
                        "Pominięto nr: " + kp.getNrZblok() + " z bloczka: " + kp.getNrBlok(),
                        Toast.LENGTH_SHORT).show();

                    dbh.release();
                }
            }
        });

        alert.setNegativeButton("Anuluj", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alert.show();
        // Opens the soft keyboard on the reason field right after the dialog is shown.
        KeyboardOpener.openKeyboard(ctx, input);
    }

    /**
     * Builds a KW for the client and opens a Save dialog; saving stores it and offers a printout
     * when a van warehouse exists. It refuses with a toast when the amount is larger than the cash
     * on hand reported by ilewKasie, or when the client cannot be loaded.
     */
    public static void generujKw(final Context ctx, final DokDatabaseHelper dbh, final long idKli0, final double kwota0,
            final String dodatki, final String tytul) {

        double ile = RaportSelectHelper.ilewKasie(dbh.getDB());
        if (ile < kwota0) {
            Toast.makeText(ctx, "Nie masz tylu pieniędzy w kasie !", Toast.LENGTH_LONG).show();
            return;
        }
        int iDzis = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
        String dzis = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        long rok = Long.parseLong(new SimpleDateFormat("yyyy").format(new Date()));

        final Klient k = KlientSelectHelper.getKlient(dbh.getDB(), idKli0);

        if (k == null) {
            Toast.makeText(ctx, "Brak klienta: " + idKli0, Toast.LENGTH_LONG).show();
            return;
        }

        // The KW number for the current year is fetched before the amount check at the end of the
        // method.
        long numer = dbh.getKwNumer(rok);

        final Kw kw = new Kw();

        kw.setCzas(System.currentTimeMillis());
        kw.setData(iDzis);
        kw.setIdKli(idKli0);
        kw.setKlientLabel(k.getNazwisko() + " (" + k.getNip() + ")");
        kw.setNumer(numer);
        kw.setRok(rok);
        kw.setDodatki(dodatki);
        // The title defaults to a single space and is replaced only by a non-blank tytul, which
        // also adds a "Tytułem" line to the summary.
        kw.setTytul(" ");

        String t = "Data: " + dzis + "\n";
        t += "Klient: " + kw.getKlientLabel() + "\n\n";
        if (tytul != null && tytul.trim().length() > 0) {
            t += "Tytułem: " + tytul + "\n\n";
            kw.setTytul(tytul);
        }
        t += "\nRazem: " + FormatUtil.doubleToCash(NumberUtil.round(kwota0, 2)) + " zł";

        kw.setWartosc(NumberUtil.round(kwota0, 2));

        // The login is read and decrypted the same way as in generujKp; a failure throws
        // IllegalStateException.
        final String userKp;
        SharedPreferences sp = ctx.getSharedPreferences("jfoxmobile-props", Context.MODE_PRIVATE);
        try {
            userKp = SimpleTextCipher.decrypt(sp.getString("jfm.login", ""));
        }
        catch (Exception e) {
            throw new IllegalStateException();
        }

        // The dialog is shown only for a positive amount; otherwise the KW that was built is
        // dropped.
        if (kwota0 > 0) {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(ctx);
            builder1.setTitle("Dok. KW: " + numer + " / " + rok + " / " + userKp);
            builder1.setMessage(t);
            builder1.setPositiveButton("Zapisz", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The KW is saved through a newly created helper, while the print lookup uses
                    // the helper passed in.
                    new DokDatabaseHelper(ctx, true, false).saveKw(kw, false);
                    Toast.makeText(ctx, "Zapisano KW: " + kw.getNumer(), Toast.LENGTH_SHORT).show();

                    // wydruk
                    Magaz vanMagaz = MagazSelectHelper.getMagazVan(dbh.getDB());
                    if (vanMagaz != null) {
                        proponujWydrukKw(ctx, dbh, vanMagaz, kw, k, userKp);
                    }
                }
            });
            builder1.setNegativeButton("Zamknij", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            builder1.show();
        }
    }

    /**
     * Asks whether to print the KP. On yes, the operator's name and printer settings are read in
     * the background from the DatabaseHelper instance, and Print.drukujKP runs on the UI thread
     * with them.
     */
    public static void proponujWydrukKp(final Context ctx, final Magaz vanMagaz, final Kp kp, final Klient k, final String userKp) {
        AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
        alert.setTitle("Wydruk");
        alert.setMessage("Czy chcesz wydrukować ten dokument ?");

        alert.setPositiveButton("Tak", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                new AsyncTask<Void, Void, Void>() {

                    private Print.PrintParams pp;
                    private String imieNazwisko;

                    @Override
                    protected Void doInBackground(Void... params) {
                        DatabaseHelper dbh = DatabaseHelper.getInstance(ctx);
                        imieNazwisko = UserSelectHelper.getImieNazwisko(dbh.getDB());
                        String printerId = Params.getParamValue(dbh.getDB(), Params.PRINTER_ESCP_BT, null);
                        // Same printer id fallback as in saveKp: a parameter value shorter than 15
                        // characters after trimming gives way to the "drukarka_fv_bt" preference.
                        if (printerId == null || printerId.trim().length() < 15) {
                            printerId = PreferencesHelper.getPreference(ctx, "drukarka_fv_bt", null);
                        }
                        // Number of extra lines to feed after the printout, 0 when the parameter
                        // is not set.
                        int extraLines = Params.getParamValue(dbh.getDB(), Params.PRINTER_ESCP_WPW, 0);
                        String printerType = Params.getParamValue(dbh.getDB(), Params.PRINTER_ESCP_TYP, null);
                        pp = new Print.PrintParams();
                        pp.setAdresBt(printerId);
                        pp.setTypDrukarki(printerType);
                        pp.setWierszyPoWydruku(extraLines);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        Print.drukujKP(ctx, pp, vanMagaz, k, kp, userKp, imieNazwisko);
                    }

                }.execute();

            }
        });

        alert.setNegativeButton("Nie", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        alert.show();
    }


    /**
     * Same as proponujWydrukKp but for a KW. It reads the operator's name and printer settings
     * through the helper passed in, then calls Print.drukujKW.
     */
    protected static void proponujWydrukKw(final Context ctx, final DokDatabaseHelper dbh, final Magaz vanMagaz, final Kw kw,
            final Klient k, final String userKw) {
        AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
        alert.setTitle("Wydruk");
        alert.setMessage("Czy chcesz wydrukować ten dokument ?");

        alert.setPositiveButton("Tak", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                new AsyncTask<Void, Void, Void>() {

                    private Print.PrintParams pp;
                    private String imieNazwisko;

                    @Override
                    protected Void doInBackground(Void... params) {
                        imieNazwisko = UserSelectHelper.getImieNazwisko(dbh.getDB());
                        String printerId = Params.getParamValue(dbh.getDB(), Params.PRINTER_ESCP_BT, null);
                        if (printerId == null || printerId.trim().length() < 15) {
                            printerId = PreferencesHelper.getPreference(ctx, "drukarka_fv_bt", null);
                        }
                        int extraLines = Params.getParamValue(dbh.getDB(), Params.PRINTER_ESCP_WPW, 0);
                        String printerType = Params.getParamValue(dbh.getDB(), Params.PRINTER_ESCP_TYP, null);
                        pp = new Print.PrintParams();
                        pp.setAdresBt(printerId);
                        pp.setTypDrukarki(printerType);
                        pp.setWierszyPoWydruku(extraLines);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        Print.drukujKW(ctx, pp, vanMagaz, k, kw, userKw, imieNazwisko);
                    }

                }.execute();

            }
        });

        alert.setNegativeButton("Nie", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        alert.show();
    }

    /**
     * Returns true when no checked flag is set for any data row. Footer positions and positions
     * stored as unchecked do not count.
     */
    private boolean isNoneChecked(SparseBooleanArray cs) {
        for (int i = 0; i < cs.size(); i++) {
            if (cs.valueAt(i) && cs.keyAt(i) < naleznosciAdapter.getCount()) {
                return false;
            }
        }
        return true;
    }

}
