// Stand-in for the Baidu Map 2.x SDK: renderer not available here.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Route search without a server: every answer is one plan of one straight step from start to
 * end, its distance the great-circle distance and its time that distance at a fixed speed.
 * Results reach the listener on the main thread, after the search call has returned. Nodes are
 * found by their points only; a node without a point finds nothing (error 100, null result).
 */
public class MKSearch {
    /** Baidu's MKEvent.ERROR_RESULT_NOT_FOUND. */
    private static final int ERROR_RESULT_NOT_FOUND = 100;
    /** Speeds in metres per second. */
    private static final double WALKING_SPEED = 1.2;
    private static final double DRIVING_SPEED = 10;
    private static final double TRANSIT_SPEED = 6;
    private static final double EARTH_RADIUS = 6371000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MKSearchListener listener;

    public boolean init(BMapManager manager, MKSearchListener listener) {
        this.listener = listener;
        return true;
    }

    public int walkingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
        final MKWalkingRouteResult result = hasPoints(start, end)
                ? new MKWalkingRouteResult(start, end, onePlan(start.pt, end.pt, WALKING_SPEED, "步行"))
                : null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGetWalkingRouteResult(result, result == null ? ERROR_RESULT_NOT_FOUND : 0);
            }
        });
        return 0;
    }

    public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
        final MKDrivingRouteResult result = hasPoints(start, end)
                ? new MKDrivingRouteResult(start, end, onePlan(start.pt, end.pt, DRIVING_SPEED, "驾车行驶"))
                : null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGetDrivingRouteResult(result, result == null ? ERROR_RESULT_NOT_FOUND : 0);
            }
        });
        return 0;
    }

    /**
     * The one plan rides from start to end with no walking part; its content is "start_end".
     */
    public int transitSearch(String city, MKPlanNode start, MKPlanNode end) {
        MKTransitRouteResult transitResult = null;
        if (hasPoints(start, end)) {
            int distance = distance(start.pt, end.pt);
            transitResult = new MKTransitRouteResult();
            transitResult.start = start;
            transitResult.end = end;
            transitResult.plans.add(new MKTransitRoutePlan(start.pt, end.pt, start.name + "_" + end.name,
                    distance, (int) Math.round(distance / TRANSIT_SPEED), Collections.<MKRoute>emptyList()));
        }
        final MKTransitRouteResult result = transitResult;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGetTransitRouteResult(result, result == null ? ERROR_RESULT_NOT_FOUND : 0);
            }
        });
        return 0;
    }

    private static boolean hasPoints(MKPlanNode start, MKPlanNode end) {
        return start.pt != null && end.pt != null;
    }

    /**
     * Two steps, as the SDK gives them: the move itself at the start, then the arrival at the end.
     */
    private static List<MKRoutePlan> onePlan(GeoPoint start, GeoPoint end, double speed, String verb) {
        int distance = distance(start, end);
        List<MKStep> steps = new ArrayList<MKStep>();
        steps.add(new MKStep(start, verb + distance + "米到达终点"));
        steps.add(new MKStep(end, "到达终点"));
        List<MKRoute> routes = new ArrayList<MKRoute>();
        routes.add(new MKRoute(distance, (int) Math.round(distance / speed), steps));
        List<MKRoutePlan> plans = new ArrayList<MKRoutePlan>();
        plans.add(new MKRoutePlan(routes));
        return plans;
    }

    /**
     * Haversine distance in whole metres.
     */
    private static int distance(GeoPoint start, GeoPoint end) {
        double lat1 = Math.toRadians(start.getLatitudeE6() / 1e6);
        double lat2 = Math.toRadians(end.getLatitudeE6() / 1e6);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians((end.getLongitudeE6() - start.getLongitudeE6()) / 1e6);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return (int) Math.round(2 * EARTH_RADIUS * Math.asin(Math.sqrt(a)));
    }
}
