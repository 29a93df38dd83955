package luo.speedometergps;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.route.map.RouteMapFragment;
import app.track.map.RouteMapFragment2;
import luo.speedometergpspro.huawei.R;
import shared.ui.ToastUtil;

/**
 * A track's route: shows the route fragment of the chosen map provider with the track's id.
 */
public class RouteActivity extends AppCompatActivity {
    public Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);
        setTitle(getIntent().getStringExtra("track_title"));
        if (savedInstanceState == null) {
            // provider 1 is the Baidu map; 0 (the default) the Google map
            fragment = ToastUtil.getMapProvider(this) == 1 ? new RouteMapFragment() : new RouteMapFragment2();
            Bundle args = new Bundle();
            args.putInt("track_id", getIntent().getIntExtra("track_id", 0));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.route_container, fragment).commitNow();
        }
    }
}
