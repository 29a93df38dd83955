/*
 * On a failed upload step, reports this step's index and file name to the BackupListener through
 * onFileFailed; a null callback gets no report.
 */
package app.backup;

import com.google.android.gms.tasks.OnFailureListener;

public class FailureNotifier implements OnFailureListener {

    public final BackupDriveFragment.BackupListener callback;
    public final int index;
    public final String name;

    public FailureNotifier(BackupDriveFragment owner, BackupDriveFragment.BackupListener callback, int index, String name) {
        this.callback = callback;
        this.index = index;
        this.name = name;
    }

    @Override
    public void onFailure(Exception e) {
        if (this.callback != null) this.callback.onFileFailed(this.index, this.name);
    }
}
