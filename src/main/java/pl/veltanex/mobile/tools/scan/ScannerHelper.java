package pl.veltanex.mobile.tools.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Claims the Honeywell scanner (its Intent API) for the activity in front, with the data intent on,
 * so that each scan comes as the com.honeywell.sample.action.BARCODE_DATA broadcast that
 * ScanBroadcastReceiver handles; releases it when the activity pauses.
 */
public class ScannerHelper {

	private static final String ACTION_CLAIM_SCANNER = "com.honeywell.aidc.action.ACTION_CLAIM_SCANNER";
	private static final String ACTION_RELEASE_SCANNER = "com.honeywell.aidc.action.ACTION_RELEASE_SCANNER";
	private static final String EXTRA_SCANNER = "com.honeywell.aidc.extra.EXTRA_SCANNER";
	private static final String EXTRA_PROFILE = "com.honeywell.aidc.extra.EXTRA_PROFILE";
	private static final String EXTRA_PROPERTIES = "com.honeywell.aidc.extra.EXTRA_PROPERTIES";
	private static final String SCANNER_SERVICE = "com.intermec.datacollectionservice";
	private static final String ACTION_BARCODE_DATA = "com.honeywell.sample.action.BARCODE_DATA";

	public static void claimScanner(Activity activity) {
		Bundle properties = new Bundle();
		properties.putBoolean("DPR_DATA_INTENT", true);
		properties.putString("DPR_DATA_INTENT_ACTION", ACTION_BARCODE_DATA);
		activity.sendBroadcast(new Intent(ACTION_CLAIM_SCANNER)
				.setPackage(SCANNER_SERVICE)
				.putExtra(EXTRA_SCANNER, "dcs.scanner.imager")
				.putExtra(EXTRA_PROFILE, "DEFAULT")
				.putExtra(EXTRA_PROPERTIES, properties));
	}

	public static void releaseScanner(Activity activity) {
		activity.sendBroadcast(new Intent(ACTION_RELEASE_SCANNER)
				.setPackage(SCANNER_SERVICE));
	}
}
