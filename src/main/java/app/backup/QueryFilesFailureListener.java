/*
 * Ends a restore when listing backup files in the Drive folder fails. The dialog is made
 * cancelable and dismissed, and a toast is shown through the runnable reached from the success
 * listener.
 */
package app.backup;

import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;

import shared.ui.ToastUtil;

public class QueryFilesFailureListener implements OnFailureListener {
    public final QueryFoldersSuccessListener task;

    public QueryFilesFailureListener(QueryFoldersSuccessListener task) {
        this.task = task;
    }

    @Override
    public void onFailure(Exception e) {
        task.runnable.dialog.setCancelable(true);
        task.runnable.dialog.dismiss();
        ToastUtil.showToast(task.runnable.activity,
            "3:queryFiles files failed", Toast.LENGTH_LONG);
    }
}
