/*
 * Drives ConfigActivity under Robolectric through four paths: a refused form, a saved form, a
 * scanned QR code filling the fields, and a view link that saves the account without any typing.
 * The helper wpisz opens the screen, types the three fields, unchecks SSL and taps Save. The form
 * tests then read the outcome from the activity in field a and from the preferences returned by
 * props. Every stored value is read back through the key constants ConfigActivity exposes, and the
 * SSL flag is stored as a string.
 */
package pl.veltanex.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Base64;

import pl.veltanex.mobile.tools.CaptureActivityAnyOrientation;
import pl.veltanex.mobile.tools.SimpleTextCipher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account form of ConfigActivity: its checks, saving, and filling it from a QR code or a link. */
public class ConfigTest extends AppTest {

	/**
	 * The screen under test; each test assigns it, either itself or through wpisz, before
	 * asserting on it.
	 */
	private ConfigActivity a;

	private void wpisz(String login, String haslo, String serwer) {
		// Opened with the first-configuration extra set to true; the save assertions run against
		// this instance.
		a = start(ConfigActivity.class, new Intent(app, ConfigActivity.class).putExtra(ConfigActivity.INTENT_PROPERTY_FIRST_CFG, true));
		((EditText) a.findViewById(R.id.config_id_editTextLogin)).setText(login);
		((EditText) a.findViewById(R.id.config_id_editTextPassword)).setText(haslo);
		((EditText) a.findViewById(R.id.config_id_editTextServer)).setText(serwer);
		((CheckBox) a.findViewById(R.id.config_id_checkBoxSsl)).setChecked(false);
		// Tests assert right after wpisz returns, with no wait, so whatever Save triggers must
		// already be done when the click returns.
		a.findViewById(R.id.config_id_buttonSave).performClick();
	}

	private SharedPreferences props() {
		// Must name the same preferences file ConfigActivity writes, or every read below would
		// return its null default and the contains check would pass for the wrong reason.
		return app.getSharedPreferences("jfoxmobile-props", Context.MODE_PRIVATE);
	}

	@Test
	public void tooShortPasswordIsRefused() {
		// Three characters is under the 6 minimum quoted in the expected error; the same login and
		// server are accepted in validAccountIsSaved, so the password is the field that fails.
		wpisz("jkowalski", "abc", "127.0.0.1:8080");
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("Wprowadzono nieprawidłowe dane"));
		assertEquals("Hasło musi zawierać od 6 do 20 znaków", ((EditText) a.findViewById(R.id.config_id_editTextPassword)).getError().toString());
		// A refused form keeps the screen open and writes no login key.
		assertFalse(a.isFinishing());
		assertFalse(props().contains(ConfigActivity.PROPERTY_LOGIN));
	}

	@Test
	public void validAccountIsSaved() {
		// Eight characters, inside the 6 to 20 range.
		wpisz("jkowalski", "tajne123", "127.0.0.1:8080");
		assertTrue(a.isFinishing());
		assertEquals(ConfigActivity.RESULT_SAVE, shadowOf(a).getResultCode());
		assertEquals("jkowalski", props().getString(ConfigActivity.PROPERTY_LOGIN, null));
		assertEquals("tajne123", props().getString(ConfigActivity.PROPERTY_PASSWORD, null));
		assertEquals("127.0.0.1:8080", props().getString(ConfigActivity.PROPERTY_SERVER, null));
		// The unchecked SSL box is stored as the string "0".
		assertEquals("0", props().getString(ConfigActivity.PROPERTY_SSL, null));
	}

	@Test
	public void qrCodeFillsTheForm() throws Exception {
		// Started with no intent, unlike the form tests, since nothing is typed.
		a = start(ConfigActivity.class, null);
		a.findViewById(R.id.config_id_buttonBarcode).performClick();
		// The barcode button starts a scan for a result; the recorded request is kept so it can be
		// answered below.
		ShadowActivity.IntentForResult skan = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(IntentIntegrator.REQUEST_CODE, skan.requestCode);
		assertEquals(CaptureActivityAnyOrientation.class.getName(), skan.intent.getComponent().getClassName());
		// the scan screen applies its camera settings
		ActivityController<CaptureActivityAnyOrientation> kamera = Robolectric.buildActivity(CaptureActivityAnyOrientation.class, skan.intent).setup();
		DecoratedBarcodeView podglad = kamera.get().findViewById(R.id.zxing_barcode_scanner);
		assertTrue(podglad.getBarcodeView().getCameraSettings().isContinuousFocusEnabled());
		// Ends the camera screen's lifecycle before the scan result reaches the form.
		kamera.pause().stop().destroy();

		// The QR payload is a JSON object with the keys l, p, s and c, passed through
		// SimpleTextCipher.rotate; the form has to undo that to fill the fields asserted below.
		String kod = SimpleTextCipher.rotate(new JSONObject()
				.put("l", "anowak").put("p", "haslo456").put("s", "sync.firma.pl:8443").put("c", true).toString());
		// SCAN_RESULT and SCAN_RESULT_FORMAT are the extras zxing's IntentIntegrator reads from a
		// scan result.
		Intent wynik = new Intent().putExtra("SCAN_RESULT", kod).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
		// Answered with RESULT_OK against the very intent the scan was requested with.
		shadowOf(a).receiveResult(skan.intent, Activity.RESULT_OK, wynik);

		assertEquals("anowak", ((EditText) a.findViewById(R.id.config_id_editTextLogin)).getText().toString());
		assertEquals("haslo456", ((EditText) a.findViewById(R.id.config_id_editTextPassword)).getText().toString());
		assertEquals("sync.firma.pl:8443", ((EditText) a.findViewById(R.id.config_id_editTextServer)).getText().toString());
		// The payload's c set to true ticks the SSL box.
		assertTrue(((CheckBox) a.findViewById(R.id.config_id_checkBoxSsl)).isChecked());
	}

	@Test
	public void configLinkSavesTheAccountAndRestarts() {
		// The link carries login|password|server|ssl, rotated, then Base64-encoded and appended
		// after /cfg/ in the path.
		String cfg = Base64.getEncoder().encodeToString(SimpleTextCipher.rotate("anowak|haslo456|127.0.0.1:8080|false").getBytes());
		// ACTION_VIEW with the link as data: starting the screen is the only action, and the
		// saving follows from it.
		a = start(ConfigActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://sync.firma.pl/cfg/" + cfg)));

		assertEquals("anowak", props().getString(ConfigActivity.PROPERTY_LOGIN, null));
		assertEquals("haslo456", props().getString(ConfigActivity.PROPERTY_PASSWORD, null));
		assertEquals("127.0.0.1:8080", props().getString(ConfigActivity.PROPERTY_SERVER, null));
		// The link's "false" is stored as "0", the same value as an unchecked box.
		assertEquals("0", props().getString(ConfigActivity.PROPERTY_SSL, null));
		// The account is applied by launching JFoxMobileActivity and finishing this screen.
		assertEquals(JFoxMobileActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
