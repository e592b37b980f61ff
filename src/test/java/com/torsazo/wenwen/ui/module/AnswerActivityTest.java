package com.torsazo.wenwen.ui.module;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.torsazo.cmww2.R;
import com.torsazo.wenwen.Host;
import com.torsazo.wenwen.core.entity.be.Answer;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.entity.be.ParamItem;
import com.torsazo.wenwen.core.entity.be.PcItem;
import com.torsazo.wenwen.core.entity.be.PcItemOption;
import com.torsazo.wenwen.ui.AnswerActivity;
import com.torsazo.wenwen.ui.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.torsazo.wenwen.ui.module.Cards.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "More" on a list card opens AnswerActivity, which pages on to the end of the list and re-sorts. */
@RunWith(RobolectricTestRunner.class)
public class AnswerActivityTest {
    @After
    public void tearDown() {
        Host.reset();
    }

    private static PcItem sort(String name, String value) {
        PcItem item = new PcItem();
        item.name = name;
        item.params.add(new ParamItem("sort", value));
        return item;
    }

    @Test
    public void moreOpensAPagedSortableList() throws Exception {
        List<JSONObject> requests = Host.server().getSearchRequests();
        JSONObject session = new JSONObject();
        session.put("query", "cats");
        session.put("total", 45);
        Host.server().getSearchSessions().put("s1", session);
        Answer answer = answer("listview", "text_one");
        for (int i = 1; i <= 20; i++) {
            AnswerItem item = new AnswerItem();
            item.title = "cats " + i;
            item.content.add("");
            answer.body.add(item);
        }
        answer.header.task = "public.text";
        answer.header.session_id = "s1";
        answer.header.page.length = 20;
        answer.header.page.total = 45;
        answer.header.more.is_need = true;
        answer.header.more.show_number = 3;
        answer.header.params.add(new ParamItem("query", "cats"));
        PcItemOption ranking = new PcItemOption();
        ranking.type = "ranking_condition";
        ranking.is_enable = true;
        ranking.pc_items.add(sort("best", "best"));
        ranking.pc_items.add(sort("newest", "new"));
        answer.header.pc_option.options.add(ranking);

        HomeActivity home = show(answer);
        String card = texts(home);
        assertTrue(card, card.contains("cats 3") && !card.contains("cats 4"));
        tap(home, "查看更多");
        Intent more = shadowOf(home).getNextStartedActivity();
        AnswerActivity list = Robolectric.buildActivity(AnswerActivity.class, more).setup().get();
        ListView listView = (ListView) list.findViewById(R.id.answer_listview);
        assertEquals(1 + 20 + 1, listView.getCount());

        // Scrolled to the end: the next page of the session is asked for and added.
        int n = requests.size();
        listView.setSelection(listView.getCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(listView).getOnScrollListener().onScrollStateChanged(listView,
                AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Host.until(() -> listView.getCount() > 22);
        assertEquals("s1", requests.get(n).getString("session_id"));
        assertEquals(20, requests.get(n).getIntValue("start"));
        assertEquals(1 + 40 + 1, listView.getCount());
        assertEquals("cats 40", ((AnswerItem) listView.getItemAtPosition(40)).title);

        // Another sort asks again with the question's params and the sort param.
        Spinner spinner = (Spinner) list.findViewById(R.id.action_sort);
        spinner.setSelection(1);
        Host.until(() -> requests.size() > n + 1);
        JSONObject sorted = requests.get(n + 1);
        assertEquals("public.text", sorted.getString("task"));
        assertEquals(2, sorted.getJSONArray("params").size());
        assertEquals("cats", sorted.getJSONArray("params").getJSONObject(0).getString("value"));
        assertEquals("new", sorted.getJSONArray("params").getJSONObject(1).getString("value"));
        Host.until(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
