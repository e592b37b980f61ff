// Stand-in for the QQ Open SDK (no QQ app or service here). Sign-in answers with the account a test set through
// setAccount(...), or is cancelled when none is set; shareToQQ reports "QQ not installed" unless a test called
// setQQInstalled(true), in which case it records the share (getLastShareParams()) and completes.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    /** Seconds a signed-in session lasts, as QQ's own tokens do (90 days). */
    private static final long ACCOUNT_EXPIRES_IN = 7776000;
    private static final int ERROR_NOT_INSTALLED = -6;
    private static final int RET_TOKEN_CHECK_FAILED = 100016;

    private static String accountOpenId;
    private static String accountToken;
    private static String accountNickname;
    private static String accountFigureUrl;
    private static boolean qqInstalled;
    private static Bundle lastShareParams;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String openId = "";
    private String accessToken = "";
    /** Absolute expiry time in milliseconds; 0 means none. */
    private long expiresTime = 0;

    private Tencent() {
    }

    /**
     * Test hook: the QQ account sign-in returns and whose profile user/get_simple_userinfo answers.
     * A null openId removes it, so sign-in is cancelled again.
     */
    public static synchronized void setAccount(String openId, String accessToken, String nickname,
            String figureUrl) {
        accountOpenId = openId;
        accountToken = accessToken;
        accountNickname = nickname;
        accountFigureUrl = figureUrl;
    }

    /**
     * Test hook: whether QQ counts as installed for shareToQQ.
     */
    public static synchronized void setQQInstalled(boolean installed) {
        qqInstalled = installed;
    }

    /**
     * Test hook: the parameters of the last share made while QQ counted as installed, or null.
     */
    public static synchronized Bundle getLastShareParams() {
        return lastShareParams;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isSessionValid() {
        return accessToken != null && accessToken.length() > 0 && expiresTime != 0
                && System.currentTimeMillis() < expiresTime;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * expiresIn is in seconds from now.
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        try {
            this.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
        } catch (NumberFormatException e) {
            this.expiresTime = 0;
        }
    }

    /**
     * The absolute expiry time in milliseconds.
     */
    public long getExpiresIn() {
        return expiresTime;
    }

    public void login(Activity activity, String scope, final IUiListener listener) {
        final String[] account = currentAccount();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (account == null) {
                    listener.onCancel();
                    return;
                }
                openId = account[0];
                setAccessToken(account[1], String.valueOf(ACCOUNT_EXPIRES_IN));
                JSONObject response = new JSONObject();
                try {
                    response.put("ret", 0);
                    response.put("openid", openId);
                    response.put("access_token", accessToken);
                    response.put("expires_in", String.valueOf(ACCOUNT_EXPIRES_IN));
                } catch (JSONException ignore) {
                }
                listener.onComplete(response);
            }
        });
    }

    public void reAuth(Activity activity, String scope, IUiListener listener) {
        login(activity, scope, listener);
    }

    /**
     * Sign-in and share never go through another activity here, so there is nothing to finish.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void logout(Context context) {
        openId = "";
        accessToken = "";
        expiresTime = 0;
    }

    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        final boolean installed;
        synchronized (Tencent.class) {
            installed = qqInstalled;
            if (installed) {
                lastShareParams = new Bundle(params);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!installed) {
                    listener.onError(new UiError(ERROR_NOT_INSTALLED, "QQ is not installed", null));
                    return;
                }
                JSONObject response = new JSONObject();
                try {
                    response.put("ret", 0);
                } catch (JSONException ignore) {
                }
                listener.onComplete(response);
            }
        });
    }

    /**
     * Answers user/get_simple_userinfo on the main thread from the signed-in account; a session
     * that is not valid or not the account's gets QQ's "access token check failed" answer.
     */
    public void requestAsync(String graphPath, Bundle params, String httpMethod, final IRequestListener listener,
            final Object state) {
        final String[] account = currentAccount();
        final boolean signedIn = account != null && isSessionValid() && account[0].equals(openId)
                && account[1].equals(accessToken);
        handler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject response = new JSONObject();
                try {
                    if (signedIn) {
                        response.put("ret", 0);
                        response.put("msg", "");
                        response.put("nickname", account[2]);
                        response.put("figureurl_2", account[3]);
                    } else {
                        response.put("ret", RET_TOKEN_CHECK_FAILED);
                        response.put("msg", "access token check failed");
                    }
                } catch (JSONException e) {
                    listener.onJSONException(e, state);
                    return;
                }
                listener.onComplete(response, state);
            }
        });
    }

    private static synchronized String[] currentAccount() {
        if (accountOpenId == null) {
            return null;
        }
        return new String[] {accountOpenId, accountToken, accountNickname, accountFigureUrl};
    }
}
