/*
 * Collects track-and-trace UIDs, or substitute identifiers built from EAN codes, for one document
 * position passed in the intent, and can remove them again. Scans arrive three ways: from hardware
 * scanner broadcasts while the screen is visible, from the camera scanner started from the menu,
 * and once from intent extras at creation. All three go through acceptScan. It loads the product's
 * unit conversion factors and then adds by UID, adds by EAN or removes, depending on which toggle
 * is checked. After each scan the list, the header total and the result intent carrying poz are
 * refreshed.
 */
package pl.veltanex.mobile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;

import java.util.ArrayList;
import java.util.HashMap;

import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.adapters.ListaPozUidScanArrayAdapter;
import pl.veltanex.mobile.db.entities.GenericPozycja;
import pl.veltanex.mobile.db.entities.GenericPozycja.TatUid;
import pl.veltanex.mobile.db.entities.Towar;
import pl.veltanex.mobile.db.helpers.TowarSelectHelper;
import pl.veltanex.mobile.tools.CaptureActivityAnyOrientation;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.conv.NumberUtil;
import pl.veltanex.mobile.tools.scan.AcceptScan;
import pl.veltanex.mobile.tools.scan.ScanBroadcastReceiver;
import pl.veltanex.mobile.tools.scan.ScannerHelper;
import pl.veltanex.mobile.tools.tat.TrackAndTrace;
import pl.veltanex.mobile.tools.tat.TrackAndTrace.CodeType;
import pl.veltanex.mobile.tools.tat.TrackAndTrace.TrackAndTraceResult;

public class ListaPozycjeUidScanActivity extends AppCompatActivity implements AcceptScan {

