/*
 * Follows a push from the push SDK through NotificationService to the message center, the
 * notification bar and the screens it opens. Host.open launches the app, and Host.startServices
 * returns the services started so far. payload builds the pushed JSON with a chosen action, and
 * notification wraps it in the extras a reopened home screen reads. nextStarted skips started
 * activities until one resolves to the wanted screen, so checks don't depend on unrelated
 * launches.
 */
package com.torsazo.wenwen.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.igexin.slavesdk.MessageManager;
import com.torsazo.replacement.ReplacementServer;
import com.torsazo.wenwen.Host;
import com.torsazo.wenwen.core.manager.DeviceManager;
import com.torsazo.wenwen.core.manager.MessageCenterManager;
import com.torsazo.wenwen.core.service.NotificationService;
import com.torsazo.wenwen.ui.HomeActivity;
import com.torsazo.wenwen.ui.NewHomeActivity;
import com.torsazo.wenwen.ui.NormalWebActivity;
import com.torsazo.wenwen.ui.user.MessageCenterActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Host.reset();
    }

    /**
     * A push payload, delivered through the push SDK to the running app, is stored in the message
     * center and shown as notification 100001; opening it lets the home screen act: showAnswer shows
     * the pushed answer, and the other actions (sent to the running home screen) ask a request, open
     * the page, the message center, an update check.
     */
    @Test
    public void notificationIsStoredShownAndOpened() throws Exception {
        ReplacementServer server = Host.server();
        Host.open(Host.launcher());
        // The first service started at launch carries the push client id. It is compared later
        // with the id the home screen starts its service with.
        String clientId = Host.startServices().get(0).getStringExtra("clientid");
        // Written with single quotes for readability. The replace call below turns them into
        // double quotes before the answer is nested in the payload.
        String answer = "{'status':'success','content':[{'status':'success','direct':{'header':"
                + "{'type':'text_one','task':'other','query':'推送'},'body':[{'title':'推送的答案',"
                + "'content':['正文'],'link_url':'http://a.example/'}]}}]}";
        MessageManager.getInstance().deliver(app, payload("showAnswer", answer.replace('\'', '"')));
        // Delivering the push starts NotificationService, which is the first service returned.
        assertEquals(NotificationService.class.getName(), Host.startServices().get(0).getComponent().getClassName());

        // The message center stores the entry from messages, titled 早报, not the payload's own
        // title.
        assertEquals("早报", MessageCenterManager.getInstance().getAllMessage().get(0).title);
        ShadowNotificationManager notifications = shadowOf(
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification shown = notifications.getNotification(100001);
        assertEquals("推送标题", shown.extras.getString(Notification.EXTRA_TITLE));

        // contentIntent is a PendingIntent. Its saved intent is what tapping the notification
        // would send.
        Intent opened = shadowOf(shown.contentIntent).getSavedIntent();
        ActivityController<NewHomeActivity> home = Robolectric.buildActivity(NewHomeActivity.class, opened).setup();
        // For showAnswer, NewHomeActivity passes the answer on to HomeActivity. nextStarted
        // discards any other activities started before it.
        Intent answerIntent = nextStarted(home.get(), HomeActivity.class);
        assertEquals(clientId, shadowOf(home.get()).getNextStartedService().getStringExtra("clientid"));
        // Opening the notification removes it from the bar.
        assertNull(notifications.getNotification(100001));
        Activity answerScreen = Robolectric.buildActivity(HomeActivity.class, answerIntent).setup().get();
        // Lets the answer render. hasText counts only text that is shown.
        Host.idleFor(300);
        assertTrue(hasText(answerScreen.getWindow().getDecorView(), "推送的答案"));

        // The count is taken first so the request made for pcRequest is found at index asks.
        int asks = server.getSearchRequests().size();
        home.newIntent(notification("pcRequest", ""));
        // The forwarded HomeActivity has to be built before it sends the request.
        Robolectric.buildActivity(HomeActivity.class, nextStarted(home.get(), HomeActivity.class)).setup();
        Host.until(() -> server.getSearchRequests().size() > asks);
        JSONObject asked = server.getSearchRequests().get(asks);
        // The task comes from the payload's messages[0].task.
        assertEquals("weather", asked.getString("task"));
        assertEquals("market", asked.getString("query_type"));

        home.newIntent(notification("showWebPage", ""));
        // showWebPage opens the payload's link_url and marks the stored message as read.
        assertEquals("http://news.example/1", nextStarted(home.get(), NormalWebActivity.class).getStringExtra("webUrl"));
        assertTrue(MessageCenterManager.getInstance().getAllMessage().get(0).hasRead);

        home.newIntent(notification("showMessageCenter", ""));
        nextStarted(home.get(), MessageCenterActivity.class);

        // The device preferences are cleared, so the check below reflects only what the update
        // action writes.
        app.getSharedPreferences("device", Context.MODE_PRIVATE).edit().clear().commit();
        home.newIntent(notification("update", ""));
        Host.idleFor(100);
        assertFalse(DeviceManager.getInstance().isNeedCheckVersion(app));
    }

    /** A push whose picture can't be loaded is still shown, without the picture. */
    @Test
    public void pushWhosePictureFailsIsStillShown() throws Exception {
        ReplacementServer server = Host.server();
        Host.open(Host.launcher());
        Host.startServices();
        // The same payload is reused with a picture URL the server has no content for, and is_show
        // set to true.
        JSONObject push = JSON.parseObject(payload("showMessageCenter", ""));
        push.put("img_url", server.getBaseUrl() + "/missing");
        push.put("is_show", true);
        MessageManager.getInstance().deliver(app, push.toJSONString());
        // Runs the NotificationService that the delivery started.
        Host.startServices();
        ShadowNotificationManager notifications = shadowOf(
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Waits for the notification to appear instead of checking at once.
        Host.until(() -> notifications.getNotification(100001) != null);
        // A failed picture leaves the notification without a large icon.
        assertNull(notifications.getNotification(100001).getLargeIcon());
    }

    private static String payload(String action, String answer) {
        // Fixed fields: one message with task weather and a city param. Only action and answer
        // vary per call.
        JSONObject n = JSON.parseObject("{'title':'推送标题','summary':'摘要','link_url':'http://news.example/1',"
                + "'messages':[{'title':'早报','task':'weather','params':[{'key':'city','value':'北京'}]}]}");
        n.put("action", action);
        n.put("answer", answer);
        return n.toJSONString();
    }

    private static Intent notification(String action, String answer) {
        return new Intent().putExtra("isFromNotification", true).putExtra("notificationObj", payload(action, answer));
    }

    /** The next started activity that resolves to the given screen (through the manifest for URIs). */
    private Intent nextStarted(Activity from, Class<?> screen) {
        Intent intent;
        // Each intent not matching is taken off the queue and lost to later calls.
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            // Explicit intents name their class. URI intents are resolved through the manifest by
            // the package manager.
            String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
            if (name.equals(screen.getName())) {
                return intent;
            }
        }
        // The queue ran out with no matching intent.
        throw new AssertionError(screen.getSimpleName() + " not started");
    }

    private static boolean hasText(View view, String text) {
        // A matching TextView returns its own shown state. A hidden match gives false here, but
        // the caller keeps searching its siblings.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
