/*
 * Launches the app through Host as if from the launcher and follows what the landing screen
 * starts: the function introduction on a first launch, and the home screen on a later one. launch
 * checks that the landing screen is a LandingActivity that finishes at once and returns the intent
 * it started. Host keeps its state between launches within a test, and tearDown resets it. The
 * second test therefore launches twice and opens only the second result.
 */
package com.torsazo.wenwen.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torsazo.baiding.ui.LandingActivity;
import com.torsazo.baiding.v1.introduction.function.FunctionIntroductionActivity;
import com.torsazo.cmww2.R;
import com.torsazo.streaming.location.Location;
import com.torsazo.wenwen.Host;
import com.torsazo.wenwen.core.manager.BaiduLocationManager;
import com.torsazo.wenwen.ui.NewHomeActivity;
import com.torsazo.wenwen.ui.fragment.FIOneFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher opens the introduction on a fresh install and home on a later run. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() {
        Host.reset();
    }

    /** Launches the app from the launcher; returns what the landing screen started. */
    private static Intent launch() throws Exception {
        // Host.open turns an intent into a running activity and returns it.
        Activity landing = Host.open(Host.launcher());
        assertTrue(landing instanceof LandingActivity);
        assertTrue(landing.isFinishing());
        return shadowOf(landing).getNextStartedActivity();
    }

    @Test
    public void freshInstallShowsIntroductionFirstPageAndGoOpensHome() throws Exception {
        Host.server();
        Activity introduction = Host.open(launch());
        assertTrue(introduction instanceof FunctionIntroductionActivity);
        ViewPager pager = (ViewPager) introduction.findViewById(R.id.pager);
        // The introduction has three pages and opens on page 0.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // Only the FIOneFragment page may report a true user-visible hint; every other attached
        // fragment must report false.
        for (Fragment page : ((FunctionIntroductionActivity) introduction).getSupportFragmentManager().getFragments()) {
            assertEquals(page instanceof FIOneFragment, page.getUserVisibleHint());
        }

        // Jumps to the last page (index 2), then idles 100 ms so the pager settles before the go
        // button is clicked.
        pager.setCurrentItem(2);
        Host.idleFor(100);
        introduction.findViewById(R.id.go_button).performClick();

        assertTrue(introduction.isFinishing());
        // The go button finishes the introduction, and what it starts opens as the home screen.
        assertTrue(Host.open(shadowOf(introduction).getNextStartedActivity()) instanceof NewHomeActivity);
    }

    @Test
    public void secondRunShowsHomeWithDrawerBoardSearchSpeechAndLocation() throws Exception {
        Host.server();
        // A fixed latitude and longitude are supplied so the home screen's location line has a fix
        // to show.
        Host.locate(39.9087, 116.3975);
        // The first launch takes the first-run path, so the second launch goes straight to home.
        launch();
        Activity home = Host.open(launch());
        assertTrue(home instanceof NewHomeActivity);

        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        String[] entries = home.getResources().getStringArray(R.array.setting_array);
        // The drawer has exactly four rows. Each row is inflated fresh (null convertView) and must
        // show the setting_array entry at the same index.
        assertEquals(4, drawer.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            TextView row = (TextView) drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.setting_textview);
            assertEquals(entries[i], row.getText().toString());
        }
        // Idles 100 ms first, so the search bar and speech button are checked after their posted
        // work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(home.findViewById(R.id.seachbar_view).isShown());
        assertTrue(home.findViewById(R.id.speech_button).isShown());
        // The user board, in the drawer: signed out, so only the login button.
        assertEquals("未登录", ((TextView) home.findViewById(R.id.login_top_textview)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.user_login_button).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.user_bind_phone_button).getVisibility());

        // The location manager's last fix must carry the latitude given to Host.locate to within
        // 1e-6. The home line must show that fix's short address, not the gps_failed text.
        Location fix = BaiduLocationManager.getInstance().getLastUpdateLocation();
        assertEquals(39.9087, fix.getGeoPoint().getLat(), 1e-6);
        TextView line = (TextView) home.findViewById(R.id.loaction_textview);
        assertEquals(fix.getSuperSimpleAddress(), line.getText().toString());
        assertNotEquals(home.getString(R.string.gps_failed), line.getText().toString());
    }
}
