/*
 * Shows each answer row as a start, end and description with an embedded map that draws a route
 * between two coordinates and is then replaced by a still screenshot of that map. getView binds
 * the row's texts and calls initMapView, which waits for the map to load and then starts a route
 * search through TaskManager. getRoute computes the route, and onGetRouteDone frames it, draws it
 * and captures the map image, or shows the first item's image if the search did not succeed. The
 * aMap, mapSnapShotImageView and mapView fields are shared by all rows, so each row's callback
 * reloads them before onGetRouteDone reads them. Tapping a row opens external navigation with that
 * row's addresses, coordinates, mode and cities.
 */
package com.torsazo.wenwen.ui.adapter;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.search.core.LatLonPoint;
import com.amap.api.search.route.Route;
import com.torsazo.cmww2.R;
import com.torsazo.streaming.location.GeoPoint;
import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.util.StringUtil;
import com.torsazo.wenwen.core.entity.ImageViewInfo;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.manager.Callback;
import com.torsazo.wenwen.core.manager.CallbackResult;
import com.torsazo.wenwen.core.manager.ImageManager;
import com.torsazo.wenwen.core.manager.TaskManager;
import com.torsazo.wenwen.core.util.GeoUtil;
import com.torsazo.wenwen.core.util.ViewUtil;
import com.torsazo.wenwen.ui.map.RouteOverlay;

import java.util.List;

/**
 * Relies on answer, currentActivity, showAsCard and the mapView field it inherits; each row is
 * inflated from answer_item_maptwo.
 */
public class MapTwoAnswerAdapter extends BaseAnswerAdapter {

    private static final String TAG = "MapTwoAnswerAdapter";

    public static final String TYPE = "map_two";

    /**
     * Shared by every row and reassigned on each bind; each row's route callback sets it back to
     * that row's map.
     */
    private AMap aMap;

    /**
     * Reassigned on each bind; each row's route callback sets it back to that row's image view.
     */
    private ImageView mapSnapShotImageView ;

    /**
     * Copied from the answer header's map option on every getView, then applied to the row's map
     * in initMapView.
     */
    private boolean enableTraffic = false;

    /**
     * First body entry, captured when a row view is first inflated; its img_url is the fallback
     * picture when a route search does not succeed.
     */
    private AnswerItem firstItem;
    /**
     * Loading indicator of the row at position 0; onGetRouteDone hides this one view whichever
     * row's route finished.
     */
    private View loadingView;


    public MapTwoAnswerAdapter() {
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    protected void onClickItem(AdapterView<?> parent, View view, int position,
                               long id) {

        // Row content is positional: indices 2 and 3 are the start and end addresses, 5 and 6 are
        // "lat,lng" pairs, 7 is the travel mode, and 10 and 11 are the start and end cities, so
        // the list needs at least twelve entries here.
        List<String> contents = answer.body.get(position).content;

        String centerAddress = contents.get(2);
        String endAddress = contents.get(3);

        // Splitting on the comma, "39.9,116.4" gives lat "39.9" and lng "116.4"; a value with no
        // comma throws ArrayIndexOutOfBoundsException on index 1.
        String lat = contents.get(5).split(",")[0];
        String lng = contents.get(5).split(",")[1];

        String endLat = contents.get(6).split(",")[0];
        String endLng = contents.get(6).split(",")[1];

        String mode = contents.get(7);
        
        String startCity = contents.get(10);
        String endCity = contents.get(11);

        launchToThirdPartyNavigateMap(centerAddress, endAddress, lat, lng,
                endLat, endLng, mode,startCity,endCity);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Only a freshly inflated view gets its holder built and firstItem set; a recycled view
        // reuses the holder stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = currentActivity.getLayoutInflater().inflate(
                    R.layout.answer_item_maptwo, null);

            holder.startTextView = (TextView) convertView
                    .findViewById(R.id.start);
            holder.endTextView = (TextView) convertView.findViewById(R.id.end);
            holder.descTextView = (TextView) convertView
                    .findViewById(R.id.desc);
           
            holder.mapSnapShotImageView = (ImageView) convertView
                    .findViewById(R.id.map_snapshot);

            holder.mapView = (MapView) convertView.findViewById(R.id.mapview);
            holder.mapViewContainer = convertView
                    .findViewById(R.id.mapview_container);
            holder.dividerView = convertView.findViewById(R.id.divider_view);
            holder.loadView = convertView.findViewById(R.id.loading_view);
            holder.schemeTextview = (TextView) convertView
            		.findViewById(R.id.public_scheme_textview);
            holder.footerTextview = (TextView) convertView
                    .findViewById(R.id.footer);


            convertView.setTag(holder);

            firstItem = answer.body.get(0);

        } else {
            holder = (ViewHolder) convertView.getTag();

            // In card mode a recycled view is returned without rebinding, so it keeps the texts
            // and map it showed before.
            if (showAsCard) {
                return convertView;
            }
        }


        enableTraffic = answer.header.map_option.enable_traffic;

        AnswerItem item = answer.body.get(position);

