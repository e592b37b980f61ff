/*
 * Renders one home screen holding nine answer cards built with the Cards helpers and checks that
 * each card's text appears in the combined text of its views. It then drives three interactions: a
 * row click in the text list, a tap on a news story and a tap on the useful counter. Host.reset
 * after the test clears what show and the taps leave behind.
 */
package com.torsazo.wenwen.ui.module;

import android.widget.ListView;

import com.torsazo.wenwen.Host;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.ui.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.torsazo.wenwen.ui.module.Cards.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Knowledge and text cards: baike, news, wenda, eav, tip, faq, source, and the text_one list. */
@RunWith(RobolectricTestRunner.class)
public class TextCardsTest {
    @After
    public void tearDown() {
        Host.reset();
    }

    @Test
    public void knowledgeCardsShowTheirTextsAndOpenTheirLinks() throws Exception {
        AnswerItem news = with(item("news head", "http://n/more", "updated 9:00", "more news"),
                item("story one", "http://n/1", "8:00"), item("story two", "http://n/2", "7:00"));
        HomeActivity home = show(
                answer("listview", "text_one", item("t1", "http://t/1", "text one"),
                        item("t2", "http://t/2", "text two"), item("t3", "http://t/3", "text three")),
                answer("scrollview", "baike_one", item("Li Bai", "http://b/1", "Li Po", "<b>poet</b>", "story", "more")),
                answer("scrollview", "news_one", news),
                answer("scrollview", "wenda_one", item("", "", "question?", "9 views", "", "best", "best text",
                        "有用(3)", "没用(1)")),
                answer("scrollview", "wenda_two", with(item("", "", "others"),
                        item("", "", "other q", "5", "http://w/1"))),
                answer("scrollview", "eav_one", with(item("", ""), item("height", "", "1.80 m", "tall"))),
                answer("scrollview", "tip_one", item("a <i>tip</i>", "")),
                answer("scrollview", "faq_one", item("", "")),
                answer("scrollview", "source_one", item("from baike", "")));
        String texts = texts(home);
        // Some expected strings come from the cards' own layouts, such as "如题" and "你可以这样问我",
        // since no item holds them; "a tip" and "poet" show the markup tags dropped from the shown
        // text.
        for (String shown : new String[] {"sq text_one", "t1", "text one", "t3", "text three", "Li Bai",
                "Li Po", "poet", "story", "updated 9:00", "more news", "story one", "8:00", "story two",
                "question?", "9 views", "如题", "best text", "有用(3)", "others", "other q", "5", "height",
                "1.80 m", "tall", "a tip", "你可以这样问我", "from baike"}) {
            assertTrue(shown + " in\n" + texts, texts.contains(shown));
        }

        // A row of the text list: the list's header row is not counted in the body index.
        ListView list = views(home, ListView.class).get(0);
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 1);
        assertEquals("http://t/2", openedWebUrl(home));
        tap(home, "story two");
        assertEquals("http://n/2", openedWebUrl(home));
        // One tap on the useful counter must raise the shown count by one, from 3 to 4.
        tap(home, "有用(3)");
        assertTrue(texts(home).contains("有用(4)"));
    }
}
