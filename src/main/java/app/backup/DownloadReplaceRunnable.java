/*
 * Passes state.path and the folder path held by state.owner.holder to TrackLoader.download, then
 * deletes the file at state.path when the download completes. The dialog, bars, views and activity
 * are all reached through state.owner.holder.runnable and its clickListener's fragment, so those
 * links must stay set for the whole download. Each callback hands its view work to the UI thread
 * through that activity.
 */
package app.backup;

import android.view.View;

import java.io.File;

import app.util.CheckUtils;
import app.trackdetail.TrackLoader;

public class DownloadReplaceRunnable implements Runnable {
    public final BackupProgress state;

    public DownloadReplaceRunnable(BackupProgress state) {
        this.state = state;
    }

    @Override
    public void run() {
        TrackLoader.download(state.path,
                state.owner.holder.folderPath,
                new TrackLoader.Callback() {

                    @Override
                    public void onComplete(int success, int failed) {
                        // The file at state.path is deleted whatever the success and failed counts
                        // are, and before the UI update is posted.
                        CheckUtils.deleteFile(new File(state.path));
                        state.owner.holder.runnable.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                state.owner.holder.runnable.progressBar.setVisibility(View.INVISIBLE);
                                state.owner.holder.runnable.dialog.setCancelable(true);
                                state.owner.holder.runnable.clickListener.fragment.progressIcon.setVisibility(View.VISIBLE);
                                state.owner.holder.runnable.clickListener.fragment.progressIcon.animator.start();
                            }
                        });
                    }

                    @Override
                    public void onTotal(int total) {
                        state.owner.holder.runnable.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                state.owner.holder.runnable.progressBar.setVisibility(View.INVISIBLE);
                                // Shows 0 of total in the fragment's status line.
                                state.owner.holder.runnable.clickListener.fragment.fileCountView.setText("0/" + total);
                            }
                        });
                    }

                    @Override
                    public void onProgress(final String name, final int total, final int index) {
                        state.owner.holder.runnable.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                state.owner.holder.runnable.clickListener.fragment.fileNameView.setText(name);
                                state.owner.holder.runnable.clickListener.fragment.fileCountView.setText(index + "/" + total);
                                state.owner.holder.runnable.databaseView.setText("" + index);
                                // Percent is index * 100 / total in integer math, so index 1 of 4
                                // gives 25; this needs a nonzero total.
                                state.owner.holder.runnable.percentBar.setProgress(index * 100 / total);
                            }
                        });
                    }

                    @Override
                    public void onStateChanged(final int state1, int message) {
                        state.owner.holder.runnable.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                state.owner.holder.runnable.progressBar.setVisibility(View.VISIBLE);
                                if (state1 == 0) {
                                    state.owner.holder.runnable.percentBar.setProgress(100);
                                }
                            }
                        });
                    }

                    @Override
                    public void onShow() {
                        state.owner.holder.runnable.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                state.owner.holder.runnable.progressBar.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
    }
}
