// Stand-in for the legacy Weibo SDK's single sign-on (no Weibo app here): authorize answers on the main thread
// with the account a test set through setAccount(...), or is cancelled when none is set.
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

public class SsoHandler {

    private static String accountUid;
    private static String accountToken;
    private static String accountExpiresIn;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public SsoHandler(Activity activity, Weibo weibo) {
    }

    /**
     * Test hook: the account sign-in returns (uid, access token, expires_in in seconds). A null
     * uid removes it, so sign-in is cancelled again.
     */
    public static synchronized void setAccount(String uid, String accessToken, String expiresIn) {
        accountUid = uid;
        accountToken = accessToken;
        accountExpiresIn = expiresIn;
    }

    public void authorize(final WeiboAuthListener listener) {
        final String uid;
        final String token;
        final String expiresIn;
        synchronized (SsoHandler.class) {
            uid = accountUid;
            token = accountToken;
            expiresIn = accountExpiresIn;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (uid == null) {
                    listener.onCancel();
                    return;
                }
                Bundle values = new Bundle();
                values.putString("uid", uid);
                values.putString("access_token", token);
                values.putString("expires_in", expiresIn);
                listener.onComplete(values);
            }
        });
    }

    /**
     * Sign-in never goes through another activity here, so there is nothing to finish.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
