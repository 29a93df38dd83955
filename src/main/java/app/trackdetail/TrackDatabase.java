package app.trackdetail;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

import luo.app.App;

/**
 * The app's SQLite database: the "track" table (one row per recorded track; distance in km,
 * speeds in km/h) and the "share_uuid" table (the share id of a track). Each user opens it under
 * its own key and closes it under the same key, once for each open; it is closed when no key holds
 * it open.
 */
public class TrackDatabase extends SQLiteOpenHelper {
    public static final String NAME = "track.db";
    public static TrackDatabase instance;

    public final Map<String, Integer> openKeys = new HashMap<>();
    public SQLiteDatabase database;

    public TrackDatabase(Context context) {
        super(context, NAME, null, 1);
    }

    public static synchronized TrackDatabase getInstance() {
        if (instance == null)
            instance = new TrackDatabase(App.instance);
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE track (_id INTEGER PRIMARY KEY AUTOINCREMENT, vehicle TEXT, start_time TEXT,"
                + " end_time TEXT, time_elapased TEXT, distance REAL, description TEXT, title TEXT,"
                + " start_lantitude REAL, start_longitude REAL, end_lantitude REAL, end_longitude REAL,"
                + " start_address TEXT, end_address TEXT, max_speed REAL, avg_speed REAL)");
        db.execSQL("CREATE TABLE share_uuid (track_id TEXT PRIMARY KEY, uuid TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized SQLiteDatabase openDatabase(String key) {
        openKeys.merge(key, 1, Integer::sum);
        if (database == null || !database.isOpen())
            database = getWritableDatabase();
        return database;
    }

    public synchronized void closeDatabase(String key) {
        if (openKeys.merge(key, -1, Integer::sum) <= 0)
            openKeys.remove(key);
        if (openKeys.isEmpty() && database != null) {
            database.close();
            database = null;
        }
    }
}
