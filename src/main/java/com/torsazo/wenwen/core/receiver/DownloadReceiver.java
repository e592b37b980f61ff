/*
 * Handles download completion broadcasts: it shows a toast, finds the active app item whose
 * download id matches the broadcast's, sets its status to 3, calls notifyAppItemStatusChange,
 * stores it back under its package name and starts installing its APK.
 */
package com.torsazo.wenwen.core.receiver;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.torsazo.wenwen.core.entity.AppItem;
import com.torsazo.wenwen.core.manager.ApkDownloadStatusManager;
import com.torsazo.wenwen.core.net.ApkHelper;

import java.util.Collection;

public class DownloadReceiver extends BroadcastReceiver {

    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // A broadcast without the id extra yields 0, which only matches an item whose download id
        // is also 0.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
        if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            // The toast appears for every completed download, including ones not tracked among the
            // active items.
            Toast.makeText(context, "下载完成", Toast.LENGTH_LONG).show();

            Collection<AppItem> activeApps = ApkDownloadStatusManager.getInstance()
                    .getActivedAppItems().values();
            AppItem updateApp = null;
            // Stops at the first match; with no match nothing is updated or installed.
            for (AppItem appItem : activeApps) {
                if (appItem.getDownloadId() == downloadId) {
                    updateApp = appItem;
                    break;
                }
            }
            if (updateApp != null) {
                updateApp.status = 3;
                updateApp.notifyAppItemStatusChange();
                ApkDownloadStatusManager.getInstance().getActivedAppItems()
                        .put(updateApp.pkgName, updateApp);
                ApkHelper.installTheApk(updateApp.getApkName(), context);
            }
        } else if (action.equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {

        }
    }
}
