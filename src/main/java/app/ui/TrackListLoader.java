/*
 * Loads every saved track for TrackInfoListActivity. It reads all rows of the track table into
 * TrackBean objects, closes the database, stores the list on the activity and adapter, and wires
 * row clicks to openTrack. The adapter refresh is posted to the UI thread through runOnUiThread,
 * and the owning LoadTask's dialog is dismissed at the end. An empty table gives an empty list,
 * and the adapter is still marked as loaded.
 */
package app.ui;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import luo.speedometergps.TrackInfoListActivity;
import luo.speedometergps.TrackInfoListActivity.LoadTask;

import app.trackdetail.TrackBean;
import app.trackdetail.TrackDatabase;
import app.trackdetail.TrackInfoListAdapter;

public class TrackListLoader implements Runnable {
    public final LoadTask owner;

    public TrackListLoader(LoadTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // This openDatabase is paired with closeDatabase on the same name once the cursor has been
        // read.
        SQLiteDatabase db = TrackDatabase.getInstance().openDatabase(TrackInfoListActivity.DB_NAME);
        List<TrackBean> tracks = new ArrayList<TrackBean>();
        String[] columns = new String[]{"_id", "vehicle", "start_time", "end_time", "time_elapased", "distance", "description", "title", "start_lantitude", "start_longitude", "end_lantitude", "end_longitude", "start_address", "end_address", "max_speed", "avg_speed"};

        // Sorting on datetime(start_time) descending puts the newest track first; rows whose
        // start_time datetime() can't parse sort as NULL and come last.
        Cursor cursor = db.query("track", columns, null, null, null, null, "datetime(start_time) desc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                TrackBean trackBean = new TrackBean();
                // Columns are found by name, so the order of the columns array doesn't matter; the
                // names are used exactly as stored, spelling included.
                trackBean.id = cursor.getInt(cursor.getColumnIndex("_id"));
                trackBean.vehicle = cursor.getString(cursor.getColumnIndex("vehicle"));
                trackBean.startTime = cursor.getString(cursor.getColumnIndex("start_time"));
                trackBean.endTime = cursor.getString(cursor.getColumnIndex("end_time"));
                trackBean.distance = cursor.getFloat(cursor.getColumnIndex("distance"));
                // duration is read as text from the time_elapased column.
                trackBean.duration = cursor.getString(cursor.getColumnIndex("time_elapased"));
                trackBean.description = cursor.getString(cursor.getColumnIndex("description"));
                trackBean.title = cursor.getString(cursor.getColumnIndex("title"));
                trackBean.startLat = cursor.getDouble(cursor.getColumnIndex("start_lantitude"));
                trackBean.startLng = cursor.getDouble(cursor.getColumnIndex("start_longitude"));
                trackBean.endLat = cursor.getDouble(cursor.getColumnIndex("end_lantitude"));
                trackBean.endLng = cursor.getDouble(cursor.getColumnIndex("end_longitude"));
                trackBean.startAddress = cursor.getString(cursor.getColumnIndex("start_address"));
                trackBean.endAddress = cursor.getString(cursor.getColumnIndex("end_address"));
                trackBean.maxSpeed = cursor.getFloat(cursor.getColumnIndex("max_speed"));
                trackBean.avgSpeed = cursor.getFloat(cursor.getColumnIndex("avg_speed"));
                tracks.add(trackBean);
            }
            cursor.close();
        }
        TrackDatabase.getInstance().closeDatabase(TrackInfoListActivity.DB_NAME);

        // The same list instance goes to the holder here and to the adapter on the UI thread.
        this.owner.activity.trackHolder.tracks = tracks;
        this.owner.activity.adapter = (TrackInfoListAdapter) this.owner.activity.trackListView.getAdapter();
        this.owner.activity.adapter.onItemClickListener = new TrackInfoListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The clicked adapter position is passed straight to openTrack; it matches the
                // list order because holder and adapter share the same list.
                owner.activity.openTrack(position);
            }
        };
        owner.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TrackInfoListAdapter adapter = owner.activity.adapter;
                adapter.tracks = tracks;
                // The list and the loaded flag are both set before notifyDataSetChanged triggers
                // the redraw.
                adapter.setLoaded(true);
                adapter.notifyDataSetChanged();
            }
        });
        this.owner.dialog.dismiss();
    }
}
