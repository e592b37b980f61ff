/*
 * Shows a route between two places on a Baidu map, built from a JSON response passed in the
 * "result" argument. onActivityCreated parses that response, binds views and sets up the map and
 * location overlay. It then starts a first search whose kind comes from entry 7 of the answer's
 * content list, and the walk, bus and drive buttons re-run the search for their own kind. All
 * results return through one MKSearchListener, which draws a route overlay or fills the bus-plan
 * list and builds the RouteDetailPlan that the title and detail text open in a detail activity.
 * While resumed, a handler loop and the orientation sensor keep the location arrow's heading
 * current, and onPause stops both.
 */
package com.torsazo.wenwen.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapTouchListener;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRoutePlan;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.torsazo.cmww2.R;
import com.torsazo.streaming.location.Location;
import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.util.StringUtil;
import com.torsazo.wenwen.core.entity.be.Answer;
import com.torsazo.wenwen.core.entity.be.BEResponse;
import com.torsazo.wenwen.core.entity.map.RouteDetailPlan;
import com.torsazo.wenwen.core.manager.BaiduLocationManager;
import com.torsazo.wenwen.core.manager.BaiduMapManager;
import com.torsazo.wenwen.core.manager.Callback;
import com.torsazo.wenwen.core.manager.CallbackResult;
import com.torsazo.wenwen.core.util.BaiduUtil;
import com.torsazo.wenwen.core.util.IntentUtil;
import com.torsazo.wenwen.core.util.JSONUtil;
import com.torsazo.wenwen.core.util.ViewUtil;

import java.util.List;

public class NavigationFragment extends Fragment {
    private static final String TAG = "NavigationFragment";

    /**
     * Kinds of search kept in searchType. They pick which button is highlighted after a failed
     * search and which detail path is opened. searchType starts at -1 and keeps that value only if
     * entry 7 matches none of the three modes.
     */
    private static final int RESULT_TYPE_WALKING = 0;
    private static final int RESULT_TYPE_TRANSIT = 1;
    private static final int RESULT_TYPE_DRIVING = 2;
    /**
     * Colour passed to ViewUtil.getColorfulString for the highlighted part of the summary texts.
     */
    private static final String TORSAZO_COLOR = "#4683ff";
    /**
     * Request code for the detail activity. A result code of RESULT_BUS_DETAIL_SHOW_BUS from it
     * makes onActivityResult draw the chosen bus plan on the map.
     */
    private static final int REQUEST_ROUTE_DETAIL = 99;
    private static final int RESULT_BUS_DETAIL_SHOW_BUS = 102;

    private Activity currentActivity;
    private TextView titleTextView;
    private TextView routeDetailTextView;
    private TextView eavOneTextView;
    private TextView eavTwoTextView;
    private ImageView walkImageView;
    private ImageView busImageView;
    private ImageView driveImageView;
    private TextView busRouteTextView;
    private LinearLayout gpsButton;
    private ProgressBar loadingBar;

    private MapView mapView;
    private PopupOverlay popupOverlay;
    private MyLocationOverlay myLocationOverlay;

    /**
     * The direct field of the response's first content entry. Its first body entry's content list
     * is read by index throughout: 2 and 3 are start and end names, 5 and 6 optional "lat,lng"
     * coordinates, 7 the travel mode, 10 and 11 the start and end cities, 17 the value kept as
     * taxiPrice and 18 the summary kind.
     */
    private Answer answer;
    private ListView busRouteplanListview;

    private BusRoutesAdapter adapter;
    private MKSearch mkSearch;

    /**
     * First route of the first plan from the last walking or driving result. It and both overlays
     * are set back to null at the start of every search.
     */
    private MKRoute route = null;
    private TransitOverlay transitOverlay = null;
    private RouteOverlay routeOverlay = null;

    /**
     * Last successful transit result, kept so that showBusPlane and onActivityResult can reuse it
     * after the plan list is hidden. A walking or driving search does not clear it.
     */
    private MKTransitRouteResult mkTransitRouteResult = null;
    private int searchType = -1;

    /**
     * Data sent as JSON to the detail activity. It is filled by a walking or driving result or by
     * a tap on a bus plan, and goToRouteDetailActivity does nothing while it is null.
     */
    private RouteDetailPlan routeDetailPlan = null;
    private Callback callback;
    /**
     * Read from entry 18 by the first search and compared in showEavString against "distance",
     * "duration" and "price".
     */
    private String eavType;
    private String taxiPrice;
    /**
     * Set by the GPS button, so the next markMyLocation hides the loading bar, zooms to 16 and
     * centres on the user. It is cleared after that single use.
     */
    private boolean isForceUpdate = false;

