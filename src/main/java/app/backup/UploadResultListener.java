/*
 * Reads the result of one upload: the path is logged, then a non-null id reports the file as
 * backed up and a null id as failed, both with this index and path. A null callback gets no
 * report.
 */
package app.backup;

import com.google.android.gms.tasks.OnSuccessListener;

import app.common.AppUtil;

public class UploadResultListener implements OnSuccessListener {

    public final String path;
    public final BackupDriveFragment.BackupListener callback;
    public final int index;

    public UploadResultListener(BackupDriveFragment owner, String path, BackupDriveFragment.BackupListener callback, int index) {
        this.path = path;
        this.callback = callback;
        this.index = index;
    }

    @Override
    public void onSuccess(Object o) {
        String id = (String) o;

        AppUtil.logVerbose(BackupDriveFragment.TAG, "uploadFiles=" + this.path);
        if (id != null) {
            if (this.callback != null) this.callback.onFileBackedUp(this.index, this.path);
        } else {
            if (this.callback != null) this.callback.onFileFailed(this.index, this.path);
        }
    }
}
