/*
 * Bottom sheet that confirms deleting the track shown in the ViewPager. OK hides the sheet and
 * shows a spinner that cannot be cancelled. A worker thread then deletes the track's GPX file,
 * whose path is built from its start time, and the track's rows in the track and share_uuid
 * tables. Back on the UI thread it drops the track from the adapter and finishes the activity once
 * the list is empty. onStart makes the sheet wrap its content and keeps the behavior that onClick
 * uses to hide it.
 */
package app.backup;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.gyf.immersionbar.ImmersionBar;

import java.io.File;

import app.trackdetail.TrackAdapter;
import app.trackdetail.TrackBean;
import app.trackdetail.TrackDatabase;
import app.util.CheckUtils;
import app.common.ClickGuard;
import luo.speedometergpspro.huawei.R;

public class DeleteTrackDialog extends BottomSheetDialogFragment
        implements View.OnClickListener {

    /**
     * Also the key given to openDatabase and closeDatabase, so both calls in the worker thread use
     * the same one.
     */
    public static final String TAG = DeleteTrackDialog.class.getSimpleName();
    public ViewPager pager;
    public BottomSheetBehavior behavior;

    /**
     * The pager's current item and its adapter pick the track to delete; onClick casts the
     * adapter, so it must be a TrackAdapter.
     */
    public DeleteTrackDialog(ViewPager pager) {
        this.pager = pager;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_delete_trackinfo, container, false);
        Button btBack = view.findViewById(R.id.bt_dialog_ok);
        Button btDialogCancel = view.findViewById(R.id.bt_dialog_cancel);

        btBack.setOnClickListener(this);
        btDialogCancel.setOnClickListener(this);
        return view;
    }

    /**
     * The stored behavior comes from the dialog's design_bottom_sheet container, whose height is
     * set here to wrap its content.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            ImmersionBar.with(getActivity(), dialog)
                    .statusBarDarkFont(true)
                    .init();
            final View view = dialog.findViewById(R.id.design_bottom_sheet);
            final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            behavior = BottomSheetBehavior.from(view);
        }

        final View content = this.getView();
        // Posted so it runs after layout, when getMeasuredHeight is known; a peek height equal to
        // the content height lets the collapsed sheet show all of it.
        content.post(new Runnable() {
            @Override
            public void run() {
                final View v = (View) content.getParent();
                final CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) v.getLayoutParams();
                final BottomSheetBehavior behavior = (BottomSheetBehavior) params.getBehavior();
                behavior.setPeekHeight(content.getMeasuredHeight());
                v.setBackgroundColor(Color.WHITE);
            }
        });
    }

    @Override
    public void onClick(View v) {

        // ClickGuard filters rapid repeat taps per view id; a filtered tap does nothing at all,
        // not even hide the sheet.
        if (!ClickGuard.isFastClick(v.getId())) {
            boolean is_closeDialog = false;
            switch (v.getId()) {
                case R.id.bt_dialog_cancel:
                    is_closeDialog = true;
                    break;
            }
            // Both buttons hide the sheet first; cancel stops here, OK goes on to the deletion.
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            if (is_closeDialog) return;
            // Hiding the sheet dismisses this fragment, so the thread below reaches the activity
            // through this reference taken now, not through getContext() or getActivity().
            final FragmentActivity activity = getActivity();

            // Not cancelable, so the user cannot leave while the thread runs; only the UI-thread
            // block at the end dismisses it.
            final ProgressDialog progressDialog = new ProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();

            new Thread(new Runnable() {
                public void run() {

                    // The position read here is reused on the UI thread to remove the same entry,
                    // so both steps are keyed by this one value.
                    final int currentPosition = pager.getCurrentItem();
                    final TrackAdapter adapter = (TrackAdapter) pager.getAdapter();
                    final TrackBean tb = adapter.trackList.get(currentPosition);

                    TrackDatabase database = TrackDatabase.getInstance();
                    SQLiteDatabase db = database.openDatabase(TAG);

                    // The id becomes a string because SQLiteDatabase.delete takes its where
                    // arguments as strings.
                    String id = tb.id + "";
                    String date = tb.startTime;
                    String year, month;
                    // tb.startTime must have at least 7 characters. Characters 0-3 and 5-6 become
                    // two folder levels under the GPX folder.
                    year = date.substring(0, 4);
                    month = date.substring(5, 7);
                    String sub = activity.getString(R.string.app_folder) + File.separator;
                    String addr = sub + activity.getString(R.string.gpx_folder) + File.separator + year + File.separator + month + File.separator;

                    // The file name comes from the start time with spaces turned into underscores
                    // and colons into hyphens, so "a b:c" gives "a_b-c"; ".gpx" is added below.
                    String fName = date.replace(" ", "_").replace(":", "-");

                    // Full path is storage root, app folder, GPX folder, year, month, then the
                    // name with ".gpx", each folder followed by File.separator.
                    String filePath = CheckUtils.getStorageRoot(activity) + addr + fName + ".gpx";
                    // A missing file only prints a message; the database rows are deleted either
                    // way.
                    if (CheckUtils.exists(filePath)) {
                        File file = new File(CheckUtils.getStorageRoot(activity) + addr + fName + ".gpx");
                        if (file.exists()) {
                            file.delete();
                        }
                        System.out.println(fName + ".gpx" + "deleted");
                    } else {
                        System.out.println("No such file!");
                    }
                    // Removes the track row by _id and its share_uuid rows by track_id, both with
                    // the same id, then closes the database under TAG.
                    db.delete("track", "_id=?", new String[]{id});
                    db.delete("share_uuid", "track_id=?", new String[]{id});
                    TrackDatabase.getInstance().closeDatabase(TAG);

                    // Adapter changes must run on the UI thread: the spinner is dismissed, the
                    // entry at the captured position removed, the pager refreshed, and the
                    // activity finished when no tracks remain.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            adapter.trackList.remove(currentPosition);
                            adapter.notifyDataSetChanged();
                            if (adapter.getCount() == 0)
                                activity.finish();
                        }
                    });
                }
            }).start();
        }
    }

}
