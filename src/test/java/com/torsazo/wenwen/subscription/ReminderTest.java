/*
 * Exercises the reminder task of the subscription ("public.remind") from the list, the editor, the
 * scheduled alarm, the ringing dialog and the boot broadcast. Screens are opened through
 * SubscriptionTest.start, which resolves a deep link or started intent to its activity class.
 * reminders reads the stored items back, and the shadow AlarmManager shows what is scheduled. The
 * default time zone is set to Asia/Shanghai in setUp and restored in tearDown.
 */
package com.torsazo.wenwen.subscription;

import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.Host;
import com.torsazo.wenwen.core.entity.AlarmInfo;
import com.torsazo.wenwen.core.entity.be.ParamItem;
import com.torsazo.wenwen.core.entity.sub.SubscriptionItem;
import com.torsazo.wenwen.core.entity.sub.SubscriptionTask;
import com.torsazo.wenwen.core.manager.SubscriptionManager;
import com.torsazo.wenwen.core.util.AlarmUtil;
import com.torsazo.wenwen.core.util.IntentUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13d: reminders listed, created and edited; the alarm opens the ringing dialog; a boot sets it again. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the application's AlarmManager, shared by every step of a test to peek at, count
     * or clear scheduled alarms.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    private final TimeZone zone = TimeZone.getDefault();

    /** TimeUtil.getHours counts in UTC+8: the phone is in China. */
    @Before
    public void setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        Host.reset();
    }

    /**
     * Returns the "public.remind" task's own items list, not a copy, so the second test can add to
     * it directly. It returns null if the subscription has no such task.
     */
    private static List<SubscriptionItem> reminders() {
        for (SubscriptionTask task : SubscriptionManager.getInstance().getSubscription().tasks) {
            if (task.name.equals("public.remind")) {
                return task.items;
            }
        }
        return null;
    }

    /**
     * populateItems creates the list's child views without a layout pass, so getChildAt and the
     * clicks that follow have rows to act on.
     */
    private static ListView rows(ActivityController<?> list) {
        ListView view = (ListView) list.get().findViewById(R.id.subscription_listview);
        shadowOf(view).populateItems();
        return view;
    }

    @Test
    public void createdReminderIsListedRingsUntilClosedAndIsSetAgainAfterBoot() throws Exception {
        ActivityController<?> list = SubscriptionTest.start(IntentUtil.createDefault("torsazo://chumenwenwen/subscription/remind"));
        ListView rows = rows(list);
        // The last row of the reminder list is clicked to start a new reminder.
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        ActivityController<?> edit = SubscriptionTest.start(shadowOf(list.get()).getNextStartedActivity());
        ((EditText) edit.get().findViewById(R.id.content_textview)).setText("开会");
        edit.get().findViewById(R.id.date_textview).performClick();
        // "Tomorrow" is one calendar day ahead in the Shanghai zone set in setUp.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling with zero delay runs the tasks the date dialog's OK button posted before the next
        // click.
        Host.idleFor(0);
        edit.get().findViewById(R.id.remind_togglebutton).performClick();
        edit.get().findViewById(R.id.remind_time).performClick();
        // Item 1 of the remind-time dialog is chosen; the next assertions show it means 30 minutes
        // before the event.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        edit.get().findViewById(R.id.save_button).performClick();
        assertTrue(edit.get().isFinishing());

        AlarmInfo info = AlarmInfo.parseSubscriptionItemToAlarmInfo(reminders().get(0));
        // The alarm fires 30 × 60 × 1000 = 1,800,000 ms before the event time stored on the saved
        // item.
        assertEquals(info.eventTime - 30 * 60 * 1000L, alarms.peekNextScheduledAlarm().triggerAtTime);
        // Any time tomorrow is more than 20 hours ahead, which shows the chosen date was kept.
        assertTrue(info.eventTime > System.currentTimeMillis() + 20 * 3600 * 1000L);
        // Pausing and resuming the list makes it reload, so the new reminder appears as row 0.
        list.pause().resume();
        rows = rows(list);
        assertEquals("开会", ((TextView) rows.getChildAt(0).findViewById(R.id.title_textview)).getText().toString());

        PendingIntent alarm = alarms.peekNextScheduledAlarm().operation;
        // The alarm's PendingIntent is fired directly. After 100 ms of idling, the application has
        // started the ringing dialog.
        alarm.send();
        Host.idleFor(100);
        Intent show = shadowOf(app).getNextStartedActivity();
        ActivityController<?> dialog = SubscriptionTest.start(show);
        assertEquals("开会", ((TextView) dialog.get().findViewById(R.id.title_textview)).getText().toString());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // The dialog vibrates with repeat index 2 and keeps vibrating until it is backed out of
        // and destroyed.
        assertEquals(2, shadowOf(vibrator).getRepeat());
        assertFalse(shadowOf(vibrator).isCancelled());
        dialog.get().onBackPressed();
        dialog.pause().stop().destroy();
        assertTrue(shadowOf(vibrator).isCancelled());

        // A reboot drops the alarms; the boot broadcast sets them again.
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm);
        // Cancelling with the same PendingIntent clears the only scheduled alarm.
        assertNull(alarms.peekNextScheduledAlarm());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idleFor(100);
        // After the boot broadcast, the alarm is back at the alarmTime that AlarmInfo computes for
        // the stored item.
        assertEquals(info.alarmTime, alarms.peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void editingReplacesTheValuesAndSwitchingOffOrDeletingCancelsTheAlarm() throws Exception {
        // The reminder is built by hand: active, titled "A", due two days ahead, with the
        // 10-minute remind time. It is scheduled by AlarmUtil before the list is opened.
        SubscriptionItem item = new SubscriptionItem();
        item.active = true;
        item.params.add(new ParamItem("title", "A"));
        item.params.add(new ParamItem("time", "" + (System.currentTimeMillis() + 2 * 86400000L)));
        item.params.add(new ParamItem("remindTime", app.getString(R.string.remind_10min)));
        reminders().add(item);
        AlarmUtil.setAlarmTime(app, item);
        ActivityController<?> list = SubscriptionTest.start(IntentUtil.createDefault("torsazo://chumenwenwen/subscription/remind"));

        // 1: new title, switched off, saved
        shadowOf(rows(list)).performItemClick(0);
        ActivityController<?> edit = SubscriptionTest.start(shadowOf(list.get()).getNextStartedActivity());
        ((EditText) edit.get().findViewById(R.id.content_textview)).setText("B");
        edit.get().findViewById(R.id.remind_togglebutton).performClick();
        edit.get().findViewById(R.id.save_button).performClick();
        // Saving replaces values in place: the item still has its three parameters (title, time
        // and remind time), with the title now "B".
        assertEquals(3, reminders().get(0).params.size());
        assertEquals("B", AlarmInfo.parseSubscriptionItemToAlarmInfo(reminders().get(0)).title);
        // Switching the reminder off and saving leaves no alarm scheduled.
        assertNull(alarms.peekNextScheduledAlarm());

        // 2: switched on again
        list.pause().resume();
        shadowOf(rows(list)).performItemClick(0);
        edit = SubscriptionTest.start(shadowOf(list.get()).getNextStartedActivity());
        edit.get().findViewById(R.id.remind_togglebutton).performClick();
        edit.get().findViewById(R.id.save_button).performClick();
        // Switching it on again schedules exactly one alarm, not a second copy.
        assertEquals(1, alarms.getScheduledAlarms().size());

        // 3: switched off on screen, then deleted
        list.pause().resume();
        shadowOf(rows(list)).performItemClick(0);
        edit = SubscriptionTest.start(shadowOf(list.get()).getNextStartedActivity());
        // The toggle is switched off on screen without saving, then the item is deleted. The
        // delete must remove the item and leave no alarm.
        edit.get().findViewById(R.id.remind_togglebutton).performClick();
        edit.get().findViewById(R.id.delete_button).performClick();
        assertTrue(reminders().isEmpty());
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
