// Stand-in for the Google Maps SDK (it needs Google Play services, which these machines lack):
// only the members this app calls.
// It keeps the markers, polylines, camera and the shown info window; SupportMapFragment's view
// draws them plainly.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0, MAP_TYPE_NORMAL = 1, MAP_TYPE_SATELLITE = 2, MAP_TYPE_TERRAIN = 3, MAP_TYPE_HYBRID = 4;

    public final SupportMapFragment.MapCanvas view;
    public final List<Marker> markers = new ArrayList<>();
    public final List<Polyline> polylines = new ArrayList<>();
    public final UiSettings uiSettings = new UiSettings();
    public int mapType = MAP_TYPE_NORMAL;
    public int[] padding = {0, 0, 0, 0};
    public InfoWindowAdapter infoWindowAdapter;
    public OnMarkerClickListener markerClickListener;
    /** The marker whose info window shows, and the view shown for it. */
    public Marker infoWindowMarker;
    public View infoWindowView;
    /** The camera: the centre and the span shown in degrees. */
    public double centerLat, centerLng, spanLat = 0.01, spanLng = 0.01;

    public GoogleMap(SupportMapFragment.MapCanvas view) {
        this.view = view;
    }

    public void changed() {
        view.invalidate();
        view.requestLayout();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        changed();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        changed();
        return polyline;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            centerLat = (update.bounds.southwest.latitude + update.bounds.northeast.latitude) / 2;
            centerLng = (update.bounds.southwest.longitude + update.bounds.northeast.longitude) / 2;
            double w = Math.max(1, view.getWidth() - padding[0] - padding[2] - 2 * update.padding);
            double h = Math.max(1, view.getHeight() - padding[1] - padding[3] - 2 * update.padding);
            spanLat = Math.max(1e-5, update.bounds.northeast.latitude - update.bounds.southwest.latitude) * view.getHeight() / h;
            spanLng = Math.max(1e-5, update.bounds.northeast.longitude - update.bounds.southwest.longitude) * view.getWidth() / w;
        } else if (update.center != null) {
            centerLat = update.center.latitude;
            centerLng = update.center.longitude;
        }
        changed();
    }

    /** Moves the camera at once (no animation in this stand-in). */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setMapType(int type) {
        mapType = type;
        changed();
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding = new int[]{left, top, right, bottom};
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** Shows the marker's info window: the adapter's window or contents, else title and snippet. */
    public void showInfoWindow(Marker marker) {
        View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (window == null && infoWindowAdapter != null)
            window = infoWindowAdapter.getInfoContents(marker);
        if (window == null)
            window = view.defaultInfoWindow(marker);
        if (infoWindowView != null && infoWindowView != window)
            view.removeView(infoWindowView);
        if (window.getParent() == null)
            view.addView(window, new android.widget.FrameLayout.LayoutParams(-2, -2));
        infoWindowMarker = marker;
        infoWindowView = window;
        changed();
    }

    /** A tap on a marker: the listener first; unless it takes the tap, the marker's info window. */
    public void clickMarker(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker))
            return;
        showInfoWindow(marker);
        moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
    }

    public LatLng getCameraCenter() {
        return new LatLng(centerLat, centerLng);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
