package pl.veltanex.mobile;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host as a user does: Robolectric launches the launcher activity (or the one
 * named by -Dactivity=...), idles the main looper, prints what the screen shows (its texts and any
 * dialog) and saves a picture of it as target/start.png. Run by the README's start command, not by
 * the test suite.
 */
@RunWith(HttpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// the device has room on /data (the app refuses to start below 25 MB)
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 500_000, 500_000);
		String name = System.getProperty("activity", "JFoxMobileActivity");
		Class<? extends Activity> cls = Class.forName(name.contains(".") ? name : "pl.veltanex.mobile." + name)
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		View root = activity.getWindow().getDecorView();
		System.out.println("== " + cls.getSimpleName() + " (" + activity.getTitle() + ")");
		print(root);
		Bitmap shot = draw(root);
		Canvas canvas = new Canvas(shot);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (!dialog.isShowing()) continue;
			View dv = dialog.getWindow().getDecorView();
			System.out.println("== dialog");
			print(dv);
			canvas.drawARGB(0x80, 0, 0, 0);
			canvas.drawBitmap(draw(dv), (shot.getWidth() - dv.getWidth()) / 2f, (shot.getHeight() - dv.getHeight()) / 2f, null);
		}
		File out = new File("target/start.png");
		try (FileOutputStream fos = new FileOutputStream(out)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		System.out.println("== picture: " + out.getAbsolutePath());
	}

	private static Bitmap draw(View v) {
		int w = v.getWidth() > 0 ? v.getWidth() : 480, h = v.getHeight() > 0 ? v.getHeight() : 800;
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText() + (v.isEnabled() ? "" : " (disabled)"));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
	}
}
