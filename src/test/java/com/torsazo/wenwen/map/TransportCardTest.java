/*
 * Drives the home screen under Robolectric with a canned answer placed in
 * WenwenApplication.result, then checks the rendered cards and what taps on them start. Each test
 * builds HomeActivity with the "response" extra and idles the host so the answer renders, then
 * reads views by id. Intents started by taps are taken from the activity shadow's queue in launch
 * order. For trains, those intents are built into real detail screens so their layouts can be
 * inspected.
 */
package com.torsazo.wenwen.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.Host;
import com.torsazo.wenwen.core.WenwenApplication;
import com.torsazo.wenwen.ui.HomeActivity;
import com.torsazo.wenwen.ui.NormalWebActivity;
import com.torsazo.wenwen.ui.ThirdPartyMapChooseActivity;
import com.torsazo.wenwen.ui.detail.TrainDetailActivity;
import com.torsazo.wenwen.ui.detail.TrainOldDetailActivity;
import com.torsazo.wenwen.ui.share.ShareDialogActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 10c: a train_one card; a train opens its detail with the seats, and a train not yet on
 * sale offers a reminder at sale start. The traffic_one…eight cards show their answers' texts.
 */
@RunWith(RobolectricTestRunner.class)
public class TransportCardTest {

    @After
    public void tearDown() {
        // Runs after each test. The tests also assign the static WenwenApplication.result, and
        // each test replaces it before building its screen.
        Host.reset();
    }

    /** Content: 0 status, 1 cost time, 2-5 times and stations, 6 remind text, 7 booking URL, 8-11 seats, 12/13 sale start. */
    private static String train(String title, String status, String children) {
        // Builds a card in the lenient syntax org.json accepts, with unquoted keys and single
        // quotes. The seat counts at content 9 and 11 ('30', '150') equal the children's counts,
        // so the list row and the detail screen agree. For example, train("G3", "not_on_sale", "")
        // gives children:[], so G3 has no seat rows.
        return "{title:'" + title + "',content:['" + status + "','5小时','08:00','北京南','13:00','上海虹桥',"
                + "'3月2日开售','http://book.example/','二等座','30','一等座','150','2015年3月2日08:00','1425254400000'],"
                + "children:[" + children + "]}";
    }

    private static String text(View parent, int id) {
        // Casts without checking: a missing id gives a NullPointerException and a non-TextView a
        // ClassCastException, and either fails the test.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void trainDetailWithSeatsAndReminderAtSaleStart() throws Exception {
        Host.locate(39.91, 116.40);
        // One direct train_one answer with two trains. G1 has tickets and two seat children. G3 is
        // not on sale and has none. This must be set before the activity is built, since the
        // screen reads it on setup.
        WenwenApplication.result = new JSONObject("{status:'success',content:[{direct:{header:{type:'train_one',"
                + "schema:'listview',query:'北京到上海的火车'},body:["
                + train("G1", "has_tickets", "{title:'二等座',content:['553元','30']},{title:'一等座',content:['933元','150']}")
                + "," + train("G3", "not_on_sale", "") + "]}}]}");
        // setup() runs the activity through create, start and resume.
        Activity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("response", true))
                .setup().get();
        // Lets queued work run for 100 ms so the list rows exist before getChildAt reads them.
        Host.idleFor(100);
        ListView list = (ListView) home.findViewById(R.id.answer_listview);
        // G1 is child 1 and G3 is child 2, so child 0 is not a train row. The 30 here is content
        // 9, the first seat count, shown as a remaining-tickets label.
        assertEquals("仅剩30张", text(list.getChildAt(1), R.id.seat_one_num_textview));
        // A train not on sale shows content 6, its remind text, instead of seats.
        assertEquals("3月2日开售", text(list.getChildAt(2), R.id.remind_time_textview));

        // The position and id passed must match the tapped child. The intent the tap starts is
        // queued on the home activity's shadow.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent detail = shadowOf(home).getNextStartedActivity();
        Activity g1 = Robolectric.buildActivity(TrainDetailActivity.class, detail).setup().get();
        LinearLayout seats = (LinearLayout) g1.findViewById(R.id.seat_info_container);
        // One row per child of G1. Row 1 is the second child: seat title 一等座, price 933元 from the
        // child's content[0], and count 150 from its content[1].
        assertEquals(2, seats.getChildCount());
        assertEquals("一等座", text(seats.getChildAt(1), R.id.seat_textview));
        assertEquals("933元", text(seats.getChildAt(1), R.id.price_textview));
        assertEquals("剩150张", text(seats.getChildAt(1), R.id.num_textview));

