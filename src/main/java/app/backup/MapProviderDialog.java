/*
 * Bottom sheet that picks the map provider, storing code 0, 1 or 2 in the app config and in the
 * SetupFragment, then hiding the sheet. Code 0 is kept only when Google Play services report
 * SUCCESS. Otherwise code 1 is stored and, for an error the user can resolve, the services' own
 * error dialog is shown. onStart wraps the sheet to its content and keeps the behavior onClick
 * uses.
 */
package app.backup;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.gyf.immersionbar.ImmersionBar;

import app.common.ClickGuard;
import luo.app.App;
import luo.speedometergps.fragment.SetupFragment;
import luo.speedometergpspro.huawei.R;

public class MapProviderDialog extends BottomSheetDialogFragment
        implements View.OnClickListener {

    /**
     * Must be a SetupFragment, since onClick casts it for each map button.
     */
    public Fragment fragment;
    public BottomSheetBehavior behavior;

    public MapProviderDialog(Fragment fragment) {
        this.fragment = fragment;
    }

    /** Used when the system recreates the sheet; onCreate then takes the SetupFragment showing it. */
    public MapProviderDialog() {
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getParentFragment is non-null only when the sheet was shown through a fragment's child
        // fragment manager.
        if (fragment == null) {
            fragment = getParentFragment();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_setup_map_provider, container, false);
        ImageButton ibGoogleMap = view.findViewById(R.id.ib_google_map);
        ImageButton ibBaiduMap = view.findViewById(R.id.ib_baidu_map);
        ImageButton ibHuaweiMap = view.findViewById(R.id.ib_huawei_map);
        Button btDialogCancel = view.findViewById(R.id.bt_dialog_cancel);

        ibGoogleMap.setOnClickListener(this);
        ibBaiduMap.setOnClickListener(this);
        ibHuaweiMap.setOnClickListener(this);
        btDialogCancel.setOnClickListener(this);

        // Below KitKat the third map button is hidden, so code 2 cannot be chosen there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            ibHuaweiMap.setVisibility(View.GONE);
        }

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
        // Runs after layout so the measured height is known; using it as peek height shows the
        // whole sheet when collapsed.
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
        // Taps that ClickGuard marks as too fast for this view id are ignored, and the sheet stays
        // open.
        if (!ClickGuard.isFastClick(v.getId())) {
            switch (v.getId()) {
                case R.id.ib_google_map:
                    // Play services are checked on each tap, so the stored code follows the
                    // device's state at that moment.
                    int status = GoogleApiAvailability.getInstance()
                            .isGooglePlayServicesAvailable(getContext());

                    if (status == ConnectionResult.SUCCESS) {
                        App.instance.getAppConfig().setMapProvider(0);
                        ((SetupFragment) fragment).setMapProvider(0);
                    } else {
                        // Fallback: code 1 is stored in place of 0 for any status other than
                        // SUCCESS.
                        App.instance.getAppConfig().setMapProvider(1);
                        ((SetupFragment) fragment).setMapProvider(1);
                        boolean isUserResolvableError = GoogleApiAvailability.getInstance()
                                .isUserResolvableError(status);
                        if (isUserResolvableError) {
                            // Play services' own dialog for this status, opened with request code
                            // 200 and only for resolvable errors.
                            Dialog dialog = GoogleApiAvailability.getInstance()
                                    .getErrorDialog(getActivity(), status, 200);
                            dialog.show();
                        }
                    }
                    break;
                case R.id.ib_baidu_map:
                    App.instance.getAppConfig().setMapProvider(1);
                    ((SetupFragment) fragment).setMapProvider(1);
                    break;
                case R.id.ib_huawei_map:
                    App.instance.getAppConfig().setMapProvider(2);
                    ((SetupFragment) fragment).setMapProvider(2);
                    break;
            }
            // Every accepted tap, cancel included, hides the sheet; cancel stores nothing.
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

}
