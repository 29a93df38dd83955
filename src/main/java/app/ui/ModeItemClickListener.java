/*
 * Handles a tap on a row of a mode-choice dialog in MainActivity: the dialog is dismissed first,
 * then the row position decides what happens. Row 0 proceeds in the app. Row 1 starts
 * FloatWindowService before proceeding when overlay permission is held. Row 2 leaves the activity,
 * starting the floating window first if it is enabled and permitted. Missing overlay permission
 * leads to requestOverlayPermission instead, and other positions do nothing.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;

import androidx.core.app.ActivityCompat;

import app.floating.permission.FloatPermissionManager;
import app.ui.backup.LocationBackgroundRequireDialogFragment;
import shared.ui.ToastUtil;

import luo.floatingwindow.FloatWindowService;
import luo.speedometergps.MainActivity;

public class ModeItemClickListener implements AdapterView.OnItemClickListener {
    public final MainActivity activity;
    public final AlertDialog dialog;

    public ModeItemClickListener(MainActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dialog.dismiss();
        switch (position) {
            case 0:
                MainActivity.proceed(activity);
                break;
            case 1:
                if (FloatPermissionManager.getInstance().checkPermission(activity)) {
                    FloatWindowService.start(activity, true);
                    MainActivity.proceed(activity);
                } else {
                    MainActivity.requestOverlayPermission(activity);
                }
                break;
            case 2:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // On Android Q and up, a denied background-location permission stops row 2
                    // here. An explanation dialog is shown and its confirm asks for the
                    // permissions with request code 1; this tap neither starts the floating window
                    // nor finishes the activity.
                    if (activity.permissionHelper.getDeniedPermissions(MainActivity.BACKGROUND_LOCATION_PERMISSIONS).length > 0) {
                        new LocationBackgroundRequireDialogFragment(
                                new LocationBackgroundRequireDialogFragment.Callback() {
                                    @Override
                                    public void onConfirm() {
                                        ActivityCompat.requestPermissions((Activity) activity.permissionHelper.context,
                                                MainActivity.BACKGROUND_LOCATION_PERMISSIONS, 1);
                                    }
                                }
                        ).showNow(activity.getSupportFragmentManager(), "LocationBackgroundRequireDialogFragment");
                        return;
                    }
                }

                // When ToastUtil.isFloatWindowEnabled is false, the activity just finishes without
                // starting the service.
                if (ToastUtil.isFloatWindowEnabled(activity)) {
                    if (FloatPermissionManager.getInstance().checkPermission(activity)) {
                        FloatWindowService.start(activity, true);
                        activity.finish();
                    } else {
                        MainActivity.requestOverlayPermission(activity);
                    }
                } else {
                    activity.finish();
                }
                break;
            default:
                break;
        }
    }
}
