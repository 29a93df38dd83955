// Stand-in for MPAndroidChart (not served by the registries): only the members this app calls.
package com.github.mikephil.charting.data;

/** One chart point. */
public class Entry {
    public float x, y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
