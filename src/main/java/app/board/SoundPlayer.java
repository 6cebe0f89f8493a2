/*
 * Preloads a fixed set of short game sounds from the app's assets into a SoundPool and plays them
 * by name. The constructor builds the pool to suit the device's API level and loads every file,
 * and play maps a name to the sound id that loading produced.
 */
package app.board;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import java.io.IOException;

public class SoundPlayer {
    public SoundPool pool;
    public Context context;

    public String[] soundNames = new String[]{
            "load", "take_piece", "cancel", "alter", "ok", "salute"
    };


    /**
     * Below API 21 the older SoundPool constructor is used with up to six streams; newer devices
     * use SoundPool.Builder with game sonification attributes. Each name in soundNames is loaded
     * from sounds/<name>.mp3 in the assets in array order, and an asset that fails to open is
     * printed and skipped.
     */
    public SoundPlayer(Context c) {
        context = c;

        if (Build.VERSION.SDK_INT < 21) {
            pool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
        } else {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            pool = new SoundPool.Builder()
                    .setAudioAttributes(audioAttributes)
                    .build();
        }

        for (String soundName : soundNames) {
            String path = "sounds/".concat(soundName).concat(".mp3");
            try (AssetFileDescriptor fd = context.getAssets().openFd(path)) {
                pool.load(fd, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns the name into its position in soundNames and plays id position + 1, so ids follow the
     * constructor's load order; playback is at full volume on both channels, with no loop and
     * normal rate.
     */
    public void play(String name) {
        int sound = -1;

        switch (name) {
            case "load":
                sound = 0;
                break;
            case "take_piece":
                sound = 1;
                break;
            case "cancel":
                sound = 2;
                break;
            case "alter":
                sound = 3;
                break;
            case "ok":
                sound = 4;
                break;
            case "salute":
                sound = 5;
                break;
        }

        pool.play(sound + 1, 1.0f, 1.0f, 0, 0, 1.0f);
    }
}
