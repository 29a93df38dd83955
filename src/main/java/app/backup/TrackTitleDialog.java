/*
 * Edits the title in a single-line text box; only OK copies the text into the track and saves its
 * title column, and Cancel leaves both unchanged.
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
 * Edits a track's title.
 */
public class TrackTitleDialog extends TrackFieldDialog {
    public EditText input;

    public TrackTitleDialog(TrackBean trackBean) {
        super(trackBean);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        input = new EditText(requireContext());
        // One line only, so Enter cannot put a line break into the title.
        input.setSingleLine(true);
        input.setText(trackBean.title);
        return new AlertDialog.Builder(requireContext()).setTitle(R.string.track_title).setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Nothing checks the text, so an empty box is saved as an empty title.
                    trackBean.title = input.getText().toString();
                    save("title", trackBean.title);
                })
                .setNegativeButton(android.R.string.cancel, null).create();
    }
}
