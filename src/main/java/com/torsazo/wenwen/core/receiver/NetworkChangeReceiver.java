/*
 * On any broadcast it receives, asks the NetworkManager singleton to refresh its connection
 * status, skipping the refresh when getInstance returns null.
 */
package com.torsazo.wenwen.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.manager.NetworkManager;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "NetworkChangeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkManager nm = NetworkManager.getInstance();
        if (nm != null) {
            LogUtil.d(TAG, "updateConnectStatus");
            nm.updateConnectStatus();
        }

    }

}
