// Stand-in for the AMap (Gaode) map SDK, search part: renderer and route server not available here.
package com.amap.api.search.route;

import com.amap.api.search.core.LatLonPoint;

/**
 * One step of a route: the points its line runs through.
 */
public class Segment {
    private final LatLonPoint[] shapes;

    Segment(LatLonPoint[] shapes) {
        this.shapes = shapes;
    }

    public LatLonPoint[] getShapes() {
        return shapes;
    }
}
