/*
 * Posted by BackupCallback.updateProgress to show one step on the UI thread. The fragment gets
 * "count/total" and the file name, and the dialog gets the count and an integer percent (for
 * example, 5 of 20 gives 25). It uses the total passed with the step and does not make the dialog
 * cancelable; HideProgressRunnable does that.
 */
package app.backup;

public class ProgressUpdater implements Runnable {
    public final BackupWorker.BackupCallback owner;
    public final int count;
    public final int total;
    public final String message;

    public ProgressUpdater(BackupWorker.BackupCallback owner, int count, int total, String message) {
        this.owner = owner;
        this.count = count;
        this.total = total;
        this.message = message;
    }

    @Override
    public void run() {
        this.owner.outer.fragment.fileCountView.setText(count + "/" + total);
        this.owner.outer.fragment.fileNameView.setText(message);

        this.owner.outer.nameView.setText(String.valueOf(count));
        this.owner.outer.progressBar.setProgress((count * 100 / total));
    }
}
