/*
 * Tests the reminder_one and alarm_one cards on HomeActivity, with the default time zone pinned to
 * Asia/Shanghai for each test and restored after it. The save test shows a reminder answer,
 * presses save, and then reads back the item stored in the public.remind subscription task and the
 * next alarm from the AlarmManager shadow. The edit tests first store an active reminder and set
 * its alarm through AlarmUtil. They then open HomeActivity with a prepared result and that item as
 * an extra, so cancel and switch-off act on the stored item.
 */
package com.torsazo.wenwen.cards;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.Host;
import com.torsazo.wenwen.core.WenwenApplication;
import com.torsazo.wenwen.core.entity.AlarmInfo;
import com.torsazo.wenwen.core.entity.be.ParamItem;
import com.torsazo.wenwen.core.entity.sub.SubscriptionItem;
import com.torsazo.wenwen.core.entity.sub.SubscriptionTask;
import com.torsazo.wenwen.core.manager.SubscriptionManager;
import com.torsazo.wenwen.core.util.AlarmUtil;
import com.torsazo.wenwen.core.util.JSONUtil;
import com.torsazo.wenwen.ui.HomeActivity;
import com.torsazo.wenwen.ui.subscription.RemindListActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import static com.torsazo.wenwen.cards.Answers.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderCardTest {
    /**
     * Event time in the card's text format; it is parsed in the pinned default zone, so the card
     * shows 12:30.
     */
    private static final String AT = "2030-06-01 12:30:00";
    /**
     * The zone that was default before setUp, kept so tearDown can put it back.
     */
    private TimeZone zone;

    @Before
    public void setUp() {
        // The app reads hours in China time (TimeUtil.getHours adds 8 to UTC), as its users' phones are set.
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void tearDown() {
        // Restores the earlier default so later tests in the same JVM do not inherit the Shanghai
        // zone.
        TimeZone.setDefault(zone);
        Host.reset();
    }

    /**
     * Returns the first task named public.remind, or null; callers dereference the result, so the
     * subscription must contain that task.
     */
    private static SubscriptionTask remindTask() {
        for (SubscriptionTask task : SubscriptionManager.getInstance().getSubscription().tasks) {
            if (task.name.equals("public.remind")) {
                return task;
            }
        }
        return null;
    }

    private static ShadowAlarmManager alarms() {
        // The shadow of the application's AlarmManager; getNextScheduledAlarm returns null when no
        // alarm is set.
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** Save stores the reminder in public.remind and sets its alarm 10 minutes before; "all" opens the list. */
    @Test
    public void saveStoresTheReminderAndSetsItsAlarm() throws Exception {
        // The card takes the title 开会 and the time AT from this item; the time shows only as hours
        // and minutes.
        HomeActivity home = show(answer("scrollview", "reminder_one", "提醒我开会", item("", "", "开会", "", AT)));
        assertEquals("12:30", ((TextView) home.findViewById(R.id.reminder_time_textview)).getText().toString());
        home.findViewById(R.id.reminder_save_button).performClick();

        // Parsed with the same pattern and default zone as the app, so the millisecond values
        // match exactly.
        long event = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(AT).getTime();
        AlarmInfo saved = AlarmInfo.parseSubscriptionItemToAlarmInfo(remindTask().items.get(0));
        assertEquals("开会", saved.title);
        assertEquals(event, saved.eventTime);
        // 10 * 60 * 1000 = 600000 ms, so the alarm fires ten minutes before the event.
        assertEquals(event - 10 * 60 * 1000, alarms().getNextScheduledAlarm().triggerAtTime);
        assertEquals("提醒已设置", ((TextView) home.findViewById(R.id.reminder_status_title_textview)).getText().toString());

        // The "all" link on the status row starts RemindListActivity.
        home.findViewById(R.id.reminder_status_all_textview).performClick();
        assertEquals(RemindListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** An active stored reminder with its alarm set, opened for editing. */
    private static HomeActivity editStoredReminder() throws Exception {
        // The item is built by hand with title, time as epoch milliseconds in a string, and
        // remindTime 提前10分钟.
        SubscriptionItem item = new SubscriptionItem();
        item.active = true;
        long event = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(AT).getTime();
        item.params.add(new ParamItem("title", "开会"));
        item.params.add(new ParamItem("time", "" + event));
        item.params.add(new ParamItem("remindTime", "提前10分钟"));
        // Added straight to the task's items, so the edit screen finds it already stored.
        remindTask().items.add(item);
        // Sets the real alarm so the tests below can check that cancel or switch-off removes it.
        AlarmUtil.setAlarmTime(RuntimeEnvironment.getApplication(), item);

        // The answer goes into WenwenApplication.result and the intent carries the response flag,
        // together with the stored item as JSON under reminderSubscriptionItem.
        WenwenApplication.result = new JSONObject(JSONUtil.toJSONString(reply(
                answer("scrollview", "reminder_one", "提醒我开会", item("", "", "开会", "", AT)))));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("response", true)
                .putExtra("reminderSubscriptionItem", JSONUtil.toJSONString(item));
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    /** A stored reminder opened for editing: cancel removes it and its alarm. */
    @Test
    public void cancelRemovesTheReminderAndItsAlarm() throws Exception {
        HomeActivity home = editStoredReminder();
        home.findViewById(R.id.reminder_cancel_button).performClick();
        // Cancel removes both the stored item and its alarm, leaving no next alarm.
        assertTrue(remindTask().items.isEmpty());
        assertNull(alarms().getNextScheduledAlarm());
    }

    /** A stored reminder opened for editing, switched off and saved: its alarm is dropped. */
    @Test
    public void editedReminderSwitchedOffLosesItsAlarm() throws Exception {
        HomeActivity home = editStoredReminder();
        ((ToggleButton) home.findViewById(R.id.remind_togglebutton)).setChecked(false);
        // After save with the toggle off, the item stays stored but inactive and no alarm remains.
        home.findViewById(R.id.reminder_save_button).performClick();
        assertFalse(remindTask().items.get(0).active);
        assertNull(alarms().getNextScheduledAlarm());
    }

    /** alarm_one shows the alarm's title, time and text. */
    @Test
    public void alarmShowsItsTime() throws Exception {
        // The alarm item's time, 2030-06-01 07:05:00, appears as 07:05.
        HomeActivity home = show(answer("scrollview", "alarm_one", "明天七点叫我", item("", "起床", "2030-06-01 07:05:00", "该起床了")));
        assertEquals("起床", ((TextView) home.findViewById(R.id.alarm_title_textview)).getText().toString());
        assertEquals("07:05", ((TextView) home.findViewById(R.id.alarm_time_textview)).getText().toString());
        assertEquals("该起床了", ((TextView) home.findViewById(R.id.alarm_textview)).getText().toString());
    }
}
