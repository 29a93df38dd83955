package app.backup;

import android.app.Dialog;
import android.content.ContentValues;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.trackdetail.TrackBean;
import app.trackdetail.TrackDao;
import app.trackdetail.TrackDatabase;

/**
 * An edit dialog of one field of a track: the choice is kept in the TrackBean, saved to the
 * track row, and the detail page shows it.
 */
public abstract class TrackFieldDialog extends DialogFragment {
    public static final String TAG = "TrackFieldDialog";
    public TrackBean trackBean;

    public TrackFieldDialog(TrackBean trackBean) {
        this.trackBean = trackBean;
    }

    @NonNull
    @Override
    public abstract Dialog onCreateDialog(Bundle savedInstanceState);

    /** Saves column = value for the track and refreshes the page. */
    public void save(String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        new TrackDao().updateTrack(TrackDatabase.getInstance().openDatabase(TAG), trackBean.id + "", values);
        TrackDatabase.getInstance().closeDatabase(TAG);
        Fragment page = getParentFragment();
        if (page instanceof TrackInfoFragment && ((TrackInfoFragment) page).adapter != null)
            ((TrackInfoFragment) page).adapter.notifyDataSetChanged();
    }
}
