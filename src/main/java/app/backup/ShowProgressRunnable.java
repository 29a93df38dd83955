/*
 * Posted by BackupCallback.showProgress to make the dialog's indeterminate spinner visible again
 * on the UI thread.
 */
package app.backup;

import android.view.View;

public class ShowProgressRunnable implements Runnable {
    public final BackupWorker.BackupCallback owner;

    public ShowProgressRunnable(BackupWorker.BackupCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.outer.bar.setVisibility(View.VISIBLE);
    }
}
