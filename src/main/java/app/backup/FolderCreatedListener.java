/*
 * After the remote folder is created, adds its id to folderIds and uploads every file in
 * parent.files from index 0 with a FolderTransferListener; a null id closes the dialog and shows a
 * toast.
 */
package app.backup;

import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;

import shared.ui.ToastUtil;

public class FolderCreatedListener implements OnSuccessListener {

    public final BackupRequest parent;

    public FolderCreatedListener(BackupRequest parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(Object o) {
        String folderId = (String) o;
        if (folderId != null) {
            this.parent.folderIds.add(folderId); //target folder for the upload
            // No remote comparison happens here, so the count is the whole list; 12 files show
            // 0/12.
            final int totalCount = this.parent.files.size();
            this.parent.outer.countView.setText(totalCount + "");
            this.parent.outer.inner.fragment.fileCountView.setText("0/" + totalCount);

            final int[] successCount = {0};
            final int[] failureCount = {0};

            BackupDriveFragment.uploadFilesAt(this.parent.outer.inner.fragment, this.parent.outer.inner.fragment.getContext(), this.parent.client,
                    this.parent.files, 0, this.parent.folderIds, new FolderTransferListener(this, successCount, failureCount, totalCount));

        } else {
            this.parent.outer.dialog.setCancelable(true);
            this.parent.outer.dialog.dismiss();
            ToastUtil.showToast(this.parent.outer.inner.fragment.getContext(), "0:Check network : createFolder", Toast.LENGTH_LONG);
        }
    }
}
