/*
 * Worker thread that drains a FIFO queue of LogItem objects, passing each one to the subclass's
 * process method. addLog appends an item and wakes the thread; stopRun sets a flag and wakes it.
 */
package com.torsazo.wenwen.core.log;

import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.entity.log.LogItem;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractLogProcesser extends Thread {

	private static final String TAG = AbstractLogProcesser.class.getSimpleName();
	private boolean isStop;
	private List<LogItem> logList = new ArrayList<LogItem>();

	@Override
	public void run() {
		while (true) {
			synchronized (logList) {
				if (logList.isEmpty()) {
					try {
						LogUtil.i(TAG, "log processer wait");
						logList.wait();
					} catch (InterruptedException e) {

					}
				}
			}
			if (isStop) {
				break;
			}
			LogItem logItem;
			synchronized (logList) {
				logItem = logList.get(0);
				logList.remove(0);
			}
			// An exception from process is logged and the loop continues with the next item.
			try {
				LogUtil.i(TAG, "process log");
				process(logItem);
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage(), e);
			}
		}
	}

	public void addLog(LogItem logItem) {
		synchronized (logList) {
			logList.add(logItem);
			logList.notify();
		}
	}

	public void stopRun() {
		isStop = true;
		synchronized (logList) {
			logList.notify();
		}
	}

	protected abstract void process(LogItem logItem);

}
