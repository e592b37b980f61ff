/*
 * Tests a route answer on HomeActivity's route views, both detail screens, and handing a route to
 * a map app. showRoute loads a canned route from 39.9,116.4 to 39.936,116.4 with a chosen mode.
 * The tests switch modes and compare time and distance texts. They open the transit and driving
 * detail screens, reading their steps through the adapter with stepTexts. They then check that the
 * chooser's "default" choice is reused on the next navigation. installMaps and navButton are
 * package-visible helpers also used by the other map tests.
 */
package com.torsazo.wenwen.map;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.Host;
import com.torsazo.wenwen.core.WenwenApplication;
import com.torsazo.wenwen.ui.HomeActivity;
import com.torsazo.wenwen.ui.ThirdPartyMapChooseActivity;
import com.torsazo.wenwen.ui.map.DrivingRouteDetailActivity;
import com.torsazo.wenwen.ui.map.TransitRouteDetailActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 10d: a route answer on the answer screen (NavigationFragment), its detail screen, and
 * "navigate" handing the route to a map app. Start 39.9,116.4 and end 39.936,116.4 (Baidu) are
 * 4003 m apart: walking 55 min, driving 6 min, transit 11 min in the map stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteMapTest {

    /**
     * Host.reset runs after every test, since the map apps' default choice and other state would
     * otherwise carry over.
     */
    @After
    public void tearDown() {
        Host.reset();
    }

    /** Content by position: 0/1 addresses, 2/3 names, 5/6 points, 7 mode, 10/11 cities, 17 taxi. */
    static Activity showRoute(String mode) throws Exception {
        Host.locate(39.91, 116.40);
        // The mode string lands at content[7] and the taxi text at content[17].
        String content = "['天安门广场','鼓楼大街','天安门','鼓楼','','39.9,116.4','39.936,116.4','" + mode
                + "','','','北京','北京','','','','','','打车约20元','']";
        WenwenApplication.result = new JSONObject("{status:'success',content:[{direct:{header:{query:'去鼓楼',"
                + "map_option:{is_route:true}},body:[{content:" + content + "}]}}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("response", true);
        Activity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        Host.idleFor(300);
        return home;
    }

    /**
     * Registers each package name with Robolectric's package manager, together with its
     * ApplicationInfo, so the app sees those map apps as installed. Packages not listed here count
     * as absent.
     */
    static void installMaps(String... packages) {
        for (String name : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    /**
     * Throws ClassCastException if id is not a TextView, and NullPointerException if the activity
     * has no such view.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void transitThenWalkingAndDrivingWithTimeAndDistance() throws Exception {
        Activity home = showRoute("公交");
        // The first search is a transit one: one plan from the start name to the end name.
        ListView plans = (ListView) home.findViewById(R.id.bus_routeplan_listview);
        assertEquals(View.VISIBLE, plans.getVisibility());
        View plan = plans.getChildAt(0);
        assertEquals("天安门→鼓楼", ((TextView) plan.findViewById(R.id.title_textview)).getText().toString());
        assertEquals("11分钟", ((TextView) plan.findViewById(R.id.time_textview)).getText().toString());
        // 0.036 degrees of latitude is about 4003 m, shown as 4.00 km to two decimals.
        assertEquals("4.00公里", ((TextView) plan.findViewById(R.id.distance_textview)).getText().toString());

        // A plan opens its transit steps; "map" there draws the plan on the answer screen.
        plans.performItemClick(plan, 0, 0);
        // The plan opens its steps for a result, so the request code is kept to hand the answer
        // back below.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        Intent transit = started.intent;
        assertEquals("torsazo://chumenwenwen/route/transit/detail", transit.getDataString());
        Activity transitSteps = Robolectric.buildActivity(TransitRouteDetailActivity.class, transit).setup().get();
        assertEquals("天安门 → 鼓楼", text(transitSteps, R.id.bus_line_textview));
        assertEquals(list("天安门", "乘公交行驶4003米到达终点", "鼓楼"), stepTexts(transitSteps));
        shadowOf(transitSteps).clickMenuItem(R.id.action_map);
        // Robolectric does not connect separately built activities, so the steps screen's result
        // is delivered to home by hand.
        shadowOf(home).callOnActivityResult(started.requestCode, shadowOf(transitSteps).getResultCode(), null);
        assertEquals("天安门→鼓楼", text(home, R.id.bus_route_textview));
        assertEquals("11分钟/4.00公里", text(home, R.id.eav_one_textview));

        home.findViewById(R.id.walk_button).performClick();
        // Idles 100 ms so the new mode's route is drawn before its texts are read.
        Host.idleFor(100);
        assertEquals("55分钟/4.00公里", text(home, R.id.eav_one_textview));
        // The taxi text comes from content[17] unchanged.
        assertEquals("打车约20元", text(home, R.id.eav_two_textview));

        home.findViewById(R.id.drive_button).performClick();
        Host.idleFor(100);
        assertEquals("6分钟/4.00公里", text(home, R.id.eav_one_textview));

        // The title opens the driving steps.
        home.findViewById(R.id.title_container).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals("torsazo://chumenwenwen/route/driving/detail", detail.getDataString());
        ResolveInfo target = home.getPackageManager().resolveActivity(detail, 0);
        assertEquals(DrivingRouteDetailActivity.class.getName(), target.activityInfo.name);
        Activity steps = Robolectric.buildActivity(DrivingRouteDetailActivity.class, detail).setup().get();
        assertEquals("天安门-鼓楼", text(steps, R.id.start_end_textview));
        assertEquals("6分钟/4.00公里", text(steps, R.id.time_distance_textview));
        assertEquals(list("天安门", "驾车行驶4003米到达终点", "鼓楼"), stepTexts(steps));
    }

    @Test
    public void navigateAsksOnceThenUsesTheDefaultMap() throws Exception {
        installMaps("com.baidu.BaiduMap", "com.autonavi.minimap");
        Activity home = showRoute("驾车");
        home.findViewById(R.id.title_container).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        Activity steps = Robolectric.buildActivity(DrivingRouteDetailActivity.class, detail).setup().get();

        // Two map apps and no default: the chooser asks, with both rows shown.
        navButton(steps).performClick();
        Intent ask = shadowOf(steps).getNextStartedActivity();
        assertEquals(ThirdPartyMapChooseActivity.class.getName(), ask.getComponent().getClassName());
        Activity chooser = Robolectric.buildActivity(ThirdPartyMapChooseActivity.class, ask).setup().get();
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.baidu_linearlayout).getVisibility());
        chooser.findViewById(R.id.default_checkbox).performClick();
        // The default box is ticked before the AutoNavi row is chosen, so AutoNavi is stored as
        // the default for the next navigation.
        chooser.findViewById(R.id.gaode_linearlayout).performClick();
        assertAutoNaviRoute(shadowOf(chooser).getNextStartedActivity());

        // Next time the default is used without asking.
        navButton(steps).performClick();
        // The second tap goes straight to AutoNavi from the steps screen, without the chooser.
        assertAutoNaviRoute(shadowOf(steps).getNextStartedActivity());
    }

    /** AutoNavi gets the route in GCJ coordinates, driving (t=2). */
    private static void assertAutoNaviRoute(Intent intent) {
        assertEquals("com.autonavi.minimap", intent.getPackage());
        Uri uri = intent.getData();
        assertEquals("androidamap", uri.getScheme());
        assertEquals(39.89367, Double.parseDouble(uri.getQueryParameter("slat")), 1e-5);
        assertEquals(116.39361, Double.parseDouble(uri.getQueryParameter("slon")), 1e-5);
        assertEquals(39.92968, Double.parseDouble(uri.getQueryParameter("dlat")), 1e-5);
        // The GCJ shift depends on position, so the end longitude, about 116.39363, differs
        // slightly from the start's, about 116.39361, though both were 116.4.
        assertEquals(116.39363, Double.parseDouble(uri.getQueryParameter("dlon")), 1e-5);
        assertEquals("2", uri.getQueryParameter("t"));
        // dname is the end address at content[1], not the end name at content[3].
        assertEquals("鼓楼大街", uri.getQueryParameter("dname"));
    }

    /** The footer button of the steps list. */
    static View navButton(Activity steps) {
        // Assumes every row is laid out, so the last child is the footer; its first child is the
        // button.
        ListView list = (ListView) steps.findViewById(R.id.route_listview);
        ViewGroup footer = (ViewGroup) list.getChildAt(list.getChildCount() - 1);
        return footer.getChildAt(0);
    }

    /**
     * Builds every row from the adapter with no view to reuse, so rows that are off screen count
     * too. Rows without a route_desc_textview are skipped, and the texts keep the adapter's order.
     */
    static List<String> stepTexts(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.route_listview);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView desc = (TextView) row.findViewById(R.id.route_desc_textview);
            if (desc != null) {
                texts.add(desc.getText().toString());
            }
        }
        return texts;
    }

    /**
     * Produces an ArrayList so that the assertEquals calls above compare it element by element and
     * in order with stepTexts' result through List.equals.
     */
    static List<String> list(String... items) {
        List<String> texts = new ArrayList<String>();
        for (String item : items) {
            texts.add(item);
        }
        return texts;
    }
}
