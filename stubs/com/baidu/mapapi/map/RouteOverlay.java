// Stand-in for the Baidu Map 2.x SDK: renderer not available here.
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKRoute;

/**
 * One item per step of the route: the step's point titled with its text.
 */
public class RouteOverlay extends ItemizedOverlay {

    public RouteOverlay(Activity activity, MapView mapView) {
    }

    public void setData(MKRoute route) {
        items.clear();
        for (int i = 0; i < route.getNumSteps(); i++) {
            items.add(new OverlayItem(route.getStep(i).getPoint(), route.getStep(i).getContent(), null));
        }
    }
}
