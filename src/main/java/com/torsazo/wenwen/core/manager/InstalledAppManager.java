package com.torsazo.wenwen.core.manager;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.WenwenApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Knows the installed packages and their version names, and turns the action an app answer
 * suggests into the label its button shows. The UI compares these labels literally.
 */
public class InstalledAppManager {
    private static final String TAG = "InstalledAppManager";

    public static final String ACTION_DOWNLOAD = "下载";
    public static final String ACTION_OPEN = "打开";
    public static final String ACTION_UPDATE = "更新";
    public static final String ACTION_UNINSTALL = "卸载";

    private static InstalledAppManager installedAppManager = null;

    private Context context = null;

    /**
     * Package name to version name, as of the last updateInstalledApps.
     */
    private Map<String, String> installedApps = new HashMap<String, String>();

    public static synchronized void initializeInstance(Context context) {
        if (installedAppManager == null) {
            LogUtil.i(TAG, "initialize installed app manager");
            installedAppManager = new InstalledAppManager();
            installedAppManager.context = context;
            installedAppManager.updateInstalledApps();
        }
    }

    public static synchronized void destoryInstance() {
        if (installedAppManager != null) {
            LogUtil.i(TAG, "destory installed app manager");
            installedAppManager.context = null;
            installedAppManager = null;
        }
    }

    public static InstalledAppManager getInstance() {
        if (installedAppManager == null) {
            initializeInstance(WenwenApplication.AppContext);
        }
        return installedAppManager;
    }

    /**
     * Reads the installed packages again; called on every package broadcast.
     */
    public void updateInstalledApps() {
        Map<String, String> apps = new HashMap<String, String>();
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo packageInfo : packageInfos) {
            apps.put(packageInfo.packageName, packageInfo.versionName);
        }
        installedApps = apps;
        LogUtil.i(TAG, "installed apps: " + apps.size());
    }

    /**
     * Not installed gives "下载" whatever the server suggests. Installed gives "卸载" when the
     * server asks to uninstall, "更新" when the server's version is newer than the installed one,
     * and "打开" otherwise.
     */
    public String getFinalAction(String serverAction, String pkgName, String versionName) {
        if (!installedApps.containsKey(pkgName)) {
            return ACTION_DOWNLOAD;
        }
        if (ACTION_UNINSTALL.equals(serverAction)) {
            return ACTION_UNINSTALL;
        }
        if (compareVersion(versionName, installedApps.get(pkgName)) > 0) {
            return ACTION_UPDATE;
        }
        return ACTION_OPEN;
    }

    /**
     * Compares dotted versions part by part as numbers, e.g. "1.10" is newer than "1.9" and "2.0"
     * equals "2". Only the leading digits of a part count ("3-beta" is 3); a missing part is 0.
     */
    private int compareVersion(String left, String right) {
        String[] leftParts = left == null ? new String[0] : left.split("\\.");
        String[] rightParts = right == null ? new String[0] : right.split("\\.");
        int length = Math.max(leftParts.length, rightParts.length);
        for (int i = 0; i < length; i++) {
            long leftNumber = i < leftParts.length ? leadingNumber(leftParts[i]) : 0;
            long rightNumber = i < rightParts.length ? leadingNumber(rightParts[i]) : 0;
            if (leftNumber != rightNumber) {
                return leftNumber > rightNumber ? 1 : -1;
            }
        }
        return 0;
    }

    private long leadingNumber(String part) {
        long number = 0;
        String trimmed = part.trim();
        for (int i = 0; i < trimmed.length(); i++) {
            char c = trimmed.charAt(i);
            if (c < '0' || c > '9') {
                break;
            }
            number = number * 10 + (c - '0');
        }
        return number;
    }
}
