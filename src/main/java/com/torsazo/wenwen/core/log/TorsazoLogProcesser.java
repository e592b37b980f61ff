/*
 * Sends each LogItem to a fixed log endpoint as a JSON POST body, with the item's version added as
 * a parameter. Failures are logged rather than rethrown.
 */
package com.torsazo.wenwen.core.log;

import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.entity.log.LogItem;
import com.torsazo.wenwen.core.net.NetCaller;
import com.torsazo.wenwen.core.util.JSONUtil;
import com.sina.weibo.sdk.log.Log;

public class TorsazoLogProcesser extends AbstractLogProcesser {

	private static final String TAG = TorsazoLogProcesser.class.getSimpleName();
	private static final String URL = "http://log.app.example/api/log/android";

	@Override
	protected void process(LogItem logItem) {
		NetCaller netCaller = new NetCaller(URL);
		netCaller.setTimeout(1000);
		netCaller.addParam("version", logItem.version);
		netCaller.setJSONContent(JSONUtil.toJSONString(logItem));
		LogUtil.i(TAG, JSONUtil.toJSONString(logItem));
		try {
			// Any exception from the call is logged and swallowed, so the worker thread keeps
			// running and the item is not retried.
			netCaller.call(NetCaller.Method.POST);
		} catch (Exception e) {
			Log.e("debug", e.getMessage(), e);
		}
	}

}
