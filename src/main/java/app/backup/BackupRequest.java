package app.backup;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;

import java.util.List;

import app.drive.DriveClient;

/**
 * One Drive backup request, the backup side's twin of the restore side's holders: the files to
 * send, the Drive folder they go to, the client, and (outer) the dialog and views that show it.
 */
public class BackupRequest {
    public BackupQueryHolder outer;
    public List<String> files;
    public List<String> folderIds;
    public DriveClient client;

    /** The progress dialog and its views, like the restore side's QueryBackupRunnable. */
    public static class BackupQueryHolder {
        public Dialog dialog;
        public BackupClickHolder inner;
        public TextView countView;
        public TextView progressText;
        public View progressLayout;
        public NumberProgressBar progressBar;
    }

    /** The screen the request started from, like the restore side's RestoreClickListener. */
    public static class BackupClickHolder {
        public BackupDriveFragment fragment;
    }
}
