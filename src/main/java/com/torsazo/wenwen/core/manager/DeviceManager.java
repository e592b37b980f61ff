package com.torsazo.wenwen.core.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.WenwenApplication;
import com.torsazo.wenwen.core.util.StringUtil;

/**
 * Holds what the app knows about this install: a stable device id kept in the "device"
 * preferences file, the package name and version, the screen width and the first-run and
 * version-check flags.
 */
public class DeviceManager {
    private static final String TAG = "DeviceManager";

    private static final String SHARE_PREFERENCE_NAME = "device";
    private static final String DEVICE_ID = "device_id";
    private static final String FIRST_INSTALL = "first_install";
    private static final String LAST_VERSION_CHECK_TIME = "last_version_check_time";

    /**
     * The update check runs at most once in this period.
     */
    private static final long VERSION_CHECK_INTERVAL = 24 * 60 * 60 * 1000L;

    private static final String USER_AGENT_POSTFIX = "chumenwenwen/";

    private static DeviceManager deviceManager = null;

    private Context context = null;
    private String deviceId = "";
    private String packageName = "";
    private String version = "";
    private int screenWidth;

    private DeviceManager(Context context) {
        this.context = context;
        // The id is made here too, so an instance created before any activity ran (a receiver or
        // a service) still has one.
        generateDeviceId(context);
        deviceId = getPreferences(context).getString(DEVICE_ID, "");
        packageName = context.getPackageName();
        try {
            version = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    public static synchronized void initializeInstance(Context context) {
        if (deviceManager == null) {
            LogUtil.i(TAG, "initialize device manager");
            deviceManager = new DeviceManager(context);
        }
    }

    public static synchronized void destoryInstance() {
        if (deviceManager != null) {
            LogUtil.i(TAG, "destory device manager");
            deviceManager.context = null;
            deviceManager = null;
        }
    }

    /**
     * Lazily initializes from the application context, because services and receivers use it
     * without startSystem.
     */
    public static DeviceManager getInstance() {
        if (deviceManager == null) {
            initializeInstance(WenwenApplication.AppContext);
        }
        return deviceManager;
    }

    /**
     * Makes a random id the first time and keeps it in the preferences, so every later call and
     * every later run sees the same id.
     */
    public static synchronized void generateDeviceId(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (StringUtil.isNullOrEmpty(preferences.getString(DEVICE_ID, ""))) {
            String newDeviceId = StringUtil.newGuid();
            LogUtil.i(TAG, "generate device id: " + newDeviceId);
            preferences.edit().putString(DEVICE_ID, newDeviceId).commit();
        }
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Width of the screen in pixels.
     */
    public int getScreenWidth() {
        return screenWidth;
    }

    /**
     * Appended to the WebView user agent after a space, e.g. "chumenwenwen/1.0".
     */
    public String getUserAgentPostfix() {
        return USER_AGENT_POSTFIX + version;
    }

    /**
     * True only the first time it is asked on this install: the answer is recorded at once, so
     * the introduction shows on the first run and home on every later one.
     */
    public boolean isFirstInstall() {
        SharedPreferences preferences = getPreferences(context);
        boolean firstInstall = preferences.getBoolean(FIRST_INSTALL, true);
        if (firstInstall) {
            preferences.edit().putBoolean(FIRST_INSTALL, false).commit();
        }
        return firstInstall;
    }

    /**
     * True when no update check was recorded in the last 24 hours.
     */
    public boolean isNeedCheckVersion(Context context) {
        long lastCheckTime = getPreferences(context).getLong(LAST_VERSION_CHECK_TIME, 0);
        return System.currentTimeMillis() - lastCheckTime >= VERSION_CHECK_INTERVAL;
    }

    public void refreshLastVersionCheckTime() {
        getPreferences(context).edit()
                .putLong(LAST_VERSION_CHECK_TIME, System.currentTimeMillis()).commit();
    }
}
