/*
 * Lets the user pick a Bluetooth printer address for two printer slots, stored under the keys
 * drukarka_fv_bt and drukarka_fisk_bt, either from the paired devices or by scanning a barcode.
 * onCreate fills both lists, then disables a slot when the database holds a central address or no
 * printer model for it. Choosing the scan entry triggers the shared-preference listener, which
 * records the key in currentKey and starts a 1D barcode scan. onActivityResult then normalises the
 * scanned text into a colon-separated address, saves it, and runs a test print for that slot.
 * Saving re-enters the listener, which updates the summary.
 */
package pl.veltanex.mobile;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.Params;
import pl.veltanex.mobile.tools.CaptureActivityAnyOrientation;
import pl.veltanex.mobile.tools.PreferencesHelper;

public class PreferencjeActivity extends PreferenceActivity implements OnSharedPreferenceChangeListener {

    /**
     * Entry value that stands for "scan a code" rather than a device address; it never matches a
     * normalised address.
     */
    private static final String SCAN_CONSTANT = "SCAN";
    private ListPreference listPreferenceFv;
    private ListPreference listPreferenceFisk;
    /**
     * Key of the slot waiting for a scan result; null when no scan is pending.
     */
    private String currentKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // load preferences from xml
        addPreferencesFromResource(R.xml.preferencje);

        // Returning true consumes the click, so the list dialog does not open when Bluetooth is
        // missing or off; returning false lets it open after the entries are rebuilt.
        final OnPreferenceClickListener clickListener = new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {

                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter == null) {
                    Toast.makeText(PreferencjeActivity.this, "Brak bluetooth !", Toast.LENGTH_LONG).show();
                    return true;
                }

                if (!bluetoothAdapter.isEnabled()) {
                    Toast.makeText(PreferencjeActivity.this, "Włącz bluetooth !", Toast.LENGTH_LONG).show();
                    return true;
                }

