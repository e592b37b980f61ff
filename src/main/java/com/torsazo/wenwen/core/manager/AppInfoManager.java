package com.torsazo.wenwen.core.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.torsazo.wenwen.core.WenwenApplication;

/**
 * App global setup manager.
 * 
 */
public class AppInfoManager {
	private static AppInfoManager instance = null;

	public static void initializeInstance(Context context) {
		// Double check locking pattern
		if (instance == null) { // Check for the first time
			synchronized (AppInfoManager.class) {
				// Check for the second time.
				// if there are more than one thread, only one can get the lock
				if (instance == null) {
					instance = new AppInfoManager();
				}
			}
		}
	}

	public synchronized static void destoryInstance() {
		if (instance != null) {
			instance = null;
		}
	}

	public static AppInfoManager getInstance() {
		return instance;
	}

	public String getVersionName() throws Exception {
		PackageManager pm = WenwenApplication.AppContext.getPackageManager();
		PackageInfo pi = pm.getPackageInfo(WenwenApplication.AppContext.getPackageName(), 0);
		String version = pi.versionName;
		return version;
	}

}
