package app.backup;

import android.view.View;

/**
 * Final state once work ends: the spinner is hidden, the completion icon is shown and animated,
 * and the dialog becomes cancelable so the user can close it.
 */
public class HideProgressRunnable implements Runnable {
    public final BackupTask$ProgressCallback owner;

    public HideProgressRunnable(BackupTask$ProgressCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.outer.bar.setVisibility(View.INVISIBLE);
        this.owner.outer.outer.progressIcon.setVisibility(View.VISIBLE);
        this.owner.outer.outer.progressIcon.animator.start();
        this.owner.outer.dialog.setCancelable(true);
    }
}
