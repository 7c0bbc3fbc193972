package pl.veltanex.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the field-work tests (surveys, competitor prices, AD, visits, route steps, plans). */
final class TerenTestSupport {

	private TerenTestSupport() {
	}

	/** Clicks a tile (or any view) of a and returns the intent a built to start cls. */
	static Intent klik(Activity a, int id, Class<?> cls) {
		a.findViewById(id).performClick();
		return AppTest.started(a, cls);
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

	/** Narzędzia -> Raporty -> pozycja; the intent MainActivity built to start cls. */
	static Intent raport(MainActivity m, String pozycja, Class<?> cls) {
		m.findViewById(R.id.buttonTools).performClick();
		wybierz("Raporty");
		wybierz(pozycja);
		return AppTest.started(m, cls);
	}

	/**
	 * The sync screen's delta with "send data", as a user sends the day's work. Returns what the
	 * stand-in kept of it (file name -> JSON) and takes it out of the outbox again, since the server
	 * echoes uploads back in later syncs of the same user (other tests' data).
	 */
	static Map<String, String> wyslij() {
		List<Path> przed = AppTest.server().received();
		AppTest.synchronizuj();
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
