// Stand-in for the AMap (Gaode) map SDK: renderer not available here.
package com.amap.api.maps.model;

import java.util.List;

/**
 * Made by AMap.addMarker from its options, into the map's list of markers. Equal only to itself.
 */
public final class Marker {
    private final List<Marker> mapMarkers;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private boolean infoWindowShown = false;

    public Marker(List<Marker> mapMarkers, MarkerOptions options) {
        this.mapMarkers = mapMarkers;
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
        icon = options.getIcon();
        mapMarkers.add(this);
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void remove() {
        mapMarkers.remove(this);
    }
}
