package com.torsazo.wenwen.core.manager;

import android.content.Context;

import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.WenwenApplication;
import com.torsazo.wenwen.core.entity.NormalValue;
import com.torsazo.wenwen.core.entity.be.ParamItem;
import com.torsazo.wenwen.core.entity.log.LogItem;
import com.torsazo.wenwen.core.log.ParseLogProcesser;
import com.torsazo.wenwen.core.log.TorsazoLogProcesser;
import com.torsazo.wenwen.core.util.UmengUtil;

/**
 * Builds LogItems for button clicks and events and queues them to the log server's processer
 * thread. Feedback goes to Parse instead. Calls with a Context are also sent to Umeng.
 */
public class LogManager {
    private static final String TAG = "LogManager";

    private static final String GENERAL_BUTTON = "general_button";
    private static final String EVENT = "event";
    private static final String ONEBOX_BUTTON = "onebox_button";
    private static final String FEEDBACK = "feedback";

    private static LogManager logManager = null;

    private TorsazoLogProcesser torsazoLogProcesser;
    private ParseLogProcesser parseLogProcesser;

    /**
     * Starts both processer threads. They are daemons, so a pending upload never keeps the
     * process alive.
     */
    public static synchronized void initializeInstance(Context context) {
        if (logManager == null) {
            LogUtil.i(TAG, "initialize log manager");
            logManager = new LogManager();
            logManager.torsazoLogProcesser = new TorsazoLogProcesser();
            logManager.torsazoLogProcesser.setDaemon(true);
            logManager.torsazoLogProcesser.start();
            logManager.parseLogProcesser = new ParseLogProcesser();
            logManager.parseLogProcesser.setDaemon(true);
            logManager.parseLogProcesser.start();
        }
    }

    /**
     * Stops both threads; logs still queued are dropped.
     */
    public static synchronized void destoryInstance() {
        if (logManager != null) {
            LogUtil.i(TAG, "destory log manager");
            logManager.torsazoLogProcesser.stopRun();
            logManager.parseLogProcesser.stopRun();
            logManager = null;
        }
    }

    public static LogManager getInstance() {
        if (logManager == null) {
            initializeInstance(WenwenApplication.AppContext);
        }
        return logManager;
    }

    /**
     * A button outside the answer cards, e.g. a drawer entry or a setting.
     */
    public void logGeneralButton(Context context, String button, String page) {
        UmengUtil.logButtonOnUmeng(context, button, createNormalValue("page", page));
        LogItem logItem = createLogItem(GENERAL_BUTTON);
        logItem.params.add(new ParamItem("button", button));
        logItem.params.add(new ParamItem("page", page));
        torsazoLogProcesser.addLog(logItem);
    }

    public void logEvent(Context context, String event, String page) {
        UmengUtil.logButtonOnUmeng(context, event, createNormalValue("page", page));
        LogItem logItem = createLogItem(EVENT);
        logItem.params.add(new ParamItem("event", event));
        logItem.params.add(new ParamItem("page", page));
        torsazoLogProcesser.addLog(logItem);
    }

    /**
     * A button on an answer card; msgId ties it to the answer that was shown.
     */
    public void logOneboxButton(String button, String page, String msgId) {
        torsazoLogProcesser.addLog(createOneboxLogItem(button, page, msgId));
    }

    public void logOneboxButton(String button, String page, String msgId, int position) {
        logOneboxButton(button, page, msgId, String.valueOf(position));
    }

    /**
     * position may name a child row, e.g. "1,2" or "1:2" for group 1, child 2.
     */
    public void logOneboxButton(String button, String page, String msgId, String position) {
        LogItem logItem = createOneboxLogItem(button, page, msgId);
        logItem.params.add(new ParamItem("position", position));
        torsazoLogProcesser.addLog(logItem);
    }

    /**
     * Feedback text and the optional phone number are saved as a Parse object named "feedback".
     */
    public void logOnFeedBack(String text, String phone) {
        LogItem logItem = createLogItem(FEEDBACK);
        logItem.params.add(new ParamItem("content", text));
        logItem.params.add(new ParamItem("phone", phone));
        parseLogProcesser.addLog(logItem);
    }

    private LogItem createOneboxLogItem(String button, String page, String msgId) {
        LogItem logItem = createLogItem(ONEBOX_BUTTON);
        logItem.params.add(new ParamItem("button", button));
        logItem.params.add(new ParamItem("page", page));
        logItem.params.add(new ParamItem("msg_id", msgId));
        return logItem;
    }

    /**
     * Every item carries the app version, the device id, the user id (uid, else the device id)
     * and the time it was made.
     */
    private LogItem createLogItem(String name) {
        LogItem logItem = new LogItem();
        logItem.name = name;
        logItem.version = DeviceManager.getInstance().getVersion();
        logItem.params.add(new ParamItem("device_id", DeviceManager.getInstance().getDeviceId()));
        logItem.params.add(new ParamItem("user_id",
                UserManager.getInstance().getUser().getAvailableUid()));
        logItem.params.add(new ParamItem("timestamp", String.valueOf(System.currentTimeMillis())));
        return logItem;
    }

    private NormalValue createNormalValue(String key, String value) {
        NormalValue normalValue = new NormalValue();
        normalValue.key = key;
        normalValue.value = value;
        return normalValue;
    }
}
