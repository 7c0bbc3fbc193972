/*
 * Runs on each alarm broadcast and checks whether location providers are switched off, using a
 * level read from the database to decide which providers matter. When a required provider is off,
 * it shows a long custom toast and posts a notification whose tap opens the system location
 * settings. Every failure is caught and printed, so the broadcast never ends with an exception.
 */
package pl.veltanex.mobile.tools.location;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import pl.veltanex.mobile.R;
import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.Params;
import pl.veltanex.mobile.tools.Cache;

public class LocationServicesAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		try {
			DatabaseHelper dbh = DatabaseHelper.getInstance(context);
			Cache.reset();
			// Level 0 never warns; levels above 1 check GPS, while only 1 and 3 check network
			// location.
			int lok_level = (int) Params.getParamValue(dbh.getDB(),
					Params.KONTROLA_LOKALIZACJI, 0L);
			Log.i("LOC", "checker-level: " + lok_level);
			try {
				LocationManager service = (LocationManager) context
						.getSystemService(Context.LOCATION_SERVICE);
				String warn_message = "";
				boolean should_warn = false;
				// Only one warning is chosen, and the GPS test runs first: with level 3 and both
				// providers off, the GPS message wins and the network test is skipped. Each test
				// also requires that the provider exists on the device.
				if (service.getAllProviders().contains(
						LocationManager.GPS_PROVIDER)
						&& !service.isProviderEnabled(LocationManager.GPS_PROVIDER)
						&& lok_level > 1) {
					warn_message = "GPS jest wy\u0142\u0105czony - uruchom !";
					should_warn = true;
				} else if (service.getAllProviders().contains(
						LocationManager.NETWORK_PROVIDER)
						&& !service.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
						&& (lok_level == 1 || lok_level == 3)) {
					warn_message = "Lokalizacja na podstawie sieci wy\u0142\u0105czona - uruchom !";
					should_warn = true;
				}

				if (should_warn) {

					LayoutInflater inflater = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// Inflated with a null parent because a toast view has no container; its text
					// view receives the chosen message.
					View layout_toast = inflater.inflate(
							R.layout.toast_lokalizacja, null);

					TextView txt = (TextView) layout_toast
							.findViewById(R.id.toast_lokalizacja_id_text);
					txt.setText(warn_message);

					Toast toast_lokalizacja = new Toast(context);
					toast_lokalizacja.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toast_lokalizacja.setDuration(Toast.LENGTH_LONG);
					toast_lokalizacja.setView(layout_toast);
					toast_lokalizacja.show();

					// Tapping the notification fires this PendingIntent, which opens the system
					// location-source settings screen.
					final Intent viewIntent = new Intent(
							Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					PendingIntent viewPendingIntent = PendingIntent
							.getActivity(
									context,
									0,
									viewIntent,
									PendingIntent.FLAG_IMMUTABLE);
					
					// Channels exist only from Android O, and the id must match the builder's;
					// recreating an existing channel on later alarms leaves it in place.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						context.getSystemService(NotificationManager.class).createNotificationChannel(
								new NotificationChannel("location_services",
										"Usługi lokalizacyjne", NotificationManager.IMPORTANCE_DEFAULT));
					}
					Notification noti = new NotificationCompat.Builder(context, "location_services")
							.setSmallIcon(R.drawable.loc)
							.setContentIntent(viewPendingIntent)
							.setContentTitle("Włącz usługi lokalizacyjne")
							.setContentText(warn_message)
							.setPriority(Notification.PRIORITY_DEFAULT)
							.setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
							.setVibrate(
									new long[] { 1000, 500, 1000, 500, 1000 })
							.setLights(Color.RED, 3000, 3000)
							.setAutoCancel(true)
							.build();

					NotificationManager notificationManager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					// The fixed id makes each repeated alarm replace the previous notification
					// instead of stacking another; setAutoCancel removes it once tapped.
					notificationManager.notify(3276549, noti);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
