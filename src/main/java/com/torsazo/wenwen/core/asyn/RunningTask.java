package com.torsazo.wenwen.core.asyn;

import com.torsazo.wenwen.core.manager.Callback;

import java.util.List;

/**
 * Bookkeeping of a started task: its request, the parameters it was started with and the
 * callbacks to run when it ends.
 */
public class RunningTask {

    public String id;
    public String taskName;
    public Request request;
    public boolean cacheResult;
    public Object[] requestParams;
    public List<Callback> callbacks;

    public RunningTask(String id, String taskName, Request request, boolean cacheResult,
            Object[] requestParams, List<Callback> callbacks) {
        this.id = id;
        this.taskName = taskName;
        this.request = request;
        this.cacheResult = cacheResult;
        this.requestParams = requestParams;
        this.callbacks = callbacks;
    }
}
