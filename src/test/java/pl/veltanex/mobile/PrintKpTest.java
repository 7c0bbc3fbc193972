package pl.veltanex.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import pl.veltanex.mobile.db.SyncDatabaseHelper;
import pl.veltanex.mobile.db.entities.Klient;
import pl.veltanex.mobile.db.entities.Kp;
import pl.veltanex.mobile.db.entities.KpPozycja;
import pl.veltanex.mobile.db.entities.Magaz;
import pl.veltanex.mobile.printing.BluetoothConnectionThread;
import pl.veltanex.mobile.tools.Cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A KP printed the way the receivables screen offers it (NaleznosciFragment.proponujWydrukKp ->
 * "Tak" -> printer from params 200/201 -> Print.drukujKP) reaches the printer's Bluetooth socket.
 */
public class PrintKpTest extends AppTest {

	private static final String ADRES = "00:11:22:33:44:55";
	private static final String SLOWNIE = "Słownie: tysiąc dwieście trzydzieści cztery zł 56/100";

	/** The socket's output: what the printer receives. */
	private static class Drukarka extends PipedOutputStream {
		final ByteArrayOutputStream bajty = new ByteArrayOutputStream();

		@Override
		public void write(int b) {
			bajty.write(b);
		}

		@Override
		public void write(byte[] b, int off, int len) {
			bajty.write(b, off, len);
		}

		@Override
		public void flush() {
		}

		@Override
		public void close() {
		}
	}

	private final Drukarka drukarka = new Drukarka();
	private BluetoothSocket socket;
	private Activity activity;

	@Before
	public void printer() throws IOException {
		// AsyncTasks run their background part on the calling thread, so the test sees their end
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// Robolectric hands every RFCOMM connection the same socket
		socket = adapter.getRemoteDevice(ADRES).createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		shadowOf(socket).setOutputStream(drukarka);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void kpOnOki3320ArrivesAsEscP() throws Exception {
		drukuj("OKI3320");
		byte[] b = drukarka.bajty.toByteArray();
		// ESC @ (reset), ESC M (12 cpi)
		assertArrayEquals(new byte[]{0x1B, 0x40, 0x1B, 0x4D}, Arrays.copyOf(b, 4));
		String tekst = new String(b, "IBM852");
		assertTrue(tekst, tekst.contains("7 / 2025 / jk"));
		assertTrue(tekst, tekst.matches("(?s).*Wartość wpłaty: 1234[.,]56 zł.*"));
		assertTrue(tekst, tekst.contains(SLOWNIE));
	}

	@Test
	public void kpOnZebra4ArrivesAsPage() throws Exception {
		drukuj("Zebra4");
		String tekst = new String(drukarka.bajty.toByteArray(), "windows-1250");
		assertTrue(tekst, tekst.startsWith("! U1 BEGIN-PAGE \r\n"));
		assertTrue(tekst, tekst.contains("7 / 2025 / jk"));
		assertTrue(tekst, tekst.contains(SLOWNIE));
	}

	@Test
	public void failedConnectionTellsTheUser() throws Exception {
		// Robolectric's socket refuses to connect once closed, with the given exception
		shadowOf(socket).setConnectException(new IOException("read failed, socket might closed or timeout"));
		socket.close();
		drukuj("OKI3320");
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("Nie można nawiązać połączenia z urządzeniem."));
	}

	/** Sets the printer the way the sync stores it, then prints a KP and lets the print finish. */
	private void drukuj(String typ) throws Exception {
		SyncDatabaseHelper sdh = new SyncDatabaseHelper(app, true);
		sdh.parametryInsert(200, "DrukarkaBT", ADRES);
		sdh.parametryInsert(201, "DrukarkaTyp", typ);
		sdh.release();
		Cache.getCache().clear();

		Magaz magaz = new Magaz();
		magaz.setA1("Hurtownia Łódź");
		Klient klient = new Klient();
		klient.setNazwisko("Sklep Żabka");
		KpPozycja poz = new KpPozycja();
		poz.setTytulem("FV 12/2025");
		poz.setWplata(1234.56);
		Kp kp = new Kp();
		kp.setNumer(7);
		kp.setRok(2025);
		kp.setData(20250314);
		kp.setWartosc(1234.56);
		kp.setPozycje(new ArrayList<>(Collections.singletonList(poz)));

		NaleznosciFragment.proponujWydrukKp(activity, magaz, kp, klient, "jk");
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true); // the AsyncTask's end starts the print thread
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof BluetoothConnectionThread) t.join(20_000);
		waitFor(() -> true); // its report reaches Print's handler
	}
}
