/*
 * Finds installed apps that accept plain-text shares and keeps only those whose label matches
 * fixed chat-sharing labels, caching them as AppInfo entries. Building the singleton calls
 * updateShareApps, which asks TaskManager to run getShareAppList on this object with the context
 * and report back to onGetShareAppsDone. getShareAppList fills the cache once, and later calls
 * return the cached list even if installed apps change. checkInstallation separately tests whether
 * a package name is installed.
 */
package com.torsazo.wenwen.core.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.WenwenApplication;
import com.torsazo.wenwen.core.entity.AppInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ShareManager {

    private static final String TASK_NAME = "getShareApps";
    private static ShareManager instance = null;
    private static final String TAG = "ShareAppManager";
    private Context context;
    private List<AppInfo> shareAppInfos;

    /**
     * context must be stored before updateShareApps, because the task it starts passes this
     * context to getShareAppList.
     */
    private ShareManager(Context context) {
        this.context = context;
        updateShareApps();
    }

    public static ShareManager getInstance() {
        if (instance == null) {
            initializeInstance(WenwenApplication.AppContext);
        }
        return instance;
    }

    /**
     * The null check is repeated under the class lock, so only one instance is built and only one
     * share-app query is started.
     */
    public static void initializeInstance(Context context) {
        if (instance == null) {
            synchronized (ShareManager.class) {
                if (instance == null) {
                    LogUtil.i(TAG, "initialize history manager");
                    instance = new ShareManager(context);
                }
            }
        }
    }

    public void onGetShareAppsDone(CallbackResult result) {
        if (result.getStatus() == CallbackResult.Status.SUCCESS) {
        }
    }

    public void updateShareApps() {
        // The strings name methods of this class, getShareAppList and onGetShareAppsDone, so they
        // must change along with those method names.
        Callback callback = new Callback(this, "onGetShareAppsDone");
        TaskManager taskManager = TaskManager.getInstance();
        taskManager.startAsynTask(TASK_NAME, false, callback, this, "getShareAppList", context);
    }

    public static synchronized void destoryInstance() {
        LogUtil.i(TAG, "destory history manager");
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * If the query returns null, the cache is left unset and the next call queries again; an empty
     * match is cached as an empty list.
     */
    public List<AppInfo> getShareAppList() {
        List<AppInfo> shareAppInfos = new ArrayList<AppInfo>();
        if (this.shareAppInfos == null) {
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> resolveInfos = getShareApps(context);
            if (resolveInfos == null) {
                return null;
            }
            Iterator<ResolveInfo> resolveIterator = resolveInfos.iterator();
            while (resolveIterator.hasNext()) {
                ResolveInfo resolveInfo = resolveIterator.next();
                // Picks labels by the default locale's display language: under "中文" it accepts two
                // Chinese labels, otherwise an English label or one of those Chinese labels.
                if (Locale.getDefault().getDisplayLanguage().equals("中文")) {
                    if (resolveInfo
                            .loadLabel(packageManager).toString().equals("发送给朋友")
                            || resolveInfo.loadLabel(packageManager).toString().equals("发送给好友")) {
                        shareAppInfos = addAppInfo(shareAppInfos, resolveInfo, packageManager);
                    }
                } else {
                    if (resolveInfo
                            .loadLabel(packageManager).toString().equals("Send to Chat")
                            || resolveInfo.loadLabel(packageManager).toString().equals("发送给好友")) {
                        shareAppInfos = addAppInfo(shareAppInfos, resolveInfo, packageManager);
                    }
                }

            }
            this.shareAppInfos = shareAppInfos;
        }
        return this.shareAppInfos;
    }

    /**
     * Records package, activity class, label and icon, and returns the same list it was given.
     */
    private List<AppInfo> addAppInfo(List<AppInfo> shareAppInfos, ResolveInfo resolveInfo, PackageManager packageManager) {
        AppInfo appInfo = new AppInfo();
        appInfo.appPkgName = resolveInfo.activityInfo.packageName;
        appInfo.appLauncherClassName = resolveInfo.activityInfo.name;
        appInfo.appName = resolveInfo.loadLabel(packageManager).toString();
        appInfo.appIcon = resolveInfo.loadIcon(packageManager);
        shareAppInfos.add(appInfo);
        return shareAppInfos;
    }

    /**
     * Matches activities that handle ACTION_SEND for text/plain in the default category.
     */
    private List<ResolveInfo> getShareApps(Context context) {
        List<ResolveInfo> mApps = null;
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("text/plain");
        PackageManager pManager = context.getPackageManager();
        mApps = pManager.queryIntentActivities(intent, 0);
        return mApps;
    }

    /**
     * uri is a package name; a NameNotFoundException is read as "not installed" and returns false.
     */
    public boolean checkInstallation(String uri) {
        try {
            context.getPackageManager().getPackageInfo(uri,
                    PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
