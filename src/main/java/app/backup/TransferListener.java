/*
 * Collects upload results for a backup started from FileDiffListener. Successes and failures go
 * into the shared one-element counters, and each step updates the count text, file name and
 * progress bar. onCompleted re-enables cancelling, hides the progress layout and starts the icon
 * animation.
 */
package app.backup;

import android.view.View;

public class TransferListener implements BackupDriveFragment.BackupListener {

    public final FileDiffListener parent;
    public final int[] successCounts;
    public final int[] failCounts;
    public final int total;

    public TransferListener(FileDiffListener parent, int[] successCounts,
                     int[] failCounts,
                     int total) {
        this.parent = parent;
        this.successCounts = successCounts;
        this.failCounts = failCounts;
        this.total = total;
    }

    @Override
    public void onFileBackedUp(int index, String file) {
        successCounts[0]++;
        this.parent.parent.outer.progressText.setText(successCounts[0] + "");
    }

    @Override
    public void onFileFailed(int index, String file) {
        failCounts[0]++;
    }

    @Override
    public void onCompleted() {
        this.parent.parent.outer.dialog.setCancelable(true);
        this.parent.parent.outer.progressLayout.setVisibility(View.GONE);
        this.parent.parent.outer.inner.fragment.progressIcon.setVisibility(View.VISIBLE);
        this.parent.parent.outer.inner.fragment.progressIcon.animator.start();
    }

    @Override
    public void onFileProgress(int index, String path) {
        // The index is zero-based: with total 4, index 0 shows 1/4 and 25 percent, and index 3
        // shows 4/4 and 100.
        index += 1;
        this.parent.parent.outer.inner.fragment.fileCountView.setText(index + "/" + total);
        this.parent.parent.outer.inner.fragment.fileNameView.setText(path);
        this.parent.parent.outer.progressBar.setProgress(index * 100 / total);
    }
}
