/*
 * Builds the request objects the client sends to its backend: question-answer, parameter, paging,
 * subscription, push-user and app-recommendation requests. Each create method starts from a fresh
 * entity and fills shared context read from singleton managers at call time: the formatted address
 * of the last location update, the package name, the app version, the current user's id and device
 * id, and the device model. The QA, PC and page builders also stamp a new GUID from
 * StringUtil.newGuid as msg_id. The short overloads and the body-answer variant delegate to the
 * full builders and then override a few fields.
 */
package com.torsazo.wenwen.core.net;

import com.torsazo.wenwen.core.util.StringUtil;
import com.torsazo.wenwen.core.entity.be.PageRequest;
import com.torsazo.wenwen.core.entity.be.ParamItem;
import com.torsazo.wenwen.core.entity.be.PcRequest;
import com.torsazo.wenwen.core.entity.be.QaRequest;
import com.torsazo.wenwen.core.entity.be.RecommendAppRequest;
import com.torsazo.wenwen.core.entity.push.PushUser;
import com.torsazo.wenwen.core.entity.sub.Subscription;
import com.torsazo.wenwen.core.entity.sub.SubscriptionItem;
import com.torsazo.wenwen.core.entity.sub.SubscriptionRequest;
import com.torsazo.wenwen.core.entity.sub.SubscriptionTask;
import com.torsazo.wenwen.core.manager.BaiduLocationManager;
import com.torsazo.wenwen.core.manager.DeviceManager;
import com.torsazo.wenwen.core.manager.SystemManager;
import com.torsazo.wenwen.core.manager.UserManager;

import java.util.ArrayList;
import java.util.List;

public class RequestFactory {
    /**
     * Values for query_type: the QA builder uses "text" unless a caller passes another type, and
     * the PC and page builders always write "pcc".
     */
    public static final String QA_QUERY_TYPE = "text";
    public static final String PC_QUERY_TYPE = "pcc";
    public static final String HISTORY_QUERY_TYPE = "history";
    public static final String HELP_QUERY_TYPE = "help";
    public static final String GUIDE_QUERY_TYPE = "guide";
    public static final String RECOMMEND_QUERY_TYPE = "recommend";
    public static final String MARKET_QUERY_TYPE = "market";
    public static final String OUTPUT = "app";

    /**
     * create qa request
     * @param query: the query
     * @param task: the task
     * @return the request
     */
    public static QaRequest createQaRequest(String query, String task) {
        // Passing null as the type makes the full builder fall back to QA_QUERY_TYPE.
        return createQaRequest(query, task, null);
    }

    public static QaRequest createQaRequest(String query, String task, String queryType) {
        QaRequest qaReq = new QaRequest();
        qaReq.query = query;
        // A null or empty task is not written, so the field keeps whatever default QaRequest gives
        // it.
        if (StringUtil.notNullOrEmpty(task)) {
            qaReq.task = task;
        }

        // Reads the last stored location at call time; getFormAddress is called on it directly, so
        // that location object must exist.
        qaReq.address = BaiduLocationManager.getInstance().getBaiduLastUpdateLocation()
                .getFormAddress();
        qaReq.appkey = DeviceManager.getInstance().getPackageName();
        qaReq.msg_id = StringUtil.newGuid();
        qaReq.need_recommend = true;
        qaReq.output = OUTPUT;
        // Only null selects the default; an empty string is sent as given.
        if (queryType != null) {
            qaReq.query_type = queryType;
        } else {
            qaReq.query_type = QA_QUERY_TYPE;//qa query
        }
        // user_id comes from getAvailableUid and device_id from the user object, unlike
        // createPushUser, which takes the device id from DeviceManager.
        qaReq.user_id = UserManager.getInstance().getUser().getAvailableUid();
        qaReq.device_id = UserManager.getInstance().getUser().device_id;
        qaReq.version = DeviceManager.getInstance().getVersion();
        qaReq.device_model = SystemManager.Variable.DeviceModel;
        return qaReq;
    }

    public static PcRequest createPcRequest(String task) {
        // Starts from an empty, mutable list that the new request then holds.
        return createPcRequest(new ArrayList<ParamItem>(), task);
    }

