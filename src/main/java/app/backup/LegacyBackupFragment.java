/*
 * Backs up the gpx folder by copying it into a folder under Download on external storage, with the
 * whole flow kept inside the button's click listener. A tap shows a non-cancelable progress
 * dialog. If the source folder is absent, the views go to their finished state at once. Otherwise
 * a thread counts the files, posts the count and calls CheckUtils.copyFolder, whose onProgress
 * callback posts each step to the UI thread. Unlike BackupFragment, it holds no fields and has no
 * SDK check, so the views and dialog reach the thread only as captured locals.
 */
package app.backup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.daimajia.numberprogressbar.NumberProgressBar;

import java.io.File;

import app.common.ClickGuard;
import app.util.CheckUtils;
import luo.customview.HookIcon;
import luo.speedometergpspro.huawei.R;

public class LegacyBackupFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_backup, container, false);

        // Locals rather than fields: the listener and the worker thread's runnables capture them,
        // which requires them to be final.
        final TextView fileNameView = view.findViewById(R.id.tv_file_name);
        final TextView fileCountView = view.findViewById(R.id.tv_file_count);
        final HookIcon progressIcon = view.findViewById(R.id.progress_complete);

        ImageButton backupBtn = view.findViewById(R.id.ib_backup);
        backupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dropped when ClickGuard.isFastClick reports true for this button's id.
                if (ClickGuard.isFastClick(v.getId())) {
                    return;
                }

                // inflater is the onCreateView argument captured by the listener; the null root
                // keeps the view free to go into the dialog.
                View counterView = inflater.inflate(R.layout.dialog_backup_android_q, null);

                TextView databaseCount = counterView.findViewById(R.id.tv_database);
                TextView fileCount = counterView.findViewById(R.id.tv_file);
                NumberProgressBar progressBar = counterView.findViewById(R.id.number_progress_bar);
                // Max is 100 to match the integer percent written in onProgress.
                progressBar.setMax(100);
                ProgressBar bar = counterView.findViewById(R.id.pb_dialog);

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                // Not cancelable while the copy runs. It becomes cancelable when the copy reaches
                // its total, when the count is zero, or when the source is missing.
                builder.setCancelable(false);
                LayoutInflater.from(getContext());
                builder.setView(counterView);
                final AlertDialog dialog = builder.create();
                dialog.show();

                progressIcon.setVisibility(View.INVISIBLE);

                final String path = CheckUtils.getStorageRoot(getContext()) + getString(R.string.app_folder) + File.separator +
                        getString(R.string.gpx_folder);
                // A missing source folder means nothing to copy, so every view goes straight to
                // its finished state.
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
                    // getActivity() is null once the user has left or rotated the screen, so the
                    // thread reaches the UI thread through the activity of the tap.
                    final FragmentActivity activity = getActivity();
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Static counter zeroed before countFiles, as in BackupWorker.
                            CheckUtils.fileCounter = 0;
                            final int count = CheckUtils.countFiles(path);

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // databaseCount receives the total and fileCount restarts at
                                    // 0; a zero total also finishes the dialog here.
                                    databaseCount.setText(String.valueOf(count));
                                    fileCount.setText("0");
                                    if (count == 0) {
                                        bar.setVisibility(View.INVISIBLE);
                                        fileCountView.setText("0/0");
                                        fileNameView.setText("N/A");

                                        progressBar.setProgress(100);
                                        dialog.setCancelable(true);

                                        progressIcon.setVisibility(View.VISIBLE);
                                        progressIcon.animator.start();
                                    }
                                }
                            });

                            // The thread stops after posting the count, so copyFolder is never
                            // called for an empty folder.
                            if (count == 0) {
                                return;
                            }
                            String source = path;

                            // The destination is the gpx folder name under an app-named folder in
                            // Download on the external root. activity.getString is used because
                            // the fragment's own getString needs the fragment to still be
                            // attached.
                            String dest = CheckUtils.getExternalRoot() + "Download" + File.separator +
                                    "luo.speedometergpspro.huawei" + File.separator + activity.getString(R.string.gpx_folder);

                            CheckUtils.copyFolder(source, dest, new CheckUtils.Callback() {
                                @Override
                                public void onProgress(int count, int total, String fileName) {

                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The first file hides the spinner that ran while the
                                            // files were being counted.
                                            if (count == 1) {
                                                bar.setVisibility(View.INVISIBLE);
                                            }
                                            fileCountView.setText(count + "/" + total);
                                            fileNameView.setText(fileName);

                                            fileCount.setText(String.valueOf(count));
                                            // Integer percent: file 3 of 8 gives 300/8 = 37, and
                                            // the last file gives exactly 100.
                                            progressBar.setProgress((count * 100 / total));

                                            // Reaching the total marks the copy as done: the
                                            // dialog becomes cancelable and the hook icon plays.
                                            if (count == total) {
                                                dialog.setCancelable(true);
                                                progressIcon.setVisibility(View.VISIBLE);
                                                progressIcon.animator.start();
                                            }
                                        }
                                    });

                                }
                            });
                        }
                    });

                    thread.start();
                }
            }
        });

        return view;
    }

}
