package com.torsazo.wenwen.core.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.WenwenApplication;
import com.torsazo.wenwen.core.entity.push.PushMessage;
import com.torsazo.wenwen.core.entity.push.PushNotification;
import com.torsazo.wenwen.core.event.Event;
import com.torsazo.wenwen.core.event.EventCenter;
import com.torsazo.wenwen.core.event.EventParam;
import com.torsazo.wenwen.core.util.JSONUtil;
import com.torsazo.wenwen.core.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps the pushed messages of the message center in the "message_center" preferences file, one
 * JSON list per user id. Messages that arrive while nobody is logged in are kept under the empty
 * user id until mergeMessages hands them to a user. Each change of the unread state fires event
 * 40001 with a Boolean.
 */
public class MessageCenterManager {
    private static final String TAG = "MessageCenterManager";

    private static final String SHARE_PREFERENCE_NAME = "message_center";
    private static final String MESSAGES_PREFIX = "messages_";

    private static MessageCenterManager messageCenterManager = null;

    private Context context = null;

    public static synchronized void initializeInstance() {
        if (messageCenterManager == null) {
            LogUtil.i(TAG, "initialize message center manager");
            messageCenterManager = new MessageCenterManager();
            messageCenterManager.context = WenwenApplication.AppContext;
        }
    }

    public static synchronized void destoryInstance() {
        if (messageCenterManager != null) {
            LogUtil.i(TAG, "destory message center manager");
            messageCenterManager.context = null;
            messageCenterManager = null;
        }
    }

    public static MessageCenterManager getInstance() {
        if (messageCenterManager == null) {
            initializeInstance();
        }
        return messageCenterManager;
    }

    /**
     * Stores the notification's messages that are meant for the message center, as unread, for
     * the current user. A message without a time gets the arrival time, one without an id a new
     * unique id.
     */
    public synchronized void setMessage(PushNotification pushNotification) {
        String userId = getCurrentUserId();
        List<PushMessage> messages = loadMessages(userId);
        boolean hasNewMessage = false;
        for (PushMessage message : pushNotification.messages) {
            if (!message.is_enter_message_center) {
                continue;
            }
            long now = System.currentTimeMillis();
            if (message.time < 0) {
                message.time = now;
            }
            if (message.id == 0) {
                message.id = Math.max(now, getMaxId(messages) + 1);
            }
            message.hasRead = false;
            messages.add(0, message);
            hasNewMessage = true;
        }
        if (hasNewMessage) {
            saveMessages(userId, messages);
            notifyUnReadMessage();
        }
    }

    /**
     * The current user's messages, newest first. The list is a fresh copy: changing a message
     * has no effect until it is passed to updateMessage.
     */
    public synchronized List<PushMessage> getAllMessage() {
        List<PushMessage> messages = loadMessages(getCurrentUserId());
        Collections.sort(messages, new Comparator<PushMessage>() {
            @Override
            public int compare(PushMessage lhs, PushMessage rhs) {
                return Long.compare(rhs.time, lhs.time);
            }
        });
        return messages;
    }

    /**
     * Replaces the stored message that has the same id, e.g. after setting hasRead.
     */
    public synchronized void updateMessage(PushMessage pushMessage) {
        String userId = getCurrentUserId();
        List<PushMessage> messages = loadMessages(userId);
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).id == pushMessage.id) {
                messages.set(i, pushMessage);
                saveMessages(userId, messages);
                notifyUnReadMessage();
                return;
            }
        }
        LogUtil.w(TAG, "no message with id " + pushMessage.id);
    }

    public synchronized boolean hasUnReadMessage() {
        for (PushMessage message : loadMessages(getCurrentUserId())) {
            if (!message.hasRead) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives the messages kept under the empty user id to the given user, like
     * SQLiteManager.mergeHistories does for the history.
     */
    public synchronized void mergeMessages(String userId) {
        String mergeUserId = String.valueOf(userId);
        if (mergeUserId.equals("")) {
            return;
        }
        List<PushMessage> anonymousMessages = loadMessages("");
        if (anonymousMessages.isEmpty()) {
            return;
        }
        List<PushMessage> messages = loadMessages(mergeUserId);
        messages.addAll(anonymousMessages);
        saveMessages(mergeUserId, messages);
        saveMessages("", new ArrayList<PushMessage>());
        notifyUnReadMessage();
    }

    private void notifyUnReadMessage() {
        Event event = new Event(Event.EventID.UNREAD_MESSAGE);
        EventCenter.triggerEvent(event, new EventParam(this, Boolean.valueOf(hasUnReadMessage())));
    }

    private String getCurrentUserId() {
        return String.valueOf(UserManager.getInstance().getUser().uid);
    }

    private long getMaxId(List<PushMessage> messages) {
        long maxId = 0;
        for (PushMessage message : messages) {
            maxId = Math.max(maxId, message.id);
        }
        return maxId;
    }

    private List<PushMessage> loadMessages(String userId) {
        SharedPreferences preferences = context.getSharedPreferences(SHARE_PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        String content = preferences.getString(MESSAGES_PREFIX + userId, "");
        List<PushMessage> messages = new ArrayList<PushMessage>();
        if (StringUtil.notNullOrEmpty(content)) {
            messages.addAll(JSONUtil.arrayFromJSONString(content, PushMessage.class));
        }
        return messages;
    }

    private void saveMessages(String userId, List<PushMessage> messages) {
        SharedPreferences preferences = context.getSharedPreferences(SHARE_PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        preferences.edit().putString(MESSAGES_PREFIX + userId, JSONUtil.toJSONString(messages))
                .commit();
    }
}
