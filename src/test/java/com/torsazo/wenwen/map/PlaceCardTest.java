/*
 * Tests the place answer cards (poi_one, poi_two, poi_three, poi_four) and PoiMapActivity. Rows
 * are built from canned JSON in WenwenApplication.result and HomeActivity is opened on it. Each
 * action is then tapped and the next started Intent is read: a confirmed call, the map app with
 * GCJ coordinates or the chooser for Baidu, sharing, the place's web page, and the header map. In
 * PoiMapActivity, markers and their info windows are checked, and points already marked GCJ must
 * not move.
 */
package com.torsazo.wenwen.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.torsazo.cmww2.R;
import com.torsazo.wenwen.Host;
import com.torsazo.wenwen.core.WenwenApplication;
import com.torsazo.wenwen.ui.HomeActivity;
import com.torsazo.wenwen.ui.NormalWebActivity;
import com.torsazo.wenwen.ui.ThirdPartyMapChooseActivity;
import com.torsazo.wenwen.ui.map.PoiMapActivity;
import com.torsazo.wenwen.ui.share.ShareDialogActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 10a: a poi_one card with a header map. Places in Baidu coordinates; the map apps and the
 * AMap map get them in GCJ.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceCardTest {

    /**
     * Host.reset runs after every test, since each one sets a fix and a static answer.
     */
    @After
    public void tearDown() {
        Host.reset();
    }

    /** One poi_one row: content 0-5 badges/rating/texts, 6/7 lat/lng; actions call, navigate, share. */
    private static String place(String title, String lat, String lng, String phone) {
        // The phone number is appended to link_url so that each place has its own page URL; the
        // marker test relies on this to tell which place opened.
        return "{title:'" + title + "',link_url:'http://place.example/" + phone + "',content:['false','true','4.5',"
                + "'人均80元','烤鸭','<b>近</b>','" + lat + "','" + lng + "'],action:{is_show:true,phone:'" + phone
                + "',navigation:{is_enable:true,end_point:'" + lat + "," + lng + "',end:'前门大街'},"
                + "share:{is_enable:true,title:'" + title + "',link_url:'http://place.example/'}}}";
    }

    @Test
    public void callNavigateShareAndOpenTheMap() throws Exception {
        // AutoNavi is the only installed map app, so navigation skips the chooser.
        RouteMapTest.installMaps("com.autonavi.minimap");
        Host.locate(39.91, 116.40);
        WenwenApplication.result = new JSONObject("{status:'success',content:[{direct:{header:{type:'poi_one',"
                + "schema:'listview',query:'烤鸭',search_query:'烤鸭',msg_id:'m1',map_option:{has_header_map:true,"
                + "items:[{content:['','http://map.example/s.png','http://map.example/m.png','http://map.example/l.png']}]}},"
                + "body:[" + place("全聚德", "39.9", "116.4", "01011111111") + ","
                + place("便宜坊", "39.92", "116.41", "01022222222") + "]}}]}");
        Activity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("response", true))
                .setup().get();
        // Idles 300 ms so the list rows and header are built before they are read.
        Host.idleFor(300);
        ListView list = (ListView) home.findViewById(R.id.answer_listview);
        // Child 0 holds the header map, so the first place is child 1.
        View row = list.getChildAt(1);
        assertEquals("全聚德", ((TextView) row.findViewById(R.id.title_textview)).getText().toString());

        // The call button first asks for confirmation, and the call starts only after the positive
        // button.
        row.findViewById(R.id.tel_layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the positive button posted before the started activity is read.
        Host.idleFor(0);
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01011111111", call.getDataString());

        // One map app: the place opens in it at once, in GCJ coordinates.
        row.findViewById(R.id.navi_layout).performClick();
        Uri poi = shadowOf(home).getNextStartedActivity().getData();
        assertEquals("androidamap://viewMap", poi.getScheme() + "://" + poi.getHost());
        assertEquals("全聚德", poi.getQueryParameter("poiname"));
        // 39.9,116.4 in Baidu coordinates goes to the map app as about 39.89367,116.39361.
        assertEquals(39.89367, Double.parseDouble(poi.getQueryParameter("lat")), 1e-5);
        assertEquals(116.39361, Double.parseDouble(poi.getQueryParameter("lon")), 1e-5);

        row.findViewById(R.id.share_layout).performClick();
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(ShareDialogActivity.class.getName(), share.getComponent().getClassName());
        // shareContent is a JSON string carrying the tapped place's title.
        assertEquals("全聚德", new JSONObject(share.getStringExtra("shareContent")).getString("title"));

        // The header map opens the places on a map; a marker's window opens the place's page.
        list.getChildAt(0).findViewById(R.id.map_imageview).performClick();
        Intent map = shadowOf(home).getNextStartedActivity();
        // The map opens through this app's own URI rather than a class, so the manifest must
        // resolve that URI to PoiMapActivity.
        assertEquals("torsazo://chumenwenwen/poi_map", map.getDataString());
        assertEquals(PoiMapActivity.class.getName(),
                home.getPackageManager().resolveActivity(map, 0).activityInfo.name);
        Activity poiMap = Robolectric.buildActivity(PoiMapActivity.class, map).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the camera moves onto the places
        // The cover over the map must be gone once the camera has settled.
        assertEquals(View.GONE, poiMap.findViewById(R.id.cover).getVisibility());
        AMap amap = ((MapView) poiMap.findViewById(R.id.map)).getMap();
        List<Marker> markers = amap.getMapScreenMarkers();
        assertEquals(3, markers.size()); // two places and the user
        // Marker 0 is the first place, shifted from Baidu to GCJ coordinates like the map app
        // intent above.
        Marker first = markers.get(0);
        assertEquals(39.89367, first.getPosition().latitude, 1e-5);
        // The marker is clicked first so that its info window is shown before the window is
        // clicked.
        amap.performMarkerClick(first);
        View window = amap.performInfoWindowClick(first);
        assertEquals("全聚德", ((TextView) window.findViewById(R.id.title)).getText().toString());
        // The window's field shows content[3] of the place.
        assertEquals("人均80元", ((TextView) window.findViewById(R.id.field)).getText().toString());
        Intent page = shadowOf(poiMap).getNextStartedActivity();
        assertNotNull(page);
        // The page opened is the first place's own link_url, including its phone suffix.
        assertEquals("http://place.example/01011111111", page.getStringExtra("webUrl"));
        assertEquals(NormalWebActivity.class.getName(),
                home.getPackageManager().resolveActivity(page, 0).activityInfo.name);
    }

    /** Points marked GCJ are already in the map's coordinates: one alone or several, they stay put. */
    @Test
    public void placesAlreadyInGcjKeepTheirPositionOnTheMap() {
        Host.locate(39.91, 116.40);
        String point = "{title:'A',lat:39.9,lng:116.4,type:'GCJ'}";
        // Runs once with a single GCJ point and once with two, since one point and several are
        // laid out on separate paths.
        for (String points : new String[] {point, point + ",{title:'B',lat:39.92,lng:116.41,type:'GCJ'}"}) {
            Activity poiMap = Robolectric.buildActivity(PoiMapActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), PoiMapActivity.class)
                            .putExtra(PoiMapActivity.POI_LIST, "{points:[" + points + "]}")).setup().get();
            Marker first = ((MapView) poiMap.findViewById(R.id.map)).getMap().getMapScreenMarkers().get(0);
            // Compared to 1e-9, so even a small shift would fail.
            assertEquals(39.9, first.getPosition().latitude, 1e-9);
            assertEquals(116.4, first.getPosition().longitude, 1e-9);
        }
    }

    /**
     * Like showCard in the map tests, but with a chosen schema and more.show_number set to 1. The
     * result is published before HomeActivity is built, and the activity is returned after 300 ms
     * of idling.
     */
    private static Activity show(String type, String schema, String body) throws Exception {
        Host.locate(39.91, 116.40);
        WenwenApplication.result = new JSONObject("{status:'success',content:[{direct:{header:{type:'" + type
                + "',schema:'" + schema + "',query:'烤鸭',more:{show_number:1}},body:[" + body + "]}}]}");
        Activity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("response", true))
                .setup().get();
        Host.idleFor(300);
        return home;
    }

    @Test
    public void otherPlaceStylesAskForTheMapAppAndOpenThePage() throws Exception {
        // poi_two with two map apps and no default: the chooser asks; Baidu gets Baidu coordinates.
        RouteMapTest.installMaps("com.baidu.BaiduMap", "com.autonavi.minimap");
        // The poi_two place holds its coordinates at content[6] and content[7], the same positions
        // as in poi_one.
        Activity home = show("poi_two", "listview", "{title:'全聚德',content:['烤鸭','','','1.2km','','',"
                + "'39.9','116.4'],action:{is_show:true,navigation:{is_enable:true,end_point:'39.9,116.4',end:'前门大街'}}}");
        View row = ((ListView) home.findViewById(R.id.answer_listview)).getChildAt(1);
        row.findViewById(R.id.navi_layout).performClick();
        Intent ask = shadowOf(home).getNextStartedActivity();
        Activity chooser = Robolectric.buildActivity(ThirdPartyMapChooseActivity.class, ask).setup().get();
        chooser.findViewById(R.id.baidu_linearlayout).performClick();
        Intent baidu = shadowOf(chooser).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", baidu.getPackage());
        // Baidu's map app receives the place's own Baidu coordinates without any shift.
        assertEquals("39.9,116.4", baidu.getData().getQueryParameter("location"));
        assertEquals("全聚德", baidu.getData().getQueryParameter("title"));

        // poi_four rows and poi_three cards open the place's page.
        home = show("poi_four", "listview", "{title:'便宜坊',link_url:'http://place.example/4',content:['','','',"
                + "'人均80元','烤鸭','1.2km','39.9','116.4']}");
        ListView list = (ListView) home.findViewById(R.id.answer_listview);
        // A poi_four row opens its page through a list item click, not through a button inside the
        // row.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("http://place.example/4", shadowOf(home).getNextStartedActivity().getStringExtra("webUrl"));
        // poi_three uses the scrollview schema, so the card is reached through the container's
        // parent rather than a list row.
        home = show("poi_three", "scrollview", "{title:'大董',link_url:'http://place.example/3',"
                + "content:['4.5','人均200元','东城','烤鸭','1.2km']}");
        ((View) home.findViewById(R.id.container).getParent()).performClick();
        assertEquals("http://place.example/3", shadowOf(home).getNextStartedActivity().getStringExtra("webUrl"));
    }
}
