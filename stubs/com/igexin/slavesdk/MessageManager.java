// Stand-in for the Getui push SDK's entry point (no push service here): initialize registers nothing, so no
// client id or payload ever arrives.
package com.igexin.slavesdk;

import android.content.Context;
import android.util.Log;

public class MessageManager {

    private static final String TAG = "MessageManager";
    private static MessageManager instance;

    private MessageManager() {
    }

    public static synchronized MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    public void initialize(Context context) {
        Log.i(TAG, "push stand-in: nothing to register");
    }
}
