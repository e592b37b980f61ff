/*
 * Tracks the apps whose download or install the user started, keyed by package name, as a
 * process-wide singleton. A click on an app with status 0 starts its download and moves it to 1. A
 * successful download callback installs the file and moves it to 2. Each of these changes notifies
 * the AppItem and records it in the shared map.
 */
package com.torsazo.wenwen.core.manager;

import android.content.Context;
import android.widget.Toast;

import com.torsazo.wenwen.core.WenwenApplication;
import com.torsazo.wenwen.core.entity.AppDownloadData;
import com.torsazo.wenwen.core.entity.AppItem;
import com.torsazo.wenwen.core.net.ApkHelper;

import java.util.HashMap;

/**
 * Torsazo App download status manager.
 * 
 */
public class ApkDownloadStatusManager {
	private static ApkDownloadStatusManager instance = null;
	/**
	 * The activated app items, keyed by package name
	 */
	private HashMap<String, AppItem> activatedAppItems = new HashMap<String, AppItem>();

	/**
	 * The context argument is not used. Until this runs, and again after destoryInstance,
	 * getInstance returns null.
	 */
	public static void initializeInstance(Context context) {
		// Double check locking pattern
		if (instance == null) { // Check for the first time
			synchronized (ApkDownloadStatusManager.class) {
				// Check for the second time.
				// if there are more than one thread, only one can get the lock
				if (instance == null) {
					instance = new ApkDownloadStatusManager();
				}
			}
		}
	}

	public synchronized static void destoryInstance() {
		if (instance != null) {
			instance = null;
		}
	}

	public static ApkDownloadStatusManager getInstance() {
		return instance;
	}

	/**
	 * Returns the live field itself, so callers see the tracked set and can change it.
	 */
	public HashMap<String, AppItem> getActivedAppItems() {
		return activatedAppItems;
	}

	/**
	 * Only status 0 is handled, and other statuses are ignored. The sixth entry of
	 * answerItem.content is passed to downloadTheApk. If that call throws, a toast is shown and
	 * the item keeps status 0 without being recorded.
	 */
	public void onAppActionButtonClick(AppItem appItem) {
		switch (appItem.status) {
		case 0: // not downloaded
			ApkHelper downloadHelper = new ApkHelper(WenwenApplication.AppContext, appItem.pkgName);
			try {
				downloadHelper
						.downloadTheApk(appItem.answerItem.content.get(5),
								appItem);
			} catch (Exception e) {
				Toast.makeText(WenwenApplication.AppContext, "下载出错", Toast.LENGTH_SHORT).show();
				break;
			}

			appItem.status = 1;
			appItem.notifyAppItemStatusChange();

			activatedAppItems.put(appItem.pkgName, appItem);
			break;
		}
	}

	/**
	 * Non-success results are ignored. On success the result must be an AppDownloadData, whose
	 * file path goes to the installer before the status becomes 2.
	 */
	public void onDowloadApkDone(CallbackResult result) {
		if (result.getStatus() == CallbackResult.Status.SUCCESS) {
			AppDownloadData downloadedAppInfo = (AppDownloadData) result
					.getResult();
			ApkHelper.installTheApk(
					downloadedAppInfo.file.getAbsolutePath(), WenwenApplication.AppContext);
			downloadedAppInfo.appInfo.status = 2;
			downloadedAppInfo.appInfo.notifyAppItemStatusChange();
			activatedAppItems.put(downloadedAppInfo.appInfo.pkgName,
					downloadedAppInfo.appInfo);
		}
	}

	public void updateActivityApkList(AppItem appItem) {
		activatedAppItems.put(appItem.pkgName, appItem);
		appItem.notifyAppItemStatusChange();
	}

}
