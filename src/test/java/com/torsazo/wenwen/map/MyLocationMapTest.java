/*
 * Follows the home screen's location line into MyLocationMapActivity and checks its single user
 * marker. After a new fix and the refresh menu item, the marker and the camera must move there.
 * The home activity is reached by opening the launcher intent through Host and opening the
 * activity that it starts. Host.until waits first for an available fix and later for the marker to
 * change.
 */
package com.torsazo.wenwen.map;

import android.app.Activity;
import android.content.Intent;

import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.Marker;
import com.torsazo.cmww2.R;
import com.torsazo.wenwen.Host;
import com.torsazo.wenwen.core.manager.BaiduLocationManager;
import com.torsazo.wenwen.ui.map.MyLocationMapActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 10e: home's location line opens MyLocationMapActivity, which marks where the user is, and
 * "refresh" moves the mark to a new fix.
 */
@RunWith(RobolectricTestRunner.class)
public class MyLocationMapTest {

    /**
     * Host.reset runs after every test so that fixes and server state do not leak into other
     * tests.
     */
    @After
    public void tearDown() {
        Host.reset();
    }

    @Test
    public void locationLineOpensTheMapThatMarksTheUserAndRefreshes() throws Exception {
        // Host.server() is called before anything is launched; its return value is not used here.
        Host.server();
        Host.locate(39.91, 116.40);
        Host.open(Host.launcher());
        // The launcher is opened twice; the activity the second launch starts is taken as the home
        // screen.
        Activity home = Host.open(shadowOf(Host.open(Host.launcher())).getNextStartedActivity());
        Host.until(() -> BaiduLocationManager.getInstance().getLastUpdateLocation().isAvailable());

        home.findViewById(R.id.loaction_textview).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(MyLocationMapActivity.class.getName(), started.getComponent().getClassName());
        Activity activity = Host.open(started);
        final AMap map = ((SupportMapFragment) ((MyLocationMapActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMap();
        // Unlike the answer cards, this marker is checked at the raw fix to 1e-9, so no coordinate
        // shift is expected on this screen.
        assertEquals(1, map.getMapScreenMarkers().size());
        assertEquals(39.91, map.getMapScreenMarkers().get(0).getPosition().latitude, 1e-9);

        Host.locate(31.23, 121.47);
        shadowOf(activity).clickMenuItem(R.id.refresh_my_location);
        // Waits for a single marker at the new latitude, which means the old mark is replaced
        // rather than joined by a second one.
        Host.until(() -> map.getMapScreenMarkers().size() == 1
                && map.getMapScreenMarkers().get(0).getPosition().latitude == 31.23);
        List<Marker> markers = map.getMapScreenMarkers();
        assertEquals(121.47, markers.get(0).getPosition().longitude, 1e-9);
        // After refreshing, the camera centres on the new fix at zoom 16 exactly.
        assertEquals(31.23, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(16, map.getCameraPosition().zoom, 0);
    }
}