    /**
     * Last accepted heading from the orientation sensor, copied into the location data on every
     * redraw.
     */
    private float direction = 0;
    private SensorManager sensorManager;
    private Sensor sensor;
    private boolean isStopUpdateDirection = false;

    private Handler handler = new Handler();

    // Redraws the location marker every 500 ms until stopped in onPause
    private Runnable updateDirection = new Runnable() {

        @Override
        public void run() {

            markMyLocation();

            // The flag is checked after drawing, so the loop reposts itself every 500 ms only
            // while the flag is clear. onResume clears the flag and posts the first tick.
            if (!isStopUpdateDirection) {
                handler.postDelayed(updateDirection, 500);
            }
        }
    };

    private SensorEventListener sensorEventListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Changes under 10 degrees are ignored, and so are gaps over 350, which a small turn
            // across north produces. A move from 355 to 3 gives a gap of 352 and keeps 355. A move
            // from 90 to 120 gives a gap of 30 and is taken.
            float gap = Math.abs(event.values[0] - direction);

            if (gap >= 10 && gap <= 350) {
                direction = event.values[0];
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_navigation, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The argument must hold BEResponse JSON with at least one content entry. Every later read
        // of sourceData goes through the answer picked here.
        String resultString = getArguments().getString("result");
        answer = JSONUtil.objectFromJSONString(resultString, BEResponse.class).content.get(0).direct;
        currentActivity = getActivity();

        // Orientation sensor used for the arrow's heading. getDefaultSensor returns null when the
        // device has none.
        sensorManager = (SensorManager) currentActivity.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        // Order matters. initView binds the views and sets searchType, and initMap creates
        // mkSearch and the location overlay. Only after both can beginRouteSearch issue a search
        // whose results touch those fields.
        initView();
        initMap();
        beginRouteSearch();

        LogUtil.e(TAG, "View Created At " + System.currentTimeMillis());
    }

    /**
     * Runs a search of the kind of the tapped button v, called from the shared button listener
     * after it hid the bus list and summaries. It resets the route state, rebuilds start and end
     * from the answer, puts all three button images back to normal and highlights only v's.
     * Results arrive later in the MKSearchListener from initMap. It does not read entries 17 and
     * 18, so it relies on the first search having set eavType and taxiPrice.
     */
    private void beginRouteSearch(View v) {
        route = null;
        routeOverlay = null;
        transitOverlay = null;

        List<String> sourceData = answer.body.get(0).content;

        MKPlanNode start = new MKPlanNode();
        start.name = sourceData.get(2);
        // Without coordinates the start is searched by name only. With a value such as
        // "39.915,116.404", pt is set as well.
        if (StringUtil.notNullOrEmpty(sourceData.get(5))) {
            start.pt = parseGeoPointFromString(sourceData.get(5));
        }

        MKPlanNode end = new MKPlanNode();
        end.name = sourceData.get(3);
        if (StringUtil.notNullOrEmpty(sourceData.get(6))) {
            end.pt = parseGeoPointFromString(sourceData.get(6));
        }

        String startCity = sourceData.get(10);
        String endCity = sourceData.get(11);

        walkImageView.setImageResource(R.drawable.navi_walk);
        driveImageView.setImageResource(R.drawable.navi_drive);
        busImageView.setImageResource(R.drawable.navi_bus);
        routeDetailTextView.setVisibility(View.VISIBLE);

        // View does not override equals, so this compares identity and only the exact button
        // object selects a search.
        if (walkImageView.equals(v)) {
            mkSearch.walkingSearch(startCity, start, endCity, end);
            walkImageView.setImageResource(R.drawable.navi_walk_highlight);
        } else if (driveImageView.equals(v)) {
            mkSearch.drivingSearch(startCity, start, endCity, end);
            driveImageView.setImageResource(R.drawable.navi_drive_highlight);
        } else if (busImageView.equals(v)) {
            // A transit result fills the plan list instead of drawing a route, so the detail text
            // stays hidden until a plan is chosen. transitSearch takes only the start city.
            routeDetailTextView.setVisibility(View.GONE);
            mkSearch.transitSearch(startCity, start, end);
            busImageView.setImageResource(R.drawable.navi_bus_highlight);
        }
    }

