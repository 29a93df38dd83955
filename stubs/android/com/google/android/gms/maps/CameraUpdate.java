// Stand-in for the Google Maps SDK (it needs Google Play services, which these machines lack):
// only the members this app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** A camera move: to a centre point, or to fit bounds with padding. */
public final class CameraUpdate {
    public LatLng center;
    public LatLngBounds bounds;
    public int padding;
}
