/*
 * Drives the home dashboard and the subscription screens, and checks that toggles, constellation
 * picks and the weather city show up in the home cards and on the Host server. homeScreen holds
 * the controller each test builds. cards waits for the dashboard to load and returns its card
 * queries. openSubscriptions reaches the subscription list through the home drawer, and close
 * backs out of a screen and resumes home so it loads the cards again. start resolves any intent,
 * deep links included, to its activity class. The server's subscription records are keyed by
 * device id or by uid.
 */
package com.torsazo.wenwen.subscription;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;
import com.torsazo.cmww2.R;
import com.torsazo.replacement.ReplacementServer;
import com.torsazo.wenwen.Host;
import com.torsazo.wenwen.core.entity.be.BEResponse;
import com.torsazo.wenwen.core.manager.DeviceManager;
import com.torsazo.wenwen.core.manager.SubscriptionManager;
import com.torsazo.wenwen.core.service.TimeWatcherService;
import com.torsazo.wenwen.core.util.IntentUtil;
import com.torsazo.wenwen.ui.NewHomeActivity;
import com.weibo.sdk.android.sso.SsoHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 13a-c: subscriptions on/off, constellations and the weather city; the home cards follow. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
    /**
     * Built in each test before cards, openSubscriptions or close are called, since all three use
     * it.
     */
    private ActivityController<NewHomeActivity> homeScreen;

    @After
    public void tearDown() {
        // Clears the Weibo account the first test sets, so later tests start signed out.
        SsoHandler.setAccount(null, null, null);
        Host.reset();
    }

    /** The queries of the cards on the home dashboard once it shows the current subscription. */
    private String cards() {
        // Idles 100 ms, then waits until the loading view is hidden, so the cards come from the
        // loaded subscription.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View loading = homeScreen.get().findViewById(R.id.loading_view);
        Host.until(() -> loading.getVisibility() != View.VISIBLE);
        BEResponse shown = SubscriptionManager.getInstance().getSubscriptionBeResponse();
        ViewGroup container = (ViewGroup) homeScreen.get().findViewById(R.id.subscription_container);
        // one card per answer, then "updated at" and "add"
        assertEquals(shown.content.size() + 2, container.getChildCount());
        // Joins the queries with a trailing '|'. For example, cards "天气 上海" and "电影" give "天气
        // 上海|电影|". A test can then match a whole query such as "星座 白羊座|".
        StringBuilder queries = new StringBuilder();
        for (int i = 0; i < shown.content.size(); i++) {
            queries.append(shown.content.get(i).direct.header.query).append('|');
        }
        return queries.toString();
    }

    /** Opens /subscription from the home drawer; its rows are remind, weather, constellation, cinema, local events. */
    private ActivityController<?> openSubscriptions() throws Exception {
        // Home is paused before the drawer click, and 400 ms of idling lets the click's delayed
        // start run.
        homeScreen.pause();
        shadowOf((ListView) homeScreen.get().findViewById(R.id.left_drawer)).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return start(shadowOf(homeScreen.get()).getNextStartedActivity());
    }

    /**
     * Package-private so ReminderTest can use it. The class named by the resolved activity is
     * loaded and set up with the same intent. An intent that resolves to nothing fails with a
     * NullPointerException on info.
     */
    static ActivityController<?> start(Intent intent) throws Exception {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent)
                .setup();
    }

    private static ListView list(ActivityController<?> screen, int id) {
        ListView list = (ListView) screen.get().findViewById(id);
        shadowOf(list).populateItems();
        return list;
    }

    /**
     * position indexes the child views that populateItems created.
     */
    private static View row(ListView list, int position, int id) {
        return list.getChildAt(position).findViewById(id);
    }

    /** Closes the screen (back) and returns to home. */
    private void close(ActivityController<?> screen) {
        // Backs out, then runs the screen through pause, stop and destroy before resuming home,
        // the order in which a real return would happen.
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        homeScreen.resume();
    }

    @Test
    public void togglesFollowOnHomeGoToTheCentreAndComeBackAfterLogin() throws Exception {
        ReplacementServer server = Host.server();
        homeScreen = Robolectric.buildActivity(NewHomeActivity.class).setup();
        String before = cards();
        // Before any change, home shows weather and cinema cards but no local-events card.
        assertTrue(before, before.contains("天气") && before.contains("电影") && !before.contains("同城活动"));

        ActivityController<?> screen = openSubscriptions();
        ListView list = list(screen, R.id.subscription_listview);
        // The reminder row has no toggle; its texts still take the row's width, one row high.
        View[] rows = {list.getAdapter().getView(0, null, list), list.getAdapter().getView(1, null, list)};
        for (View row : rows) {
            row.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), 0);
            row.layout(0, 0, 720, row.getMeasuredHeight());
        }
        TextView remind = (TextView) rows[0].findViewById(R.id.subscription_item_task_textview);
        assertEquals("提醒", remind.getText().toString());
        assertTrue(remind.getWidth() > 0 && rows[0].findViewById(R.id.subscription_item_description_textview).getWidth() > 0);
        assertEquals(rows[1].getHeight(), rows[0].getHeight());
        // Following the row order in the javadoc, this switches weather (row 1) off and local
        // events (row 4) on.
        row(list, 1, R.id.subscription_item_togglebutton).performClick();
        row(list, 4, R.id.subscription_item_togglebutton).performClick();
        close(screen);
        String after = cards();
        assertTrue(after, !after.contains("天气") && after.contains("同城活动"));
        String deviceId = DeviceManager.getInstance().getDeviceId();
        JSONObject sent = server.getSubscriptions().get(deviceId);
        // The device's record on the server must show task 1, weather, as inactive after the list
        // closes.
        assertFalse(sent.getJSONArray("tasks").getJSONObject(1).getBooleanValue("active"));

        // The account's choice, kept by the centre, comes back when the user logs in.
        JSONObject account = new JSONObject();
        account.put("uid", "u13");
        account.put("weibo_id", "w13");
        server.getAccounts().put("u13", account);
        server.putWeiboProfile("w13", "n", "http://img.example/n.png");
        // The account's saved choice is a copy of the device's record with task 3, cinema, also
        // off, stored under uid u13.
        JSONObject kept = JSONObject.parseObject(sent.toJSONString());
        kept.put("uid", "u13");
        kept.getJSONArray("tasks").getJSONObject(3).put("active", false);
        server.getSubscriptions().put("u13", kept);
        // The SSO account w13 matches the Weibo id of the account and profile put on the server.
        SsoHandler.setAccount("w13", "t", "3600");
        homeScreen.pause();
        Activity login = start(IntentUtil.createDefault("torsazo://chumenwenwen/login?type=all")).get();
        login.findViewById(R.id.weibo_login_button).performClick();
        // Cinema disappears only once the account's record replaces the device's; local events,
        // copied from the device's record, stays.
        Host.until(() -> !cards().contains("电影"));
        assertTrue(cards().contains("同城活动"));
    }

    @Test
    public void constellationPickedAfterSwitchingItOnShowsOnHomeAndItsButtonsSwitchIt() throws Exception {
        ReplacementServer server = Host.server();
        homeScreen = Robolectric.buildActivity(NewHomeActivity.class).setup();
        cards();
        ActivityController<?> screen = openSubscriptions();
        // Switching constellation (row 2) on opens the constellation screen, where the first entry
        // is picked.
        row(list(screen, R.id.subscription_listview), 2, R.id.subscription_item_togglebutton).performClick();
        ActivityController<?> stars = start(shadowOf(screen.get()).getNextStartedActivity());
        row(list(stars, R.id.constellation_listview), 0, R.id.toggle_button_item_button).performClick();
        stars.get().onBackPressed();
        stars.pause().stop().destroy();
        close(screen);
        // After the pick, home shows a constellation card with the query "星座 白羊座".
        assertTrue(cards().contains("星座 白羊座|"));

        // 取消订阅 (the task is on, so its row opens the screen) turns it off on the list, home and the centre.
        screen = openSubscriptions();
        row(list(screen, R.id.subscription_listview), 2, R.id.subscription_item_container).performClick();
        // The list is paused while the constellation screen is in front, and resumed after it
        // closes so the toggle can be checked.
        screen.pause();
        stars = start(shadowOf(screen.get()).getNextStartedActivity());
        stars.get().findViewById(R.id.subscription_cancel_button).performClick();
        assertTrue(stars.get().isFinishing());
        stars.pause().stop().destroy();
        screen.resume();
        assertFalse(((ToggleButton) row(list(screen, R.id.subscription_listview), 2,
                R.id.subscription_item_togglebutton)).isChecked());
        close(screen);
        assertFalse(cards().contains("星座"));
        JSONObject sent = server.getSubscriptions().get(DeviceManager.getInstance().getDeviceId());
        // Cancelling on that screen also sends task 2, constellation, as inactive to the server.
        assertFalse(sent.getJSONArray("tasks").getJSONObject(2).getBooleanValue("active"));

        // 订阅, on the screen opened while the task is off, turns it back on.
        homeScreen.pause();
        // The constellation deep link is opened straight from home, and its subscribe button
        // finishes the screen and turns the task back on.
        stars = start(IntentUtil.createDefault("torsazo://chumenwenwen/subscription/constellation"));
        stars.get().findViewById(R.id.subscription_button).performClick();
        assertTrue(stars.get().isFinishing());
        stars.pause().stop().destroy();
        homeScreen.resume();
        assertTrue(cards().contains("星座 白羊座|"));
    }

    @Test
    public void weatherCityFoundByTheCitySearchIsKept() throws Exception {
        Host.server();
        homeScreen = Robolectric.buildActivity(NewHomeActivity.class).setup();
        cards();
        ActivityController<?> screen = openSubscriptions();
        // Clicking the weather row's container opens the city screen. Its intent is kept so the
        // screen can be opened again later.
        row(list(screen, R.id.subscription_listview), 1, R.id.subscription_item_container).performClick();
        Intent weather = shadowOf(screen.get()).getNextStartedActivity();
        ActivityController<?> city = start(weather);
        ((EditText) city.get().findViewById(R.id.city_edittext)).setText("上海");
        city.get().findViewById(R.id.search_button).performClick();
        ListView found = (ListView) city.get().findViewById(R.id.city_listview);
        // Waits for the search "上海" to give exactly one result. Clicking it saves the city and
        // finishes the screen.
        Host.until(() -> found.getAdapter().getCount() == 1);
        shadowOf(found).performItemClick(0);
        assertTrue(city.get().isFinishing());
        close(screen);
        assertTrue(cards().contains("天气 上海|"));
        // Reopening with the same intent shows the saved city in the search field.
        EditText again = (EditText) start(weather).get().findViewById(R.id.city_edittext);
        assertEquals("上海", again.getText().toString());
    }

    @Test
    public void homeStartsTheTimeWatcherWhichMarksTheDigestForRefreshOnANewDay() throws Exception {
        Host.server();
        homeScreen = Robolectric.buildActivity(NewHomeActivity.class).setup();
        cards();
        assertFalse(SubscriptionManager.getInstance().isNeedToRefresh());
        Intent started;
        // Skips other started services until TimeWatcherService. If home started none,
        // getNextStartedService gives null and the loop fails with a NullPointerException.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(TimeWatcherService.class.getName()));
        ServiceController<TimeWatcherService> watcher = Robolectric.buildService(TimeWatcherService.class, started).create();
        // the digest was last loaded on another day
        Field day = TimeWatcherService.class.getDeclaredField("lastSubscriptionUpdateDay");
        day.setAccessible(true);
        day.setInt(watcher.get(), 0);
        // Five minutes of main-looper time lets the watcher's check run and mark the digest for
        // refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(SubscriptionManager.getInstance().isNeedToRefresh());

        // stopped (home closes it), it checks no more
        watcher.destroy();
        // The flag is cleared after destroy; five more minutes leave it false, which shows no
        // check ran.
        SubscriptionManager.setIsNeedToRefresh(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertFalse(SubscriptionManager.getInstance().isNeedToRefresh());
    }
}
