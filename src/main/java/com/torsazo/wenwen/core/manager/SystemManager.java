/*
 * Starts and stops the app's singleton managers as a group, each bound to the application context,
 * and holds a few process-wide settings. In startSystem the order matters for at least one pair:
 * DeviceManager comes before SubscriptionManager, whose first-run defaults read the device id. It
 * also configures the analytics and push libraries. stopSystem destroys each manager in its own
 * order.
 */
package com.torsazo.wenwen.core.manager;

import android.os.Build;

import com.torsazo.wenwen.core.WenwenApplication;
import com.umeng.analytics.MobclickAgent;

public class SystemManager {
    /**
     * SubscriptionManager and TaskManager ignore a second initialize call, so running startSystem
     * again leaves those two instances in place.
     */
    public static void startSystem() {
        DeviceManager.initializeInstance(WenwenApplication.AppContext);
        TaskManager.initializeInstance(WenwenApplication.AppContext);
        NetworkManager.initializeInstance(WenwenApplication.AppContext);
        BaiduLocationManager
                .initializeInstance(WenwenApplication.AppContext);
        SQLiteManager.initializeInstance(WenwenApplication.AppContext);
        ImageManager.initializeInstance(WenwenApplication.AppContext);
        UserManager.initializeInstance(WenwenApplication.AppContext);
        CacheManager.initializeInstance(WenwenApplication.AppContext);
        HistoryManager.initializeInstance(WenwenApplication.AppContext);
        ClearCacheManager
                .initializeInstance(WenwenApplication.AppContext);
        MediaPlayerManager
                .initializeInstance(WenwenApplication.AppContext);
        SubscriptionManager
                .initializeInstance(WenwenApplication.AppContext);
        ShareManager.initializeInstance(WenwenApplication.AppContext);
        WeChatManager.initializeInstance(WenwenApplication.AppContext);
        ResourceManager.initializeInstance(WenwenApplication.AppContext);
        LogManager.initializeInstance(WenwenApplication.AppContext);
        // Analytics runs in debug mode and without automatic activity-duration tracking.
        MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(false);
        // Fully qualified because this package has its own MessageManager, initialized a few lines
        // below.
        com.igexin.slavesdk.MessageManager.getInstance().initialize(
                WenwenApplication.AppContext);
        BaiduMapManager
                .initializeInstance(WenwenApplication.AppContext);
        MessageManager.initializeInstance(WenwenApplication.AppContext);
        MessageCenterManager.initializeInstance();
        InstalledAppManager
                .initializeInstance(WenwenApplication.AppContext);
        ApkDownloadStatusManager
                .initializeInstance(WenwenApplication.AppContext);
        AppInfoManager.initializeInstance(WenwenApplication.AppContext);
        SoundPoolManager
                .initializeInstance(WenwenApplication.AppContext);
    }

    /**
     * Not the reverse of startSystem; the destroyed SubscriptionManager and TaskManager are
     * rebuilt lazily by their next getInstance call.
     */
    public static void stopSystem() {
        ImageManager.destoryInstance();
        SQLiteManager.destoryInstance();
        BaiduLocationManager.destoryInstance();
        NetworkManager.destoryInstance();
        TaskManager.destoryInstance();
        DeviceManager.destoryInstance();
        UserManager.destoryInstance();
        ClearCacheManager.destoryInstance();
        HistoryManager.destoryInstance();
        CacheManager.destoryInstance();
        MediaPlayerManager.destoryInstance();
        SubscriptionManager.destoryInstance();
        ShareManager.destoryInstance();
        WeChatManager.destoryInstance();
        ResourceManager.destoryInstance();
        LogManager.destoryInstance();
        MessageCenterManager.destoryInstance();
        BaiduMapManager.destoryInstance();
        MessageManager.destoryInstance();
        InstalledAppManager.destoryInstance();
        ApkDownloadStatusManager.destoryInstance();
        AppInfoManager.destoryInstance();
        SoundPoolManager.destoryInstance();
    }

    /**
     * Process-wide mutable settings that other code reads and writes directly.
     */
    public static class Variable {
        public static boolean NeedToRefreshLocation = false;
        /**
         * Built once at class load, e.g. model "X1" on release "10" gives "X1-10".
         */
        public static String DeviceModel = Build.MODEL + "-"
                + android.os.Build.VERSION.RELEASE;
        public static String CurrentServer = "m.server.example";
        public static String CurrentVoiceServer = "streaming.server.example";
    }
}
