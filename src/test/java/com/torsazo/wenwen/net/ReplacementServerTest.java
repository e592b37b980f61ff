/*
 * Calls the app's own services against the replacement server from Host.server, covering accounts,
 * subscriptions, link shortening, push registration, logging, SMS verification and profile lookup.
 * Each test checks the answer received or what the server stored. Callbacks land in a shared list
 * through done. answer() waits for the oldest result, removes it and requires SUCCESS, so each
 * service call needs exactly one answer() in call order.
 */
package com.torsazo.wenwen.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torsazo.replacement.ReplacementServer;
import com.torsazo.wenwen.Host;
import com.torsazo.wenwen.core.entity.User;
import com.torsazo.wenwen.core.entity.push.PushUser;
import com.torsazo.wenwen.core.entity.sub.Subscription;
import com.torsazo.wenwen.core.entity.sub.SubscriptionTask;
import com.torsazo.wenwen.core.manager.Callback;
import com.torsazo.wenwen.core.manager.CallbackResult;
import com.torsazo.wenwen.core.manager.LogManager;
import com.torsazo.wenwen.core.net.NetService;
import com.torsazo.wenwen.core.social.PhoneVerifyService;
import com.torsazo.wenwen.core.social.WeiboService;
import com.torsazo.wenwen.core.user.SubscriptionService;
import com.torsazo.wenwen.core.user.UserService;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Through the app's own services, each store of the replacement server gives back what the app sent (Parse: SettingTest). */
@RunWith(RobolectricTestRunner.class)
public class ReplacementServerTest {
    private static ReplacementServer server;
    /**
     * done appends in arrival order, and answer() takes from the front.
     */
    private final List<CallbackResult> results = new ArrayList<CallbackResult>();
    /**
     * Wires the service callbacks to done by its name.
     */
    private final Callback callback = new Callback(this, "done");

    @BeforeClass
    public static void startServer() {
        server = Host.server();
    }

    @After
    public void tearDown() {
        Host.reset();
    }

    public void done(CallbackResult result) {
        results.add(result);
    }

    /** The next answer the app's callback received. */
    private String answer() {
        // Waits until at least one result has arrived.
        Host.until(() -> !results.isEmpty());
        CallbackResult result = results.remove(0);
        // The result text is the failure message, so a failed call shows what came back.
        assertEquals(String.valueOf(result.getResult()), CallbackResult.Status.SUCCESS, result.getStatus());
        return String.valueOf(result.getResult());
    }

    @Test
    public void accountsCreateUpdateGet() {
        UserService service = new UserService(callback);
        User user = new User();
        user.phone = "13800000005";
        service.createUser(user);
        // The create answer is JSON holding the new uid, which the update and the get then use.
        user.uid = JSON.parseObject(answer()).getString("uid");
        user.weibo_nickname = "问问";
        service.updateUser(user);
        // The update's answer is consumed so the next answer() reads the get's.
        answer();
        User known = new User();
        known.uid = user.uid;
        service.getUser(known);
        JSONObject account = JSON.parseObject(answer());
        assertEquals("13800000005", account.getString("phone"));
        assertEquals("问问", account.getString("weibo_nickname"));
    }

    @Test
    public void subscriptionCentrePostThenGet() {
        SubscriptionService service = new SubscriptionService(callback);
        Subscription subscription = new Subscription();
        SubscriptionTask task = new SubscriptionTask();
        task.name = "public.weather";
        subscription.tasks.add(task);
        service.post(subscription);
        answer();
        service.get(subscription);
        assertEquals("public.weather", JSON.parseObject(answer()).getJSONArray("tasks").getJSONObject(0).getString("name"));
    }

    @Test
    public void linkShortenerKeepsTheLongLink() {
        new NetService(callback).getShortUrlResponse("http://www.example.com/a?b=1");
        String shortLink = answer();
        // The key is the short link's last path segment. For ".../xyz", lastIndexOf('/') + 1 gives
        // "xyz", which must map back to the long link.
        assertEquals("http://www.example.com/a?b=1", server.getShortLinks().get(shortLink.substring(shortLink.lastIndexOf('/') + 1)));
    }

    @Test
    public void pushRegistrationKeepsTheClientId() {
        PushUser pushUser = new PushUser();
        pushUser.device_id = "device-5";
        pushUser.client_id = "client-5";
        new NetService(callback).postPushUser(pushUser);
        assertEquals("success", JSON.parseObject(answer()).getString("status"));
        // The server keys push users by device_id.
        assertEquals("client-5", server.getPushUsers().get("device-5").getString("client_id"));
    }

    @Test
    public void logItemReachesTheLogStore() {
        LogManager.getInstance().logGeneralButton(RuntimeEnvironment.getApplication(), "button-5", "page-5");
        // Logging has no callback here, so the test polls the server's log store instead.
        Host.until(() -> server.getLogItems().stream().anyMatch(item -> item.toJSONString().contains("button-5")));
    }

    @Test
    public void smsGatewayKeepsTheCodeSent() {
        new PhoneVerifyService(callback).emayValidate("13800000005");
        String code = answer();
        // The newest SMS is the last in the list. The code the callback received must appear
        // inside its message text.
        JSONObject sms = server.getSmsMessages().get(server.getSmsMessages().size() - 1);
        assertEquals("13800000005", sms.getString("phone"));
        assertTrue(sms.getString("message").contains(code));
    }

    @Test
    public void weiboProfileAnswersForTheUid() {
        // Seeded before the request so the lookup for w5 has a profile to return.
        server.putWeiboProfile("w5", "微博五", "http://img.example/w5.png");
        new WeiboService("w5", "token-5", callback).getUserInfo();
        assertEquals("微博五", JSON.parseObject(answer()).getString("screen_name"));
    }
}
