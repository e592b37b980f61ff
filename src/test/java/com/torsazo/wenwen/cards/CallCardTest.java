/*
 * Tests the call card against a contact list that is set before each test. The tests cover finding
 * contacts by pinyin or by initials, the three-second countdown before dialling, cancelling it,
 * and the card shown when no one matches. ask shows an answer of the given type and waits until
 * the card has left its first state, and then the tests read its views. waitCountdown lets the
 * real timer run out before the started activity is checked.
 */
package com.torsazo.wenwen.cards;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.Host;
import com.torsazo.wenwen.ui.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
import static com.torsazo.wenwen.cards.Answers.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallCardTest {
    @Before
    public void setUp() {
        // Three mobile contacts. The first one's name and number contain spaces; the card shows
        // the name as 张三, and the dialled URI keeps the spaces in the number.
        PhoneContacts.put(new Object[] {"张 三", "138 0000 0001", TYPE_MOBILE},
                new Object[] {"赵胜", "13900000002", TYPE_MOBILE}, new Object[] {"李四", "13700000003", TYPE_MOBILE});
    }

    @After
    public void tearDown() {
        Host.reset();
    }

    /** Shows call_two for the pinyin, waits for the contact search, returns the screen. */
    static HomeActivity ask(String type, String... content) throws Exception {
        HomeActivity home = show(answer("scrollview", type, "打电话", item("", content)));
        View card = home.findViewById(R.id.answer_container);
        // Done once the card shows a progress bar, a list of calls or its no-contact layout.
        // call_two is checked against the call no-contact layout and any other type against the
        // sms one. Host.until fails after ten seconds.
        Host.until(() -> card.findViewById(R.id.progressbar_view) != null || card.findViewById(R.id.calls_container) != null
                || card.findViewById(type.equals("call_two") ? R.id.call_nocontact_layout : R.id.sms_nocontact_layout).isShown());
        return home;
    }

    /** The countdown runs on a real timer; then its posted messages are let through. */
    static void waitCountdown() {
        // About 3.3 s of real time with the looper clock moving, just past the three-second
        // countdown. The extra 300 ms idle then runs the messages the timer posted last.
        Host.idleFor(3300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** One hit: its number is dialled 3 s later. */
    @Test
    public void oneContactIsCalledAfterThreeSeconds() throws Exception {
        HomeActivity home = ask("call_two", "zhangsan", "张三");
        assertEquals("张三", ((TextView) home.findViewById(R.id.call_one_name_textview)).getText().toString());
        // Nothing has been started yet, because the countdown is still running.
        assertNull(shadowOf(home).getNextStartedActivity());
        waitCountdown();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:138 0000 0001", call.getDataString());
    }

    @Test
    public void cancelStopsTheCall() throws Exception {
        HomeActivity home = ask("call_two", "zhangsan", "张三");
        home.findViewById(R.id.call_one_cancel_textview).performClick();
        waitCountdown();
        assertNull(shadowOf(home).getNextStartedActivity());
        // After cancel, the number's type label reads 手机 for the TYPE_MOBILE contact.
        assertEquals("手机", ((TextView) home.findViewById(R.id.sms_type_textview)).getText().toString());
    }

    /** Initials "zs" match 张三 and 赵胜, both listed; a name nobody has opens the contacts. */
    @Test
    public void severalAreListedNoneOpensContacts() throws Exception {
        HomeActivity home = ask("call_two", "zs", "张三");
        // Two matches, because 张三 and 赵胜 both have the initials zs and 李四 does not.
        assertEquals("找到2个相关联系人", ((TextView) home.findViewById(R.id.call_title_textview)).getText().toString());
        assertEquals(2, ((LinearLayout) home.findViewById(R.id.calls_container)).getChildCount());

        // A second screen in the same test; wangwu matches none of the three contacts.
        home = ask("call_two", "wangwu", "王五");
        assertTrue(((TextView) home.findViewById(R.id.call_nocontact_title)).getText().toString().contains("王五"));
        home.findViewById(R.id.call_nocontact_list).performClick();
        assertEquals("com.android.contacts.activities.PeopleActivity",
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
