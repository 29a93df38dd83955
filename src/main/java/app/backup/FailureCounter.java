/*
 * On a failed download step, adds one to the failure count shared through the BackupProgress; a
 * null callback records nothing.
 */
package app.backup;

import android.util.Pair;

import com.google.android.gms.tasks.OnFailureListener;

public class FailureCounter implements OnFailureListener {

    public final RestoreDriveFragment.RestoreListener callback;
    public final int index;
    public final Pair pair;

    public FailureCounter(RestoreDriveFragment owner, RestoreDriveFragment.RestoreListener callback, int index, Pair pair) {
        this.callback = callback;
        this.index = index;
        this.pair = pair;
    }

    @Override
    public void onFailure(Exception e) {
        if (this.callback != null) {
            // The callback must be a BackupProgress; any other RestoreListener fails this cast.
            BackupProgress progress = (BackupProgress) this.callback;
            progress.failCounts[0]++;
        }

    }
}
