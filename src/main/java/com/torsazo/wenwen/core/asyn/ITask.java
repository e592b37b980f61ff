package com.torsazo.wenwen.core.asyn;

/**
 * A unit of work run on a worker thread by {@link Request}.
 */
public interface ITask {

    /**
     * A unique id of this task.
     */
    String getId();

    /**
     * Runs the work and returns its result.
     */
    Object execute() throws Exception;
}
