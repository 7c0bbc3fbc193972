/*
 * Opens help from the main menu's tools dialog and checks the page it loads. The test takes the
 * intent the menu started, builds the help activity from it, and reads the packaged asset to
 * confirm its heading.
 */
package pl.veltanex.mobile;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Narzędzia → Pomoc opens help, which shows the help page from the app's assets. */
public class HelpTest extends AppTest {

	@Test
	public void helpShowsItsPage() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.buttonTools).performClick();
		ListView akcje = ((AlertDialog) dialog()).getListView();
		// The list's child views exist only after layout, and getChildAt below needs one.
		waitFor(() -> akcje.getChildCount() > 0);
		// Pomoc is taken as the dialog's last item, and the next line confirms its label.
		int pomoc = akcje.getCount() - 1;
		assertEquals("Pomoc", akcje.getItemAtPosition(pomoc).toString());
		akcje.performItemClick(akcje.getChildAt(pomoc), pomoc, pomoc);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());

		HelpActivity a = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
		WebView web = a.findViewById(R.id.webview);
		// The shadow WebView records the URL without rendering it, so the page content is read
		// from the asset directly below.
		assertEquals("file:///android_asset/help/help.html", shadowOf(web).getLastLoadedUrl());
		try (InputStream in = a.getAssets().open("help/help.html")) {
			String strona = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(strona, strona.contains("<h1>JFox Mobile - pomoc</h1>"));
		}
	}
}
