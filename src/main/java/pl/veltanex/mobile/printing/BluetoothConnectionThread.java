/*
 * Prints a form on a Bluetooth RFCOMM printer from a background thread and reports the outcome to
 * a Handler. run first calls polacz, which cancels discovery, creates the socket and connects it;
 * on failure polacz itself sends code 1 or 2 and returns null. run then writes the form to the
 * socket, closes it, and sends code 3 on IOException or 15 on success. The static helpers polacz,
 * zamknij and wyslij are reused by the fiscal printing threads in this package.
 */
package pl.veltanex.mobile.printing;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Wątek drukujący formularz na drukarce Bluetooth (SPP). Wynik trafia do handlera w arg1:
 * 1 - nie odnaleziono urządzenia, 2 - brak połączenia, 3 - błąd transmisji, 15 - wydrukowano
 * (arg2 - id dokumentu).
 */
public class BluetoothConnectionThread extends Thread {

	private final BluetoothAdapter adapter;
	private final BluetoothDevice device;
	private final String uuid;
	private final Handler handler;
	private final JFoxMobilePrintForm form;
	private final long docId;

	public BluetoothConnectionThread(BluetoothAdapter adapter, BluetoothDevice device, String uuid, Handler handler, JFoxMobilePrintForm form, long docId) {
		this.adapter = adapter;
		this.device = device;
		this.uuid = uuid;
		this.handler = handler;
		this.form = form;
		this.docId = docId;
	}

	@Override
	public void run() {
		// A null socket means polacz has already sent its error code, so returning here avoids a
		// second message.
		BluetoothSocket socket = polacz(adapter, device, uuid, handler, docId);
		if (socket == null) {
			return;
		}
		try {
			OutputStream os = new FlushingOutputStream(socket.getOutputStream());
			// The form writes through the wrapper around the socket stream, and the explicit flush
			// pushes out any buffered bytes before the socket closes.
			form.print(os);
			os.flush();
		} catch (IOException e) {
			Log.e("bt", "print", e);
			// The socket is closed, code 3 is sent, and the method returns, so the success code
			// below is not sent as well.
			zamknij(socket);
			wyslij(handler, 3, docId, null);
			return;
		}
		zamknij(socket);
		wyslij(handler, 15, docId, null);
	}

	/**
	 * Otwiera i łączy gniazdo RFCOMM; przy błędzie wysyła kod 1 lub 2 i zwraca null.
	 */
	static BluetoothSocket polacz(BluetoothAdapter adapter, BluetoothDevice device, String uuid, Handler handler, long docId) {
		BluetoothSocket socket;
		try {
			// Discovery is cancelled first because a running discovery scan slows RFCOMM
			// connections.
			adapter.cancelDiscovery();
			// UUID.fromString throws IllegalArgumentException on a malformed uuid string. The
			// broad catch turns that, like any other failure to create the socket, into code 1.
			socket = device.createRfcommSocketToServiceRecord(UUID.fromString(uuid));
		} catch (Exception e) {
			Log.e("bt", "socket", e);
			wyslij(handler, 1, docId, null);
			return null;
		}
		try {
			// connect blocks until the link is up or fails. On failure the socket is closed before
			// code 2 is sent.
			socket.connect();
		} catch (IOException e) {
			Log.e("bt", "connect", e);
			zamknij(socket);
			wyslij(handler, 2, docId, null);
			return null;
		}
		return socket;
	}

	static void zamknij(BluetoothSocket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			Log.e("bt", "close", e);
		}
	}

	/**
	 * obtainMessage takes a Message from the handler's pool, and sendMessage queues it. The
	 * handler runs it on its own thread, never on this background thread.
	 */
	static void wyslij(Handler handler, int kod, long docId, Object obj) {
		Message msg = handler.obtainMessage();
		msg.arg1 = kod;
		// docId is narrowed to int for arg2, so ids outside the int range wrap. For example,
		// 4294967297 arrives as 1.
		msg.arg2 = (int) docId;
		msg.obj = obj;
		handler.sendMessage(msg);
	}
}
