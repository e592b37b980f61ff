package com.torsazo.wenwen.ui.module;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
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
import com.torsazo.wenwen.core.util.JSONUtil;
import com.torsazo.wenwen.ui.AnswerActivity;
import com.torsazo.wenwen.ui.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.torsazo.wenwen.ui.module.Cards.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "More" on a list card opens AnswerActivity, which pages on to the end of the list and re-sorts it. */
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

    /** A 45-item list of session s1 showing its first rows, with two sorts. */
    private static Answer list(String type, int rows) {
        Answer answer = answer("listview", type);
        for (int i = 1; i <= rows; i++) {
            answer.body.add(item("cats " + i, "http://cats.example/" + i, ""));
        }
        answer.header.task = "public.text";
        answer.header.session_id = "s1";
        answer.header.page.length = rows;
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
        return answer;
    }

    @Test
    public void moreOpensAPagedList() throws Exception {
        List<JSONObject> requests = Host.server().getSearchRequests();
        JSONObject session = new JSONObject();
        session.put("query", "cats");
        session.put("total", 45);
        Host.server().getSearchSessions().put("s1", session);
        HomeActivity home = show(list("text_one", 20));
        String card = texts(home);
        assertTrue(card, card.contains("cats 3") && !card.contains("cats 4"));
        tap(home, "查看更多");
        Intent more = shadowOf(home).getNextStartedActivity();
        AnswerActivity list = Robolectric.buildActivity(AnswerActivity.class, more).setup().get();
        ListView listView = (ListView) list.findViewById(R.id.answer_listview);
        assertEquals(1 + 20 + 1, listView.getCount());

        // Scrolled to the end while the server is down: the failed page hides the footer.
        listView.setSelection(listView.getCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View footer = listView.getChildAt(listView.getChildCount() - 1);
        Host.serverDown();
        shadowOf(listView).getOnScrollListener().onScrollStateChanged(listView,
                AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Host.until(() -> footer.getVisibility() == View.GONE);

        // Scrolled to the end again once it is back: the next page of the session is asked for and added.
        Host.server();
        int n = requests.size();
        shadowOf(listView).getOnScrollListener().onScrollStateChanged(listView,
                AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Host.until(() -> listView.getCount() > 22);
        assertEquals("s1", requests.get(n).getString("session_id"));
        assertEquals(20, requests.get(n).getIntValue("start"));
        assertEquals(1 + 40 + 1, listView.getCount());
        assertEquals("cats 40", ((AnswerItem) listView.getItemAtPosition(40)).title);
    }

    /** The page the list's first row shows (a web_one row is a web page). */
    private static String shownPage(ListView listView) {
        View row = listView.getChildAt(1);
        WebView page = row == null ? null : (WebView) row.findViewById(R.id.webview);
        return page == null ? null : shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void sortAsksAgainAndShowsTheSortedList() throws Exception {
        List<JSONObject> requests = Host.server().getSearchRequests();
        // The server answers with web_one, so the list it sent (the "more" extra) is a web_one list.
        Intent more = new Intent(RuntimeEnvironment.getApplication(), AnswerActivity.class)
                .putExtra("answerObj", JSONUtil.toJSONString(list("web_one", 1)));
        AnswerActivity list = Robolectric.buildActivity(AnswerActivity.class, more).setup().get();
        ListView listView = (ListView) list.findViewById(R.id.answer_listview);
        assertEquals("http://cats.example/1", shownPage(listView));

        // Another sort asks again with the question's params and the sort param and shows the reply.
        int n = requests.size();
        ((Spinner) list.findViewById(R.id.action_sort)).setSelection(1);
        Host.until(() -> requests.size() > n);
        JSONObject sorted = requests.get(n);
        assertEquals("public.text", sorted.getString("task"));
        assertEquals(2, sorted.getJSONArray("params").size());
        assertEquals("cats", sorted.getJSONArray("params").getJSONObject(0).getString("value"));
        assertEquals("new", sorted.getJSONArray("params").getJSONObject(1).getString("value"));
        Host.until(() -> "http://www.baidu.com/s?wd=cats+new".equals(shownPage(listView)));
    }
}
