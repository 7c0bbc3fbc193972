/*
 * Stores a login and password, turns on param 13 and follows the menu's sync. The main activity
 * starts the password screen for result. A wrong entry keeps that screen open with a warning icon,
 * and the right one finishes it with RESULT_PASSWD_OK. Passing that result back makes the main
 * activity start the sync screen.
 */
package pl.veltanex.mobile;

import android.content.Context;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** With param 13 the main menu's sync asks for the account password first, then opens the sync screen. */
public class SyncPasswdTest extends AppTest {

	@Test
	public void rightPasswordLeadsToSync() {
		// commit writes before it returns, so the stored password is in place when the password
		// screen checks the entry.
		app.getSharedPreferences("jfoxmobile-props", Context.MODE_PRIVATE).edit()
				.putString(ConfigActivity.PROPERTY_LOGIN, "jkowalski")
				.putString(ConfigActivity.PROPERTY_PASSWORD, "tajne123").commit();
		Parametry.ustaw(app, 13, "HasloPrzySync", "Y");

		MainActivity main = start(MainActivity.class, null);
		assertTrue(shadowOf(main).clickMenuItem(R.id.sync));
		ShadowActivity.IntentForResult doHasla = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SyncPasswdActivity.class.getName(), doHasla.intent.getComponent().getClassName());

		SyncPasswdActivity haslo = Robolectric.buildActivity(SyncPasswdActivity.class, doHasla.intent).setup().get();
		EditText pole = haslo.findViewById(R.id.password_id_editTextPassword);
		pole.setText("zle-haslo");
		haslo.findViewById(R.id.password_id_buttonOk).performClick();
		assertFalse(haslo.isFinishing());
		assertNotNull(pole.getCompoundDrawables()[2]); // the warning sign

		pole.setText("tajne123");
		haslo.findViewById(R.id.password_id_buttonOk).performClick();
		assertTrue(haslo.isFinishing());
		assertEquals(SyncPasswdActivity.RESULT_PASSWD_OK, shadowOf(haslo).getResultCode());

		shadowOf(main).receiveResult(doHasla.intent, shadowOf(haslo).getResultCode(), shadowOf(haslo).getResultIntent());
		ShadowActivity.IntentForResult doSync = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SyncActivity.class.getName(), doSync.intent.getComponent().getClassName());
		// A separate request code lets the main activity tell the sync screen's result apart from
		// the password screen's.
		assertTrue(doSync.requestCode != doHasla.requestCode);
	}
}
