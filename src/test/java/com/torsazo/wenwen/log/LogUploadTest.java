/*
 * Checks that pressing the login button on the home screen produces a log item that reaches the
 * replacement server as a "general_button" entry. The server is fetched before the activity
 * starts, the click is made, and Host.until polls logged until a matching item appears.
 */
package com.torsazo.wenwen.log;

import com.alibaba.fastjson.JSONObject;
import com.torsazo.cmww2.R;
import com.torsazo.replacement.ReplacementServer;
import com.torsazo.wenwen.Host;
import com.torsazo.wenwen.ui.NewHomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {

    /**
     * Host.reset runs after every test so that the server and other Host state do not carry over.
     */
    @After
    public void tearDown() {
        Host.reset();
    }

    /** A logged button press on the home screen reaches the log server. */
    @Test
    public void buttonLogReachesLogServer() {
        // The server is obtained before the activity is built, so it is already there when the
        // click is logged.
        ReplacementServer server = Host.server();
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        home.findViewById(R.id.user_login_button).performClick();

        // The upload may not be immediate, so this polls rather than checking once.
        Host.until(() -> logged(server) != null);
        assertEquals("general_button", logged(server).getString("name"));
    }

    /**
     * Scans the server's log items in order and returns the first whose serialized JSON contains
     * "home_login_button" anywhere. Returns null when none matches, which is the condition the
     * polling above waits on.
     */
    private static JSONObject logged(ReplacementServer server) {
        for (JSONObject item : server.getLogItems()) {
            if (item.toJSONString().contains("home_login_button")) {
                return item;
            }
        }
        return null;
    }
}
