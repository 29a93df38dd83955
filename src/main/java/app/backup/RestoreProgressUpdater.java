/*
 * Step 1 hides the spinner. Every step writes "progress/total" and the file name to the fragment,
 * and the count and an integer percent to the dialog (for example, 7 of 10 gives 70). The step
 * equal to total makes the dialog cancelable and starts the hook icon's animation, which marks the
 * end of the run.
 */
package app.backup;

import android.view.View;

/**
 * Applies one copy step of BackupWorker.BackupCallback to the views. total comes from that
 * callback.
 */
public class RestoreProgressUpdater implements Runnable {
    public final BackupWorker.BackupCallback owner;
    public final int progress;
    public final String message;

    public RestoreProgressUpdater(BackupWorker.BackupCallback owner, int progress, String message) {
        this.owner = owner;
        this.progress = progress;
        this.message = message;
    }

    @Override
    public void run() {
        if (progress == 1) {
            this.owner.outer.bar.setVisibility(View.INVISIBLE);
        }
        this.owner.outer.fragment.fileCountView.setText(progress + "/" + this.owner.total);
        this.owner.outer.fragment.fileNameView.setText(message);

        this.owner.outer.nameView.setText(String.valueOf(progress));
        // Divides by the callback's total, which BackupWorker only creates after returning early
        // for a count of zero.
        this.owner.outer.progressBar.setProgress((progress * 100 / this.owner.total));

        if (progress == this.owner.total) {
            this.owner.outer.dialog.setCancelable(true);
            this.owner.outer.fragment.progressIcon.setVisibility(View.VISIBLE);
            this.owner.outer.fragment.progressIcon.animator.start();
        }
    }
}
