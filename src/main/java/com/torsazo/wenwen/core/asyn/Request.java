/*
 * executeAsynRequest submits runTask to the executor and keeps the Future so cancel can interrupt
 * it. runTask calls execute on the worker thread, then posts onReuslt or onError to the main
 * looper, while cancel posts onCancel. Each posted runnable must win markNotified, the one-shot
 * flag these paths share, before it calls the listener. The volatile cancelled flag is read by the
 * worker and by the posted runnables.
 */
package com.torsazo.wenwen.core.asyn;

import android.os.Handler;
import android.os.Looper;

import com.torsazo.streaming.util.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * A task running on an executor. The listener hears of its result, error or cancel on the main
 * thread, exactly once.
 */
public class Request {
    private static final String TAG = "Request";

    private final ITask task;
    private final RequestListener listener;
    private Future<?> future;
    private volatile boolean cancelled = false;
    private boolean notified = false;

    private Request(ITask task, RequestListener listener) {
        this.task = task;
        this.listener = listener;
    }

    public static Request executeAsynRequest(ITask task, RequestListener listener,
            ExecutorService executorService) {
        final Request request = new Request(task, listener);
        request.future = executorService.submit(new Runnable() {
            @Override
            public void run() {
                request.runTask();
            }
        });
        return request;
    }

    private void runTask() {
        // A request cancelled before its worker started skips execute entirely.
        if (cancelled) {
            return;
        }
        try {
            final Object result = task.execute();
            postToMain(new Runnable() {
                @Override
                public void run() {
                    // The cancelled check runs first, so a result posted just before cancel leaves
                    // the flag for onCancel instead of taking it.
                    if (!cancelled && markNotified()) {
                        listener.onReuslt(result, task.getId());
                    }
                }
            });
        } catch (final Exception e) {
            // If the failure is caused by cancel's interrupt, cancelled is already true and the
            // posted onError is dropped.
            LogUtil.w(TAG, "task failed, id=" + task.getId(), e);
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled && markNotified()) {
                        listener.onError(task.getId(), e);
                    }
                }
            });
        }
    }

    private static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Only the first caller gets true, so the listener gets at most one callback per request.
     */
    private synchronized boolean markNotified() {
        if (notified) {
            return false;
        }
        notified = true;
        return true;
    }

    /**
     * Interrupts the running task. A result that arrives later is dropped, and the listener hears
     * onCancel instead.
     */
    public void cancel() {
        // Set before future.cancel, so a task failing on the interrupt sees the flag.
        cancelled = true;
        if (future != null) {
            future.cancel(true);
        }
        postToMain(new Runnable() {
            @Override
            public void run() {
                // No cancelled check here: if a result or error was already delivered, onCancel is
                // skipped.
                if (markNotified()) {
                    listener.onCancel(task.getId());
                }
            }
        });
    }
}
