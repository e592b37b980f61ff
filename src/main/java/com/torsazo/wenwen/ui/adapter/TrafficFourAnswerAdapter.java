/*
 * Lists answer items, each with a title and a column of child entries. The first row also gets a
 * header map from the AMap SDK when the answer header's map_option asks for one. getView builds
 * each row, calls initMapView only at position 0 and hides the map container elsewhere, then
 * rebuilds the child views with createChildVIew. The map is centred on a point parsed from the
 * first map option item, and after loading, a snapshot image replaces the live MapView.
 * lastPosition and aMap persist across calls, and row taps go to clickItemUrlParser.
 */
package com.torsazo.wenwen.ui.adapter;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.torsazo.cmww2.R;
import com.torsazo.streaming.location.GeoPoint;
import com.torsazo.wenwen.core.entity.be.Answer;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.entity.be.MapOption;
import com.torsazo.wenwen.core.util.ViewUtil;

/**
 * Type name: traffic_four
 *
 */
public class TrafficFourAnswerAdapter extends BaseAnswerAdapter {

  private static final String TYPE = "traffic_four";
  /**
   * Holds the position last bound into a recycled row, and is -1 before any recycled bind.
   */
  private int lastPosition = -1;
  /**
   * Holds the map from the latest initMapView call, which the delayed snapshot callback reads.
   */
  private AMap aMap;

  @Override public String getType() {
    return TYPE;
  }

  @Override protected void onClickItem(AdapterView<?> parent, View view, int position, long id) {
    clickItemUrlParser(parent, view, position, id);
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder = null;
    if (convertView == null) {
      viewHolder = new ViewHolder();
      convertView =
              currentActivity.getLayoutInflater().inflate(R.layout.answer_item_trafficfour, null);
      viewHolder.mapViewContainer = convertView.findViewById(R.id.mapview_container);
      viewHolder.mapSnapShotImageView = (ImageView) convertView.findViewById(R.id.map_snapshot);
      viewHolder.mapView = (MapView) convertView.findViewById(R.id.mapview);
      viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.title_textview);
      viewHolder.containerLinearLayout =
              (LinearLayout) convertView.findViewById(R.id.container_linearlayout);
      viewHolder.dividerView = convertView.findViewById(R.id.divider_view);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
      // In card mode, a recycled view requested for the same position as the previous recycled
      // bind is returned untouched, which skips rebuilding the map and child views. Freshly
      // inflated rows never update lastPosition.
      if (showAsCard && lastPosition == position) {
        return convertView;// already bound for this position
      } else {
        lastPosition = position;
      }
    }

    AnswerItem answerItem = answer.body.get(position);
    // Only row 0 carries the map. Other rows hide the container, because a recycled row may have
    // shown it before.
    if (position == 0) {
      initMapView(viewHolder.mapViewContainer, viewHolder.mapView, viewHolder.mapSnapShotImageView, answer);
    } else {
      viewHolder.mapViewContainer.setVisibility(View.GONE);
    }
    viewHolder.titleTextView.setText(answerItem.title);
    // Old children are removed before new ones are added, because a recycled row still holds the
    // previous item's child views.
    viewHolder.containerLinearLayout.removeAllViews();
    for (int i = 0; i < answerItem.children.size(); i++) {
      viewHolder.containerLinearLayout.addView(createChildVIew(answerItem.children.get(i), i));
    }
    if (!hasMore() && showAsCard && position == answer.body.size() - 1) {
      ViewUtil.setViewVisibility(viewHolder.dividerView, false);
      convertView.setBackgroundResource(R.drawable.foot_bg);
    } else {
      ViewUtil.setViewVisibility(viewHolder.dividerView, true);
      convertView.setBackgroundResource(R.drawable.item_bg);
    }

    setItemBackground(convertView);
    return convertView;
  }

  private View createChildVIew(AnswerItem answerItem, int i) {
    RelativeLayout subItemRelativeLayout =
            (RelativeLayout) currentActivity.getLayoutInflater().inflate(
                    R.layout.answer_subitem_trafficfour, null);
    subItemRelativeLayout.setBackgroundColor(currentActivity.getResources().getColor(R.color.white));
    TextView subtitleTextView = (TextView) subItemRelativeLayout.findViewById(R.id.subtitle_textview);
    TextView subcontentTextView = (TextView) subItemRelativeLayout.findViewById(R.id.subcontent_textview);
    subtitleTextView.setText(answerItem.title);
    // Content strings are joined with each followed by a newline, so ["A","B"] gives "A\nB\n". An
    // item with no content hides the text view instead.
    if (answerItem.content.size() > 0) {
      String subContent="";
      for (String con: answerItem.content) {
        subContent = subContent + con + "\n";
      }
      subcontentTextView.setText(subContent);
    } else {
      subcontentTextView.setVisibility(View.GONE);
    }
    return subItemRelativeLayout;
  }

  private void initMapView(View containerLinearLayout, final MapView mapView, final ImageView mapSnapShotImageView,
                           Answer answer) {
    containerLinearLayout.setVisibility(View.VISIBLE);
    setMapView(mapView);
    MapOption mapOption = answer.header.map_option;
    if (mapOption.has_header_map) {
      // Setting a listener makes the container clickable, so taps on the map area stop there
      // rather than reaching the row's item click.
      containerLinearLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // consumes the click without opening anything
        }
      });
      mapView.setVisibility(View.VISIBLE);
      mapView.removeAllViews();

      // The MapView lifecycle starts with the base class's saved state. getMap may still return
      // null, which is handled below.
      mapView.onCreate(getSavedInstanceState());
      aMap = mapView.getMap();

      if(aMap != null) {
        // The first content string of the first map option item must hold a comma-separated
        // coordinate. It is parsed into the starting point and shown at zoom 14.
        GeoPoint initPoint = GeoPoint.parseFromStringComma(mapOption.items.get(0).content.get(0));
        animationTo(aMap, initPoint, 14.0f);
        if (mapOption.enable_traffic) {
          aMap.setTrafficEnabled(true);
        }
        aMap.getUiSettings().setZoomControlsEnabled(false);

        // Replace the live map with a snapshot shortly after it has loaded
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
          @Override
          public void onMapLoaded() {
            // The snapshot is requested 2000 ms after loading, through a Handler created inside
            // the callback. The returned drawable is shown and the live map is hidden.
            new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {
                aMap.getMapPrintScreen(new AMap.onMapPrintScreenListener() {
                  @Override
                  public void onMapPrint(Drawable drawable) {
                    mapSnapShotImageView.setImageDrawable(drawable);
                    mapSnapShotImageView.setVisibility(View.VISIBLE);
                    mapView.setVisibility(View.GONE);
                  }
                });
              }
            },2000);
          }
        });
      } else {
        // When no map object is available, the live map view is hidden.
        mapView.setVisibility(View.GONE);
      }
    }
  }

  private class ViewHolder {
    LinearLayout containerLinearLayout;
    TextView titleTextView;
    ImageView mapSnapShotImageView;
    MapView mapView;
    View dividerView;
    View mapViewContainer;
  }

}
