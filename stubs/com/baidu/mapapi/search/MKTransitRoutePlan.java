// Stand-in for the Baidu Map 2.x SDK: renderer not available here.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;

/**
 * A transit plan. content names its segments joined by "_"; the routes are its walking parts.
 * distance in metres, time in seconds.
 */
public class MKTransitRoutePlan {
    private final GeoPoint start;
    private final GeoPoint end;
    private final String content;
    private final int distance;
    private final int time;
    private final List<MKRoute> routes;

    MKTransitRoutePlan(GeoPoint start, GeoPoint end, String content, int distance, int time,
            List<MKRoute> routes) {
        this.start = start;
        this.end = end;
        this.content = content;
        this.distance = distance;
        this.time = time;
        this.routes = routes;
    }

    public GeoPoint getStart() {
        return start;
    }

    public GeoPoint getEnd() {
        return end;
    }

    public String getContent() {
        return content;
    }

    public int getDistance() {
        return distance;
    }

    public int getTime() {
        return time;
    }

    public int getNumRoute() {
        return routes.size();
    }

    public MKRoute getRoute(int index) {
        return routes.get(index);
    }
}
