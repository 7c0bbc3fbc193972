package pl.veltanex.mobile.tools.location;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class ScheduleAlarm {

    /**
     * Repeating wakeup alarm: first tick 5 s from now, then every 30000 ms, delivered to
     * LocationServicesAlarmReceiver.
     */
    public static void scheduleAlarm(Context context) {

        Calendar calendar = Calendar.getInstance();

        // Create a PendingIntent to be triggered when the alarm goes off
        final PendingIntent pIntent = PendingIntent.getBroadcast(context, 1295567,
                new Intent(context, LocationServicesAlarmReceiver.class), PendingIntent.FLAG_IMMUTABLE);

        // Setup periodic alarm every 30 seconds from this point onwards
        long firstMillis = calendar.getTimeInMillis();
        long intervalMillis = 30 * 1000; // 30 sec,
        AlarmManager alarm = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // First parameter is the type: RTC_WAKEUP
        // The first trigger is 5 seconds from now
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, firstMillis + 5000,
                intervalMillis, pIntent);
    }

    /**
     * The request code and intent must match scheduleAlarm exactly, otherwise this PendingIntent
     * does not match the scheduled one and nothing is cancelled.
     */
    public static void cancelAlarm(Context context) {

        // Create a PendingIntent to be triggered when the alarm goes off
        final PendingIntent pIntent = PendingIntent.getBroadcast(context, 1295567,
                new Intent(context, LocationServicesAlarmReceiver.class), PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarm = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pIntent);
    }
}
