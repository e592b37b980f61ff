/*
 * Launches the app, finds the PushService start among the started services, and checks that its
 * client id is 32 lowercase hex characters. Then polls until the replacement server holds that
 * same id under DeviceManager's device id.
 */
package com.torsazo.wenwen.push;

import android.content.Intent;

import com.torsazo.replacement.ReplacementServer;
import com.torsazo.wenwen.Host;
import com.torsazo.wenwen.core.manager.DeviceManager;
import com.torsazo.wenwen.core.service.PushService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    @After
    public void tearDown() {
        Host.reset();
    }

    /** Started from the launcher, the push SDK's client id reaches PushService and the push server under this device's id. */
    @Test
    public void launchRegistersThePushClientId() throws Exception {
        ReplacementServer server = Host.server();
        Host.open(Host.launcher());
        List<Intent> services = Host.startServices();
        // get() throws NoSuchElementException when PushService was not started, which fails the
        // test.
        Intent push = services.stream().filter(s -> s.getComponent().getClassName().equals(PushService.class.getName()))
                .findFirst().get();
        String clientId = push.getStringExtra("clientid");
        assertTrue(clientId, clientId.matches("[0-9a-f]{32}"));

        String deviceId = DeviceManager.getInstance().getDeviceId();
        // Registration reaches the server some time after the service runs, so the test polls for
        // it.
        Host.until(() -> server.getPushUsers().containsKey(deviceId));
        assertEquals(clientId, server.getPushUsers().get(deviceId).getString("client_id"));
    }
}
