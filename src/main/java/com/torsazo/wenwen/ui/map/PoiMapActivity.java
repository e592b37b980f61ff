/*
 * Shows points of interest, passed in as JSON, as markers on an AMap map, plus a marker at the
 * device's last known location. onCreate parses the list and registers the click and info-window
 * listeners, then waits for the map-loaded callback before it runs initMarkers. Each POI marker
 * stores its whole PoiGeoPoint as JSON in its snippet, and the info-window adapter and click
 * listener parse that snippet back, so the snippet is the only link between a marker and its data.
 * A cover layout hides the map until the camera has been moved onto the points.
 */
package com.torsazo.wenwen.ui.map;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.torsazo.cmww2.R;
import com.torsazo.streaming.location.GeoPoint;
import com.torsazo.streaming.location.Location;
import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.entity.PoiGeoPoint;
import com.torsazo.wenwen.core.entity.PoiPointList;
import com.torsazo.wenwen.core.manager.BaiduLocationManager;
import com.torsazo.wenwen.core.util.GeoUtil;
import com.torsazo.wenwen.core.util.IntentUtil;
import com.torsazo.wenwen.core.util.JSONUtil;
import com.torsazo.wenwen.core.util.StringUtil;
import com.torsazo.wenwen.core.util.ViewUtil;
import com.torsazo.wenwen.ui.WenWenActvitity;
import com.umeng.analytics.MobclickAgent;

public class PoiMapActivity extends WenWenActvitity {
	private final static String TAG = "PoiMapFragment";
	/**
	 * Intent extra key; its value must be a JSON string that parses into a PoiPointList.
	 */
	public static final String POI_LIST = "poi_list";

