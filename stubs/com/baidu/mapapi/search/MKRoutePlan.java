// Stand-in for the Baidu Map 2.x SDK: renderer not available here.
package com.baidu.mapapi.search;

import java.util.List;

/**
 * A walking or driving plan: its routes and their total distance (metres) and time (seconds).
 */
public class MKRoutePlan {
    private final List<MKRoute> routes;

    MKRoutePlan(List<MKRoute> routes) {
        this.routes = routes;
    }

    public MKRoute getRoute(int index) {
        return routes.get(index);
    }

    public int getDistance() {
        int distance = 0;
        for (MKRoute route : routes) {
            distance += route.getDistance();
        }
        return distance;
    }

    public int getTime() {
        int time = 0;
        for (MKRoute route : routes) {
            time += route.getTime();
        }
        return time;
    }
}
