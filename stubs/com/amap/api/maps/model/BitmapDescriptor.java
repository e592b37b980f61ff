// Stand-in for the AMap (Gaode) map SDK: renderer not available here.
package com.amap.api.maps.model;

/**
 * A marker icon: a drawable resource id, or 0 for the default pin.
 */
public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
