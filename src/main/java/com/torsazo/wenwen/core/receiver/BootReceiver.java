/*
 * Re-arms reminder alarms once the device reports boot completed. It finds the subscription task
 * named "public.remind", then, for each active item whose parsed alarm time is still ahead of the
 * current time, calls AlarmUtil.setAlarmTime.
 */
package com.torsazo.wenwen.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torsazo.wenwen.core.entity.AlarmInfo;
import com.torsazo.wenwen.core.entity.sub.SubscriptionItem;
import com.torsazo.wenwen.core.entity.sub.SubscriptionTask;
import com.torsazo.wenwen.core.manager.SubscriptionManager;
import com.torsazo.wenwen.core.util.AlarmUtil;

import java.util.List;

public class BootReceiver extends BroadcastReceiver {
    private SubscriptionTask task;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            List<SubscriptionTask> subTasks = SubscriptionManager.getInstance().getSubscription().tasks;
            // The loop has no break, so if several tasks share this name the last one wins.
            for (SubscriptionTask st : subTasks) {
                if (st.name.equals("public.remind")) {
                    this.task = st;
                }
            }
            // no reminder task subscribed, nothing to reschedule
            if (task == null) {
                return;
            }

            for (SubscriptionItem item : task.items) {
                if (item.active) {
                    AlarmInfo info = AlarmInfo.parseSubscriptionItemToAlarmInfo(item);
                    // Items whose time has already passed are skipped rather than set again.
                    if (info.alarmTime > System.currentTimeMillis()) {
                        AlarmUtil.setAlarmTime(context, item);
                    }
                }
            }
        }
    }
}
