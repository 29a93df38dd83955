/*
 * Maps rows of the track and share_uuid tables to and from Java values, on a database that the
 * caller opens and closes. getTrack copies one track row into a TrackBean, and updateTrack writes
 * only the columns present in the given values. getShareUuid and saveShareUuid read and upsert the
 * one share id kept for each track.
 */
package app.trackdetail;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Reads and writes single tracks and their share ids.
 */
public class TrackDao {

    /** The track with this id, or null. */
    public TrackBean getTrack(SQLiteDatabase db, String trackId) {
        TrackBean track = null;
        // The query returns every column, but only the first matching row is read. The cursor is
        // closed on leaving the block, even when a lookup throws.
        try (Cursor c = db.query("track", null, "_id = ?", new String[]{trackId}, null, null, null)) {
            if (c.moveToFirst()) {
                track = new TrackBean();
                // getColumnIndexOrThrow throws when a column name is absent, so these names must
                // match the table's spelling exactly, including time_elapased and the *_lantitude
                // columns.
                track.id = c.getInt(c.getColumnIndexOrThrow("_id"));
                track.vehicle = c.getString(c.getColumnIndexOrThrow("vehicle"));
                track.startTime = c.getString(c.getColumnIndexOrThrow("start_time"));
                track.endTime = c.getString(c.getColumnIndexOrThrow("end_time"));
                track.duration = c.getString(c.getColumnIndexOrThrow("time_elapased"));
                track.distance = c.getFloat(c.getColumnIndexOrThrow("distance"));
                track.description = c.getString(c.getColumnIndexOrThrow("description"));
                track.title = c.getString(c.getColumnIndexOrThrow("title"));
                track.startLat = c.getDouble(c.getColumnIndexOrThrow("start_lantitude"));
                track.startLng = c.getDouble(c.getColumnIndexOrThrow("start_longitude"));
                track.endLat = c.getDouble(c.getColumnIndexOrThrow("end_lantitude"));
                track.endLng = c.getDouble(c.getColumnIndexOrThrow("end_longitude"));
                track.startAddress = c.getString(c.getColumnIndexOrThrow("start_address"));
                track.endAddress = c.getString(c.getColumnIndexOrThrow("end_address"));
                track.maxSpeed = c.getFloat(c.getColumnIndexOrThrow("max_speed"));
                track.avgSpeed = c.getFloat(c.getColumnIndexOrThrow("avg_speed"));
            }
        }
        return track;
    }

    public void updateTrack(SQLiteDatabase db, String trackId, ContentValues values) {
        db.update("track", values, "_id = ?", new String[]{trackId});
    }

    /** The share id stored for this track, or null. */
    public String getShareUuid(SQLiteDatabase db, String trackId) {
        try (Cursor c = db.query("share_uuid", new String[]{"uuid"}, "track_id = ?", new String[]{trackId}, null, null, null)) {
            // Column 0 is uuid, the only column requested.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public void saveShareUuid(SQLiteDatabase db, String trackId, String uuid) {
        ContentValues values = new ContentValues();
        values.put("track_id", trackId);
        values.put("uuid", uuid);
        // track_id is the primary key, so with CONFLICT_REPLACE a second save for the same track
        // replaces the old row instead of failing, and each track keeps at most one share id.
        db.insertWithOnConflict("share_uuid", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
