/*
 * Reacts to package added, removed, changed and replaced broadcasts by labelling the matching
 * tracked download item and then refreshing the installed-app and share-app lists. The package
 * name is cut from the intent's data string and looked up in ApkDownloadStatusManager's active
 * items; any exception in that lookup is caught so both refreshes still run. A separate notify
 * method posts an INSTALLED_APP_CHANGE event with an ApkChangeParam through EventCenter.
 */
package com.torsazo.wenwen.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.util.StringUtil;
import com.torsazo.wenwen.core.entity.ApkChangeParam;
import com.torsazo.wenwen.core.entity.AppItem;
import com.torsazo.wenwen.core.event.Event;
import com.torsazo.wenwen.core.event.EventCenter;
import com.torsazo.wenwen.core.event.EventParam;
import com.torsazo.wenwen.core.manager.ApkDownloadStatusManager;
import com.torsazo.wenwen.core.manager.CallbackResult;
import com.torsazo.wenwen.core.manager.InstalledAppManager;
import com.torsazo.wenwen.core.manager.ShareManager;

public class ApkStatusReceiver extends BroadcastReceiver {
    private static final String TAG = "ApkStatusReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The label stays empty for any other action; added, changed and replaced packages all get
        // the same label.
        String event = "";
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            event = "打开";
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            event = "卸载";
        } else if (Intent.ACTION_PACKAGE_CHANGED.equals(intent.getAction())) {
            event = "打开";
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
            event = "打开";
        }
        LogUtil.e(TAG, "onAppListChangeReceive" + System.currentTimeMillis());
        String pkgName;
        try {
            // The data string reads "package:" followed by the name, so dropping that prefix's
            // length leaves the bare package name.
            pkgName = intent.getDataString().substring("package:".length());
            AppItem appItem = (AppItem) ApkDownloadStatusManager.getInstance()
                    .getActivedAppItems().get(pkgName);
            // An untracked package gives null here, so this throws and the catch skips the status
            // update.
            appItem.receivedAction = event;
            appItem.status = 4;
            ApkDownloadStatusManager.getInstance().updateActivityApkList(appItem);
        } catch (Exception e) {
        }

        InstalledAppManager.getInstance().updateInstalledApps();
        ShareManager.getInstance().updateShareApps();

    }

    public void notify(String pkgName, String pkgAction) {

        // A null or empty package name posts no event.
        if (StringUtil.notNullOrEmpty(pkgName)) {
            Event e = new Event(Event.EventID.INSTALLED_APP_CHANGE);
            EventParam p = null;
            ApkChangeParam param = new ApkChangeParam(pkgName, pkgAction);
            p = new EventParam(this, param);
            EventCenter.triggerEvent(e, p);
        }
    }

    public void onNotifyDone(CallbackResult paramCallbackResult) {
    }
}
