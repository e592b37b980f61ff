package com.torsazo.wenwen.core.html;

import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.net.NetCaller;

/**
 * Fetches the page of an answer item so it can be shown in a WebView.
 */
public class HtmlParser {

    /**
     * Returns the HTML of item.link_url, fetched with the given user agent. Runs on a worker
     * thread.
     */
    public String process(AnswerItem item, String userAgent) throws Exception {
        NetCaller caller = new NetCaller(item.link_url);
        caller.addHeader("User-Agent", userAgent);
        return caller.call(NetCaller.Method.GET);
    }
}
