/*
 * Starts the restore check on a worker thread. It lists the local gpx files, gets the signed-in
 * Google account, builds a Drive client and asks Drive for the app's folder.
 * QueryFoldersSuccessListener and QueryFoldersFailureListener carry the chain on from that lookup,
 * using the dialog, bars and views stored here.
 */
package app.backup;

import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.services.drive.Drive;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.drive.DriveClient;
import app.util.CheckUtils;
import luo.speedometergpspro.huawei.R;
import shared.ui.ToastUtil;

public class QueryBackupRunnable implements Runnable {
    public final AlertDialog dialog;
    public final ProgressBar progressBar;
    public final TextView googleView;
    public final TextView fileView;
    public final ProgressBar secondaryBar;
    public final TextView databaseView;
    public final NumberProgressBar percentBar;
    public final RestoreClickListener clickListener;
    // Taken on the UI thread at the tap: the chain reaches the activity through it, since the
    // fragment's getActivity() and getContext() are null once the user has left the screen.
    public final FragmentActivity activity;

    /**
     * Stores one restore dialog's widgets for the listeners that follow, and reads the activity
     * from the fragment at construction, so it must be built while the fragment is attached.
     */
    public QueryBackupRunnable(
        RestoreClickListener clickListener,
        AlertDialog dialog,
        ProgressBar progressBar,
        TextView googleView,
        TextView fileView,
        ProgressBar secondaryBar,
        TextView databaseView,
        NumberProgressBar percentBar) {
        this.clickListener = clickListener;
        this.dialog = dialog;
        this.progressBar = progressBar;
        this.googleView = googleView;
        this.fileView = fileView;
        this.secondaryBar = secondaryBar;
        this.databaseView = databaseView;
        this.percentBar = percentBar;
        this.activity = clickListener.fragment.getActivity();
    }

    @Override
    public void run() {
        // Same local gpx folder layout as the backup screen: storage root, app folder, separator,
        // gpx folder.
        String path = CheckUtils.getStorageRoot(activity)
                + activity.getString(R.string.app_folder)
                + File.separator
                + activity.getString(R.string.gpx_folder);
        ArrayList<String> toRestores = new ArrayList<>();
        CheckUtils.collectFiles(path, "gpx", toRestores);
        // Starts empty; QueryFoldersSuccessListener adds the found folder's id to it.
        List<String> folderIds = new ArrayList<>();
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        // No signed-in account: the dialog is closed and the activity finished, ending the
        // restore.
        if (account == null) {
            dialog.dismiss();
            activity.finish();
            return;
        }

        Drive googleDriveService = ToastUtil.createDriveService(activity, account);
        DriveClient driveClient = new DriveClient(googleDriveService);
        driveClient.queryFolders(
            "luo.speedometergpspro.huawei",
            "files(id,name)")
            .addOnSuccessListener(
                new QueryFoldersSuccessListener(
                    this, folderIds, driveClient, toRestores, path)
            )
            .addOnFailureListener(
                new QueryFoldersFailureListener(this)
            );
    }
}
