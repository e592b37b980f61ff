package com.torsazo.wenwen.net;

import com.torsazo.replacement.ReplacementServer;
import com.torsazo.wenwen.Host;
import com.torsazo.wenwen.core.manager.LogManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Issue 5, Parse store: feedback goes through ParseLogProcesser's saveEventually to the replacement server
 * (the host's HostApplication grants the network-state permission Parse's queue needs).
 */
@RunWith(RobolectricTestRunner.class)
public class ParseFeedbackTest {

    @After
    public void tearDown() {
        Host.reset();
    }

    @Test
    public void feedbackIsSavedAsParseObject() {
        ReplacementServer server = Host.server();
        LogManager.getInstance().logOnFeedBack("反馈五", "13800000005");
        Host.until(() -> server.getParseObjects("feedback").stream()
                .anyMatch(object -> "反馈五".equals(object.getString("content"))
                        && "13800000005".equals(object.getString("phone"))));
    }
}
