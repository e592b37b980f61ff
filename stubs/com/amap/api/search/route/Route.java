// Stand-in for the AMap (Gaode) map SDK, search part: renderer and route server not available here.
package com.amap.api.search.route;

import android.content.Context;

import com.amap.api.search.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A route found by calculateRoute. Without a server every search finds exactly one route: a single
 * straight step from the start to the target, whatever the mode.
 */
public class Route {
    private final LatLonPoint startPos;
    private final LatLonPoint targetPos;
    private final List<Segment> steps = new ArrayList<Segment>();

    private Route(LatLonPoint startPos, LatLonPoint targetPos) {
        this.startPos = startPos;
        this.targetPos = targetPos;
        steps.add(new Segment(new LatLonPoint[] {startPos, targetPos}));
    }

    /**
     * Blocks like the SDK call (it is meant for a worker thread); each call returns new points.
     */
    public static List<Route> calculateRoute(Context context, FromAndTo fromAndTo, int mode) {
        List<Route> routes = new ArrayList<Route>();
        routes.add(new Route(
                new LatLonPoint(fromAndTo.from.getLatitude(), fromAndTo.from.getLongitude()),
                new LatLonPoint(fromAndTo.to.getLatitude(), fromAndTo.to.getLongitude())));
        return routes;
    }

    public LatLonPoint getStartPos() {
        return startPos;
    }

    public LatLonPoint getTargetPos() {
        return targetPos;
    }

    public int getStepCount() {
        return steps.size();
    }

    public Segment getStep(int index) {
        return steps.get(index);
    }

    public LatLonPoint getLowerLeftPoint() {
        return new LatLonPoint(Math.min(startPos.getLatitude(), targetPos.getLatitude()),
                Math.min(startPos.getLongitude(), targetPos.getLongitude()));
    }

    public LatLonPoint getUpperRightPoint() {
        return new LatLonPoint(Math.max(startPos.getLatitude(), targetPos.getLatitude()),
                Math.max(startPos.getLongitude(), targetPos.getLongitude()));
    }

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }
}
