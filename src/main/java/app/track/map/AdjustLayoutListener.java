package app.track.map;

import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.CameraUpdateFactory;

/**
 * One-shot: on the first layout pass after the chart's height changed, removes itself and fits
 * the camera to the route (once the map and the route are there).
 */
public class AdjustLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final RouteMapFragment2 fragment;
    public final View view;

    public AdjustLayoutListener(RouteMapFragment2 fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        if (fragment.googleMap != null && fragment.trackBounds != null)
            fragment.googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(fragment.trackBounds, 0));
    }
}
