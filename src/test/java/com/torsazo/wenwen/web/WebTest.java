/*
 * Tests the in-app web screen and the train detail screen. web builds the web screen for a URL,
 * and callBridge calls the page's JS bridge the way a script would. train builds a train answer
 * item whose content positions the screens read, and confirmCall and seatText read the call dialog
 * and the seat rows. The first test covers navigation buttons, a tel: link and two bridge calls.
 * The second opens the detail from a train card and checks its seat texts and booking actions, and
 * the third sets a reminder for a train not yet on sale.
 */
package com.torsazo.wenwen.web;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.Host;
import com.torsazo.wenwen.core.entity.be.Answer;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.util.IntentUtil;
import com.torsazo.wenwen.core.util.JSONUtil;
import com.torsazo.wenwen.ui.NormalWebActivity;
import com.torsazo.wenwen.ui.adapter.TrainOneAnswerAdapter;
import com.torsazo.wenwen.ui.detail.TrainDetailActivity;
import com.torsazo.wenwen.ui.subscription.ReminderEditActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-app web view with its JS bridge, and the train ticket detail (jobs 15e-f). */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

    @After
    public void tearDown() {
        Host.reset();
    }

    private static NormalWebActivity web(String url) {
        Intent intent = IntentUtil.createDefault("torsazo://chumenwenwen/normal_web");
        // Resolving the deep link checks that it maps to NormalWebActivity, since the activity
        // itself is built directly from the intent.
        assertEquals(NormalWebActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        intent.putExtra("webUrl", url);
        return Robolectric.buildActivity(NormalWebActivity.class, intent).setup().get();
    }

    /** Calls a bridge method the way the page's script does: only methods exposed to JS. */
    private static void callBridge(WebView view, String name, Object... args) throws Exception {
        // The object the web view registered under this JS name.
        Object bridge = shadowOf(view).getJavascriptInterface("WenwenJsOnClickHanddler");
        for (Method method : bridge.getClass().getDeclaredMethods()) {
            // Only declared methods carrying @JavascriptInterface count: a method of that name
            // without the annotation ends in the AssertionError, as a page could not reach it. The
            // first match is invoked, so args must fit its parameters.
            if (method.getName().equals(name) && method.isAnnotationPresent(JavascriptInterface.class)) {
                method.setAccessible(true);
                method.invoke(bridge, args);
                return;
            }
        }
        throw new AssertionError("not exposed to JS: " + name);
    }

    /** A train_one item: content 0 sale flag .. 7 booking page, 12 sale start text, 13 its time. */
    private static AnswerItem train(String saleFlag, int... seatCounts) {
        AnswerItem item = new AnswerItem();
        item.title = "G101";
        // Positions 3 and 5 hold the departure and arrival stations, which the reminder text
        // names; 8 to 11 stay empty.
        item.content.addAll(Arrays.asList(saleFlag, "4小时48分", "07:00", "北京南", "11:48", "上海虹桥", "3月1日 08:00",
                "http://train.example/book/G101", "", "", "", "", "2014年3月1日08:00", "1393632000000"));
        // One seat child per count; each links to a URL ending in its count, so a test can tell
        // which row opened.
        for (int count : seatCounts) {
            AnswerItem seat = new AnswerItem();
            seat.title = "二等座";
            seat.link_url = "http://train.example/seat/" + count;
            seat.content.addAll(Arrays.asList("¥553", String.valueOf(count)));
            item.children.add(seat);
        }
        return item;
    }

    /** Presses "call" on the dialog that asks before dialling; returns the call intent. */
    private static Intent confirmCall(Activity activity) {
        // Clicks call on the latest dialog, then idles the main looper so the click's work has
        // started the call before it is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String seatText(TrainDetailActivity detail, int row) {
        LinearLayout seats = (LinearLayout) detail.findViewById(R.id.seat_info_container);
        // Rows follow the order of the item's seat children, so row 0 is the first count passed to
        // train.
        return ((TextView) seats.getChildAt(row).findViewById(R.id.num_textview)).getText().toString();
    }

    @Test
    public void webPageNavigatesCallsAndOpensScreensFromItsScript() throws Exception {
        NormalWebActivity activity = web("http://app.example/web/guide.html");
        WebView view = (WebView) activity.findViewById(R.id.webview_content);
        ShadowWebView shadow = shadowOf(view);
        assertEquals("http://app.example/web/guide.html", shadow.getLastLoadedUrl());
        // Two history entries give back and forward somewhere to go; the test counts invocations
        // only.
        shadow.pushEntryToHistory("http://app.example/web/guide.html");
        shadow.pushEntryToHistory("http://app.example/web/page2.html");
        activity.findViewById(R.id.back_imagebutton).performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        activity.findViewById(R.id.forward_imagebutton).performClick();
        assertEquals(1, shadow.getGoForwardInvocations());
        activity.findViewById(R.id.refresh_imagebutton).performClick();
        assertEquals(1, shadow.getReloadInvocations());

        // A tel: link is taken over (true) and asks before dialling; confirming starts ACTION_CALL
        // with the same number.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, "tel:95105105"));
        Intent dial = confirmCall(activity);
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:95105105", dial.getDataString());

        // The second argument is the reminder time in milliseconds; the reminder screen receives
        // the item as a string holding its title.
        callBridge(view, "onClickJumpToReminderEdit", "Buy tickets", 1393632000000L);
        Host.idleFor(50);
        Intent remind = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReminderEditActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(remind, 0).activityInfo.name);
        assertTrue(remind.getStringExtra("reminderSubscriptionItem").contains("Buy tickets"));

        // The bridge takes the item as JSON and starts the detail screen; building the detail from
        // that intent checks that the train number survived.
        callBridge(view, "onClickJumpToTrainDetail", JSONUtil.toJSONString(train("has_tickets", 30)));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrainDetailActivity.class.getName(), detail.getComponent().getClassName());
        TrainDetailActivity train = Robolectric.buildActivity(TrainDetailActivity.class, detail).setup().get();
        assertEquals("G101", ((TextView) train.findViewById(R.id.train_title_textview)).getText().toString());

        activity.findViewById(R.id.close_imagebutton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void trainFromItsCardShowsSeatsAndBooks() {
        Answer answer = new Answer();
        // The counts cover each seat text: -2 gives 未开售 (not on sale), 0 gives 已售完 (sold out), 30
        // gives 仅剩30张 (only 30 left), and 100 and 200 give 剩N张 (N left).
        answer.body.add(train("has_tickets", -2, 0, 30, 100, 200));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(host);
        TrainOneAnswerAdapter adapter = new TrainOneAnswerAdapter();
        adapter.setAdapterActivity(host);
        adapter.setAdapterValue(answer);
        adapter.setShowCount(false);
        adapter.setListView(list);
        list.setAdapter(adapter);
        // The list has no header, so position 0 is the train item; the click must start the detail
        // screen.
        list.performItemClick(null, 0, 0);
        TrainDetailActivity detail = Robolectric.buildActivity(TrainDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        assertEquals("未开售", seatText(detail, 0));
        assertEquals("已售完", seatText(detail, 1));
        assertEquals("仅剩30张", seatText(detail, 2));
        assertEquals("剩100张", seatText(detail, 3));
        assertEquals("剩200张", seatText(detail, 4));
        ((LinearLayout) detail.findViewById(R.id.seat_info_container)).getChildAt(2).performClick();
        assertEquals("http://train.example/seat/30", shadowOf(detail).getNextStartedActivity().getStringExtra("webUrl"));
        detail.findViewById(R.id.book_online_button).performClick();
        assertEquals("http://train.example/book/G101", shadowOf(detail).getNextStartedActivity().getStringExtra("webUrl"));
        // Booking by phone dials the same number as the web page's tel: link, after the same
        // confirmation.
        detail.findViewById(R.id.book_onphone_button).performClick();
        assertEquals("tel:95105105", confirmCall(detail).getDataString());
    }

    @Test
    public void trainNotOnSaleRemindsAtSaleStart() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainDetailActivity.class);
        // The detail reads the item from the itemObj extra as JSON, so no card or bridge is needed
        // here.
        intent.putExtra("itemObj", JSONUtil.toJSONString(train("not_on_sale")));
        TrainDetailActivity detail = Robolectric.buildActivity(TrainDetailActivity.class, intent).setup().get();
        // A not_on_sale item shows the reminder row.
        assertTrue(detail.findViewById(R.id.set_remind_container).isShown());
        detail.findViewById(R.id.set_remind_container).performClick();
        Intent remind = shadowOf(detail).getNextStartedActivity();
        assertEquals("torsazo://chumenwenwen/subscription/reminderedit", remind.getDataString());
        String item = remind.getStringExtra("reminderSubscriptionItem");
        // The reminder text must name the sale start, the two stations and the train, and the item
        // must carry the millis from content position 13.
        assertTrue(item, item.contains("3月1日08:00从北京南开往上海虹桥的G101开始售票") && item.contains("1393632000000"));
        // After the reminder is added, the tip reads the added string.
        assertEquals(detail.getString(R.string.added),
                ((TextView) detail.findViewById(R.id.remind_tip_textview)).getText().toString());
    }
}
