// Stand-in for the Getui increment module's helpers: SD card state and the progress/install notifications.
package com.igexin.increment.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.igexin.download.DownloadInfo;
import com.igexin.download.DownloadNotifications;

public class IncrementUtil {

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Same ids as DownloadNotifications, so either class can cancel what the other posted.
     */
    public static int notificationId(int downloadId) {
        return DownloadNotifications.notificationId(downloadId);
    }

    @SuppressWarnings("deprecation")
    public static Notification buildProgressNotification(Context context, Notification old, DownloadInfo download) {
        boolean unknownSize = download.totalBytes <= 0;
        int percent = unknownSize ? 0 : (int) (download.currentBytes * 100 / download.totalBytes);
        return new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(download.title)
                .setProgress(100, percent, unknownSize)
                .setOngoing(true)
                .build();
    }

    /**
     * Tapping it sends the install broadcast.
     */
    @SuppressWarnings("deprecation")
    public static Notification buildInstallNotification(Context context, DownloadInfo download, Intent intent,
            Notification old) {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, download.id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(download.title)
                .setContentText("下载完成，点击安装")
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
    }
}
