/*
 * Clears the data cache and the image cache on a background task, allowing one clear at a time.
 */
package com.torsazo.wenwen.core.manager;

import android.content.Context;

import com.torsazo.streaming.util.LogUtil;

/**
 * Function：清除缓存管理器
 */
public class ClearCacheManager {

	private static final String TAG = "ClearCacheManager";
	private static final String TASK_CLEAR = "clear";

	private static ClearCacheManager instance = null;
	private boolean goodToGo = true;

	private ClearCacheManager() {
	}

	/**
	 * Returns null until initializeInstance has been called; nothing is created lazily here.
	 */
	public static ClearCacheManager getInstance() {
		return instance;
	}

	public static synchronized ClearCacheManager initializeInstance(Context context) {
		LogUtil.i(TAG, "initialize ClearCacheManager");
		if (instance == null) {
			instance = new ClearCacheManager();
		}
		return instance;
	}

	public static synchronized void destoryInstance() {
		if (instance != null) {
			instance = null;
		}
	}
	
	public void clear() {
		// goodToGo is false while a clear is running, so repeated calls are ignored; only
		// onAllCacheCleared with SUCCESS sets it back, so any other status leaves later clears
		// disabled.
		if (goodToGo) {
			goodToGo = !goodToGo;
			Callback callback = new Callback(this, "onAllCacheCleared");
			TaskManager.getInstance().startAsynTask(TASK_CLEAR, false, callback, this, "onClearAllCache");
		}
	}

	public String onClearAllCache() {
		// Named in startAsynTask as the work to run; it clears both caches and returns a fixed
		// string.
		CacheManager.getInstance().clearAllCache();
		ImageManager.getInstance().clearAllCache();
		return "success";
	}

	public void onAllCacheCleared(CallbackResult callbackResult) {
		if (callbackResult.getStatus() == CallbackResult.Status.SUCCESS) {
			goodToGo = true;
			LogUtil.i(TAG, "onAllCacheCleared");
		}
	}
}
