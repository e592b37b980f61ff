// Stand-in for the AMap (Gaode) map SDK: renderer not available here.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Made by AMap.addPolyline from its options, into the map's list of lines.
 */
public final class Polyline {
    private final List<Polyline> mapPolylines;
    private final List<LatLng> points;
    private final int color;
    private final float width;

    public Polyline(List<Polyline> mapPolylines, PolylineOptions options) {
        this.mapPolylines = mapPolylines;
        points = new ArrayList<LatLng>(options.getPoints());
        color = options.getColor();
        width = options.getWidth();
        mapPolylines.add(this);
    }

    public void remove() {
        mapPolylines.remove(this);
    }
}
