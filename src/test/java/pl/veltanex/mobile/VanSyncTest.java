package pl.veltanex.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The unsent-documents check before Kasa (gui/VanSyncDialog): param 104 and an unsent invoice. */
public class VanSyncTest extends AppTest {

	@Before
	public void asyncTasksOnTheTestThread() {
		// the app's AsyncTasks run where they are started, so none outlives the test's database
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@Test
	public void unsentInvoiceIsOfferedForSyncBeforeKasa() throws Exception {
		synced(VAN, VAN_PASSWORD); // param 104 is set for the van driver
		long faktura = KasaTestSupport.zapiszDokument(app, "F", 14, 0);
		int wyslanych = server().received("send_doc").size();

		MainActivity m = menu();
		// offered already at the start; skipped there
		waitFor(() -> dialog() != null && "Niewysłane dokumenty !".equals(tytul()));
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "Pomiń"
		waitFor(() -> true);

		// Kasa asks again; "Tak" sends it, then the cash dialog follows
		m.findViewById(R.id.buttonTools).performClick();
		shadowOf((AlertDialog) dialog()).clickOnItem(1); // "Kasa"
		waitFor(() -> dialog() != null && "Niewysłane dokumenty !".equals(tytul()));
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "Tak"
		waitFor(() -> dialog() != null && "Co robimy ?".equals(tytul()));
		assertEquals(wyslanych + 1, server().received("send_doc").size());
		String json = ostatni("send_doc");
		assertTrue(json, json.contains("\"id\":" + faktura));
		dialog().dismiss();

		// with nothing left to send, Kasa opens straight away
		m.findViewById(R.id.buttonTools).performClick();
		shadowOf((AlertDialog) dialog()).clickOnItem(1);
		waitFor(() -> dialog() != null && "Co robimy ?".equals(tytul()));
	}

	private static String tytul() {
		return String.valueOf(shadowOf((AlertDialog) dialog()).getTitle());
	}
}
