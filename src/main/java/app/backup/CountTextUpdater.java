/*
 * Posted by BackupCallback.updateCount to show the helper's latest count in the dialog's countView
 * on the UI thread.
 */
package app.backup;

public class CountTextUpdater implements Runnable {
    public final BackupWorker.BackupCallback owner;
    public final int count;

    public CountTextUpdater(BackupWorker.BackupCallback owner, int count) {
        this.owner = owner;
        this.count = count;
    }

    @Override
    public void run() {
        this.owner.outer.countView.setText(String.valueOf(count));
    }
}
