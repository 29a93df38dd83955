// Stand-in for the Baidu map SDK (not served by the registries): only the members this app calls.
package com.baidu.mapapi.map;

/** Something drawn on the map. */
public abstract class Overlay {
    public int zIndex;
}