    /**
     * create pc request
     * @param paramItems: the params
     * @param task: the task
     * @return the request
     */
    public static PcRequest createPcRequest(List<ParamItem> paramItems, String task) {
        PcRequest pcReq = new PcRequest();
        // The caller's list is stored by reference, so later changes to it show up in the request.
        pcReq.params = paramItems;
        pcReq.task = task;

        pcReq.address = BaiduLocationManager.getInstance().getBaiduLastUpdateLocation()
                .getFormAddress();
        pcReq.appkey = DeviceManager.getInstance().getPackageName();
        pcReq.msg_id = StringUtil.newGuid();
        pcReq.need_recommend = true;
        pcReq.query_type = PC_QUERY_TYPE;
        pcReq.output = OUTPUT;
        pcReq.version = DeviceManager.getInstance().getVersion();
        pcReq.user_id = UserManager.getInstance().getUser().getAvailableUid();
        pcReq.device_id = UserManager.getInstance().getUser().device_id;
        pcReq.device_model = SystemManager.Variable.DeviceModel;
        return pcReq;
    }

    public static PcRequest createPcRequestForBodyAnswer(List<ParamItem> paramItems, String task,
            String method) {
        // Reuses the full PC builder, then sets method and turns recommendations off, overriding
        // the true that createPcRequest writes.
        PcRequest pcReq = createPcRequest(paramItems, task);
        pcReq.method = method;
        pcReq.need_recommend = false;
        return pcReq;
    }

    /**
     * create page request
     * @param sessionId: the id
     * @param start: the start
     * @param length: the length
     * @param task: the task
     * @return the request
     */
    public static PageRequest createPageRequest(String sessionId, int start, int length,
            String task) {
        // Paging reuses the PC query type and asks for no recommendation; start and length are
        // copied unchecked, so zero or negative values go out as given.
        PageRequest pageReq = new PageRequest();
        pageReq.session_id = sessionId;
        pageReq.start = start;
        pageReq.length = length;

        pageReq.address = BaiduLocationManager.getInstance().getBaiduLastUpdateLocation()
                .getFormAddress();
        pageReq.task = task;
        pageReq.appkey = DeviceManager.getInstance().getPackageName();
        pageReq.msg_id = StringUtil.newGuid();
        pageReq.need_recommend = false;
        pageReq.query_type = PC_QUERY_TYPE;
        pageReq.output = OUTPUT;
        pageReq.version = DeviceManager.getInstance().getVersion();
        pageReq.user_id = UserManager.getInstance().getUser().getAvailableUid();
        pageReq.device_id = UserManager.getInstance().getUser().device_id;
        pageReq.device_model = SystemManager.Variable.DeviceModel;
        return pageReq;
    }

    /**
     * create subscription request
     * @param subscription: the subscription
     * @return the request
     */
    public static SubscriptionRequest createSubscriptionRequest(Subscription subscription) {
        SubscriptionRequest request = new SubscriptionRequest();
        // user_id comes from the subscription's uid rather than the current user, and no msg_id or
        // query_type is set.
        request.user_id = subscription.uid;
        request.device_id = UserManager.getInstance().getUser().device_id;

        request.address = BaiduLocationManager.getInstance().getBaiduLastUpdateLocation()
                .getFormAddress();
        request.need_recommend = false;
        request.appkey = DeviceManager.getInstance().getPackageName();
        request.output = OUTPUT;
        request.version = DeviceManager.getInstance().getVersion();
        request.device_model = SystemManager.Variable.DeviceModel;

        // Keeps only active tasks and, inside each, only active items: a task holding A (active),
        // B (inactive), C (active) becomes a new task with A and C, while an inactive task is
        // dropped even if its items are active. New task objects leave the subscription's own
        // lists untouched, but the item objects are shared.
        for (SubscriptionTask task : subscription.tasks) {
            if (task.active) {
                SubscriptionTask newTask = new SubscriptionTask();
                newTask.name = task.name;
                newTask.cn_name = task.cn_name;
                newTask.desc = task.desc;
                newTask.active = task.active;
                for (SubscriptionItem item : task.items) {
                    if (item.active) {
                        newTask.items.add(item);
                    }
                }
                request.tasks.add(newTask);
            }
        }
        return request;
    }

    public static PushUser createPushUser(String clientId) {
        PushUser user = new PushUser();
        user.client_id = clientId;
        // Unlike the request builders, device_id comes from DeviceManager and uid is the raw user
        // uid, not getAvailableUid.
        user.device_id = DeviceManager.getInstance().getDeviceId();
        user.version = DeviceManager.getInstance().getVersion();
        user.uid = UserManager.getInstance().getUser().uid;
        user.device_model = SystemManager.Variable.DeviceModel;
        return user ;
    }

    public static RecommendAppRequest createRecommendAppRequest() {
        // Carries only device id, user id and version; no location, msg_id or appkey is set.
        RecommendAppRequest request = new RecommendAppRequest();
        request.device_id = DeviceManager.getInstance().getDeviceId();
        request.user_id = UserManager.getInstance().getUser().uid;
        request.version = DeviceManager.getInstance().getVersion() ;
        return request;
    }
}
