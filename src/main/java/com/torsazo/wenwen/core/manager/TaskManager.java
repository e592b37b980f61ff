/*
 * Runs named methods of caller objects on a fixed pool of 30 threads and routes each outcome back
 * to callbacks. startAsynTask wraps the call as a task, starts it through Request with this class
 * as listener, and records it in runningTasks under the task id it returns. When Request reports
 * success, error or cancel, executeCallback builds one CallbackResult with that status and the
 * original arguments, calls every callback and forgets the task. Tasks can be cancelled by name or
 * all at once, and a receiver can detach its callbacks from pending tasks.
 */
package com.torsazo.wenwen.core.manager;

import android.content.Context;

import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.WenwenApplication;
import com.torsazo.wenwen.core.asyn.AsynMethodTask;
import com.torsazo.wenwen.core.asyn.ITask;
import com.torsazo.wenwen.core.asyn.Request;
import com.torsazo.wenwen.core.asyn.RequestListener;
import com.torsazo.wenwen.core.asyn.RunningTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Task Manager, control all tasks
 * 
 */
public class TaskManager implements RequestListener {
	private static final String TAG = "TaskManager";
	// the container of run request. Concurrent: ImageManager's loader thread starts tasks while the
	// main thread finishes or cancels them.
	private Map<String, RunningTask> runningTasks = new ConcurrentHashMap<String, RunningTask>();
	/**
	 * Fixed at 30 threads; further tasks wait in the queue until a thread is free.
	 */
	private ExecutorService taskPool = Executors.newFixedThreadPool(30);
	private Context context;
	private static TaskManager taskManager;

	private TaskManager() {
	}

	/**
	 * The first call wins; the context is kept only for getApplicationContext.
	 */
	public static synchronized void initializeInstance(Context context) {
		if (taskManager == null) {
			LogUtil.i(TAG, "initialize taskmanager");
			taskManager = new TaskManager();
			taskManager.context = context;
		}
	}

	/**
	 * shutdownNow interrupts pool threads; the next getInstance builds a fresh manager with a new
	 * pool.
	 */
	public static synchronized void destoryInstance() {
		LogUtil.i(TAG, "destory task manager");
		if (taskManager != null) {
			taskManager.cancelAllTask();
			taskManager.taskPool.shutdownNow();
			taskManager = null;
		}
	}

	public static TaskManager getInstance() {
		if (taskManager == null) {
			initializeInstance(WenwenApplication.AppContext);
		}
		return taskManager;
	}

	public Context getApplicationContext() {
		return context;
	}

	/**
	 * 取消所有正在执行的任务
	 */
	public void cancelAllTask() {
		synchronized (runningTasks) {
			// Each pending request is cancelled and unlinked before the map is emptied, so later
			// reports for these ids find no entry.
			for (RunningTask runningTask : runningTasks.values()) {
				if (runningTask != null && runningTask.request != null) {
					runningTask.request.cancel();
					runningTask.request = null;
				}
			}
			runningTasks.clear();
		}
	}

	/**
	 * 取消第一个名为taskName的task
	 */
	public void cancelTask(String taskName) {
		// "First" follows the map's iteration order, not start order. An entry whose request is
		// already null is left in the map.
		RunningTask r = null;
		for (RunningTask rt : runningTasks.values()) {
			if (rt.taskName.equals(taskName)) {
				r = rt;
				break;
			}
		}
		if (r != null && r.request != null) {
			r.request.cancel();
			r.request = null;
			runningTasks.remove(r.id);
		}
	}

	/**
	 * For each task only the first callback whose receiver equals the object is removed; the task
	 * keeps running and still calls any remaining callbacks.
	 */
	public void unRegisterCallback(Object callbackReceiverObj) {
		for (RunningTask runningTask : runningTasks.values()) {
			List<Callback> callbacks = runningTask.callbacks;
			if (callbacks != null) {
				Callback findC = null;
				for (Callback c : callbacks) {
					if (c.getReceiver().equals(callbackReceiverObj)) {
						findC = c;
						break;
					}
				}

				if (findC != null) {
					callbacks.remove(findC);
				}
			}
		}
	}

