/*
 * Tests the history screen. The first test asks three questions on one HomeActivity and opens
 * HistoryActivity through the history deep link. It checks newest-first order, asking again by
 * tap, deleting by long click with confirmation, and clearing from the menu. It reopens the
 * activity to check that each change was stored. The second test adds 11 histories directly and
 * checks that a page shows ten with a footer row.
 */
package com.torsazo.wenwen.history;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.Host;
import com.torsazo.wenwen.core.manager.HistoryManager;
import com.torsazo.wenwen.core.util.IntentUtil;
import com.torsazo.wenwen.ui.HomeActivity;
import com.torsazo.wenwen.ui.history.HistoryActivity;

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

import static com.torsazo.wenwen.ui.AskTest.ask;
import static com.torsazo.wenwen.ui.AskTest.assertAnswerFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The question history. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @After
    public void tearDown() {
        Host.reset();
    }

    @Test
    public void listsNewestFirstAsksAgainDeletesAndClears() throws Exception {
        Host.server();
        HomeActivity answer = Robolectric.buildActivity(HomeActivity.class).setup().get();
        for (String question : new String[] {"北京天气", "附近的银行", "今天有什么新闻"}) {
            // Each question is answered before the next is asked, so the three enter history in
            // this order.
            ask(answer, question);
            assertAnswerFor(answer, question);
        }
        Intent drawer = IntentUtil.createDefault("torsazo://chumenwenwen/history");
        assertEquals(HistoryActivity.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(drawer, 0).activityInfo.name);
        HistoryActivity history = open();
        assertEquals(Arrays.asList("今天有什么新闻", "附近的银行", "北京天气"), rows(history));

        ListView list = (ListView) history.findViewById(R.id.history_listview);
        // Position 1 is 附近的银行; tapping it starts HomeActivity, which asks it again.
        list.performItemClick(null, 1, 1);
        assertAnswerFor(Robolectric.buildActivity(HomeActivity.class,
                shadowOf(history).getNextStartedActivity()).setup().get(), "附近的银行");

        history = open();
        // Asking again moves 附近的银行 to the top, ahead of 今天有什么新闻 and 北京天气.
        assertEquals(Arrays.asList("附近的银行", "今天有什么新闻", "北京天气"), rows(history));
        list = (ListView) history.findViewById(R.id.history_listview);
        // A long click on position 1 targets 今天有什么新闻; it is removed once confirmed.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        confirm();
        assertEquals(Arrays.asList("附近的银行", "北京天气"), rows(history));
        // A fresh activity shows the same two rows, so the delete reached the store and not just
        // the list.
        assertEquals(Arrays.asList("附近的银行", "北京天气"), rows(open()));

        // The clear menu item also asks for confirmation; afterwards both the open list and a
        // fresh one are empty.
        shadowOf(history).clickMenuItem(R.id.action_clear);
        confirm();
        assertEquals(0, rows(history).size());
        assertEquals(0, rows(open()).size());
    }

    @Test
    public void pagesTenAtATimeAfterADelete() throws Exception {
        for (int i = 1; i <= 11; i++) {
            HistoryManager.getInstance().addQAHistory("问题" + i, "text");
            // A history's id is its creation time in milliseconds.
            Thread.sleep(2);
        }
        HistoryActivity history = open();
        ListView list = (ListView) history.findViewById(R.id.history_listview);
        // Only ten of the eleven are shown, newest first: 问题11 down to 问题2.
        assertEquals(10, rows(history).size());
        assertEquals("问题11", rows(history).get(0));
        // A row deleted on the first page: "load more" still brings the row after the page.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // With 问题11 deleted, nine rows remain and the footer moves to position 9; clicking it
        // loads 问题1, giving ten rows again.
        confirm();
        list.getAdapter().getView(9, null, list).performClick();
        assertEquals(10, rows(history).size());
        assertEquals("问题1", rows(history).get(9));
    }

    private static HistoryActivity open() {
        return Robolectric.buildActivity(HistoryActivity.class,
                IntentUtil.createDefault("torsazo://chumenwenwen/history")).setup().get();
    }

    /**
     * Clicks the positive button of the latest dialog, then idles the main looper so work posted
     * by the click runs before the caller asserts.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog())
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds each row's view fresh from the adapter and collects its content text, so the result
     * reflects the adapter's current data.
     */
    private static List<String> rows(HistoryActivity history) {
        ListView list = (ListView) history.findViewById(R.id.history_listview);
        List<String> texts = new ArrayList<String>();
        // The last position is the "load more" footer.
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list)
                    .findViewById(R.id.history_item_content_textview)).getText().toString());
        }
        return texts;
    }
}
