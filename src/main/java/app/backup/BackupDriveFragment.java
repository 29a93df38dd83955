/*
 * Backs up local .gpx track files to the user's Google Drive. A tap on the backup button opens a
 * progress dialog, scans the local gpx folder on a worker thread, looks up the signed-in account,
 * and finds or creates the app's Drive folder. uploadFilesAt then sends the files one at a time,
 * and each upload starts only after the previous one completes. BackupProgressListener turns the
 * per-file callbacks into dialog counters and the fragment's status line, and its onCompleted
 * marks the end of the run. The three public views are bound in onCreateView and must exist before
 * any click or callback touches them.
 */
package app.backup;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.common.ClickGuard;
import app.common.AppUtil;
import app.drive.CreateFolderTask;
import app.drive.DriveClient;
import app.drive.QueryFilesTask;
import app.util.CheckUtils;
import luo.customview.HookIcon;
import luo.speedometergpspro.huawei.R;
import shared.ui.ToastUtil;

public class BackupDriveFragment extends Fragment {
    public static final String TAG = BackupDriveFragment.class.getSimpleName();

    /**
     * Per-file callbacks from uploadFilesAt: for each index, exactly one of onFileBackedUp or
     * onFileFailed plus one onFileProgress, then a single onCompleted once the index runs past the
     * list.
     */
    public interface BackupListener {
        void onFileBackedUp(int index, String fileName);

        void onFileFailed(int index, String fileName);

        void onCompleted();

        void onFileProgress(int index, String fileName);
    }

    /**
     * Status widgets bound in onCreateView and shared by the click handler and
     * BackupProgressListener; they are null until the view has been created.
     */
    public HookIcon progressIcon;
    public TextView fileNameView;
    public TextView fileCountView;

