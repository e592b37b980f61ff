/*
 * Shows each element of answer.body as a row with a title and an AMap map, placed at a point
 * parsed from the item's first two content entries. initMapView creates the MapView for the row
 * and moves the camera. After the map loads, it replaces the live map with a static screenshot.
 * The map instance is kept in the aMap field and is reassigned on each bind. Tapping a row passes
 * the first three content entries and the title to launchToThirdPartyPOIMap.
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
import com.amap.api.maps.MapView;
import com.torsazo.cmww2.R;
import com.torsazo.streaming.location.GeoPoint;
import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.util.ViewUtil;

import java.util.List;

/**
 * 地图处理的adapter
 * 
 */
public class MapOneAnswerAdapter extends BaseAnswerAdapter {

    /**
     * Log tag for click logging.
     */
    private static final String TAG = "MapOneAnswerAdapter";
    private final static String TYPE = "map_one";

    /**
     * Caches the row's views, including both the live map and the snapshot image that later
     * replaces it.
     */
    private class ViewHolder {
        ImageView mapSnapShotImageView;
        MapView mapView;
        View mapViewContainer;
        TextView titleTextView;
        View dividerView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = (currentActivity).getLayoutInflater().inflate(
                    R.layout.answer_item_mapone, null);
            viewHolder.mapSnapShotImageView = (ImageView) convertView.findViewById(R.id.map_snapshot);
            viewHolder.mapView = (MapView) convertView
                    .findViewById(R.id.mapview);
            viewHolder.mapViewContainer = convertView
                    .findViewById(R.id.mapview_container);
            viewHolder.titleTextView = (TextView) convertView
                    .findViewById(R.id.title_textview);
            viewHolder.dividerView = convertView
                    .findViewById(R.id.divider_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            // In card mode a recycled row is returned as it stands, so its title and map are
            // neither re-created nor re-centred.
            if (showAsCard) {
                return convertView;
            }
        }

        AnswerItem item = answer.body.get(position);
        viewHolder.titleTextView.setText(item.title);
        initMapView(viewHolder.mapViewContainer, viewHolder.mapView,
                viewHolder.mapSnapShotImageView, item);

        // A single-item answer uses selector_answer_bg with no divider; otherwise the last card
        // row with no more data gets foot_bg, and every other row gets a divider and item_bg.
        if (answer.body.size() == 1) {
            convertView.setBackgroundResource(R.drawable.selector_answer_bg);
            ViewUtil.setViewVisibility(viewHolder.dividerView, false);
        } else if (!hasMore() && showAsCard
                && position == answer.body.size() - 1) {
            ViewUtil.setViewVisibility(viewHolder.dividerView, false);
            convertView.setBackgroundResource(R.drawable.foot_bg);

        } else {
            ViewUtil.setViewVisibility(viewHolder.dividerView, true);
            convertView.setBackgroundResource(R.drawable.item_bg);
        }
        setItemBackground(convertView);
        return convertView;
    }

    private void initMapView(View containerLinearLayout, final MapView mapView, final
            ImageView mapSnapShotImageView, AnswerItem item) {
        containerLinearLayout.setVisibility(View.VISIBLE);
        setMapView(mapView);
        // The map is made visible again because an earlier snapshot or a missing map may have set
        // it to GONE.
        mapView.setVisibility(View.VISIBLE);
        mapView.removeAllViews();
        // onCreate receives the state from getSavedInstanceState, and the map obtained afterwards
        // becomes the adapter's shared aMap.
        mapView.onCreate(getSavedInstanceState());
        aMap = mapView.getMap();

        // When no map is available the map view is hidden, and neither the camera move nor the
        // snapshot happens.
        if (aMap != null) {
            List<String> contents = item.content;
            // 构造地理位置并定位
            GeoPoint geoPoint = GeoPoint.parseFromString(
                    contents.get(0),
                    contents.get(1));
            animationTo(aMap, geoPoint, 16.0F);

            // 不显示缩放控件
            aMap.getUiSettings().setZoomControlsEnabled(false);
            // once loaded, replace the live map with a snapshot after a short delay
            aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
                @Override
                public void onMapLoaded() {
                    // The Handler is created on the thread that delivers onMapLoaded, and the
                    // screenshot request runs 2000 ms later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The rendered map arrives as a Drawable, which is shown in the
                            // snapshot ImageView while the live MapView is set to GONE, so the row
                            // then displays a static picture.
                            mapView.getMap().getMapPrintScreen(new AMap.onMapPrintScreenListener() {
                                @Override
                                public void onMapPrint(Drawable drawable) {
                                    mapSnapShotImageView.setImageDrawable(drawable);
                                    mapSnapShotImageView.setVisibility(View.VISIBLE);
                                    mapView.setVisibility(View.GONE);
                                }
                            });
                        }
                    }, 2000);
                }
            });
        } else {
            mapView.setVisibility(View.GONE);
        }
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public void onClickItem(AdapterView<?> parent, View view, int position,
            long id) {
        LogUtil.d(TAG, "click Item===>>>>" + position);
        // Items need at least three content entries: the first two are the same pair used to place
        // the map, and the third is passed on together with the title.
        List<String> contents = answer.body.get(position).content;
        launchToThirdPartyPOIMap(
                contents.get(0),
                contents.get(1),
                contents.get(2),
                answer.body.get(position).title);
    }

    /**
     * Shared across rows: each initMapView call overwrites it with the map of the row bound most
     * recently.
     */
    private AMap aMap;

}
