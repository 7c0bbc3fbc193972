/*
 * Sets param 20 to "2", turns off both the GPS and network providers, then opens the main menu and
 * waits for the alarm it schedules. The test checks the alarm repeats every 30 seconds, fires its
 * PendingIntent by hand, and expects the same warning text in a custom toast and in a notification
 * whose channel exists.
 */
package pl.veltanex.mobile;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.LocationManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * With param 20 the main menu starts the location watchdog; its alarm warns (toast and notification)
 * while a required location provider is off.
 */
public class LocationWatchdogTest extends AppTest {

	@Test
	public void alarmWarnsWhenGpsIsOff() throws Exception {
		Parametry.ustaw(app, 20, "KontrolaLokalizacji", "2");
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

		start(MainActivity.class, null);
		ShadowAlarmManager alarmy = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// The alarm is scheduled from the activity's startup work, so the test waits for it
		// instead of reading it right away.
		waitFor(() -> alarmy.peekNextScheduledAlarm() != null);
		ShadowAlarmManager.ScheduledAlarm alarm = alarmy.peekNextScheduledAlarm();
		// 30_000 ms is the repeat interval, that is 30 seconds between checks.
		assertEquals(30_000, alarm.getIntervalMs());

		// Sending the alarm's PendingIntent by hand stands in for the alarm going off, without
		// moving the clock forward.
		alarm.operation.send();
		waitFor(() -> ShadowToast.getLatestToast() != null);

		String ostrzezenie = "GPS jest wyłączony - uruchom !";
		// The toast uses its own layout, so the text is read from that layout's view rather than
		// from the toast's plain text.
		TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_lokalizacja_id_text);
		assertEquals(ostrzezenie, toast.getText().toString());
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3276549);
		assertNotNull(n);
		// On Android 8 and later a notification is only shown through a registered channel, so the
		// channel named by the notification must exist.
		assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(n.getChannelId()));
		assertEquals(ostrzezenie, shadowOf(n).getContentText().toString());
	}
}
