/*
 * Shows the device's location on an AMap map fragment, with a marker whose snippet is the
 * location's description and the camera animated to it at zoom 16. The first position is the last
 * cached one from BaiduLocationManager. The refresh menu item starts a location update whose
 * result reaches onLocationChange through a Callback. On success, that handler clears the map and
 * redraws, so only one marker remains, and tapping the marker shows its snippet as a toast.
 */
package com.torsazo.wenwen.ui.map;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.torsazo.cmww2.R;
import com.torsazo.streaming.location.Location;
import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.manager.BaiduLocationManager;
import com.torsazo.wenwen.core.manager.CallbackResult;
import com.torsazo.wenwen.core.util.MessageUtil;
import com.torsazo.wenwen.ui.WenWenActvitity;
import com.umeng.analytics.MobclickAgent;

public class MyLocationMapActivity extends WenWenActvitity {
    private static final String TAG = "MyLocationMapActivity";

    private AMap amap;
    /**
     * The marker from the latest animationTo call; the marker-click listener compares against it.
     */
    private Marker myLocationMarker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_location_map);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("我的位置");

        // The map is fetched once, and the first marker and listeners are set only when the
        // fragment returns a map.
        if (amap == null) {
            amap = ((SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map)).getMap();

            if (amap != null) {
                // Uses the last cached location rather than waiting for a fresh fix.
                Location location = BaiduLocationManager.getInstance().getLastUpdateLocation();
                animationTo(location);
                amap.setOnMarkerClickListener(onMarkerClickListener);
                amap.setOnInfoWindowClickListener(onInfoWindowClickListener);
            }
        }
    }

    private void animationTo(Location location) {
        LogUtil.d(TAG, "my address: " + location.getSimpleAddress());
        LatLng latLng = new LatLng(location.getGeoPoint().getLat(),
                location.getGeoPoint().getLng());
        // Replaces the field, so the click listener always compares against the newest marker.
        myLocationMarker = amap
                .addMarker(new MarkerOptions().position(latLng).title("您的位置")
                        .snippet(location.getDesc())
                        .icon(BitmapDescriptorFactory.defaultMarker()));
        // Zoom 16 with bearing 0 centres the location with north up.
        amap.animateCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder().target(latLng).zoom(16).bearing(0)
                        .build()));
    }

    private AMap.OnMarkerClickListener onMarkerClickListener = new AMap.OnMarkerClickListener() {

        @Override
        public boolean onMarkerClick(Marker marker) {
            if (myLocationMarker.equals(marker)) {
                MessageUtil.makeWenwenToast(MyLocationMapActivity.this, marker.getSnippet());
            }
            // Returning false leaves the map's default marker handling, such as the info window,
            // in place.
            return false;
        }
    };

    private AMap.OnInfoWindowClickListener onInfoWindowClickListener = new AMap.OnInfoWindowClickListener() {

        @Override
        public void onInfoWindowClick(Marker marker) {
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.my_location_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.refresh_my_location:
                // The handler is named here only as the string "onLocationChange", matching the
                // public method below.
                com.torsazo.wenwen.core.manager.Callback callback = new com.torsazo.wenwen.core.manager.Callback(this,
                        "onLocationChange");
                BaiduLocationManager.getInstance().startLocationUpdate(callback);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only SUCCESS results act; any other status leaves the current marker and camera as they are.
     */
    public void onLocationChange(CallbackResult callbackResult) {
        CallbackResult.Status status = callbackResult.getStatus();
        if (status == CallbackResult.Status.SUCCESS) {
            Location location = (Location) callbackResult.getResult();
            // clear() removes the previous marker before animationTo adds the new one.
            amap.clear();
            animationTo(location);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start here and page end in onPause bracket this screen's visible time for
        // analytics.
        MobclickAgent.onPageStart(MyLocationMapActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(MyLocationMapActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }
}
