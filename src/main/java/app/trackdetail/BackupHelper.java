package app.trackdetail;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util.CheckUtils;
import luo.speedometergpspro.huawei.R;

/**
 * Backs up the track files: copies each file under a folder into the backup folder of the first
 * backup's time under the storage root (app_folder/backup/timeStamp/), reporting each step.
 */
public class BackupHelper {

    public static void backup(Context context, long timeStamp, String path, String subFolder, Callback callback) {
        callback.showProgress();
        List<File> files = new ArrayList<>();
        CheckUtils.collect(new File(path), files);
        callback.updateCount(files.size());
        String backupRoot = CheckUtils.getStorageRoot(context) + context.getString(R.string.app_folder)
                + File.separator + "backup" + File.separator + timeStamp + File.separator + subFolder;
        CheckUtils.copyFiles(files, path, backupRoot, callback::updateProgress);
        callback.hideProgress();
    }

    /** The steps of a backup; each does nothing unless overridden. */
    public interface Callback {
        default void showProgress() {
        }

        default void updateCount(int count) {
        }

        default void updateProgress(int count, int total, String fileName) {
        }

        default void hideProgress() {
        }
    }
}
