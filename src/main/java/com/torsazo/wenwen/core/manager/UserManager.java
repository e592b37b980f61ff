/*
 * Keeps the app's single current User, either anonymous or server-backed, stored as JSON in a
 * private SharedPreferences file and loaded once when the instance is built. The bind methods
 * change the cached user and send it through UserService, creating it remotely when no uid exists
 * yet and updating it otherwise. The service replies into userCallback. A successful reply
 * replaces and saves the user, then syncs subscriptions, history and messages to its uid. logout
 * swaps in a fresh user that keeps only the device id.
 */
package com.torsazo.wenwen.core.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.util.StringUtil;
import com.torsazo.wenwen.core.WenwenApplication;
import com.torsazo.wenwen.core.entity.User;
import com.torsazo.wenwen.core.event.Event;
import com.torsazo.wenwen.core.event.EventCenter;
import com.torsazo.wenwen.core.event.EventParam;
import com.torsazo.wenwen.core.user.UserService;
import com.torsazo.wenwen.core.util.JSONUtil;

public class UserManager {
    private static final String TAG = "UserManager";
    /**
     * Lazily created shared instance; it is rebuilt on the next getInstance after destoryInstance
     * clears it.
     */
    private static UserManager userManager = null;
    private Context context = null;

    private static final String SHARE_PREFERENCE_NAME = "user";
    private static final String USER_INFO = "user_info";

    private static final String USER_CALLBACK = "userCallback";

    private User user = null;

    synchronized public static void initializeInstance(Context context) {
        if (userManager == null) {
            LogUtil.i(TAG, "initialize userManager");
            userManager = new UserManager(context);
        }
    }

    synchronized public static void destoryInstance() {
        if(userManager != null) {
            LogUtil.i(TAG, "destory user manager");
            // Clearing the context before dropping the instance means a later getInstance builds a
            // new manager from the application context and reloads the user from preferences.
            userManager.context = null;
            userManager = null;
        }
    }

    /**
     * Falls back to the application context, so callers need not call initializeInstance first.
     */
    public static UserManager getInstance() {
        if(userManager == null)
            initializeInstance(WenwenApplication.AppContext);

        return userManager;
    }


    private UserManager(Context context) {
        this.context = context;
        load();
    }

    public boolean isUidValid(){
        // An empty or null uid marks a user the server has not yet accepted; the bind methods use
        // this to choose createUser over updateUser.
        return StringUtil.notNullOrEmpty(this.user.uid);
    }

    public void logout(){
        user = new User();
        user.device_id = DeviceManager.getInstance().getDeviceId();
        // After the uid is cleared, subscriptions are keyed to the device id instead.
        SubscriptionManager.getInstance().setSubscriptionUid(user.device_id);
        save();
    }

    private void save(){
        SharedPreferences preferences = context.getSharedPreferences(SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(USER_INFO, JSONUtil.toJSONString(user));
        // commit writes synchronously, so the JSON is on disk before this returns.
        editor.commit();
    }

    private void load(){
        SharedPreferences preferences = context.getSharedPreferences(SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
        // An empty default means nothing was saved yet, as on first launch; that case yields a new
        // user carrying only the device id.
        String content = preferences.getString(USER_INFO, "");
        if(StringUtil.notNullOrEmpty(content))
            user = JSONUtil.objectFromJSONString(content, User.class);
        else {
            user = new User();
            user.device_id = DeviceManager.getInstance().getDeviceId();
        }
    }

    public void userCallback(CallbackResult callbackResult){
        if(callbackResult.getStatus() == CallbackResult.Status.SUCCESS) {
            User user = JSONUtil.objectFromJSONString(callbackResult.getResult().toString(), User.class);
            LogUtil.i(TAG, "user callback status: " + user.status + " uid:" + user.uid);
            // The status inside the reply body decides acceptance, not just the callback status. A
            // delivered reply with any other status leaves the cached user unchanged, but the
            // event below still fires.
            if(user.status.equals("success")){
                this.user = user;
                // Saved before the syncs so the new uid persists even if a later step fails.
                save();
                SubscriptionManager.getInstance().getSubscriptionFromRemote();
                HistoryManager.getInstance().mergeHistory(user.uid);
                MessageCenterManager.getInstance().mergeMessages(user.uid);
            }
        } else {
            LogUtil.w(TAG, "user task fail");
        }
        // Fires for success and failure alike, passing the raw callbackResult so listeners can
        // check the outcome themselves.
        Event event = new Event(Event.EventID.USER_INFO_UPDATE);
        EventCenter.triggerEvent(event, new EventParam(this, callbackResult));
    }

    public void bindPhone(String phone){
        LogUtil.i(TAG, "bind phone:" + phone);
        // USER_CALLBACK holds the same text as the name of userCallback.
        Callback callback = new Callback(this, USER_CALLBACK);
        UserService userService = new UserService(callback);
        // The phone is set only in memory here. It is saved only if a successful reply comes back,
        // and that reply's user then replaces this object.
        user.phone = phone;
        if(!isUidValid())
            userService.createUser(this.user);
        else
            userService.updateUser(this.user);
    }

    public void bindWeibo(String weibo_id, String nickname, String thumbnail_url){
        LogUtil.i(TAG, "update weibo info");
        Callback callback = new Callback(this, USER_CALLBACK);
        UserService userService = new UserService(callback);
        user.weibo_id = weibo_id;
        user.weibo_nickname = nickname;
        user.weibo_thumbnail_url = thumbnail_url;
        if(!isUidValid())
            userService.createUser(this.user);
        else
            userService.updateUser(this.user);
    }

    public void bindTencent(String tencent_id, String nickname, String thumbnail_url){
        LogUtil.i(TAG, "update tencent info");
        Callback callback = new Callback(this, USER_CALLBACK);
        UserService userService = new UserService(callback);
        user.tencent_id = tencent_id;
        user.tencent_nickname = nickname;
        user.tencent_thumbnail_url = thumbnail_url;
        if(!isUidValid())
            userService.createUser(this.user);
        else
            userService.updateUser(this.user);
    }

    public User getUser(){
        return this.user;
    }
}
