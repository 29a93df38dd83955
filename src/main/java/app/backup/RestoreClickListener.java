/*
 * Starts a restore when the button is tapped. It builds a non-cancelable progress dialog, clears
 * the fragment's status views and runs QueryBackupRunnable on a new thread. The fragment must be
 * attached with its view created, because the inflater, context and status views all come from it.
 */
package app.backup;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.daimajia.numberprogressbar.NumberProgressBar;

import app.common.ClickGuard;
import luo.speedometergpspro.huawei.R;

public class RestoreClickListener implements View.OnClickListener {
    public final RestoreDriveFragment fragment;

    public RestoreClickListener(RestoreDriveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        // A tap that ClickGuard.isFastClick flags for this view id does nothing.
        if (ClickGuard.isFastClick(v.getId())) {
            return;
        }

        View dialogLayout = fragment.getLayoutInflater().inflate(R.layout.dialog_restore_android_q_google_drive, null);
        TextView databaseView = dialogLayout.findViewById(R.id.tv_database);
        TextView googleView = dialogLayout.findViewById(R.id.tv_google);
        TextView fileView = dialogLayout.findViewById(R.id.tv_file);
        NumberProgressBar percentBar = dialogLayout.findViewById(R.id.number_progress_bar);
        percentBar.setMax(100);
        ProgressBar pb1 = dialogLayout.findViewById(R.id.pb_dialog);
        // pb1 starts hidden and is passed as the runnable's progressBar; pb2 is passed as its
        // secondaryBar.
        ProgressBar pb2 = dialogLayout.findViewById(R.id.pb_dialog1);
        pb1.setVisibility(View.INVISIBLE);

        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
        // Stays non-cancelable until one of the ending paths makes it cancelable.
        builder.setCancelable(false);
        builder.setView(dialogLayout);
        AlertDialog dialog = builder.create();
        dialog.show();

        fragment.fileCountView.setText("");
        fragment.fileNameView.setText("");
        fragment.progressIcon.setVisibility(View.INVISIBLE);

        // The local file listing, sign-in lookup and Drive calls all stay off the main thread.
        new Thread(new QueryBackupRunnable(this, dialog, pb1, googleView, fileView, pb2,
            databaseView, percentBar)).start();
    }
}
