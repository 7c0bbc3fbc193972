package pl.veltanex.mobile.tools.notification;

import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

public class VibrationHelper {
    private static final int DOT = 200;      // Length of a short vibration in milliseconds
    private static final int DASH = 500;     // Length of a long vibration in milliseconds
    private static final int GAP = 200; // Length of gap between vibrations

    /**
     * Two 200 ms pulses separated by a 200 ms pause, about 600 ms in total, played once.
     */
    public static void vibrateTwiceShort(Context context) {
        try {
            // Array with vibration pattern (0 - start time, then alternating on/off durations)
            long[] pattern = {0, DOT, GAP, DOT};

            // With no vibrator service the call does nothing.
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(pattern, -1); // -1 means don't repeat
            }
        } catch (Exception e) {
            Log.e("V", "", e);
        }
    }
}
