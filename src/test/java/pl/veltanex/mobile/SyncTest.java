/*
 * Runs the sync flow through the app's activities against a server the tests start locally. Each
 * screen starts the next one for result, and the test hands each result back with receiveResult in
 * the order the app expects. The first run goes from the welcome dialog through configuration and
 * a full sync to the main menu. A later delta sync must send a saved order once and mark it sent.
 * A wrong password must leave both screens showing the failure.
 */
package pl.veltanex.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import pl.veltanex.mobile.db.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sync job against the stand-in server: the first run end to end, a delta that sends an order, a wrong password. */
public class SyncTest extends AppTest {

	@Test
	public void firstRunConfiguresSyncsAndStarts() {
		grantPermissions();
		JFoxMobileActivity witaj = start(JFoxMobileActivity.class, null);
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("Witamy w JFox-Mobile"));
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "Zaczynamy !"
		// Idling the main looper runs the work the click posted, so the started-for-result intent
		// exists when it is read next.
		shadowOf(Looper.getMainLooper()).idle();

		ShadowActivity.IntentForResult doKonfiguracji = shadowOf(witaj).getNextStartedActivityForResult();
		ConfigActivity cfg = start(ConfigActivity.class, doKonfiguracji.intent);
		((EditText) cfg.findViewById(R.id.config_id_editTextLogin)).setText(PH);
		((EditText) cfg.findViewById(R.id.config_id_editTextPassword)).setText(PH_PASSWORD);
		((EditText) cfg.findViewById(R.id.config_id_editTextServer)).setText("127.0.0.1:" + server().port());
		((CheckBox) cfg.findViewById(R.id.config_id_checkBoxSsl)).setChecked(false);
		// Saving login, password, the local server's port and SSL off finishes the config screen;
		// its result then makes the welcome screen start the sync.
		cfg.findViewById(R.id.config_id_buttonSave).performClick();
		assertTrue(cfg.isFinishing());
		shadowOf(witaj).receiveResult(doKonfiguracji.intent, shadowOf(cfg).getResultCode(), shadowOf(cfg).getResultIntent());

		ShadowActivity.IntentForResult doSync = shadowOf(witaj).getNextStartedActivityForResult();
		SyncActivity sync = start(SyncActivity.class, doSync.intent);
		// On a first run the sync screen defaults to a full sync with nothing to send, unlike
		// after a completed sync.
		assertTrue(((RadioButton) sync.findViewById(R.id.sync_id_radioSyncFull)).isChecked());
		assertFalse(((CheckBox) sync.findViewById(R.id.sync_id_checkboxSendData)).isChecked());
		sync.findViewById(R.id.sync_id_buttonSync).performClick();
		waitFor(sync::isFinishing);
		shadowOf(witaj).receiveResult(doSync.intent, shadowOf(sync).getResultCode(), shadowOf(sync).getResultIntent());

		assertEquals("Jan Kowalski", ((TextView) witaj.findViewById(R.id.welcome_id_textViewUserName)).getText().toString());
		assertEquals("PH01 (101)", ((TextView) witaj.findViewById(R.id.welcome_id_textViewUserId)).getText().toString());
		waitFor(() -> witaj.findViewById(R.id.welcome_id_buttonStart).isEnabled());
		witaj.findViewById(R.id.welcome_id_buttonStart).performClick();

		MainActivity main = start(MainActivity.class, shadowOf(witaj).getNextStartedActivity());
		Spinner magazyny = main.findViewById(R.id.spinnerMagazyn);
		// The warehouse spinner is backed by a cursor whose column 1 holds the warehouse code,
		// expected as 01 and then 02.
		waitFor(() -> magazyny.getCount() == 2);
		assertEquals("01", ((Cursor) magazyny.getItemAtPosition(0)).getString(1));
		assertEquals("02", ((Cursor) magazyny.getItemAtPosition(1)).getString(1));
	}

	@Test
	public void deltaSyncSendsTheUnsentOrder() throws Exception {
		synced(PH, PH_PASSWORD);
		// The order is saved after the sync, so its wyslane flag starts at 0, and the server's
		// send_order count is taken as the baseline.
		long idZam = KasaTestSupport.zapiszZamowienie(app);
		assertEquals(0, wyslane(idZam));
		int wyslanych = server().received("send_order").size();

		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.buttonTools).performClick();
		shadowOf((AlertDialog) dialog()).clickOnItem(0); // "Synchronizacja"
		ShadowActivity.IntentForResult doSync = shadowOf(main).getNextStartedActivityForResult();
		SyncActivity sync = start(SyncActivity.class, doSync.intent);
		assertTrue(((RadioButton) sync.findViewById(R.id.sync_id_radioSyncDelta)).isChecked());
		assertTrue(((CheckBox) sync.findViewById(R.id.sync_id_checkboxSendData)).isChecked());
		sync.findViewById(R.id.sync_id_buttonSync).performClick();
		waitFor(sync::isFinishing);
		assertEquals(SyncActivity.RESULT_SYNC_SUCCESS, shadowOf(sync).getResultCode());

		// Exactly one more send_order request arrives, carrying the order id and its WOD001 line,
		// and the order's wyslane flag then reads 1.
		assertEquals(wyslanych + 1, server().received("send_order").size());
		String wyslane = ostatni("send_order");
		assertTrue(wyslane, wyslane.contains("\"id\":" + idZam));
		assertTrue(wyslane, wyslane.contains("WOD001"));
		assertEquals(1, wyslane(idZam));
	}

	private long wyslane(long idZam) {
		// Reads the order's wyslane column; simpleQueryForLong throws if no row matches.
		return DatabaseHelper.getInstance(app).getDB().compileStatement("select wyslane from zamowienia where _id = " + idZam).simpleQueryForLong();
	}

	@Test
	public void wrongPasswordStopsTheSync() {
		grantPermissions();
		configure(PH, "zlehaslo1");
		JFoxMobileActivity witaj = start(JFoxMobileActivity.class, null);
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "Brak danych": "Tak"
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult doSync = shadowOf(witaj).getNextStartedActivityForResult();
		SyncActivity sync = start(SyncActivity.class, doSync.intent);
		sync.findViewById(R.id.sync_id_buttonSync).performClick();
		waitFor(() -> dialog() != null && texts(dialog().getWindow().getDecorView()).contains("Problem podczas synchronizacji"));
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("Brak autoryzacji !\nBłędny login lub hasło?"));
		// On failure the sync screen stays open under its error dialog with RESULT_SYNC_FAIL
		// already set.
		assertFalse(sync.isFinishing());
		assertEquals(SyncActivity.RESULT_SYNC_FAIL, shadowOf(sync).getResultCode());

		// back on the welcome screen: no user, the app offers to change the configuration
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // "Zamknij"
		shadowOf(Looper.getMainLooper()).idle();
		// Passed with no data intent; the welcome screen then reports the failure and keeps Start
		// disabled.
		shadowOf(witaj).receiveResult(doSync.intent, shadowOf(sync).getResultCode(), null);
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("Niepowodzenie synchronizacji !"));
		assertFalse(witaj.findViewById(R.id.welcome_id_buttonStart).isEnabled());
	}
}
