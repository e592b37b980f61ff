package com.torsazo.wenwen.map;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.Host;
import com.torsazo.wenwen.core.WenwenApplication;
import com.torsazo.wenwen.ui.HomeActivity;
import com.torsazo.wenwen.ui.detail.TrainDetailActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 10c: a train_one card; a train opens its detail with the seats, and a train not yet on
 * sale offers a reminder at sale start.
 */
@RunWith(RobolectricTestRunner.class)
public class TransportCardTest {

    @After
    public void tearDown() {
        Host.reset();
    }

    /** Content: 0 status, 1 cost time, 2-5 times and stations, 6 remind text, 7 booking URL, 8-11 seats, 12/13 sale start. */
    private static String train(String title, String status, String children) {
        return "{title:'" + title + "',content:['" + status + "','5小时','08:00','北京南','13:00','上海虹桥',"
                + "'3月2日开售','http://book.example/','二等座','30','一等座','150','2015年3月2日08:00','1425254400000'],"
                + "children:[" + children + "]}";
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void trainDetailWithSeatsAndReminderAtSaleStart() throws Exception {
        Host.locate(39.91, 116.40);
        WenwenApplication.result = new JSONObject("{status:'success',content:[{direct:{header:{type:'train_one',"
                + "schema:'listview',query:'北京到上海的火车'},body:["
                + train("G1", "has_tickets", "{title:'二等座',content:['553元','30']},{title:'一等座',content:['933元','150']}")
                + "," + train("G3", "not_on_sale", "") + "]}}]}");
        Activity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("response", true))
                .setup().get();
        Host.idleFor(100);
        ListView list = (ListView) home.findViewById(R.id.answer_listview);
        assertEquals("仅剩30张", text(list.getChildAt(1), R.id.seat_one_num_textview));
        assertEquals("3月2日开售", text(list.getChildAt(2), R.id.remind_time_textview));

        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent detail = shadowOf(home).getNextStartedActivity();
        Activity g1 = Robolectric.buildActivity(TrainDetailActivity.class, detail).setup().get();
        LinearLayout seats = (LinearLayout) g1.findViewById(R.id.seat_info_container);
        assertEquals(2, seats.getChildCount());
        assertEquals("一等座", text(seats.getChildAt(1), R.id.seat_textview));
        assertEquals("933元", text(seats.getChildAt(1), R.id.price_textview));
        assertEquals("剩150张", text(seats.getChildAt(1), R.id.num_textview));

        list.performItemClick(list.getChildAt(2), 2, 2);
        Activity g3 = Robolectric.buildActivity(TrainDetailActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        g3.findViewById(R.id.set_remind_container).performClick();
        Intent remind = shadowOf(g3).getNextStartedActivity();
        assertEquals("torsazo://chumenwenwen/subscription/reminderedit", remind.getDataString());
        JSONObject item = new JSONObject(remind.getStringExtra("reminderSubscriptionItem"));
        String params = item.getJSONArray("params").toString();
        assertEquals(true, params.contains("3月2日08:00从北京南开往上海虹桥的G3开始售票"));
        assertEquals(true, params.contains("1425254400000"));
        assertEquals("已添加提醒", text(g3.getWindow().getDecorView(), R.id.remind_tip_textview));
    }
}
