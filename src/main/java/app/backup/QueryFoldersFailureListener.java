/*
 * Ends a restore when the Drive folder lookup fails. The dialog is made cancelable and dismissed,
 * and a toast is shown through the activity the runnable captured, not through the fragment.
 */
package app.backup;

import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

import shared.ui.ToastUtil;

public class QueryFoldersFailureListener implements OnFailureListener {
    public final QueryBackupRunnable runnable;

    public QueryFoldersFailureListener(QueryBackupRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onFailure(
            @NonNull
                    Exception e
    ) {
        runnable.dialog.setCancelable(true);
        runnable.dialog.dismiss();
        ToastUtil.showToast(runnable.activity,
            "1:Search App folder failed", Toast.LENGTH_LONG);
    }
}
