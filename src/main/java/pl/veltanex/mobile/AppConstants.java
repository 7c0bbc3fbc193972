package pl.veltanex.mobile;

import android.Manifest;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class AppConstants {

	/**
	 * Uprawnienia nadawane w czasie pracy, o które aplikacja prosi przed startem: lokalizacja,
	 * aparat, stan telefonu; Bluetooth (drukarki) od API 31, powiadomienia od API 33.
	 */
	public static String[] getPermisions() {
		List<String> permissions = new ArrayList<String>();
		permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
		permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
		permissions.add(Manifest.permission.CAMERA);
		permissions.add(Manifest.permission.READ_PHONE_STATE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
			permissions.add(Manifest.permission.BLUETOOTH_SCAN);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			permissions.add(Manifest.permission.POST_NOTIFICATIONS);
		}
		return permissions.toArray(new String[0]);
	}
}
