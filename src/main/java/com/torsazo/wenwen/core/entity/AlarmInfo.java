/*
 * Turns a subscription item's key-value params into an alarm with a title, event time, remind-time
 * label and computed alarm time, and uses field-by-field equality to keep duplicate alarms out of
 * a subscription task. parseSubscriptionItemToAlarmInfo fills the fields and then calls
 * getAlarmTime, which reads the remind_time string array through the application context, so that
 * context must be set before parsing. canAdd parses the new item and each existing item of the
 * task and compares them with equals.
 */
package com.torsazo.wenwen.core.entity;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.WenwenApplication;
import com.torsazo.wenwen.core.entity.be.ParamItem;
import com.torsazo.wenwen.core.entity.sub.SubscriptionItem;
import com.torsazo.wenwen.core.entity.sub.SubscriptionTask;
import com.torsazo.wenwen.core.util.StringUtil;

import java.util.HashMap;
import java.util.List;

public class AlarmInfo {

    public String title = "";

    /**
     * Milliseconds parsed from the "time" param; stays -1 when the item has no such param.
     */
    public long eventTime = -1L;

    public String remindTime = "";

    /**
     * Stays -1 unless a non-empty remindTime was found during parsing.
     */
    public long alarmTime = -1L;

    public static AlarmInfo parseSubscriptionItemToAlarmInfo(SubscriptionItem item) {
        List<ParamItem> params = item.params;
        AlarmInfo alarmInfo = new AlarmInfo();
        // A later param with the same key overwrites an earlier one; a non-numeric "time" value
        // makes Long.parseLong throw NumberFormatException.
        for (ParamItem paramItem : params) {
            if (paramItem.key.equals("title")) {
                alarmInfo.title = paramItem.value;
            }
            if (paramItem.key.equals("time")) {
                alarmInfo.eventTime = Long.parseLong(paramItem.value);
            }
            if (paramItem.key.equals("remindTime")) {
                alarmInfo.remindTime = paramItem.value;
            }
        }
        if (StringUtil.notNullOrEmpty(alarmInfo.remindTime)) {
            alarmInfo.alarmTime = getAlarmTime(alarmInfo.eventTime,
                    alarmInfo.remindTime);
        }
        return alarmInfo;
    }

    /**
     * Subtracts the lead time mapped to remindTime from the event time, e.g. the label array[1]
     * with event time 7,200,000 gives 7,200,000 - 1,800,000 = 5,400,000; remindTime must equal one
     * of the first four entries of the array.
     */
    public static long getAlarmTime(long eventTimeInMills, String remindTime) {
        String[] array = WenwenApplication.AppContext.getResources()
                .getStringArray(R.array.remind_time);
        HashMap<String, Long> remindTimeMap = new HashMap<String, Long>();
        remindTimeMap.put(array[0], 10 * 60 * 1000L);
        remindTimeMap.put(array[1], 30 * 60 * 1000L);
        remindTimeMap.put(array[2], 60 * 60 * 1000L);
        remindTimeMap.put(array[3], 24 * 60 * 60 * 1000L);
        return eventTimeInMills - remindTimeMap.get(remindTime);
    }

    /**
     * Uses the same four fields as equals, so equal alarms get equal hash codes.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (alarmTime ^ (alarmTime >>> 32));
        result = prime * result + (int) (eventTime ^ (eventTime >>> 32));
        result = prime * result + ((remindTime == null) ? 0 : remindTime.hashCode());
        result = prime * result + ((title == null) ? 0 : title.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        AlarmInfo other = (AlarmInfo) obj;
        if (alarmTime != other.alarmTime)
            return false;
        if (eventTime != other.eventTime)
            return false;
        if (remindTime == null) {
            if (other.remindTime != null)
                return false;
        } else if (!remindTime.equals(other.remindTime))
            return false;
        if (title == null) {
            if (other.title != null)
                return false;
        } else if (!title.equals(other.title))
            return false;
        return true;
    }

    /**
     * Returns true when the task is null or when no existing item parses to an alarm equal to
     * newItem's; every item is parsed again on each call.
     */
    public static boolean canAdd(SubscriptionTask task, SubscriptionItem newItem) {
        if (task != null) {
            AlarmInfo newAlarm = 
                AlarmInfo.parseSubscriptionItemToAlarmInfo(newItem);
            List<SubscriptionItem> list = task.items;
            for (SubscriptionItem item : list) {
                AlarmInfo alarm = AlarmInfo.parseSubscriptionItemToAlarmInfo(item);
                if (newAlarm.equals(alarm)) {
                    return false;
                }
            }
        }
        return true;
    }
}