    /**
     * First search, started from onActivityCreated with the kind named in entry 7 rather than by a
     * button. It also stores entries 18 and 17 in eavType and taxiPrice, which showEavString uses
     * for every later result. If entry 7 matches none of the three values, no search starts and
     * the loading bar shown here stays visible.
     */
    private void beginRouteSearch() {
        setLoadingBarvisibility(true);

        route = null;
        routeOverlay = null;
        transitOverlay = null;

        List<String> sourceData = answer.body.get(0).content;
        eavType = sourceData.get(18);
        taxiPrice = sourceData.get(17);

        // Names are entries 2 and 3, as in the button search and the title.
        MKPlanNode start = new MKPlanNode();
        start.name = sourceData.get(2);
        if (StringUtil.notNullOrEmpty(sourceData.get(5))) {
            start.pt = parseGeoPointFromString(sourceData.get(5));
        }

        MKPlanNode end = new MKPlanNode();
        end.name = sourceData.get(3);
        if (StringUtil.notNullOrEmpty(sourceData.get(6))) {
            end.pt = parseGeoPointFromString(sourceData.get(6));
        }

        String startCity = sourceData.get(10);
        String endCity = sourceData.get(11);

        String mode = sourceData.get(7);

        routeDetailTextView.setVisibility(View.VISIBLE);

        // These are the same three values initView uses to pick the highlighted button, so the
        // highlight and the search kind agree.
        if (mode.equals("步行")) {
            mkSearch.walkingSearch(startCity, start, endCity, end);
        } else if (mode.equals("驾车")) {
            mkSearch.drivingSearch(startCity, start, endCity, end);
        } else if (mode.equals("公交")) {
            routeDetailTextView.setVisibility(View.GONE);
            mkSearch.transitSearch(startCity, start, end);
        }
    }

    /**
     * Parses "lat,lng" in decimal degrees into a GeoPoint in micro-degrees. For example,
     * "39.915,116.404" gives (39915000, 116404000). The cast truncates toward zero. A string
     * without a comma or with a non-number throws.
     */
    private GeoPoint parseGeoPointFromString(String key) {
        String[] latLng = key.split(",");
        int lat = (int) (Double.parseDouble(latLng[0]) * 1e6);
        int lng = (int) (Double.parseDouble(latLng[1]) * 1e6);
        return new GeoPoint(lat, lng);
    }

    /**
     * Called through the Callback registered in initMap when the location manager reports a
     * location. It redraws the marker and then adds the same callback to the manager again.
     */
    public void locationChange(CallbackResult result) {
        LogUtil.i(TAG, "location change callback");
        markMyLocation();
        BaiduLocationManager.getInstance().addCallBack(callback);
    }

    /**
     * Redraws the location marker from the manager's last location and the current sensor heading.
     * It is called from initMap, the 500 ms loop and locationChange. It also handles a pending
     * GPS-button request.
     */
    private void markMyLocation() {

        myLocationOverlay.enableCompass();

        Location location =
                BaiduLocationManager.getInstance().getBaiduLastUpdateLocation();

        LocationData locationData = new LocationData();
        // The location holds degrees, while GeoPoint takes micro-degrees, hence the 1e6 scaling
        // when centring below. A latitude of 31.2 becomes 31200000.
        locationData.latitude = location.getGeoPoint().getLat();
        locationData.longitude = location.getGeoPoint().getLng();
        locationData.direction = direction;

        myLocationOverlay.setData(locationData);

        // Only a GPS-button request recentres the map. The regular redraw loop never moves it, so
        // the user's panning is kept.
        if (isForceUpdate) {
            setLoadingBarvisibility(false);

            isForceUpdate = false;

            mapView.getController().setZoom(16);
            mapView.getController().animateTo(
                    new GeoPoint((int) (locationData.latitude * 1e6),
                            (int) (locationData.longitude * 1e6)));
        }

        mapView.refresh();
    }

    /**
     * Sets up the map. It registers for location updates and configures the MapView at zoom 12
     * with traffic taken from the answer's map options. It then adds the arrow overlay and draws
     * it once, creates the popup overlay, and creates mkSearch, whose listener handles every route
     * result. The loading bar shown here is hidden by the next search result or by a forced
     * location update.
     */
    private void initMap() {
        setLoadingBarvisibility(true);

        // The callback invokes locationChange by name
        callback = new Callback(this, "locationChange");
        BaiduLocationManager.getInstance().addCallBack(callback);

        // Views are found through the activity. This works because onActivityCreated runs after
        // this fragment's view is in the activity's hierarchy.
        mapView = (MapView) currentActivity.findViewById(R.id.content_mapview);
        mapView.setBuiltInZoomControls(false);

        mapView.getController().setZoom(12);
        mapView.getController().enableClick(true);
        mapView.setTraffic(answer.header.map_option.enable_traffic);

        myLocationOverlay = new MyLocationOverlay(mapView);

        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.map_arrow);
        BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
        myLocationOverlay.setMarker(bd);

