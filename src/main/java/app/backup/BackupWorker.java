/*
 * Runs a backup on a worker thread for BackupFragment. It counts the files under the given path
 * and posts the count to the dialog. For a non-zero count it fixes a backup timestamp in
 * preferences and calls BackupHelper.backup with a BackupCallback. That callback turns each
 * progress event into a small Runnable posted through the activity captured at construction, so
 * views are touched on the UI thread. The whole body of run is guarded by an Android Q check.
 */
package app.backup;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.daimajia.numberprogressbar.NumberProgressBar;

import app.trackdetail.BackupHelper;
import app.util.CheckUtils;
import shared.ui.ToastUtil;

public class BackupWorker implements Runnable {
    public final BackupFragment fragment;
    public final String path;
    /**
     * Dialog text that receives the total file count (tv_database in the dialog layout).
     */
    public final TextView countView;
    /**
     * Dialog text that receives the number of files done so far (tv_file).
     */
    public final TextView nameView;
    /**
     * Indeterminate spinner, visible while counting and hidden at the first copied file or when
     * the copy ends.
     */
    public final ProgressBar bar;
    public final NumberProgressBar progressBar;
    public final AlertDialog dialog;
    // Taken on the UI thread at the tap: getActivity() is null once the user has left the screen.
    public final FragmentActivity activity;

    public BackupWorker(BackupFragment fragment, String path, TextView countView, TextView nameView, ProgressBar bar, NumberProgressBar progressBar, AlertDialog dialog) {
        this.fragment = fragment;
        this.path = path;
        this.countView = countView;
        this.nameView = nameView;
        this.bar = bar;
        this.progressBar = progressBar;
        this.dialog = dialog;
        this.activity = fragment.getActivity();
    }

    @Override
    public void run() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // fileCounter is a static field of CheckUtils, so it is zeroed before each count
            // rather than keeping a value from an earlier run.
            CheckUtils.fileCounter = 0;
            final int count = CheckUtils.countFiles(path);

            // The count is posted before the early return below, so an empty folder still leaves
            // the dialog in its finished state.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BackupWorker.this.countView.setText(String.valueOf(count));

                    nameView.setText("0");
                    if (count == 0) {
                        bar.setVisibility(View.INVISIBLE);
                        fragment.fileCountView.setText("0/0");
                        fragment.fileNameView.setText("N/A");

                        progressBar.setProgress(100);
                        dialog.setCancelable(true);

                        fragment.progressIcon.setVisibility(View.VISIBLE);
                        fragment.progressIcon.animator.start();
                    }
                }
            });

            if (count == 0) {
                return;
            }

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
            // A stored backup_time is reused when present. Only a backup with nothing stored takes
            // the current time, and that value is written back so later backups get the same
            // timestamp.
            long timeStamp = sp.getLong("backup_time", System.currentTimeMillis());

            SharedPreferences.Editor editor = ToastUtil.getEditor(activity);
            editor.putLong("backup_time", timeStamp).apply();

            // count is kept in the callback as total for the updaters that divide by it.
            BackupHelper.backup(activity, timeStamp, path, "", new BackupCallback(this, count));
        }
    }

    /**
     * The backup's progress on the dialog and the fragment: each step posts its runnable to the UI
     * thread.
     */
    public static class BackupCallback implements BackupHelper.Callback {
        public final BackupWorker outer;
        /**
         * Number of files counted before the backup started.
         */
        public final int total;

        public BackupCallback(BackupWorker outer, int total) {
            this.outer = outer;
            this.total = total;
        }

        @Override
        public void showProgress() {
            outer.activity.runOnUiThread(new ShowProgressRunnable(this));
        }

        @Override
        public void updateCount(int count) {
            outer.activity.runOnUiThread(new CountTextUpdater(this, count));
        }

        @Override
        public void updateProgress(int count, int total, String fileName) {
            // The helper's own total for this step is passed on here, not the counted total field.
            outer.activity.runOnUiThread(new ProgressUpdater(this, count, total, fileName));
        }

        @Override
        public void hideProgress() {
            outer.activity.runOnUiThread(new HideProgressRunnable(this));
        }
    }
}
