/*
 * Edits the description in a multi-line text box; only OK copies the text into the track and saves
 * its description column, so Cancel changes nothing.
 */
package app.backup;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import app.trackdetail.TrackBean;
import luo.speedometergpspro.huawei.R;

/**
 * Edits a track's description.
 */
public class DescriptionDialog extends TrackFieldDialog {
    /**
     * Kept as a field so the OK handler can read what was typed; a new box is made each time the
     * dialog is built.
     */
    public EditText input;

    public DescriptionDialog(TrackBean trackBean) {
        super(trackBean);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        input = new EditText(requireContext());
        input.setMinLines(3);
        input.setText(trackBean.description);
        return new AlertDialog.Builder(requireContext()).setTitle(R.string.description).setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    trackBean.description = input.getText().toString();
                    save("description", trackBean.description);
                })
                .setNegativeButton(android.R.string.cancel, null).create();
    }
}
