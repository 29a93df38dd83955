// Stand-in for the Baidu map SDK (not served by the registries): only the members this app calls.
package com.baidu.mapapi.map;

/** A point of interest on the map. */
public class MapPoi {
}
