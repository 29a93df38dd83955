/*
 * Restores tracks from a folder of GPX files. download collects every file under the source folder
 * and keeps those ending in .gpx in any letter case. It hands each file to importTrack and counts
 * successes and failures. importTrack parses the file, copies it into the destination tree under a
 * name built from its first point's time, and inserts a row built by row unless a track with that
 * start time exists. The callbacks run synchronously in this order: onShow, onTotal, one
 * onProgress per file, onStateChanged, then onComplete.
 */
package app.trackdetail;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

import app.common.AddressUtils;
import app.util.CheckUtils;
import app.util.GpxHandler;
import luo.speedometergpspro.huawei.R;

/**
 * Restores tracks: imports each GPX file under a folder into the app's GPX folder (yyyy/MM, named
 * from its start time) and adds its track row, computed from the file's points, when no track of
 * that start time is stored. A file that is not a track GPX of the app counts as failed.
 */
public class TrackLoader {
    public static final String TAG = "TrackLoader";

    public static void download(String from, String to, Callback callback) {
        callback.onShow();
        List<File> files = new ArrayList<>();
        CheckUtils.collect(new File(from), files);
        files.removeIf(f -> !f.getName().toLowerCase(Locale.ROOT).endsWith(".gpx"));
        callback.onTotal(files.size());
        int success = 0, failed = 0;
        for (int i = 0; i < files.size(); i++) {
            // The index is 1-based, so the last call reports an index equal to total.
            callback.onProgress(files.get(i).getName(), files.size(), i + 1);
            if (importTrack(files.get(i), to))
                success++;
            else
                failed++;
        }
        callback.onStateChanged(0, R.string.restore);
        callback.onComplete(success, failed);
    }

    /** Copies one GPX file into the folder `to` and stores its row; false when it is no track. */
    public static boolean importTrack(File file, String to) {
        // Only the points are needed here, so the map-coordinate conversion returns null for every
        // point.
        GpxHandler<Object> handler = new GpxHandler<>((lat, lon) -> null);
        try (InputStream in = new FileInputStream(file)) {
            SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
        } catch (Exception e) {
            return false;
        }
        // Old-form files, whose points lack the extensions, and files with no points are refused,
        // because row needs the speed and distance that those extensions carry.
        if (handler.oldData || handler.points.isEmpty())
            return false;
        GpxHandler.GpxPoint first = handler.points.get(0), last = handler.points.get(handler.points.size() - 1);
        Date start = AddressUtils.parse(first.time), end = AddressUtils.parse(last.time);
        if (start == null || end == null)
            return false;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String startTime = format.format(start);
        // The start time gives the folder and the file name: a start time yyyy-MM-dd HH:mm:ss is
        // copied to to/yyyy/MM/yyyy-MM-dd_HH-mm-ss.gpx.
        File copy = new File(to + File.separator + startTime.substring(0, 4) + File.separator + startTime.substring(5, 7),
                startTime.replace(" ", "_").replace(":", "-") + ".gpx");
        try {
            copy.getParentFile().mkdirs();
            // A file that already lies at its target path is left in place rather than copied onto
            // itself.
            if (!copy.getCanonicalPath().equals(file.getCanonicalPath()))
                Files.copy(file.toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            return false;
        }
        SQLiteDatabase db = TrackDatabase.getInstance().openDatabase(TAG);
        // When a row with the same start time exists, it is kept and the file still counts as a
        // success, so restoring the same folder twice adds no duplicate rows.
        try (Cursor c = db.rawQuery("SELECT _id FROM track WHERE start_time = ?", new String[]{startTime})) {
            if (!c.moveToFirst())
                db.insert("track", null, row(handler.points, startTime, format.format(end), end.getTime() - start.getTime(), file.getName()));
        } finally {
            // The open and the close use the same TAG key, so the database is closed here only
            // when no other key still holds it open.
            TrackDatabase.getInstance().closeDatabase(TAG);
        }
        return true;
    }

    /** The track row of these points: distance in km, speeds in km/h. */
    static ContentValues row(List<GpxHandler.GpxPoint> points, String startTime, String endTime, long durationMs, String fileName) {
        GpxHandler.GpxPoint first = points.get(0), last = points.get(points.size() - 1);
        float maxSpeed = 0;
        for (GpxHandler.GpxPoint p : points)
            maxSpeed = Math.max(maxSpeed, p.speed * 3.6f);
        // The last point's distance, in metres, is taken as the whole track's length: 12500 m
        // gives 12.5 km.
        float km = last.distance / 1000f;
        long seconds = durationMs / 1000;
        ContentValues values = new ContentValues();
        values.put("title", fileName.substring(0, fileName.length() - 4));
        values.put("description", "");
        values.put("start_time", startTime);
        values.put("end_time", endTime);
        // Hours do not wrap at 24: 3725 s gives 01:02:05, and 90000 s gives 25:00:00.
        values.put("time_elapased", String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
        values.put("distance", km);
        values.put("max_speed", maxSpeed);
        // For example, 12.5 km over 3600 s gives 12.5 km/h; a zero duration stores 0 instead of
        // dividing by zero.
        values.put("avg_speed", seconds > 0 ? km / (seconds / 3600f) : 0);
        values.put("start_lantitude", first.lat);
        values.put("start_longitude", first.lon);
        values.put("end_lantitude", last.lat);
        values.put("end_longitude", last.lon);
        return values;
    }

    public interface Callback {
        void onComplete(int success, int failed);

        void onTotal(int total);

        void onProgress(String name, int total, int index);

        void onStateChanged(int state, int message);

        void onShow();
    }
}