                setListPreferenceData((ListPreference) preference);
                return false;
            }
        };

        listPreferenceFv = (ListPreference) findPreference("drukarka_fv_bt");
        // The entries are built here and rebuilt on every click, so devices paired while the
        // screen is open show up.
        setListPreferenceData(listPreferenceFv);
        listPreferenceFv.setOnPreferenceClickListener(clickListener);

        listPreferenceFisk = (ListPreference) findPreference("drukarka_fisk_bt");
        setListPreferenceData(listPreferenceFisk);
        listPreferenceFisk.setOnPreferenceClickListener(clickListener);

        final DatabaseHelper dh = DatabaseHelper.getInstance(this);
        String def = Params.getParamValue(dh.getDB(), Params.PRINTER_ESCP_BT, null);
        // A central address longer than 15 characters after trimming, for example a 17-character
        // colon-separated address, overrides the local choice and locks the list.
        if (def != null && def.trim().length() > 15) {
            listPreferenceFv.setEnabled(false);
            listPreferenceFv.setSummary("Konfiguracja centralna: " + def);
        } else {

            // Without a configured printer model the slot is locked even when no central address
            // is set.
            final String fv = Params.getParamValue(dh.getDB(), Params.PRINTER_ESCP_TYP, null);
            if (fv == null || fv.trim().length() == 0) {
                listPreferenceFv.setEnabled(false);
                listPreferenceFv.setSummary("Nie wskazano modelu urządzenia");
            } else {
                try {
                    // Any failure while reading the saved value is ignored, so the summary keeps
                    // its default text.
                    String val = PreferencesHelper.getPreference(PreferencjeActivity.this, "drukarka_fv_bt", "");
                    if (val != null && val.trim().length() > 0) {
                        listPreferenceFv.setSummary("Urządzenie: " + val);
                    }
                } catch (Exception e) {

                }
            }

        }

        // Same central-override and model check as above, applied to the second slot.
        def = Params.getParamValue(dh.getDB(), Params.PRINTER_FISCAL_BT, null);
        if (def != null && def.trim().length() > 15) {
            listPreferenceFisk.setEnabled(false);
            listPreferenceFisk.setSummary("Konfiguracja centralna: " + def);
        } else {

            final String fiskalna = Params.getParamValue(dh.getDB(), Params.PRINTER_FISCAL_TYP, null);
            if (fiskalna == null || fiskalna.trim().length() == 0) {
                listPreferenceFisk.setEnabled(false);
                listPreferenceFisk.setSummary("Nie wskazano modelu urządzenia");
            } else {
                try {
                    String val = PreferencesHelper.getPreference(PreferencjeActivity.this, "drukarka_fisk_bt", "");
                    if (val != null && val.trim().length() > 0) {
                        listPreferenceFisk.setSummary("Urządzenie: " + val);
                    }
                } catch (Exception e) {

                }
            }

        }

        // Set up a listener whenever a key changes
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Needed so that picking the scan entry, and saving a scanned address later, reach
        // onSharedPreferenceChanged.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * The first entry is always the scan option; after it come the bonded devices, each labelled
     * "name (address)" with the address as its value. With no adapter, only the scan option is
     * offered.
     */
    protected void setListPreferenceData(ListPreference lp) {

        List<CharSequence> entriesList = new ArrayList<CharSequence>();
        List<CharSequence> entryValues = new ArrayList<CharSequence>();
        String name = "Skanuj kod kreskowy";
        String adres = SCAN_CONSTANT;
        entriesList.add(name);
        entryValues.add(adres);
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
            for (BluetoothDevice device : devices) {
                name = device.getName() + " (" + device.getAddress() + ")";
                adres = device.getAddress();
                entriesList.add(name);
                entryValues.add(adres);
            }
        }
        // The empty array only supplies the element type; toArray allocates arrays of the right
        // size, so reusing it for both calls is fine.
        CharSequence[] na = new CharSequence[] {};
        lp.setEntries(entriesList.toArray(na));
        lp.setEntryValues(entryValues.toArray(na));
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Any change clears a pending scan key, including the change made when a scanned address
        // is saved.
        currentKey = null;
        if (key.equals("drukarka_fisk_bt") || key.equals("drukarka_fv_bt")) {
            String fvBluetoothDevice = PreferencesHelper.getPreference(PreferencjeActivity.this, key, null);

            // Only the scan entry starts the scanner; the key is kept because the result arrives
            // later in onActivityResult.
            if (SCAN_CONSTANT.equals(fvBluetoothDevice)) {
                IntentIntegrator ii = new IntentIntegrator(this);
                currentKey = key;

                ii.setPrompt("Zeskanuj kod z urządzenia");
                ii.setCaptureActivity(CaptureActivityAnyOrientation.class);
                ii.setOrientationLocked(false);
                ii.initiateScan(IntentIntegrator.ONE_D_CODE_TYPES);
            } else {
                // Any other value is shown as chosen; an empty value written after a failed scan
                // shows as "Urządzenie: " with nothing after it.
                if (key.equals("drukarka_fv_bt")) {
                    listPreferenceFv.setValue(fvBluetoothDevice);
                    listPreferenceFv.setSummary("Urządzenie: " + fvBluetoothDevice);
                } else if (key.equals("drukarka_fisk_bt")) {
                    listPreferenceFisk.setValue(fvBluetoothDevice);
                    listPreferenceFisk.setSummary("Urządzenie: " + fvBluetoothDevice);
                }
            }

        }

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Returns null when the result does not come from the scanner, which leads to the last
        // branch below.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        // saving the preference clears currentKey through the change listener
        String key = currentKey;
        if (currentKey != null && scanResult != null) {
            try {

                if (scanResult.getContents() != null) {

                    String address = "";
                    boolean found = false;

                    // The text is upper-cased and stripped of dashes and colons, so
                    // "00-1a-2b-3c-4d-5e" becomes "001A2B3C4D5E".
                    address = scanResult.getContents().toUpperCase();
                    address = address.replace("-", "");
                    address = address.replace(":", "");

                    // Exactly twelve hex digits are required, so separators in any other position
                    // still pass, but a wrong length or a letter beyond F fails.
                    if (Pattern.compile("^[0-9A-F]{12}$").matcher(address).matches()) {
                        found = true;
                        // Colons are put back after every two digits, turning "001A2B3C4D5E" into
                        // "00:1A:2B:3C:4D:5E".
                        address = address.substring(0, 2) + ":" + address.substring(2, 4) + ":" + address.substring(4, 6) + ":" + address.substring(6, 8) + ":"
                                + address.substring(8, 10) + ":" + address.substring(10, 12);
                        Toast.makeText(PreferencjeActivity.this, "OK: " + address, Toast.LENGTH_LONG).show();

                    } else {
                        Toast.makeText(PreferencjeActivity.this, "Nieprawidłowy kod: " + address, Toast.LENGTH_LONG).show();
                        address = "";
                    }
                    // An invalid code is saved as an empty string, so the slot is cleared rather
                    // than keeping the scan value.
                    PreferencesHelper.setPreference(PreferencjeActivity.this, key, address);

                    // test the newly configured printer
                    if (found) {
                        if ("drukarka_fv_bt".equals(key)) {
                            ConfigActivity.testFakturowej(PreferencjeActivity.this);
                        } else if ("drukarka_fisk_bt".equals(key)) {
                            ConfigActivity.testFiskalnej(PreferencjeActivity.this);
                        }
                    }

                    currentKey = null;

                } else {
                    // A cancelled scan returns no contents, and the slot is cleared.
                    PreferencesHelper.setPreference(PreferencjeActivity.this, key, "");
                    currentKey = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (currentKey != null) {
            PreferencesHelper.setPreference(PreferencjeActivity.this, key, "");
            currentKey = null;
        }

        // Called after local handling, whichever branch ran.
        super.onActivityResult(requestCode, resultCode, intent);
    }
}
