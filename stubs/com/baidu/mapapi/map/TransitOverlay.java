// Stand-in for the Baidu Map 2.x SDK: renderer not available here.
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKTransitRoutePlan;

/**
 * Items of a plan: the start (no title), the ride with its tip, and the end (no title).
 */
public class TransitOverlay extends ItemizedOverlay {

    public TransitOverlay(Activity activity, MapView mapView) {
    }

    public void setData(MKTransitRoutePlan plan) {
        items.clear();
        items.add(new OverlayItem(plan.getStart(), null, null));
        items.add(new OverlayItem(plan.getStart(), "乘公交行驶" + plan.getDistance() + "米到达终点", null));
        items.add(new OverlayItem(plan.getEnd(), null, null));
    }
}
