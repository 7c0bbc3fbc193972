package pl.veltanex.mobile;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothDevice;

import pl.veltanex.mobile.printing.BluetoothConnectionThread;
import pl.veltanex.mobile.printing.BluetoothFiscalConnectionThread;
import pl.veltanex.mobile.printing.BluetoothFiscalTestConnectionThread;

import static org.robolectric.Shadows.shadowOf;

/**
 * A Bluetooth printer played by Robolectric's shadows, shared by the money and printing tests:
 * the adapter on, and the one RFCOMM socket Robolectric hands out, whose output is kept here.
 */
class DrukarkaBt extends PipedOutputStream {

	static final String ADRES = "00:11:22:33:44:55";

	private final ByteArrayOutputStream bajty = new ByteArrayOutputStream();
	BluetoothSocket socket;

	DrukarkaBt() throws IOException {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		wlacz();
	}

	/** A new socket for the next connection (a print closes the one it used). */
	void wlacz() throws IOException {
		ShadowBluetoothDevice.reset();
		socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADRES)
				.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		shadowOf(socket).setOutputStream(this);
	}

	@Override
	public synchronized void write(int b) {
		bajty.write(b);
	}

	@Override
	public synchronized void write(byte[] b, int off, int len) {
		bajty.write(b, off, len);
	}

	@Override
	public void flush() {
	}

	@Override
	public void close() {
	}

	/** What the printer got since the last call. */
	synchronized byte[] odbierz() {
		byte[] b = bajty.toByteArray();
		bajty.reset();
		return b;
	}

	synchronized String tekst(String charset) throws UnsupportedEncodingException {
		return new String(odbierz(), charset);
	}

	/**
	 * Lets the print threads the app started finish, then their report reach Print's handler (the
	 * tests run the app's AsyncTasks on the calling thread, so a print has been started by then).
	 */
	static void czekaj() throws InterruptedException {
		AppTest.waitFor(() -> true);
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof BluetoothConnectionThread || t instanceof BluetoothFiscalConnectionThread
					|| t instanceof BluetoothFiscalTestConnectionThread)
				t.join(20_000);
		AppTest.waitFor(() -> true);
	}
}