	private MapView mapView;
	private AMap amap;
	private static final int DEFAULT_ZOOM = 15;
	/**
	 * Re-parses the tapped marker's snippet each time. Only a non-empty link_url starts the
	 * normal_web URI activity, with the link passed as the webUrl extra; otherwise the tap does
	 * nothing.
	 */
	private AMap.OnInfoWindowClickListener onInfoWindowClickListener = new AMap.OnInfoWindowClickListener() {
		@Override
		public void onInfoWindowClick(Marker marker) {
			PoiGeoPoint poiGeoPoint = JSONUtil.objectFromJSONString(
					marker.getSnippet(), PoiGeoPoint.class);
			if (StringUtil.notNullOrEmpty(poiGeoPoint.link_url)) {
				Intent intent = IntentUtil
						.createDefault("torsazo://chumenwenwen/normal_web");
				intent.putExtra("webUrl", poiGeoPoint.link_url);
				startActivity(intent);
			}
		}
	};
	/**
	 * Returning true consumes the tap, so the map's default marker handling is skipped. This
	 * listener shows the info window itself and then pans over one second to the marker, keeping
	 * the current zoom.
	 */
	private AMap.OnMarkerClickListener onMarkerClickListener = new AMap.OnMarkerClickListener() {
		@Override
		public boolean onMarkerClick(Marker marker) {
			marker.showInfoWindow();
			amap.animateCamera(
					CameraUpdateFactory.newLatLngZoom(marker.getPosition(),
							amap.getCameraPosition().zoom), 1000, null);
			return true;
		}
	};
	/**
	 * Both callbacks build the same popup from the snippet. They return null for the own-location
	 * marker, whose snippet is never set, so no parse is tried for it.
	 */
	private AMap.InfoWindowAdapter infoWindowAdapter = new AMap.InfoWindowAdapter() {

		@Override
		public View getInfoWindow(Marker marker) {
			if (marker.equals(myLocationMarker))
				return null;
			PoiGeoPoint poiGeoPoint = JSONUtil.objectFromJSONString(
					marker.getSnippet(), PoiGeoPoint.class);
			View infoWindow = getView(poiGeoPoint);

			return infoWindow;
		}

		@Override
		public View getInfoContents(Marker marker) {
			if (marker.equals(myLocationMarker))
				return null;
			PoiGeoPoint poiGeoPoint = JSONUtil.objectFromJSONString(
					marker.getSnippet(), PoiGeoPoint.class);
			View infoContents = getView(poiGeoPoint);

			return infoContents;
		}
	};
	/**
	 * Set in initMarkers and compared with equals in the adapter to tell the own-location marker
	 * apart from POI markers.
	 */
	private Marker myLocationMarker;
	private RelativeLayout relativeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poi_map);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Final so the map-loaded callback below can use the list parsed here.
		final String poiListContent = getIntent().getStringExtra(POI_LIST);
		LogUtil.d(TAG, poiListContent);
		final PoiPointList pointList = JSONUtil.objectFromJSONString(
				poiListContent, PoiPointList.class);
		relativeLayout = (RelativeLayout) findViewById(R.id.cover);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		amap = mapView.getMap();
		// When amap is null, no listeners are set and initMarkers never runs, so the cover stays
		// over the map.
		if (amap != null) {
			amap.setOnMarkerClickListener(onMarkerClickListener);
			amap.setInfoWindowAdapter(infoWindowAdapter);
			amap.setOnInfoWindowClickListener(onInfoWindowClickListener);
			amap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
				@Override
				public void onMapLoaded() {
					initMarkers(pointList);
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The MapView must receive its activity's lifecycle calls. The analytics page timing
		// started in onResume ends here.
		if (mapView != null) mapView.onPause();
		MobclickAgent.onPageEnd(PoiMapActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mapView != null) mapView.onResume();
		MobclickAgent.onPageStart(PoiMapActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mapView != null) mapView.onDestroy();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (mapView != null) {
			mapView.onLowMemory();
		}
	}

	/**
	 * Adds one marker per POI and picks the camera move by list size. Two or more points are
	 * framed together, and a single point is centred at DEFAULT_ZOOM. An empty list adds no POI
	 * marker and leaves the cover showing. Any type other than exactly "GCJ", including null, is
	 * treated as Baidu coordinates and converted to GCJ first. The own-location marker is added
	 * last in every case.
	 */
	public void initMarkers(PoiPointList pointList) {
		if (pointList.points.size() >= 2) {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (PoiGeoPoint poiGeoPoint : pointList.points) {
				GeoPoint geoPoint = GeoPoint.parseFromDouble(poiGeoPoint.lat,
						poiGeoPoint.lng);
				if (!"GCJ".equals(poiGeoPoint.type))
					geoPoint = GeoUtil.convertBaiduToGCJ(geoPoint);
				LatLng latLng = new LatLng(geoPoint.getLat(), geoPoint.getLng());
				builder = builder.include(latLng);
				addMarker(latLng, poiGeoPoint);
			}
			LatLngBounds latLngBounds = builder.build();
			// The bounds are padded by 20 pixels. The cover is hidden only when the animation
			// finishes, not when it is cancelled.
			amap.animateCamera(
					CameraUpdateFactory.newLatLngBounds(latLngBounds, 20),
					new AMap.CancelableCallback() {
						@Override
						public void onFinish() {
							relativeLayout.setVisibility(View.GONE);
						}

						@Override
						public void onCancel() {
						}
					});
		} else if (pointList.points.size() == 1) {
			PoiGeoPoint poiGeoPoint = pointList.points.get(0);

			GeoPoint geoPoint = GeoPoint.parseFromDouble(poiGeoPoint.lat,
					poiGeoPoint.lng);
			if (!"GCJ".equals(poiGeoPoint.type))
				geoPoint = GeoUtil.convertBaiduToGCJ(geoPoint);
			LatLng latLng = new LatLng(geoPoint.getLat(), geoPoint.getLng());

			addMarker(latLng, poiGeoPoint);
			// A single point is centred directly, and the cover is hidden at once without waiting
			// for the animation.
			animateMove(latLng);
			relativeLayout.setVisibility(View.GONE);
		}

		// The last known location is plotted as-is, without the Baidu-to-GCJ conversion applied to
		// the POIs.
		Location location = BaiduLocationManager.getInstance()
				.getLastUpdateLocation();
		LatLng latLng = new LatLng(location.getGeoPoint().getLat(), location
				.getGeoPoint().getLng());

		myLocationMarker = amap.addMarker(new MarkerOptions().position(latLng)
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.my_location_indicator)));

	}

	/**
	 * One-second animation to the target at DEFAULT_ZOOM, with north up (bearing 0).
	 */
	private void animateMove(LatLng latLng) {
		amap.animateCamera(CameraUpdateFactory
				.newCameraPosition(new CameraPosition.Builder().target(latLng)
						.zoom(DEFAULT_ZOOM).bearing(0).build()), 1000, null);
	}

	/**
	 * The snippet holds the POI as JSON so the click and info-window handlers can rebuild it from
	 * the marker alone.
	 */
	private void addMarker(LatLng latLng, PoiGeoPoint poiGeoPoint) {
		amap.addMarker(new MarkerOptions().position(latLng)
				.snippet(JSONUtil.toJSONString(poiGeoPoint))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.where)));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.poi_map_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case android.R.id.home:
				onBackPressed();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Inflates a fresh popup on each call. An empty rating string hides the rating image; any
	 * other value is mapped to a drawable by ViewUtil.getRatingPicRes.
	 */
	public View getView(PoiGeoPoint poiGeoPoint) {
		View view = getLayoutInflater().inflate(R.layout.map_pop_view, null);
		TextView titleTextView = (TextView) view.findViewById(R.id.title);
		ImageView ratingImageView = (ImageView) view.findViewById(R.id.rating);
		TextView fieldTextView = (TextView) view.findViewById(R.id.field);
		titleTextView.setText(poiGeoPoint.title);
		if (poiGeoPoint.rating.equals("")) ratingImageView
				.setVisibility(View.GONE);
		else ratingImageView.setImageResource(ViewUtil
				.getRatingPicRes(poiGeoPoint.rating));
		fieldTextView.setText(poiGeoPoint.field);

		return view;
	}

	/**
	 * Measuring with UNSPECIFIED lets the view take its natural size, and layout applies that size
	 * at the origin so the drawing cache has real dimensions. The bitmap returned is the view's
	 * own cache.
	 */
	public Bitmap getViewBitmap(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();

		Bitmap bitmap = view.getDrawingCache();

		return bitmap;
	}
}
