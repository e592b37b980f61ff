package com.torsazo.wenwen.core.manager;

import android.content.Context;

import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.WenwenApplication;

/**
 * The app's own push message manager, started and stopped with the other managers. It is not
 * Getui's com.igexin.slavesdk.MessageManager, which SystemManager starts separately. Nothing in
 * the app calls it beyond its life cycle; pushed messages are kept by MessageCenterManager.
 */
public class MessageManager {
    private static final String TAG = "MessageManager";

    private static MessageManager messageManager = null;

    public static synchronized void initializeInstance(Context context) {
        if (messageManager == null) {
            LogUtil.i(TAG, "initialize message manager");
            messageManager = new MessageManager();
        }
    }

    public static synchronized void destoryInstance() {
        if (messageManager != null) {
            LogUtil.i(TAG, "destory message manager");
            messageManager = null;
        }
    }

    public static MessageManager getInstance() {
        if (messageManager == null) {
            initializeInstance(WenwenApplication.AppContext);
        }
        return messageManager;
    }
}
