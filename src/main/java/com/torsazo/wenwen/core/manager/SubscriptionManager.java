/*
 * Holds the device's or user's subscription, a list of named tasks with items and parameters, in
 * memory and mirrors it as JSON in private SharedPreferences, building five default tasks when
 * nothing is stored. Add, delete and modify events edit the list, raise the shared refresh flag
 * and save at once. loadAsync asks the network service for answers; its callback caches the
 * response, stamps an HH:mm time, clears the flag and passes the result to registered callbacks.
 * Remote sync posts the list while the flag is set, or fetches it by user uid, and adopts a server
 * copy only when that copy has tasks.
 */
package com.torsazo.wenwen.core.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.torsazo.cmww2.R;
import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.util.StringUtil;
import com.torsazo.wenwen.core.WenwenApplication;
import com.torsazo.wenwen.core.entity.User;
import com.torsazo.wenwen.core.entity.be.BEResponse;
import com.torsazo.wenwen.core.entity.be.ParamItem;
import com.torsazo.wenwen.core.entity.sub.Subscription;
import com.torsazo.wenwen.core.entity.sub.SubscriptionItem;
import com.torsazo.wenwen.core.entity.sub.SubscriptionTask;
import com.torsazo.wenwen.core.event.Event;
import com.torsazo.wenwen.core.event.EventCenter;
import com.torsazo.wenwen.core.event.EventHandler;
import com.torsazo.wenwen.core.event.EventParam;
import com.torsazo.wenwen.core.net.NetService;
import com.torsazo.wenwen.core.user.SubscriptionService;
import com.torsazo.wenwen.core.util.JSONUtil;
import com.torsazo.wenwen.core.util.MessageUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SubscriptionManager {
    private static SubscriptionManager subscriptionManager;
    private static final String SUBSCRIPTION_INFO = "subscription_info";
    private static final String TAG = "SubscriptionManager";
    private static final String SHARE_PREFERENCE_NAME = "subscription";
    private Subscription subscription;
    private Context context;
    /**
     * Listeners notified after every answer fetch; addCallback keeps it free of duplicates and
     * destoryInstance empties it.
     */
    private List<Callback> callbackList = new ArrayList<Callback>();
    /**
     * Static, so it outlives destoryInstance and a recreated instance starts with its last value;
     * true at class load, so the first check asks for a fetch, and only a successful answer fetch
     * clears it.
     */
    private static boolean isNeedToRefresh = true;
    /**
     * Empty until the first successful fetch, then the local time as zero-padded HH:mm.
     */
    private String lastUpdateTime = "";

    private SubscriptionManager(Context context) {
        this.context = context;
        // load runs before the handlers are registered, so subscription is non-null by the time
        // any edit event can arrive.
        load();
        // Each handler names, as a string, a public method of this class that takes an EventParam;
        // renaming one of those methods must be matched here.
        EventHandler addHandler = new EventHandler(this, "onSubscriptionAdd");
        Event addEvent = new Event(Event.EventID.SUBSCRIPTION_ADD);
        EventCenter.registerEvent(addEvent, addHandler);

        EventHandler deleteHandler = new EventHandler(this,
                "onSubscriptionDelete");
        Event deleteEvent = new Event(Event.EventID.SUBSCRIPTION_DELETE);
        EventCenter.registerEvent(deleteEvent, deleteHandler);

        EventHandler modifyHandler = new EventHandler(this,
                "onSubscriptionModify");
        Event modifyEvent = new Event(Event.EventID.SUBSCRIPTION_MODIFY);
        EventCenter.registerEvent(modifyEvent, modifyHandler);

        EventHandler refreshHandler = new EventHandler(this,
                "onSubscriptionNeedRefresh");
        Event refreshEvent = new Event(Event.EventID.SUBSCRIPTION_NEED_REFRESH);
        EventCenter.registerEvent(refreshEvent, refreshHandler);
    }

    /**
     * Only the first call builds the instance; later calls with another context are ignored.
     */
    public static synchronized void initializeInstance(Context context) {
        if (subscriptionManager == null) {
            LogUtil.i(TAG, "initialize device manager");

            subscriptionManager = new SubscriptionManager(context);
        }
    }

    /**
     * Lazily builds the instance from the application context if nothing has initialized it yet.
     */
    public static SubscriptionManager getInstance() {
        if (subscriptionManager == null) {
            initializeInstance(WenwenApplication.AppContext);
        }

        return subscriptionManager;
    }

    private void load() {
        SharedPreferences preferences = context.getSharedPreferences(
                SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
        String jsonString = preferences.getString(SUBSCRIPTION_INFO, "");
        // An empty stored value means first run: the defaults below are built in memory but not
        // written until a later edit or sync calls save.
        if (StringUtil.notNullOrEmpty(jsonString)) {
            subscription = JSONUtil.objectFromJSONString(jsonString,
                    Subscription.class);
        } else {
            subscription = new Subscription();
            // Needs DeviceManager; the default uid is the device id until a sync replaces it.
            subscription.uid = DeviceManager.getInstance().getDeviceId();
            subscription.tasks.add(initRemindTask());
            subscription.tasks.add(initWeatherTask());
            subscription.tasks.add(initConstellationTask());
            subscription.tasks.add(initMovieTask());
            subscription.tasks.add(initLocalEventTask());
        }

    }

    /**
     * Reminder starts inactive with no items, and its labels come from string resources, unlike
     * the other defaults.
     */
    private SubscriptionTask initRemindTask() {
        SubscriptionTask task = new SubscriptionTask();
        task.name = "public.remind";
        task.cn_name = context.getResources().getString(R.string.remind);
        task.desc = context.getResources().getString(R.string.remind_desc);
        task.active = false;
        return task;
    }

    /**
     * Weather is active with one parameterless, active item.
     */
    private SubscriptionTask initWeatherTask() {
        SubscriptionTask task = new SubscriptionTask();
        task.name = "public.weather";
        task.cn_name = "天气";
        task.desc = "各地天气，随时知晓";
        task.active = true;
        SubscriptionItem item = new SubscriptionItem();
        item.active = true;
        task.items.add(item);
        return task;
    }

    private SubscriptionTask initConstellationTask() {
        SubscriptionTask task = new SubscriptionTask();
        task.name = "public.constellation";
        task.cn_name = "星座";
        task.desc = "星座运势，即刻掌握";
        // One inactive item per zodiac sign, each carrying a single constellation parameter; the
        // task's own active flag is left as constructed.
        String constellations[] = new String[] { "白羊座", "金牛座", "双子座",
                "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座",
                "双鱼座" };
        for (String constellation : constellations) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e1) {
            }
            SubscriptionItem item = new SubscriptionItem();
            ParamItem paramItem = new ParamItem();
            paramItem.key = "constellation";
            paramItem.value = constellation;
            item.params.add(paramItem);
            item.active = false;
            task.items.add(item);
        }
        return task;
    }

    private SubscriptionTask initMovieTask() {
        SubscriptionTask task = new SubscriptionTask();
        task.name = "public.cinema";
        task.cn_name = "电影";
        task.desc = "最新影讯，瞬间到手";
        task.active = true;
        SubscriptionItem item = new SubscriptionItem();
        ParamItem paramItem = new ParamItem();
        paramItem.key = "type";
        paramItem.value = "电影";
        item.params.add(paramItem);
        item.active = true;
        task.items.add(item);
        return task;
    }

    /**
     * Local events get one active, parameterless item; task.active is not set here.
     */
    private SubscriptionTask initLocalEventTask() {
        SubscriptionTask task = new SubscriptionTask();
        task.name = "public.localevent";
        task.cn_name = "同城活动";
        task.desc = "近期活动，一目了然";
        SubscriptionItem item = new SubscriptionItem();
        item.active = true;
        task.items.add(item);
        return task;
    }

    /**
     * Writes the whole subscription as one JSON string; commit is synchronous, so the data is
     * stored when save returns.
     */
    private void save() {
        SharedPreferences preferences = context.getSharedPreferences(
                SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SUBSCRIPTION_INFO, JSONUtil.toJSONString(subscription));
        editor.commit();
    }

    /**
     * Drops callbacks and the instance but does not unregister the event handlers or reset the
     * static refresh flag.
     */
    public static synchronized void destoryInstance() {
        if (subscriptionManager != null) {
            subscriptionManager.callbackList.clear();
            subscriptionManager = null;
        }
    }

    public void onSubscriptionAdd(EventParam param) {
        setIsNeedToRefresh(true);
        // param.data must be a SubscriptionTask; any other type throws ClassCastException before
        // the list changes.
        SubscriptionTask task = (SubscriptionTask) param.data;
        LogUtil.d("onSubscriptionAdd", "trigger add");
        // Appends without a duplicate check, so adding an equal task twice keeps both.
        subscription.tasks.add(task);
        save();
    }

    public void onSubscriptionDelete(EventParam param) {
        setIsNeedToRefresh(true);
        SubscriptionTask task = (SubscriptionTask) param.data;
        LogUtil.d("onSubscriptionDelete", "trigger delete");
        // Removes the first element equal to task; if none matches, the list is unchanged but is
        // still saved and flagged.
        subscription.tasks.remove(task);
        save();
    }

    public void onSubscriptionModify(EventParam param) {
        setIsNeedToRefresh(true);
        SubscriptionTask task = (SubscriptionTask) param.data;
        // Matching is by equals and the incoming object takes the slot; an unmatched task is not
        // appended.
        int i = subscription.tasks.indexOf(task);
        if (i != -1) {
            subscription.tasks.set(i, task);
        }
        save();
    }

    public void onSubscriptionNeedRefresh(EventParam param) {
        LogUtil.d(TAG, "onSubscriptionNeedRefresh");
        setIsNeedToRefresh(true);
    }

    public void addCallback(Callback cb) {
        // Ignores a callback already present, so each one receives a single call per result.
        if (!callbackList.contains(cb)) {
            callbackList.add(cb);
        }
    }

    public void deleteCallback(Callback cb) {
        callbackList.remove(cb);
    }

    public boolean isNeedToRefresh() {
        return isNeedToRefresh;
    }

    public static void setIsNeedToRefresh(boolean needToRefresh) {
        isNeedToRefresh = needToRefresh;
    }

    public void loadAsync() {
        // The result comes back through onSubscriptionCallback, named by string.
        Callback callback = new Callback(this, "onSubscriptionCallback");
        NetService netService = new NetService(callback);
        // Sends the current in-memory subscription, which may be the defaults not yet written to
        // storage.
        netService.getSubscriptionAnswers(subscription);
    }

    /**
     * Returns whatever onSubscriptionCallback last cached under the shared "subscription" key.
     */
    public BEResponse getSubscriptionBeResponse() {
        return CacheManager.getInstance().getObjectFromCache(
                "subscription", BEResponse.class);
    }

    public void onSubscriptionCallback(CallbackResult cr) {
        // The update event fires first and on every status, so listeners hear of failures too, and
        // before the cache changes.
        Event event = new Event(Event.EventID.SUBSCRIPTION_UPDATE);
        EventParam param = new EventParam(this, null);
        EventCenter.triggerEvent(event, param);
        if (cr.getStatus() == CallbackResult.Status.SUCCESS) {
            BEResponse beResponse = JSONUtil.objectFromJSONString(
                    cr.getResult().toString(), BEResponse.class);
            LogUtil.d(TAG, "put the SUBSCRIPTION in cache");
            Calendar c = Calendar.getInstance();
            // Pads to two digits, e.g. 9:05 gives hour "09" and minute "05", so lastUpdateTime
            // becomes "09:05".
            String min = c.get(Calendar.MINUTE) < 10 ? "0"
                    + c.get(Calendar.MINUTE) : c.get(Calendar.MINUTE) + "";
            String hour = c.get(Calendar.HOUR_OF_DAY) < 10 ? "0"
                    + c.get(Calendar.HOUR_OF_DAY) : c.get(Calendar.HOUR_OF_DAY)
                    + "";
            lastUpdateTime = hour + ":" + min;
            CacheManager.getInstance().refreshCache("subscription",
                    beResponse);
            // Only success clears the flag, so after a failure the next check still asks for a
            // fetch.
            isNeedToRefresh = false;
        }

        // Every callback gets the raw result whatever the status; an exception from one is
        // swallowed so the rest still run.
        for (Callback cb : callbackList) {
            try {
                cb.execute(cr);
            } catch (Exception e) {
                continue;
            }
        }
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    /**
     * Does nothing while the flag is false; the reply goes to onSyncEnd, and posting does not
     * itself clear the flag.
     */
    public void postSubscriptionToRemote() {
        if (isNeedToRefresh) {
            Callback callback = new Callback(this, "onSyncEnd");
            SubscriptionService service = new SubscriptionService(callback);
            service.post(subscription);
        }
    }

    /**
     * Changes the uid in memory only; it reaches storage on the next save.
     */
    public void setSubscriptionUid(String uid) {
        subscription.uid = uid;
    }

    /**
     * Queries by the user's available uid rather than the stored one; the reply goes to
     * onUserSyncEnd, which then refetches answers.
     */
    public void getSubscriptionFromRemote() {
        User user = UserManager.getInstance().getUser();
        Callback addcb = new Callback(this, "onUserSyncEnd");
        SubscriptionService service = new SubscriptionService(addcb);
        Subscription sub = new Subscription();
        sub.uid = user.getAvailableUid();
        service.get(sub);
    }

    /**
     * Reports an add result to the user with one fixed message for success and another for any
     * other status.
     */
    public void onAddEnd(CallbackResult cr) {
        if (cr.getStatus() == CallbackResult.Status.SUCCESS) {
            MessageUtil.e(context, "增加订阅成功", true);
        } else {
            MessageUtil.e(context, "增加订阅失败", true);
        }
    }

    public void onDeleteEnd(CallbackResult cr) {
        if (cr.getStatus() == CallbackResult.Status.SUCCESS) {
            MessageUtil.e(context, "删除订阅成功", true);
        } else {
            MessageUtil.e(context, "删除订阅失败", true);
        }
    }

    public void onUserSyncEnd(CallbackResult cr) {
        if (cr.getStatus() == CallbackResult.Status.SUCCESS) {
            // A reply with no tasks keeps the local list; either way the state is saved and
            // answers are fetched again.
            Subscription temp = JSONUtil.objectFromJSONString(cr.getResult()
                    .toString(), Subscription.class);
            if (temp.tasks.size() != 0) {
                this.subscription = temp;
            }
            save();
            // Fetches answers for whichever list survived, so the cache matches the synced
            // subscription.
            loadAsync();
        } else {
            MessageUtil.e(context, "同步订阅失败", true);
        }
    }

    public void onSyncEnd(CallbackResult cr) {

        if (cr.getStatus() == CallbackResult.Status.SUCCESS) {
            Subscription temp = JSONUtil.objectFromJSONString(cr.getResult()
                    .toString(), Subscription.class);
            // A non-empty server list replaces the local one; an empty one only brings in the
            // server's uid when it differs, so local tasks survive under that uid.
            if (temp.tasks.size() != 0) {
                this.subscription = temp;
            } else if (!this.subscription.uid.equals(temp.uid)) {
                this.subscription.uid = temp.uid;
            }
            save();
        } else {
            MessageUtil.e(context, "同步订阅失败", true);
        }
    }

    /**
     * Returns the live object, so edits made through it skip save and the refresh flag.
     */
    public Subscription getSubscription() {
        return this.subscription;
    }

}
