// Stand-in for the Baidu map SDK (not served by the registries): only the members this app calls.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdateFactory {
    public static MapStatusUpdate newLatLng(LatLng center) {
        MapStatusUpdate update = new MapStatusUpdate();
        update.center = center;
        return update;
    }

    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds, int left, int top, int right, int bottom) {
        MapStatusUpdate update = new MapStatusUpdate();
        update.bounds = bounds;
        update.padding = new int[]{left, top, right, bottom};
        return update;
    }
}
