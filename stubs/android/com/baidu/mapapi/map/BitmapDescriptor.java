// Stand-in for the Baidu map SDK (not served by the registries): only the members this app calls.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/** A marker or texture image. */
public class BitmapDescriptor {
    public final Bitmap bitmap;
    public final String asset;

    public BitmapDescriptor(Bitmap bitmap, String asset) {
        this.bitmap = bitmap;
        this.asset = asset;
    }
}