        holder.startTextView.setText(item.content.get(2));
        holder.endTextView.setText(item.content.get(3));
        holder.descTextView.setText(item.content.get(4));

        // Footer and scheme come from indices 8 and 9 and are set only when there are at least ten
        // entries; with fewer, those views keep whatever they held.
        if (item.content.size() >= 10) {
            holder.footerTextview.setText(item.content.get(8));
            
            String scheme = item.content.get(9);
            // An empty or null scheme hides the scheme line instead of leaving a blank row.
            if (StringUtil.notNullOrEmpty(scheme)) {
                holder.schemeTextview.setVisibility(View.VISIBLE);
                holder.schemeTextview.setText(scheme);
            } else {
                holder.schemeTextview.setVisibility(View.GONE);
            }

        }
        
        if(position == 0){
        	loadingView = holder.loadView;
        }

        // Each bind restarts this row's map, so a new route search begins once the map loads
        // again.
        initMapView(holder.mapViewContainer, holder.mapView,holder.mapSnapShotImageView, item);

        // A single-item answer uses the selectable background and no divider; with several items,
        // the last row of a card with no more results gets the footer background, and every other
        // row gets the plain item background with a divider.
        if (answer.body.size() == 1) {

            convertView.setBackgroundResource(R.drawable.selector_answer_bg);

            ViewUtil.setViewVisibility(holder.dividerView, false);
        } else {
            if (!hasMore() && showAsCard
                    && position == answer.body.size() - 1) {
                ViewUtil.setViewVisibility(holder.dividerView, false);
                convertView.setBackgroundResource(R.drawable.foot_bg);
            } else {
                ViewUtil.setViewVisibility(holder.dividerView, true);
                convertView.setBackgroundResource(R.drawable.item_bg);

            }

        }

        // Runs after the background choices above, so whatever it sets on the view takes
        // precedence.
        setItemBackground(convertView);