        mapView.getOverlays().add(myLocationOverlay);

        markMyLocation();

        createPaopao();

        // Only a long press does anything: it hides the popup if one exists.
        mapView.regMapTouchListner(new MKMapTouchListener() {

            @Override
            public void onMapLongClick(GeoPoint point) {
                if (popupOverlay != null) {
                    popupOverlay.hidePop();
                }

            }

            @Override
            public void onMapDoubleClick(GeoPoint point) {
            }

            @Override
            public void onMapClick(GeoPoint point) {
            }
        });

        mkSearch = new MKSearch();
        // init needs the shared BMapManager. Only the walking, transit and driving callbacks are
        // handled, and the rest are left empty.
        mkSearch.init(BaiduMapManager.getInstance().getBMapManager(), new MKSearchListener() {
            @Override
            public void onGetWalkingRouteResult(MKWalkingRouteResult walkingResult, int iError) {
                setLoadingBarvisibility(false);
                LogUtil.e(TAG, "baidu result error = " + iError);
                // A nonzero error code or a null result restores the highlight of the last kind
                // through goBackRoutePlane and shows a toast.
                if (iError == 0 && walkingResult != null) {
                    searchType = RESULT_TYPE_WALKING;

                    routeOverlay = new RouteOverlay(currentActivity, mapView);
                    routeOverlay.setData(walkingResult.getPlan(0).getRoute(0));

                    // Clearing removes any earlier route or transit overlay, including the
                    // location overlay. The location overlay is added again after the new route so
                    // the marker stays on the map.
                    mapView.getOverlays().clear();
                    mapView.getOverlays().add(routeOverlay);
                    mapView.getOverlays().add(myLocationOverlay);
                    mapView.refresh();

                    // zoomToSpan fits the route's extent, given in micro-degrees. The map is then
                    // centred on the midpoint between the result's start and end.
                    mapView.getController().zoomToSpan(routeOverlay.getLatSpanE6(), routeOverlay
                            .getLonSpanE6());
                    mapView.getController().animateTo(
                            getRouteCenterPoint(walkingResult.getStart().pt, walkingResult.getEnd().pt));

                    route = walkingResult.getPlan(0).getRoute(0);

                    List<String> sourceData = answer.body.get(0).content;
                    // Built from the route and the answer data, this is what the title or detail
                    // text later opens.
                    routeDetailPlan = BaiduUtil.getRouteDetailPlan(route, sourceData);

                    eavTwoTextView.setVisibility(View.VISIBLE);
                    eavOneTextView.setVisibility(View.VISIBLE);

                    // Distance and time of the first plan are formatted by BaiduUtil and shown
                    // according to eavType.
                    String distance = BaiduUtil.getDistance(walkingResult.getPlan(0).getDistance());
                    String minute = BaiduUtil.getTime(walkingResult.getPlan(0).getTime());
                    showEavString(minute, distance);

                } else {
                    goBackRoutePlane();
                    Toast.makeText(currentActivity, R.string.bmap_no_route, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onGetTransitRouteResult(MKTransitRouteResult transitResult, int iError) {
                setLoadingBarvisibility(false);
                LogUtil.e(TAG, "baidu result error =" + iError);
                if (iError == 0 && transitResult != null) {
                    // The result is kept for showBusPlane and onActivityResult. The transit
                    // overlay created here holds no plan yet; data is set only when a list item is
                    // tapped.
                    mkTransitRouteResult = transitResult;
                    searchType = RESULT_TYPE_TRANSIT;

                    transitOverlay = new TransitOverlay(currentActivity, mapView);

                    busRouteplanListview.setVisibility(View.VISIBLE);

                    adapter.setTransitRouteResult(transitResult);

                    eavTwoTextView.setVisibility(View.INVISIBLE);
                    eavOneTextView.setVisibility(View.VISIBLE);
                    // The summary shows only the plan count, for example 3 between the two fixed
                    // strings when getNumPlan returns 3. The second summary view is hidden.
                    eavOneTextView.setText(ViewUtil.getColorfulString(TORSAZO_COLOR, "共"
                            + transitResult.getNumPlan() + "个公交方案"));
                } else {
                    goBackRoutePlane();
                    Toast.makeText(currentActivity, R.string.bmap_no_route, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onGetDrivingRouteResult(MKDrivingRouteResult drivingResult, int iError) {
                setLoadingBarvisibility(false);
                LogUtil.e(TAG, "baidu result error =" + iError);
                if (iError == 0 && drivingResult != null) {
                    searchType = RESULT_TYPE_DRIVING;

                    // The driving branch checks mapView and its overlay list before drawing.
                    // Without a mapView nothing is drawn and no detail plan is built, although
                    // searchType is already set.
                    if (mapView != null) {

                        routeOverlay = new RouteOverlay(currentActivity, mapView);
                        routeOverlay.setData(drivingResult.getPlan(0).getRoute(0));

                        if (mapView.getOverlays() != null) {
                            mapView.getOverlays().clear();
                        }

                        mapView.getOverlays().add(routeOverlay);
                        mapView.getOverlays().add(myLocationOverlay);

                        mapView.refresh();

                        mapView.getController().zoomToSpan(routeOverlay.getLatSpanE6(), routeOverlay
                                .getLonSpanE6());
                        mapView.getController().animateTo(
                                getRouteCenterPoint(drivingResult.getStart().pt, drivingResult.getEnd().pt));

                        route = drivingResult.getPlan(0).getRoute(0);

                        eavTwoTextView.setVisibility(View.VISIBLE);
                        eavOneTextView.setVisibility(View.VISIBLE);

                        List<String> sourceData = answer.body.get(0).content;
                        routeDetailPlan = BaiduUtil.getRouteDetailPlan(route, sourceData);

                        String distance =
                                BaiduUtil.getDistance(drivingResult.getPlan(0).getDistance());
                        String minute = BaiduUtil.getTime(drivingResult.getPlan(0).getTime());
                        showEavString(minute, distance);
                    }
                } else {
                    goBackRoutePlane();
                    Toast.makeText(currentActivity, R.string.bmap_no_route, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onGetSuggestionResult(MKSuggestionResult res, int error) {
            }

            @Override
            public void onGetShareUrlResult(MKShareUrlResult result, int type, int error) {
            }

            @Override
            public void onGetPoiResult(MKPoiResult res, int type, int error) {
            }

            @Override
            public void onGetPoiDetailSearchResult(int type, int error) {
            }

            @Override
            public void onGetBusDetailResult(MKBusLineResult result, int iError) {
            }

            @Override
            public void onGetAddrResult(MKAddrInfo res, int error) {
            }
        });
    }

    /**
     * Shows the bus plan list again from the kept transit result, setting the same views as a
     * transit search does. This happens only when the list is hidden and a transit result exists,
     * and the method then returns true. Otherwise it changes nothing and returns false, so the
     * caller can tell whether anything was shown.
     */
    public boolean showBusPlane() {
        if (busRouteplanListview.getVisibility() != View.VISIBLE
                && mkTransitRouteResult != null) {
            searchType = RESULT_TYPE_TRANSIT;

            transitOverlay = new TransitOverlay(currentActivity, mapView);

            busRouteplanListview.setVisibility(View.VISIBLE);

            adapter.setTransitRouteResult(mkTransitRouteResult);

            eavTwoTextView.setVisibility(View.INVISIBLE);
            eavOneTextView.setVisibility(View.VISIBLE);
            eavOneTextView.setText(ViewUtil.getColorfulString(TORSAZO_COLOR, "共"
                    + mkTransitRouteResult.getNumPlan() + "个公交方案"));

            return true;
        }

        return false;
    }

    /**
     * Called when a search fails. It resets all three button images and highlights the one for
     * searchType, which still holds the last successful kind or the initial mode. It also shows
     * the summary views again. For transit, the detail text's visibility is left as it is.
     */
    private void goBackRoutePlane() {
        walkImageView.setImageResource(R.drawable.navi_walk);
        busImageView.setImageResource(R.drawable.navi_bus);
        driveImageView.setImageResource(R.drawable.navi_drive);

        switch (searchType) {
            case RESULT_TYPE_WALKING:
                eavOneTextView.setVisibility(View.VISIBLE);
                eavTwoTextView.setVisibility(View.VISIBLE);
                routeDetailTextView.setVisibility(View.VISIBLE);
                walkImageView.setImageResource(R.drawable.navi_walk_highlight);
                break;
            case RESULT_TYPE_TRANSIT:
                eavOneTextView.setVisibility(View.VISIBLE);
                eavTwoTextView.setVisibility(View.VISIBLE);
                busImageView.setImageResource(R.drawable.navi_bus_highlight);
                break;
            case RESULT_TYPE_DRIVING:
                eavOneTextView.setVisibility(View.VISIBLE);
                eavTwoTextView.setVisibility(View.VISIBLE);
                routeDetailTextView.setVisibility(View.VISIBLE);
                driveImageView.setImageResource(R.drawable.navi_drive_highlight);
                break;
            default:
                break;
        }
    }

    /**
     * Averages each coordinate in micro-degrees. For example, latitudes 39900000 and 40100000 give
     * 40000000. Even two longitudes of 180000000 sum to 360000000, well inside int range.
     */
    private GeoPoint getRouteCenterPoint(GeoPoint start, GeoPoint end) {
        int lat = (start.getLatitudeE6() + end.getLatitudeE6()) / 2;
        int lon = (start.getLongitudeE6() + end.getLongitudeE6()) / 2;
        return new GeoPoint(lat, lon);
    }

    /**
     * Fills the two summary views from the formatted time and distance plus taxiPrice. eavType
     * selects which value is passed to getColorfulString for highlighting: distance, minute or
     * taxiPrice. Any other kind shows plain text. If either formatted string is null or empty,
     * both views are cleared. eavType must be non-null, since equals is called on it.
     */
    private void showEavString(String minute, String distance) {
        if (StringUtil.notNullOrEmpty(minute) && StringUtil.notNullOrEmpty(distance)) {
            if (eavType.equals("distance")) {
                eavOneTextView.setText(ViewUtil.getColorfulString(TORSAZO_COLOR,
                        distance, minute + "/", ""));
                eavTwoTextView.setText(taxiPrice);
            } else if (eavType.equals("duration")) {
                eavOneTextView.setText(ViewUtil.getColorfulString(TORSAZO_COLOR, minute, "",
                        "/" + distance));
                eavTwoTextView.setText(taxiPrice);
            } else if (eavType.equals("price")) {
                eavOneTextView.setText(minute + "/" + distance);
                eavTwoTextView.setText(ViewUtil.getColorfulString(TORSAZO_COLOR, taxiPrice));
            } else {
                eavOneTextView.setText(minute + "/" + distance);
                eavTwoTextView.setText(taxiPrice);
            }

        } else {
            eavOneTextView.setText("");
            eavTwoTextView.setText("");
        }
    }

    @Override
    public void onResume() {
        // The map is resumed first. Location listening, the sensor and the redraw loop start on
        // every resume and are stopped again in onPause.
        mapView.onResume();
        super.onResume();

        BaiduLocationManager.getInstance().startToListenLocation();
        // SENSOR_DELAY_GAME delivers headings often enough for the 500 ms redraw to pick up turns
        // quickly.
        sensorManager.registerListener(sensorEventListener, sensor,
                SensorManager.SENSOR_DELAY_GAME);
        isStopUpdateDirection = false;
        handler.post(updateDirection);
    }

    @Override
    public void onPause() {
        mapView.onPause();
        // Removes the location callback and stops listening and the sensor, so nothing updates the
        // marker while the fragment is paused.
        BaiduLocationManager.getInstance().removeCallBack(callback);
        BaiduLocationManager.getInstance().stopToListenLocation();
        sensorManager.unregisterListener(sensorEventListener);
        // The redraw loop stops here: a tick already posted is removed and does not run.
        isStopUpdateDirection = true;
        handler.removeCallbacks(updateDirection);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Releases the map. The map must not be used after this.
        mapView.destroy();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Map state travels in the fragment's bundle and is handed back in onViewStateRestored.
        // That bundle is null when there is no saved state.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        mapView.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Creates the popup overlay used by the map. Its taps are only logged, and initMap's
     * long-press handler hides it.
     */
    private void createPaopao() {
        PopupClickListener popListener = new PopupClickListener() {
            @Override
            public void onClickedPopup(int index) {
                Log.v("click", "clickapoapo");
            }
        };
        popupOverlay = new PopupOverlay(mapView, popListener);
    }

    /**
     * Binds the views from the activity and wires the listeners. It sets the title from entries 2
     * and 3, and the initial highlight and searchType from entry 7. It must run before initMap and
     * the first search, which use these fields.
     */
    private void initView() {
        titleTextView = (TextView) currentActivity.findViewById(R.id.title_textview);
        routeDetailTextView = (TextView) currentActivity.findViewById(R.id.route_detail_textview);
        eavOneTextView = (TextView) currentActivity.findViewById(R.id.eav_one_textview);
        eavTwoTextView = (TextView) currentActivity.findViewById(R.id.eav_two_textview);
        walkImageView = (ImageView) currentActivity.findViewById(R.id.walk_button);
        busImageView = (ImageView) currentActivity.findViewById(R.id.bus_button);
        driveImageView = (ImageView) currentActivity.findViewById(R.id.drive_button);
        busRouteTextView = (TextView) currentActivity.findViewById(R.id.bus_route_textview);
        gpsButton = (LinearLayout) currentActivity.findViewById(R.id.gps_button);

        currentActivity.findViewById(R.id.title_container).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The detail screen opens from the title only while the detail text is
                        // visible, so not while a transit search waits for a plan to be chosen.
                        if (routeDetailTextView.getVisibility() == View.VISIBLE) {
                            goToRouteDetailActivity();
                        }
                    }
                }
        );

        gpsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Requests a fresh location with the same callback and sets isForceUpdate, so the
                // next markMyLocation hides the loading bar and recentres at zoom 16.
                setLoadingBarvisibility(true);
                BaiduLocationManager.getInstance().startLocationUpdate(callback);
                isForceUpdate = true;
            }
        });

        loadingBar = (ProgressBar) currentActivity.findViewById(R.id.loading_bar);

        busRouteplanListview = (ListView) currentActivity.findViewById(
                R.id.bus_routeplan_listview);

        View footerView = LayoutInflater.from(currentActivity).inflate(
                R.layout.bus_plan_list_footer, null);
        // The footer is added before setAdapter because older ListView versions reject
        // addFooterView after an adapter is set.
        busRouteplanListview.addFooterView(footerView);

        adapter = new BusRoutesAdapter();
        busRouteplanListview.setAdapter(adapter);

        busRouteplanListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer counts as a list position. With 3 plans, positions 0 to 2 are plans
                // and 3 is the footer, so any position at or beyond getCount is ignored.
                if (position >= adapter.getCount()) {
                    return;
                }
                List<String> sourceData = answer.body.get(0).content;

                // The overlay is filled for the tapped plan here, so that onActivityResult can
                // draw it if the detail screen returns RESULT_BUS_DETAIL_SHOW_BUS. plan_index
                // records which plan that was.
                transitOverlay = new TransitOverlay(currentActivity, mapView);
                transitOverlay.setData(mkTransitRouteResult.getPlan(position));

                routeDetailPlan = BaiduUtil.getRouteDetailPlan(
                        adapter.transitRouteResult.getPlan(position), transitOverlay, sourceData, position);
                routeDetailPlan.plan_index = position;
                goToRouteDetailActivity();
            }
        });

        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Before a button search, the loading bar is shown and the bus list, both
                // summaries and the chosen-bus text are hidden. This keeps the previous result off
                // screen while the search runs.
                setLoadingBarvisibility(true);

                busRouteplanListview.setVisibility(View.GONE);
                eavOneTextView.setVisibility(View.INVISIBLE);
                eavTwoTextView.setVisibility(View.INVISIBLE);
                busRouteTextView.setVisibility(View.GONE);
                beginRouteSearch(v);
            }
        };

        walkImageView.setOnClickListener(onClickListener);
        busImageView.setOnClickListener(onClickListener);
        driveImageView.setOnClickListener(onClickListener);

        List<String> sourceData = answer.body.get(0).content;

        titleTextView.setText(sourceData.get(2) + " - " + sourceData.get(3));
        String mode = sourceData.get(7);
        // searchType is set here, before any search, so a failed first search makes
        // goBackRoutePlane highlight the requested kind again.
        if (mode.equals("步行")) {
            searchType = RESULT_TYPE_WALKING;
            walkImageView.setImageResource(R.drawable.navi_walk_highlight);
        } else if (mode.equals("驾车")) {
            searchType = RESULT_TYPE_DRIVING;
            driveImageView.setImageResource(R.drawable.navi_drive_highlight);
        } else if (mode.equals("公交")) {
            searchType = RESULT_TYPE_TRANSIT;
            busImageView.setImageResource(R.drawable.navi_bus_highlight);
        }

        routeDetailTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToRouteDetailActivity();
            }
        });
    }

    /**
     * Opens the detail screen for routeDetailPlan through a custom-scheme URI whose path names the
     * searchType kind. The plan goes as JSON in the "route_detail_data" extra, and the answer
     * returns to onActivityResult under REQUEST_ROUTE_DETAIL. The method does nothing until a plan
     * has been built.
     */
    private void goToRouteDetailActivity() {
        if (routeDetailPlan != null) {
            String uri = "torsazo://chumenwenwen/route";
            switch (searchType) {
                case RESULT_TYPE_WALKING:
                    uri = uri + "/walking/detail";
                    break;
                case RESULT_TYPE_TRANSIT:
                    uri = uri + "/transit/detail";
                    break;
                case RESULT_TYPE_DRIVING:
                    uri = uri + "/driving/detail";
                    break;
                default:
                    uri = uri + "/drving/detail";
                    break;
            }

            Intent intent = IntentUtil.createDefault(uri);
            intent.putExtra("route_detail_data", JSONUtil.toJSONString(routeDetailPlan));
            startActivityForResult(intent, REQUEST_ROUTE_DETAIL);
        }
    }

    /**
     * List adapter over one MKTransitRouteResult, with one row per plan showing the plan's
     * content, time, distance and walking distance. It starts with a newly constructed result
     * rather than null. setTransitRouteResult swaps in a search result and refreshes the list.
     */
    private class BusRoutesAdapter extends BaseAdapter {
        private class ViewHolder {
            private TextView titleTextView;
            private TextView timeTextView;
            private TextView distanceTextView;
            private TextView walkTextView;
        }

        public MKTransitRouteResult transitRouteResult = new MKTransitRouteResult();

        public void setTransitRouteResult(MKTransitRouteResult result) {
            this.transitRouteResult = result;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return transitRouteResult.getNumPlan();
        }

        @Override
        public Object getItem(int position) {
            return transitRouteResult.getPlan(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;

            // A fresh row is inflated only when none is recycled. Its text views are looked up
            // once and stored in the tag for reuse.
            if (view == null) {
                view = currentActivity.getLayoutInflater().inflate(R.layout.bus_routeplan_item, null);

                holder = new ViewHolder();
                holder.titleTextView = (TextView) view.findViewById(R.id.title_textview);
                holder.timeTextView = (TextView) view.findViewById(R.id.time_textview);
                holder.distanceTextView = (TextView) view.findViewById(R.id.distance_textview);
                holder.walkTextView = (TextView) view.findViewById(R.id.walk_textview);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            MKTransitRoutePlan routePlan = transitRouteResult.getPlan(position);

            String title = routePlan.getContent();
            // Underscores in the plan content become arrows, so "A_B" shows as "A→B".
            if (title.contains("_")) {
                title = title.replace("_", "→");
            }

            holder.titleTextView.setText(title);
            holder.timeTextView.setText(BaiduUtil.getTime(routePlan.getTime()));
            holder.distanceTextView.setText(BaiduUtil.getDistance(routePlan.getDistance()));
            holder.walkTextView.setText(BaiduUtil.getWalkingDistance(routePlan));

            return view;
        }
    }

    /**
     * Shows or hides the loading bar through ViewUtil. It is shown when a search or location
     * request starts and hidden when a result arrives.
     */
    private void setLoadingBarvisibility(boolean isV) {
        ViewUtil.setViewVisibility(loadingBar, isV);
    }

    /**
     * Handles the detail screen's answer. Only RESULT_BUS_DETAIL_SHOW_BUS does anything, and only
     * when a transit result exists. It then draws transitOverlay, fits and centres the map on the
     * whole result's start and end, shows the chosen plan's time and distance, hides the plan list
     * and shows the plan's text with arrows. super is called in every case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ROUTE_DETAIL) {
            switch (resultCode) {
                case RESULT_BUS_DETAIL_SHOW_BUS:
                    if (mkTransitRouteResult != null) {
                        mapView.getOverlays().clear();
                        // transitOverlay and routeDetailPlan.plan_index both come from the list
                        // tap that opened the detail screen, so they refer to the same plan.
                        mapView.getOverlays().add(transitOverlay);
                        mapView.getOverlays().add(myLocationOverlay);
                        mapView.refresh();

                        mapView.getController().zoomToSpan(transitOverlay.getLatSpanE6(), transitOverlay
                                .getLonSpanE6());
                        mapView.getController().animateTo(
                                getRouteCenterPoint(mkTransitRouteResult.getStart().pt,
                                        mkTransitRouteResult.getEnd().pt));

                        mapView.refresh();

                        String distance = BaiduUtil.getDistance(mkTransitRouteResult
                                .getPlan(routeDetailPlan.plan_index).getDistance());
                        String minute = BaiduUtil.getTime(mkTransitRouteResult
                                .getPlan(routeDetailPlan.plan_index).getTime());

                        eavOneTextView.setVisibility(View.VISIBLE);
                        eavTwoTextView.setVisibility(View.VISIBLE);
                        showEavString(minute, distance);

                        busRouteplanListview.setVisibility(View.GONE);

                        busRouteTextView.setVisibility(View.VISIBLE);

                        String text = mkTransitRouteResult
                                .getPlan(routeDetailPlan.plan_index)
                                .getContent();
                        if (text.contains("_")) {
                            text = text.replace("_", "→");
                        }

                        busRouteTextView.setText(text);
                        routeDetailTextView.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

}
