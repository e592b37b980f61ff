// Stand-in for the Baidu Map 2.x SDK: renderer not available here.
package com.baidu.mapapi.search;

import java.util.List;

public class MKDrivingRouteResult {
    private final MKPlanNode start;
    private final MKPlanNode end;
    private final List<MKRoutePlan> plans;

    MKDrivingRouteResult(MKPlanNode start, MKPlanNode end, List<MKRoutePlan> plans) {
        this.start = start;
        this.end = end;
        this.plans = plans;
    }

    public MKRoutePlan getPlan(int index) {
        return plans.get(index);
    }

    public MKPlanNode getStart() {
        return start;
    }

    public MKPlanNode getEnd() {
        return end;
    }
}
