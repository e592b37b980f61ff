// Stand-in for the Baidu Map 2.x SDK: renderer not available here.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Keeps the zoom level and the centre of its MapView. Levels run from 3 to 19.
 */
public class MapController {
    static final float MIN_ZOOM = 3;
    static final float MAX_ZOOM = 19;

    private final MapView mapView;
    float zoom = 12;
    GeoPoint center;
    private boolean clickEnabled = true;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public boolean setZoom(float zoomLevel) {
        if (zoomLevel < MIN_ZOOM || zoomLevel > MAX_ZOOM) {
            return false;
        }
        zoom = zoomLevel;
        return true;
    }

    public void enableClick(boolean enable) {
        clickEnabled = enable;
    }

    public void animateTo(GeoPoint point) {
        center = point;
    }

    /**
     * Picks the largest level at which the span fits in the view (Web Mercator, 256 px tiles).
     */
    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        double lonSpan = Math.abs(lonSpanE6) / 1e6;
        double latSpan = Math.abs(latSpanE6) / 1e6;
        int width = Math.max(1, mapView.getWidth());
        int height = Math.max(1, mapView.getHeight());
        // Both spans are measured as if they were centred on the current centre.
        double lat = center == null ? 0 : center.getLatitudeE6() / 1e6;
        double mercatorSpan = mercatorY(lat + latSpan / 2) - mercatorY(lat - latSpan / 2);
        double zoomLon = log2(width * 360.0 / (256.0 * lonSpan));
        double zoomLat = log2(height * 2 * Math.PI / (256.0 * mercatorSpan));
        zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.floor(Math.min(zoomLon, zoomLat))));
    }

    private static double mercatorY(double latDegrees) {
        double lat = Math.toRadians(Math.max(-85, Math.min(85, latDegrees)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
