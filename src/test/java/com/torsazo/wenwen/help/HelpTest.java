/*
 * Tests the help examples by two routes. In the first, the help deep link resolves to
 * HelpActivity; expanding the first category and clicking an example starts HomeActivity with
 * isFromHelp, and AskTest.assertAnswerFor checks the answer. In the second,
 * NewHomeActivity.showHelp starts HomeActivity, where the examples arrive as a card and a picked
 * example is answered on that same screen. find locates rows by their exact text.
 */
package com.torsazo.wenwen.help;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.Host;
import com.torsazo.wenwen.core.util.IntentUtil;
import com.torsazo.wenwen.ui.HelpActivity;
import com.torsazo.wenwen.ui.HomeActivity;
import com.torsazo.wenwen.ui.NewHomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.torsazo.wenwen.ui.AskTest.assertAnswerFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The example questions of help. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @After
    public void tearDown() {
        Host.reset();
    }

    @Test
    public void helpListsExamplesByCategoryAndAsksThePickedOne() throws Exception {
        Host.server();
        Intent drawer = IntentUtil.createDefault("torsazo://chumenwenwen/help");
        // Resolving through the package manager checks that the manifest maps this URI to
        // HelpActivity.
        assertEquals(HelpActivity.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(drawer, 0).activityInfo.name);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, drawer).setup().get();
        ExpandableListView list = (ExpandableListView) help.findViewById(R.id.help_listview);
        assertTrue(find(list, "周边").isShown());
        // Expanding and then idling the main looper lets the child rows be laid out before find
        // searches them.
        list.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Example rows carry Chinese quotation marks, so the search text must include them.
        find(list, "“周末会下雨吗”").performClick();
        Intent ask = shadowOf(help).getNextStartedActivity();
        assertTrue(ask.getBooleanExtra("isFromHelp", false));
        assertAnswerFor(Robolectric.buildActivity(HomeActivity.class, ask).setup().get(), "周末会下雨吗");
    }

    @Test
    public void helpCardFromHomeAsksOnTheSameScreen() throws Exception {
        Host.server();
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        home.showHelp();
        HomeActivity answer = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The help card loads asynchronously; the wait ends once a row reading 火车 appears in the
        // answer container.
        Host.until(() -> find(answer.findViewById(R.id.answer_container), "火车") != null);
        ExpandableListView card = (ExpandableListView) answer.findViewById(R.id.answer_expandablelistview);
        // Group 1 is the second category, which holds the gas station example.
        card.expandGroup(1);
        shadowOf(Looper.getMainLooper()).idle();
        find(card, "“最近的加油站在哪”").performClick();
        assertAnswerFor(answer, "最近的加油站在哪");
    }

    /**
     * Depth-first search in child order; returns the first TextView whose text equals the given
     * string exactly, or null when none does.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
