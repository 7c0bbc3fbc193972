/*
 * Tests the Bluetooth link to a fiscal printer by asking FiscalPrinterWrapper.raportStanu for a
 * state report. Connection failures are reported by polacz. A FiscalException goes to the handler
 * as code 5 with the exception, and an IOException as code 3. A successful run only closes the
 * socket and sends no message.
 */
package pl.veltanex.mobile.printing;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;

import pl.veltanex.mobile.fiscal.FiscalException;
import pl.veltanex.mobile.fiscal.wrapper.FiscalPrinterWrapper;

/**
 * Test drukarki fiskalnej: drukuje raport stanu drukarki. Błędy trafiają do handlera z kodami
 * jak w BluetoothFiscalConnectionThread (1, 2, 3, 5).
 */
public class BluetoothFiscalTestConnectionThread extends Thread {

	private final BluetoothAdapter adapter;
	private final BluetoothDevice device;
	private final String uuid;
	private final Handler handler;

	public BluetoothFiscalTestConnectionThread(BluetoothAdapter adapter, BluetoothDevice device, String uuid, Handler handler) {
		this.adapter = adapter;
		this.device = device;
		this.uuid = uuid;
		this.handler = handler;
	}

	@Override
	public void run() {
		// 0 is passed as the document id because no document is involved, so arg2 is 0 in every
		// message from this thread.
		BluetoothSocket socket = BluetoothConnectionThread.polacz(adapter, device, uuid, handler, 0);
		if (socket == null) {
			return;
		}
		try {
			FiscalPrinterWrapper.raportStanu(socket.getInputStream(), socket.getOutputStream());
			// On success only the socket is closed and the handler gets no code, so the absence of
			// an error message is the only success signal.
			BluetoothConnectionThread.zamknij(socket);
		} catch (FiscalException e) {
			Log.e("bt", "fiscal test", e);
			BluetoothConnectionThread.zamknij(socket);
			BluetoothConnectionThread.wyslij(handler, 5, 0, e);
		} catch (IOException e) {
			Log.e("bt", "fiscal test", e);
			BluetoothConnectionThread.zamknij(socket);
			BluetoothConnectionThread.wyslij(handler, 3, 0, null);
		}
	}
}
