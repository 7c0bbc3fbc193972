/*
 * Runs the app's main menu screen. Background tasks read settings from the local database, such as
 * the user role, visit mode, the location alarm, the cash report rules and pending app updates.
 * The shared fields van, rk, wizytaId and dbh are written by those tasks and later read by click
 * handlers and menus. Buttons open the customer, route, competitor price and history screens and
 * pass the selected warehouse code as the "magazyn" extra. onCreate ends with four checks in a
 * fixed order: the cash report check, the van sync dialog, the version check and the user data
 * check. Results from sync and order screens come back through onActivityResult, which repeats the
 * route, version and cash checks.
 */
package pl.veltanex.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import pl.veltanex.mobile.communication.DownloadFile;
import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.DokDatabaseHelper;
import pl.veltanex.mobile.db.entities.Dokument;
import pl.veltanex.mobile.db.entities.Kp;
import pl.veltanex.mobile.db.entities.Kw;
import pl.veltanex.mobile.db.entities.Magaz;
import pl.veltanex.mobile.db.entities.RaportKasowy;
import pl.veltanex.mobile.db.helpers.DokumentSelectHelper;
import pl.veltanex.mobile.db.helpers.KpSelectHelper;
import pl.veltanex.mobile.db.helpers.KwSelectHelper;
import pl.veltanex.mobile.db.helpers.MagazSelectHelper;
import pl.veltanex.mobile.db.helpers.RaportSelectHelper;
import pl.veltanex.mobile.db.helpers.UserSelectHelper;
import pl.veltanex.mobile.gui.DaneUsrDialogFragment;
import pl.veltanex.mobile.gui.VanSyncDialog;
import pl.veltanex.mobile.printing.Print;
import pl.veltanex.mobile.raport.SprzedazNaDzien;
import pl.veltanex.mobile.raport.StanVan;
import pl.veltanex.mobile.tasks.DaneUserTask;
import pl.veltanex.mobile.tools.DeviceUuidFactory;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.InstallApkHelper;
import pl.veltanex.mobile.tools.PreferencesHelper;
import pl.veltanex.mobile.tools.SimpleTextCipher;
import pl.veltanex.mobile.tools.conv.DateFormat;
import pl.veltanex.mobile.tools.location.ScheduleAlarm;

public class MainActivity extends AppCompatActivity {
    /**
     * Request codes that onActivityResult uses to tell results apart. The customer list, route and
     * visit screens all share REQUEST_LISTA_KLIENTOW, so a saved order from any of them is handled
     * the same way.
     */
    private static final int REQUEST_LISTA_KLIENTOW = 2386;
    private static final int REQUEST_SYNC = 6486;
    /**
     * A REQUEST_SYNC_PASSWD result of RESULT_PASSWD_OK starts the sync screen under REQUEST_SYNC,
     * so the post-sync refresh only follows the real sync screen.
     */
    private static final int REQUEST_SYNC_PASSWD = 6487;
    /**
     * Created lazily inside several background tasks when still null. vanRaport, raporty and the
     * two report tasks use it without a null check, so they assume an earlier task has already set
     * it.
     */
    private DokDatabaseHelper dbh;
    private Spinner spinnerMagazyn;
    /**
     * Assigned on the onCreate task's background thread, then given to the spinner adapter and to
     * startManagingCursor. onResume re-runs its query so the warehouse list is refreshed when the
     * user comes back from other screens.
     */
    private Cursor cursorMagazyn;
    /**
     * Both stay false until the onCreate task finishes. A tools menu opened before then leaves out
     * "Kasa", and a reports menu leaves out the van stock report.
     */
    private boolean van = false, rk = false;
    private Button btnCompetitorPrices, btnCustomers, btnRoutes;

    /**
     * Set on the main thread by sprawdzWersje when a newer version code is found. The user-data
     * task reads it after a 100 ms pause; if the version result has not been posted by then, the
     * flag is still false and the user-data check goes ahead.
     */
    protected boolean upgradePopup = false;

    /**
     * -1 means no visit row has been loaded. Once it holds a positive id, the routes button is
     * enabled and the customers button may open the visits screen instead of the customer list.
     */
    private long wizytaId = -1;

