package com.torsazo.wenwen.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torsazo.wenwen.core.service.NotificationService;
import com.torsazo.wenwen.core.service.PushService;

/**
 * What the push SDK delivers: the client id goes to PushService, which registers it with the push
 * server; a message payload (PushNotification JSON) goes to NotificationService, with the client id
 * once it is known.
 */
public class PushReceiver extends BroadcastReceiver {
    private static String clientId;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("clientid")) {
            clientId = intent.getStringExtra("clientid");
            context.startService(new Intent(context, PushService.class).putExtra("clientid", clientId));
        }
        if (intent.hasExtra("payload")) {
            Intent notification = new Intent(context, NotificationService.class)
                    .putExtra("notificationObj", intent.getStringExtra("payload"));
            if (clientId != null) {
                notification.putExtra("clientid", clientId);
            }
            context.startService(notification);
        }
    }
}
