/*
 * Displays one route plan, received as JSON in the route_detail_data extra, as a summary header
 * over a list of route steps, and passes its start and end points to an external map app for
 * navigation. onClickNav splits the plan's points and calls launchToThirdPartyNavigateMap. That
 * method picks the app by how many map apps are installed and by a saved default, then
 * startThirdPartyNavigateMap builds and starts the navigation intent. Bad point data or an app
 * that cannot be started ends in a failure toast or a log entry instead of an uncaught exception.
 */
package com.torsazo.wenwen.ui.map;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torsazo.cmww2.R;
import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.entity.map.RouteDetailPlan;
import com.torsazo.wenwen.core.util.JSONUtil;
import com.torsazo.wenwen.core.util.StringUtil;
import com.torsazo.wenwen.ui.ThirdPartyMapChooseActivity;
import com.torsazo.wenwen.ui.WenWenActvitity;
import com.torsazo.wenwen.ui.adapter.RouteListViewAdapter;
import com.torsazo.wenwen.ui.thirdmap.ThirdPartyMapException;
import com.torsazo.wenwen.ui.thirdmap.ThirdPartyMapManager;

import java.net.URISyntaxException;

public class RouteDetailActivity extends WenWenActvitity {
    private static final String TAG = "RouteDetailActivity";
    private ListView routeListView;
    private RouteDetailPlan routeDetailPlan;
    private TextView startEndTextView;
    private TextView timeDistanceTextView;
    private TextView taxiPriceTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Setup the listview
        routeListView = (ListView) findViewById(R.id.route_listview);
        // Header and footer are added before setAdapter, because older Android versions reject
        // addHeaderView once an adapter is set.
        View headerView = LayoutInflater.from(this).inflate(R.layout.detail_route_header, null);
        View footerView = LayoutInflater.from(this).inflate(R.layout.detail_route_footer, null);
        routeListView.addHeaderView(headerView);
        routeListView.addFooterView(footerView);

        startEndTextView = (TextView) findViewById(R.id.start_end_textview);
        timeDistanceTextView = (TextView) findViewById(R.id.time_distance_textview);
        taxiPriceTextView = (TextView) findViewById(R.id.taxi_price_textview);

        // Setup listview content
        String jsonString = getIntent().getStringExtra("route_detail_data");
        // Without the extra, an empty plan is used so the code below never dereferences a null
        // plan.
        if (jsonString != null) {
            routeDetailPlan = JSONUtil.objectFromJSONString(jsonString,
                    RouteDetailPlan.class);
        } else {
            routeDetailPlan = new RouteDetailPlan();
        }
        // String.valueOf turns a null field into the text "null". With start "A" and end "B" the
        // line reads "A-B"; time and distance are joined the same way with a slash.
        startEndTextView.setText(
                new StringBuilder(String.valueOf(routeDetailPlan.start)).append("-").append(routeDetailPlan.end).toString());
        timeDistanceTextView.setText(new StringBuilder(String.valueOf(routeDetailPlan.time)).append("/").append(
                routeDetailPlan.distance).toString());
        taxiPriceTextView.setText(routeDetailPlan.taxi);
        RouteListViewAdapter routeListViewAdapter = new RouteListViewAdapter(this, routeDetailPlan.routes);
        routeListView.setAdapter(routeListViewAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.route, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_map:
                onClickActionMap();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The map action only closes this screen; a subclass can override it to report a result first.
     */
    protected void onClickActionMap() {
        finish();
    }

    public void onClickNav(View view) {
        try {
            // Each point is a comma-separated pair: the first part is passed as the latitude and
            // the second as the longitude, so "39.9,116.4" gives 39.9 and 116.4. A null point or
            // one without a comma throws, which becomes the failure toast.
            String[] start = routeDetailPlan.start_point.split(",");
            String[] end = routeDetailPlan.end_point.split(",");
            launchToThirdPartyNavigateMap(routeDetailPlan.start_address, routeDetailPlan.end_address, start[0], start[1],
                    end[0], end[1], routeDetailPlan.nav_type, routeDetailPlan.start_city, routeDetailPlan.end_city);
        } catch (Exception e) {
            Toast.makeText(this, R.string.failed_to_jump_map, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The argument order here differs from both the caller and getThirdPartyMapNaviIntent, so
     * swapping two of them mixes up coordinates or addresses without any error. Failures while
     * building the intent are only logged. Any other exception, such as no activity handling the
     * intent, shows the failure toast.
     */
    private void startThirdPartyNavigateMap(String centerAddress, String latitude, String longitude, String endAddress,
                                            String packageName, Activity activity, String mode, String endLatitude, String endLngLatitude,
                                            String startCity, String endCity) {
        try {
            Intent navMapIntent = ThirdPartyMapManager.getThirdPartyMapNaviIntent(latitude, longitude, centerAddress,
                    endAddress, endLatitude, endLngLatitude, packageName, mode, startCity, endCity);
            activity.startActivity(navMapIntent);
        } catch (ThirdPartyMapException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        } catch (URISyntaxException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        } catch (Exception e) {
            Toast.makeText(this, R.string.failed_to_jump_map, Toast.LENGTH_SHORT).show();
        }
    }

    protected void launchToThirdPartyNavigateMap(String centerAddress, String endAddress, String latitude,
                                                 String longitude, String endLatitude, String endLngLatitude, String mode, String startCity, String endCity) {
        // With no map app installed a toast is shown, and with exactly one that app is used
        // directly. With more, the saved defaultPOIMap package is used only if it is still
        // installed; otherwise the chooser activity is started with every value as an extra.
        if (ThirdPartyMapManager.getInstallMaps().size() == 0) {
            Toast.makeText(this, R.string.failed_to_jump_map, Toast.LENGTH_SHORT).show();

        } else if (ThirdPartyMapManager.getInstallMaps().size() == 1) {
            startThirdPartyNavigateMap(centerAddress, latitude, longitude, endAddress,
                    (String) ThirdPartyMapManager.getInstallMaps().get(0), this, mode, endLatitude, endLngLatitude, startCity, endCity);
        } else {
            SharedPreferences sharedPreferences = this.getSharedPreferences("setting", MODE_PRIVATE);
            // An empty string means no default map has been saved.
            String defaultMapPackage = sharedPreferences.getString("defaultPOIMap", "");
            if (StringUtil.isNullOrEmpty(defaultMapPackage)
                    || !ThirdPartyMapManager.getInstallMaps().contains(defaultMapPackage)) {
                Intent intent = new Intent();
                intent.setClass(this, ThirdPartyMapChooseActivity.class);
                intent.putExtra("centerAddress", centerAddress);
                intent.putExtra("endAddress", endAddress);
                intent.putExtra("lat", latitude);
                intent.putExtra("lng", longitude);
                intent.putExtra("endLat", endLatitude);
                intent.putExtra("endLng", endLngLatitude);
                intent.putExtra("mode", mode);
                intent.putExtra("startCity", startCity);
                intent.putExtra("endCity", endCity);
                startActivity(intent);
            } else {
                startThirdPartyNavigateMap(centerAddress, latitude, longitude, endAddress, defaultMapPackage, this, mode,
                        endLatitude, endLngLatitude, startCity, endCity);
            }
        }
    }
}
