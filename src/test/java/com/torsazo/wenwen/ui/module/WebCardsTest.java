package com.torsazo.wenwen.ui.module;

import android.content.Intent;
import android.webkit.WebView;

import com.torsazo.wenwen.Host;
import com.torsazo.wenwen.ui.HomeActivity;
import com.torsazo.wenwen.ui.NormalWebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

import static com.torsazo.wenwen.ui.module.Cards.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Web cards: web_one (in a list card), web_two, web_three (pages through HtmlParser), website_one. */
@RunWith(RobolectricTestRunner.class)
public class WebCardsTest {
    @After
    public void tearDown() {
        Host.reset();
    }

    @Test
    public void webCardsLoadTheirPages() throws Exception {
        Host.server();
        // web_three fetches each tab's page itself; the replacement server answers this path.
        String baidu = "http://www.baidu.com/api/app/recommend?wd=a";
        HomeActivity home = show(
                answer("listview", "web_one", item("", "http://one.example/page")),
                answer("scrollview", "web_two", item("", "http://two.example/page")),
                answer("scrollview", "web_three", item("", baidu), item("", "http://so.example/s?q=a"),
                        item("", "http://google.example/s?q=a")));
        List<WebView> webViews = views(home, WebView.class);
        assertEquals("http://one.example/page", shadowOf(webViews.get(0)).getLastLoadedUrl());
        assertEquals("http://two.example/page", shadowOf(webViews.get(1)).getLastLoadedUrl());
        ShadowWebView baiduTab = shadowOf(webViews.get(2));
        Host.until(() -> baiduTab.getLastLoadDataWithBaseURL() != null);
        assertEquals("http://www.baidu.com/api/app/recommend", baiduTab.getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(baiduTab.getLastLoadDataWithBaseURL().data.contains("\"apps\""));
        // The so tab loads on its first tap; the replacement server has no such page, so the
        // link itself is loaded.
        tap(home, "360");
        WebView so = views(home, WebView.class).get(2);
        Host.until(() -> "http://so.example/s?q=a".equals(shadowOf(so).getLastLoadedUrl()));

        // A link tapped inside a web card opens the in-app browser.
        shadowOf(webViews.get(1)).getWebViewClient().shouldOverrideUrlLoading(webViews.get(1), "http://two.example/next");
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals("http://two.example/next", web.getStringExtra("webUrl"));
        assertEquals(NormalWebActivity.class.getName(),
                home.getPackageManager().resolveActivity(web, 0).activityInfo.name);

        // website_one opens its site as soon as it is shown.
        HomeActivity site = show(answer("scrollview", "website_one", item("Example", "http://site.example/")));
        assertTrue(texts(site).contains("Example"));
        Intent view = shadowOf(site).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://site.example/", view.getDataString());
    }
}
