/*
 * Bottom sheet that sets the distance interval. Each value button passes one number both to the
 * SetupFragment held in fragment and to the app config, so the screen and the stored setting
 * match, then hides the sheet. onStart wraps the sheet to its content and keeps the behavior that
 * onClick uses to hide it.
 */
package app.backup;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.gyf.immersionbar.ImmersionBar;

import app.common.ClickGuard;
import luo.app.App;
import luo.speedometergps.fragment.SetupFragment;
import luo.speedometergpspro.huawei.R;

public class DistanceIntervalDialog extends BottomSheetDialogFragment
        implements View.OnClickListener {

    /**
     * Must be a SetupFragment, since onClick casts it on every value button.
     */
    public Fragment fragment;
    public BottomSheetBehavior behavior;

    /**
     * Keeps the fragment that receives the chosen value; the no-argument path fills it in onCreate
     * instead.
     */
    public DistanceIntervalDialog(Fragment fragment) {
        this.fragment = fragment;
    }

    /** Used when the system recreates the sheet; onCreate then takes the SetupFragment showing it. */
    public DistanceIntervalDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getParentFragment is non-null only when the sheet was shown through a fragment's child
        // fragment manager.
        if (fragment == null) {
            fragment = getParentFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the landscape layout; every button in it, cancel included, reports to onClick.
        View view = inflater.inflate(R.layout.fragment_dialog_setup_distance_interval_landscape, container, false);

        Button btDistanceDefault = view.findViewById(R.id.distance_default);
        Button btDistance0 = view.findViewById(R.id.d0);
        Button btDistance1 = view.findViewById(R.id.d1);
        Button btDistance2 = view.findViewById(R.id.d2);
        Button btDistance3 = view.findViewById(R.id.d3);
        Button btDistance4 = view.findViewById(R.id.d4);
        Button btDialogCancel = view.findViewById(R.id.bt_dialog_cancel);

        btDistanceDefault.setOnClickListener(this);
        btDistance0.setOnClickListener(this);
        btDistance1.setOnClickListener(this);
        btDistance2.setOnClickListener(this);
        btDistance3.setOnClickListener(this);
        btDistance4.setOnClickListener(this);
        btDialogCancel.setOnClickListener(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // The stored behavior comes from the dialog's design_bottom_sheet container, set here to
        // wrap its content.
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
        // Posted so it runs after layout, when the measured height is known; that height as peek
        // height shows the whole sheet when collapsed.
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
        // Taps that ClickGuard marks as too fast for this view id are dropped without hiding the
        // sheet.
        if (!ClickGuard.isFastClick(v.getId())) {
            switch (v.getId()) {

                // Mapping: distance_default gives -1, d0 gives 0, d1 gives 5, d2 gives 10, d3
                // gives 20 and d4 gives 50; cancel matches no case and changes nothing.
                case R.id.distance_default:
                    ((SetupFragment) fragment).setDistanceInterval(-1);
                    App.instance.getAppConfig().setDistanceInterval(-1);
                    break;
                case R.id.d0:
                    ((SetupFragment) fragment).setDistanceInterval(0);
                    App.instance.getAppConfig().setDistanceInterval(0);
                    break;
                case R.id.d1:
                    ((SetupFragment) fragment).setDistanceInterval(5);
                    App.instance.getAppConfig().setDistanceInterval(5);
                    break;
                case R.id.d2:
                    ((SetupFragment) fragment).setDistanceInterval(10);
                    App.instance.getAppConfig().setDistanceInterval(10);
                    break;
                case R.id.d3:
                    ((SetupFragment) fragment).setDistanceInterval(20);
                    App.instance.getAppConfig().setDistanceInterval(20);
                    break;
                case R.id.d4:
                    ((SetupFragment) fragment).setDistanceInterval(50);
                    App.instance.getAppConfig().setDistanceInterval(50);
                    break;
            }
            // Every accepted tap, cancel included, hides the sheet.
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }
}
