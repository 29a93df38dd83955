// Stand-in for the Baidu map SDK (not served by the registries): only the members this app calls.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    public final MarkerOptions options;
    public LatLng position;
    public float rotate;

    public Marker(MarkerOptions options) {
        this.options = options;
        position = options.position;
        rotate = options.rotate;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public float getRotate() {
        return rotate;
    }

    /** Draws this marker above the others. */
    public void setToTop() {
        zIndex = Integer.MAX_VALUE;
    }
}
