// Stand-in for the Google Maps SDK (it needs Google Play services, which these machines lack):
// only the members this app calls.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    public final GoogleMap map;
    public LatLng position;
    public float rotation, anchorU, anchorV;
    public String title, snippet;
    public final BitmapDescriptor icon;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        position = options.position;
        rotation = options.rotation;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        map.changed();
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        map.changed();
    }

    public float getRotation() {
        return rotation;
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        map.changed();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** Shows this marker's info window, as the map's adapter gives it. */
    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}
