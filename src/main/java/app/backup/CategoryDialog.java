/*
 * Shows the category names from R.array.categories as a single-choice list; a tap stores that name
 * in the track's vehicle field, saves the column and closes the list, while Cancel leaves the
 * track unchanged.
 */
package app.backup;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import app.trackdetail.TrackBean;
import luo.speedometergpspro.huawei.R;

/**
 * Picks a track's category, kept in its vehicle column.
 */
public class CategoryDialog extends TrackFieldDialog {

    public CategoryDialog(TrackBean trackBean) {
        super(trackBean);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String[] categories = getResources().getStringArray(R.array.categories);
        // indexOf gives -1 when the stored vehicle is null or not one of the names, so no item
        // starts checked.
        int checked = java.util.Arrays.asList(categories).indexOf(trackBean.vehicle);
        return new AlertDialog.Builder(requireContext()).setTitle(R.string.track_category)
                .setSingleChoiceItems(categories, checked, (dialog, which) -> {
                    trackBean.vehicle = categories[which];
                    save("vehicle", trackBean.vehicle);
                    dialog.dismiss();
                })
                .setNegativeButton(android.R.string.cancel, null).create();
    }
}