	/**
	 * Shorthand for a call with no method arguments.
	 */
	public String startAsynTask(String taskName, boolean cacheResult,
			Callback callback, Object callbackObj, String method) {
		return startAsynTask(taskName, cacheResult, callback, callbackObj,
				method, new Object[0]);
	}

	public String startAsynTask(String taskName, boolean cacheResult,
			Callback callback, Object callbackObj, String method,
			Object... objs) {
		// Wraps the single callback in a fresh list, so later unRegisterCallback edits touch only
		// this task.
		List<Callback> callbacks = new ArrayList<Callback>();
		callbacks.add(callback);

		return startAsynTask(taskName, cacheResult, callbacks, callbackObj,
				method, objs);
	}

	/**
	 * 开始异步任务，taskName为对Task的命名，主要用来区分同一个ui上的task
	 */
	public String startAsynTask(String taskName, boolean cacheResult,
			List<Callback> callbacks, Object callbackObj, String method,
			Object... objs) {
		// callbackObj must be non-null; its class name is read for the log before any task starts.
		LogUtil.i(
				TAG,
				"start asyn task: [" + taskName + "," + cacheResult + ","
						+ callbackObj.getClass().getName() + "," + method + "]");
		ITask task = AsynMethodTask.create(callbackObj, method, objs);
		Request request = Request.executeAsynRequest(task, this, taskPool);
		addToRunningTaskList(task.getId(), taskName, cacheResult, request,
				objs, callbacks);
		// The returned id keys runningTasks and is what the listener methods report back.
		return task.getId();
	}

	protected void addToRunningTaskList(String id, String taskName,
			boolean cacheResult, Request request, Object[] requestParams,
			List<Callback> callbacks) {
		RunningTask runningTask = new RunningTask(id, taskName, request,
				cacheResult, requestParams, callbacks);
		runningTasks.put(id, runningTask);
	}

	protected void executeCallback(Object resultContent, String taskId,
			CallbackResult.Status status) {
		// A task already cancelled or removed has no entry, so its late report is dropped.
		RunningTask runningTask = runningTasks.get(taskId);
		if (runningTask != null) {
			if (runningTask.cacheResult) {
				CallbackResult.Status callbackStatus = CallbackResult.Status.SUCCESS;
			}
			// requestParams are the objs passed to startAsynTask, letting a callback tell which
			// call it answers.
			CallbackResult cr = new CallbackResult(status, resultContent,
					runningTask.requestParams);
			List<Callback> callbacks = runningTask.callbacks;
			if (callbacks != null) {
				for (Callback callback : callbacks) {
					try {
						LogUtil.i(TAG, "execute callback: "
								+ callback.getReceiver().getClass().getName()
								+ " method: " + callback.getMethodName());
						callback.execute(cr);
					} catch (Exception e) {
						// Logged, not rethrown, so one failing callback neither stops the others
						// nor keeps the entry in the map.
						LogUtil.e(TAG, "executeCallback: " + e.getMessage(), e);
					}
				}
			}
			runningTasks.remove(taskId);
		}
	}

	@Override
	public void onReuslt(Object result, String taskId) {
		LogUtil.i(TAG, "task success, id=" + taskId);
		executeCallback(result, taskId, CallbackResult.Status.SUCCESS);
	}

	@Override
	public void onError(String taskId, Exception exception) {
		LogUtil.e(TAG, "task error, id=" + taskId, exception);
		// The exception itself becomes the result content, with FAIL status.
		executeCallback(exception, taskId, CallbackResult.Status.FAIL);
	}

	@Override
	public void onCancel(String taskId) {
		LogUtil.i(TAG, "task cancel, id=" + taskId);
		// Cancel reports carry no content.
		executeCallback(null, taskId, CallbackResult.Status.CANCEL);
	}

}
