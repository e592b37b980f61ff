package com.torsazo.wenwen.core.util;

import android.app.Activity;
import android.content.Intent;

import com.torsazo.wenwen.core.entity.be.ParamItem;
import com.torsazo.wenwen.core.entity.sub.SubscriptionItem;

public class RemindUtil {

    /**
     * Opens the reminder editor prefilled with a title and an event time (epoch milliseconds).
     * The item is passed as "reminderSubscriptionItem", the same extra used to edit a reminder.
     */
    public static void setRemind(String title, long eventMillis, Activity activity) {
        SubscriptionItem item = new SubscriptionItem();
        item.params.add(new ParamItem("title", title));
        item.params.add(new ParamItem("time", "" + eventMillis));
        Intent intent = IntentUtil.createDefault("torsazo://chumenwenwen/subscription/reminderedit");
        intent.putExtra("reminderSubscriptionItem", JSONUtil.toJSONString(item));
        activity.startActivity(intent);
    }
}
