/*
 * Wraps the Tencent QQ SDK for one activity: QQ login, fetching the simple user profile, and
 * sharing a link to QQ. Session tokens are restored from the "tencent" shared preferences at
 * construction and written back after each completed UI flow, so a later instance can begin with
 * the previous session. Two adapter classes turn SDK callbacks into the three-method
 * TencentListener, tagging each with the Action that started it; request results and errors are
 * posted through a Handler rather than called directly.
 */
package com.torsazo.wenwen.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.util.StringUtil;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description QQ 登录、用户信息获取与分享的工具类
 * 
 */
public class TencentUserCenter {
    private static final String TAG = "TencentUserCenter";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String EXPIRES_IN = "expires_in";
    private static final String OPEN_ID = "open_id";
    private static final String PREFERENCE_NAME = "tencent";
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    private Tencent tencent;
    private Activity activity;

    public TencentUserCenter(Activity activity) {
        this.activity = activity;
        this.tencent = Tencent.createInstance(QQ_APP_ID,
                activity.getApplicationContext());
        // Restoring the saved session here lets isNeedLogin and getUserInfo work without a fresh
        // login.
        this.load();
    }

    /**
     * True whenever the SDK reports the restored or current session as invalid.
     */
    public boolean isNeedLogin() {
        return !tencent.isSessionValid();
    }

    private void save() {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(OPEN_ID, tencent.getOpenId());
        editor.putString(ACCESS_TOKEN, tencent.getAccessToken());
        editor.putLong(EXPIRES_IN, tencent.getExpiresIn());
        // commit writes synchronously, so the tokens are stored before the listener is notified.
        editor.commit();
    }

