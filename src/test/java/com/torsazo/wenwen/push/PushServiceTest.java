package com.torsazo.wenwen.push;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.torsazo.replacement.ReplacementServer;
import com.torsazo.wenwen.Host;
import com.torsazo.wenwen.core.manager.DeviceManager;
import com.torsazo.wenwen.core.service.PushService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    @After
    public void tearDown() {
        Host.reset();
    }

    /** Getui's client id, handed to PushService, reaches the push server under this device's id. */
    @Test
    public void clientIdReachesPushServer() {
        ReplacementServer server = Host.server();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushService.class)
                .putExtra("clientid", "cid-42");
        PushService service = Robolectric.buildService(PushService.class, intent).create()
                .startCommand(0, 1).get();

        String deviceId = DeviceManager.getInstance().getDeviceId();
        Host.until(() -> server.getPushUsers().containsKey(deviceId) && shadowOf(service).isStoppedBySelf());
        JSONObject pushUser = server.getPushUsers().get(deviceId);
        assertEquals("cid-42", pushUser.getString("client_id"));
    }
}
