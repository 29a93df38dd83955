package app.common;

import android.content.res.Resources;
import android.util.Log;

import java.util.Locale;

import luo.speedometergpspro.huawei.R;

/**
 * Logging and formatting helpers.
 */
public class AppUtil {

    public static void logVerbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * The compass point of a heading in degrees: 0 is N, 45 NE, and so on round the eight points.
     */
    public static String getCompassDirection(Resources resources, float heading) {
        String[] points = resources.getStringArray(R.array.compass_directions);
        int index = Math.round(((heading % 360) + 360) % 360 / 45f) % 8;
        return points[index];
    }

    /**
     * Seconds as H:MM:SS.
     */
    public static String formatDuration(long seconds) {
        return String.format(Locale.ENGLISH, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
