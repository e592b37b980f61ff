/*
 * Registers the device's push client id with the app's server: each start builds a PushUser from
 * the "clientid" extra and posts it through NetService, whose result comes back to
 * onPushClientIdCallback, which stops the service.
 */
package com.torsazo.wenwen.core.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.WenwenApplication;
import com.torsazo.wenwen.core.entity.push.PushUser;
import com.torsazo.wenwen.core.manager.Callback;
import com.torsazo.wenwen.core.manager.CallbackResult;
import com.torsazo.wenwen.core.net.NetService;
import com.torsazo.wenwen.core.net.RequestFactory;
import com.torsazo.wenwen.core.util.JSONUtil;

public class PushService extends Service {

    private final String TAG ="PushService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Named in the Callback built in onStartCommand; logs the request status and stops the service
     * whether or not it succeeded.
     */
    public void onPushClientIdCallback(CallbackResult result) {
        LogUtil.d(TAG, "onPushClientIdCallback, push client " + result.getStatus());
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Callback callback = new Callback(this, "onPushClientIdCallback");
        NetService netService = new NetService(callback);
        WenwenApplication.AppContext = getApplicationContext();
        // Without an intent or a context there is nothing to register, so the service stops at
        // once.
        if (intent == null || WenwenApplication.AppContext == null) {
            stopSelf();
        } else {
            PushUser pushUser = RequestFactory.createPushUser(
                    intent.getStringExtra("clientid"));
            LogUtil.e(TAG, JSONUtil.toJSONString(pushUser));
            netService.postPushUser(pushUser);
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
