/*
 * Reads a media file's duration by creating a MediaPlayer for the file, taking its duration and
 * releasing it. The counter helpers called between these steps only shift static counters and
 * write info logs.
 */
package asian.naughtydate.cecommon.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public class MediaUtils {
    public static int durationCounter = 84;

    private static String tagPrefix = "umtkpygynump";

    public static String soundPrefix = "ggdlrapdxqhk";

    private static int sizeCounter = 37;

    public static int volumeCounter = 45;

    /**
     * Returns the file's duration in milliseconds. It returns 0 when MediaPlayer.create gives
     * null, as it does for an unreadable or unsupported file. The player is released afterwards.
     */
    public static long getDuration(Context context, String filePath) {
        // MediaPlayer.create prepares the player synchronously, so this call blocks until the file
        // has been opened.
        MediaPlayer mediaPlayer = MediaPlayer.create(context, Uri.fromFile(new File(filePath)));
        bumpLimit();
        if (mediaPlayer == null) {
            return 0;
        }

        mediaPlayer.setLooping(false);
        logState();

        mediaPlayer.setVolume(1.0f, 1.0f);
        adjustVolumeState();

        // MediaPlayer.getDuration gives -1 when no duration is available, and that value is
        // returned unchanged.
        long duration = mediaPlayer.getDuration();
        // The player is released before returning, so its native resources are not held after the
        // duration is read.
        mediaPlayer.release();
        return duration;
    }

    public static void logState() {
        Log.i("etouhoqpcydt", soundPrefix + "ygbocxdysjcm");
        volumeCounter -= 43;

        if (volumeCounter % 90 == 0) {
            sizeCounter -= 86;

            Log.i("tglsifpaxdwj", tagPrefix + "kwceaqhxiwzu");
            Log.i("wcrxqythbuhx", soundPrefix + "bnkvkfhcpmlw");
            volumeCounter += 66;
        }
    }

    public static void bumpLimit() {
        durationCounter -= 31;

        Log.i("lakrmgjpbtpt", tagPrefix + "lrxijhdmqusx");

        if (tagPrefix.length() % 14 == 0) {
        }
    }

    public static void adjustVolumeState() {
        volumeCounter -= 64;
        sizeCounter -= 26;

        if (sizeCounter % 86 == 0) {
            durationCounter -= 25;
            sizeCounter += 51;
        }

    }
}