    /**
     * Uploads files[index] into the Drive folders in parentFolderIds, then calls itself with index
     * + 1 from the completion listener. Uploads are therefore strictly sequential, and a failed
     * file does not stop the rest. The fragment argument is only passed along. Example with three
     * names: indexes 0, 1 and 2 each upload, and the call with index 3 reports onCompleted.
     */
    public static void uploadFilesAt(BackupDriveFragment fragment,
            Context context,
            DriveClient driveClient,
            List<String> files,
            int index,
            List<String> parentFolderIds,
            BackupListener listener) {

        // End of the list, which is also the first step for an empty list: onCompleted fires with
        // no upload and no progress call.
        if (index >= files.size()) {
            if (listener != null) {
                listener.onCompleted();
            }
            return;
        }

        // The local file is located from the first 19 characters of the name, so every name must
        // be at least 19 characters long or substring throws; the full name is kept as the Drive
        // file name.
        String fileName = files.get(index);
        String dir = fileName.substring(0, 19);

        String inputPath = AppUtil.getFilePath(context, dir);
        AppUtil.logVerbose(TAG, "filePath=" + inputPath);

        // Success and failure are reported separately, but progress and the next step hang on the
        // completion listener, which runs in both cases.
        driveClient.uploadFile(new File(inputPath), fileName, parentFolderIds)
                .addOnSuccessListener(driveFile -> {
                    if (listener != null) {
                        listener.onFileBackedUp(index, fileName);
                    }
                })
                .addOnFailureListener(e -> {
                    if (listener != null) {
                        listener.onFileFailed(index, fileName);
                    }
                })
                .addOnCompleteListener(voidTask -> {
                    if (listener != null) {
                        listener.onFileProgress(index, fileName);
                    }

                    // Advances whatever the outcome, with the same listener and folder list.
                    uploadFilesAt(fragment, context, driveClient, files, index + 1, parentFolderIds,
                            listener);
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        // Binds the status line and hook icon that both the click handler and
        // BackupProgressListener write to.
        View view = inflater.inflate(R.layout.fragment_backup_google_drive, container, false);
        fileNameView = view.findViewById(R.id.tv_file_name);
        fileCountView = view.findViewById(R.id.tv_file_count);
        progressIcon = view.findViewById(R.id.progress_complete);
        ImageButton ib = view.findViewById(R.id.ib_backup);

        // Each tap runs the whole backup: dialog setup, a check for the gpx folder, then a worker
        // thread that scans the files and drives the Drive chain.
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A tap that ClickGuard.isFastClick flags for this view id is ignored, so a quick
                // repeat does not start a second run.
                if (ClickGuard.isFastClick(v.getId())) {
                    return;
                }

                View dialogLayout = inflater.inflate(R.layout.dialog_backup_android_q_google_drive,
                        null);

                TextView databaseView = dialogLayout.findViewById(R.id.tv_database);
                TextView fileView = dialogLayout.findViewById(R.id.tv_file);
                NumberProgressBar percentBar = dialogLayout.findViewById(R.id.number_progress_bar);
                // The percent bar runs from 0 to 100; onFileProgress feeds it a percentage, not a
                // file count.
                percentBar.setMax(100);
                ProgressBar progressBar = dialogLayout.findViewById(R.id.pb_dialog);

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                // Not cancelable while work runs; each ending path makes it cancelable again, and
                // the error paths also dismiss it.
                builder.setCancelable(false);

                builder.setView(dialogLayout);
                AlertDialog dialog = builder.create();
                dialog.show();

                // Clears the previous run's status and hides the hook icon until this run ends.
                fileCountView.setText("");
                fileNameView.setText("");
                progressIcon.setVisibility(View.INVISIBLE);

                // Local gpx folder: storage root, app folder name, separator, gpx folder name.
                String path = CheckUtils.getStorageRoot(getContext())
                        + getString(R.string.app_folder)
                        + File.separator
                        + getString(R.string.gpx_folder);
                // A missing local folder means nothing to back up: the dialog is filled with zeros
                // and a full bar, dismissed at once, and the hook animation plays as it does for a
                // finished run.
                if (!CheckUtils.exists(path)) {
                    fileCountView.setText(R.string.no_file_need_to_backup);
                    fileView.setText("0");
                    databaseView.setText("0");
                    percentBar.setProgress(100);
                    progressBar.setVisibility(View.INVISIBLE);
                    dialog.setCancelable(true);
                    dialog.dismiss();
                    progressIcon.setVisibility(View.VISIBLE);
                    progressIcon.animator.start();
                    return;
                }

                // File scanning and sign-in lookup run off the main thread. Play services Task
                // listeners added without an executor run on the main thread, which is why those
                // listeners below touch views directly. They reach the activity through the one
                // of the tap, since getActivity() and getContext() are null once the user has left.
                final FragmentActivity activity = getActivity();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Names of the local gpx files. This list is later filtered and uploaded,
                        // and its size at that point becomes the progress total.
                        ArrayList<String> toBackups = new ArrayList<>();
                        CheckUtils.collectFiles(path, "gpx", toBackups);
                        // An empty folder ends the run the same way as a missing one, with the
                        // view work posted to the UI thread because this code runs on the worker.
                        if (toBackups.size() == 0) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fileCountView.setText(R.string.no_file_need_to_backup);
                                    fileView.setText("0");
                                    databaseView.setText("0");
                                    percentBar.setProgress(100);
                                    progressBar.setVisibility(View.INVISIBLE);
                                    dialog.setCancelable(true);
                                    dialog.dismiss();
                                    progressIcon.setVisibility(View.VISIBLE);
                                    progressIcon.animator.start();
                                }
                            });
                            return;
                        }
                        // Receives the Drive folder id once it is found or created; uploadFilesAt
                        // passes it as the parent of each upload.
                        List<String> folderIds = new ArrayList<>();

                        GoogleSignInAccount account =
                                GoogleSignIn.getLastSignedInAccount(activity);
                        // Without a signed-in account the dialog is closed and the hosting
                        // activity finished, so the user leaves this screen.
                        if (account == null) {
                            dialog.dismiss();
                            activity.finish();
                            return;
                        }

                        Drive googleDriveService = ToastUtil.createDriveService(activity,
                                account);

                        DriveClient driveClient = new DriveClient(googleDriveService);

                        // Looks up the app's Drive folder by name, requesting only ids and names.
                        driveClient.queryFolders(
                                        "luo.speedometergpspro.huawei", "files(id,name)")
                                .addOnSuccessListener(new OnSuccessListener<FileList>() {
                                    @Override
                                    public void onSuccess(FileList fileListResult) {
                                        AppUtil.logVerbose(TAG,
                                                "queryFoldersByName=onSuccess");
                                        // A null result is handled like a network problem: the
                                        // dialog is released, a toast is shown, and nothing is
                                        // uploaded.
                                        if (fileListResult == null) {
                                            dialog.setCancelable(true);
                                            dialog.dismiss();
                                            ToastUtil.showToast(activity,
                                                    "0:Check network : queryFoldersByName",
                                                    Toast.LENGTH_LONG);
                                            return;
                                        }

                                        // When several folders match, only the first one's id is
                                        // used.
                                        if (fileListResult.getFiles() != null &&
                                                fileListResult.getFiles().size() > 0) {
                                            com.google.api.services.drive.model.File remoteFolder =
                                                    fileListResult.getFiles().get(0);

                                            folderIds.add(remoteFolder.getId());

                                            AppUtil.logVerbose(TAG,
                                                    "remoteParentFolderId=" + folderIds.get(0));
                                        }

                                        // No folder on Drive yet: create it, then upload every
                                        // local file without comparing, because a new folder holds
                                        // nothing.
                                        if (folderIds.size() == 0) {
                                            // create the app folder on the client's executor
                                            TaskCompletionSource<String> source = new TaskCompletionSource<>();
                                            // The source is handed to CreateFolderTask on the
                                            // client's executor; the listeners on its task receive
                                            // the folder id as a String.
                                            driveClient.executor.execute(new CreateFolderTask(driveClient,
                                                    "luo.speedometergpspro.huawei", source));
                                            source.getTask()
                                                    .addOnSuccessListener(
                                                            new OnSuccessListener<String>() {
                                                                @Override
                                                                public void onSuccess(
                                                                        String newRemoteFolderId
                                                                ) {
                                                                    AppUtil.logVerbose(TAG,
                                                                            "createFolder=onSuccess");
                                                                    folderIds.add(newRemoteFolderId);

                                                                    // The progress total here is the full local list,
                                                                    // since no remote files were compared.
                                                                    BackupDriveFragment.uploadFilesAt(
                                                                            BackupDriveFragment.this,
                                                                            activity,
                                                                            driveClient,
                                                                            toBackups,
                                                                            0, folderIds,
                                                                            new BackupProgressListener(
                                                                                    toBackups.size(),
                                                                                    percentBar,
                                                                                    dialog,
                                                                                    fileView,
                                                                                    progressBar));
                                                                }
                                                            })
                                                    .addOnFailureListener(
                                                            new OnFailureListener() {
                                                                @Override
                                                                public void onFailure(
                                                                        @NonNull
                                                                                Exception e
                                                                ) {
                                                                    dialog.setCancelable(true);
                                                                    dialog.dismiss();
                                                                    ToastUtil.showToast(
                                                                            activity,
                                                                            "2:Create App folder " +
                                                                                    "failed",
                                                                            Toast.LENGTH_LONG);
                                                                }
                                                            });
                                        } else {
                                            // list the .gpx files already in the app folder
                                            TaskCompletionSource<FileList> source = new TaskCompletionSource<>();
                                            // Queries the found folder for .gpx files, requesting
                                            // ids and names, and reports back through source from
                                            // the client's executor.
                                            driveClient.executor.execute(new QueryFilesTask(driveClient,
                                                    folderIds.get(0), ".gpx", "files(id,name)", source));
                                            source.getTask()
                                                    .addOnSuccessListener(new OnSuccessListener<FileList>() {
                                                        @Override
                                                        public void onSuccess(FileList fileListResult) {
                                                            AppUtil.logVerbose(TAG, "queryFiles=onSuccess");

                                                            if (fileListResult == null) {
                                                                dialog.setCancelable(true);
                                                                dialog.dismiss();
                                                                ToastUtil.showToast(
                                                                        activity,
                                                                        "4:Check network : queryFiles",
                                                                        Toast.LENGTH_LONG);
                                                                return;
                                                            }

                                                            // Drops every local name that exactly matches a
                                                            // remote file's name, so only new files are
                                                            // uploaded; the match is case-sensitive and ignores
                                                            // file content. Example: local a.gpx and b.gpx with
                                                            // remote a.gpx leaves only b.gpx, and the total
                                                            // becomes 1.
                                                            toBackups.removeIf(path -> {
                                                                AppUtil.logVerbose(TAG, "tobackup: " + path);
                                                                for (com.google.api.services.drive.model.File remoteFile :
                                                                        fileListResult.getFiles()) {
                                                                    AppUtil.logVerbose(TAG, "remote: " + remoteFile.getName());
                                                                    // remove if same file exists under remote
                                                                    if (remoteFile.getName().equals(path)) {
                                                                        return true;
                                                                    }
                                                                }
                                                                return false;
                                                            });
                                                            // Status text shown before uploading; if any file
                                                            // remains, the first onFileProgress replaces it with
                                                            // a count.
                                                            fileCountView.setText(R.string.comparing);
                                                            // The total is read after filtering, so counts and
                                                            // percentages cover only the files actually
                                                            // uploaded.
                                                            uploadFilesAt(BackupDriveFragment.this,
                                                                    activity,
                                                                    driveClient, toBackups,
                                                                    0, folderIds,
                                                                    new BackupProgressListener(
                                                                            toBackups.size(),
                                                                            percentBar,
                                                                            dialog,
                                                                            fileView,
                                                                            progressBar));

                                                        }
                                                    })
                                                    .addOnFailureListener(new OnFailureListener() {
                                                        @Override
                                                        public void onFailure(Exception e) {
                                                            AppUtil.logVerbose(TAG, "queryFiles=onFailure");
                                                            dialog.setCancelable(true);
                                                            dialog.dismiss();
                                                            ToastUtil.showToast(activity,
                                                                    "3:queryFiles files failed",
                                                                    Toast.LENGTH_LONG);
                                                        }
                                                    });

                                        }
                                    }
                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    // The folder lookup itself failed: the dialog is released and
                                    // a toast is shown.
                                    @Override
                                    public void onFailure(
                                            @NonNull
                                                    Exception e
                                    ) {
                                        dialog.setCancelable(true);
                                        dialog.dismiss();
                                        ToastUtil.showToast(activity,
                                                "1:Search App folder failed",
                                                Toast.LENGTH_LONG);
                                    }
                                });
                    }
                }).start();
            }
        });
        return view;
    }

    /**
     * Turns uploadFilesAt's callbacks into UI updates: the dialog's file counter and percent bar,
     * plus the fragment's count, name and hook icon. Each instance serves one run and keeps its
     * own counters.
     */
    private class BackupProgressListener implements BackupListener {
        private final NumberProgressBar percentBar;
        private final ProgressBar progressBar;
        private final AlertDialog dialog;
        private final TextView fileView;
        /**
         * Number of files in the run, fixed at construction and used as the denominator for
         * percentages.
         */
        private final int total;
        private int success = 0;
        private int failed = 0;

        public BackupProgressListener(
                int total,
                NumberProgressBar percentBar,
                AlertDialog dialog,
                TextView fileView,
                ProgressBar progressBar) {
            this.total = total;
            this.percentBar = percentBar;
            this.dialog = dialog;
            this.fileView = fileView;
            this.progressBar = progressBar;

        }

        @Override
        public void onFileBackedUp(int index, String fileName) {
            // Only successful uploads advance the dialog's file count.
            success++;
            fileView.setText(String.valueOf(success));
        }

        @Override
        public void onFileFailed(int index, String fileName) {
            failed++;
        }

        @Override
        public void onCompleted() {
            // The dialog stays open but becomes cancelable, so the user can read the final counts
            // before closing it.
            dialog.setCancelable(true);
            progressBar.setVisibility(View.GONE);
            progressIcon.setVisibility(View.VISIBLE);
            progressIcon.animator.start();
        }

        @Override
        public void onFileProgress(int index, String fileName) {
            // Counts are one-based: after index 2 of 5 the line reads 3/5 and the bar shows 3 *
            // 100 / 5 = 60. Integer division rounds down, so with 3 files the first step shows 33.
            // Total is at least 1 here, because an empty list never reaches this method.
            fileCountView.setText((index + 1) + "/" + total);
            fileNameView.setText(fileName);
            percentBar.setProgress((index + 1) * 100 / total);
        }
    }
}
