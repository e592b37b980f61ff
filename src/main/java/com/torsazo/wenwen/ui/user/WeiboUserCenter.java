/*
 * Drives single sign-on login through the Weibo SDK, keeps the resulting access token and uid in
 * the private "Weibo" preferences, and fetches user info with them through WeiboService. The
 * constructor loads any saved token and uid, so getUid, isNeedLogin and getUserInfo can be used
 * before login in a new session. The result of login reaches WeiboAuthListenerAdapter only after
 * the host activity forwards onActivityResult to activityCallback. Both adapter classes tag each
 * outcome with an Action and pass it to the caller's WeiboListener as a result, an error or a
 * cancel.
 */
package com.torsazo.wenwen.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.manager.Callback;
import com.torsazo.wenwen.core.manager.CallbackResult;
import com.torsazo.wenwen.core.social.WeiboService;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboUserCenter {

  private static final String TAG = "WeiboUserCenter";
  private static final String WEIBO_APP_ID = "YOUR_WEIBO_APP_ID";
  private static final String REDIRECT_URL = "http://oauth-redirect.example";
  /**
   * Permission names joined by commas into one string, handed to Weibo.getInstance with the app id
   * and redirect URL.
   */
  private static final String SCOPE = "email," +
      "direct_messages_read," +
      "direct_messages_write," +
      "friendships_groups_read," +
      "friendships_groups_write," +
      "statuses_to_me_read," +
      "follow_app_official_microblog";

  private static final String SHARED_PREFENRECE_NAME = "Weibo";
  /**
   * These keys name both the preference entries and the values read from the authorization bundle;
   * in preferences EXPIRES_IN holds the expiry time from getExpiresTime, not the expires_in string
   * the bundle carries.
   */
  private static final String ACCESS_TOKEN = "access_token";
  private static final String EXPIRES_IN = "expires_in";
  private static final String UID = "uid";

  private Activity activity;
  private Weibo weibo;
  private SsoHandler ssoHandler;
  /**
   * Assigned by load in the constructor and replaced on login or logout, so it is not null once an
   * instance exists.
   */
  private Oauth2AccessToken oauth2AccessToken;
  private String uid;

  public interface WeiboListener {
    void onError(Action action, String result);

    void onResult(Action action, JSONObject result);

    void onCancel(Action action);
  }

  public WeiboUserCenter(Activity activity) {
    this.activity = activity;
    weibo = Weibo.getInstance(WEIBO_APP_ID, REDIRECT_URL, SCOPE);
    load();
  }

  public String getUid() {
    return uid;
  }

  public boolean isNeedLogin() {
    return !oauth2AccessToken.isSessionValid();
  }

  public void getUserInfo(WeiboListener weiboListener) {
    WeiboRequestListenerAdapter weiboRequestListenerAdapter = new WeiboRequestListenerAdapter(
        Action.USER_INFO, weiboListener
    );
    // The string matches the name of WeiboRequestListenerAdapter.onWeiboGetUserInfoCallback, so
    // the two must change together; the request uses the current uid and token, which are empty
    // strings if nothing was ever saved.
    Callback callback = new Callback(weiboRequestListenerAdapter,
        "onWeiboGetUserInfoCallback"
    );
    WeiboService weiboService = new WeiboService(
        uid, oauth2AccessToken.getToken(), callback
    );
    weiboService.getUserInfo();
  }

  public void login(WeiboListener weiboListener) {
    // A fresh handler per login is kept in the field so activityCallback can hand it the activity
    // result.
    ssoHandler = new SsoHandler(activity, weibo);
    ssoHandler.authorize(new WeiboAuthListenerAdapter(
        Action.LOGIN, weiboListener
    ));
  }

  public void logout() {
    // Only the token is reset; the uid stays and is written back unchanged by save.
    oauth2AccessToken = new Oauth2AccessToken();
    save();
  }

  public void activityCallback(int requestCode,
                               int resultCode,
                               Intent data) {
    // Does nothing until login has created a handler.
    if (ssoHandler != null) {
      ssoHandler.authorizeCallBack(requestCode, resultCode, data);
    }

  }

  public class WeiboAuthListenerAdapter
      implements WeiboAuthListener {
    private Action action;
    private WeiboListener weiboListener;

    public WeiboAuthListenerAdapter(
        Action action,
        WeiboListener weiboListener) {
      this.action = action;
      this.weiboListener = weiboListener;
    }

    @Override
    public void onCancel() {
      weiboListener.onCancel(action);
    }

    @Override
    public void onComplete(Bundle values) {
      String code = values.getString("code");
      // A bundle carrying a code only produces a warning; the listener is not called.
      if (code != null) {
        LogUtil.w(TAG, "has code");
      } else {
        String accessToken = values.getString(ACCESS_TOKEN);
        String expiresIn = values.getString(EXPIRES_IN);
        uid = values.getString(UID);
        oauth2AccessToken = new Oauth2AccessToken(accessToken, expiresIn);
        // A valid token is persisted first, then reported as JSON with access_token and
        // expires_time; an invalid one is only logged and the listener gets no call.
        if (oauth2AccessToken.isSessionValid()) {
          save();

          JSONObject result = new JSONObject();
          try {
            result.put(ACCESS_TOKEN, oauth2AccessToken.getToken());
            result.put("expires_time", oauth2AccessToken.getExpiresTime());
          } catch (JSONException ignore) {}

          weiboListener.onResult(action, result);
        } else {
          LogUtil.w(TAG, "onComplete: weibo token is unavailable");
        }
      }
    }

    @Override
    public void onError(WeiboDialogError e) {
      weiboListener.onError(action, e.getMessage());
    }

    /**
     * SDK exceptions are logged and passed to the listener as an error.
     */
    @Override
    public void onWeiboException(WeiboException e) {
      LogUtil.e(TAG, e.getMessage(), e);
      weiboListener.onError(action, e.getMessage());
    }
  }

  public class WeiboRequestListenerAdapter {
    private Action action;
    private WeiboListener weiboListener;

    public WeiboRequestListenerAdapter(Action action,
                                       WeiboListener weiboListener) {
      this.action = action;
      this.weiboListener = weiboListener;
    }

    public void onWeiboGetUserInfoCallback(CallbackResult callbackResult) {
      // SUCCESS parses the result's text as JSON and reports a parse failure as an error with the
      // exception message; FAIL passes the result's text as the error; any other status counts as
      // a cancel.
      if (callbackResult.getStatus() == CallbackResult.Status.SUCCESS) {
        try {
          weiboListener.onResult(action,
              new JSONObject(callbackResult.getResult().toString()));
        } catch (JSONException e) {
          weiboListener.onError(action, e.getMessage());
        }
      } else if (callbackResult.getStatus() == CallbackResult.Status.FAIL) {
        weiboListener.onError(action, callbackResult.getResult().toString());
      } else {
        weiboListener.onCancel(action);
      }
    }
  }

  private void load() {
    SharedPreferences sharedPreferences = activity.getSharedPreferences(
        SHARED_PREFENRECE_NAME,
        Context.MODE_PRIVATE
    );
    // With nothing saved, the token and uid are empty strings and the expiry is 0.
    String accessToken = sharedPreferences.getString(ACCESS_TOKEN, "");
    long expiresIn = sharedPreferences.getLong(EXPIRES_IN, 0);
    uid = sharedPreferences.getString(UID, "");

    oauth2AccessToken = new Oauth2AccessToken();
    oauth2AccessToken.setToken(accessToken);
    oauth2AccessToken.setExpiresTime(expiresIn);
  }

  private void save() {
    SharedPreferences sharedPreferences = activity.getSharedPreferences(
        SHARED_PREFENRECE_NAME,
        Context.MODE_PRIVATE
    );
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(ACCESS_TOKEN, oauth2AccessToken.getToken());
    editor.putLong(EXPIRES_IN, oauth2AccessToken.getExpiresTime());
    editor.putString(UID, uid);
    // commit writes synchronously, so the state is stored before onComplete reports its result.
    editor.commit();
  }
}
