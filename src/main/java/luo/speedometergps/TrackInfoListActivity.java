package luo.speedometergps;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.trackdetail.TrackInfoListAdapter;
import app.ui.TrackListLoader;
import core.data.AppConfig;
import luo.app.App;
import luo.speedometergpspro.huawei.R;

/**
 * The stored tracks, newest first.
 */
public class TrackInfoListActivity extends AppCompatActivity {
    public static final String DB_NAME = "TrackInfoListActivity";

    public AppConfig trackHolder;
    public TrackInfoListAdapter adapter;
    public RecyclerView trackListView;
    public LoadTask loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_list);
        trackHolder = App.instance.getAppConfig();
        trackListView = findViewById(R.id.track_list);
        trackListView.setLayoutManager(new LinearLayoutManager(this));
        trackListView.setAdapter(new TrackInfoListAdapter());
    }

    /** Loads the stored tracks each time the list comes to the front, so edits and deletes show. */
    @Override
    protected void onResume() {
        super.onResume();
        loadTask = new LoadTask(this);
        loadTask.execute();
    }

    /** Opens the detail pager at the track of this row. */
    public void openTrack(int position) {
        startActivity(new Intent(this, TrackDetailActivity.class).putExtra(TrackDetailActivity.EXTRA_POSITION, position));
    }

    /**
     * Loads the track list: shows a progress dialog and runs TrackListLoader off the main thread.
     */
    public static class LoadTask {
        public final TrackInfoListActivity activity;
        public ProgressDialog dialog;
        public Thread thread;

        public LoadTask(TrackInfoListActivity activity) {
            this.activity = activity;
        }

        public void execute() {
            dialog = ProgressDialog.show(activity, null, activity.getString(R.string.loading), true, false);
            thread = new Thread(new TrackListLoader(this));
            thread.start();
        }
    }
}