    private void load() {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);
        // With nothing saved, empty strings and an expiry of 0 are handed to the SDK.
        tencent.setAccessToken(sharedPreferences.getString(ACCESS_TOKEN, ""),
                String.valueOf(sharedPreferences.getLong(EXPIRES_IN, 0)));
        tencent.setOpenId(sharedPreferences.getString(OPEN_ID, ""));
    }

    public void login(TencentListener tencentListener) {
        LogUtil.i(TAG, "login");
        // The LOGIN-tagged adapter saves the new session before reporting success to the listener.
        tencent.login(activity, "all", new UIListenerAdapter(Action.LOGIN,
                tencentListener));
    }

    public String getUid() {
        return tencent.getOpenId();
    }

    public void getUserInfo(TencentListener tencentListener) {
        LogUtil.i(TAG, "get the user info");
        // Uses the two-argument adapter, so needReAuth is false and a ret of 100030 triggers no
        // re-authorization.
        tencent.requestAsync("user/get_simple_userinfo", null, "GET",
                new RequestListenerAdapter(Action.USER_INFO, tencentListener),
                null);
    }

    public void activityCallback(int requestCode, int resultCode, Intent data) {
        // Must be called from the host activity's onActivityResult for the SDK's login UI to
        // report back.
        tencent.onActivityResult(requestCode, resultCode, data);
    }


    public void logout() {
        tencent.logout(activity.getApplicationContext());
    }
    
    /**
     * Builds the share bundle from the link plus whichever of image, summary and title are
     * non-empty; absent fields are simply left out.
     */
    public void shareToQQ(String linkUrl, String imgUrl, String title, String content){
        Bundle params = new Bundle();
        params.putString("targetUrl", linkUrl);
        String site = "出门问问" + QQ_APP_ID;
        params.putString("site", site);
        if(StringUtil.notNullOrEmpty(imgUrl)){
            params.putString("imageUrl", imgUrl);
        }
        if(StringUtil.notNullOrEmpty(content)){
        	params.putString("summary", content);
        }
        if(StringUtil.notNullOrEmpty(title)){
        	params.putString("title", title);//标题
        }
        // Success and error show a toast; a cancel does nothing.
        tencent.shareToQQ(activity, params, new IUiListener() {
			
			@Override
			public void onError(UiError uiError) {
				Toast.makeText(activity, "QQ分享出错", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onComplete(JSONObject object) {
				Toast.makeText(activity, "QQ分享成功", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onCancel() {
				
			}
		});
    }
    
    /**
     * Common callback for login and requests; action tells the receiver which step the call
     * belongs to.
     */
    public interface TencentListener {
        void onResult(Action action, JSONObject result);

        void onError(Action action, String message);

        void onCancel(Action action);
    }

    /**
     * Bridges SDK UI flows (login and reAuth) to a TencentListener, saving tokens on completion.
     */
    public class UIListenerAdapter implements IUiListener {
        private TencentListener tencentListener;
        private Action action;

        public UIListenerAdapter(Action action, TencentListener tencentListener) {
            this.tencentListener = tencentListener;
            this.action = action;
        }

        @Override
        public void onCancel() {
            tencentListener.onCancel(action);
        }

        public String getUid() {
            return tencent.getOpenId();
        }

        @Override
        public void onComplete(JSONObject result) {
            // Saving first means the stored tokens already match the session when the listener
            // reacts.
            save();
            tencentListener.onResult(action, result);
        }

        @Override
        public void onError(UiError error) {
            tencentListener.onError(action, error.errorMessage);
        }
    }

    /**
     * Bridges SDK HTTP request callbacks to a TencentListener, delivering every result and error
     * through handler.
     */
    public class RequestListenerAdapter implements IRequestListener {
        private TencentListener tencentListener;
        private boolean needReAuth;
        private Action action;
        /**
         * new Handler() binds to the Looper of the thread that builds the adapter, so results come
         * back on that thread.
         */
        private Handler handler = new Handler();

        public RequestListenerAdapter(Action action,
                TencentListener tencentListener) {
            this(action, tencentListener, false);
        }

        public RequestListenerAdapter(Action action,
                TencentListener tencentListener, boolean needReAuth) {
            this.tencentListener = tencentListener;
            this.needReAuth = needReAuth;
            this.action = action;
        }

        @Override
        public void onComplete(JSONObject result, Object status) {

            try {
                // On ret 100030 the listener is not called; only with needReAuth set does it start
                // a reAuth flow, whose completion arrives as a LOGIN action.
                if (result.getInt("ret") == 100030) { // user have limit to
                                                      // authorize
                    if (needReAuth) {
                        Runnable runnable = new Runnable() {
                            public void run() {
                                tencent.reAuth(activity, "all",
                                        new UIListenerAdapter(Action.LOGIN,
                                                tencentListener));
                            }
                        };
                        // reAuth shows SDK UI, so it is run on the activity's UI thread.
                        activity.runOnUiThread(runnable);
                    }
                } else {
                    onResult(result);
                }
            } catch (JSONException e) {
                LogUtil.e(TAG, result.toString(), e);
            }

        }

        /**
         * Every SDK failure callback funnels into onError, so the listener sees only the exception
         * message, not its type.
         */
        @Override
        public void onConnectTimeoutException(ConnectTimeoutException e,
                Object status) {
            onError(e);
        }

        @Override
        public void onHttpStatusException(HttpStatusException e, Object status) {
            onError(e);
        }

        @Override
        public void onIOException(IOException e, Object statue) {
            onError(e);
        }

        @Override
        public void onJSONException(JSONException e, Object statue) {
            onError(e);
        }

        @Override
        public void onMalformedURLException(MalformedURLException e,
                Object statue) {
            onError(e);
        }

        @Override
        public void onNetworkUnavailableException(
                NetworkUnavailableException e, Object statue) {
            onError(e);
        }

        @Override
        public void onSocketTimeoutException(SocketTimeoutException e,
                Object statue) {
            onError(e);
        }

        @Override
        public void onUnknowException(Exception e, Object statue) {
            onError(e);
        }

        /**
         * Posts rather than calls directly so the listener runs on the handler's thread.
         */
        private void onError(final Exception e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    tencentListener.onError(action, e.getMessage());
                }
            });
        }

        /**
         * Posted the same way as onError, keeping success and failure on one thread.
         */
        private void onResult(final JSONObject result) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    tencentListener.onResult(action, result);
                }
            });
        }

    }
}
