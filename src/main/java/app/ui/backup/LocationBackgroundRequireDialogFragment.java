/*
 * Shows a message explaining the need for background location, with OK and Cancel buttons. OK
 * hands off to the Callback, and Cancel only dismisses the dialog.
 */
package app.ui.backup;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import luo.speedometergpspro.huawei.R;

/**
 * Explains why the background mode needs the background location permission; its positive button
 * calls Callback.onConfirm, which asks for it.
 */
public class LocationBackgroundRequireDialogFragment extends DialogFragment {
    public Callback callback;

    /**
     * The framework recreates a dialog fragment through this empty constructor, so after
     * recreation callback stays null until it is set again.
     */
    public LocationBackgroundRequireDialogFragment() {
    }

    public LocationBackgroundRequireDialogFragment(Callback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.background_location_reason)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // A recreated dialog has no callback, so OK then only closes it.
                    if (callback != null)
                        callback.onConfirm();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public interface Callback {
        void onConfirm();
    }
}
