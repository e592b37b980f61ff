// Stand-in for the Baidu Map 2.x SDK: renderer not available here.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

/**
 * Keeps the last location, the marker and whether the compass is on.
 */
public class MyLocationOverlay extends Overlay {
    private LocationData data;
    private Drawable marker;
    private boolean compassEnabled = false;

    public MyLocationOverlay(MapView mapView) {
    }

    public boolean enableCompass() {
        compassEnabled = true;
        return true;
    }

    public void setData(LocationData data) {
        this.data = data;
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
    }
}
