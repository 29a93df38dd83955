/*
 * Counts the result of one download for a restore: a non-null path adds to the shared success
 * count and shows it in fileView, and a null path adds to the failure count. The callback must be
 * a BackupProgress; a null one records nothing.
 */
package app.backup;

import android.util.Pair;

import com.google.android.gms.tasks.OnSuccessListener;

public class SuccessCounter implements OnSuccessListener {

    public final RestoreDriveFragment.RestoreListener callback;
    public final int index;
    public final Pair pair;

    public SuccessCounter(RestoreDriveFragment owner, RestoreDriveFragment.RestoreListener callback, int index, Pair pair) {
        this.callback = callback;
        this.index = index;
        this.pair = pair;
    }

    @Override
    public void onSuccess(Object o) {
        String path = (String) o;
        if (path != null) {
            if (this.callback != null) {
                BackupProgress progress = (BackupProgress) this.callback;
                progress.successCounts[0]++;
                // fileView shows successes only, so it reads 2 after two saved files even if
                // others failed.
                progress.owner.holder.runnable.fileView.setText(progress.successCounts[0] + "");
            }
        } else {
            if (this.callback != null) {
                BackupProgress progress = (BackupProgress) this.callback;
                progress.failCounts[0]++;
            }
        }
    }
}
