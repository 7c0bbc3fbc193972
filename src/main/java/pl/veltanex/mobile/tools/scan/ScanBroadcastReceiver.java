/*
 * Converts scanner broadcasts of two intent actions into AcceptScan calls. Each scan is first
 * checked by TrackAndTrace.detectTrackAndTraceCode. A match delivers its GTIN with the result;
 * otherwise getEanFromGs1 supplies the GTIN or the raw text, and the result is null.
 */
package pl.veltanex.mobile.tools.scan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.acra.ACRA;

import pl.veltanex.mobile.tools.tat.ApplicationIdentifier;
import pl.veltanex.mobile.tools.tat.ElementStrings;
import pl.veltanex.mobile.tools.tat.TrackAndTrace;

public class ScanBroadcastReceiver extends BroadcastReceiver {

	private AcceptScan callback;

	public ScanBroadcastReceiver(AcceptScan callback) {
		super();
		this.callback = callback;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("device.scanner.EVENT".equals(intent.getAction())) {
			// Only successful decode events carry a code; other scanner events are ignored.
			if (intent.getBooleanExtra("EXTRA_EVENT_DECODE_RESULT", false)) {
				String barcode = intent.getStringExtra("emulator_code_scan");
				// Without the emulator extra, the code comes as raw decoded bytes
				if (barcode == null) {
					int barcodeLen = intent.getIntExtra("EXTRA_EVENT_DECODE_LENGTH", 0);
					byte temp[] = intent.getByteArrayExtra("EXTRA_EVENT_DECODE_VALUE");
					// Guards new String against a missing array or a length outside it, such as
					// length 20 with 12 bytes; such scans are dropped.
					if (temp == null || barcodeLen < 0 || barcodeLen > temp.length) {
						return;
					}
					barcode = new String(temp, 0, barcodeLen);
				}
				TrackAndTrace.TrackAndTraceResult ttrc = TrackAndTrace.detectTrackAndTraceCode(barcode);
				if (ttrc != null) {
					callback.acceptScan(ttrc.getGtin(), ttrc);
				} else {
					String rcgtin = getEanFromGs1(barcode);
					callback.acceptScan(rcgtin, null);
				}
			}
		}

		if ("com.honeywell.sample.action.BARCODE_DATA".equals(intent.getAction())) {
			String barcode = intent.getStringExtra("data");
			intent.getStringExtra("codeId");
			if (barcode == null) {
				return;
			}
			TrackAndTrace.TrackAndTraceResult ttrc = TrackAndTrace.detectTrackAndTraceCode(barcode);
			if (ttrc != null) {
				callback.acceptScan(ttrc.getGtin(), ttrc);
			} else {
				String rcgtin = getEanFromGs1(barcode);
				callback.acceptScan(rcgtin, null);
			}
		}
	}

	public static String getEanFromGs1(String rcgtin) {
		try {
			String k = ElementStrings.parse(rcgtin).getString(ApplicationIdentifier.GTIN);
			// A missing GTIN, or one that is not 14 characters after trimming, returns the input
			// unchanged; otherwise the untrimmed GTIN is returned.
			if (k == null || k.trim().length() != 14) {
				return rcgtin;
			}
			return k;
		} catch (Exception ex) {
			// Parse failures are reported to ACRA without crashing, and the raw input is returned.
			ACRA.getErrorReporter().handleSilentException(ex);
		}
		return rcgtin;
	}
}