        // Second tap. The G1 intent was already taken from the queue by the earlier
        // getNextStartedActivity, so the next one is G3's.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Activity g3 = Robolectric.buildActivity(TrainDetailActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Tapping the reminder area on G3 starts the reminder edit screen by URI and updates the
        // tip text on the same screen.
        g3.findViewById(R.id.set_remind_container).performClick();
        Intent remind = shadowOf(g3).getNextStartedActivity();
        assertEquals("torsazo://chumenwenwen/subscription/reminderedit", remind.getDataString());
        JSONObject item = new JSONObject(remind.getStringExtra("reminderSubscriptionItem"));
        String params = item.getJSONArray("params").toString();
        // The reminder text joins the sale start from content 12, the stations from content 3 and
        // 5, and the title G3. The check only looks for the part from 3月2日 on, so any leading year
        // in content 12 is allowed.
        assertEquals(true, params.contains("3月2日08:00从北京南开往上海虹桥的G3开始售票"));
        // The value in content 13 is passed into the reminder params unchanged.
        assertEquals(true, params.contains("1425254400000"));
        // Searched from the window's decor view, so the tip is found wherever it sits in the
        // layout.
        assertEquals("已添加提醒", text(g3.getWindow().getDecorView(), R.id.remind_tip_textview));
    }

    /** Shown texts under a view, in screen order. */
    private static void texts(View view, List<String> found) {
        // isShown is false when the view or any ancestor is not visible, so hidden or collapsed
        // rows add nothing. Traversal is depth-first: a parent's text comes before its children's,
        // and children follow in index order.
        if (view instanceof TextView && view.isShown()) {
            found.add(((TextView) view).getText().toString());
        }
        // A non-group ends the loop at once. A hidden group stops the recursion, so nothing below
        // it is collected.
        for (int i = 0; view instanceof ViewGroup && view.isShown() && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), found);
        }
    }

    @Test
    public void trafficCardsShowTheirAnswersAndActions() throws Exception {
        // Each row holds the schema, the type, a body of one or more JSON items, and the expected
        // texts split at "|". traffic_four expects "05:00\n23:00\n" as one text, so its two times
        // share a TextView, each followed by a newline. traffic_one expects "1" and "33" as
        // separate texts taken from 1小时33分.
        String[][] cards = { // schema, type, body, texts shown
            {"listview", "traffic_one", "{content:['北京南','天津','07:00','07:33','','1小时33分','高铁','G101/G102']}",
                "高铁|G101|07:00|北京南|07:33|天津|1|33"},
            {"expand_listview", "traffic_two", "{title:'CA1501',content:['08:00','首都','800元','5折','10:10','虹桥'],"
                + "children:[{title:'经济舱',link_url:'http://fly.example/y',content:['4折','700元']}]}",
                "CA1501|08:00|首都|800元|5折|10:10|虹桥|经济舱|4折|700元"},
            {"listview", "traffic_three", "{content:['机场大巴','首都机场','公主坟','30分钟','01064594375']}",
                "机场大巴|首都机场|公主坟|30分钟|01064594375"},
            {"listview", "traffic_four", "{title:'1路',link_url:'http://bus.example/1',children:[{title:'首末班',"
                + "content:['05:00','23:00']}]}", "1路|首末班|05:00\n23:00\n"},
            {"expand_listview", "traffic_five", "{title:'北京站'},{title:'售票处',content:['8:00-20:00'],action:{is_show:true,"
                + "share:{is_enable:true,link_url:'http://share.example/'}},children:[{title:'窗口',content:['1-10号']}]}",
                "北京站|售票处|8:00-20:00|窗口|1-10号"},
            {"expand_listview", "traffic_six", "{title:'西直门站',content:['地铁2号线','首车5:00','500米','39.94,116.35'],"
                + "action:{is_show:true,navigation:{is_enable:true,end_point:'39.94,116.35',end:'西直门'}},"
                + "children:[{title:'A口',content:['西北角']}]}", "西直门站|地铁2号线|首车5:00|500米|A口|西北角"},
            {"scrollview", "traffic_seven", "{title:'CA1501航班',content:['国航','延误'],children:[{title:'北京首都',"
                + "content:['T3','08:00','08:30']},{title:'上海虹桥',content:['T2','10:10','10:40']}]}",
                "CA1501航班|国航|延误|北京首都|T3|08:00|08:30|上海虹桥|T2|10:10|10:40"},
            {"listview", "traffic_eight", "{title:'京沪高速',content:['北京-上海','畅通','更新','10:00']}",
                "京沪高速|北京-上海|畅通|更新|10:00"}};
        // The first answer becomes the direct answer and the other seven go into relevant. Card c
        // therefore renders at container child c+1, and child 0 is something else.
        List<String> answers = new ArrayList<String>();
        for (String[] card : cards) {
            answers.add("{header:{type:'" + card[1] + "',schema:'" + card[0] + "',query:'q'},body:[" + card[2] + "]}");
        }
        WenwenApplication.result = new JSONObject("{status:'success',content:[{direct:" + answers.get(0)
                + ",relevant:[" + String.join(",", answers.subList(1, answers.size())) + "]}]}");
        Activity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("response", true))
                .setup().get();
        Host.idleFor(100);
        ViewGroup container = (ViewGroup) home.findViewById(R.id.answer_container);
        // A tap on each group opens its children (last group first, so the rows above stay put).
        for (int c = 0; c < cards.length; c++) {
            // Cards whose layout has no ExpandableListView give null, and the loop below then runs
            // zero times.
            ExpandableListView groups = (ExpandableListView) container.getChildAt(c + 1)
                    .findViewById(R.id.answer_expandablelistview);
            // Counts g down from the group count to 1, tapping view g at position g with id g-1.
            // Position 0 is therefore not a group. For traffic_five's two groups this taps g=2
            // (group 1) and then g=1 (group 0).
            for (int g = groups == null ? 0 : groups.getExpandableListAdapter().getGroupCount(); g > 0; g--) {
                groups.performItemClick(groups.getChildAt(g), g, g - 1);
            }
        }
        // Lets the expanded rows lay out before their texts are collected.
        Host.idleFor(100);
        for (int c = 0; c < cards.length; c++) {
            List<String> shown = new ArrayList<String>();
            texts(container.getChildAt(c + 1), shown);
            for (String text : cards[c][3].split("\\|")) {
                // The message names the card type, the missing text and every text found, so a
                // failure shows what was on screen.
                assertTrue(cards[c][1] + ": " + text + " in " + shown, shown.contains(text));
            }
        }

        // Container child 1 is traffic_one. Tapping its first row opens the old train detail with
        // the item JSON, which includes the train numbers G101/G102.
        ListView one = (ListView) container.getChildAt(1).findViewById(R.id.answer_listview);
        one.performItemClick(one.getChildAt(1), 1, 0);
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(TrainOldDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("itemObj").contains("G101/G102"));
        ExpandableListView two = (ExpandableListView) container.getChildAt(2).findViewById(R.id.answer_expandablelistview);
        // In traffic_two, child 1 is the flight group and child 2 its expanded economy-class row.
        // That row's link_url is passed as webUrl.
        two.performItemClick(two.getChildAt(2), 2, 0);
        assertEquals("http://fly.example/y", shadowOf(home).getNextStartedActivity().getStringExtra("webUrl"));
        ListView three = (ListView) container.getChildAt(3).findViewById(R.id.answer_listview);
        three.performItemClick(three.getChildAt(1), 1, 0);
        // A traffic_three row starts no activity. It asks, in a dialog, to dial the number from
        // content[4].
        assertEquals("拨打 01064594375 ？", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage());
        ListView four = (ListView) container.getChildAt(4).findViewById(R.id.answer_listview);
        four.performItemClick(four.getChildAt(1), 1, 0);
        // peek leaves the intent queued, so the next line reads the same intent.
        assertEquals(NormalWebActivity.class.getName(), shadowOf(home).peekNextStartedActivity().getComponent().getClassName());
        assertEquals("http://bus.example/1", shadowOf(home).getNextStartedActivity().getStringExtra("webUrl"));

        // Share is offered on a row without navigation; navigation asks for a map app with the end point.
        ExpandableListView five = (ExpandableListView) container.getChildAt(5).findViewById(R.id.answer_expandablelistview);
        // In traffic_five, child 1 is 北京站 and child 2 is 售票处. Only the second has an action with
        // share enabled.
        five.getChildAt(2).findViewById(R.id.share_layout).performClick();
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(ShareDialogActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getStringExtra("shareContent").contains("http://share.example/"));
        ExpandableListView six = (ExpandableListView) container.getChildAt(6).findViewById(R.id.answer_expandablelistview);
        // traffic_six has one group, at child 1. Its action enables navigation, so the navigation
        // view is present.
        six.getChildAt(1).findViewById(R.id.navi_layout).performClick();
        Intent navigate = shadowOf(home).getNextStartedActivity();
        assertEquals(ThirdPartyMapChooseActivity.class.getName(), navigate.getComponent().getClassName());
        // lat and lng are the two halves of end_point, split at the comma.
        assertEquals("39.94", navigate.getStringExtra("lat"));
        assertEquals("116.35", navigate.getStringExtra("lng"));
    }
}
