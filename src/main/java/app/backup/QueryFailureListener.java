/*
 * When the remote file query of a backup fails, makes the progress dialog cancelable, dismisses it
 * and shows a long toast; no upload is started.
 */
package app.backup;

import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;

import shared.ui.ToastUtil;

public class QueryFailureListener implements OnFailureListener {

    public final BackupRequest parent;

    public QueryFailureListener(BackupRequest parent) {
        this.parent = parent;
    }

    @Override
    public void onFailure(Exception e) {
        this.parent.outer.dialog.setCancelable(true);
        this.parent.outer.dialog.dismiss();
        ToastUtil.showToast(this.parent.outer.inner.fragment.getContext(), "3:queryFiles files failed", Toast.LENGTH_LONG);
    }
}
