/*
 * Tests the map_one and map_two answer cards. showCard installs AutoNavi as the only map app, sets
 * a fix and a canned answer, opens HomeActivity and returns the first body row. The tests check
 * the AMap camera and markers against coordinates shifted from Baidu to GCJ, wait for the live map
 * to be swapped for its snapshot, and tap the row through tap to read the Uri handed to the map
 * app. For example, 39.9,116.4 in Baidu coordinates is expected at about 39.89367,116.39361.
 */
package com.torsazo.wenwen.map;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.torsazo.cmww2.R;
import com.torsazo.wenwen.Host;
import com.torsazo.wenwen.core.WenwenApplication;
import com.torsazo.wenwen.ui.HomeActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 10b: map_one shows a place, map_two a route, each on an AMap turned into a snapshot, and a
 * tap hands the place or the route to the map app (AutoNavi, in GCJ coordinates).
 */
@RunWith(RobolectricTestRunner.class)
public class MapCardTest {

    @After
    public void tearDown() {
        Host.reset();
    }

    /**
     * Builds the answer from type and the raw JSON of one or more body items. Child 0 of the
     * answer list is not a body row, so the first item's row is child 1 and a second item's row is
     * child 2.
     */
    private static View showCard(String type, String item) throws Exception {
        RouteMapTest.installMaps("com.autonavi.minimap");
        Host.locate(39.91, 116.40);
        // org.json accepts the unquoted keys and single-quoted strings used here.
        WenwenApplication.result = new JSONObject("{status:'success',content:[{direct:{header:{type:'" + type
                + "',schema:'listview',query:'地图'},body:[" + item + "]}}]}");
        Activity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("response", true))
                .setup().get();
        // Lets 100 ms of posted work run so the rows are laid out before getChildAt is called.
        Host.idleFor(100);
        return ((ListView) home.findViewById(R.id.answer_listview)).getChildAt(1);
    }

    /**
     * Clicks the row as list position 1, which matches where showCard finds the first row, and
     * returns the data Uri of the activity that click started. It throws NullPointerException if
     * no activity was started.
     */
    private static Uri tap(View row) {
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, 1, 1);
        return shadowOf((Activity) row.getContext()).getNextStartedActivity().getData();
    }

    /** The live map gives way to its snapshot 2 s after loading (after the camera, for a route). */
    private static void assertSnapshotShown(View row) {
        // Three seconds is enough to pass the 2 s delay after loading.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, row.findViewById(R.id.map_snapshot).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.mapview).getVisibility());
    }

    @Test
    public void placeOnAMapThenInTheMapApp() throws Exception {
        View row = showCard("map_one", "{title:'故宫',content:['39.9','116.4','景山前街4号']}");
        AMap map = ((MapView) row.findViewById(R.id.mapview)).getMap();
        // The card's 39.9,116.4 in Baidu coordinates is expected on the map after the shift to
        // GCJ, checked to five decimals.
        assertEquals(39.89367, map.getCameraPosition().target.latitude, 1e-5);
        assertEquals(116.39361, map.getCameraPosition().target.longitude, 1e-5);
        assertSnapshotShown(row);

        // With AutoNavi as the only installed map app, the tap opens the place in it directly.
        Uri place = tap(row);
        assertEquals("viewMap", place.getHost());
        assertEquals("故宫", place.getQueryParameter("poiname"));
        assertEquals(39.89367, Double.parseDouble(place.getQueryParameter("lat")), 1e-5);
    }

    @Test
    public void eachRouteRowDrawsItsOwnRoute() throws Exception {
        // The first row walks north to 39.936,116.4 and the second drives west to 39.9,116.36, so
        // each map must carry its own pair of end points.
        View first = showCard("map_two", "{content:['','','天安门','鼓楼','','39.9,116.4','39.936,116.4','步行','','','北京','北京']},"
                + "{content:['','','天安门','西单','','39.9,116.4','39.9,116.36','驾车','','','北京','北京']}");
        View second = ((ListView) first.getParent()).getChildAt(2);
        final AMap firstMap = ((MapView) first.findViewById(R.id.mapview)).getMap();
        final AMap secondMap = ((MapView) second.findViewById(R.id.mapview)).getMap();
        // Each map is expected to show exactly two markers, start and end, and both maps are
        // waited for before anything is read.
        Host.until(() -> firstMap.getMapScreenMarkers().size() == 2 && secondMap.getMapScreenMarkers().size() == 2);
        // The first row's end at 39.936 in Baidu coordinates becomes about 39.92968 in GCJ. The
        // second row's end longitude 116.36 becomes about 116.35340.
        assertEquals(39.92968, firstMap.getMapScreenMarkers().get(1).getPosition().latitude, 1e-5);
        assertEquals(116.35340, secondMap.getMapScreenMarkers().get(1).getPosition().longitude, 1e-5);
        assertSnapshotShown(first);
    }

    @Test
    public void routeOnAMapThenInTheMapApp() throws Exception {
        View row = showCard("map_two", "{content:['','','天安门','鼓楼','步行约55分钟','39.9,116.4','39.936,116.4',"
                + "'步行','','','北京','北京']}");
        final AMap map = ((MapView) row.findViewById(R.id.mapview)).getMap();
        Host.until(() -> map.getMapScreenMarkers().size() == 2);
        // Marker 0 is the start and marker 1 the end.
        List<Marker> ends = map.getMapScreenMarkers();
        assertEquals(39.89367, ends.get(0).getPosition().latitude, 1e-5);
        assertEquals(39.92968, ends.get(1).getPosition().latitude, 1e-5);
        assertSnapshotShown(row);
        // Once the snapshot is shown, the loading indicator must be hidden too.
        assertEquals(View.GONE, row.findViewById(R.id.loading_view).getVisibility());

        Uri route = tap(row);
        // The route goes out as the "route" host with walking mode t=4. Start and end latitudes
        // are in GCJ, and the end carries its name from content[3].
        assertEquals("route", route.getHost());
        assertEquals("4", route.getQueryParameter("t")); // walking
        assertEquals(39.89367, Double.parseDouble(route.getQueryParameter("slat")), 1e-5);
        assertEquals(39.92968, Double.parseDouble(route.getQueryParameter("dlat")), 1e-5);
        assertEquals("鼓楼", route.getQueryParameter("dname"));
    }
}
