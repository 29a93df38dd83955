// Stand-in for the Baidu map SDK (not served by the registries): only the members this app calls.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/** A camera move: to a centre point, or to fit bounds with padding. */
public class MapStatusUpdate {
    public LatLng center;
    public LatLngBounds bounds;
    public int[] padding;
}
