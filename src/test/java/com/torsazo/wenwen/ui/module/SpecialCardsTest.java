/*
 * Shows eleven special-card answers on one HomeActivity and checks the texts they display. It also
 * checks that the weather days form a single card and that the stock chart WebView loads the given
 * link. Taps then check the almanac and portal links through the "webUrl" of the intent each
 * starts. A TV programme tap is checked through the search request the server records.
 */
package com.torsazo.wenwen.ui.module;

import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.torsazo.wenwen.Host;
import com.torsazo.wenwen.ui.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.torsazo.wenwen.ui.module.Cards.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Special cards: weather, picture portal, horoscope, almanac, TV, lottery, scores and stocks. */
@RunWith(RobolectricTestRunner.class)
public class SpecialCardsTest {
    @After
    public void tearDown() {
        // Resets the Host state so requests and server settings do not carry into other tests.
        Host.reset();
    }

    /**
     * Nine positional content strings for one weather day: index 1 "30", 2 "20", 5 the date, 6 the
     * weather and 8 the air text; the expected "30℃" is drawn from index 1.
     */
    private static String[] day(String date, String text) {
        return new String[] {"", "30", "20", "", "", date, text, "", "good air"};
    }

    @Test
    public void specialCardsShowTheirTexts() throws Exception {
        List<JSONObject> requests = Host.server().getSearchRequests();
        // special_one is the direct answer; its three items are days, but only the first carries
        // the city title.
        HomeActivity home = show(
                answer("listview", "special_one", item("Beijing", "", day("6-1", "sunny")),
                        item("", "", day("6-2", "rain")), item("", "", day("6-3", "snow"))),
                answer("scrollview", "special_two", with(item("", ""), item("portal a", "http://p/a"),
                        item("portal b", "http://p/b"))),
                answer("scrollview", "special_three", with(item("Aries", "", "3-21", "luck", "love", "work", "money"),
                        item("color", "", "red"))),
                answer("scrollview", "calendar_one", item("almanac", "http://c/1", "Monday", "June", "1",
                        "2015", "lunar", "4-15", "wed", "move")),
                answer("scrollview", "tv_one", with(item("CCTV", ""), item("news at 7", ""))),
                answer("scrollview", "lottery_one", with(item("lotto", "", "draw 15063"),
                        item("line one", "", "01,02,03,04,05,06#07"))),
                answer("scrollview", "gamescore_two", item("final", "", "", "", "98", "", "home team",
                        "Q4", "away team", "", "", "", "", "")),
                answer("listview", "gamescore_one", item("", "", "6-1"), item("", "http://g/1", "", "19:30", "A vs B")),
                answer("scrollview", "stock_one", item("ACME", "", "15:00", "10.5", "+1%", "0.1", "10.4", "10.3",
                        "11", "10", "12", "9", "chart", "http://s/chart")),
                answer("scrollview", "stock_two", with(item("board", ""), item("ACME", "http://s/acme", "10.5"))),
                answer("listview", "stock_three", item("ACME", "", "10.5", "+1%", "volume", "foot one"),
                        item("BETA", "", "2.5", "-1%", "volume", "foot two")));
        String texts = texts(home);
        // Some expected strings, such as "今天", "点击查看" and "0", come from the cards themselves
        // rather than from any item given here.
        for (String shown : new String[] {"今天", "Beijing", "sunny", "30℃", "good air", "6-2", "rain", "snow",
                "portal a", "portal b", "Aries", "3-21", "money", "color", "red", "almanac", "Monday", "June",
                "lunar", "4-15", "move", "news at 7", "lotto", "draw 15063", "line one", "01", "06", "07",
                "final", "98", "0", "home team", "away team", "点击查看", "6-1", "19:30", "A vs B", "ACME", "10.5",
                "+1%", "chart", "board", "BETA", "-1%", "foot one", "foot two"}) {
            assertTrue(shown + " in\n" + texts, texts.contains(shown));
        }
        // The weather answer is one card, however many days it holds.
        assertEquals(texts, texts.indexOf("sunny"), texts.lastIndexOf("sunny"));
        // Views are collected depth-first in screen order, so the first WebView is stock_one's
        // chart, loading its content string at index 11.
        assertEquals("http://s/chart", shadowOf(views(home, WebView.class).get(0)).getLastLoadedUrl());

        // The almanac card's detail label opens the item's link_url.
        tap(home, "查看详情");
        assertEquals("http://c/1", openedWebUrl(home));
        // A portal child opens its own link, not the parent item's.
        tap(home, "portal b");
        assertEquals("http://p/b", openedWebUrl(home));
        // A programme asks again with the channel and the programme.
        int before = requests.size();
        tap(home, "news at 7");
        Host.until(() -> requests.size() > before);
        // The programme request carries the channel title as the first param's key and the
        // programme title as its value.
        assertEquals("CCTV", requests.get(before).getJSONArray("params").getJSONObject(0).getString("key"));
        assertEquals("news at 7", requests.get(before).getJSONArray("params").getJSONObject(0).getString("value"));
    }
}
