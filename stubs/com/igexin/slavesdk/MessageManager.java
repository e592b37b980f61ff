// Stand-in for the Getui push SDK's entry point (no push service here). initialize gives the app a client id,
// generated once, the first time each app process starts it; deliver is the call a try or a test makes in the
// push server's place to hand the app a message payload. Both reach the app through the receiver that its
// manifest registers for ACTION_PUSH (core.receiver.PushReceiver), with the extras "clientid" or "payload".
package com.igexin.slavesdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.UUID;

public class MessageManager {

    public static final String ACTION_PUSH = "com.igexin.slavesdk.action.PUSH";
    private static final String TAG = "MessageManager";
    private static MessageManager instance;
    private final String clientId = UUID.randomUUID().toString().replace("-", "");
    private Context started;

    private MessageManager() {
    }

    public static synchronized MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    public void initialize(Context context) {
        if (started != context.getApplicationContext()) {
            started = context.getApplicationContext();
            Log.i(TAG, "push stand-in: client id " + clientId);
            send(context, "clientid", clientId);
        }
    }

    /** In the push server's place: hands the app a message payload. */
    public void deliver(Context context, String payload) {
        send(context, "payload", payload);
    }

    private static void send(Context context, String extra, String value) {
        context.sendBroadcast(new Intent(ACTION_PUSH).setPackage(context.getPackageName()).putExtra(extra, value));
    }
}
