// Stand-in for the Baidu Map 2.x SDK: renderer not available here.
package com.baidu.mapapi.search;

import java.util.List;

/**
 * distance in metres, time in seconds.
 */
public class MKRoute {
    private final int distance;
    private final int time;
    private final List<MKStep> steps;

    MKRoute(int distance, int time, List<MKStep> steps) {
        this.distance = distance;
        this.time = time;
        this.steps = steps;
    }

    public int getDistance() {
        return distance;
    }

    public int getTime() {
        return time;
    }

    public int getNumSteps() {
        return steps.size();
    }

    public MKStep getStep(int index) {
        return steps.get(index);
    }
}
