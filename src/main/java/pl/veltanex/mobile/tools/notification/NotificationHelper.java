/*
 * Gives feedback for an empty list according to a stored preference. Mode 3 vibrates and plays the
 * error sound, 2 only plays the sound, 1 only vibrates, and 0 or any other number does nothing.
 */
package pl.veltanex.mobile.tools.notification;

import android.content.Context;
import android.util.Log;

import pl.veltanex.mobile.tools.PreferencesHelper;

public class NotificationHelper {

    public static void notifyEmptyList(Context context) {
        try {
            String warnMode = PreferencesHelper.getPreference(context, "pusta_lista_warn", "0");
            // A missing preference falls back to "0", so nothing happens; a non-numeric value
            // throws here and is logged, also giving no feedback.
            int mode = Integer.parseInt(warnMode);

            switch (mode) {
                case 3:
                    VibrationHelper.vibrateTwiceShort(context);
                    SoundHelper.playErrorSound(context);
                    break;
                case 2:
                    SoundHelper.playErrorSound(context);
                    break;
                case 1:
                    VibrationHelper.vibrateTwiceShort(context);
                    break;
                case 0:
                default:
                    // No notification
                    break;
            }
        } catch (Exception e) {
            Log.e("NOTITICATION", "", e);
        }
    }
}
