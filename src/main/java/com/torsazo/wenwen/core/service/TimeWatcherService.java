/*
 * Keeps a subscription-refresh flag up to date while the service runs. onCreate records the
 * current day and hour, registers for subscription-update events and starts a check that repeats
 * every five minutes. Each update event resets the recorded time, and each check sets
 * SubscriptionManager's refresh flag once the day has changed or the hour of day has moved past
 * the recorded hour. onDestroy stops the checks and unregisters.
 */
package com.torsazo.wenwen.core.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.event.Event;
import com.torsazo.wenwen.core.event.EventCenter;
import com.torsazo.wenwen.core.event.EventHandler;
import com.torsazo.wenwen.core.event.EventParam;
import com.torsazo.wenwen.core.manager.SubscriptionManager;

import java.util.Calendar;

public class TimeWatcherService extends Service {

    private static final String TAG = "TimeWatcherService";
    /**
     * Stays -1 until onCreate records the current time.
     */
    private int lastSubscriptionUpdateDay = -1;
    private int lastSubscriptionUpdateHour = -1;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * 1000 ms × 60 × 5 = 300000 ms, five minutes between checks.
     */
    private long CHECK_FREQUENCY = 1000 * 60 * 5;
    private Runnable timeRunnable = new Runnable() {
        public void run() {
            // 检查时间
            Calendar calendar = Calendar.getInstance();
            // Compares clock hours, not elapsed time. Example: recorded day 12 at hour 10; a check
            // at 11:03 on day 12 gives 11 − 10 = 1, so the flag is set, while one at 10:55 gives 0
            // and is skipped. The flag is set again on every later check until an update event
            // records a new time.
            if (lastSubscriptionUpdateDay != calendar.get(Calendar.DATE)
                    || (calendar.get(Calendar.HOUR_OF_DAY) - lastSubscriptionUpdateHour) >= 1) {
                SubscriptionManager.setIsNeedToRefresh(true);
            }

            // Re-posting itself is what keeps the checks running; onDestroy removes the pending
            // post.
            handler.postDelayed(timeRunnable, CHECK_FREQUENCY);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d(TAG, "onCreate");
        EventHandler eventHandler = new EventHandler(TimeWatcherService.this,
                "onRefreshTimeUpdate");
        Event lastRefreshTimeEvent = new Event(Event.EventID.SUBSCRIPTION_UPDATE);
        EventCenter.registerEvent(lastRefreshTimeEvent, eventHandler);

        Calendar calendar = Calendar.getInstance();
        lastSubscriptionUpdateDay = calendar.get(Calendar.DATE);
        lastSubscriptionUpdateHour = calendar.get(Calendar.HOUR_OF_DAY);
        handler.postDelayed(timeRunnable, CHECK_FREQUENCY);
    }

    /**
     * Called for SUBSCRIPTION_UPDATE events through the handler registered in onCreate; restarts
     * the hour window from the current time.
     */
    public void onRefreshTimeUpdate(EventParam eventParam) {
        LogUtil.d(TAG, "onRefreshTimeUpdate");

        Calendar calendar = Calendar.getInstance();
        lastSubscriptionUpdateDay = calendar.get(Calendar.DATE);
        lastSubscriptionUpdateHour = calendar.get(Calendar.HOUR_OF_DAY);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(timeRunnable);
        EventCenter.unRegisterEvent(new Event(Event.EventID.SUBSCRIPTION_UPDATE),
                new EventHandler(TimeWatcherService.this, "onRefreshTimeUpdate"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }
}
