/*
 * SearchPointConvert copies a search-result point's latitude and longitude into a map point, and
 * addMarkerLine uses it for every point it draws. Each call adds one polyline and two markers, and
 * keeps the handles AMap returns for them. removeFormMap takes exactly those handles off the map.
 * Calling addMarkerLine twice without removing in between draws a second copy, and both copies are
 * tracked.
 */
package com.torsazo.wenwen.ui.map;

import android.app.Activity;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.search.core.LatLonPoint;
import com.amap.api.search.route.Route;
import com.amap.api.search.route.Segment;
import com.torsazo.cmww2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws one route found by the AMap search on an AMap: a start marker, a line through the shape
 * points of every step, and an end marker. It removes only what it has added itself.
 */
public class RouteOverlay {
    private static final int LINE_COLOR = Color.parseColor("#4683ff");
    private static final float LINE_WIDTH = 8f;

    private Activity activity;
    private AMap aMap;
    private Route route;

    /**
     * Handles returned by aMap for the objects this overlay drew; removeFormMap works only from
     * these two lists.
     */
    private List<Marker> markers = new ArrayList<Marker>();
    private List<Polyline> polylines = new ArrayList<Polyline>();

    public RouteOverlay(Activity activity, AMap aMap, Route route) {
        this.activity = activity;
        this.aMap = aMap;
        this.route = route;
    }

    /**
     * A search point as a map point; the two share the coordinate system.
     */
    public static LatLng SearchPointConvert(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    public void removeFormMap() {
        for (Marker marker : markers) {
            marker.remove();
        }
        for (Polyline polyline : polylines) {
            polyline.remove();
        }
        // The lists are cleared after removal, so a second call does nothing and a later
        // addMarkerLine starts with empty lists.
        markers.clear();
        polylines.clear();
    }

    public void addMarkerLine() {
        LatLng start = SearchPointConvert(route.getStartPos());
        LatLng end = SearchPointConvert(route.getTargetPos());

        PolylineOptions polylineOptions = new PolylineOptions().color(LINE_COLOR).width(LINE_WIDTH);
        // The start point goes first and the target last, so the line reaches both markers. With
        // zero steps the line is just start to target.
        polylineOptions.add(start);
        // Steps are read by index and their shape points added in order, since the polyline joins
        // points in the order they were added.
        for (int i = 0; i < route.getStepCount(); i++) {
            Segment segment = route.getStep(i);
            for (LatLonPoint shapePoint : segment.getShapes()) {
                polylineOptions.add(SearchPointConvert(shapePoint));
            }
        }
        polylineOptions.add(end);
        polylines.add(aMap.addPolyline(polylineOptions));

        markers.add(aMap.addMarker(new MarkerOptions().position(start)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.route_detail_start_icon))));
        markers.add(aMap.addMarker(new MarkerOptions().position(end)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.route_detail_end_icon))));
    }
}
