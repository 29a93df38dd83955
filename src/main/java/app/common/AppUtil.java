package app.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Locale;

import luo.app.App;
import luo.speedometergpspro.huawei.R;

/**
 * Logging and formatting helpers.
 */
public class AppUtil {

    public static void logVerbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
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

    /** The value rounded half up to the given number of decimals. */
    public static float round(float value, int digits) {
        return new java.math.BigDecimal(Float.toString(value)).setScale(digits, java.math.RoundingMode.HALF_UP).floatValue();
    }

    /** {width, height} of the screen in pixels. */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static Bitmap loadBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public static Bitmap loadScaledBitmap(float scale, Resources resources, int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resId);
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        if (scaled != bitmap)
            bitmap.recycle();
        return scaled;
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();
    }

    /** The icon of a track's vehicle (its category, one of R.array.categories). */
    public static int getVehicleIcon(String vehicle) {
        if ("walk".equals(vehicle))
            return R.drawable.ic_vehicle_walk;
        if ("bike".equals(vehicle))
            return R.drawable.ic_vehicle_bike;
        if ("car".equals(vehicle))
            return R.drawable.ic_vehicle_car;
        return R.drawable.ic_vehicle;
    }

    public static String formatNumber(float value, String pattern) {
        return new java.text.DecimalFormat(pattern).format(value);
    }

    /** The GPX file of the track whose file name (without .gpx) is name, "yyyy-MM-dd_HH-mm-ss". */
    public static String getFilePath(Context context, String name) {
        return app.util.CheckUtils.getStorageRoot(context) + context.getString(R.string.app_folder) + "/"
                + context.getString(R.string.gpx_folder) + "/" + name.substring(0, 4) + "/" + name.substring(5, 7) + "/" + name + ".gpx";
    }

    /** The points of the track that started at startTime ("yyyy-MM-dd HH:mm:ss"); none without its file. */
    public static java.util.List<app.util.GpxHandler.GpxPoint> getTrackPoints(Context context, String startTime) {
        String path = getFilePath(context, startTime.replace(" ", "_").replace(":", "-"));
        app.util.GpxHandler<?> handler = new app.util.GpxHandler<>((lat, lon) -> null);
        try (java.io.InputStream in = new java.io.FileInputStream(path)) {
            javax.xml.parsers.SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
        } catch (Exception e) {
            log("AppUtil", "getTrackPoints: " + e);
        }
        return handler.points;
    }

    public static Bitmap getVehicleBitmap(String vehicle) {
        return loadBitmap(App.instance, getVehicleIcon(vehicle));
    }
}
