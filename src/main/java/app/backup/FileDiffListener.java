/*
 * Continues a backup once the names already stored remotely are known. Those names are removed
 * from parent.files, and if any remain the uploads start at index 0 into parent.folderIds with a
 * TransferListener that counts results. With nothing left it shows that no file needs backup and
 * closes the dialog; a null list is treated as a network failure.
 */
package app.backup;

import android.view.View;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;

import java.util.List;

import shared.ui.ToastUtil;
import luo.speedometergpspro.huawei.R;

public class FileDiffListener implements OnSuccessListener {

    public final BackupRequest parent;

    public FileDiffListener(BackupRequest parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(Object o) {
        List files = (List) o;
        if (files != null) {

            // Changes parent.files in place: with 8 local names of which 6 are listed remotely, 2
            // are left to upload.
            this.parent.files.removeAll(files);

            final int fileSize = this.parent.files.size();
            if (fileSize != 0) {
                this.parent.outer.inner.fragment.fileCountView.setText("0/" + fileSize);
                this.parent.outer.countView.setText(fileSize + "");

                // Shared one-element counters, handed to TransferListener by reference.
                final int[] successCount = {0};
                final int[] failureCount = {0};

                BackupDriveFragment.uploadFilesAt(this.parent.outer.inner.fragment, this.parent.outer.inner.fragment.getContext(), this.parent.client,
                        this.parent.files, 0, this.parent.folderIds, new TransferListener(this, successCount, failureCount, fileSize));

            } else {
                this.parent.outer.inner.fragment.fileCountView.setText(R.string.no_file_need_to_backup);
                this.parent.outer.dialog.setCancelable(true);
                this.parent.outer.progressLayout.setVisibility(View.GONE);
                this.parent.outer.dialog.dismiss();
                this.parent.outer.inner.fragment.progressIcon.setVisibility(View.VISIBLE);
                this.parent.outer.inner.fragment.progressIcon.animator.start();
            }
        } else {
            this.parent.outer.dialog.setCancelable(true);
            this.parent.outer.dialog.dismiss();
            ToastUtil.showToast(this.parent.outer.inner.fragment.getContext(), "0:Check network : queryFiles", Toast.LENGTH_LONG);
        }
    }
}
