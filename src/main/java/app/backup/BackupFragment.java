/*
 * Hosts the backup screen. A tap on its button opens a non-cancelable progress dialog and builds
 * the gpx folder path under the storage root. If that folder is absent, the tap finishes at once;
 * otherwise it hands the dialog's views to a BackupWorker on a new thread. The public views
 * fileNameView, fileCountView and progressIcon are shared state that BackupWorker and its
 * UI-thread runnables write to while the copy runs, so onCreateView must bind them before any tap.
 * Each finishing path makes the dialog cancelable and starts the hook icon's animator.
 */
package app.backup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.daimajia.numberprogressbar.NumberProgressBar;

import java.io.File;

import app.common.ClickGuard;
import app.common.AppUtil;
import app.util.CheckUtils;
import luo.customview.HookIcon;
import luo.speedometergpspro.huawei.R;

public class BackupFragment extends Fragment {
    public static final String TAG = BackupFragment.class.getSimpleName();

    /**
     * Public so BackupWorker and the updater runnables can write the current file name and the
     * "done/total" count.
     */
    public TextView fileNameView;
    public TextView fileCountView;
    public HookIcon progressIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_backup, container, false);

        fileNameView = view.findViewById(R.id.tv_file_name);
        fileCountView = view.findViewById(R.id.tv_file_count);
        progressIcon = view.findViewById(R.id.progress_complete);

        ImageButton backupBtn = view.findViewById(R.id.ib_backup);
        backupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap for which ClickGuard.isFastClick reports true for this button's id is
                // dropped before any dialog is made.
                if (ClickGuard.isFastClick(v.getId())) {
                    return;
                }

                // Inflated with a null root because the view goes into the dialog, not into this
                // fragment's layout.
                View counterView = getLayoutInflater().inflate(R.layout.dialog_backup_android_q, null);

                TextView databaseCount = counterView.findViewById(R.id.tv_database);
                TextView fileCount = counterView.findViewById(R.id.tv_file);
                NumberProgressBar progressBar = counterView.findViewById(R.id.number_progress_bar);
                // Max is 100 because updates pass an integer percent: for example, 3 of 8 files
                // gives 3*100/8 = 37.
                progressBar.setMax(100);
                ProgressBar bar = counterView.findViewById(R.id.pb_dialog);

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                // Not cancelable, so the dialog stays up while the worker thread writes to its
                // views; each finishing path turns this back on.
                builder.setCancelable(false);
                builder.setView(counterView);
                final AlertDialog dialog = builder.create();
                dialog.show();

                // Hidden now and shown again with its animation when a backup finishes.
                progressIcon.setVisibility(View.INVISIBLE);

                final String path = CheckUtils.getStorageRoot(getContext()) + getString(R.string.app_folder) + File.separator +
                        getString(R.string.gpx_folder);
                // With no gpx folder there is nothing to back up, so every view goes straight to
                // its finished state: 0/0, N/A, 100% and a cancelable dialog.
                if (!CheckUtils.exists(path)) {
                    fileCountView.setText("0/0");
                    fileNameView.setText("N/A");

                    fileCount.setText("0");
                    databaseCount.setText("0");
                    progressBar.setProgress(100);
                    bar.setVisibility(View.INVISIBLE);
                    dialog.setCancelable(true);

                    progressIcon.setVisibility(View.VISIBLE);
                    progressIcon.animator.start();
                } else {
                    // The copy runs off the UI thread, and BackupWorker posts every view change
                    // back through the activity captured at this tap.
                    Thread thread = new Thread(new BackupWorker(BackupFragment.this, path,
                            databaseCount, fileCount, bar, progressBar, dialog));
                    thread.start();
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with RESULT_OK is only logged; other codes and results are ignored.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    AppUtil.logVerbose(TAG, "REQUEST_CODE_FOR_DIR Activity.RESULT_OK");
                }
                break;
            default:
                break;
        }
    }
}
