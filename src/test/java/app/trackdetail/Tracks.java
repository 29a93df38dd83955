package app.trackdetail;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Test data: track rows in the app's own database.
 */
public class Tracks {

    /**
     * Each test has a new application and a new clock: the database helper is made anew for it,
     * and the click guard forgets the last click.
     */
    public static void reset() {
        TrackDatabase.instance = null;
        app.common.ClickGuard.lastId = 0;
    }

    /** Inserts a track row and returns its id. */
    public static int insert(String title, String startTime, float distance, String duration) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("start_time", startTime);
        values.put("end_time", startTime);
        values.put("distance", distance);
        values.put("time_elapased", duration);
        values.put("vehicle", "car");
        values.put("description", "");
        values.put("max_speed", 50f);
        values.put("avg_speed", 30f);
        SQLiteDatabase db = TrackDatabase.getInstance().openDatabase("Tracks");
        long id = db.insert("track", null, values);
        TrackDatabase.getInstance().closeDatabase("Tracks");
        return (int) id;
    }

    /**
     * Writes the track's GPX file where the app keeps it: points {lat, lon, ele, speed m/s},
     * one second apart, with the extensions the app writes (or without them: the old form).
     */
    public static java.io.File writeGpx(String startTime, double[][] points, boolean extensions) throws java.io.IOException {
        android.content.Context context = luo.app.App.instance;
        java.io.File file = new java.io.File(app.common.AppUtil.getFilePath(context, startTime.replace(" ", "_").replace(":", "-")));
        file.getParentFile().mkdirs();
        StringBuilder gpx = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<gpx version=\"1.1\" xmlns=\"http://www.topografix.com/GPX/1/1\"><trk><trkseg>\n");
        float distance = 0;
        for (int i = 0; i < points.length; i++) {
            double[] p = points[i];
            if (i > 0) {
                float[] d = new float[1];
                android.location.Location.distanceBetween(points[i - 1][0], points[i - 1][1], p[0], p[1], d);
                distance += d[0];
            }
            gpx.append("<trkpt lat=\"").append(p[0]).append("\" lon=\"").append(p[1]).append("\"><ele>").append(p[2])
                    .append("</ele><time>").append(startTime.replace(" ", "T")).append("Z</time>");
            if (extensions)
                gpx.append("<extensions><speed>").append(p[3]).append("</speed><distance>").append(distance)
                        .append("</distance><duration>00:00:0").append(i).append("</duration><address>Street ")
                        .append(i).append("</address></extensions>");
            gpx.append("</trkpt>\n");
        }
        gpx.append("</trkseg></trk></gpx>\n");
        java.nio.file.Files.write(file.toPath(), gpx.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return file;
    }
}
