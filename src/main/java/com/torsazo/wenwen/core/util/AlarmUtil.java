/*
 * Schedules and cancels one wake-up alarm per subscription item through the Android AlarmManager,
 * and reverses item lists. An alarm fires a broadcast with the ALARM_ACTION action that carries
 * the item as JSON under SUBSCRIPTION_ITEM. The item's timestamp, cast to int, is the request code
 * that ties setAlarmTime and cancelAlarmTime to the same PendingIntent.
 */
package com.torsazo.wenwen.core.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.torsazo.wenwen.core.entity.AlarmInfo;
import com.torsazo.wenwen.core.entity.sub.SubscriptionItem;

import java.util.ArrayList;
import java.util.List;

public class AlarmUtil {

    public static final String ALARM_ACTION = "android.alarm.wenwen.action";
    public static final String SUBSCRIPTION_ITEM = "subscriptionItem";

    public static void setAlarmTime(Context context,
                                    SubscriptionItem subscriptionItem) {
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ALARM_ACTION);
        intent.putExtra(SUBSCRIPTION_ITEM,
                JSONUtil.toJSONString(subscriptionItem));
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with this action and request code,
        // so the new extras are used. The (int) cast keeps only the low 32 bits, so two items
        // whose timestamps agree in those bits share one alarm.
        PendingIntent sender = PendingIntent.getBroadcast(context,
                (int) subscriptionItem.timestamp, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        long firstime = AlarmInfo.parseSubscriptionItemToAlarmInfo(
                subscriptionItem).alarmTime;
        // RTC_WAKEUP takes a wall-clock time in milliseconds and wakes the device; setting again
        // with a matching intent replaces the earlier alarm.
        am.set(AlarmManager.RTC_WAKEUP, firstime, sender);
    }

    public static void cancelAlarmTime(Context context,
                                       SubscriptionItem subscriptionItem) {
        // No extras are needed, because PendingIntent matching ignores extras, so the action plus
        // the same request code finds the alarm set above.
        Intent intent = new Intent(ALARM_ACTION);
        PendingIntent sender = PendingIntent.getBroadcast(context,
                (int) subscriptionItem.timestamp, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }

    /**
     * Returns a new list with the elements in reverse order, e.g. [a, b, c] gives [c, b, a]; the
     * input list is left unchanged and an empty input gives an empty list.
     */
    public static List<SubscriptionItem> getDescendingItems(
            List<SubscriptionItem> items) {
        List<SubscriptionItem> desSubscriptionItems = new ArrayList<>();
        if (items.size() > 0) {
            for (int i = items.size() - 1; i >= 0; i--) {
                desSubscriptionItems.add(items.get(i));
            }
            return desSubscriptionItems;
        } else {
            return desSubscriptionItems;
        }

    }
}
