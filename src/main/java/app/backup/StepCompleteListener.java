/*
 * Drives uploads one file at a time. When an upload task finishes, whether it succeeded or failed,
 * it reports progress for this index and path. It then asks uploadFilesAt for the next index with
 * the same list, client and callback, so the chain advances even past a failed file.
 */
package app.backup;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.List;

import app.drive.DriveClient;

public class StepCompleteListener implements OnCompleteListener<String> {

    public final BackupDriveFragment owner;
    public final BackupDriveFragment.BackupListener callback;
    public final int index;
    public final String path;
    public final Context context;
    public final DriveClient client;
    /**
     * doneFiles is passed on unchanged as the sixth argument of uploadFilesAt, the slot where
     * FileDiffListener and FolderCreatedListener pass folderIds.
     */
    public final List pendingFiles;
    public final List doneFiles;

    public StepCompleteListener(BackupDriveFragment owner, BackupDriveFragment.BackupListener callback, int index, String path, Context context, DriveClient client, List pendingFiles, List doneFiles) {
        this.owner = owner;
        this.callback = callback;
        this.index = index;
        this.path = path;
        this.context = context;
        this.client = client;
        this.pendingFiles = pendingFiles;
        this.doneFiles = doneFiles;
    }

    @Override
    public void onComplete(Task<String> task) {
        if (this.callback != null) this.callback.onFileProgress(this.index, this.path);
        BackupDriveFragment.uploadFilesAt(this.owner, this.context, this.client, this.pendingFiles, this.index + 1, this.doneFiles, this.callback);
    }
}
