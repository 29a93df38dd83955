// Stand-in for the Baidu map SDK (not served by the registries): only the members this app calls.
// It keeps the overlays, the camera and the info window; its MapView draws them plainly.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1, MAP_TYPE_SATELLITE = 2;

    /**
     * These public fields let code read the map's state directly; the Baidu SDK keeps such state
     * behind getters such as getMapStatus().
     */
    public final MapView mapView;
    public final List<Overlay> overlays = new ArrayList<>();
    public OnMapLoadedCallback loadedCallback;
    public OnMarkerClickListener markerClickListener;
    public OnMapClickListener mapClickListener;
    public InfoWindow infoWindow;
    public int mapType = MAP_TYPE_NORMAL;
    /** The camera: the centre and the span shown in degrees. */
    public double centerLat, centerLng, spanLat = 0.01, spanLng = 0.01;

    public BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
        mapView.notifyLoadedWhenLaidOut();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.create();
        overlays.add(overlay);
        mapView.invalidate();
        return overlay;
    }

    public void setMapType(int type) {
        mapType = type;
        mapView.invalidate();
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.bounds != null) {
            centerLat = (update.bounds.southwest.latitude + update.bounds.northeast.latitude) / 2;
            centerLng = (update.bounds.southwest.longitude + update.bounds.northeast.longitude) / 2;
            double w = Math.max(1, mapView.getWidth() - update.padding[0] - update.padding[2]);
            double h = Math.max(1, mapView.getHeight() - update.padding[1] - update.padding[3]);
            spanLat = Math.max(1e-5, update.bounds.northeast.latitude - update.bounds.southwest.latitude) * mapView.getHeight() / h;
            spanLng = Math.max(1e-5, update.bounds.northeast.longitude - update.bounds.southwest.longitude) * mapView.getWidth() / w;
        } else if (update.center != null) {
            centerLat = update.center.latitude;
            centerLng = update.center.longitude;
        }
        mapView.invalidate();
        mapView.requestLayout();
    }

    /** Moves the camera at once (no animation in this stand-in). */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        mapView.addView(window.view, new android.widget.FrameLayout.LayoutParams(-2, -2));
    }

    public void hideInfoWindow() {
        if (infoWindow != null)
            mapView.removeView(infoWindow.view);
        infoWindow = null;
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        void onMapPoiClick(MapPoi mapPoi);
    }
}
