package pl.veltanex.mobile;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import pl.veltanex.mobile.db.DatabaseHelper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: a device with room on /data, a fresh database per test (DatabaseHelper is a
 * process singleton), and waiting for the app's background work the way a user waits for it.
 */
@RunWith(HttpRunner.class)
public abstract class AppTest {

	protected Application app;

	@Before
	public void device() {
		app = RuntimeEnvironment.getApplication();
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 500_000, 500_000);
	}

	@After
	public void closeDatabase() throws Exception {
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
}
