package com.torsazo.wenwen.core.asyn;

/**
 * Receives the outcome of a {@link Request}, always on the main thread.
 */
public interface RequestListener {

    void onReuslt(Object result, String taskId);

    void onError(String taskId, Exception exception);

    void onCancel(String taskId);
}
