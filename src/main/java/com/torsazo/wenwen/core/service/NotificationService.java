/*
 * Shows one system notification for a push message passed to the service as JSON, then stops the
 * service. onStartCommand decodes the message into the pushNotification field, hands it to the
 * message center and records any client id. It then either shows the notification at once or first
 * downloads the message's image on a pool thread. The download posts back through the handler, so
 * showNotification runs on the thread that built the service, where it reads the shared
 * pushNotification and clientId fields; a failed download falls back to a notification with no
 * image.
 */
package com.torsazo.wenwen.core.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.torsazo.cmww2.R;
import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.util.StringUtil;
import com.torsazo.wenwen.core.WenwenApplication;
import com.torsazo.wenwen.core.entity.push.PushNotification;
import com.torsazo.wenwen.core.manager.MessageCenterManager;
import com.torsazo.wenwen.core.util.JSONUtil;
import com.torsazo.wenwen.ui.NewHomeActivity;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NotificationService extends Service {

    private static final String TAG = "NotificationService";
    private PushNotification pushNotification;
    private String clientId = "";
    /**
     * Created while the service is constructed, so it posts to the main thread's looper.
     */
    private Handler handler = new Handler();
    /**
     * Pool of five threads for image downloads; each start that has an image submits one task.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(5);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    private void loadImage(final String url) {
        executorService.submit(new Runnable() {
            public void run() {
                try {
                    // Blocking network read, done only on a pool thread; if decoding fails the
                    // drawable can be null, which showNotification treats like a missing image.
                    final Drawable drawable = Drawable.createFromStream(
                            new URL(url).openStream(), "image.png");
                    handler.post(new Runnable() {
                        public void run() {
                            showNotification(drawable);
                        }
                    });
                } catch (MalformedURLException e) {
                    Log.e(TAG, e.getMessage(), e);
                    // Either failure still shows the notification, just without a large icon.
                    postNotificationWithoutImage();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                    postNotificationWithoutImage();
                }
            }
        });
    }

    private void postNotificationWithoutImage() {
        handler.post(new Runnable() {
            public void run() {
                showNotification(null);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void showNotification(Drawable drawable) {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(NotificationService.this,
                NewHomeActivity.class);
        // NewHomeActivity gets the whole message back as JSON, plus a flag marking the launch as
        // coming from a notification.
        notificationIntent.putExtra("isFromNotification", true);
        notificationIntent.putExtra("notificationObj",
                JSONUtil.toJSONString(pushNotification));

        if (StringUtil.notNullOrEmpty(clientId)) {
            notificationIntent.putExtra("clientid", clientId);
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification
        // and replaces its extras with this message's, so a tap always delivers the latest
        // message.
        PendingIntent intent =
                PendingIntent.getActivity(NotificationService.this, 0,
                        notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder nBuilder =
                new NotificationCompat.Builder(NotificationService.this);
        nBuilder.setSmallIcon(R.drawable.logo_white_28)
                .setContentTitle(pushNotification.title)
                .setContentText(pushNotification.summary)
                .setTicker(pushNotification.title)
                .setContentInfo(pushNotification.tip);

        if (drawable != null) {
            // Assumes the downloaded image decodes to a BitmapDrawable.
            nBuilder.setLargeIcon(((BitmapDrawable) drawable).getBitmap());
        }

        nBuilder.setContentIntent(intent);

        nBuilder.setAutoCancel(true);

        if (pushNotification.is_alarm) {
            Uri alarmSound =
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            nBuilder.setSound(alarmSound);
        }
        // When vibration is off, a pattern holding only a zero delay replaces the default
        // vibration, so no vibration segment follows.
        if (!pushNotification.is_vibrate) {
            long[] pattern = new long[]{0};
            nBuilder.setVibrate(pattern);
        }
        Notification notification = nBuilder.build();

        LogUtil.d(TAG, "notificationManager.notify");
        // The fixed id 100001 makes each new push replace the previous notification instead of
        // stacking.
        notificationManager.notify(100001, notification);

        // Nothing else keeps this service alive once the notification is posted.
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        WenwenApplication.AppContext = getApplicationContext();
        // A null intent carries no message, so the service just stops.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        pushNotification = (PushNotification) JSONUtil.objectFromJSONString(
                intent.getStringExtra("notificationObj"),
                PushNotification.class);
        MessageCenterManager.getInstance().setMessage(pushNotification);

        // The client id must be known before the notification intent is built.
        if (intent.hasExtra("clientid")) {
            clientId = intent.getStringExtra("clientid");
        }

        // The image is fetched only when img_url is non-empty and is_show is true; otherwise
        // showNotification runs synchronously here.
        if (StringUtil.notNullOrEmpty(pushNotification.img_url)
                && pushNotification.is_show) {
            loadImage(pushNotification.img_url);
        } else {
            showNotification(null);
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
