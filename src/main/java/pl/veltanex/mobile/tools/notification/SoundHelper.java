package pl.veltanex.mobile.tools.notification;

import android.content.Context;
import android.media.MediaPlayer;

import pl.veltanex.mobile.R;

public class SoundHelper {

    /**
     * Plays R.raw.error once; the player is released when it finishes.
     */
    public static void playErrorSound(Context context) {
        MediaPlayer player = MediaPlayer.create(context, R.raw.error);
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }
}
