// Stand-in for the Getui download module's notification helper: notification ids and the failure notification.
package com.igexin.download;

import android.app.Notification;
import android.content.Context;

public class DownloadNotifications {

    private static final int NOTIFICATION_ID_BASE = 0x1000;

    public static int notificationId(int downloadId) {
        return NOTIFICATION_ID_BASE + downloadId;
    }

    @SuppressWarnings("deprecation")
    public static Notification buildFailedNotification(Context context, String title) {
        return new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .setContentTitle(title)
                .setContentText("下载失败")
                .setAutoCancel(true)
                .build();
    }
}
