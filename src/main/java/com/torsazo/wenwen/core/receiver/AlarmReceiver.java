/*
 * Turns the app's alarm broadcast into an activity launch: on the matching action it builds an
 * intent for the reminder URI through IntentUtil and forwards the subscriptionItem string extra
 * unchanged; other actions are ignored.
 */
package com.torsazo.wenwen.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torsazo.wenwen.core.util.IntentUtil;

/**
 * Receiver of system alarm manager.
 *
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if ("android.alarm.wenwen.action".equals(intent.getAction())) {
            Intent newIntent = IntentUtil.createDefault("torsazo://chumenwenwen/showreminder");
            newIntent.putExtra("subscriptionItem",
                    intent.getStringExtra("subscriptionItem"));
            // Needed because the launch comes from a receiver's context, which has no task of its
            // own.
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(newIntent);
        }
    }
}
