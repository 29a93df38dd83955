// Stand-in for the Google Maps SDK (it needs Google Play services, which these machines lack):
// only the members this app calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
