package app.trackdetail;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Test data: track rows in the app's own database.
 */
public class Tracks {

    /** Each test has a new application: the database helper is made anew for it. */
    public static void reset() {
        TrackDatabase.instance = null;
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
}
