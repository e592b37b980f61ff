/*
 * Displays a transit route plan from the route_detail_data JSON extra: line, total time, distance,
 * walking distance and taxi price above a list of route steps. It can also pass the plan's end
 * points to an external map app. Navigation runs through the same chain as in RouteDetailActivity,
 * where onClickNav splits the points, launchToThirdPartyNavigateMap chooses an installed app and
 * startThirdPartyNavigateMap starts its intent. The map action here also returns result code 102
 * before closing.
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

public class TransitRouteDetailActivity extends WenWenActvitity {
	private static final String TAG = "TransitRouteDetailActivity";
	private ListView routeListView;
	private RouteDetailPlan routeDetailPlan;
	private TextView busLineTextView;
	private TextView totalTimeTextView;
	private TextView totalDistanceTextView;
	private TextView walkingDistanceTextView;
	private TextView taxiPriceTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transit_route_detail);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Setup the listview
		routeListView = (ListView) findViewById(R.id.route_listview);
		// Header and footer are added before setAdapter, which older Android versions require.
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.detail_route_header, null);
		View footerView = LayoutInflater.from(this).inflate(
				R.layout.detail_route_footer, null);
		routeListView.addHeaderView(headerView);
		routeListView.addFooterView(footerView);

		busLineTextView = (TextView) findViewById(R.id.bus_line_textview);
		totalTimeTextView = (TextView) findViewById(R.id.total_time_textview);
		totalDistanceTextView = (TextView) findViewById(R.id.total_distance_textview);
		walkingDistanceTextView = (TextView) findViewById(R.id.walking_distance_textview);
		taxiPriceTextView = (TextView) findViewById(R.id.taxi_price_textview);

		// Setup listview content
		String jsonString = getIntent().getStringExtra(
				"route_detail_data");
		// A missing extra yields an empty plan. Its fields go straight to setText, and TextView
		// shows null text as empty.
		if (jsonString != null) routeDetailPlan = JSONUtil.objectFromJSONString(
				jsonString, RouteDetailPlan.class);
		else routeDetailPlan = new RouteDetailPlan();
		busLineTextView.setText(routeDetailPlan.line);

		totalTimeTextView.setText(routeDetailPlan.time);
		totalDistanceTextView.setText(routeDetailPlan.distance);
		walkingDistanceTextView.setText(routeDetailPlan.walking_distance);
		taxiPriceTextView.setText(routeDetailPlan.taxi);
		RouteListViewAdapter routeListViewAdapter = new RouteListViewAdapter(
				this, routeDetailPlan.routes);
		routeListView.setAdapter(routeListViewAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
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
	 * Result 102 lets the caller tell a map request apart from back or up, which finish with the
	 * default cancelled result.
	 */
	protected void onClickActionMap() {
		setResult(102);
		finish();
	}

	public void onClickNav(View view) {
		try {
			// Each point is "first,second", and the first part is passed as the latitude. A null
			// point or a missing comma throws and shows the failure toast.
			String[] start = routeDetailPlan.start_point.split(",");
			String[] end = routeDetailPlan.end_point.split(",");
			launchToThirdPartyNavigateMap(routeDetailPlan.start_address,
					routeDetailPlan.end_address, start[0], start[1], end[0],
					end[1], routeDetailPlan.nav_type, routeDetailPlan.start_city,
					routeDetailPlan.end_city);
		} catch (Exception e) {
			Toast.makeText(this, R.string.failed_to_jump_map, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The argument order differs from both the caller and getThirdPartyMapNaviIntent.
	 * Intent-building failures are only logged, and any other exception, such as no activity for
	 * the intent, shows a toast.
	 */
	private void startThirdPartyNavigateMap(String centerAddress,
			String latitude, String longitude, String endAddress,
			String packageName, Activity activity, String mode,
			String endLatitude, String endLngLatitude, String startCity,
			String endCity) {
		try {
			Intent navMapIntent = ThirdPartyMapManager
					.getThirdPartyMapNaviIntent(latitude, longitude,
							centerAddress, endAddress, endLatitude,
							endLngLatitude, packageName, mode, startCity,
							endCity);
			activity.startActivity(navMapIntent);
		} catch (ThirdPartyMapException e) {
			LogUtil.e(TAG, e.getMessage(), e);
		} catch (URISyntaxException e) {
			LogUtil.e(TAG, e.getMessage(), e);
		} catch (Exception e) {
			Toast.makeText(this, R.string.failed_to_jump_map, Toast.LENGTH_SHORT).show();
		}
	}

	protected void launchToThirdPartyNavigateMap(String centerAddress,
			String endAddress, String latitude, String longitude,
			String endLatitude, String endLngLatitude, String mode,
			String startCity, String endCity) {
		// With no map app installed a toast is shown, and with exactly one that app is used
		// directly. With more, the saved defaultPOIMap package is used only while it is still
		// installed; otherwise the chooser gets all values as extras.
		if (ThirdPartyMapManager.getInstallMaps().size() == 0) {
			Toast.makeText(this, R.string.failed_to_jump_map, Toast.LENGTH_SHORT).show();
		} else if (ThirdPartyMapManager.getInstallMaps().size() == 1) {
			startThirdPartyNavigateMap(centerAddress, latitude, longitude,
					endAddress, (String) ThirdPartyMapManager.getInstallMaps().get(0),
					this, mode, endLatitude, endLngLatitude, startCity, endCity);
		} else {
			SharedPreferences sharedPreferences = this.getSharedPreferences(
					"setting", MODE_PRIVATE);
			// An empty string means no default has been saved.
			String defaultMapPackage = sharedPreferences.getString(
					"defaultPOIMap", "");
			if (StringUtil.isNullOrEmpty(defaultMapPackage)
					|| !ThirdPartyMapManager.getInstallMaps().contains(
							defaultMapPackage)) {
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
				startThirdPartyNavigateMap(centerAddress, latitude, longitude,
						endAddress, defaultMapPackage, this, mode,
						endLatitude, endLngLatitude, startCity, endCity);
			}
		}
	}
}
