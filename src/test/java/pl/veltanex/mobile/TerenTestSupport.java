package pl.veltanex.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the field-work tests (surveys, competitor prices, AD, visits, route steps, plans). */
final class TerenTestSupport {

	private TerenTestSupport() {
	}

	/** The main screen after sync, its warehouse list loaded (the first warehouse selected). */
	static MainActivity glowny() {
		MainActivity m = AppTest.start(MainActivity.class, null);
		Spinner s = m.findViewById(R.id.spinnerMagazyn);
		AppTest.waitFor(() -> s.getAdapter() != null && s.getSelectedItem() != null);
		return m;
	}

	/** Clicks a tile (or any view) of a and returns the intent a built. */
	static Intent klik(Activity a, int id) {
		a.findViewById(id).performClick();
		return nastepny(a);
	}

	static Intent nastepny(Activity a) {
		Intent[] i = new Intent[1];
		AppTest.waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		return i[0];
	}

	/** waitFor that also lets the main looper's clock run, for the lists' delayed refreshes. */
	static void poczekaj(BooleanSupplier cond) {
		AppTest.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return cond.getAsBoolean();
		});
	}

	/** Picks an item by its text in the list dialog on top. */
	static void wybierz(String pozycja) {
		AlertDialog d = (AlertDialog) AppTest.dialog();
		assertNotNull("no dialog", d);
		ListView l = d.getListView();
		for (int i = 0; i < l.getCount(); i++)
			if (l.getItemAtPosition(i).toString().equals(pozycja)) {
				shadowOf(l).performItemClick(i);
				AppTest.waitFor(() -> true);
				return;
			}
		throw new AssertionError(pozycja + " not in the dialog");
	}

	/** Narzędzia -> Raporty -> pozycja; the intent MainActivity built. */
	static Intent raport(MainActivity m, String pozycja) {
		m.findViewById(R.id.buttonTools).performClick();
		wybierz("Raporty");
		wybierz(pozycja);
		return nastepny(m);
	}

	/**
	 * The sync screen's delta with "send data", as a user sends the day's work. Returns what the
	 * stand-in kept of it (file name -> JSON) and takes it out of the outbox again, since the server
	 * echoes uploads back in later syncs of the same user (other tests' data).
	 */
	static Map<String, String> wyslij() {
		List<Path> przed = AppTest.server().received();
		SyncActivity s = AppTest.start(SyncActivity.class, null);
		s.<android.widget.RadioButton>findViewById(R.id.sync_id_radioSyncDelta).setChecked(true);
		s.<android.widget.CheckBox>findViewById(R.id.sync_id_checkboxSendData).setChecked(true);
		s.findViewById(R.id.sync_id_buttonSync).performClick();
		AppTest.waitFor(s::isFinishing);
		assertTrue(shadowOf(s).getResultCode() == SyncActivity.RESULT_SYNC_SUCCESS);
		Map<String, String> nowe = new TreeMap<>();
		try {
			for (Path p : AppTest.server().received())
				if (!przed.contains(p)) {
					nowe.put(p.getFileName().toString(), new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
					Files.delete(p);
				}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return nowe;
	}

	/** The one upload of this action among what wyslij returned. */
	static String upload(Map<String, String> wyslane, String akcja) {
		String json = null;
		for (Map.Entry<String, String> e : wyslane.entrySet())
			if (e.getKey().split("-", 3)[1].equals(akcja)) {
				assertTrue(akcja + " sent twice: " + wyslane.keySet(), json == null);
				json = e.getValue();
			}
		assertNotNull(akcja + " not sent: " + wyslane.keySet(), json);
		return json;
	}
}
