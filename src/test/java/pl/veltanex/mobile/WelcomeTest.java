/*
 * Tests the welcome screen (JFoxMobileActivity) on a device that looks already set up.
 * configured() stores a login and password in the "jfoxmobile-props" preferences and inserts one
 * user row, and each test then starts the activity and reads its views. The first test checks the
 * user card and that Start, once enabled, opens MainActivity and finishes the welcome screen. The
 * second stores a cash receipt dated tomorrow and expects the clock shown in red with Start left
 * disabled.
 */
package pl.veltanex.mobile;

import android.content.Context;
import android.widget.TextView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import pl.veltanex.mobile.db.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The welcome screen: the user card, Start, and the clock lock (the first run: SyncTest). */
public class WelcomeTest extends AppTest {

	@Test
	public void userCardAndStart() {
		configured();
		JFoxMobileActivity a = start(JFoxMobileActivity.class, null);
		assertEquals("Jan Kowalski", ((TextView) a.findViewById(R.id.welcome_id_textViewUserName)).getText().toString());
		// The second line joins fox_id with user_id in brackets ("jkowalski (7)"), and the device
		// line shows device_id 31, all from the row configured() inserted.
		assertEquals("jkowalski (7)", ((TextView) a.findViewById(R.id.welcome_id_textViewUserId)).getText().toString());
		assertEquals("31", ((TextView) a.findViewById(R.id.welcome_id_textViewDeviceId)).getText().toString());
		// Start may not be enabled right after the activity starts, so the test waits for it
		// instead of asserting at once.
		waitFor(() -> a.findViewById(R.id.welcome_id_buttonStart).isEnabled());

		a.findViewById(R.id.welcome_id_buttonStart).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void documentFromTheFutureLocksStart() {
		configured();
		// Tomorrow as a yyyyMMdd number: now plus 86,400,000 ms (24 h), so the stored date is
		// always one calendar day after the device's.
		long jutro = Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + 86_400_000L)));
		// The receipt is unsent (wyslane 0) and dated after the device clock, which is what the
		// lock is expected to react to.
		DatabaseHelper.getInstance(app).getDB().execSQL("insert into kp(numer, rok, id_kli, data, wartosc, wyslane) values (1, 2025, 1, ?, 10, 0)",
				new Object[]{jutro});
		JFoxMobileActivity a = start(JFoxMobileActivity.class, null);
		TextView zegar = a.findViewById(R.id.welcome_id_textViewDataGodzina);
		// The lock shows as the date-time label turning delikatny_czerwony; the test waits for the
		// colour before checking that Start stayed disabled.
		waitFor(() -> zegar.getCurrentTextColor() == a.getResources().getColor(R.color.delikatny_czerwony));
		assertFalse(a.findViewById(R.id.welcome_id_buttonStart).isEnabled());
	}

	/** A device after its first sync: an account and a user. */
	private void configured() {
		grantPermissions();
		app.getSharedPreferences("jfoxmobile-props", Context.MODE_PRIVATE).edit()
				.putString(ConfigActivity.PROPERTY_LOGIN, "jkowalski")
				.putString(ConfigActivity.PROPERTY_PASSWORD, "tajne123").commit();
		DatabaseHelper.getInstance(app).getDB().execSQL("insert into user(user_id, fox_id, imie_nazwisko, nr_tel, device_id, rola) values (?,?,?,?,?,?)",
				new Object[]{7, "jkowalski", "Jan Kowalski", "600100200", 31, 0});
	}
}
