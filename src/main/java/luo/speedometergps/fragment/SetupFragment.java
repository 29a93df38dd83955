package luo.speedometergps.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.backup.DistanceIntervalDialog;
import app.backup.MapProviderDialog;
import core.data.AppConfig;
import luo.app.App;
import luo.speedometergpspro.huawei.R;

/**
 * The setup screen: the map provider and the distance interval; a tap on either opens its dialog,
 * which stores the choice and tells this fragment.
 */
public class SetupFragment extends Fragment {
    public TextView mapProviderView, distanceIntervalView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setup, container, false);
        mapProviderView = view.findViewById(R.id.tv_map_provider);
        distanceIntervalView = view.findViewById(R.id.tv_distance_interval);
        view.findViewById(R.id.setup_map_provider).setOnClickListener(
                v -> new MapProviderDialog(this).show(getChildFragmentManager(), "MapProviderDialog"));
        view.findViewById(R.id.setup_distance_interval).setOnClickListener(
                v -> new DistanceIntervalDialog(this).show(getChildFragmentManager(), "DistanceIntervalDialog"));
        AppConfig config = App.instance.getAppConfig();
        setMapProvider(config.mapProvider);
        setDistanceInterval(config.distanceInterval);
        return view;
    }

    public void setMapProvider(int provider) {
        mapProviderView.setText(getResources().getStringArray(R.array.map_providers)[provider]);
    }

    /** -1 is the default interval. */
    public void setDistanceInterval(int meters) {
        distanceIntervalView.setText(meters < 0 ? getString(R.string.distance_default) : meters + " m");
    }
}
