/*
 * Shows the open balances of one customer's fakturan rows and turns a selection of them into Kp or
 * Kw documents. onCreate queries the rows on a background thread, and onPostExecute then installs
 * a multi-choice list, a footer summary filled by przeliczNaleznosci, and the adapter. The options
 * menu inflates nothing until that adapter exists. Menu actions read the ListView's checked
 * positions, ask for an amount and pass it to generujKp, which spreads it across the selected
 * rows, previews the result, saves it and offers printing through proponujWydrukKp. The static
 * wprowadzKw, generujKw and proponujWydrukKw form the same chain for Kw, taking a context and
 * database helper instead of this activity.
 */
package pl.veltanex.mobile;

import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import pl.veltanex.mobile.db.DokDatabaseHelper;
import pl.veltanex.mobile.db.adapters.NaleznosciListCursorAdapter;
import pl.veltanex.mobile.db.entities.Fakturan;
import pl.veltanex.mobile.db.entities.Klient;
import pl.veltanex.mobile.db.entities.Kp;
import pl.veltanex.mobile.db.entities.KpPozycja;
import pl.veltanex.mobile.db.entities.Kw;
import pl.veltanex.mobile.db.entities.Magaz;
import pl.veltanex.mobile.db.entities.RaportKasowy;
import pl.veltanex.mobile.db.helpers.FakturanSelectHelper;
import pl.veltanex.mobile.db.helpers.KlientSelectHelper;
import pl.veltanex.mobile.db.helpers.MagazSelectHelper;
import pl.veltanex.mobile.db.helpers.RaportSelectHelper;
import pl.veltanex.mobile.db.helpers.UserSelectHelper;
import pl.veltanex.mobile.gui.RaportGotowkiDialogFragment;
import pl.veltanex.mobile.printing.Print;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.PreferencesHelper;
import pl.veltanex.mobile.tools.SimpleTextCipher;
import pl.veltanex.mobile.tools.conv.NumberUtil;

/**
 * Implements OnItemClickListener so that taps on list rows copy the ListView's checked state into
 * the adapter, which keeps its own per-id flags.
 */
