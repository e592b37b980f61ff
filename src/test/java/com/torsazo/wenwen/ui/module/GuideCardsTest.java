/*
 * Shows ten guide, related, recommendation, marketing, share and video answers on one HomeActivity
 * through Cards.show, then checks that each expected text is displayed. Link taps are checked
 * through the "webUrl" of the intent they start. The badge and share taps are checked through
 * their own intents. The guide, related-search and recommendation taps are checked through the
 * search requests recorded by Host.server().
 */
package com.torsazo.wenwen.ui.module;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.torsazo.cmww2.R;
import com.torsazo.wenwen.Host;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.ui.HomeActivity;
import com.torsazo.wenwen.ui.share.ShareBadgeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.torsazo.wenwen.ui.module.Cards.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Guides, related searches, recommendations, marketing, share and video cards. */
@RunWith(RobolectricTestRunner.class)
public class GuideCardsTest {
    @After
    public void tearDown() {
        Host.reset();
    }

    @Test
    public void guideCardsShowTheirTextsAndAskOrOpen() throws Exception {
        // The same list is read again after each tap, so the checks rely on new requests being
        // appended to it.
        List<JSONObject> requests = Host.server().getSearchRequests();
        // The share item has no title or link; its texts live only in action.share.
        AnswerItem share = item("", "");
        share.action.share.title = "share title";
        share.action.share.content = "share text";
        AnswerItem guideTwo = item("badge", "", "you got a badge");
        guideTwo.action.share.title = "badge title";
        // The market_three answer becomes the direct answer and the other nine the relevant ones.
        HomeActivity home = show(
                answer("scrollview", "market_three", item("", "http://m/3")),
                answer("scrollview", "guide_one", item("try this", "", "weather tomorrow")),
                answer("scrollview", "guide_two", guideTwo),
                answer("scrollview", "picture_two", with(item("", ""), item("red cat", ""), item("blue cat", ""))),
                answer("scrollview", "recommend_three", item("tea", "", "green tea", "", "",
                        "[{\"key\":\"kind\",\"value\":\"green\"}]", "public.tea", "", "", "", "", "false"),
                        item("coffee", "", "black coffee")),
                answer("scrollview", "market_one", item("sale", "", "today only", "half price", "see more")),
                answer("scrollview", "market_two", with(item("deals", "http://m/2"), item("deal one", "http://m/2/1"))),
                answer("scrollview", "share_one", share),
                answer("listview", "video_one", item("clip", "http://v/1", "a clip", "3:00", "HD")),
                answer("listview", "video_two", item("film", "http://v/2", "a film", "new", "2h")));
        String texts = texts(home);
        for (String shown : new String[] {"try this", "weather tomorrow", "badge", "you got a badge", "相关搜索",
                "red cat", "blue cat", "tea", "green tea", "coffee", "black coffee", "sale", "today only",
                "half price", "see more", "deals", "deal one", "分享到", "clip", "a clip", "3:00", "HD", "film",
                "a film", "new", "2h"}) {
            // texts holds only shown TextViews, so each string here must be visible, not just
            // present.
            assertTrue(shown + " in\n" + texts, texts.contains(shown));
        }

        ImageView advert = (ImageView) home.findViewById(R.id.content_imageview);
        tap(advert);
        // openedWebUrl takes one started intent, so each tap is checked against its own intent
        // only.
        assertEquals("http://m/3", openedWebUrl(home));
        tap(home, "deal one");
        assertEquals("http://m/2/1", openedWebUrl(home));
        tap(home, "film");
        assertEquals("http://v/2", openedWebUrl(home));
        tap(home, "you got a badge");
        Intent badge = shadowOf(home).getNextStartedActivity();
        assertEquals(ShareBadgeActivity.class.getName(), badge.getComponent().getClassName());
        // The badge tap opens ShareBadgeActivity, and the item's share title must appear inside
        // the keyShareOption extra string.
        assertTrue(badge.getStringExtra("keyShareOption").contains("badge title"));
        tap(home, "更多");
        Intent send = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share card's more tap sends ACTION_SEND carrying the share content as its text.
        assertEquals("share text", send.getStringExtra(Intent.EXTRA_TEXT));

        // Each of these asks the server again (the answer it brings replaces the cards).
        View guide = clickable(home, "weather tomorrow");
        // Each reply replaces the cards, so all three views are found before the first tap.
        View related = clickable(home, "blue cat");
        View recommend = clickable(home, "green tea");
        // n counts the requests before these taps; each tap must add exactly one, at index n, n +
        // 1 and n + 2.
        int n = requests.size();
        tap(guide);
        Host.until(() -> requests.size() == n + 1);
        // The guide sends its content text as the query, marked with query_type "guide".
        assertEquals("weather tomorrow", requests.get(n).getString("query"));
        assertEquals("guide", requests.get(n).getString("query_type"));
        tap(related);
        Host.until(() -> requests.size() == n + 2);
        // The related search sends the tapped child's title as the first param value.
        assertEquals("blue cat", requests.get(n + 1).getJSONArray("params").getJSONObject(0).getString("value"));
        tap(recommend);
        Host.until(() -> requests.size() == n + 3);
        // The recommendation sends the value from the JSON params in its fourth content string,
        // here "green", with query_type "recommend".
        assertEquals("green", requests.get(n + 2).getJSONArray("params").getJSONObject(0).getString("value"));
        assertEquals("recommend", requests.get(n + 2).getString("query_type"));
    }
}
