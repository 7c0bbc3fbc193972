/*
 * Checks how the invoice printer preference gets its Bluetooth address. The setup fakes one bonded
 * device whose socket writes into an in-memory buffer, then opens the preferences screen and taps
 * the printer entry so that the chooser dialog is showing before each test. One test picks the
 * bonded device from that list. The other picks the scan entry and feeds a scan result back to the
 * activity, then reads what the app wrote to the socket. Both tests expect the address stored
 * under drukarka_fv_bt and shown in the preference summary.
 */
package pl.veltanex.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.preference.ListPreference;
import android.widget.ListView;

import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.UUID;

import pl.veltanex.mobile.printing.BluetoothConnectionThread;
import pl.veltanex.mobile.tools.PreferencesHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The invoice printer's address set on the preferences screen: from paired devices or a scanned code. */
public class PreferencjeTest extends AppTest {

	private static final String ADRES = "00:1A:7D:DA:71:13";

	/**
	 * Receives every byte the app writes to the faked printer socket.
	 */
	private final ByteArrayOutputStream drukarka = new ByteArrayOutputStream();
	private PreferencjeActivity a;
	private ListPreference fv;

	@Before
	public void drukarka() throws Exception {
		grantPermissions();
		// the model comes from the sync (param 201); without it the printer can't be chosen
		Parametry.ustaw(app, 201, "DrukarkaTyp", "OKI3320");

		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice dev = adapter.getRemoteDevice(ADRES);
		shadowOf(dev).setName("OKI-3320");
		shadowOf(adapter).setBondedDevices(Collections.singleton(dev));
		BluetoothSocket socket = dev.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		// Writes go into drukarka, and flush and close do nothing, so the buffer is still readable
		// after the app closes its connection.
		shadowOf(socket).setOutputStream(new java.io.PipedOutputStream() {
			@Override
			public void write(byte[] b, int off, int len) {
				drukarka.write(b, off, len);
			}

			@Override
			public void write(int b) {
				drukarka.write(b);
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});

		a = start(PreferencjeActivity.class, null);
		fv = (ListPreference) a.findPreference("drukarka_fv_bt");
		// Checked before tapping, because a disabled entry would never open the chooser and the
		// wait below would only time out.
		assertTrue(fv.isEnabled());
		// the printer entry, below the "Drukarki" heading
		ListView lista = a.getListView();
		lista.performItemClick(null, 1, lista.getItemIdAtPosition(1));
		// The tests tap rows of this dialog's list directly, so the wait needs rows laid out and
		// not just a dialog.
		waitFor(() -> dialog() != null && ((AlertDialog) dialog()).getListView().getChildCount() > 0);
	}

	@Test
	public void pairedPrinterIsChosen() {
		ListView wybor = ((AlertDialog) dialog()).getListView();
		// The scan option comes first and each bonded device follows as name (address), so the
		// single faked device is row 1.
		assertEquals("Skanuj kod kreskowy\nOKI-3320 (" + ADRES + ")\n", texts(wybor));
		wybor.performItemClick(wybor.getChildAt(1), 1, 1);
		waitFor(() -> dialog() == null);

		assertEquals(ADRES, PreferencesHelper.getPreference(app, "drukarka_fv_bt", null));
		assertEquals("Urządzenie: " + ADRES, fv.getSummary());
	}

	@Test
	public void scannedAddressIsStoredAndTested() throws Exception {
		ListView wybor = ((AlertDialog) dialog()).getListView();
		wybor.performItemClick(wybor.getChildAt(0), 0, 0);
		waitFor(() -> dialog() == null);

		ShadowActivity.IntentForResult skan = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(IntentIntegrator.REQUEST_CODE, skan.requestCode);
		// The scanned text mixes separators and case, yet ADRES is expected in the store, so the
		// address is normalized before it is saved.
		shadowOf(a).receiveResult(skan.intent, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "00-1a-7d:da-71-13").putExtra("SCAN_RESULT_FORMAT", "CODE_128"));

		assertEquals(ADRES, PreferencesHelper.getPreference(app, "drukarka_fv_bt", null));
		assertEquals("Urządzenie: " + ADRES, fv.getSummary());
		// the new printer gets a test page
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof BluetoothConnectionThread) t.join(20_000);
		// Read only after the joins above, since the test page is written from the connection
		// thread; the check needs more than two bytes with a fixed two-byte start.
		byte[] b = drukarka.toByteArray();
		assertTrue(b.length > 2 && b[0] == 0x1B && b[1] == 0x40);
	}
}
