/*
 * Runs a TrackLoader download for a folder path and file name and mirrors its callbacks onto a
 * restore dialog and the fragment's status views. Each callback posts its view work to the UI
 * thread through the activity taken when the task was built, so run can execute on any thread. The
 * callbacks expect the fragment's status views to be bound already.
 */
package app.backup;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.daimajia.numberprogressbar.NumberProgressBar;

import app.trackdetail.TrackLoader;

public class DownloadFileTask implements Runnable {
    public final RestoreFragment fragment;
    public final String folderPath;
    public final String fileName;
    public final ProgressBar progressBar;
    public final TextView countView;
    public final TextView nameView;
    public final NumberProgressBar percentBar;
    public final AlertDialog dialog;
    // Taken on the UI thread when the folder is chosen: getActivity() is null once the user has
    // left the screen.
    public final FragmentActivity activity;

    /**
     * The activity is read from the fragment right here, so the task must be built while the
     * fragment is attached; pb1 becomes progressBar.
     */
    public DownloadFileTask(RestoreFragment fragment, String folderPath, String fileName, ProgressBar pb1, TextView countView,
                            TextView nameView, NumberProgressBar percentBar, AlertDialog dialog) {
        this.folderPath = folderPath;
        this.fragment = fragment;
        this.fileName = fileName;
        this.progressBar = pb1;
        this.countView = countView;
        this.nameView = nameView;
        this.percentBar = percentBar;
        this.dialog = dialog;
        this.activity = fragment.getActivity();
    }

    @Override
    public void run() {
        TrackLoader.download(folderPath, fileName,
                new TrackLoader.Callback() {

                    @Override
                    public void onComplete(int success, int failed) {
                        // Completion hides the spinner, lets the user close the dialog and plays
                        // the hook icon; the success and failed counts are not displayed.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.INVISIBLE);
                                dialog.setCancelable(true);
                                fragment.progressIcon.setVisibility(View.VISIBLE);
                                fragment.progressIcon.animator.start();
                            }
                        });
                    }

                    @Override
                    public void onTotal(int total) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.INVISIBLE);
                                // The reported total resets the status line to 0 of total and
                                // shows the total in the dialog's count view.
                                fragment.fileCountView.setText("0/" + total);
                                countView.setText("" + total);
                            }
                        });
                    }

                    @Override
                    public void onProgress(final String name, final int total, final int index) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fragment.fileNameView.setText(name);
                                fragment.fileCountView.setText(index + "/" + total);
                                nameView.setText("" + index);
                                // Percent is index * 100 / total with integer division, so index 3
                                // of 12 gives 25; this needs a nonzero total.
                                percentBar.setProgress(index * 100 / total);
                            }
                        });
                    }

                    @Override
                    public void onStateChanged(final int state, int message) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.VISIBLE);
                                // A state of 0 fills the bar to 100; every state change shows the
                                // spinner.
                                if (state == 0) {
                                    percentBar.setProgress(100);
                                }
                            }
                        });
                    }

                    @Override
                    public void onShow() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
    }
}
