/*
 * Checks that SystemManager.startSystem runs against the Robolectric application, and that a stop
 * and a second start keep the device id and a cached response. The test reads the id, caches a
 * parsed BEResponse under public.weather, restarts the system and then reads both back.
 */
package com.torsazo.wenwen.core;

import com.torsazo.wenwen.Host;
import com.torsazo.wenwen.core.entity.be.BEResponse;
import com.torsazo.wenwen.core.manager.CacheManager;
import com.torsazo.wenwen.core.manager.DeviceManager;
import com.torsazo.wenwen.core.manager.SystemManager;
import com.torsazo.wenwen.core.util.JSONUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** The system starts as the app starts it, and the managers keep what they hold across a restart. */
@RunWith(RobolectricTestRunner.class)
public class SystemStartTest {

    @After
    public void tearDown() {
        Host.reset();
    }

    @Test
    public void startSystemThenRestartKeepsDeviceIdAndCachedResponse() {
        // WenwenApplication.AppContext must already be the Robolectric application before
        // startSystem runs.
        assertSame(RuntimeEnvironment.getApplication(), WenwenApplication.AppContext);
        SystemManager.startSystem();
        String deviceId = DeviceManager.getInstance().getDeviceId();
        BEResponse response = JSONUtil.objectFromJSONString(
                "{\"status\":\"success\",\"content\":[{\"direct\":{\"header\":{\"task\":\"public.weather\"}}}]}", BEResponse.class);
        // The response is cached under the task name it carries, public.weather, which is the key
        // read back below.
        CacheManager.getInstance().refreshCache("public.weather", response);

        SystemManager.stopSystem();
        SystemManager.startSystem();

        // The id has 36 characters and is the same after the restart as before it.
        assertEquals(36, deviceId.length());
        assertEquals(deviceId, DeviceManager.getInstance().getDeviceId());
        // Read back by the same key and class; status and the nested task name must survive the
        // round trip.
        BEResponse cached = CacheManager.getInstance().getObjectFromCache("public.weather", BEResponse.class);
        assertEquals("success", cached.status);
        assertEquals("public.weather", cached.content.get(0).direct.header.task);
    }
}
