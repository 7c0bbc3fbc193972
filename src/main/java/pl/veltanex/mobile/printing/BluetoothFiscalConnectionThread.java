/*
 * Prints a receipt on a fiscal printer over Bluetooth from a background thread. It reuses the
 * connect, close and message helpers of BluetoothConnectionThread. Once polacz returns a socket,
 * FiscalPrinterWrapper.drukujParagon runs over the socket's input and output streams. The outcome
 * becomes code 6, code 5 with the FiscalException as obj, or code 3. The socket is closed before
 * that single message is sent.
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
import pl.veltanex.mobile.fiscal.wrapper.Paragon;

/**
 * Wątek drukujący paragon na drukarce fiskalnej Bluetooth. Kody dla handlera jak w
 * BluetoothConnectionThread, dodatkowo 5 - błąd fiskalny (obj - FiscalException),
 * 6 - paragon wydrukowany (arg2 - id dokumentu).
 */
public class BluetoothFiscalConnectionThread extends Thread {

	private final BluetoothAdapter adapter;
	private final BluetoothDevice device;
	private final String uuid;
	private final Handler handler;
	private final Paragon paragon;
	private final long docId;

	public BluetoothFiscalConnectionThread(BluetoothAdapter adapter, BluetoothDevice device, String uuid, Handler handler, Paragon paragon, long docId) {
		this.adapter = adapter;
		this.device = device;
		this.uuid = uuid;
		this.handler = handler;
		this.paragon = paragon;
		this.docId = docId;
	}

	@Override
	public void run() {
		BluetoothSocket socket = BluetoothConnectionThread.polacz(adapter, device, uuid, handler, docId);
		if (socket == null) {
			return;
		}
		// kod is set in the try block and in both catches, so it always has a value when the
		// message goes out. obj stays null except in the fiscal error case.
		int kod;
		Object obj = null;
		try {
			FiscalPrinterWrapper.drukujParagon(socket.getInputStream(), socket.getOutputStream(), paragon);
			// Code 6 is set only after drukujParagon returns without throwing.
			kod = 6;
		} catch (FiscalException e) {
			Log.e("bt", "fiscal", e);
			kod = 5;
			obj = e;
		} catch (IOException e) {
			Log.e("bt", "fiscal", e);
			kod = 3;
		}
		// The socket is closed once, whichever branch ran, and then exactly one message carries
		// the chosen code.
		BluetoothConnectionThread.zamknij(socket);
		BluetoothConnectionThread.wyslij(handler, kod, docId, obj);
	}
}
