/*
 * Drives the client GPS screen under Robolectric, with location permission granted and client 4711
 * inserted straight into the database. The first test enables both providers on the shadow
 * location service and starts the screen for that client. It presses start once the button is
 * enabled and feeds one fix, then checks that a second fix after the screen finishes changes
 * neither the GPS table nor the client row. The second test checks only that the start button
 * still becomes enabled after the activity is recreated.
 */
package pl.veltanex.mobile;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import pl.veltanex.mobile.db.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The GPS screen of a client takes the fix the location service reports and stores it; a later fix changes nothing; it outlives a turn of the screen. */
public class GpsLokalizacjaTest extends AppTest {

	@Test
	public void fixIsSavedForTheClient() {
		grantPermissions();
		// Param 14 is set here and not in the turned-screen test, so only this test runs with it
		// on.
		Parametry.ustaw(app, 14, "LokalizacjaGPS", "Y");
		DatabaseHelper.getInstance(app).getDB().execSQL("insert into klient(_id, nazwisko) values (?,?)", new Object[]{4711, "Sklep Pod Lipą"});
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		ShadowLocationManager slm = shadowOf(lm);
		slm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		slm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

		GpsLokalizacjaActivity a = start(GpsLokalizacjaActivity.class, new Intent(app, GpsLokalizacjaActivity.class).putExtra("id_kli", 4711L));
		// The button is pressed only after it turns enabled, because the screen enables it after
		// it starts.
		waitFor(() -> a.findViewById(R.id.gps_lokalizacja_id_btnStartGPS).isEnabled());
		a.findViewById(R.id.gps_lokalizacja_id_btnStartGPS).performClick();

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(52.2297);
		fix.setLongitude(21.0122);
		fix.setAccuracy(8);
		fix.setTime(System.currentTimeMillis());
		slm.simulateLocation(fix);
		// The screen finishing is the sign that the first fix was taken; the result code is read
		// from it afterwards.
		waitFor(a::isFinishing);
		Location later = new Location(fix);
		later.setLatitude(50.0614);
		later.setLongitude(19.9366);
		slm.simulateLocation(later);
		// Idling the main looper runs any callback the later fix queued, so the asserts below
		// would catch it overwriting the stored value.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(GpsLokalizacjaActivity.RESULT_FOUND_LOCATION, shadowOf(a).getResultCode());
		// Latitude, longitude, accuracy and provider joined by semicolons; the float accuracy 8
		// prints as 8.0.
		String zapisana = "52.2297;21.0122;8.0;gps";
		try (Cursor c = DatabaseHelper.getInstance(app).getDB().rawQuery(
				"select l.lokalizacja, k.lokalizacja from lokalizacja_gps l, klient k where l.id_kli = 4711 and l.id_mio = 0 and k._id = 4711", null)) {
			assertTrue(c.moveToNext());
			assertEquals(zapisana, c.getString(0));
			assertEquals(zapisana, c.getString(1));
		}
	}

	@Test
	public void screenTurnedKeepsWorking() {
		grantPermissions();
		DatabaseHelper.getInstance(app).getDB().execSQL("insert into klient(_id, nazwisko) values (?,?)", new Object[]{4711, "Sklep Pod Lipą"});
		ActivityController<GpsLokalizacjaActivity> c = Robolectric.buildActivity(GpsLokalizacjaActivity.class,
				new Intent(app, GpsLokalizacjaActivity.class).putExtra("id_kli", 4711L)).setup();
		// Recreating the activity goes through the same teardown and restart as a screen rotation.
		c.recreate();
		waitFor(() -> c.get().findViewById(R.id.gps_lokalizacja_id_btnStartGPS).isEnabled());
	}
}
