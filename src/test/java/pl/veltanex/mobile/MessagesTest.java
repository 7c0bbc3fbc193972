/*
 * Serves a small APK body from a local HTTP server, stores a message whose action carries an
 * update tag and the server's URL, and opens it through the sync screen's message-history menu
 * item. Long-pressing the row must start the installer with an ACTION_VIEW intent of the
 * package-archive type. The test reads the installer's URI back through the content resolver and
 * compares the bytes with what was served. The server is a field so the @After method stops it
 * even when the test fails.
 */
package pl.veltanex.mobile;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import pl.veltanex.mobile.db.SyncDatabaseHelper;
import pl.veltanex.mobile.db.entities.Message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A server message carrying an update, opened from the sync screen's message history: long-pressing it
 * downloads the APK (from a local server) and hands it to the installer.
 */
public class MessagesTest extends AppTest {

	/**
	 * The bytes the server serves; only their equality with the downloaded file is checked.
	 */
	private static final byte[] APK = "PK\3\4 nowa wersja".getBytes();

	private HttpServer serwer;

	/**
	 * Stops the server without delay; it is null if the test failed before creating it.
	 */
	@After
	public void stopServer() {
		if (serwer != null) serwer.stop(0);
	}

	@Test
	public void updateMessageOffersTheApk() throws Exception {
		// Port 0 lets the system pick a free port, read back below to build the URL.
		serwer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		serwer.createContext("/upgrade.apk", ex -> {
			// The exact body length is sent as Content-Length before the body is written; closing
			// the body stream ends the exchange.
			ex.sendResponseHeaders(200, APK.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(APK);
			}
		});
		serwer.start();
		String url = "http://127.0.0.1:" + serwer.getAddress().getPort() + "/upgrade.apk";

		// a message the sync stored, opened from the sync screen's message history
		SyncDatabaseHelper sdh = new SyncDatabaseHelper(app, true);
		// The action text is "update:999:" followed by the URL, the form the message list turns
		// into an update entry.
		sdh.komunikatInsert(new Message("Centrala", "Dostępna nowa wersja programu", "2025-03-14 08:00", "update:999:" + url));
		// The helper is released before the sync screen opens and reads the messages.
		sdh.release();
		SyncActivity sync = start(SyncActivity.class, null);
		assertTrue(shadowOf(sync).clickMenuItem(R.id.menu_sync_historia_msg));
		Intent[] historia = new Intent[1];
		waitFor(() -> (historia[0] = shadowOf(sync).getNextStartedActivity()) != null);
		MessagesActivity a = start(MessagesActivity.class, historia[0]);
		ListView lista = a.findViewById(android.R.id.list);
		waitFor(() -> lista.getChildCount() == 1);
		TextView txt = lista.getChildAt(0).findViewById(R.id.message_row_id_txt);
		assertEquals("Dostępna nowa wersja programu", txt.getText().toString());
		// Index 2 of the compound drawables is the end-side drawable, shown only for update
		// messages.
		assertNotNull(txt.getCompoundDrawables()[2]); // the update sign

		// The long-click listener is called directly with the first row, position 0.
		lista.getOnItemLongClickListener().onItemLongClick(lista, lista.getChildAt(0), 0, 0);
		Intent[] instalacja = new Intent[1];
		// the installer is opened, or an error dialog says why not
		waitFor(() -> (instalacja[0] = shadowOf(a).getNextStartedActivity()) != null
				|| dialog() != null && texts(dialog().getWindow().getDecorView()).contains("Błąd"));
		// If no installer intent was started, the failure message carries the error dialog's text.
		assertNotNull(dialog() == null ? "" : texts(dialog().getWindow().getDecorView()), instalacja[0]);

		assertEquals(Intent.ACTION_VIEW, instalacja[0].getAction());
		assertEquals("application/vnd.android.package-archive", instalacja[0].getType());
		ByteArrayOutputStream pobrany = new ByteArrayOutputStream();
		// The download is read back through the intent's content URI, the same way the installer
		// would open it.
		try (InputStream in = app.getContentResolver().openInputStream(instalacja[0].getData())) {
			in.transferTo(pobrany);
		}
		assertArrayEquals(APK, pobrany.toByteArray());
	}
}
