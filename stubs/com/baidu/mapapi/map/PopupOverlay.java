// Stand-in for the Baidu Map 2.x SDK: renderer not available here.
package com.baidu.mapapi.map;

/**
 * Nothing here ever shows a popup, so there is never one to hide.
 */
public class PopupOverlay extends Overlay {

    public PopupOverlay(MapView mapView, PopupClickListener listener) {
    }

    public void hidePop() {
    }
}