    @Override
    protected void onDestroy() {
        // The location alarm is scheduled by the onCreate task when KONTROLA_LOKALIZACJI is above
        // zero. It is cancelled on every destroy, and a recreated activity schedules it again
        // through onCreate.
        ScheduleAlarm.cancelAlarm(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Copied to a local because the field is written from a background thread, and it stays
        // null until the onCreate task returns.
        Cursor cMag = cursorMagazyn;
        if (cMag != null) {
            cMag.requery();
        }
        super.onResume();
    }

    /**
     * Tells whether cash operations that fall after the last cash report are dated before today.
     * The last report's upper bounds mark where unreported KP, document and KW entries start. Each
     * later entry is loaded, and the first one with an earlier date gives true. When true, the
     * customers and routes buttons are disabled and a toast asks the user to close the cash
     * report.
     */
    private void sprawdzRK() {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                if (dbh == null) {
                    dbh = new DokDatabaseHelper(MainActivity.this, false, false);
                }
                // Returns false without scanning anything unless the daily cash report parameter
                // DZIENNY_RK is true.
                if (!pl.veltanex.mobile.db.Params.isParamValue(dbh.getDB(), pl.veltanex.mobile.db.Params.DZIENNY_RK, true))
                    return false;

                // Every date below is compared as an int from FormatUtil.dateToInt, and the checks
                // treat a smaller value as an earlier day.
                int dzis = FormatUtil.dateToInt(new Date());
                RaportKasowy lastRaport = RaportSelectHelper.getLastRaport(dbh.getDB());
                // KP entries are keyed by a (number, year) pair, so the start point needs both the
                // report's last KP number and its year.
                List<Pair<Long, Long>> kpOd = KpSelectHelper.getKpOd(dbh.getDB(), lastRaport.getKpDo(), lastRaport.getKpDoRok());
                for (Pair<Long, Long> pKp : kpOd) {
                    Kp kp = KpSelectHelper.getKp(dbh.getDB(), pKp.first, pKp.second);
                    // One past-dated entry is enough, so the first hit ends the whole scan,
                    // including the document and KW loops below.
                    if (kp.getData() < dzis)
                        return true;
                }
                List<Long> docOd = DokumentSelectHelper.getDokOd(dbh.getDB(), lastRaport.getDokDo());
                for (Long docId : docOd) {
                    Dokument doc = DokumentSelectHelper.getDokument(dbh.getDB(), docId);
                    // Only documents with termin 0 count here, and any document with a nonzero
                    // termin is skipped whatever its date.
                    if (doc.getData() < dzis && doc.getTermin() == 0)
                        return true;
                }
                List<Pair<Long, Long>> kwOd = KwSelectHelper.getKwOd(dbh.getDB(), lastRaport.getKwDo(), lastRaport.getKwDoRok());
                for (Pair<Long, Long> pKw : kwOd) {
                    Kw kw = KwSelectHelper.getKw(dbh.getDB(), pKw.first, pKw.second);
                    if (kw.getData() < dzis)
                        return true;
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean sq) {
                // A false result never re-enables anything, so the buttons keep the state set by
                // the layout or by the version lock.
                if (sq) {
                    btnCustomers.setEnabled(false);
                    btnRoutes.setEnabled(false);
                    Toast.makeText(MainActivity.this, Html.fromHtml("Istnieją operacje kasowe z wcześniejszą datą.<br/>\n<big>Zamknij raport kasowy!</big>"), Toast.LENGTH_LONG).show();
                }

                super.onPostExecute(sq);
            }

        }.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu's sync item goes through openSync, the same way as the tools dialog
        // entry.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.sync) {
            openSync();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        btnRoutes = findViewById(R.id.buttonRoutes);

        btnCompetitorPrices = findViewById(R.id.buttonCompetitorsPrices);
        btnCompetitorPrices.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // With an empty warehouse list this button does nothing, unlike the customers and
                // routes buttons, which show a blocking error.
                if (spinnerMagazyn.getSelectedItem() == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, MckListaActivity.class);
                // Column 1 of the spinner's cursor is magazyn, because the onCreate query selects
                // _id, magazyn, nazmag in that order.
                String magTxt = ((Cursor) spinnerMagazyn.getSelectedItem()).getString(1);
                intent.putExtra("magazyn", magTxt);
                startActivity(intent);
            }
        });

        spinnerMagazyn = findViewById(R.id.spinnerMagazyn);
        spinnerMagazyn.setPrompt("Wybierz magazyn");

        // Does the database reads off the UI thread: the visit id, the location alarm setup, the
        // van and rk flags and the warehouse cursor. onPostExecute then applies button states and
        // the spinner adapter on the main thread.
        new AsyncTask<Void, Void, Cursor>() {

            @Override
            protected Cursor doInBackground(Void... params) {
                if (dbh == null) {
                    dbh = new DokDatabaseHelper(MainActivity.this, false, false);
                }

                // Only when WIZYTY is on. It takes the _id of whichever row the unordered query
                // returns first; an empty table leaves wizytaId at -1.
                if (pl.veltanex.mobile.db.Params.isParamValue(dbh.getDB(), pl.veltanex.mobile.db.Params.WIZYTY, true)) {
                    Cursor wizyta = dbh.getDB().query("wizyta", new String[]{"_id"}, null, null, null, null, null);
                    if (wizyta.moveToNext()) {
                        wizytaId = wizyta.getLong(0);
                    }
                    wizyta.close();
                }

                try {
                    // Any exception here is only printed, so a failing location setup does not
                    // stop the role and warehouse loading below it.
                    long lon = pl.veltanex.mobile.db.Params.getParamValue(dbh.getDB(), pl.veltanex.mobile.db.Params.KONTROLA_LOKALIZACJI, 0L);
                    if (lon > 0) {
                        ScheduleAlarm.scheduleAlarm(MainActivity.this);
                        Log.i("LOC", "Uruchamiam alarm");
                    } else {
                        Log.i("LOC", "Bez kontroli usług loc");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                van = pl.veltanex.mobile.db.Params.getRola(dbh.getDB()) == 1L;
                // && binds tighter than ||, so this reads as van, or role 0 with PH_RAPORT_KASOWY,
                // or role 2 with KIEROWCA_RAPORT_KASOWY. For example, role 2 with
                // KIEROWCA_RAPORT_KASOWY true gives van false and rk true.
                rk = van ||
                        pl.veltanex.mobile.db.Params.getRola(dbh.getDB()) == 0L
                                && pl.veltanex.mobile.db.Params.isParamValue(dbh.getDB(), pl.veltanex.mobile.db.Params.PH_RAPORT_KASOWY, false) ||
                        pl.veltanex.mobile.db.Params.getRola(dbh.getDB()) == 2L
                                && pl.veltanex.mobile.db.Params.isParamValue(dbh.getDB(), pl.veltanex.mobile.db.Params.KIEROWCA_RAPORT_KASOWY, false);
                // Hidden warehouses (ukryty != 0) are left out. The sort order fixes which row is
                // first, and that row is both the default selection and the one the spinner
                // returns to after an order is saved.
                cursorMagazyn = dbh.getDB().rawQuery("select _id, magazyn, nazmag from magaz where ukryty = 0 " +
                                "order by sort asc, van desc, mag_lfarm asc, magazyn asc",
                        null);

                return cursorMagazyn;
            }

            @Override
            protected void onPostExecute(Cursor res) {
                if (wizytaId > 0) {
                    // enabled in the layout; the version lock (sprawdzWersje) or sprawdzRK may have disabled it already
                } else {
                    btnRoutes.setEnabled(false);
                }

                // Role 2 hides the routes and competitor price buttons entirely, on top of the
                // enable state set just above.
                if (pl.veltanex.mobile.db.Params.getRola(dbh.getDB()) == 2) {
                    btnRoutes.setVisibility(View.GONE);
                    btnCompetitorPrices.setVisibility(View.GONE);
                }

                // startManagingCursor ties the cursor to the activity lifecycle. The adapter needs
                // the _id column, which the query includes.
                startManagingCursor(res);
                SimpleCursorAdapter spinnerAdapter = new SimpleCursorAdapter(MainActivity.this, R.layout.magaz_row,
                        res, new String[]{"magazyn", "nazmag"}, new int[]{R.id.magaz_row_id_id, R.id.magaz_row_id_nazwa});
                spinnerMagazyn.setAdapter(spinnerAdapter);

                super.onPostExecute(res);
            }
        }.execute();

        final Button buttonTools = findViewById(R.id.buttonTools);
        // The item list is rebuilt on every click, so it reflects the current rk flag and role,
        // including changes made by a sync.
        buttonTools.setOnClickListener(view -> {
            List<String> itemsLst = new ArrayList<>();
            itemsLst.add("Synchronizacja");
            if (rk) {
                itemsLst.add("Kasa");
            }
            itemsLst.add("Konfiguracja");
            itemsLst.add("Raporty");
            itemsLst.add("Preferencje");
            itemsLst.add("O programie");
            itemsLst.add("Pomoc");

            {
                try {
                    // If the role lookup throws, for example while dbh is still null, the
                    // exception is swallowed and the full list is shown.
                    if (pl.veltanex.mobile.db.Params.getRola(dbh.getDB()) == 2) {
                        itemsLst.remove("Raporty");
                        itemsLst.remove("Preferencje");
                    }
                } catch (Exception e) {
                }
            }

            // The handler below matches the chosen label, not its index, because the list's length
            // and order change with rk and the role.
            final CharSequence[] items = itemsLst.toArray(new CharSequence[]{});
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle("Wybierz akcję");
            builder.setItems(items, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (items[i].equals("Synchronizacja")) {
                        openSync();
                    } else if (items[i].equals("Konfiguracja")) {
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, ConfigActivity.class);
                        startActivity(intent);
                    } else if (items[i].equals("Raporty")) {
                        raporty();
                    } else if (items[i].equals("Preferencje")) {
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, PreferencjeActivity.class);
                        startActivity(intent);
                    } else if (items[i].equals("O programie")) {
                        String ver;
                        try {
                            // If the package lookup fails, the about box shows "?" as the version.
                            ver = MainActivity.this.getPackageManager().getPackageInfo(MainActivity.this.getPackageName(), 0).versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            ver = "?";
                        }

                        AlertDialog.Builder about = new AlertDialog.Builder(MainActivity.this);
                        about.setTitle("O programie");
                        about.setMessage("System JFox Mobile\nFirma Przykładowa Sp z o.o. © 2025\nhttps://www.vendor.example/\n" +
                                "Wersja programu: " + ver);
                        about.setNeutralButton("Zamknij", null);
                        about.create().show();
                    } else if (items[i].equals("Pomoc")) {
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, HelpActivity.class);
                        startActivity(intent);
                    } else if (items[i].equals("Kasa")) {
                        // The van sync check runs first, and vanRaport is passed as its
                        // afterDialog callback rather than being called directly.
                        VanSyncDialog.sprawdzSyncVan(MainActivity.this, new VanSyncDialog.AfterDialog() {

                            @Override
                            public void afterDialog() {
                                vanRaport();
                            }
                        });
                    }
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        });

        btnCustomers = findViewById(R.id.buttonCustomers);
        btnCustomers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (spinnerMagazyn.getSelectedItem() != null) {
                    String magTxt = ((Cursor) spinnerMagazyn.getSelectedItem()).getString(1);
                    try {
                        // With a loaded visit and at least one open visit holding orders, the
                        // visits screen opens instead of the customer list. Any exception from
                        // this check is ignored, and the code falls through to KlienciActivity.
                        if (wizytaId > 0) {
                            List<Long> otwZzam = WizytyActivity
                                    .otwarteWizytyZzam(DatabaseHelper.getInstance(MainActivity.this));
                            if (otwZzam != null && otwZzam.size() > 0) {
                                Intent intent = new Intent();
                                intent.setClass(MainActivity.this, WizytyActivity.class);
                                intent.putExtra("magazyn", magTxt);
                                startActivityForResult(intent, REQUEST_LISTA_KLIENTOW);
                                return;
                            }
                        }
                    } catch (Exception e) {
                    }
                    Intent intent = new Intent();
                    intent.setClass(view.getContext(), KlienciActivity.class);
                    intent.putExtra("magazyn", magTxt);
                    startActivityForResult(intent, REQUEST_LISTA_KLIENTOW);
                } else {
                    // Without a selected warehouse the app cannot work. The dialog cannot be
                    // cancelled, and closing it finishes the activity.
                    new AlertDialog.Builder(MainActivity.this)
                            .setMessage(
                                    "Nie wybrano magazynu z listy. Tak nie można pracować! Może synchronizacja nie przebiegła poprawnie lub nieprawidłowo skonfigurowano konto użytkownika ?")
                            .setTitle("Błąd").setCancelable(false)
                            .setPositiveButton("Zamknij", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    MainActivity.this.finish();
                                }
                            })
                            .create().show();
                }

            }
        });

        // Always opens the visits screen with the selected warehouse, under the same request code
        // as the customer list.
        btnRoutes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (spinnerMagazyn.getSelectedItem() != null) {
                    String magTxt = ((Cursor) spinnerMagazyn.getSelectedItem()).getString(1);
                    Intent intent = new Intent();
                    intent.setClass(view.getContext(), WizytyActivity.class);
                    intent.putExtra("magazyn", magTxt);
                    startActivityForResult(intent, REQUEST_LISTA_KLIENTOW);
                } else {
                    new AlertDialog.Builder(MainActivity.this)
                            .setMessage(
                                    "Nie wybrano magazynu z listy. Tak nie można pracować! Może synchronizacja nie przebiegła poprawnie lub nieprawidłowo skonfigurowano konto użytkownika ?")
                            .setTitle("Błąd").setCancelable(false)
                            .setPositiveButton("Zamknij", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    MainActivity.this.finish();
                                }
                            })
                            .create().show();
                }
            }
        });

        Button btnHistory = findViewById(R.id.buttonDocsHistory);
        btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(view.getContext(), HistoriaDokumentowActivity.class);
                startActivity(intent);
            }
        });

        // The checks start in this order, but sprawdzRK, sprawdzWersje and sprawdzDaneUzytkownika
        // finish on background threads, so their UI effects can arrive in any order.
        sprawdzRK();

        // A null callback means only the dialog's own check runs and nothing is chained after it.
        VanSyncDialog.sprawdzSyncVan(this, null);

        sprawdzWersje();
        sprawdzDaneUzytkownika();
    }

    /**
     * Asks the user to confirm their personal data at most once per calendar month. The last-check
     * month is kept in the preference ost_weryfikacja_danych as a yyyyMM string. On first run it
     * is set to the current month and nothing is shown. Later, because both strings are
     * fixed-width yyyyMM, string order matches calendar order, so an earlier stored month compares
     * below the current one and triggers a server query. The answer fills a DaneUsrDialogFragment.
     */
    private void sprawdzDaneUzytkownika() {
        new AsyncTask<Void, Void, Boolean>() {

            protected String ostatniaAktualizacja;
            protected String aktualnyMiesiac;
            private String jsonResponse;

            @Override
            protected Boolean doInBackground(Void... d) {
                try {
                    // The short pause gives the version check a chance to set upgradePopup first,
                    // so a pending update suppresses this dialog.
                    Thread.sleep(100);
                    if (upgradePopup) { // wersja z popupem aktualizacji: nie pokazuj nic
                        return false;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat miesiac = new SimpleDateFormat("yyyyMM");
                aktualnyMiesiac = miesiac.format(new Date());
                ostatniaAktualizacja = PreferencesHelper.getPreference(MainActivity.this, "ost_weryfikacja_danych", "N/A");
                if ("N/A".equals(ostatniaAktualizacja)) {
                    Log.i("D-USR", "Nie ma danych o aktualizcji -- pomijam i zapisuje MC");
                    // Storing the current month here means a first run never fires the check, and
                    // it can fire no earlier than the next month.
                    PreferencesHelper.setPreference(MainActivity.this, "ost_weryfikacja_danych", ostatniaAktualizacja = aktualnyMiesiac);
                }
                boolean toUpdate = false;
                if (
                        ostatniaAktualizacja.compareTo(aktualnyMiesiac) < 0
                ) {
                    // należy zaktualizować
                    toUpdate = true;
                }
                if (toUpdate) {
                    // The device UUID identifies the user to DaneUserTask. ask() runs on this
                    // background thread, and its JSON reply is kept for onPostExecute.
                    String deviceUUID = new DeviceUuidFactory(MainActivity.this).getDeviceUuid().toString();
                    DaneUserTask task = new DaneUserTask(MainActivity.this, deviceUUID, null);
                    task.ask();
                    jsonResponse = task.getJsonResponse();
                    System.out.println("S: " + jsonResponse);
                }
                return toUpdate;
            }

            @Override
            protected void onPostExecute(Boolean sq) {
                try {
                    // A null or false result, from a pending upgrade or an up-to-date month, shows
                    // nothing.
                    if (sq == null || !sq) {
                        return;
                    }

                    DaneUsrDialogFragment df = new DaneUsrDialogFragment();
                    Bundle b = new Bundle();

                    // A reply that fails to parse leaves an empty object. Each field is read on
                    // its own, so a missing key only leaves that argument out, while "mc" is
                    // always set.
                    JSONObject jo = new JSONObject();
                    try {
                        jo = new JSONObject(jsonResponse);
                    } catch (JSONException e) {
                    }

                    b.putString("mc", aktualnyMiesiac);
                    try {
                        b.putString("imie_nazwisko", jo.getString("imie_nazwisko"));
                    } catch (JSONException e) {
                    }
                    try {
                        b.putString("nr_tel", jo.getString("nr_tel"));
                    } catch (JSONException e) {
                    }
                    try {
                        b.putString("mail", jo.getString("mail"));
                    } catch (JSONException e) {
                    }

                    df.setArguments(b);

                    df.show(getSupportFragmentManager(), "daneUsr");
                } catch (Exception e) {
                    Log.e("USR-d", "err?", e);
                }
            }
        }.execute();
    }

    /**
     * Reads UPDATE_STR and UPDATE_DATE on a single-thread executor, then posts to the main looper
     * to compare versions and show dialogs. UPDATE_STR is split on ":" into at most three parts:
     * part 1 is the new version code, and part 2 is passed to doUpdate as the download source.
     * With a limit of 3, part 2 keeps any further colons.
     */
    private void sprawdzWersje() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            DatabaseHelper dbh = DatabaseHelper.getInstance(MainActivity.this);
            String ver = pl.veltanex.mobile.db.Params.getParamValue(dbh.getDB(), pl.veltanex.mobile.db.Params.UPDATE_STR, "");
            String dataBlokady = pl.veltanex.mobile.db.Params.getParamValue(dbh.getDB(), pl.veltanex.mobile.db.Params.UPDATE_DATE, "0");
            handler.post(() -> {
                try {
                    // An empty or colon-free UPDATE_STR leaves no v[1]. The index error is caught
                    // below and no dialog is shown.
                    String[] v = ver.split(":", 3);
                    int curVer = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                    int newVer = Integer.parseInt(v[1]);
                    // Only a strictly newer version code starts the update flow; an equal or older
                    // one does nothing.
                    if (newVer > curVer) {
                        upgradePopup = true;
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                        boolean blokada = false;
                        Date obowiazujeOd = null;
                        try {
                            // UPDATE_DATE is parsed as yyyyMMdd, and the lock applies once the
                            // current time is after that date. If parsing throws, obowiazujeOd
                            // stays null, blokada stays false, and the generic outdated message is
                            // shown.
                            obowiazujeOd = sdf.parse(dataBlokady);
                            if (new Date().after(obowiazujeOd)) {
                                blokada = true;
                            }
                        } catch (Exception e) {
                        }

                        if (blokada) {
                            try {
                                // The lock disables the three working buttons; history, tools and
                                // the warehouse spinner stay usable.
                                btnCompetitorPrices.setEnabled(false);
                                btnCustomers.setEnabled(false);
                                btnRoutes.setEnabled(false);
                            } catch (Exception e) {
                            }
                        }

                        AlertDialog.Builder ab = new AlertDialog.Builder(MainActivity.this);
                        ab.setCancelable(true);
                        ab.setTitle("Aktualizacja aplikacji");
                        if (blokada) {
                            ab.setMessage("Wersja programu jest nieaktualna. Aplikacja została zablokowana.");
                        } else if (obowiazujeOd != null) {
                            ab.setMessage("Wersja programu jest nieaktualna i zostanie zablokowana dnia: " + DateFormat.dateToString(false, obowiazujeOd) + ". Proszę przeprowadzić aktualizacje.");
                        } else {
                            ab.setMessage("Wersja programu jest nieaktualna.\nProszę przeprowadzić aktualizacje.");
                        }
                        // Both buttons pass the same raw version string to doUpdate, which parses
                        // and checks it again.
                        ab.setPositiveButton("Aktualizuj", (dialog, which) -> doUpdate(ver));
                        // A locked dialog offers only "Aktualizuj", but it stays cancelable, and
                        // the buttons remain disabled after it is dismissed.
                        if (!blokada) {
                            ab.setNegativeButton("Zamknij", (dialog, which) -> {
                            });
                        }
                        ab.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        });
    }

    /**
     * Parses the version string again and re-checks it against the installed version code. A newer
     * version is downloaded from part 2 as an .apk file, and the finished download goes to
     * InstallApkHelper. Any exception is shown in a toast with its message.
     */
    private void doUpdate(String ver) {
        try {
            String[] v = ver.split(":", 3);
            int curVer = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            int newVer = Integer.parseInt(v[1]);
            if (newVer > curVer) {
                DownloadFile downFile = new DownloadFile(this, "upgrade", ".apk", false);
                downFile.setCallback(new DownloadFile.Callback() {

                    @Override
                    public void downloadCompleted(Uri downloadedFile) {
                        InstallApkHelper.installApk(MainActivity.this, downloadedFile);
                    }

                    @Override
                    public void downloadCanceled() {
                        Toast.makeText(MainActivity.this, "Anulowano pobieranie pliku...", Toast.LENGTH_SHORT).show();
                    }
                });
                downFile.execute(v[2]);
            } else {
                Toast.makeText(this, "Nie można zainstalować wersji: " + v[1] + ".\nWersja zainstalowana: " + " " + curVer, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Wystąpił błąd: " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void vanRaport() {
        // Items are matched by label in the handler, so role 2's two-item menu goes through the
        // same code path.
        CharSequence[] sequences = {"Wypłata", "Utwórz raport", "Ostatni raport"};
        {
            try {
                if (pl.veltanex.mobile.db.Params.getRola(dbh.getDB()) == 2) {
                    sequences = new CharSequence[]{"Rozliczenie dnia", "Ostatni raport"};
                }
            } catch (Exception e) {
            }
        }
        final CharSequence[] items = sequences;
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle("Co robimy ?");
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (items[i].equals("Utwórz raport")) {
                    getNowyRaportTask().execute();
                } else if (items[i].equals("Ostatni raport")) {
                    getDrukujOstatniRaportTask().execute();
                } else if (items[i].equals("Wypłata")) {
                    // The cash currently on hand, from ilewKasie, is offered as the KW payout
                    // amount against the client id in VAN_ID_KLI, or 0 when that id is unset.
                    // RAPORT_GOTOWKI chooses the variant that also records a cash report.
                    double kasa = RaportSelectHelper.ilewKasie(dbh.getDB());
                    if (pl.veltanex.mobile.db.Params.isParamValue(dbh.getDB(), pl.veltanex.mobile.db.Params.RAPORT_GOTOWKI, false)) {
                        NaleznosciFragment.wprowadzKwPlusRaportGotowki(MainActivity.this, pl.veltanex.mobile.db.Params.getParamValue(dbh.getDB(),
                                pl.veltanex.mobile.db.Params.VAN_ID_KLI, 0L), kasa);
                    } else {
                        NaleznosciFragment.wprowadzKw(MainActivity.this, dbh,
                                pl.veltanex.mobile.db.Params.getParamValue(dbh.getDB(),
                                        pl.veltanex.mobile.db.Params.VAN_ID_KLI, 0L),
                                kasa);
                    }
                } else if (items[i].equals("Rozliczenie dnia")) {
                    // The day settlement for role 2 always uses the cash-report variant, whatever
                    // RAPORT_GOTOWKI holds.
                    double kasa = RaportSelectHelper.ilewKasie(dbh.getDB());
                    NaleznosciFragment.wprowadzKwPlusRaportGotowki(MainActivity.this, pl.veltanex.mobile.db.Params.getParamValue(dbh.getDB(),
                            pl.veltanex.mobile.db.Params.VAN_ID_KLI, 0L), kasa);
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Builds the reports menu each time it is called. Every item is matched by label.
     */
    protected void raporty() {
        List<String> itemsLst = new ArrayList<>();
        itemsLst.add("Dzisiejsza sprzedaż");
        itemsLst.add("Otwarty RK");
        itemsLst.add("Lista planów");
        itemsLst.add("Lista akcji i celów");

        if (van) {
            // The van stock report is offered only when the role flag van is set.
            itemsLst.add("Stan magazynowy (VAN)");
        }
        final CharSequence[] items = itemsLst.toArray(new CharSequence[]{});
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle("Raporty");
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (items[i].equals("Dzisiejsza sprzedaż")) {
                    SprzedazNaDzien.raport(MainActivity.this, dbh.getDB());
                } else if (items[i].equals("Otwarty RK")) {
                    // Passing true makes the new-report task open only the preview, without the
                    // save dialog, so the open report is shown and not stored.
                    getNowyRaportTask().execute(true);
                } else if (items[i].equals("Lista planów")) {
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, ListaPlanowActivity.class);
                    startActivity(intent);
                } else if (items[i].equals("Lista akcji i celów")) {
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, ListaAdCsActivity.class);
                    startActivity(intent);
                } else if (items[i].equals("Stan magazynowy (VAN)")) {
                    StanVan.raport(MainActivity.this, dbh.getDB());
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    protected void podgladRaportu(RaportKasowy rk) {
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, PodgladRkActivity.class);
        // RaportKasowy is passed as an intent extra, so it must be Serializable or Parcelable for
        // this putExtra overload to compile.
        intent.putExtra("raport_kasowy", rk);
        startActivity(intent);
    }

    /**
     * Creates the database helper if needed, because sync can be opened from the menu before any
     * background task has set it. When sync requires a password, SyncPasswdActivity runs first.
     */
    protected void openSync() {
        try {
            if (dbh == null) {
                dbh = new DokDatabaseHelper(MainActivity.this, false, false);
            }
        } catch (Exception e) {
        }
        if (pl.veltanex.mobile.db.Params.czyHasloPrzySync(dbh.getDB())) {
            Intent intent = new Intent();
            intent.setClass(MainActivity.this, SyncPasswdActivity.class);
            startActivityForResult(intent, REQUEST_SYNC_PASSWD);
        } else {
            Intent intent = new Intent();
            intent.setClass(MainActivity.this, SyncActivity.class);
            startActivityForResult(intent, REQUEST_SYNC);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // After the password is accepted, the sync screen starts under REQUEST_SYNC, so its own
        // result comes back in a later call.
        if (requestCode == REQUEST_SYNC_PASSWD && resultCode == SyncPasswdActivity.RESULT_PASSWD_OK) {
            startActivityForResult(new Intent(MainActivity.this, SyncActivity.class), REQUEST_SYNC);
        }
        // Any result from the sync screen, including a cancel, refreshes the visit id, the routes
        // button, the version lock and the cash report check.
        if (requestCode == REQUEST_SYNC) {

            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... arg0) {
                    try {
                        if (dbh == null) {
                            dbh = new DokDatabaseHelper(MainActivity.this, false, false);
                        }

                        if (pl.veltanex.mobile.db.Params.isParamValue(dbh.getDB(), pl.veltanex.mobile.db.Params.WIZYTY, true)) {
                            Cursor wizyta = dbh.getDB().query("wizyta", new String[]{"_id"}, null, null, null, null, null);
                            if (wizyta.moveToNext()) {
                                wizytaId = wizyta.getLong(0);
                            }
                            wizyta.close();
                        }

                    } catch (Exception e) {
                        Log.e("trasy", "", e);
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // Unlike onCreate, this also re-enables routes when a visit row exists,
                    // because a sync can add one.
                    if (wizytaId > 0) {
                        btnRoutes.setEnabled(true);
                    } else {
                        btnRoutes.setEnabled(false);
                    }
                    // the synced params may hold a newer version; its lock applies again
                    sprawdzWersje();

                    super.onPostExecute(result);
                }

            }.execute();

            // Runs alongside the task above. Its possible disabling of customers and routes is
            // applied whenever its own background scan finishes.
            sprawdzRK();

        }

        if (requestCode == REQUEST_LISTA_KLIENTOW) {
            // After an order is saved, the spinner goes back to its first warehouse. The reset is
            // posted to the handler so it runs after the current callback. A positive docId in the
            // result offers printing of that document.
            if (resultCode == ZamowienieActivity.RESULT_ZAPISANO) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // reset po zapisaniu dokumentu ...
                        if (spinnerMagazyn.getCount() > 0) {
                            spinnerMagazyn.setSelection(0, true);
                        }
                    }
                });
                if (data != null) {
                    long dId = data.getLongExtra("docId", 0);
                    if (dId > 0) {
                        ListaDokumentowFragment.proponujWydrukDok(this, dId);
                    }
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns a new task on each call, because an AsyncTask instance can be executed only once.
     * The background step builds a new report with RaportSelectHelper.nowyRk and reads the printer
     * parameters. The main-thread step shows either the preview or a summary dialog with save,
     * preview and cancel.
     */
    private AsyncTask<Boolean, Void, Void> getNowyRaportTask() {
        return new AsyncTask<Boolean, Void, Void>() {

            private RaportKasowy newRk;
            private boolean openPreview = false;
            private double wplaty = 0, wyplaty = 0;
            private String btAddress, printerTyp;

            @Override
            protected Void doInBackground(Boolean... params) {
                // execute() with no arguments gives an empty array, so openPreview keeps its false
                // default.
                if (params.length >= 1) {
                    openPreview = params[0];
                }
                // The printer settings are read here, off the UI thread, so the save button can
                // later decide whether to offer printing without a database read.
                btAddress = pl.veltanex.mobile.db.Params.getParamValue(dbh.getDB(), pl.veltanex.mobile.db.Params.PRINTER_ESCP_BT, null);
                printerTyp = pl.veltanex.mobile.db.Params.getParamValue(dbh.getDB(), pl.veltanex.mobile.db.Params.PRINTER_ESCP_TYP, null);
                newRk = RaportSelectHelper.nowyRk(dbh.getDB());
                wplaty = newRk.getWplaty();
                wyplaty = newRk.getWyplaty();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (openPreview) {
                    podgladRaportu(newRk);
                    return;
                }
                String stPocz = "Stan początkowy: " + FormatUtil.doubleToCash(newRk.getStPocz()) + " zł";
                String ilWplat = "Wartość wpłat: " + FormatUtil.doubleToCash(wplaty) + " zł";
                String ilWyplat = "Wartość wypłat: " + FormatUtil.doubleToCash(wyplaty) + " zł";
                String stKonc = "Stan końcowy: " + FormatUtil.doubleToCash(newRk.getStKonc()) + " zł";
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("Raport kasowy");
                builder.setMessage(stPocz + "\n\n" + ilWplat + "\n" + ilWyplat + "\n\n" + stKonc + "\n");
                builder.setPositiveButton("Zapisz", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dbh.saveRaport(newRk);

                        // Printing is offered only when both the printer type and the Bluetooth
                        // address parameters are set; otherwise a toast confirms the save.
                        if (printerTyp != null && btAddress != null) {
                            pytajCzyWydruk();
                        } else {
                            Toast.makeText(MainActivity.this, "Raport kasowy został zapisany !", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.setNeutralButton("Podgląd", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        podgladRaportu(newRk);
                    }
                });
                builder.setNegativeButton("Anuluj", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                builder.show();
            }

            private void pytajCzyWydruk() {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("Wydruk");
                builder.setMessage("Czy wydrukować raport ?");
                builder.setPositiveButton("Tak", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Printing after a save runs the last-report task, which loads the latest
                        // report again, so it picks up the one just saved.
                        getDrukujOstatniRaportTask().execute();
                    }
                });
                builder.setNegativeButton("Nie", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // no-op
                    }
                });
                builder.show();
            }
        };
    }

    /**
     * Loads the latest cash report together with everything needed to print it: the login, van
     * warehouse, user name, printer settings, and the documents, KP and KW entries in the report's
     * ranges. An id of -1 means no report exists, and then only a toast is shown. Printing is
     * offered only for the van role.
     */
    private AsyncTask<Void, Void, Void> getDrukujOstatniRaportTask() {
        return new AsyncTask<Void, Void, Void>() {

            private List<Kp> kps = new ArrayList<Kp>();
            private List<Kw> kws = new ArrayList<Kw>();
            private List<Dokument> docs = new ArrayList<Dokument>();
            private RaportKasowy rk;
            private List<Long> listaDokumentow;
            private List<Pair<Long, Long>> listaKp, listaKw;
            private String user, imieNazwisko;
            private Magaz mag;
            protected Print.PrintParams pp;

            @Override
            protected Void doInBackground(Void... arg0) {
                rk = RaportSelectHelper.getLastRaport(dbh.getDB());
                if (rk.getId() != -1) {
                    SharedPreferences jfoxmobileProps = MainActivity.this.getSharedPreferences(
                            "jfoxmobile-props", MODE_PRIVATE);

                    try {
                        // The login is stored encrypted in private shared preferences. A
                        // decryption failure is rethrown as IllegalStateException out of
                        // doInBackground.
                        user = SimpleTextCipher.decrypt(jfoxmobileProps.getString(
                                "jfm.login", ""));
                    } catch (Exception e) {
                        throw new IllegalStateException();
                    }

                    mag = MagazSelectHelper.getMagazVan(dbh.getDB());
                    imieNazwisko = UserSelectHelper.getImieNazwisko(dbh.getDB());

                    String BTaddr = pl.veltanex.mobile.db.Params.getParamValue(dbh.getDB(), pl.veltanex.mobile.db.Params.PRINTER_ESCP_BT, null);
                    // A parameter address shorter than 15 characters after trimming, or a null
                    // one, falls back to the drukarka_fv_bt preference.
                    if (BTaddr == null || BTaddr.trim().length() < 15) {
                        BTaddr = PreferencesHelper.getPreference(MainActivity.this, "drukarka_fv_bt", null);
                    }
                    int skip = pl.veltanex.mobile.db.Params.getParamValue(dbh.getDB(), pl.veltanex.mobile.db.Params.PRINTER_ESCP_WPW, 0);
                    String printerTyp = pl.veltanex.mobile.db.Params.getParamValue(dbh.getDB(), pl.veltanex.mobile.db.Params.PRINTER_ESCP_TYP, null);

                    pp = new Print.PrintParams();
                    pp.setAdresBt(BTaddr);
                    pp.setTypDrukarki(printerTyp);
                    pp.setWierszyPoWydruku(skip);

                    // The report's Od values are used plus one, so each range begins one past the
                    // stored start value. KP and KW ranges also carry a year at each end.
                    listaKp = KpSelectHelper.getKpOdDo(dbh.getDB(), rk.getKpOd() + 1,
                            rk.getKpOdRok(), rk.getKpDo(), rk.getKpDoRok());
                    listaKw = KwSelectHelper.getKwOdDo(dbh.getDB(), rk.getKwOd() + 1,
                            rk.getKwOdRok(), rk.getKwDo(), rk.getKwDoRok());
                    listaDokumentow = DokumentSelectHelper.getDokOdDo(dbh.getDB(),
                            rk.getDokOd() + 1, rk.getDokDo());

                    for (Long docId : listaDokumentow) {
                        System.out.println("DOK:" + docId);
                        Dokument dok = DokumentSelectHelper.getDokument(dbh.getDB(), docId, false);
                        // Only documents with termin 0 go onto the printout, the same filter
                        // sprawdzRK uses when checking for past-dated documents.
                        if (dok.getTermin() == 0) {
                            docs.add(dok);
                        }
                    }
                    for (Pair<Long, Long> kpId : listaKp) {
                        System.out.println("KP:" + kpId.first + " / " + kpId.second);
                        kps.add(KpSelectHelper.getKp(dbh.getDB(), kpId.first, kpId.second));
                    }
                    for (Pair<Long, Long> kwId : listaKw) {
                        System.out.println("KW:" + kwId.first + " / " + kwId.second);
                        kws.add(KwSelectHelper.getKw(dbh.getDB(), kwId.first, kwId.second));
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // rk is always set by doInBackground, since getLastRaport's result is used before
                // any id check, so this check relies on the -1 id rather than on null.
                if (rk.getId() == -1) {
                    Toast.makeText(MainActivity.this, "Nie ma jeszcze żadnego raportu !",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // The report date is stored as a number and cast to int for
                    // FormatUtil.intToDateString.
                    String raportValue = "Raport: " + rk.getId() + " z dn. " + FormatUtil.intToDateString((int) rk.getData());

                    String stPocz = "Stan początkowy: " + FormatUtil.doubleToCash(rk.getStPocz()) + " zł";
                    String stKonc = "Stan końcowy: " + FormatUtil.doubleToCash(rk.getStKonc()) + " zł";
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle("Raport kasowy");
                    builder.setMessage(raportValue + "\n\n" + stPocz + "\n" + stKonc + "\n");
                    // Only the van role gets a print button; other roles can view the report in
                    // preview but not print it.
                    if (van) {
                        builder.setPositiveButton("Drukuj", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Print.drukujRK(MainActivity.this, pp, mag, rk,
                                        docs, kps, kws, user, imieNazwisko);
                            }
                        });
                    }
                    builder.setNeutralButton("Podgląd", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            podgladRaportu(rk);
                        }
                    });
                    builder.setNegativeButton("Anuluj", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    builder.show();
                }

                super.onPostExecute(result);
            }
        };
    }
}
