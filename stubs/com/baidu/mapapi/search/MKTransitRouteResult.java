// Stand-in for the Baidu Map 2.x SDK: renderer not available here.
package com.baidu.mapapi.search;

import java.util.ArrayList;
import java.util.List;

/**
 * A new one is empty: no plans, no start, no end.
 */
public class MKTransitRouteResult {
    MKPlanNode start;
    MKPlanNode end;
    final List<MKTransitRoutePlan> plans = new ArrayList<MKTransitRoutePlan>();

    public MKTransitRouteResult() {
    }

    public int getNumPlan() {
        return plans.size();
    }

    public MKTransitRoutePlan getPlan(int index) {
        return plans.get(index);
    }

    public MKPlanNode getStart() {
        return start;
    }

    public MKPlanNode getEnd() {
        return end;
    }
}
