/*
 * Shows the stored documents whose date falls in a chosen range, optionally for a single client,
 * with a footer row that totals column 8 of the query. Loading runs in DokumentFillListTask, which
 * swaps the cursor held in the field cursor and in the adapter. Tapping a row sets
 * currentSelectedId and currentSelectedView and opens one of three QuickAction menus chosen from
 * the document's state. A single listener reads that selection and routes the chosen action to
 * edit or view, print, correction, cash payout, delete or payment receipt. Methods that change
 * data call fillList again, and the date filter survives recreation through onSaveInstanceState
 * and onCreate.
 */
package pl.veltanex.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import me.piruin.quickaction.ActionItem;
import me.piruin.quickaction.QuickAction;

import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.DokDatabaseHelper;
import pl.veltanex.mobile.db.Params;
import pl.veltanex.mobile.db.adapters.ListaDokumentowCursorAdapter;
import pl.veltanex.mobile.db.entities.Dokument;
import pl.veltanex.mobile.db.entities.Fakturan;
import pl.veltanex.mobile.db.entities.GenericPozycja;
import pl.veltanex.mobile.db.entities.Klient;
import pl.veltanex.mobile.db.entities.Kliento;
import pl.veltanex.mobile.db.entities.Kp;
import pl.veltanex.mobile.db.entities.KpBloczek;
import pl.veltanex.mobile.db.entities.KpPozycja;
import pl.veltanex.mobile.db.entities.Magaz;
import pl.veltanex.mobile.db.helpers.DokumentSelectHelper;
import pl.veltanex.mobile.db.helpers.KlientSelectHelper;
import pl.veltanex.mobile.db.helpers.KlientoSelectHelper;
import pl.veltanex.mobile.db.helpers.MagazSelectHelper;
import pl.veltanex.mobile.db.helpers.NaleznosciHelper;
import pl.veltanex.mobile.db.helpers.TatHelper;
import pl.veltanex.mobile.db.helpers.TowarSelectHelper;
import pl.veltanex.mobile.db.helpers.UserSelectHelper;
import pl.veltanex.mobile.fiscal.FiscalException;
import pl.veltanex.mobile.fiscal.wrapper.Paragon;
import pl.veltanex.mobile.fiscal.wrapper.ParagonPozycja;
import pl.veltanex.mobile.fiscal.wrapper.ParagonStopka;
import pl.veltanex.mobile.gui.ZakresDatDialog;
import pl.veltanex.mobile.gui.ZakresDatDialogCloseCallback;
import pl.veltanex.mobile.printing.Print;
import pl.veltanex.mobile.tasks.SyncTask;
import pl.veltanex.mobile.tools.DeviceUuidFactory;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.PreferencesHelper;
import pl.veltanex.mobile.tools.SimpleTextCipher;
import pl.veltanex.mobile.tools.SplitPaymentTool;
import pl.veltanex.mobile.tools.conv.DateFormat;
import pl.veltanex.mobile.tools.conv.NumberUtil;

public class ListaDokumentowFragment extends ListFragment implements ZakresDatDialogCloseCallback {
    /**
     * Action ids given to each ActionItem and matched in quickActionOnActionItemClickListener. The
     * menus share ActionItem objects, so an id reaches the same switch case from whichever menu
     * shows it. ID_KP is declared further down with the same purpose.
     */
    private static final int ID_PRINT = 2004;
    private static final int ID_EDIT = 2001;
    private static final int ID_DEL = 2002;
    private static final int ID_KOR = 2005;
    private static final int ID_KW = 2006;
    /**
     * Three menus, one per row state. Edycja is for open documents, Podglad for blocked ones and
     * Korekta for correction documents; onListItemClick picks which one to show.
     */
    private QuickAction mQuickActionEdycja;
    private QuickAction mQuickActionPodglad;
    private QuickAction mQuickActionKorekta;

