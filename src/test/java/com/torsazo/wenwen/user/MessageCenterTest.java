/*
 * Delivers one push carrying two messages through the push message manager, then starts services,
 * so the home screen opens with its unread dot showing. The test checks that an unrelated event
 * leaves the dot alone, that the message centre lists the messages by time with the newest first,
 * and that the dot goes only once both are read. Host.reset clears the shared state afterwards.
 */
package com.torsazo.wenwen.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.igexin.slavesdk.MessageManager;
import com.torsazo.cmww2.R;
import com.torsazo.wenwen.Host;
import com.torsazo.wenwen.core.event.Event;
import com.torsazo.wenwen.core.event.EventCenter;
import com.torsazo.wenwen.core.event.EventParam;
import com.torsazo.wenwen.ui.NewHomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 12c: pushed messages in the message centre, newest first; reading them clears the dot on home. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {

    @After
    public void tearDown() {
        Host.reset();
    }

    @Test
    public void messagesNewestFirstAndReadingClearsTheDot() throws Exception {
        Host.server();
        // The older message has time 1000 and the newer 2000; the newer, 新, must be listed first
        // although it comes second in the payload.
        String push = "{\"title\":\"t\",\"action\":\"showMessageCenter\",\"messages\":["
                + "{\"title\":\"旧\",\"time\":1000,\"link_url\":\"http://a.example/1\"},"
                + "{\"title\":\"新\",\"time\":2000,\"link_url\":\"http://a.example/2\"}]}";
        // Delivery happens before services start and before home is built, yet the dot must be
        // visible on home's first layout.
        MessageManager.getInstance().deliver(RuntimeEnvironment.getApplication(), push);
        Host.startServices();

        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        View dot = home.findViewById(R.id.message_highlight_imageview);
        assertEquals(View.VISIBLE, dot.getVisibility());
        // App status changes (an AppItem) come as their own event: the dot must not change.
        EventCenter.triggerEvent(new Event(Event.EventID.APP_ACTION_STATUS_CHANGE), new EventParam(this, "app"));
        assertEquals(View.VISIBLE, dot.getVisibility());

        home.findViewById(R.id.user_thumbnail_imageview).performClick();
        Activity centre = Host.open(shadowOf(home).getNextStartedActivity());
        ListView list = (ListView) centre.findViewById(R.id.message_listview);
        // getChildAt finds no rows until the shadow list builds them from the adapter; this must
        // run again after any change before rows are read.
        shadowOf(list).populateItems();
        TextView first = (TextView) list.getChildAt(0).findViewById(android.R.id.text1);
        assertEquals("新", first.getText().toString());
        assertEquals("旧", ((TextView) list.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());

        // Opening row 0 starts the in-app web screen with the newest message's link and marks that
        // message read, so after the rows are rebuilt its title is no longer bold.
        shadowOf(list).performItemClick(0);
        Intent web = shadowOf(centre).getNextStartedActivity();
        assertEquals("http://a.example/2", web.getStringExtra("webUrl"));
        shadowOf(list).populateItems();
        first = (TextView) list.getChildAt(0).findViewById(android.R.id.text1);
        assertTrue(first.getTypeface() == null || !first.getTypeface().isBold());
        // One message is still unread, so the dot stays.
        assertEquals(View.VISIBLE, dot.getVisibility());

        // Reading the last unread message must hide the dot on home, which is neither paused nor
        // resumed here.
        shadowOf(list).performItemClick(1);
        assertEquals(View.GONE, dot.getVisibility());
    }
}
