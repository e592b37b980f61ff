/*
 * Holds one Baidu map engine, initialized with a debug or release key chosen by
 * LogUtil.isDebugModeEnable, and reports engine errors as toasts through MyGeneralListener.
 * isInitSuccess records whether init succeeded; getInstance treats a failed init as a reason to
 * destroy the engine and build a new one, so each call retries until init reports success.
 */
package com.torsazo.wenwen.core.manager;

import android.content.Context;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.torsazo.cmww2.R;
import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.WenwenApplication;

/*********************************
 * 
 * 百度地图管理类
 * 
 **********************************/
public class BaiduMapManager {
	
	private static BaiduMapManager instance;
	private BMapManager bMapManager;
	private final static String debugKey = "YOUR_BAIDU_MAP_DEBUG_KEY";
	private final static String releaseKey = "YOUR_BAIDU_MAP_RELEASE_KEY";
	private static boolean isInitSuccess = false;

	public static synchronized void initializeInstance(Context context) {
		if (instance == null) {
			instance = new BaiduMapManager(context);
		}
	}

	private BaiduMapManager(Context context) {
		bMapManager = new BMapManager(context);
		// init returns false on failure; the toast is shown but the instance is still kept, so
		// getInstance will rebuild it.
		isInitSuccess = bMapManager.init(LogUtil.isDebugModeEnable() ? debugKey
				: releaseKey, new MyGeneralListener());
		if (!isInitSuccess) {
			Toast.makeText(WenwenApplication.AppContext, R.string.bmap_init_error, Toast.LENGTH_LONG).show();
		}
	}

	public static BaiduMapManager getInstance() {
		// This also covers a null instance, since isInitSuccess stays false until the first
		// successful init; each retry can show the error toast again.
		if(!isInitSuccess){
			destoryInstance();
			initializeInstance(WenwenApplication.AppContext);
		}
		return instance;
	}

	public static void destoryInstance() {
		if (instance != null) {
			instance.bMapManager.destroy();
			instance = null;
		}
	}

	public BMapManager getBMapManager() {
		return bMapManager;
	}

	static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			// 2: 网络连接错误, 3: 未找到检索结果
			if (iError == 2) {
				Toast.makeText(WenwenApplication.AppContext, R.string.failed_link_to_net, Toast.LENGTH_LONG)
						.show();
			} else if (iError == 3) {
				Toast.makeText(WenwenApplication.AppContext, "输入正确的检索条件！", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			// Any nonzero code is treated as a key authorization error.
			if (iError != 0) {
				// 授权Key错误：
				Toast.makeText(WenwenApplication.AppContext, R.string.bmap_permissions_error, Toast.LENGTH_LONG)
						.show();
			}
		}
	}
}
