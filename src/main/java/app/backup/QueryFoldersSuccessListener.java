/*
 * Handles the result of the Drive folder lookup during a restore. A null result ends the run with
 * a network toast; otherwise the first matching folder's id goes into parentIds, and if there is
 * no folder the run ends reporting that no backup was found. When a folder exists, SearchFilesTask
 * lists its .gpx files on the client's executor. The result goes to DriveQueryListener and a
 * failure to QueryFilesFailureListener; both receive this object.
 */
package app.backup;

import android.util.Pair;

import android.view.View;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.api.services.drive.model.FileList;

import java.util.ArrayList;
import java.util.List;

import app.common.AppUtil;
import app.drive.DriveClient;
import app.drive.SearchFilesTask;
import luo.speedometergpspro.huawei.R;
import shared.ui.ToastUtil;

/**
 * Raw generic types: parentIds and files hold the String lists built in QueryBackupRunnable, so
 * the casts below hold.
 */
public class QueryFoldersSuccessListener implements OnSuccessListener {
    public final QueryBackupRunnable runnable;
    public final List parentIds;
    public final DriveClient client;
    public final ArrayList files;
    public final String folderPath;

    public QueryFoldersSuccessListener(QueryBackupRunnable runnable, List parentIds, DriveClient driveClient, ArrayList toRestores, String path) {
        this.runnable = runnable;
        this.parentIds = parentIds;
        client = driveClient;
        files = toRestores;
        folderPath = path;
    }

    @Override
    public void onSuccess(Object o) {
        // The task delivers a FileList, so the raw Object is cast back to it.
        FileList fileListResult = (FileList) o;
        AppUtil.logVerbose(RestoreDriveFragment.TAG, "queryFoldersByName=onSuccess");
        if (fileListResult == null) {
            runnable.dialog.setCancelable(true);
            runnable.dialog.dismiss();
            ToastUtil.showToast(runnable.activity,
                "0:Check network : queryFoldersByName", Toast.LENGTH_LONG);
            return;
        }

        // When several folders share the name, only the first one counts.
        if (fileListResult.getFiles() != null &&
                fileListResult.getFiles().size() > 0) {
            com.google.api.services.drive.model.File remoteFolder = fileListResult.getFiles().get(0);

            parentIds.add(remoteFolder.getId());

            AppUtil.logVerbose(RestoreDriveFragment.TAG,
                "remoteParentFolderId=" + parentIds.get(0));
        }

        // No app folder on Drive means nothing was ever backed up: the dialog closes, the status
        // line says so, and the hook icon plays as it does at the end of a run.
        if (parentIds.size() == 0) {
            runnable.dialog.setCancelable(true);
            runnable.progressBar.setVisibility(View.GONE);
            runnable.dialog.dismiss();
            runnable.clickListener.fragment.progressIcon.setVisibility(View.VISIBLE);
            runnable.clickListener.fragment.progressIcon.animator.start();
            runnable.clickListener.fragment.fileCountView.setText(R.string.no_backup_found);
            return;
        }

        // list the .gpx backups in the app folder on the client's executor
        TaskCompletionSource<List<Pair<String, String>>> source = new TaskCompletionSource<>();
        // The folder id is cast from the raw list; the source's result is a list of string pairs.
        client.executor.execute(new SearchFilesTask(client,
                        (String) parentIds.get(0),
                        ".gpx",
                        "files(id,name)", source));
        source.getTask()
                .addOnSuccessListener(
                        new DriveQueryListener(this))
                .addOnFailureListener(
                        new QueryFilesFailureListener(this));
    }
}
