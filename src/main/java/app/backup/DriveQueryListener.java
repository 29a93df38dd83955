/*
 * Handles the remote file listing for a restore, a list of pairs whose first element is a file
 * name. Names already present locally are dropped and the matching pairs of the rest are
 * collected. Counters and views are reset, the google_drive_gpx folder under the data path is made
 * if missing, and the downloads start at index 0 with a BackupProgress. A null listing is treated
 * as a network failure, an empty one as no backup, and nothing new as 0/0.
 */
package app.backup;

import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util.CheckUtils;
import shared.ui.ToastUtil;
import luo.speedometergpspro.huawei.R;

public class DriveQueryListener implements OnSuccessListener {

    public final QueryFoldersSuccessListener holder;

    public DriveQueryListener(QueryFoldersSuccessListener holder) {
        this.holder = holder;
    }

    @Override
    public void onSuccess(Object object) {
        List<Pair> files = (List<Pair>) object;
        // Null means the query failed: the dialog becomes cancelable, is dismissed, and a toast
        // asks to check the network.
        if (files == null) {
            this.holder.runnable.dialog.setCancelable(true);
            this.holder.runnable.dialog.dismiss();
            ToastUtil.showToast(this.holder.runnable.activity, "0:Check network : queryFiles", Toast.LENGTH_LONG);
            return;
        }

        // No remote files at all: close the dialog, start the progress icon animation and show the
        // no-backup text.
        if (files.size() == 0) {
            this.holder.runnable.dialog.setCancelable(true);
            this.holder.runnable.progressBar.setVisibility(View.GONE);
            this.holder.runnable.dialog.dismiss();
            this.holder.runnable.clickListener.fragment.progressIcon.setVisibility(View.VISIBLE);
            this.holder.runnable.clickListener.fragment.progressIcon.animator.start();
            this.holder.runnable.clickListener.fragment.fileCountView.setText(R.string.no_backup_found);
            return;
        }

        final ArrayList<String> remoteFiles = new ArrayList<>();

        for (Pair pair : files) {
            remoteFiles.add((String) pair.first);
        }

        // Drops names already in holder.files, the local ones. For example, 5 remote names with 3
        // already local leaves 2 to download.
        remoteFiles.removeAll(holder.files);

        final int filesToDownload = remoteFiles.size();
        if (filesToDownload == 0) {
            this.holder.runnable.dialog.setCancelable(true);
            this.holder.runnable.progressBar.setVisibility(View.GONE);
            this.holder.runnable.dialog.dismiss();
            this.holder.runnable.clickListener.fragment.progressIcon.setVisibility(View.VISIBLE);
            this.holder.runnable.clickListener.fragment.progressIcon.animator.start();
            this.holder.runnable.clickListener.fragment.fileCountView.setText("0/0");
            return;
        }

        // Collects, in the order of remoteFiles, the first listed pair for each remaining name, so
        // the download list keeps both elements of each pair.
        final ArrayList<Pair<String, String>> newFiles = new ArrayList<>();

        for (String name : remoteFiles) {
            for (Pair pair : files) {
                if (name.equals(pair.first)) {
                    newFiles.add(pair);
                    break;
                }
            }
        }

        // googleView shows how many files will be fetched and fileView the successes so far, which
        // SuccessCounter then raises.
        this.holder.runnable.googleView.setText(filesToDownload + "");
        this.holder.runnable.fileView.setText("0");
        this.holder.runnable.clickListener.fragment.fileCountView.setText("0/" + filesToDownload);

        // One-element arrays, so every listener holding the BackupProgress increments the same
        // counters.
        final int[] successCount = {0};
        final int[] failureCount = {0};

        String savePath = CheckUtils.getDataPath(this.holder.runnable.activity) + "google_drive_gpx" + File.separator;
        if (!CheckUtils.exists(savePath)) CheckUtils.makeDir(savePath);
        // Only index 0 starts here; each later file is requested from the completion listener with
        // the next index.
        RestoreDriveFragment.downloadFilesAt(this.holder.runnable.clickListener.fragment, holder.client,
                newFiles, 0, savePath, new BackupProgress(this, savePath, successCount, failureCount, filesToDownload));
    }
}
