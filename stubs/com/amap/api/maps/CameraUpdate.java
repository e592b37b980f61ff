// Stand-in for the AMap (Gaode) map SDK: renderer not available here.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/**
 * One camera move, made by CameraUpdateFactory: a whole position, a target with a zoom, or bounds
 * to fit with a padding in pixels. AMap works out the resulting position.
 */
public final class CameraUpdate {
    CameraPosition position;
    LatLng target;
    float zoom;
    LatLngBounds bounds;
    int padding;

    CameraUpdate() {
    }
}