    private ListaPozUidScanArrayAdapter listaPozycjaArrayAdaper;
    private GenericPozycja poz;
    private TextView tv;
    private ArrayList<String> allOtherUids;
    private ToggleButton btnUid;
    private ToggleButton btnEan;
    private ToggleButton btnUsun;
    private DatabaseHelper dbh;
    /**
     * The listeners call setChecked on the other buttons, which fires their listeners in turn.
     * Setting this flag to false first makes those nested calls return at once, so only the button
     * the user tapped drives the change.
     */
    private boolean changeListener = true;
    private Object lock = new Object();
    /**
     * True when the product's S/N flag is "Y". It disables EAN mode and makes UID mode ignore unit
     * codes.
     */
    private boolean towarSn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_poz_uid_scan);

        dbh = DatabaseHelper.getInstance(this);

        // The "poz" extra must be present, because getIdTow is called on it right away.
        poz = (GenericPozycja) getIntent().getSerializableExtra("poz");
        Towar towar = TowarSelectHelper.getTowar(dbh.getDB(), poz.getIdTow());
        towarSn = "Y".equals(towar.getToEwidSn());
        // Holds UIDs already used on the document's other positions. trybUid reads it without a
        // null check, so UID mode needs this extra.
        allOtherUids = (ArrayList<String>) getIntent().getSerializableExtra("allOtherUids");

        btnUid = findViewById(R.id.buttomUid);
        // The listener re-checks its own button even when the user taps it to uncheck it. The
        // three toggles therefore act like radio buttons.
        btnUid.setOnCheckedChangeListener((v, isChecked) -> {
            synchronized (lock) {
                if (!changeListener) return;
                changeListener = false;
                btnUid.setChecked(true);
                btnEan.setChecked(false);
                btnUsun.setChecked(false);
                changeListener = true;
            }
        });

        btnEan = findViewById(R.id.buttomEan);

        // S/N products get no EAN listener here, and the button is disabled further down.
        if (!towarSn) { // jesli to S/N to z tym nie mozna robic

            btnEan.setOnCheckedChangeListener((v, isChecked) -> {
                synchronized (lock) {
                    if (!changeListener) return;
                    changeListener = false;
                    btnUid.setChecked(false);
                    btnEan.setChecked(true);
                    btnUsun.setChecked(false);
                    changeListener = true;
                }
            });
        }
        btnUsun = findViewById(R.id.buttomUsun);
        btnUsun.setOnCheckedChangeListener((v, isChecked) -> {
            synchronized (lock) {
                if (!changeListener) return;
                changeListener = false;
                btnUid.setChecked(false);
                btnEan.setChecked(false);
                btnUsun.setChecked(true);
                changeListener = true;
            }
        });

        tv = findViewById(R.id.naglowek);
        // The adapter is built from poz, and its array is the list of scanned entries that
        // setHeader totals.
        listaPozycjaArrayAdaper = new ListaPozUidScanArrayAdapter(this, poz);
        ListView listaPoz = findViewById(android.R.id.list);
        listaPoz.setEmptyView(findViewById(android.R.id.empty));
        listaPoz.setAdapter(listaPozycjaArrayAdaper);

        setHeader();

        // jesli przeszedl tutaj po zeskanowaniu kodu
        TrackAndTraceResult tat = (TrackAndTraceResult) getIntent().getSerializableExtra("tat");
        String code = getIntent().getStringExtra("code");

        // When opened with a scanned code, that code is processed at once, and acceptScan sets the
        // result. Otherwise poz is returned unchanged, so the caller still gets the position back
        // if the user leaves without scanning.
        if (code != null) {
            acceptScan(code, tat);
        } else {
            Intent i = new Intent();
            i.putExtra("pozycja", poz);
            setResult(Activity.RESULT_OK, i);
        }

        // ukrywanie opcjonalne
        if ("Y".equals(TowarSelectHelper.getTowar(dbh.getDB(), poz.getIdTow()).getNoUidz())) {
            btnEan.setEnabled(false);
        }
        if (towarSn) {
            btnEan.setEnabled(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.scan_uid, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = true;
        switch (menuItem.getItemId()) {
            case R.id.menu_scan_uid:

                ScanOptions options = new ScanOptions();
                // The camera scan only accepts DATA_MATRIX symbols.
                options.setDesiredBarcodeFormats("DATA_MATRIX");
                options.setPrompt("Zeskanuj UID");
                options.setBeepEnabled(false);
                options.setBarcodeImageEnabled(true);
                options.setOrientationLocked(false);
                options.setCaptureActivity(CaptureActivityAnyOrientation.class);
                barcodeLauncher.launch(options);

                break;

            default: {
                handled = super.onOptionsItemSelected(menuItem);
            }
            break;
        }

        return handled;
    }

    /**
     * Sums the scanned quantities, rounding to three decimals at each step. It compares the total
     * with the absolute position quantity, so negative positions work too. Red means over, green
     * means exact, and no colour means under. Example: required -2, scanned 0.5, 0.5 and 1 gives
     * 2, which is green.
     */
    private void setHeader() {
        double currWZ = 0.0;
        for (TatUid t : listaPozycjaArrayAdaper.getArray()) {
            currWZ = NumberUtil.round(currWZ + t.getIlosc(), 3);
        }
        tv.setText(poz.getNazwaTowaru() + " " + poz.getKod2().trim() + " " + poz.getKod3() + " " + poz.getKod4() + "\n" +
                "ILOŚĆ: " + FormatUtil.doubleToCash(Math.abs(poz.getIlosc())) + " " + poz.getJm() + "   ZESKANOWANO: " + FormatUtil.doubleToCash(currWZ) + " " + poz.getJm());

        if (currWZ > Math.abs(poz.getIlosc())) {
            tv.setBackgroundColor(getResources().getColor(R.color.czerwony));
        } else if (currWZ == Math.abs(poz.getIlosc())) {
            tv.setBackgroundColor(getResources().getColor(R.color.czielony));
        } else {
            tv.setBackgroundColor(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The receiver is registered only between onResume and onPause, so broadcasts reach this
        // screen only while it is in front. It is exported so that a separate scanner app can
        // deliver to it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("device.scanner.EVENT");
        filter.addAction("com.honeywell.sample.action.BARCODE_DATA");

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            registerReceiver(scannerReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(scannerReceiver, filter);
        }

        ScannerHelper.claimScanner(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(scannerReceiver);
        ScannerHelper.releaseScanner(this);
    }

    private BroadcastReceiver scannerReceiver = new ScanBroadcastReceiver(this);

    private final ActivityResultLauncher<ScanOptions> barcodeLauncher = registerForActivityResult(new ScanContract(),
            result -> {
                // A cancelled or blank scan does nothing.
                String scanCode = result.getContents();
                if (scanCode == null || "".equals(scanCode.trim())) return;

                // A recognised T&T code passes its GTIN along with the result. Anything else is
                // treated as EAN or GS1, and only the extracted EAN is passed, with tat null.
                TrackAndTraceResult tat = TrackAndTrace.detectTrackAndTraceCode(scanCode.trim());
                if (tat != null) {
                    // scan UID
                    acceptScan(tat.getGtin(), tat);
                    return;
                }
                // scan EAN/GS1
                acceptScan(ScanBroadcastReceiver.getEanFromGs1(scanCode), null);
            });

    @Override
    public void acceptScan(String code, TrackAndTraceResult tat) {

        // dla kodu zbiorczego uzywany jest GTIN bez wiodacego zera
        if (tat != null && tat.getType() == CodeType.BUNDLE_CODE) {
            code = tat.getGtin();
            if (code != null && code.startsWith("0")) code = code.substring(1);
        }
        // eanMap maps each unit's code (kk) to its factor (opa). jmCode maps each unit name (jm)
        // to the same factor. Rows come in _id order, so on a duplicate key the last row wins.
        Cursor cursor = dbh.getDB().query("towar_jm", new String[]{"_id", "id_tow", "jm", "opa", "kk"},
                "id_tow = ?", new String[]{String.valueOf(poz.getIdTow())}, null, null, "_id");

        HashMap<String, Double> eanMap = new HashMap<>();
        HashMap<String, Double> jmCode = new HashMap<>();
        while (cursor.moveToNext()) {
            eanMap.put(cursor.getString(4), cursor.getDouble(3));
            jmCode.put(cursor.getString(2), cursor.getDouble(3));
        }
        cursor.close();


        // If no toggle is checked the scan is ignored, but the list, result and header are still
        // refreshed.
        if (btnUid.isChecked()) {
            trybUid(eanMap, jmCode, tat, code);
        } else if (btnEan.isChecked()) {
            trybZastepczy(eanMap, jmCode, tat, code);
        } else if (btnUsun.isChecked()) {
            trybUsun(tat, code);
        }

        listaPozycjaArrayAdaper.notifyDataSetChanged();

        Intent i = new Intent();
        i.putExtra("pozycja", poz);
        setResult(Activity.RESULT_OK, i);

        setHeader();
    }

    private void trybUsun(TrackAndTraceResult tat, String code) {
        // removeUid gets both tat and the raw code. A false return only shows a toast and leaves
        // the list as it was.
        if (!listaPozycjaArrayAdaper.removeUid(tat, code)) {
            Toast.makeText(ListaPozycjeUidScanActivity.this, "Ten kod nie występuje na liście!\nNic nie usunięto.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The quantity is always expressed in the position's unit. For a bundle it is the scanned
     * code's factor divided by the position unit's factor: a carton with opa 12 and a position
     * unit with opa 1 gives 12. For a unit code it is the base unit's factor (JmNm) divided by the
     * position factor: 1 / 12 gives 0.083.
     */
    private void trybUid(HashMap<String, Double> eanMap, HashMap<String, Double> jmCode, TrackAndTraceResult tat, String code) {
        if (tat == null) {
            // UID nie skanowany
            if (!towarSn) {
                Toast.makeText(ListaPozycjeUidScanActivity.this, "Zeskanuj unikalny identyfikator T&T !", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ListaPozycjeUidScanActivity.this, "Zeskanuj unikalny identyfikator z S/N !", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // jesli to S/N i zeskanowano kod jednostkowy to sie nie da
        if (towarSn && tat.getType() == CodeType.UNIT_CODE) return;

        double ilosc;
        if (tat.getType() == CodeType.BUNDLE_CODE) {
            if (!jmCode.containsKey(poz.getJm())) {
                Toast.makeText(ListaPozycjeUidScanActivity.this, "Brak przelicznika dla JM: " + poz.getJm(), Toast.LENGTH_SHORT).show();
                return;
            }
            if (!eanMap.containsKey(code)) {
                Toast.makeText(ListaPozycjeUidScanActivity.this, "Nieprawidłowy EAN: " + code, Toast.LENGTH_SHORT).show();
                return;
            }
            double opa = jmCode.get(poz.getJm());
            double ean_opa = eanMap.get(code);
            ilosc = NumberUtil.round(ean_opa / opa, 3);
        } else if (tat.getType() == CodeType.UNIT_CODE) {
            Towar towar = TowarSelectHelper.getTowar(dbh.getDB(), poz.getIdTow());
            if (!jmCode.containsKey(poz.getJm())) {
                Toast.makeText(ListaPozycjeUidScanActivity.this, "Brak przelicznika dla JM: " + poz.getJm(), Toast.LENGTH_SHORT).show();
                return;
            }
            if (!jmCode.containsKey(towar.getJmNm())) {
                Toast.makeText(ListaPozycjeUidScanActivity.this, "Brak przelicznika dla JM: " + towar.getJmNm(), Toast.LENGTH_SHORT).show();
                return;
            }
            double opa = jmCode.get(poz.getJm());
            double jm_nm_opa = jmCode.get(towar.getJmNm());
            ilosc = NumberUtil.round(jm_nm_opa / opa, 3);
        } else {
            Toast.makeText(ListaPozycjeUidScanActivity.this, "Nieobsługiwany kod: " + tat.getUid(), Toast.LENGTH_SHORT).show();
            return;
        }

        // sprawdz czy nie istnieje
        if (allOtherUids.contains(tat.getUid())) {
            Toast.makeText(ListaPozycjeUidScanActivity.this, "JUŻ ZESKANOWANO KOD: " + tat.getUid() + "\n" + "Występuje na innej pozycji dokumentu.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (listaPozycjaArrayAdaper.uniqueTest(tat.getUid())) {
            listaPozycjaArrayAdaper.add(new TatUid(tat.getUid(), ilosc));
            listaPozycjaArrayAdaper.notifyDataSetChanged();
        } else {
            Toast.makeText(ListaPozycjeUidScanActivity.this, "JUŻ ZESKANOWANO KOD: " + tat.getUid(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles only non-T&T scans. The quantity comes from the EAN just as for a bundle code. The
     * substitute id includes the current time, so two scans of the same EAN get different ids.
     * allOtherUids is not checked here.
     */
    private void trybZastepczy(HashMap<String, Double> eanMap, HashMap<String, Double> jmCode, TrackAndTraceResult tat, String code) {

        if (tat == null) {

            if (!jmCode.containsKey(poz.getJm())) {
                Toast.makeText(ListaPozycjeUidScanActivity.this, "Brak przelicznika dla JM: " + poz.getJm(), Toast.LENGTH_SHORT).show();
                return;
            }
            if (!eanMap.containsKey(code)) {
                Toast.makeText(ListaPozycjeUidScanActivity.this, "Nieprawidłowy EAN: " + code, Toast.LENGTH_SHORT).show();
                return;
            }
            double opa = jmCode.get(poz.getJm());
            double ean_opa = eanMap.get(code);
            double ilosc = NumberUtil.round(ean_opa / opa, 3);

            // zastepczy identyfikator z kodu EAN i czasu
            String fakeUID = "BRAK-" + code + "-" + System.currentTimeMillis();
            if (listaPozycjaArrayAdaper.uniqueTest(fakeUID)) {
                listaPozycjaArrayAdaper.add(new TatUid(fakeUID, ilosc));
                listaPozycjaArrayAdaper.notifyDataSetChanged();
            } else {
                Toast.makeText(ListaPozycjeUidScanActivity.this, "JUŻ ZESKANOWANO EAN: " + code, Toast.LENGTH_SHORT).show();
            }

        } else {
            // A T&T code scanned in EAN mode is rejected with a message and nothing is added.
            Toast.makeText(ListaPozycjeUidScanActivity.this, "Zeskanowano unikalny udentyfikator T&T !", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