public class NaleznosciInfoActivity extends ListActivity implements android.widget.AdapterView.OnItemClickListener
{
    /**
     * Created during field initialisation with this activity as context. It is read on the
     * background thread in onCreate and on the UI thread elsewhere, while the save handlers open
     * separate helpers of their own.
     */
    private DokDatabaseHelper dbh = new DokDatabaseHelper(this, true, false);
	/**
	 * Stays null until the background query reaches onPostExecute. onCreateOptionsMenu checks for
	 * null, and the menu handlers rely on the menu only existing once this is set.
	 */
	private NaleznosciListCursorAdapter naleznosciAdapter;
    /**
     * Holds the sum of the selected balances, computed when the Kp menu item is chosen. It is a
     * field so the confirm listener can fall back to it when the amount field is left empty.
     */
    private double wartoscZaznaczonych;
    /**
     * Customer id from the "id_kli" intent extra, defaulting to -1 when the extra is absent; it is
     * bound into the query and passed on to the Kp/Kw builders.
     */
    private long idKli;
    /**
     * Footer text showing the totals. It is assigned only when the loaded cursor has at least one
     * row, so it stays null for an empty list.
     */
    protected TextView textPodsumowanie;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.naleznosci_info);
        // Hides the empty view while the query runs, so "no data" does not show before loading
        // ends; onPostExecute makes it visible again.
        this.getListView().getEmptyView().setVisibility(View.INVISIBLE);
        idKli = this.getIntent().getLongExtra("id_kli", -1L);

        // The query runs in doInBackground off the UI thread; the cursor is then wired into views
        // in onPostExecute, which runs on the UI thread.
        new AsyncTask<Void, Void, Cursor>() {
             protected Cursor doInBackground(Void... params) {
                 String warunekMagazyn = "";

                 // When the NALEZNOSCI_TYLKO_MAG_ROZL parameter is set (default false), only rows
                 // whose magazyn_rozl has a matching row in the magaz table are kept.
                 if (pl.veltanex.mobile.db.Params.isParamValue(dbh.getDB(), pl.veltanex.mobile.db.Params.NALEZNOSCI_TYLKO_MAG_ROZL, false)) {
                     warunekMagazyn = " and exists (select * from magaz m where m.magazyn = fn.magazyn_rozl)";
                 }

                 // Column positions are used by index throughout: 0 _id, 3 termin, 4 kasa, 5
                 // wart_zl, and each balance is column 5 minus column 4. Rows are ordered by
                 // termin, then data, then nr_dok, and the customer id is bound as a query
                 // argument.
                 return dbh.getDB().rawQuery("select fn._id, fn.nr_dok, fn.data, fn.termin, fn.kasa, fn.wart_zl, ko.nazwisko, ko.ulica, ko.pna, ko.miasto from fakturan fn " +
                         "left outer join  kliento ko on (ko.id_mio = fn.id_mio) " +
                         "where fn.id_kli = ?" + warunekMagazyn + " order by termin, data, nr_dok",
                         new String[]{String.valueOf(idKli)});
             }

             protected void onPostExecute(Cursor naleznosciCursor) {
                 NaleznosciInfoActivity.this.getListView().getEmptyView().setVisibility(View.VISIBLE);
                 NaleznosciInfoActivity.this.getListView().setOnItemClickListener(NaleznosciInfoActivity.this);
                 // Multiple choice mode makes the ListView track checked positions, which the menu
                 // handlers and generujKp read through getCheckedItemPositions.
                 NaleznosciInfoActivity.this.getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

                 try {
                     if (naleznosciCursor.moveToFirst()) {
                         // The footer row is inflated from spinner_row and becomes the list
                         // position just past the last data row. For that reason, loops over
                         // checked positions skip any key that is not below the adapter count.
                         View spinner_row_view = ((LayoutInflater) NaleznosciInfoActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                                 R.layout.spinner_row,
                                 null
                         );
                         spinner_row_view.setPadding(5, 5, 0, 5);
                         textPodsumowanie = (TextView) spinner_row_view.findViewById(R.id.spinner_row_id_text);
                         textPodsumowanie.setTextColor(NaleznosciInfoActivity.this.getResources().getColor(R.color.bialy));
                         NaleznosciInfoActivity.this.getListView().addFooterView(spinner_row_view);

                         // The cursor already sits on the first row here; przeliczNaleznosci walks
                         // all rows and writes the totals into the footer text.
                         przeliczNaleznosci(naleznosciCursor);
                     }
                 } catch (Exception e) {
                    // Exceptions while building the footer are only printed. The cursor is still
                    // handed to the adapter below, so the list shows even if the summary failed.
                    e.printStackTrace();
                 }

                 // Ties the cursor's deactivation, requery and closing to this activity's
                 // lifecycle.
                 startManagingCursor(naleznosciCursor);

                 naleznosciAdapter = new NaleznosciListCursorAdapter(NaleznosciInfoActivity.this, naleznosciCursor);

                 NaleznosciInfoActivity.this.setListAdapter(naleznosciAdapter);
             }
         }.execute();

        // Przekazanie eventów gestów do aktywności nadrzędnej.
        android.app.Activity parent = getParent();

        // When this activity runs with a KlientInfoActivity as its parent, touches on the list go
        // to the parent's gesture listener instead of being handled here.
        if (parent != null && parent instanceof KlientInfoActivity)
        {
            android.view.View.OnTouchListener gestureListener = ((KlientInfoActivity) parent).getGestureListener();

            this.getListView().setOnTouchListener(gestureListener);
        }
    }

    /**
     * Sums every row's balance (wart_zl minus kasa) into a net total, a total of overpayments, and
     * an overdue total for rows whose termin is below today's yyyyMMdd integer. Example: rows
     * 100/30 and 50/80 give a net 70 + (-30) = 40 and an overpayment of 30. The caller must pass a
     * cursor with at least one row, since the first row is read without checking.
     */
    protected void przeliczNaleznosci(Cursor naleznosciCursor)
    {
        // The first row is handled before the loop and the loop continues with moveToNext, so the
        // cursor has to start at position 0.
        naleznosciCursor.moveToPosition(0);

        // Przygotowanie zmiennej.
        int dzisiaj = Integer.parseInt((new SimpleDateFormat("yyyyMMdd")).format(new Date()));

        double naleznosc = 0D;
        double nadplata = 0D;
        double naleznoscPrzeterminowana = 0D;

        // Liczenie wartości sumarycznych.
        naleznosc = naleznosciCursor.getDouble(5) - naleznosciCursor.getDouble(4) + 0D;

        // Only rows with more paid than owed add to the overpayment total; the net total above
        // already includes their negative balance.
        if (naleznosciCursor.getDouble(4) > naleznosciCursor.getDouble(5))
        {
            nadplata = naleznosciCursor.getDouble(4) - naleznosciCursor.getDouble(5) + 0D;
        }

        // A termin equal to today's number is not overdue; only strictly smaller values count.
        if (naleznosciCursor.getInt(3) < dzisiaj)
        {
            naleznoscPrzeterminowana = naleznosciCursor.getDouble(5) - naleznosciCursor.getDouble(4) + 0D;
        }

        while (naleznosciCursor.moveToNext())
        {
            // A negative balance lowers the net total, so an overpaid row offsets amounts still
            // owed on other rows.
            naleznosc += naleznosciCursor.getDouble(5) - naleznosciCursor.getDouble(4);

            if (naleznosciCursor.getDouble(4) > naleznosciCursor.getDouble(5))
            {
                nadplata += naleznosciCursor.getDouble(4) - naleznosciCursor.getDouble(5);
            }

            // Sprawdzenie, czy dana faktura jest przeterminowana.
            int termin = naleznosciCursor.getInt(3);

            if (termin < dzisiaj)
            {
                naleznoscPrzeterminowana += naleznosciCursor.getDouble(5) - naleznosciCursor.getDouble(4);
            }
        }

        // Pokazanie podliczeń.
        String pod = "Do rozliczenia (przeterm.): " + FormatUtil.doubleToCash(naleznoscPrzeterminowana) + " zł\n";
        // The future amount is derived as net minus overdue. Example: net 40 with overdue 70
        // prints -30 as the future amount.
        pod += "Do rozliczenia (przyszłe): " + FormatUtil.doubleToCash(naleznosc - naleznoscPrzeterminowana) + " zł\n";
        pod += "Do rozliczenia (wszystkie): " + FormatUtil.doubleToCash(naleznosc) + " zł\n";
        // The overpayment line is added only when at least one row has kasa greater than wart_zl.
        if(nadplata > 0)
        {
            pod += "Nadpłaty: " + FormatUtil.doubleToCash(nadplata) + " zł";
        }
        this.textPodsumowanie.setText(pod);
    }

    /**
     * Metoda obsługująca checkboxy.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The footer row reports id -1, so taps on it never reach the adapter's checked map.
        if (id != -1)
        {
            // Ustawienie odpowiedniego znacznika.
            naleznosciAdapter.setCheckedItem(id, this.getListView().isItemChecked(position));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Role value 1 gets the naleznosci_van menu, and it gets it even when the list is empty.
        boolean rolaSprzedawcy = pl.veltanex.mobile.db.Params.getRola(dbh.getDB()) == 1L;
        // For any other role the menu appears only when the list has rows. While the background
        // load is still running the adapter is null and nothing is inflated.
        boolean wyswietlMenu = naleznosciAdapter != null && (naleznosciAdapter.getCount() > 0 || rolaSprzedawcy);

        // Możliwość wprowadzania płatności będzie tlyko jeśli jest co wprowadzać.
        if(wyswietlMenu)
        {
            MenuInflater menuInflater = getMenuInflater();

            if (rolaSprzedawcy)
            {
                menuInflater.inflate(R.menu.naleznosci_van, menu);
            }
            else
            {
                menuInflater.inflate(R.menu.naleznosci, menu);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Each handled menu id returns true; unknown ids fall through to the superclass.
        switch (item.getItemId())
        {
            case R.id.menu_naleznosci_kw:
            {
                // The WYLACZ_KW parameter (default false) turns this entry into a toast only.
                if(pl.veltanex.mobile.db.Params.isParamValue(dbh.getDB(), pl.veltanex.mobile.db.Params.WYLACZ_KW, false))
                {
                    Toast.makeText(this, "Funkcja została wyłączona przez administratora.", Toast.LENGTH_LONG).show();
                }
                else
                {
                    // The static path is used, so Kw entry behaves here exactly as it does from
                    // other screens.
                    wprowadzKw(this, dbh, idKli);
                }
            }
            return true;
            case R.id.menu_naleznosci_kp:
            {
                // The WYLACZ_KP parameter (default false) blocks Kp creation with a toast.
                if(pl.veltanex.mobile.db.Params.isParamValue(dbh.getDB(), pl.veltanex.mobile.db.Params.WYLACZ_KP, false))
                {
                    Toast.makeText(this, "Funkcja została wyłączona przez administratora.", Toast.LENGTH_LONG).show();
                }
                else
                {
                    // Inicjalizacja zmiennej startowej.
                    wartoscZaznaczonych = 0D;

                    // Pobranie zaznaczonych pozycji.
                    SparseBooleanArray pozycje = getListView().getCheckedItemPositions();

                    // Sumowanie zaznaczonych należności.
                    for (int i = 0; i < pozycje.size(); i++)
                    {
                        // keyAt gives the list position and valueAt tells whether it is checked.
                        // An entry can be present but false after a row is unchecked.
                        int key = pozycje.keyAt(i);

                        // The check on the position skips the footer row, whose position equals
                        // the adapter count.
                        if (pozycje.valueAt(i) && key < naleznosciAdapter.getCount())
                        {
                            Cursor naleznosciCursor = (Cursor) naleznosciAdapter.getItem(key);

                            // Each balance is rounded to two places before it is added. Example:
                            // selected rows 70 and -30 prefill 40.
                            wartoscZaznaczonych += NumberUtil.round(naleznosciCursor.getDouble(5) - naleznosciCursor.getDouble(4), 2);
                        }
                    }

                    android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);

                    alert.setTitle("Wystawianie KP");
                    alert.setMessage("Wprowadź kwotę ");

                    // Ustawienie widżeta, który pozwoli wprowadzać dane do
                    // kwoty do rozliczenia.
                    final android.widget.EditText input = new android.widget.EditText(this);
                    // Right-aligns the amount, as for a cash figure.
                    input.setTextAlignment(android.view.View.TEXT_ALIGNMENT_TEXT_END);
                    android.widget.LinearLayout layout = new android.widget.LinearLayout(this);

                    layout.setOrientation(android.widget.LinearLayout.VERTICAL);

                    android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(
                            android.widget.LinearLayout.LayoutParams.FILL_PARENT,
                            android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
                    );

                    // The side margins keep the input off the dialog edges; the layout wrapper
                    // exists only to apply them.
                    layoutParams.setMargins(40, 00, 40, 10);

                    layout.addView(input, layoutParams);

                    alert.setView(layout);
                    // The prefill is set before the filters are installed, so the sum shows even
                    // if it is negative.
                    input.setText(FormatUtil.doubleToCash(wartoscZaznaczonych));
                    input.setSelectAllOnFocus(true);
                    // The length filter caps input at 20 characters. The digits filter accepts
                    // digits and a decimal point but no sign, and the key listener below enforces
                    // the same rule while typing.
                    input.setFilters(
                            new android.text.InputFilter[]{
                                    new android.text.InputFilter.LengthFilter(20),
                                    android.text.method.DigitsKeyListener.getInstance(false, true)
                            }
                    );
                    input.setKeyListener(android.text.method.DigitsKeyListener.getInstance(false, true));

                    // Kliknięcie na Zatwierdź.
                    alert.setPositiveButton("Zatwierdź", new android.content.DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            // Read at confirm time, so any edit the user made replaces the
                            // prefilled sum.
                            String value = input.getText().toString();
                            double doRozlByl = 0D;
                            try
                            {
                                if (value != null && value.trim().length() > 0)
                                {
                                    // Commas become dots so that "12,50" parses as 12.5; the
                                    // result is rounded to two places.
                                    doRozlByl = NumberUtil.round(Double.parseDouble(value.replace(",", ".")), 2);
                                }
                                else
                                {
                                    // An empty field falls back to the selected sum computed when
                                    // the dialog opened.
                                    doRozlByl = NumberUtil.round(wartoscZaznaczonych, 2);
                                }

                                // Only a positive amount creates a Kp. Negative and zero amounts
                                // each get their own toast and create nothing.
                                if (doRozlByl > 0D)
                                {
                                    generujKp(idKli, doRozlByl);
                                }
                                else if (doRozlByl < 0D)
                                {
                                    Toast.makeText(NaleznosciInfoActivity.this, "Nie można stworzyć ujemnego KP.\nNadpłaty większe od należności można rozliczyć tylko w filii.", Toast.LENGTH_LONG).show();
                                }
                                else if (doRozlByl == 0D)
                                {
                                    Toast.makeText(NaleznosciInfoActivity.this, "Nie można stworzyć zerowego KP.\nKlient musi dokonać wpłaty aby utworzyć dokument.", Toast.LENGTH_LONG).show();
                                }
                            }
                            catch (Exception e)
                            {
                                // Parse failures, and exceptions thrown out of generujKp such as
                                // the IllegalStateException from a failed login decrypt, end here
                                // and are only printed.
                                e.printStackTrace();
                            }
                        }
                    });

                    // Kliknięcie na Zrezygnuj
                    alert.setNegativeButton("Zrezygnuj", new android.content.DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                        }
                    });

                    android.app.AlertDialog aDialog = alert.create();

                    // Forces the soft keyboard open so the amount can be typed at once.
                    aDialog.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                    aDialog.show();
                }
            }
            return true;
            case R.id.menu_naleznosci_zaznacz_wszystkie:
            {
                zaznaczeWszystkie();
            }
            return true;
            case R.id.menu_naleznosci_odznacz_wszystkie:
            {
                odznaczWszystkie();
            }
            return true;
            case R.id.menu_naleznosci_zaznacz_przeterminowane:
            {
                zaznaczPrzeterminowane();
            }
            return true;
            case R.id.menu_naleznosci_podlicz_zaznaczone:
            {
                // Repeats the selection sum of the Kp path, but only displays it and does not
                // change wartoscZaznaczonych.
                double doRozlByl = 0D;
                // Pobranie zaznaczonych pozycji.
                SparseBooleanArray pozycje = getListView().getCheckedItemPositions();

                // Sumowanie zaznaczonych należności.
                for (int i = 0; i < pozycje.size(); i++)
                {
                    int key = pozycje.keyAt(i);

                    if (pozycje.valueAt(i) && key < naleznosciAdapter.getCount())
                    {
                        Cursor naleznosciCursor = (Cursor) naleznosciAdapter.getItem(key);

                        doRozlByl += NumberUtil.round(naleznosciCursor.getDouble(5) - naleznosciCursor.getDouble(4), 2);
                    }
                }

                // The pattern gives at least one integer digit and exactly two decimals using the
                // default locale. setCancelable(false) means only the Zamknij button closes the
                // dialog.
                android.app.AlertDialog aDialog = new android.app.AlertDialog.Builder(this)
                        .setMessage("Do rozliczenia: " + (new DecimalFormat("#####0.00")).format(doRozlByl) + " zł")
                        .setTitle("Wartość należności")
                        .setCancelable(false)
                        .setPositiveButton("Zamknij", new android.content.DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                dialog.dismiss();
                            }
                        })
                        .create();

                aDialog.show();
            }
            return true;
        }

        // Ids not handled here, including any from the van menu not listed above, go to the
        // default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the Kw entry dialog with a zero prefill.
     */
    public static void wprowadzKw(final android.content.Context ctx, final DokDatabaseHelper dbh, final long idKli)
    {
        wprowadzKw(ctx, dbh, idKli, 0D);
    }

    /**
     * Metoda wyświetlająca okno wprowadzania KW.
     */
    public static void wprowadzKw(final android.content.Context ctx, final DokDatabaseHelper dbh, final long idKli, double kwota)
    {
        // Asks for an amount and hands any positive value to generujKw. Zero, negative and
        // unparsable input create nothing; unparsable input is only logged.
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(ctx);

        alert.setTitle("Wystawianie KW");
        alert.setMessage("Wprowadź kwotę ");

        // Ustawienie widżeta, który pozwoli wprowadzać dane do kwoty do rozliczenia.
        final android.widget.EditText inputKw = new android.widget.EditText(ctx);
        alert.setView(inputKw);

        // The prefill comes from the caller. With 0 the field starts as zero, selected on focus so
        // typing replaces it.
        inputKw.setText(FormatUtil.doubleToCash(kwota));
        inputKw.setSelectAllOnFocus(true);
        inputKw.setFilters(
                new android.text.InputFilter[]
                {
                        new android.text.InputFilter.LengthFilter(20),
                        android.text.method.DigitsKeyListener.getInstance(false, true)
                }
        );
        // Same rules as the Kp input: digits and a decimal point, no sign, at most 20 characters.
        inputKw.setKeyListener(android.text.method.DigitsKeyListener.getInstance(false, true));

        // Kliknięcie na Zatwierdź
        alert.setPositiveButton("Zatwierdź", new android.content.DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                String kwString = inputKw.getText().toString();
                try
                {
                    // An empty field makes parseDouble throw, so the catch below logs it and no Kw
                    // is made.
                    double zmiennaKwota = NumberUtil.round(Double.parseDouble(kwString.replace(",", ".")), 2);

                    if (zmiennaKwota > 0D)
                    {
                        // Passes a single space as the additions and a null title, so the Kw keeps
                        // its default " " title.
                        generujKw(ctx, dbh, idKli, zmiennaKwota, " ", null);
                    }
                }
                catch (Exception e)
                {
                    // Also catches exceptions thrown by generujKw, such as the
                    // IllegalStateException from the login decrypt.
                    Log.e("kw", "zatwierdzanie", e);
                }
            }
        });

        // Kliknięcie na Zrezygnuj
        alert.setNegativeButton("Zrezygnuj", new android.content.DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
            }
        });

        android.app.AlertDialog aDialog = alert.create();

        // Keeps the soft keyboard visible so the amount can be typed immediately.
        aDialog.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        aDialog.show();
    }

    /**
     * Metoda wyświetlająca okno wprowadzania KW oraz RaportuGotowki.
     */
    public static void wprowadzKwPlusRaportGotowki(FragmentActivity activity, long idKli, double kasa) {
        // Hands the customer id and the amount to a dialog fragment instead of the inline
        // AlertDialog used by wprowadzKw.
        RaportGotowkiDialogFragment raportGotowkiDialog = new RaportGotowkiDialogFragment();

        Bundle bundle = new Bundle();

        // The fragment receives these values through setArguments under the keys "idKli" and
        // "kasa".
        bundle.putLong("idKli", idKli);
        bundle.putDouble("kasa", kasa);

        raportGotowkiDialog.setArguments(bundle);

        // Needs the support fragment manager, so callers must pass a FragmentActivity; the
        // fragment is shown under the tag "got".
        raportGotowkiDialog.show(activity.getSupportFragmentManager(), "got");
    }

    /**
     * Clears both the ListView's checked state and the adapter's per-id flag, keeping the two in
     * step. Only data rows are visited, so the footer is untouched.
     */
    private void odznaczWszystkie()
    {
        int ileElementow = naleznosciAdapter.getCount();

        for (int i = 0; i < ileElementow; i++)
        {
            this.getListView().setItemChecked(i, false);
            naleznosciAdapter.setCheckedItem(naleznosciAdapter.getItemId(i), false);
        }
    }

    /**
     * Checks every data row in both the ListView and the adapter; generujKp calls it when nothing
     * is selected.
     */
    private void zaznaczeWszystkie()
    {
        int ileElementow = naleznosciAdapter.getCount();

        for (int i = 0; i < ileElementow; i++)
        {
            this.getListView().setItemChecked(i, true);
            naleznosciAdapter.setCheckedItem(naleznosciAdapter.getItemId(i), true);
        }
    }

    /**
     * Checks exactly the rows whose termin is below today's yyyyMMdd integer and unchecks all
     * others, so any earlier manual selection is replaced.
     */
    private void zaznaczPrzeterminowane()
    {
        int ileElementow = naleznosciAdapter.getCount();

        int dzisiaj = Integer.parseInt((new SimpleDateFormat("yyyyMMdd")).format(new Date()));

        for (int i = 0; i < ileElementow; i++)
        {
            // getItem moves the shared cursor to row i before termin is read from column 3.
            Cursor naleznosciCursor = (Cursor) naleznosciAdapter.getItem(i);
            this.getListView().setItemChecked(i, (naleznosciCursor.getInt(3) < dzisiaj));
            naleznosciAdapter.setCheckedItem(naleznosciAdapter.getItemId(i), (naleznosciCursor.getInt(3) < dzisiaj));
        }
    }

    /**
     * Spreads kwotaBezNadplat over the checked rows, or over all rows when none are checked. It
     * builds a Kp with one position per row touched, previews it, and on Zapisz saves it,
     * refreshes the list and may offer printing.
     */
    private void generujKp(long idKli, double kwotaBezNadplat) {
        // Today's date is taken as a yyyyMMdd integer for the document, as text for the preview,
        // and as the year used for numbering.
        int dzisiaj = Integer.parseInt((new SimpleDateFormat("yyyyMMdd")).format(new Date()));
        String dzisiajTekst = (new SimpleDateFormat("yyyy-MM-dd")).format(new Date());
        long rok = Long.parseLong((new SimpleDateFormat("yyyy")).format(new Date()));
        // The customer record supplies the label text (name and NIP) and is passed on to printing.
        Klient k = KlientSelectHelper.getKlient(dbh.getDB(), idKli);

        // The number is fetched for the current year before the preview, so it is read even if the
        // user then chooses Zamknij.
        long kpNumer = dbh.getKpNumer(rok);

        String dok = "";

        final Kp kp;
        // Pobranie zaznaczonych pozycji.
        SparseBooleanArray pozycje = getListView().getCheckedItemPositions();

        // Jeśli nie ma zaznaczonych zaznaczamy wszystkie.
        if (isNoneChecked(pozycje)) {
            zaznaczeWszystkie();

            pozycje = getListView().getCheckedItemPositions();

            Log.d("nal", "brak zaznaczonych = zaznaczam wszystkie...");
        }

        // Header fields are set first; the position list is attached empty and filled by the
        // allocation loop below.
        kp = new Kp();

        kp.setCzas(System.currentTimeMillis());
        kp.setData(dzisiaj);
        kp.setIdKli(idKli);
        kp.setKlientLabel(k.getNazwisko() + " (" + k.getNip() + ")");
        kp.setNumer(kpNumer);
        kp.setRok(rok);

        ArrayList<KpPozycja> pozycji = new ArrayList<>();

        kp.setPozycje(pozycji);

        ArrayList<Fakturan> rozl = new ArrayList<>();

        // Pobranie zaznaczonych faktur.
        for (int i = 0; i < pozycje.size(); i++) {
            int key = pozycje.keyAt(i);

            if (pozycje.valueAt(i) && key < naleznosciAdapter.getCount()) {
                Cursor naleznosciCursor = (Cursor) naleznosciAdapter.getItem(key);

                NumberUtil.round(naleznosciCursor.getDouble(5) - naleznosciCursor.getDouble(4), 2);

                // Loads the full record by the _id in column 0. The allocation below uses that
                // record's getDoRozliczenia, not the cursor's columns.
                rozl.add(FakturanSelectHelper.getFakturan(dbh.getDB(), naleznosciCursor.getLong(0)));
            }
        }

        // Uporządkowanie faktur.
        Collections.sort(rozl, new Comparator<Fakturan>() {
            public int compare(Fakturan o1, Fakturan o2) {
                // Rows with a negative balance sort first, so their credit is added to the amount
                // before any positive balance is paid.
                if (o1.getDoRozliczenia() < 0D && o2.getDoRozliczenia() >= 0D) {
                    return -1;
                }

                if (o2.getDoRozliczenia() < 0D && o1.getDoRozliczenia() >= 0D) {
                    return 1;
                }

                // Among rows of the same sign, the order is by termin and then by data, compared
                // by integer subtraction.
                int porownajTermin = o1.getTermin() - o2.getTermin();

                if (porownajTermin == 0) {
                    return o1.getData() - o2.getData();
                }

                return porownajTermin;
            }
        });

        dok += "Data: " + dzisiajTekst + "\n";
        dok += "Klient: " + kp.getKlientLabel() + "\n\n";

        // kwota is what remains to distribute; kwotaDoKwitka is the running total that becomes the
        // Kp value.
        double kwota = kwotaBezNadplat;
        double kwotaDoKwitka = 0D;

        for (Fakturan fv : rozl) {
            // Rows with a zero balance get no position.
            if (fv.getDoRozliczenia() == 0D) {
                continue;
            }

            KpPozycja kpp = new KpPozycja();

            kpp.setId(-1L);
            kpp.setNalId(fv.getId());
            kpp.setNumer(kpNumer);
            kpp.setRok(rok);
            kpp.setTytulem(fv.getNrDok());

            pozycji.add(kpp);

            // Jeśli kwota jest większa niż należność.
            if (fv.getDoRozliczenia() < kwota) {
                kwota -= fv.getDoRozliczenia();
                kwotaDoKwitka += fv.getDoRozliczenia();

                Log.d("nal", fv.getNrDok() + " = " + fv.getDoRozliczenia() + " zł");

                dok += fv.getNrDok() + " = " + FormatUtil.doubleToCash(NumberUtil.round(fv.getDoRozliczenia(), 2)) + " zł\n";

                kpp.setWplata(NumberUtil.round(fv.getDoRozliczenia(), 2));
            } else {
                Log.d("nal", fv.getNrDok() + " = " + kwota + " zł");

                dok += fv.getNrDok() + " = " + FormatUtil.doubleToCash(NumberUtil.round(kwota, 2)) + " zł\n";

                kwotaDoKwitka += NumberUtil.round(kwota, 2);

                kpp.setWplata(NumberUtil.round(kwota, 2));

                break;
            }
        }

        dok += "\nRazem: " + FormatUtil.doubleToCash(NumberUtil.round(kwotaDoKwitka, 2)) + " zł";

        // The Kp value is the allocated total, which can be less than the entered amount when the
        // selected balances add up to less.
        kp.setWartosc(NumberUtil.round(kwotaDoKwitka, 2));

        // The login is read from private preferences and decrypted; it appears in the preview
        // title and on the printout.
        SharedPreferences prefs = this.getSharedPreferences("jfoxmobile-props", MODE_PRIVATE);

        final String login;

        try {
            login = SimpleTextCipher.decrypt(prefs.getString("jfm.login", ""));
        } catch (Exception e) {
            // A failed decrypt aborts the method with IllegalStateException before any dialog
            // appears.
            throw new IllegalStateException();
        }

        // The preview appears only for a positive total. Otherwise nothing is shown and the
        // selection, including any selection added automatically, is left as it is.
        if (kwotaDoKwitka > 0D) {
            android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
            alert.setTitle("Dok. KP: " + kpNumer + " / " + rok + " / " + login);
            alert.setMessage(dok);

            // Kliknięcie na Zapisz
            alert.setPositiveButton("Zapisz", new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Saving goes through a new helper that is released after printing is offered;
                    // the activity's own helper keeps serving reads.
                    DokDatabaseHelper dbh = new DokDatabaseHelper(NaleznosciInfoActivity.this, true, false);

                    dbh.saveKp(kp, false);

                    Toast.makeText(NaleznosciInfoActivity.this, "Zapisano KP: " + kp.getNumer(), Toast.LENGTH_SHORT).show();

                    // The requery reloads the balances after the save, and the summary is
                    // recalculated from the refreshed cursor.
                    naleznosciAdapter.requery();

                    przeliczNaleznosci(naleznosciAdapter.getCursor());

                    Magaz m = MagazSelectHelper.getMagazVan(NaleznosciInfoActivity.this.dbh.getDB());
                    String adresBt = pl.veltanex.mobile.db.Params.getParamValue(NaleznosciInfoActivity.this.dbh.getDB(), pl.veltanex.mobile.db.Params.PRINTER_ESCP_BT, null);

                    // Jeśli brak drukarki maszyna pamięta wybór użytkownika
                    if (adresBt == null || adresBt.trim().length() < 15) {
                        adresBt = PreferencesHelper.getPreference(NaleznosciInfoActivity.this, "drukarka_fv_bt", null);
                    }

                    String typBt = pl.veltanex.mobile.db.Params.getParamValue(NaleznosciInfoActivity.this.dbh.getDB(), pl.veltanex.mobile.db.Params.PRINTER_ESCP_TYP, null);

                    // Printing is offered only when a van Magaz exists and both a printer address
                    // and a printer type are known.
                    if (m != null && adresBt != null && typBt != null) {
                        NaleznosciInfoActivity.this.proponujWydrukKp(m, kp, k, login);
                    }

                    dbh.release();
                }
            });

            // Kliknięcie na Zamknij
            alert.setNegativeButton("Zamknij", new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });

            alert.show();

            // Runs right after the dialog is shown, before the user picks a button. The Kp
            // positions are already built, so saving does not depend on the selection.
            odznaczWszystkie();
        }
    }

    /**
     * Builds a Kw for the customer with the given amount and optional title, previews it, and on
     * Zapisz saves it, possibly adds a cash report, and offers printing. It returns early, showing
     * a toast, when the cash on hand is below the amount or the customer is missing.
     */
    public static void generujKw(final Context ctx, final DokDatabaseHelper dbh, long idKli, double kwota, String dodatki, String tytul) {
        final Kw kw;
        String dok;

        // Compares against the cash on hand from RaportSelectHelper. Example: cash 50 and amount
        // 80 stops here with a toast.
        if(RaportSelectHelper.ilewKasie(dbh.getDB()) < kwota)
        {
            Toast.makeText(ctx, "Nie masz tylu pieniędzy w kasie !", Toast.LENGTH_LONG).show();

            return;
        }

        int dzisiaj = Integer.parseInt((new SimpleDateFormat("yyyyMMdd")).format(new Date()));
        String dzisiajTekst = (new SimpleDateFormat("yyyy-MM-dd")).format(new Date());
        long rok = Long.parseLong((new SimpleDateFormat("yyyy")).format(new Date()));
        Klient k = KlientSelectHelper.getKlient(dbh.getDB(), idKli);

        if (k == null) {
            Toast.makeText(ctx, "Brak klienta: " + idKli, Toast.LENGTH_LONG).show();

            return;
        }

        dok = "";

        // The number is fetched for the current year before the preview, as for Kp.
        long kwNumer = dbh.getKwNumer(rok);

        kw = new Kw();

        kw.setCzas(System.currentTimeMillis());
        kw.setData(dzisiaj);
        kw.setIdKli(idKli);
        kw.setKlientLabel(k.getNazwisko() + " (" + k.getNip() + ")");
        kw.setNumer(kwNumer);
        kw.setRok(rok);

        kw.setDodatki(dodatki);
        // The title defaults to a single space and is replaced only by a title that is not blank.
        kw.setTytul(" ");

        dok += "Data: " + dzisiajTekst + "\n";
        dok += "Klient: " + kw.getKlientLabel() + "\n\n";

        if (tytul != null && tytul.trim().length() > 0) {
            dok += "Tytułem: " + tytul + "\n\n";

            kw.setTytul(tytul);
        }

        dok += "\n" +
                "Razem: " +
                FormatUtil.doubleToCash(NumberUtil.round(kwota, 2)) +
                " zł";

        // Both the stored value and the preview use the amount rounded to two places.
        kw.setWartosc(NumberUtil.round(kwota, 2));

        SharedPreferences prefs = ctx.getSharedPreferences("jfoxmobile-props", MODE_PRIVATE);

        final String login;

        try {
            // A failed decrypt throws IllegalStateException to the caller; wprowadzKw catches and
            // logs it.
            login = SimpleTextCipher.decrypt(prefs.getString("jfm.login", ""));
        } catch (Exception e) {
            throw new IllegalStateException();
        }

        final double kwotaFinal = kwota;

        // Non-positive amounts pass the cash check but get no preview and create nothing.
        if (kwotaFinal > 0D) {
            android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(ctx);
            alert.setTitle("Dok. KW: " + kwNumer + " / " + rok + " / " + login);
            alert.setMessage(dok);

            // Kliknięcie na Zapisz
            alert.setPositiveButton("Zapisz", new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The Kw is saved through a separate helper; the role check, the cash report
                    // and the Magaz lookup use the dbh passed in.
                    DokDatabaseHelper dbh2 = new DokDatabaseHelper(ctx, true, false);

                    dbh2.saveKw(kw, false);

                    Toast.makeText(ctx, "Zapisano KW: " + kw.getNumer(), Toast.LENGTH_SHORT).show();

                    // For role value 2, each saved Kw is followed by a new cash report built by
                    // RaportSelectHelper.nowyRk and saved.
                    if (pl.veltanex.mobile.db.Params.getRola(dbh.getDB()) == 2L)
                    {
                        RaportKasowy rk = RaportSelectHelper.nowyRk(dbh.getDB());

                        dbh.saveRaport(rk);

                        Toast.makeText(ctx, "Zapisano raport kasowy", Toast.LENGTH_SHORT).show();
                    }

                    Magaz m = MagazSelectHelper.getMagazVan(dbh.getDB());

                    // Printing is offered whenever a van Magaz exists; printer settings are
                    // checked only later, inside proponujWydrukKw.
                    if (m != null) {
                        NaleznosciInfoActivity.proponujWydrukKw(ctx, dbh, m, kw, k, login);
                    }
                }
            });

            // Kliknięcie na Zamknij
            alert.setNegativeButton("Zamknij", new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });

            alert.show();
        }
    }

    /**
     * Asks whether to print the Kp. On Tak it reads the user name and printer settings in the
     * background, then calls Print.drukujKP on the UI thread.
     */
    protected void proponujWydrukKp(final Magaz m, final Kp k, final Klient klient, final String ktoWydal) {
        final android.app.Activity ctx = this;

        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(ctx);

        alert.setTitle("Wydruk");
        alert.setMessage("Czy chcesz wydrukować ten dokument ?");

        // Kliknięcie na Tak
        alert.setPositiveButton("Tak", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The database reads run in doInBackground; pp and imieNazwisko are fields of the
                // task so that onPostExecute can use them.
                new AsyncTask<Void, Void, Void>() {
                    private Print.PrintParams pp;
                    String imieNazwisko;

                    protected Void doInBackground(Void... params) {
                        imieNazwisko = UserSelectHelper.getImieNazwisko(NaleznosciInfoActivity.this.dbh.getDB());

                        // The same address fallback as at save time: a parameter value missing or
                        // shorter than 15 characters is replaced by the "drukarka_fv_bt"
                        // preference.
                        String adresBt = pl.veltanex.mobile.db.Params.getParamValue(NaleznosciInfoActivity.this.dbh.getDB(), pl.veltanex.mobile.db.Params.PRINTER_ESCP_BT, null);

                        // Jeśli brak drukarki maszyna pamięta wybór użytkownika
                        if (adresBt == null || adresBt.trim().length() < 15) {
                            adresBt = PreferencesHelper.getPreference(NaleznosciInfoActivity.this, "drukarka_fv_bt", null);
                        }

                        // The PRINTER_ESCP_WPW parameter defaults to 0 when unset.
                        int wierszyPoWydruku = pl.veltanex.mobile.db.Params.getParamValue(NaleznosciInfoActivity.this.dbh.getDB(), pl.veltanex.mobile.db.Params.PRINTER_ESCP_WPW, 0);
                        String typBt = pl.veltanex.mobile.db.Params.getParamValue(NaleznosciInfoActivity.this.dbh.getDB(), pl.veltanex.mobile.db.Params.PRINTER_ESCP_TYP, null);

                        pp = new Print.PrintParams();

                        pp.setAdresBt(adresBt);
                        pp.setTypDrukarki(typBt);
                        pp.setWierszyPoWydruku(wierszyPoWydruku);

                        return null;
                    }

                    protected void onPostExecute(Void result) {
                        // Print.drukujKP receives this activity as its context together with the
                        // settings collected above.
                        Print.drukujKP(NaleznosciInfoActivity.this, pp, m, klient, k, ktoWydal, imieNazwisko);
                    }
                }.execute();
            }
        });

        // Kliknięcie na Nie
        alert.setNegativeButton("Nie", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alert.show();
    }

    /**
     * Static counterpart of proponujWydrukKp for Kw, taking the context and helper as arguments so
     * it can run without this activity.
     */
    protected static void proponujWydrukKw(final Context ctx, final DokDatabaseHelper dbh, final Magaz m, final Kw k, final Klient klient, final String ktoWydal) {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(ctx);

        alert.setTitle("Wydruk");
        alert.setMessage("Czy chcesz wydrukować ten dokument ?");

        // Kliknięcie na Tak
        alert.setPositiveButton("Tak", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                new AsyncTask<Void, Void, Void>() {
                    private Print.PrintParams pp;
                    String imieNazwisko;

                    protected Void doInBackground(Void... params) {
                        // Every read in this task goes through the helper passed by the caller.
                        imieNazwisko = UserSelectHelper.getImieNazwisko(dbh.getDB());

                        String adresBt = pl.veltanex.mobile.db.Params.getParamValue(dbh.getDB(), pl.veltanex.mobile.db.Params.PRINTER_ESCP_BT, null);

                        // Jeśli brak drukarki maszyna pamięta wybór użytkownika
                        if (adresBt == null || adresBt.trim().length() < 15) {
                            // The address fallback reads the preference through the context passed
                            // by the caller.
                            adresBt = PreferencesHelper.getPreference(ctx, "drukarka_fv_bt", null);
                        }

                        int wierszyPoWydruku = pl.veltanex.mobile.db.Params.getParamValue(dbh.getDB(), pl.veltanex.mobile.db.Params.PRINTER_ESCP_WPW, 0);
                        String typBt = pl.veltanex.mobile.db.Params.getParamValue(dbh.getDB(), pl.veltanex.mobile.db.Params.PRINTER_ESCP_TYP, null);

                        pp = new Print.PrintParams();

                        pp.setAdresBt(adresBt);
                        pp.setTypDrukarki(typBt);
                        pp.setWierszyPoWydruku(wierszyPoWydruku);

                        return null;
                    }

                    protected void onPostExecute(Void result) {
                        // Print.drukujKW runs on the UI thread with the caller's context.
                        Print.drukujKW(ctx, pp, m, klient, k, ktoWydal, imieNazwisko);
                    }
                }.execute();
            }
        });

        // Kliknięcie na Nie
        alert.setNegativeButton("Nie", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alert.show();
    }

    /**
     * Returns false as soon as a data row is checked. Unchecked entries and the footer position do
     * not count, so an empty array, or one holding only such entries, returns true.
     */
    private boolean isNoneChecked(SparseBooleanArray pozycje) {
        for (int i = 0; i < pozycje.size(); i++) {
            if (pozycje.valueAt(i) && pozycje.keyAt(i) < naleznosciAdapter.getCount()) {
                return false;
            }
        }

        return true;
    }
}
