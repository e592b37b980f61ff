/*
 * Robolectric tests of how the app takes, keeps and compares location fixes. Each test sets a fix
 * with Host.locate, drives an activity through its lifecycle and then polls with Host.until until
 * BaiduLocationManager's last update carries the expected latitude. The first test registers this
 * object for SUBSCRIPTION_NEED_REFRESH and counts deliveries in moves. It uses comeBackAt to
 * replay a home-key press and a return at a new latitude. The second test feeds a canned answer
 * through WenwenApplication.result whose place lies far from the fix, then checks that the prompt
 * it shows sends a fresh search.
 */
package com.torsazo.wenwen.location;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torsazo.cmww2.R;

import com.torsazo.wenwen.Host;
import com.torsazo.wenwen.core.WenwenApplication;
import com.torsazo.wenwen.core.event.Event;
import com.torsazo.wenwen.core.event.EventCenter;
import com.torsazo.wenwen.core.event.EventParam;
import com.torsazo.wenwen.core.manager.BaiduLocationManager;
import com.torsazo.wenwen.ui.HomeActivity;
import com.torsazo.wenwen.ui.NewHomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for every test, so this count starts at 0 in each one and
     * changes only through onMoved.
     */
    private int moves;

    /**
     * Each test sets static state such as WenwenApplication.result and the fix, so Host.reset runs
     * after every test whatever its outcome.
     */
    @After
    public void tearDown() {
        Host.reset();
    }

    /**
     * Registered below by the string "onMoved", so renaming this method would stop it matching
     * that registration.
     */
    public void onMoved(EventParam param) {
        moves++;
    }

    /**
     * The app's start takes a fix and keeps it; after the home key, coming back takes a new fix,
     * and only a move of more than 200 m fires the refresh event.
     */
    @Test
    public void fixIsKeptAndMoveIsAnnounced() {
        Host.locate(39.9, 116.4);
        ActivityController<NewHomeActivity> home = Robolectric.buildActivity(NewHomeActivity.class).setup();
        // The comparison is an exact double equality, so it holds only once the fix set just above
        // has reached the manager unchanged.
        Host.until(() -> BaiduLocationManager.getInstance().getLastUpdateLocation().getGeoPoint().getLat() == 39.9);
        // The kept fix is read back from the private preferences file named "BaiduLocationManager"
        // under the key "address"; an empty default makes the contains check fail when nothing was
        // stored.
        assertTrue(app.getSharedPreferences("BaiduLocationManager", 0).getString("address", "").contains("39.9,116.4"));
        // Registering only after the start's own fix has landed keeps that first fix out of the
        // count.
        EventCenter.registerEvent(Event.EventID.SUBSCRIPTION_NEED_REFRESH, this, "onMoved");

        // 39.9009 is 0.0009 degrees of latitude from 39.9, about 100 m at roughly 111 km per
        // degree, which is under the 200 m threshold, so no event is expected.
        comeBackAt(home, 39.9009);
        assertEquals(0, moves);
        // 39.91 is about 1 km from both 39.9 and 39.9009, so exactly one refresh event is expected
        // whichever fix it is measured against.
        comeBackAt(home, 39.91);
        assertEquals(1, moves);
    }

    /** An answer for a place far from the device's fix shows the location prompt, which asks again. */
    @Test
    public void answerForAFarPlaceOffersToAskAgain() throws Exception {
        List<JSONObject> requests = Host.server().getSearchRequests();
        Host.locate(39.9, 116.4);
        Robolectric.buildActivity(NewHomeActivity.class).setup();
        Host.until(() -> BaiduLocationManager.getInstance().getLastUpdateLocation().getGeoPoint().getLat() == 39.9);
        // The seventh and eighth comma-separated fields of 'address' hold a place at 31.23,121.47,
        // far from the 39.9,116.4 fix, and need_check_location is set. Single quotes are swapped
        // for double quotes before parsing.
        WenwenApplication.result = new org.json.JSONObject(("{'status':'success','content':[{'status':'success',"
                + "'direct':{'header':{'type':'text_one','task':'other','query':'附近的银行','need_check_location':true,"
                + "'address':',,,,,,31.23,121.47'},'body':[{'title':'银行','content':['正文'],'link_url':'http://a.example/'}]}}]}")
                .replace('\'', '"'));
        // Across these tests, the extra "response"=true is always paired with a preset
        // WenwenApplication.result for HomeActivity to show.
        HomeActivity answer = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class).putExtra("response", true)).setup().get();
        TextView prompt = (TextView) answer.findViewById(R.id.location_msg_textview);
        assertEquals(app.getString(R.string.gps_changed), prompt.getText().toString());
        assertTrue(prompt.isShown());
        // The request list fetched at the start keeps growing, so its size is taken before the
        // click and only searches sent afterwards count.
        int n = requests.size();
        ((View) prompt.getParent()).performClick();
        // Clicking the prompt's parent view must send at least one new search request.
        Host.until(() -> requests.size() > n);
    }

    /**
     * Sets the next fix, then replays leaving through the home key: the close-system-dialogs
     * broadcast with reason "homekey" followed by pause and stop. Idling with zero delay runs work
     * already posted before the activity comes back. The helper returns only after the new
     * latitude is the manager's last update.
     */
    private void comeBackAt(ActivityController<NewHomeActivity> home, double lat) {
        Host.locate(lat, 116.4);
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        home.pause().stop();
        Host.idleFor(0);
        home.restart().start().resume();
        Host.until(() -> BaiduLocationManager.getInstance().getLastUpdateLocation().getGeoPoint().getLat() == lat);
    }
}
