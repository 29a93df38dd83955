package app.backup;

import android.widget.TextView;

import lib.helper.text.format.StringUtil;

/**
 * Writes count into owner.outer.countView. It touches a view, so it must run on the UI thread.
 */
public class CountTextUpdater implements Runnable {
    public final BackupWorker.BackupCallback owner;
    public final int count;

    public CountTextUpdater(BackupWorker.BackupCallback owner, int count) {
        this.owner = owner;
        this.count = count;
    }

    @Override
    public void run() {
        TextView countView = this.owner.outer.countView;
        StringUtil.appendIntAndSet(StringUtil.newBuilder(""), count, countView);
    }
}
