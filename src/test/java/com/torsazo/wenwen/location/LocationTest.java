package com.torsazo.wenwen.location;

import android.content.Context;
import android.content.Intent;

import com.torsazo.wenwen.Host;
import com.torsazo.wenwen.core.event.EventCenter;
import com.torsazo.wenwen.core.event.EventParam;
import com.torsazo.wenwen.core.manager.BaiduLocationManager;
import com.torsazo.wenwen.ui.NewHomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private int moves;

    @After
    public void tearDown() {
        Host.reset();
    }

    public void onMoved(EventParam param) {
        moves++;
    }

    /**
     * The app's start takes a fix and keeps it; after the home key, coming back takes a new fix,
     * and only a move of more than 200 m fires event 10004.
     */
    @Test
    public void fixIsKeptAndMoveIsAnnounced() {
        Host.locate(39.9, 116.4);
        ActivityController<NewHomeActivity> home = Robolectric.buildActivity(NewHomeActivity.class).setup();
        Host.until(() -> BaiduLocationManager.getInstance().getLastUpdateLocation().getGeoPoint().getLat() == 39.9);
        assertTrue(app.getSharedPreferences("BaiduLocationManager", 0).getString("address", "").contains("39.9,116.4"));
        EventCenter.registerEvent("10004", this, "onMoved");

        comeBackAt(home, 39.9009);
        assertEquals(0, moves);
        comeBackAt(home, 39.91);
        assertEquals(1, moves);
    }

    private void comeBackAt(ActivityController<NewHomeActivity> home, double lat) {
        Host.locate(lat, 116.4);
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        home.pause().stop();
        Host.idleFor(0);
        home.restart().start().resume();
        Host.until(() -> BaiduLocationManager.getInstance().getLastUpdateLocation().getGeoPoint().getLat() == lat);
    }
}