    /**
     * Cursor currently shown by the adapter. It is null until the first DokumentFillListTask
     * finishes, and each later load closes it and replaces it.
     */
    private Cursor cursor = null;
    private DokDatabaseHelper dbh;
    private DokumentFillListTask dokumentFillListTask;
    private ListaDokumentowCursorAdapter adapter;
    /**
     * Written by onListItemClick just before a menu is shown, and read by the action listener when
     * an item is picked, so an action always applies to the last row tapped.
     */
    private long currentSelectedId;
    private View currentSelectedView;
    /**
     * Inclusive bounds of the date filter, as yyyyMMdd integers. They are compared numerically
     * with the data column in the list query.
     */
    private int filtrDataOd;
    private int filtrDataDo;
    private TextView textViewOkres;
    private ImageButton btnOkres;
    private View listFooterView;
    private TextView textWartosc;
    /**
     * Value for the LIKE match on id_kli. "%" matches every client; onCreateView replaces it with
     * the id passed under "id_kli" so the list shows one client.
     */
    private String idKliFilter = "%";
    /**
     * Duration of the previous list query in ms. It starts at 201, above LONG_PROCESSING_TIME, so
     * the first load shows a progress dialog; later loads show it only if the previous query took
     * more than 200 ms.
     */
    private long processingTime = 201;
    private static final int LONG_PROCESSING_TIME = 200;
    private static final int ID_KP = 2007;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.lista_zamowien, null);
        textViewOkres = (TextView) root.findViewById(R.id.lista_zamowien_id_textview_okres);
        btnOkres = (ImageButton) root.findViewById(R.id.lista_zamowien_id_button_okres);
        btnOkres.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the current bounds as its starting values and reports the new
                // choice through onZakresDatDialogClosed.
                new ZakresDatDialog(getActivity(), ListaDokumentowFragment.this, filtrDataOd, filtrDataDo).getDialog().show();
            }
        });

        // Turns dates into the yyyyMMdd integer form used by the filter fields.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

        Bundle args = getArguments();
        if (args != null) {
            // -1 is the sentinel for no client id. Without an id the filter stays "%" and all
            // clients are listed.
            long idKli = args.getLong("id_kli", -1);
            if (idKli != -1) {
                idKliFilter = Long.toString(idKli);
            }
        }

        // The footer reuses the plan_row layout with its description hidden. textWartosc receives
        // the total that pokazWartosc writes after each load.
        listFooterView = inflater.inflate(R.layout.plan_row, null, false);
        listFooterView.setPadding(10, 7, 10, 7);
        TextView textNazwaPlanu = (TextView) listFooterView.findViewById(R.id.plan_row_id_nazwa_planu);
        textWartosc = (TextView) listFooterView.findViewById(R.id.plan_row_id_wartosc);
        View textOpis = listFooterView.findViewById(R.id.plan_row_id_opis);
        textOpis.setVisibility(View.GONE);
        textNazwaPlanu.setText("Łącznie:");
        textNazwaPlanu.setTypeface(Typeface.DEFAULT_BOLD);
        textWartosc.setTypeface(Typeface.DEFAULT_BOLD);
        // This helper serves every instance method below. Several dialog callbacks open their own
        // DokDatabaseHelper and release it after writing.
        dbh = new DokDatabaseHelper(getActivity(), true, false);

        // Podglad and Edycja both carry ID_EDIT, so either one leads to
        // editPodgladDok(currentSelectedId, false).
        ActionItem ampPodglad = new ActionItem(ID_EDIT, "Podgląd", R.drawable.truck_zoom);
        ActionItem ampEdycja = new ActionItem(ID_EDIT, "Edycja", R.drawable.truck_pencil);
        ActionItem ampUsun = new ActionItem(ID_DEL, "Usuń", R.drawable.trash_can);
        ActionItem ampWydruk = new ActionItem(ID_PRINT, "Wydruk", R.drawable.print);
        ActionItem ampKor = new ActionItem(ID_KOR, "Korekta", R.drawable.cancel);
        ActionItem ampKw = new ActionItem(ID_KW, "Wypłata", R.drawable.coin_euro);
        ActionItem ampKp = new ActionItem(ID_KP, "Wpłata", R.drawable.coin_euro);

        // Menu for blocked documents. Correction is offered unless WYLACZ_KOREKTY is set; print
        // and KP are added only when UserSelectHelper.isVan is true.
        mQuickActionPodglad = new QuickAction(getActivity());
        mQuickActionPodglad.addActionItem(ampPodglad);
        if (!Params.isParamValue(dbh.getDB(), Params.WYLACZ_KOREKTY, false)) {
            mQuickActionPodglad.addActionItem(ampKor);
        }

        if (UserSelectHelper.isVan(dbh.getDB())) {
            mQuickActionPodglad.addActionItem(ampWydruk);
            mQuickActionPodglad.addActionItem(ampKp);
        }

        // Menu for correction documents. It has four fixed items and no parameter checks.
        mQuickActionKorekta = new QuickAction(getActivity());
        mQuickActionKorekta.addActionItem(ampPodglad);
        mQuickActionKorekta.addActionItem(ampKw);
        mQuickActionKorekta.addActionItem(ampWydruk);
        mQuickActionKorekta.addActionItem(ampUsun);

        // Menu for documents that can still be changed. It applies the same WYLACZ_KOREKTY and van
        // conditions as the Podglad menu.
        mQuickActionEdycja = new QuickAction(getActivity());
        mQuickActionEdycja.addActionItem(ampEdycja);
        mQuickActionEdycja.addActionItem(ampUsun);
        if (!Params.isParamValue(dbh.getDB(), Params.WYLACZ_KOREKTY, false)) {
            mQuickActionEdycja.addActionItem(ampKor);
        }

        if (UserSelectHelper.isVan(dbh.getDB())) {
            mQuickActionEdycja.addActionItem(ampWydruk);
            mQuickActionEdycja.addActionItem(ampKp);
        }

        mQuickActionPodglad.setOnActionItemClickListener(quickActionOnActionItemClickListener);
        mQuickActionEdycja.setOnActionItemClickListener(quickActionOnActionItemClickListener);
        mQuickActionKorekta.setOnActionItemClickListener(quickActionOnActionItemClickListener);

        // Defaults apply only on first creation: from today minus one calendar month up to today.
        // On recreation, onCreate has already restored both bounds. GregorianCalendar clamps the
        // day, so the 31st minus one month gives the last day of the previous month.
        if (savedInstanceState == null) {
            GregorianCalendar gc = new GregorianCalendar();
            gc.add(Calendar.MONTH, -1);
            Date dataOd = gc.getTime();
            filtrDataOd = Integer.parseInt(sdf.format(dataOd));
            Date dataDo = new Date();
            filtrDataDo = Integer.parseInt(sdf.format(dataDo));
        }
        // fillList builds its period label from the fields, so the fields must be set before this
        // call.
        fillList(filtrDataOd, filtrDataDo);

        return root;
    }

    /**
     * Offers a payment receipt against a document of type "F". Each line is flagged for split
     * payment when its product's splitpay is "Y". If SplitPaymentTool.isSplitFv reports a split
     * document, the operation is refused; otherwise the user is asked for an amount, which
     * defaults to the gross value wartZl + wartVat. The amount must be above 0 and at most that
     * gross value after rounding, and only then is generujKp called with it.
     */
    protected void fakturaTerminKp(final long dokId) {
        final Dokument dok = DokumentSelectHelper.getDokument(dbh.getDB(), dokId, true);
        try {
            // One try covers the whole loop, so an exception on any line stops flagging the
            // remaining lines, and the split check below still runs with the flags set so far.
            for (GenericPozycja p : dok.getPozycje()) {
                p.setSplitPayment("Y".equals(TowarSelectHelper.getTowar(dbh.getDB(), p.getIdTow()).getSplitpay()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (SplitPaymentTool.isSplitFv(dok.getPozycje(), dok.getBrutto())) {
            Toast.makeText(getActivity(), "Split Payment - blokada operacji gotówkowych!", Toast.LENGTH_LONG).show();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Wystawianie KP");
        builder.setMessage("Wprowadź kwotę ");
        final EditText input = new EditText(getActivity());
        input.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(40, 0, 40, 10);
        linearLayout.addView(input, layoutParams);

        builder.setView(linearLayout);
        String startText = FormatUtil.doubleToCash(dok.getWartZl() + dok.getWartVat());
        input.setText(startText);
        input.setSelectAllOnFocus(true);
        // The length filter caps input at 20 characters. DigitsKeyListener(false, true) accepts
        // unsigned decimals, and the key listener is set again so the soft keyboard also uses that
        // mode.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20),
                DigitsKeyListener.getInstance(false, true)});
        input.setKeyListener(DigitsKeyListener.getInstance(false, true));
        builder.setPositiveButton("Zatwierdź", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String textKwota = input.getText().toString();
                double kwota;
                try {
                    if (textKwota != null && textKwota.trim().length() > 0) {
                        // A comma is swapped for a dot because Double.parseDouble accepts only
                        // '.', so "12,5" parses as 12.5 before NumberUtil.round(..., 2).
                        kwota = NumberUtil.round(Double.parseDouble(textKwota.replace(",", ".")), 2);
                    } else {
                        // An empty field means a payment of the full gross value.
                        kwota = NumberUtil.round(dok.getWartZl() + dok.getWartVat(), 2);
                    }
                    // Both sides are rounded before comparing. With a gross value of 123.45, an
                    // input of 123.45 is accepted and 123.46 falls through to the last branch's
                    // message.
                    if (kwota > 0 && kwota <= NumberUtil.round(dok.getWartZl() + dok.getWartVat(), 2)) {
                        generujKp(dok.getIdKli(), dok, kwota);
                    } else if (kwota < 0) {
                        Toast.makeText(getActivity(), "Nie można stworzyć ujemnego KP.\nNadpłaty większe od należności można rozliczyć tylko w filii.", Toast.LENGTH_LONG).show();
                    } else if (kwota == 0) {
                        Toast.makeText(getActivity(), "Nie można stworzyć zerowego KP.\nKlient musi dokonać wpłaty aby utworzyć dokument.", Toast.LENGTH_LONG).show();
                    } else if (kwota > NumberUtil.round(dok.getWartZl() + dok.getWartVat(), 2)) {
                        Toast.makeText(getActivity(), "Wpłata nie może przekroczyć wartości dokumentu.", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton("Zrezygnuj", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alertDialog = builder.create();
        // Forces the soft keyboard open so the pre-selected amount can be overtyped at once.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDialog.show();

    }

    /**
     * Asks whether to print and calls drukujDok on confirmation. It is static and takes a Context
     * so that callers outside this fragment can use it.
     */
    protected static void proponujWydrukDok(final Context ctx, final long docId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle("Wydruk");
        builder.setMessage("Czy chcesz wydrukować dokument ?");
        builder.setPositiveButton("Tak", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                drukujDok(ctx, docId);
            }
        });
        builder.setNegativeButton("Nie", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Prints one document in two phases. doInBackground loads the document, client, warehouse,
     * user, receivables and printer settings into the task's fields, and onPostExecute passes them
     * to the Print routine that matches the document type on the main thread. A failure in loading
     * shows an error dialog instead of printing.
     */
    public static void drukujDok(final Context ctx, long dokumentId) {
        AsyncTask<Long, Void, Boolean> asyncTask = new AsyncTask<Long, Void, Boolean>() {
            private Dokument dok;
            private Dokument dokKor;
            private Klient kli;
            private Kliento klio;
            private Magaz mag;
            private Print.PrintParams pp;
            private Print.PrintParams ppf;
            private String user;
            private String imieNazwisko;
            private UserSelectHelper.UserData userData;
            private List<Fakturan> naleznosci;
            private long docId;

            @Override
            protected Boolean doInBackground(Long... params) {
                try {
                    DatabaseHelper dbh = DatabaseHelper.getInstance(ctx);
                    docId = params[0];
                    // Loads the document to print. For a correction, its corrected original is
                    // loaded below into dokKor.
                    dok = DokumentSelectHelper.getDokument(dbh.getDB(), docId);

                    // When the document is a correction, every line of the original is overwritten
                    // with the quantity, value and VAT that ileBylo sums for that product.
                    // Print.drukujKor then gets these figures as the original's values.
                    long korDokId = dok.getKorDokId();
                    if (korDokId > 0) {
                        DokDatabaseHelper pomDbh = new DokDatabaseHelper(ctx, false, false);
                        dokKor = DokumentSelectHelper.getDokument(dbh.getDB(), korDokId, true);
                        for (GenericPozycja pozKor : dokKor.getPozycje()) {
                            double ile = ileBylo(pomDbh, dok, "ilosc", pozKor.getIdTow());
                            double wart = ileBylo(pomDbh, dok, "wartosc", pozKor.getIdTow());
                            double vat = ileBylo(pomDbh, dok, "wartosc_vat", pozKor.getIdTow());
                            pozKor.setIlosc(ile);
                            pozKor.setWartosc(wart);
                            pozKor.setWartoscVat(vat);
                        }
                    }


                    // As in fakturaTerminKp, an exception ends split-payment flagging for the
                    // remaining lines and printing still goes ahead.
                    try {
                        for (GenericPozycja pozZam : dok.getPozycje()) {
                            pozZam.setSplitPayment("Y".equals(TowarSelectHelper.getTowar(dbh.getDB(), pozZam.getIdTow()).getSplitpay()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    kli = KlientSelectHelper.getKlient(dbh.getDB(), dok.getIdKli());
                    klio = KlientoSelectHelper.getKlientoIdMio(dbh.getDB(), dok.getIdMio());
                    mag = MagazSelectHelper.getMagaz(dbh.getDB(), dok.getMagazyn());
                    userData = UserSelectHelper.getUserData(dbh.getDB());
                    user = userData.getUserName();
                    imieNazwisko = userData.getImieNaziwsko();
                    // The parameter stored in the database wins. If it is null, or shorter than 15
                    // characters after trimming, the device preference "drukarka_fv_bt" is used
                    // instead.
                    String adres = Params.getParamValue(dbh.getDB(), Params.PRINTER_ESCP_BT, null);
                    if (adres == null || adres.trim().length() < 15) {
                        adres = PreferencesHelper.getPreference(ctx, "drukarka_fv_bt", null);
                    }
                    // Extra printer lines after a printout; 0 when the parameter is absent.
                    int wierszyPo = Params.getParamValue(dbh.getDB(), Params.PRINTER_ESCP_WPW, 0);
                    String typ = Params.getParamValue(dbh.getDB(), Params.PRINTER_ESCP_TYP, null);
                    // Fiscal printer address, with the same database-then-preference fallback
                    // through "drukarka_fisk_bt".
                    String adresFiskalna = Params.getParamValue(dbh.getDB(), Params.PRINTER_FISCAL_BT, null);
                    if (adresFiskalna == null || adresFiskalna.trim().length() < 15) {
                        adresFiskalna = PreferencesHelper.getPreference(ctx, "drukarka_fisk_bt", null);
                    }
                    String drukarkaFiskalna = Params.getParamValue(dbh.getDB(), Params.PRINTER_FISCAL_TYP, null);
                    // Receivables are loaded only while PRINTER_ESCP_NALEZENOSCI_NA_FV is on (it
                    // defaults to on); otherwise naleznosci stays null and is passed to Print as
                    // null.
                    if (Params.isParamValue(dbh.getDB(), Params.PRINTER_ESCP_NALEZENOSCI_NA_FV, true)) {
                        naleznosci = NaleznosciHelper.getNaleznosci(dbh.getDB(), dok.getIdKli());
                    }
                    // pp describes the ordinary printer and ppf the fiscal one. Only the P branch
                    // below uses ppf.
                    pp = new Print.PrintParams();
                    pp.setAdresBt(adres);
                    pp.setTypDrukarki(typ);
                    pp.setWierszyPoWydruku(wierszyPo);

                    ppf = new Print.PrintParams();
                    ppf.setAdresBt(adresFiskalna);
                    ppf.setTypDrukarki(drukarkaFiskalna);

                } catch (Exception e) {
                    Log.e("wz-print", "error", e);
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(final Boolean result) {
                if (result) {
                    // setDocWydruk is called through a short-lived helper before the type
                    // dispatch, so it runs for every document that loaded, including types that
                    // print nothing.
                    DokDatabaseHelper dbh = new DokDatabaseHelper(ctx, true, false);
                    dbh.setDocWydruk(dok.getId(), false);
                    dbh.release();
                    // Types W and M go to drukujWZ, P opens a printer-choice dialog, F goes to
                    // drukujFV with the full userData, and K and Z go to drukujKor with dokKor.
                    // Any other type prints nothing.
                    if ("W".equals(dok.getDok()) || "M".equals(dok.getDok())) {
                        Print.drukujWZ(ctx, pp, mag, kli, klio, dok, user, imieNazwisko, naleznosci, docId);
                    } else if ("P".equals(dok.getDok())) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                        builder.setTitle("Wydruk paragonu");
                        final CheckBox chkIgla = new CheckBox(ctx);
                        chkIgla.setText("Drukarka igłowa");
                        chkIgla.setChecked(true);
                        final CheckBox chkFiskalna = new CheckBox(ctx);
                        chkFiskalna.setText("Drukarka fiskalna");
                        // The fiscal option is unchecked and disabled when no fiscal address is
                        // set or the document is already fiscal, so a receipt is never fiscalised
                        // twice from this dialog.
                        if (ppf.getAdresBt() == null || dok.isFiskalny()) {
                            chkFiskalna.setChecked(false);
                            chkFiskalna.setEnabled(false);
                        } else {
                            chkFiskalna.setChecked(true);
                            chkFiskalna.setEnabled(true);
                        }
                        LinearLayout linearLayout = new LinearLayout(ctx);
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        linearLayout.setPadding(10, 10, 10, 0);
                        linearLayout.addView(chkIgla);
                        linearLayout.addView(chkFiskalna);

                        builder.setView(linearLayout);

                        builder.setPositiveButton("Drukuj", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (chkIgla.isChecked()) {
                                    Print.drukujPar(ctx, pp, mag, kli, klio, dok, user, imieNazwisko, naleznosci, docId);
                                }
                                // Fiscal printing needs both an address and a printer type. The
                                // checkbox alone does not start it.
                                if (chkFiskalna.isChecked() && ppf.getAdresBt() != null && ppf.getTypDrukarki() != null) {
                                    Paragon par = new Paragon(NumberUtil.round(dok.getWartZl() + dok.getWartVat(), 2));
                                    try {
                                        // A sort failure is logged and the lines keep their stored
                                        // order.
                                        Collections.sort(dok.getPozycje());
                                    } catch (Exception e) {
                                        Log.d("print", "sort", e);
                                    }
                                    for (GenericPozycja pozycjaDok : dok.getPozycje()) {
                                        // Unit price is the rounded gross line value divided by
                                        // quantity, then rounded. For example, wartosc 10.00 and
                                        // VAT 2.30 with quantity 3 give 12.30 / 3 = 4.10.
                                        double cena = NumberUtil.round(NumberUtil.round(pozycjaDok.getWartosc() + pozycjaDok.getWartoscVat(), 2) / pozycjaDok.getIlosc(), 2);
                                        par.addPozycja(new ParagonPozycja(pozycjaDok.getNazwaTowaru(), pozycjaDok.getIlosc(), 10, pozycjaDok.getJm(), cena, pozycjaDok.getVat()));
                                    }
                                    try {
                                        // A FiscalException here is ignored, so the receipt is
                                        // still sent without the footer message.
                                        par.addKomunikatStopki(new ParagonStopka(30, "BDO: 000057989"));
                                    } catch (FiscalException e) {
                                    }
                                    Print.fiskalizujParagon(ctx, ppf, par, docId);
                                }
                            }
                        });

                        builder.setNegativeButton("Zrezygnuj", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.create().show();
                    } else if ("F".equals(dok.getDok())) {
                        Print.drukujFV(ctx, pp, mag, kli, klio, dok, userData, naleznosci, docId);
                    } else if ("K".equals(dok.getDok()) || "Z".equals(dok.getDok())) {
                        Print.drukujKor(ctx, pp, mag, kli, klio, dok, dokKor, user, imieNazwisko, docId);
                    }
                } else {
                    // If the error dialog itself cannot be shown, the failure is only logged.
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                        builder.setMessage("Wystąpił błąd podczas odczytu danych.")
                                .setCancelable(false)
                                .setPositiveButton("Zamknij", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                    } catch (Exception e) {
                        Log.e("lista-dok", "blad-dialog", e);
                    }
                }

            }
        };
        asyncTask.execute(dokumentId);
    }

    // Sums the given column for one product over the correction and all its follow-up corrections.
    protected static double ileBylo(DokDatabaseHelper dbh, Dokument pomDok, String pole, long idTow) {
        // getKorId supplies the first document id to sum over, and getKorKorId supplies the rest.
        // The column name is spliced into "sum(...)", so pole must be a column of
        // dokumenty_pozycje; the callers pass ilosc, wartosc and wartosc_vat.
        long korId = dbh.getKorId(pomDok.getId());
        double ile = 0;
        Cursor cursor = dbh.getDB().query("dokumenty_pozycje", new String[]{"sum(" + pole + ")"}, "id_tow=? and dok_id=?", new String[]{Long.toString(idTow), Long.toString(korId)}, null, null, null);
        try {
            // An aggregate query without GROUP BY returns a single row, so moveToLast reads that
            // row's sum.
            if (cursor.moveToLast()) {
                ile = cursor.getDouble(0);
            }
        } finally {
            cursor.close();
        }
        // Example: a first sum of 2 and one follow-up id whose sum is -1 give a result of 1.
        for (Long korKorId : dbh.getKorKorId(pomDok.getId())) {
            cursor = dbh.getDB().query("dokumenty_pozycje", new String[]{"sum(" + pole + ")"}, "id_tow=? and dok_id=?", new String[]{Long.toString(idTow), Long.toString(korKorId)}, null, null, null);
            try {
                if (cursor.moveToLast()) {
                    ile += cursor.getDouble(0);
                }
            } finally {
                cursor.close();
            }
        }

        return ile;
    }

    public void onViewCreated(final android.view.View view, final android.os.Bundle savedInstanceState) {
        // The footer is attached here, once the list view exists. The adapter is set later, in
        // DokumentFillListTask.onPostExecute.
        getListView().addFooterView(listFooterView);
        // When the hosting activity runs inside a KlientInfoActivity, that parent's gesture
        // listener is put on the list so swipes over the list still reach it.
        Activity activity = getActivity().getParent();
        if (activity != null && activity instanceof KlientInfoActivity) {
            View.OnTouchListener gestureListener = ((KlientInfoActivity) activity).getGestureListener();
            getListView().setOnTouchListener(gestureListener);
        }

        super.onViewCreated(view, savedInstanceState);
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // -1 marks a missing key. Both bounds must be present or neither is restored, and
            // onCreateView then keeps these values instead of the defaults.
            int dataOd = savedInstanceState.getInt("filtrDataOd", -1);
            int dataDo = savedInstanceState.getInt("filtrDataDo", -1);
            if (dataOd != -1 && dataDo != -1) {
                filtrDataOd = dataOd;
                filtrDataDo = dataDo;
            }
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Sums column 8 of the list query, which is wart_zl in its select list, over all rows and
     * writes the rounded total to the footer. For example, rows of 10.00 and 5.50 give 15.5,
     * formatted by doubleToCash. The cursor is left on the first row.
     */
    private void pokazWartosc(Cursor cursor) {
        double wartosc = 0d;
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            wartosc += cursor.getDouble(8);
        }
        wartosc = NumberUtil.round(wartosc, 2);
        textWartosc.setText(FormatUtil.doubleToCash(wartosc) + " zł");
        cursor.moveToFirst();
    }

    @Override
    public void onResume() {
        try {
            // The cursor is null before the first load completes. requery refreshes the rows after
            // returning from another screen, such as the editor, and any exception is ignored.
            if (cursor != null) {
                cursor.requery();
                pokazWartosc(cursor);
            }
        } catch (Exception e) {
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("filtrDataOd", filtrDataOd);
        outState.putInt("filtrDataDo", filtrDataDo);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // An id of -1 comes from the footer row, which has no document behind it.
        if (id == -1) {
            return;
        }

        Dokument dok = DokumentSelectHelper.getDokument(dbh.getDB(), id);
        boolean zablokowane = false;
        // A document is blocked when it was printed and is not a "P", when it was sent, or when it
        // is fiscal. A blocked, non-correction document gets the Podglad menu.
        if ((dok.isWydruk() && !dok.getDok().equals("P")) || dok.isWyslane() || dok.isFiskalny()) {
            zablokowane = true;
        }
        // A document that already has a correction is also blocked unless CZY_KOR_DO_KOR allows
        // corrections to corrections (it defaults to on).
        if (dbh.isKor(id) && !Params.isParamValue(dbh.getDB(), Params.CZY_KOR_DO_KOR, true)) {
            zablokowane = true;
        }
        // An open document with termin 0 is blocked when its client's kAml flag is "Y".
        if (zablokowane == false && dok.getTermin() == 0 && "Y".equals(KlientSelectHelper.getKlient(dbh.getDB(), dok.getIdKli()).getkAml())) {
            zablokowane = true;
        }

        boolean czyJuzWeWplatach = NaleznosciHelper.isInNal(dbh.getDB(), dok);
        String dzis = DateFormat.dateToString(true, new Date());
        System.out.println("Można wpłatę? " + !czyJuzWeWplatach);
        // The KP action is shown only for an "F" document with termin above 0, dated today
        // (dateToString output compared with the int data as text), and not already found by
        // NaleznosciHelper.isInNal.
        if ("F".equals(dok.getDok()) && dok.getTermin() > 0 && dzis.equals(dok.getData() + "") && !czyJuzWeWplatach) {
            mQuickActionPodglad.setVisible(ID_KP, true);
            mQuickActionEdycja.setVisible(ID_KP, true);
        } else {
            mQuickActionPodglad.setVisible(ID_KP, false);
            mQuickActionEdycja.setVisible(ID_KP, false);
        }
        // The selection is stored before a menu opens, because the listener reads these fields
        // rather than the item clicked.
        currentSelectedId = id;
        currentSelectedView = v;
        // Correction documents get the Korekta menu whatever their blocking state.
        if (dok.isKorekta()) {
            mQuickActionKorekta.show(v);
        } else {
            if (zablokowane) {
                mQuickActionPodglad.show(v);
            } else {
                mQuickActionEdycja.show(v);
            }
        }
        super.onListItemClick(l, v, position, id);
    }

    private final QuickAction.OnActionItemClickListener quickActionOnActionItemClickListener = new QuickAction.OnActionItemClickListener() {
        @Override
        public void onItemClick(ActionItem item) {
            // The library calls the ActionItem overload, which forwards the action id to the int
            // overload below.
            this.onItemClick(item.getActionId());
        }

        public void onItemClick(int actionId) {
            switch (actionId) {
                case ID_EDIT:
                    // false opens the screen without waiting for a result, so no sync or print
                    // offer follows.
                    editPodgladDok(currentSelectedId, false);
                    break;
                case ID_PRINT:
                    drukujDok(getActivity(), currentSelectedId);
                    break;
                case ID_KOR:
                    korektaDok(currentSelectedId);
                    break;
                case ID_KW:
                    korektaKw(currentSelectedId);
                    break;
                case ID_DEL:
                    usunDok(currentSelectedId, currentSelectedView);
                    break;
                case ID_KP:
                    fakturaTerminKp(currentSelectedId);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Deletes a document after confirmation. Deletion is refused for a document that already has a
     * correction; otherwise it is allowed only when the document is not printed (or is a "P"), not
     * sent, not fiscal, and isOstatni confirms it is the last number for its warehouse, type and
     * year. A document whose korDokId already has a cash payout is refused first with its own
     * message.
     */
    protected void usunDok(final long dokId, final View itemView) {
        Dokument dokument = DokumentSelectHelper.getDokument(dbh.getDB(), dokId);

        boolean zablokowane = false;
        if (dbh.isKor(dokId)) {
            zablokowane = true;
        } else if ((!dokument.isWydruk() || dokument.getDok().equals("P")) && !dokument.isWyslane() && !dokument.isFiskalny() && dbh.isOstatni(dokument.getMagazyn(), dokument.getDok(), dokument.getRok(), dokument.getDokNumer())) {
            zablokowane = false;
        } else {
            zablokowane = true;
        }

        // korDokId is greater than 0 only for corrections, and isKorKw checks whether a payout was
        // already recorded against that id.
        Dokument dokKor = DokumentSelectHelper.getDokument(dbh.getDB(), dokId, false);
        long korDokId = dokKor.getKorDokId();
        if (dbh.isKorKw(korDokId)) {
            Toast.makeText(getActivity(), "Już wypłacono gotówkę.", Toast.LENGTH_LONG).show();
            return;
        }

        if (!zablokowane) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Czy na pewno usunać dokument nr: " + dokument.getDokNumer() + "/" + dokument.getRok() + " ?").setTitle("Potwierdź").setCancelable(false).setPositiveButton("Tak", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        Animation a = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_out_right);
                        a.setDuration(500);
                        itemView.startAnimation(a);
                    } catch (Exception e) {
                        Log.e("Dok", "anim", e);
                    }
                    // The 500 ms delay matches the slide-out animation, so the row leaves the
                    // screen before the record is removed and the list is reloaded.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dbh.removeDok(dokId);
                            // The cached copy is dropped as well, so later getDokument calls for
                            // this id do not return the deleted document.
                            DokumentSelectHelper.removeFromCache(dokId);
                            fillList(filtrDataOd, filtrDataDo);
                        }
                    }, 500);
                    dialog.dismiss();

                }
            }).setNegativeButton("Nie", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            // The first matching reason is shown, in order: not the last number, printed and sent,
            // printed, sent, fiscal, already corrected.
            String komunikat = "";
            if (!dbh.isOstatni(dokument.getMagazyn(), dokument.getDok(), dokument.getRok(), dokument.getDokNumer())) {
                komunikat = "Można usunąć tylko ostatni dokument";
            } else if (dokument.isWydruk() && dokument.isWyslane()) {
                komunikat = "Dokument już wydrukowany i wyslany do centrali";
            } else if (dokument.isWydruk()) {
                komunikat = "Dokument już wydrukowany lub w RK";
            } else if (dokument.isWyslane()) {
                komunikat = "Dokument już wyslany do centrali";
            } else if (dokument.isFiskalny()) {
                komunikat = "Dokument zafiskalizowany.";
            } else if (dbh.isKor(dokId)) {
                komunikat = "Do dokumentu wystawiono już korektę.";
            }
            Toast.makeText(getActivity(), komunikat, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Opens DokumentViewEditActivity for the given id. The flag decides whether the result is
     * awaited.
     */
    protected void editPodgladDok(long dokId, boolean forResut) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), DokumentViewEditActivity.class);
        intent.putExtra("id_dok", dokId);
        if (forResut) {
            // Request code 344 pairs with onActivityResult, which reacts to RESULT_ZAPISANO and a
            // "docId" extra.
            startActivityForResult(intent, 344);
        } else {
            startActivity(intent);
        }

    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        if (requestCode == 344 && resultCode == DokumentViewEditActivity.RESULT_ZAPISANO) {
            // After a save, and only when SYNC_PO_DOK is on, a sync runs and printing is offered
            // whether it succeeds or fails. docId is -1 when the extra is missing, and then no
            // print is offered.
            if (Params.isParamValue(dbh.getDB(), Params.SYNC_PO_DOK, false)) {
                final long docId = data.getLongExtra("docId", -1);
                DeviceUuidFactory duuid = new DeviceUuidFactory(getActivity());
                SyncTask syncTask = new SyncTask(getActivity(), false, true, duuid.getDeviceUuid().toString());
                syncTask.setSyncCallback(new SyncTask.SyncCallback() {
                    @Override
                    public void syncSucceeded() {
                        if (docId > 0) {
                            proponujWydrukDok(getActivity(), docId);
                        }
                    }

                    @Override
                    public void syncFailed() {
                        if (docId > 0) {
                            proponujWydrukDok(getActivity(), docId);
                        }
                    }
                });
                syncTask.execute();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Turns a copy of an "F" or "P" document into a correction and saves it when the user picks a
     * variant. The loaded object is changed in place: it points back to the original through
     * korDokId, gets id -1 so it is saved as new, takes today's date, termin 1, the type K (from
     * F) or Z (from P), and a fresh number. "Całościowa" saves full negative values; "Częściowa",
     * offered only for K, saves zeroed lines and opens the editor.
     */
    protected void korektaDok(final long dokId) {
        boolean korekta = dbh.isKor(dokId);
        final Dokument d = DokumentSelectHelper.getDokument(dbh.getDB(), dokId, true);
        // A document that already has a correction may be corrected again only when it is an "F"
        // and CZY_KOR_DO_KOR is on.
        if (korekta && !("F".equals(d.getDok()) && Params.isParamValue(dbh.getDB(), Params.CZY_KOR_DO_KOR, true))) {
            Toast.makeText(getActivity(), "Ten dokument już został skorygowany.", Toast.LENGTH_LONG).show();
            return;
        }
        if (!"F".equals(d.getDok()) && !"P".equals(d.getDok())) {
            Toast.makeText(getActivity(), "Nie można skorygować tego dokumentu.", Toast.LENGTH_LONG).show();
            return;
        }
        // Every product on the document must exist on the device, or the correction is refused and
        // names the missing product id.
        for (GenericPozycja pozycja : d.getPozycje()) {
            if (TowarSelectHelper.getTowar(dbh.getDB(), pozycja.getIdTow()) == null) {
                Toast.makeText(getActivity(), "Nie można skorygować tego dokumentu.\nBrak towaru na urządzeniu: " + pozycja.getIdTow(), Toast.LENGTH_LONG).show();
                return;
            }
        }
        int korektaDok = FormatUtil.dateToInt(new Date());
        int korektaRok = FormatUtil.dateToIntYear(new Date());
        // The label is built before the type and number change, so it names the original document.
        final String korektaLabel = d.getDok() + "/" + d.getDokNumer() + "/" + d.getMagazyn();
        d.setKorDokId(d.getId());
        d.setId(-1);
        d.setCzas(System.currentTimeMillis());
        d.setData(korektaDok);
        d.setDats(korektaDok);
        d.setRok(korektaRok);
        d.setUwaga(" ");
        d.setWyslane(false);
        d.setTermin(1);
        if ("F".equals(d.getDok())) {
            d.setDok("K");
            d.setFiskalny(false);
        } else if ("P".equals(d.getDok())) {
            d.setDok("Z");
            d.setFiskalny(false);
        }
        // The number is taken after the warehouse, type and year are set, because getDokNumer
        // receives all three.
        d.setDokNumer(dbh.getDokNumer(d.getMagazyn(),d.getDok(),d.getRok()));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Korekta");
        builder.setMessage("Wystawić" + (korekta ? " *kolejną*" : "") + " korektę do " + korektaLabel + " ?").setCancelable(true)
                .setNegativeButton("Zrezygnuj", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        // The full correction is offered only for a first correction, and only when neither
        // TatHelper.isTat nor TowarSelectHelper.isSn flags the lines.
        if (korekta == false && !TatHelper.isTat(dbh.getDB(), d.getPozycje())
                && !TowarSelectHelper.isSn(dbh.getDB(), d.getPozycje(), "K")) {
            builder.setPositiveButton("Całościowa",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Totals and lines are negated. For example, a line with quantity 3,
                            // value 30.00 and VAT 6.90 becomes -3, -30.00 and -6.90.
                            d.setWartVat(-d.getWartVat());
                            d.setWartZl(-d.getWartZl());
                            d.setKwotaImp(-d.getKwotaImp());
                            for (GenericPozycja poz : d.getPozycje()) {
                                // Setting id -1 makes each line be saved as a new row, and tatUid
                                // entries are cleared so the new lines carry none.
                                poz.setId(-1);
                                poz.setIlosc(-poz.getIlosc());
                                poz.setWartosc(-poz.getWartosc());
                                poz.setWartoscVat(-poz.getWartoscVat());
                                if (poz.getTatUid() != null) {
                                    poz.getTatUid().clear();
                                }
                            }
                            // The returned id gates the print offer: only an id above 0 leads to
                            // proponujWydrukDok.
                            final long docId = dbh.saveDokument(d);

                            fillList(filtrDataOd, filtrDataDo);
                            dialog.dismiss();
                            // Mirrors onActivityResult: with SYNC_PO_DOK on, the print offer comes
                            // after the sync in either outcome; otherwise it is made at once.
                            if (Params.isParamValue(dbh.getDB(), Params.SYNC_PO_DOK, false)) {
                                DeviceUuidFactory duuid = new DeviceUuidFactory(getActivity());
                                SyncTask syncTask = new SyncTask(getActivity(), false, true, duuid.getDeviceUuid().toString());
                                syncTask.setSyncCallback(new SyncTask.SyncCallback() {
                                    @Override
                                    public void syncSucceeded() {
                                        if (docId > 0) {
                                            proponujWydrukDok(getActivity(), docId);
                                        }
                                    }

                                    @Override
                                    public void syncFailed() {
                                        if (docId > 0) {
                                            proponujWydrukDok(getActivity(), docId);
                                        }
                                    }
                                });
                                syncTask.execute();
                            } else {
                                if (docId > 0) {
                                    proponujWydrukDok(getActivity(), docId);
                                }
                            }

                        }
                    });
        }
        // The type was already switched, so "K" here means the original was an "F"; "Z"
        // corrections offer no partial variant.
        if ("K".equals(d.getDok())) {
            builder.setNeutralButton("Częściowa",
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            // All values are zeroed for the user to fill in. The editor opens with
                            // request code 344, so saving it leads to the sync and print offer in
                            // onActivityResult.
                            d.setWartVat(0d);
                            d.setWartZl(0d);
                            d.setKwotaImp(0d);
                            for (GenericPozycja poz : d.getPozycje()) {
                                poz.setId(-1);
                                poz.setIlosc(0);
                                poz.setWartosc(0);
                                poz.setWartoscVat(0);
                                if (poz.getTatUid() != null) {
                                    poz.getTatUid().clear();
                                }
                            }
                            final long docId = dbh.saveDokument(d);
                            fillList(filtrDataOd, filtrDataDo);
                            dialog.dismiss();
                            editPodgladDok(docId, true);
                        }
                    });
        }
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Records a cash payout for a correction through NaleznosciInfoActivity.generujKw.
     * Split-payment documents (SplitPaymentTool.isSplitKor) and corrections whose korDokId already
     * has a payout are refused. The amount is the negated gross value, so a correction with gross
     * -50.00 pays out 50.00, and the reference is "KOR:" followed by korDokId.
     */
    protected void korektaKw(long dokId) {

        Dokument dokument = DokumentSelectHelper.getDokument(dbh.getDB(), dokId, true);
        try {
            for (GenericPozycja p : dokument.getPozycje()) {
                p.setSplitPayment("Y".equals(TowarSelectHelper.getTowar(dbh.getDB(), p.getIdTow()).getSplitpay()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (SplitPaymentTool.isSplitKor(dokument.getPozycje())) {
            Toast.makeText(getActivity(), "Split Payment - blokada operacji gotówkowych!", Toast.LENGTH_LONG).show();
            return;
        }

        long korDokId = dokument.getKorDokId();
        if (dbh.isKorKw(korDokId)) {
            Toast.makeText(getActivity(), "Już wypłacono gotówkę.", Toast.LENGTH_LONG).show();
            return;
        }
        String korektaLabel = dokument.getDok() + "/" + dokument.getDokNumer() + "/" + dokument.getMagazyn();

        NaleznosciInfoActivity.generujKw(getActivity(),
                dbh, dokument.getIdKli(), NumberUtil.round(-NumberUtil.round(dokument.getWartZl() + dokument.getWartVat(), 2), 2),
                "KOR:" + korDokId, "Kor " + korektaLabel);
        return;
    }

    @Override
    public void onDestroy() {
        // cancel(true) stops the task and onCancelled runs in place of onPostExecute, so the list
        // is not updated after the fragment is destroyed.
        if (dokumentFillListTask != null) {
            dokumentFillListTask.cancel(true);
            dokumentFillListTask = null;
        }
        super.onDestroy();
    }

    private void fillList(int filtrDataOd, int filtrDataDo) {
        // The label uses the fields rather than the parameters; every caller passes the fields, so
        // both agree.
        textViewOkres.setText("Zakres dat:\n" + FormatUtil.intToDateString(this.filtrDataOd) + " - " + FormatUtil.intToDateString(this.filtrDataDo));
        dokumentFillListTask = new DokumentFillListTask();
        // The field holds only the newest task, and an earlier task still running is not cancelled
        // here.
        dokumentFillListTask.execute(filtrDataOd, filtrDataDo);
    }

    private class DokumentFillListTask extends AsyncTask<Integer, Integer, Cursor> {
        private ProgressDialog progressDialog;
        private long currentProcessingTime;

        @Override
        protected void onPreExecute() {
            // The progress dialog is shown only when the previous load was slow, so fast reloads
            // do not flash a dialog.
            if (processingTime > LONG_PROCESSING_TIME) {
                try {
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage("Pobieranie listy zamówień");
                    progressDialog.setIndeterminate(true);
                    progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onPreExecute();
        }

        @Override
        protected Cursor doInBackground(Integer... params) {
            int dataOd = params[0];
            int dataDo = params[1];
            long t1 = System.currentTimeMillis();
            // Checks for cancellation before the query so a task cancelled early opens no cursor.
            if (isCancelled()) {
                return null;
            }
            // Column order matters: pokazWartosc reads index 8 (wart_zl). The dates are compared
            // as numbers, and the LIKE on idKliFilter selects one client or all of them; the
            // newest _id comes first.
            Cursor cursor = dbh.getDB().rawQuery("select _id, data, dats, pozycji, id_kli, id_mio, upust, termin, wart_zl, wart_vat, uwaga, czas, spos_zapl, magazyn, dok, label_kli, label_mio, wyslane, dok_numer, rok from dokumenty where data >= ? and data <= ? and id_kli like ? order by _id desc", new String[]{Integer.toString(dataOd), Integer.toString(dataDo), idKliFilter});
            Log.d("sql-time", "Czas zam: " + (System.currentTimeMillis() - t1));
            // rawQuery defers running the statement until the cursor is first moved or counted, so
            // this time mostly covers preparation, and the rows are first read in pokazWartosc on
            // the main thread.
            currentProcessingTime = (System.currentTimeMillis() - t1);
            return cursor;
        }

        @Override
        protected void onPostExecute(Cursor cursor) {
            pokazWartosc(cursor);
            try {
                // The dialog is dismissed whenever this task showed one in onPreExecute, since
                // another task may have changed processingTime in the meantime.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This task's duration decides whether the next load shows a progress dialog.
            processingTime = currentProcessingTime;
            // The old cursor is unregistered from the activity and closed before the swap, so the
            // activity does not requery or close a cursor that is no longer shown.
            if (ListaDokumentowFragment.this.cursor != null) {
                if (getActivity() != null) {
                    getActivity().stopManagingCursor(ListaDokumentowFragment.this.cursor);
                }
                ListaDokumentowFragment.this.cursor.close();
            }
            ListaDokumentowFragment.this.cursor = cursor;
            if (getActivity() != null) {
                getActivity().startManagingCursor(ListaDokumentowFragment.this.cursor);

                // The adapter is created once; later loads swap its cursor with changeCursor.
                if (adapter == null) {
                    adapter = new ListaDokumentowCursorAdapter(getActivity(), ListaDokumentowFragment.this.cursor);
                    setListAdapter(adapter);
                } else {
                    adapter.changeCursor(ListaDokumentowFragment.this.cursor);
                }
                adapter.notifyDataSetChanged();
                super.onPostExecute(cursor);

            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled task still dismisses the dialog it opened.
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onCancelled();
        }
    }

    @Override
    public void onZakresDatDialogClosed(int dataOd, int dataDo) {
        // Stores the chosen range so it is saved with the instance state and used by reloads after
        // deletions and corrections.
        filtrDataOd = dataOd;
        filtrDataDo = dataDo;
        fillList(filtrDataOd, filtrDataDo);
    }

    /**
     * Builds a payment receipt (Kp) for an "F" document and asks the user to confirm before
     * saving. The receipt is dated today, numbered by getKpNumer for the current year, and holds
     * one position titled with the document label and paid with kwota; its comment carries
     * "FVuID:" plus the document id. If BLOCZKI_KP is on and no active bloczek exists, nothing is
     * created. On save, the receipt is stored, setDocWydruk is called, and printing is offered
     * when a van warehouse, a printer address and a printer type are all present.
     */
    private void generujKp(final long kontrId, final Dokument dok, final double kwota) {

        // Guards repeat the caller's limits: only type "F", and an amount no higher than the
        // rounded gross value.
        if (dok == null || !dok.getDok().equals("F")) {
            return;
        }
        if (kwota > NumberUtil.round(dok.getWartZl() + dok.getWartVat(), 2)) {
            return;
        }

        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat sdfDateISO = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy");
        final int dataInt = Integer.parseInt(sdfDate.format(new Date()));
        final String dataStr = sdfDateISO.format(new Date());
        final long rok = Long.parseLong(sdfYear.format(new Date()));
        final Klient k = KlientSelectHelper.getKlient(dbh.getDB(), kontrId);
        final long numerKp = dbh.getKpNumer(rok);
        final Kp kp = new Kp();
        kp.setCzas(System.currentTimeMillis());
        kp.setData(dataInt);
        kp.setIdKli(kontrId);
        kp.setKlientLabel(k.getNazwisko() + " (" + k.getNip() + ")");
        kp.setNumer(numerKp);
        kp.setRok(rok);
        kp.setBlokId(0);
        kp.setNrBlok(" ");
        kp.setNrZblok(0);
        kp.setKomentarz("FVuID:" + dok.getId());
        if (Params.isParamValue(dbh.getDB(), Params.BLOCZKI_KP, false)) {
            // pair.first becomes the receipt's number within the bloczek, and pair.second supplies
            // the bloczek number and id.
            Pair<Long, KpBloczek> pair = dbh.getKpBloczek();
            if (pair == null) {
                Toast.makeText(getActivity(), "BRAK AKTYWNEGO BLOCZKA.\nNie można wystawić KP.", Toast.LENGTH_LONG).show();
                return;
            }
            kp.setNrZblok(pair.first);
            kp.setNrBlok(pair.second.getNrBlok());
            kp.setBlokId(pair.second.getId());
        }
        final ArrayList<KpPozycja> pozycje = new ArrayList<KpPozycja>();
        kp.setPozycje(pozycje);
        // This text previews the receipt in the confirmation dialog. The bloczek line appears only
        // when both the bloczek id and the number within it are above 0.
        String label = "Data: " + dataStr + "\n";
        label += "Klient: " + kp.getKlientLabel() + "\n\n";
        KpPozycja kpp = new KpPozycja();
        kpp.setId(-1);
        kpp.setNalId(-1);
        kpp.setNumer(numerKp);
        kpp.setRok(rok);
        kpp.setTytulem(dok.getDok() + "/" + dok.getDokNumer() + "/" + dok.getMagazyn());
        kpp.setWplata(kwota);
        pozycje.add(kpp);
        label += dok.getDok() + "/" + dok.getDokNumer() + "/" + dok.getMagazyn() + "  = " + FormatUtil.doubleToCash(NumberUtil.round(kwota, 2)) + " zł\n";
        label += "\nRazem: " + FormatUtil.doubleToCash(NumberUtil.round(kwota, 2)) + " zł";
        if (kp.getBlokId() > 0 && kp.getNrZblok() > 0) {
            label += "\n\nBloczek:  " + kp.getNrBlok() + "  nr:  " + kp.getNrZblok();
        }
        kp.setWartosc(NumberUtil.round(kwota, 2));
        SharedPreferences settings = getActivity().getSharedPreferences("jfoxmobile-props", 0);
        String loginCrypt = settings.getString("jfm.login", "");
        final String user;
        try {
            // The stored login is decrypted for the dialog title and the printout. If that fails,
            // an IllegalStateException ends the method before anything is saved.
            user = SimpleTextCipher.decrypt(loginCrypt);
        } catch (Exception e) {
            throw new IllegalStateException();
        }
        // A receipt is offered only for a positive amount; otherwise the method ends without a
        // dialog.
        if (kwota > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Dok. KP: " + numerKp + " / " + rok + " / " + user);
            builder.setMessage(label);
            builder.setPositiveButton("Zapisz", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A separate helper performs the writes and is released at the end of the
                    // click. The fragment's own dbh is used only for the reads that follow.
                    DokDatabaseHelper dbh = new DokDatabaseHelper(getActivity(), true, false);
                    dbh.saveKp(kp, false);
                    dbh.setDocWydruk(dok.getId(), false);
                    Toast.makeText(getActivity(), "Zapisano KP: " + kp.getNumer(), Toast.LENGTH_SHORT).show();
                    Magaz mag = MagazSelectHelper.getMagazVan(ListaDokumentowFragment.this.dbh.getDB());
                    String adres = Params.getParamValue(ListaDokumentowFragment.this.dbh.getDB(), Params.PRINTER_ESCP_BT, null);
                    if (adres == null || adres.trim().length() < 15) {
                        adres = PreferencesHelper.getPreference(ListaDokumentowFragment.this.getActivity(), "drukarka_fv_bt", null);
                    }
                    String typ = Params.getParamValue(ListaDokumentowFragment.this.dbh.getDB(), Params.PRINTER_ESCP_TYP, null);
                    // Printing is offered only when the warehouse, the printer address (after the
                    // same preference fallback) and the printer type are all present.
                    if (mag != null && adres != null && typ != null) {
                        NaleznosciFragment.proponujWydrukKp(getActivity(), mag, kp, k, user);
                    }
                    dbh.release();
                }
            });

            builder.setNegativeButton("Zamknij", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            // "Pomiń nr" appears only when bloczki are on and a bloczek was assigned; it hands the
            // receipt to NaleznosciFragment.pominNr instead of saving it here.
            if (Params.isParamValue(dbh.getDB(), Params.BLOCZKI_KP, false)) {
                if (kp.getBlokId() > 0) {
                    builder.setNeutralButton("Pomiń nr", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NaleznosciFragment.pominNr(getActivity(), kp);
                        }
                    });
                }
            }
            builder.show();
        }
    }
}
