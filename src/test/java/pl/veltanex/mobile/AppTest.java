package pl.veltanex.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import syncserver.SyncServer;

import pl.veltanex.mobile.db.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: a device with room on /data, a fresh database per test (DatabaseHelper is a
 * process singleton), and waiting for the app's background work the way a user waits for it.
 */
@RunWith(HttpRunner.class)
public abstract class AppTest {

	/** The stand-in server's users (stubs/server/data/users.xml): a sales rep and a van driver. */
	protected static final String PH = "jkowalski", PH_PASSWORD = "haslo123";
	protected static final String VAN = "anowak", VAN_PASSWORD = "van12345";

	private static SyncServer server;

	protected Application app;

	/** The stand-in sync server on 127.0.0.1, started for the test on a copy of stubs/server/data. */
	protected static SyncServer server() {
		if (server == null) {
			try {
				Path data = Files.createTempDirectory("syncserver");
				Path src = Paths.get("stubs/server/data");
				try (Stream<Path> files = Files.walk(src)) {
					for (Path f : (Iterable<Path>) files::iterator)
						if (!Files.isDirectory(f)) {
							Files.createDirectories(data.resolve(src.relativize(f)).getParent());
							Files.copy(f, data.resolve(src.relativize(f)));
						}
				}
				server = SyncServer.start(0, data);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return server;
	}

	/** The account as the configuration screen stores it, pointed at the stand-in server. */
	protected void configure(String login, String password) {
		app.getSharedPreferences("jfoxmobile-props", Context.MODE_PRIVATE).edit()
				.putString("jfm.login", login).putString("jfm.password", password)
				.putString("jfm.server", "127.0.0.1:" + server().port()).putString("jfm.ssl", "0").commit();
	}

	/** A first run: the account configured, then the full sync of the sync screen, as the welcome screen starts it. */
	protected void synced(String login, String password) {
		grantPermissions();
		configure(login, password);
		SyncActivity s = start(SyncActivity.class, new Intent(app, SyncActivity.class).putExtra(SyncActivity.INTENT_PROPERTY_FIRST_CFG, true));
		s.findViewById(R.id.sync_id_buttonSync).performClick();
		waitFor(s::isFinishing);
		assertEquals(SyncActivity.RESULT_SYNC_SUCCESS, shadowOf(s).getResultCode());
	}

	@Before
	public void device() {
		app = RuntimeEnvironment.getApplication();
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 500_000, 500_000);
		// ACRA's handler ends the process (System.exit) on an uncaught exception in any thread; a
		// background thread of an earlier test that outlives its database must not end the run
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
	}

	/** Background loads end first (one failing on the closed database would reach ACRA); each test gets its own server. */
	@After
	public void closeDatabase() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		if (server != null) {
			server.stop();
			server = null;
		}
		Field f = DatabaseHelper.class.getDeclaredField("mInstance");
		f.setAccessible(true);
		DatabaseHelper dbh = (DatabaseHelper) f.get(null);
		if (dbh != null) dbh.getDB().close();
		f.set(null, null);
	}

	protected void grantPermissions() {
		shadowOf(app).grantPermissions(AppConstants.getPermisions());
	}

	/** Runs the main looper and lets background threads work until cond holds (or fails after 20 s). */
	protected static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 20_000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		c.setup();
		shadowOf(Looper.getMainLooper()).idle();
		return c.get();
	}

	/** The dialog on top, or null. */
	protected static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** Every text a view tree shows, one per line. */
	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v.getVisibility() == View.VISIBLE) {
			if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
			if (v instanceof ViewGroup)
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	/** Like waitFor, but the main looper's clock moves on too (for the screens' delayed refreshes). */
	protected static void czekaj(BooleanSupplier cond) {
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return cond.getAsBoolean();
		});
	}

	/** The intent the activity built to start cls (the screens it opened before are passed over). */
	protected static Intent started(Activity a, Class<?> cls) {
		Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null && cls.getName().equals(i[0].getComponent().getClassName()));
		return i[0];
	}

	/** The main screen after sync, its warehouse list loaded (the first warehouse, if any, selected). */
	protected static MainActivity menu() {
		MainActivity m = start(MainActivity.class, null);
		Spinner s = m.findViewById(R.id.spinnerMagazyn);
		waitFor(() -> s.getAdapter() != null);
		return m;
	}

	/** Main menu → Historia dokumentów. */
	protected static HistoriaDokumentowActivity historiaDokumentow() {
		MainActivity m = menu();
		m.findViewById(R.id.buttonDocsHistory).performClick();
		return start(HistoriaDokumentowActivity.class, started(m, HistoriaDokumentowActivity.class));
	}

	/** Taps the quick action of this title in the popup on top. */
	protected static void akcja(String tytul) {
		ViewGroup akcje = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < akcje.getChildCount(); i++)
			if (texts(akcje.getChildAt(i)).equals(tytul + "\n")) {
				akcje.getChildAt(i).performClick();
				waitFor(() -> true);
				return;
			}
		throw new AssertionError(tytul + " not in " + texts(akcje));
	}

	/** Answers the AlertDialog on top with the button of this text, once it shows. */
	protected static void odpowiedz(String przycisk) {
		Button[] b = new Button[1];
		waitFor(() -> {
			if (dialog() instanceof AlertDialog)
				for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL})
					if ((b[0] = ((AlertDialog) dialog()).getButton(which)) != null && przycisk.contentEquals(b[0].getText())) return true;
			return false;
		});
		b[0].performClick();
		waitFor(() -> true);
	}

	/** The sync screen's delta with "send data", as a user sends the day's work. */
	protected static void synchronizuj() {
		SyncActivity s = start(SyncActivity.class, null);
		s.<CheckBox>findViewById(R.id.sync_id_checkboxSendData).setChecked(true);
		s.findViewById(R.id.sync_id_buttonSync).performClick();
		waitFor(s::isFinishing);
		assertEquals(SyncActivity.RESULT_SYNC_SUCCESS, shadowOf(s).getResultCode());
	}

	/** The last upload of this action the stand-in server kept. */
	protected static String ostatni(String akcja) throws IOException {
		List<Path> pliki = server().received(akcja);
		assertTrue(akcja, !pliki.isEmpty());
		return new String(Files.readAllBytes(pliki.get(pliki.size() - 1)), StandardCharsets.UTF_8);
	}
}
