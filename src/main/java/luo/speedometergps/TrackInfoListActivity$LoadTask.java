package luo.speedometergps;

import android.app.ProgressDialog;

import app.ui.TrackListLoader;
import luo.speedometergpspro.huawei.R;

/**
 * Loads the track list: shows a progress dialog and runs TrackListLoader off the main thread.
 */
public class TrackInfoListActivity$LoadTask {
    public final TrackInfoListActivity activity;
    public ProgressDialog dialog;
    public Thread thread;

    public TrackInfoListActivity$LoadTask(TrackInfoListActivity activity) {
        this.activity = activity;
    }

    public void execute() {
        dialog = ProgressDialog.show(activity, null, activity.getString(R.string.loading), true, false);
        thread = new Thread(new TrackListLoader(this));
        thread.start();
    }
}
