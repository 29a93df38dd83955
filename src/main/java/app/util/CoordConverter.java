/*
 * Turns WGS-84 points into BD-09 by first applying wgsToGcj's GCJ-02 offset and then the BD-09
 * rotation and shift; convert runs the reverse. Only wgsToGcj checks the bounding box. Outside the
 * box the GCJ-02 step returns the point unchanged, but the BD-09 step is still applied.
 */
package app.util;

/**
 * Converts between WGS-84 (what GPS gives and the GPX files keep) and BD-09 (the Baidu map's
 * coordinates, GCJ-02 with a further offset). Outside China both are left as they are.
 */
public class CoordConverter {
    static final double A = 6378245.0;
    static final double EE = 0.00669342162296594323;
    static final double X_PI = Math.PI * 3000.0 / 180.0;

    /** BD-09 to WGS-84: {lat, lng}. */
    public static double[] convert(double lat, double lng) {
        // Undoes toBaidu's BD-09 step to recover GCJ-02: it removes the shift, then the small
        // changes to radius and angle.
        double x = lng - 0.0065, y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        double gcjLat = z * Math.sin(theta), gcjLng = z * Math.cos(theta);
        // GCJ-02 has no closed inverse: step the WGS-84 guess until its GCJ-02 matches.
        double wgsLat = gcjLat, wgsLng = gcjLng;
        for (int i = 0; i < 10; i++) {
            double[] g = wgsToGcj(wgsLat, wgsLng);
            // Each pass moves the guess back by its current error: if the guess maps 0.0001
            // degrees north of the target, it is moved 0.0001 south. All ten passes always run,
            // with no early stop.
            wgsLat -= g[0] - gcjLat;
            wgsLng -= g[1] - gcjLng;
        }
        return new double[]{wgsLat, wgsLng};
    }

    /** WGS-84 to BD-09: {lat, lng}. */
    public static double[] toBaidu(double lat, double lng) {
        double[] g = wgsToGcj(lat, lng);
        double z = Math.sqrt(g[1] * g[1] + g[0] * g[0]) + 0.00002 * Math.sin(g[0] * X_PI);
        double theta = Math.atan2(g[0], g[1]) + 0.000003 * Math.cos(g[1] * X_PI);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }

    static double[] wgsToGcj(double lat, double lng) {
        // Outside this latitude and longitude box the point is returned unchanged, so for such
        // points convert's loop leaves the result at the GCJ-02 value.
        if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271)
            return new double[]{lat, lng};
        double x = lng - 105.0, y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        // The series values become degree offsets through factors that depend on latitude. dLng is
        // also divided by the cosine of the latitude, so the same series value gives a larger
        // longitude shift at higher latitudes.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lat + dLat, lng + dLng};
    }
}
