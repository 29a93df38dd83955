/*
 * Posted by BackupCallback.hideProgress to put the views in their finished state: the spinner is
 * hidden, the hook icon is shown and animated, and the dialog becomes cancelable so the user can
 * close it.
 */
package app.backup;

import android.view.View;

public class HideProgressRunnable implements Runnable {
    public final BackupWorker.BackupCallback owner;

    public HideProgressRunnable(BackupWorker.BackupCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.outer.bar.setVisibility(View.INVISIBLE);
        this.owner.outer.fragment.progressIcon.setVisibility(View.VISIBLE);
        this.owner.outer.fragment.progressIcon.animator.start();
        this.owner.outer.dialog.setCancelable(true);
    }
}