        return convertView;

    }

    /**
     * Makes the container and map visible, clears child views left in a recycled map, and runs the
     * map's onCreate with the saved state before asking for the map object.
     */
    private void initMapView(View containerLinearLayout, final MapView mapView ,final ImageView mapSnapShotImageView ,final AnswerItem item) {

        containerLinearLayout.setVisibility(View.VISIBLE);

        setMapView(mapView);
        mapView.setVisibility(View.VISIBLE);
        mapView.removeAllViews();
        mapView.onCreate(getSavedInstanceState());

        aMap = mapView.getMap();

        // A null map hides the map view and starts no route search, so the snapshot and loading
        // views are left as they are.
        if (aMap != null) {
            aMap.setTrafficEnabled(enableTraffic);
            
            // Captured in locals as well, because later rows overwrite these shared fields before
            // this row's map finishes loading.
            this.mapSnapShotImageView = mapSnapShotImageView; 
            final AMap rowMap = aMap;
            
            // The route search starts only after the map reports it has loaded.
            aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {

                @Override
                public void onMapLoaded() {

                    searchRouteResult(item.content.get(5), item.content.get(6), item.content.get(7), new Object() {
                        // Puts this row's map and views back into the fields, which later rows
                        // have taken over, before the route is drawn and captured.
                        public void onGetRouteDone(CallbackResult callbackResult) {
                            aMap = rowMap;
                            MapTwoAnswerAdapter.this.mapSnapShotImageView = mapSnapShotImageView;
                            MapTwoAnswerAdapter.this.mapView = mapView;
                            MapTwoAnswerAdapter.this.onGetRouteDone(callbackResult);
                        }
                    });
                }
            });

        }
        
        else{
            mapView.setVisibility(View.GONE);

        }
    }


    /**
     * Parses each "lat,lng" string into a GeoPoint, passes it through GeoUtil.convertBaiduToGCJ,
     * and pairs the two points as a Route.FromAndTo.
     */
    private void searchRouteResult(String startPointString,
            String endPointString, String mode, Object routeReceiver) {

        GeoPoint startGeoPoint = GeoPoint.parseFromStringComma(startPointString);
        startGeoPoint = GeoUtil.convertBaiduToGCJ(startGeoPoint); 
        GeoPoint endGeoPoint = GeoPoint.parseFromStringComma(endPointString);
        endGeoPoint = GeoUtil.convertBaiduToGCJ(endGeoPoint);

        LatLonPoint startPoint = new LatLonPoint(startGeoPoint.getLat(),
                startGeoPoint.getLng());
        LatLonPoint endPoint = new LatLonPoint(endGeoPoint.getLat(),
                endGeoPoint.getLng());

        Route.FromAndTo fromAndTo = new Route.FromAndTo(startPoint, endPoint);
        
        // The strings "onGetRouteDone" and "getRoute" name methods on the receiver and on this
        // adapter, so renaming either method means changing these strings too; the route comes
        // back to the receiver as a CallbackResult.
        Callback callback = new Callback(routeReceiver, "onGetRouteDone");
        TaskManager.getInstance().startAsynTask("route", false, callback, this,
                "getRoute", fromAndTo, mode);

    }

    /**
     * Maps the mode text to the SDK route code and returns the first route found; a mode matching
     * none of the three texts keeps the driving code 10, and a null mode throws
     * NullPointerException.
     */
    public Route getRoute(Route.FromAndTo fromAndTo, String mode) throws Exception {

        // route mode codes of the map SDK: driving 10, walking 23, bus 0
        int modeInGD = 10;

        if (mode.equals("驾车")) {
            modeInGD = 10;
        } else if (mode.equals("步行")) {
            modeInGD = 23;
        } else if (mode.equals("公交")) {
            modeInGD = 0;
        }

        Route route = null;
        // A route is taken only from a non-null, non-empty result list, and only its first entry;
        // otherwise route stays null and the exception below is thrown.
        if (null != Route.calculateRoute(currentActivity,fromAndTo,
                modeInGD)
                && Route.calculateRoute(currentActivity,
                        fromAndTo, modeInGD).size() > 0) {
            route = (Route) Route.calculateRoute(currentActivity,
                    fromAndTo, modeInGD).get(0);

        }

        if (route == null) {
            throw new Exception("not found the routes");
        }

        return route;
    }

    public void onGetRouteDone(final CallbackResult callbackResult) {
        // Kept for the delayed capture, which may run after another row's route has arrived.
        final AMap aMap = this.aMap;
        final ImageView mapSnapShotImageView = this.mapSnapShotImageView;
        final MapView mapView = this.mapView;

        // On success the camera is fitted to the route and the route is drawn; two seconds after
        // the camera finishes, the map is captured and the image replaces the live map.
        if (callbackResult.getStatus() == CallbackResult.Status.SUCCESS) {

            Route result = (Route) callbackResult.getResult();

            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            LatLonPoint startPoint = result.getStartPos();
            LatLonPoint endPoint = result.getTargetPos();

            // Identical start and end points would give bounds of zero size, so the end is moved
            // 0.001 degrees of latitude: both at 39.900 leaves the end at 39.899.
            if(startPoint.getLatitude() == endPoint.getLatitude() && startPoint.getLongitude() == endPoint.getLongitude()){
                endPoint.setLatitude(endPoint.getLatitude() - 0.001);
            }


            builder = builder.include(RouteOverlay
                    .SearchPointConvert(startPoint));
            builder = builder.include(RouteOverlay
                    .SearchPointConvert(endPoint));

            // The bounds also include the route's lower-left and upper-right corners so the whole
            // path fits, and the camera update adds 20 pixels of padding.
            LatLng lowerleft = new LatLng(result.getLowerLeftPoint()
                    .getLatitude(), result.getLowerLeftPoint()
                    .getLongitude());
            builder = builder.include(lowerleft);
            LatLng upperright = new LatLng(result.getUpperRightPoint()
                    .getLatitude(), result.getUpperRightPoint()
                    .getLongitude());
            LatLngBounds latLngBounds = builder.include(upperright)
                    .build();

            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
                    latLngBounds, 20), new AMap.CancelableCallback() {

                @Override
                public void onFinish() {
                	// The Handler is created on the thread running onFinish, which must have a
                	// Looper; the capture runs 2000 ms later.
                	new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
		                    aMap.getMapPrintScreen(new AMap.onMapPrintScreenListener() {
		                        @Override
		                        public void onMapPrint(Drawable drawable) {
		                        	// Hides the loading indicator and swaps the live map for its
		                        	// still image.
		                        	loadingView.setVisibility(View.GONE);
		                        	mapSnapShotImageView.setVisibility(View.VISIBLE);
		                        	mapSnapShotImageView.setImageDrawable(drawable);
		                        	mapView.setVisibility(View.GONE);
		                        }
		                    });
						}
					}, 2 * 1000);
                	
                }

                // If the camera animation is cancelled, no screenshot is taken and the map and
                // loading view stay as they are.
                @Override
                public void onCancel() {

                }
            });

            // Clears the overlay from the map, then adds the markers and the route line.
            RouteOverlay routeOverlay = new RouteOverlay(currentActivity, aMap,
                    result);

            routeOverlay.removeFormMap();
            routeOverlay.addMarkerLine();

        } else {
        	
            // Without a successful result, the first item's image is loaded into this row's
            // snapshot view, tagged with an ImageViewInfo of that URL and position 0.
            LogUtil.i(TAG,"back off image view");
            loadingView.setVisibility(View.GONE);
            ImageViewInfo ivi = new ImageViewInfo(firstItem.img_url,
                    0);
            mapSnapShotImageView.setTag(ivi);
            ImageManager.getInstance().displayImage(
            		firstItem.img_url,
                    currentActivity, mapSnapShotImageView);
        	
        }
    }

    /**
     * Holds a row's views so a recycled view is bound without repeating findViewById.
     */
    private class ViewHolder {
        TextView startTextView;
        TextView endTextView;
        TextView descTextView;

        ImageView mapSnapShotImageView;
        MapView mapView;
        View mapViewContainer;
        View dividerView;

        View loadView;
        
        TextView schemeTextview;
        
        TextView footerTextview;

    }

}
