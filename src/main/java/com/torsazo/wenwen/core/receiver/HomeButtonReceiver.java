package com.torsazo.wenwen.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.manager.SystemManager;

/**
 * Hears the home key (CLOSE_SYSTEM_DIALOGS with reason "homekey"). The user left the app, so the
 * location is refreshed when an activity restarts.
 */
public class HomeButtonReceiver extends BroadcastReceiver {
    private static final String TAG = "HomeButtonReceiver";
    private static final String REASON = "reason";
    private static final String REASON_HOME_KEY = "homekey";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && REASON_HOME_KEY.equals(intent.getStringExtra(REASON))) {
            LogUtil.d(TAG, "home key pressed");
            SystemManager.Variable.NeedToRefreshLocation = true;
        }
    }
}
