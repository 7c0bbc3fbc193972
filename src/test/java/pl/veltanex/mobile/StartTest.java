/*
 * On a fresh install the start screen first shows a dialog about permissions; after they are
 * granted, a new start shows the welcome dialog instead.
 */
package pl.veltanex.mobile;

import android.app.Dialog;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

	@Test
	public void freshInstallAsksForPermissionsThenWelcomes() {
		JFoxMobileActivity a = start(JFoxMobileActivity.class, null);
		Dialog d = dialog();
		assertNotNull(d);
		assertTrue(texts(d.getWindow().getDecorView()).contains("uprawnie"));

		grantPermissions();
		a = start(JFoxMobileActivity.class, null);
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("Witamy w JFox-Mobile"));
	}
}
