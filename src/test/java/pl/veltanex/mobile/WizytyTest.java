/*
 * Tests the day's visit list, opened from the main screen's tile on the PH user's synced data. One
 * test starts a phone visit, checks that the order screen opens for the visit's delivery point,
 * then closes the visit with a reason and reads the send_wr upload. The other sets the distance
 * parameter and feeds GPS fixes far from the client: the in-person start is refused with a
 * question, and answering "Nie" records the visit as a phone one. wizyty() opens and loads the
 * list, and kliknij() taps a row; TrasaTest also uses kliknij().
 */
package pl.veltanex.mobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import pl.veltanex.mobile.db.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The day's visits from the main screen's "Trasy/Wizyty" tile. */
public class WizytyTest extends AppTest {

	@Test
	public void phoneVisitClosedWithAReasonIsRecordedAndSent() throws Exception {
		WizytyActivity w = wizyty();
		ListView l = w.findViewById(android.R.id.list);
		kliknij(l, "Smakosz Nowa Huta");
		odpowiedz("Telefon");
		// the visit started, the order follows
		Intent zam = shadowOf(w).getNextStartedActivityForResult().intent;
		assertEquals(ZamowienieActivity.class.getName(), zam.getComponent().getClassName());
		assertEquals(7002, zam.getLongExtra("id_mio", 0));

		// no order made: closing asks for the reason
		kliknij(l, "Smakosz Nowa Huta");
		odpowiedz("Zamknij wizytę");
		TerenTestSupport.wybierz("Za wysokie ceny");
		assertEquals("Wizyta została zamknięta", ShadowToast.getTextOfLatestToast());

		// wyslij() returns the uploads this sync made, and upload() picks the single one whose
		// file name has send_wr as its second dash-separated part.
		JSONArray wr = new JSONArray(TerenTestSupport.upload(TerenTestSupport.wyslij(), "send_wr"));
		assertEquals(1, wr.length());
		JSONObject wizyta = wr.getJSONObject(0);
		// zam_id is 0 because no order was saved before closing.
		assertEquals("403 T 3 0", wizyta.getLong("id") + " " + wizyta.getString("typ") + " " + wizyta.getLong("powod_id") + " " + wizyta.getLong("zam_id"));
		assertTrue(wizyta.getLong("dt_koniec") >= wizyta.getLong("dt_start"));
	}

	@Test
	public void inPersonStartTooFarFromTheClientIsRefused() {
		WizytyActivity w = wizyty();
		// Param 98 (WIZYTY_DYSTANS) is set to 1000, and the fixes below are about 1.1 km away, so
		// they are past this limit.
		Parametry.ustaw(app, 98, "WIZYTY_DYSTANS", "1000");
		ShadowLocationManager slm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		slm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		kliknij(w.findViewById(android.R.id.list), "Smakosz Kazimierz");
		odpowiedz("Osobista");
		// five GPS fixes about 1.1 km north of the delivery point (50.0510;19.9450)
		for (int i = 0; i < 5; i++) {
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			// 50.0610 − 50.0510 = 0.0100° of latitude at the same longitude, about 1.11 km at
			// roughly 111 km per degree.
			fix.setLatitude(50.0610);
			fix.setLongitude(19.9450);
			fix.setAccuracy(6);
			fix.setTime(System.currentTimeMillis());
			slm.simulateLocation(fix);
		}
		// The refusal is a confirmation question; until it is answered, no wizyta_realizacja row
		// exists.
		waitFor(() -> dialog() instanceof AlertDialog && texts(dialog().getWindow().getDecorView()).contains("Czy na pewno znajdujesz się pod adresem Klienta ?"));
		assertEquals(0, DatabaseHelper.getInstance(app).getDB().rawQuery("select * from wizyta_realizacja", null).getCount());

		// "Nie": the visit is taken as by phone, its fix kept
		odpowiedz("Nie");
		Cursor c = DatabaseHelper.getInstance(app).getDB().rawQuery("select typ, dystans, koordynaty from wizyta_realizacja where _id=402", null);
		assertTrue(c.moveToNext());
		// Row 402 is kept as a phone visit (T) with dystans 0.0, and the fix is stored as
		// lat;lon;accuracy;provider; double formatting drops the trailing zeros (50.0610 →
		// 50.061).
		assertEquals("T 0.0 50.061;19.945;6.0;gps", c.getString(0) + " " + c.getDouble(1) + " " + c.getString(2));
		c.close();
	}

	/** Main screen -> Trasy/Wizyty, the day's list loaded. */
	private WizytyActivity wizyty() {
		synced(PH, PH_PASSWORD);
		MainActivity m = menu();
		WizytyActivity w = start(WizytyActivity.class, TerenTestSupport.klik(m, R.id.buttonRoutes, WizytyActivity.class));
		ListView l = w.findViewById(android.R.id.list);
		// The list fills asynchronously, so the test waits for an adapter and at least one drawn
		// row before any tap.
		waitFor(() -> l.getAdapter() != null && l.getChildCount() > 0);
		return w;
	}

	/** Taps the visit row showing this text. */
	static void kliknij(ListView l, String tekst) {
		waitFor(() -> true);
		// Only the drawn child views are searched, so a row scrolled out of view is not found.
		for (int i = 0; i < l.getChildCount(); i++)
			if (texts(l.getChildAt(i)).contains(tekst + "\n")) {
				// The click passes the row's view, position and id, as a real tap would, to the
				// list's item listener.
				l.performItemClick(l.getChildAt(i), i, l.getItemIdAtPosition(i));
				waitFor(() -> true);
				return;
			}
		// On failure the message lists every text of the list, so the rows it did find can be
		// seen.
		throw new AssertionError(tekst + " not in " + texts(l));
	}
}
