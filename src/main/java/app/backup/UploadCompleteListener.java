/*
 * Advances the restore's download chain one file at a time. When a download task finishes,
 * successful or not, it shows the file name and the one-based count on the fragment. It then calls
 * downloadFilesAt with the next index and the same list, folder and callback.
 */
package app.backup;

import android.util.Pair;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.List;

import app.drive.DriveClient;

public class UploadCompleteListener implements OnCompleteListener<String> {

    public final RestoreDriveFragment owner;
    public final RestoreDriveFragment.RestoreListener callback;
    public final int index;
    public final Pair pair;
    public final DriveClient client;
    public final List files;
    public final String path;

    public UploadCompleteListener(RestoreDriveFragment owner, RestoreDriveFragment.RestoreListener callback, int index, Pair pair, DriveClient client, List files, String path) {
        this.owner = owner;
        this.callback = callback;
        this.index = index;
        this.pair = pair;
        this.client = client;
        this.files = files;
        this.path = path;
    }

    @Override
    public void onComplete(Task<String> task) {
        if (this.callback != null) {
            BackupProgress progress = (BackupProgress) this.callback;
            progress.owner.holder.runnable.clickListener.fragment.fileNameView.setText((CharSequence) this.pair.first);
            // The one-based count is shown against the BackupProgress total, so index 0 of 3 shows
            // 1/3.
            progress.owner.holder.runnable.clickListener.fragment.fileCountView.setText((this.index + 1) + "/" + progress.total);
        }
        RestoreDriveFragment.downloadFilesAt(this.owner, this.client,
                this.files, this.index + 1, this.path, this.callback);
    }
}
