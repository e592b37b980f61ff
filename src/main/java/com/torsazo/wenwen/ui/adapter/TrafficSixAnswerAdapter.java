/*
 * Shows a "traffic_six" answer as an expandable list. Each body item is a group row with a title,
 * three content texts, an expand indicator and action buttons, and its children are sub-rows with
 * a title and one content text. Both view methods reuse rows through holders kept in the view tag,
 * and they choose the divider, footer and background so that the last visible row of a card closes
 * it. getPoiPointList turns body items into map points from their content entries and keeps only
 * valid coordinates.
 */
package com.torsazo.wenwen.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.streaming.location.GeoPoint;
import com.torsazo.wenwen.core.entity.PoiGeoPoint;
import com.torsazo.wenwen.core.entity.PoiPointList;
import com.torsazo.wenwen.core.entity.be.Action;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.util.ViewUtil;

import java.util.List;

public class TrafficSixAnswerAdapter extends BaseExpandableAnswerAdapter {
  private static final String TYPE = "traffic_six";

  @Override
  public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
      View convertView, ViewGroup parent) {

    ChildViewHolder viewHolder;
    if (convertView == null) {
      viewHolder = new ChildViewHolder();
      convertView = currentActivity.getLayoutInflater().inflate(
          R.layout.answer_subitem_trafficsix, null);
      viewHolder.subContentTextView = (TextView) convertView.findViewById(R.id.subcontent_textview);
      viewHolder.subTitleTextView = (TextView) convertView.findViewById(R.id.subtitle_textview);
      viewHolder.dividerView = convertView.findViewById(R.id.divider_view);
      viewHolder.footerView = convertView.findViewById(R.id.footer_view);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ChildViewHolder) convertView.getTag();
    }
    // In list mode, children get the full-width background; in card mode, the background of the
    // inflated layout is left as is.
    if (!showAsCard) {
      convertView.setBackgroundResource(R.drawable.item_bg_full);
    }

    AnswerItem answerItem = answer.body.get(groupPosition).children.get(childPosition);
    viewHolder.subTitleTextView.setText(answerItem.title);
    viewHolder.subContentTextView.setText(answerItem.content.get(0));
    // The divider shows only under a group's last child, which separates that child from the next
    // group.
    ViewUtil.setViewVisibility(viewHolder.dividerView, childPosition == getChildrenCount(
        groupPosition) - 1);

    // The footer appears only on the very last child of the last group, and only when the card has
    // no further results to load.
    ViewUtil.setViewVisibility(viewHolder.footerView,
        isLastChild && !hasMore() && showAsCard && groupPosition == answer.body.size() - 1);
    return convertView;
  }

  @Override
  public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
      ViewGroup parent) {
    GroupViewHolder viewHolder;
    if (convertView == null) {
      viewHolder = new GroupViewHolder();
      convertView = currentActivity.getLayoutInflater().inflate(
          R.layout.answer_item_trafficsix, null);
      viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.title_textview);
      viewHolder.subTitleTextView = (TextView) convertView.findViewById(R.id.subtitle_textview);
      viewHolder.footerTextView = (TextView) convertView.findViewById(R.id.footer_textview);
      viewHolder.indicatorImageView = (ImageView) convertView.findViewById(R.id.indicator_imageview);
      viewHolder.dividerView = convertView.findViewById(R.id.divider_view);
      viewHolder.telView = (ImageView) convertView.findViewById(R.id.tel_imageview);
      viewHolder.naviView = (ImageView) convertView.findViewById(R.id.navi_imageview);
      viewHolder.shareView = (ImageView) convertView.findViewById(R.id.share_imageview);
      viewHolder.telLayout = convertView.findViewById(R.id.tel_layout);
      viewHolder.shareLayout = convertView.findViewById(R.id.share_layout);
      viewHolder.naviLayout = convertView.findViewById(R.id.navi_layout);
      viewHolder.itemActionView = convertView.findViewById(R.id.item_action_view);
      viewHolder.distanceTextView = (TextView) convertView.findViewById(R.id.distance_textview);
      viewHolder.bottomView = convertView.findViewById(R.id.padding_bottom_view);

      convertView.setTag(viewHolder);
    } else {
      viewHolder = (GroupViewHolder) convertView.getTag();
    }

    AnswerItem answerItem = answer.body.get(groupPosition);
    List<String> contents = answerItem.content;
    viewHolder.titleTextView.setText(answerItem.title);
    viewHolder.subTitleTextView.setText(contents.get(0));
    viewHolder.footerTextView.setText(contents.get(1));

    viewHolder.distanceTextView.setText(contents.get(2));

    viewHolder.indicatorImageView
        .setImageResource(isExpanded ? R.drawable.indicator_collapse
            : R.drawable.indicator__expand);
    Action action = answerItem.action;
    // The base class sets up the tel, navi and share buttons and the bottom padding view from the
    // item's action, using the title, group position and message id.
    handleItemActionView(viewHolder.itemActionView, viewHolder.telLayout, viewHolder.telView,
        viewHolder.naviLayout, viewHolder.naviView, viewHolder.shareLayout,
        viewHolder.shareView, viewHolder.bottomView, action, answerItem.title, groupPosition,
        answer.header.msg_id);

    ViewUtil.setViewVisibility(viewHolder.dividerView, true);
    // The last group of a card with no further results ends the card only while it is collapsed.
    // When it is expanded, its children follow, so it keeps the divider and the item background,
    // and the footer of the last child closes the card instead.
    if (hasMore() || !showAsCard || groupPosition != answer.body.size() - 1) {
      ViewUtil.setViewVisibility(viewHolder.dividerView, true);
      convertView.setBackgroundResource(R.drawable.item_bg);
    } else {
      if (isExpanded) {
        ViewUtil.setViewVisibility(viewHolder.dividerView, true);
        convertView.setBackgroundResource(R.drawable.item_bg);
      } else {
        ViewUtil.setViewVisibility(viewHolder.dividerView, false);
        convertView.setBackgroundResource(R.drawable.foot_bg);
      }
    }
    setItemBackground(convertView);
    // Groups with no children hide the indicator, since there is nothing to expand.
    ViewUtil.setViewVisibility(viewHolder.indicatorImageView, getChildrenCount(groupPosition) != 0);
    return convertView;
  }

  @Override
  public String getType() {
    return TYPE;
  }

  @Override
  public PoiPointList getPoiPointList() {
    // Points are appended to whatever list the base class returns.
    PoiPointList poiPointList = super.getPoiPointList();
    for (AnswerItem item : answer.body) {
      PoiGeoPoint poiGeoPoint = new PoiGeoPoint();
      poiGeoPoint.title = item.title;
      poiGeoPoint.type = "BAIDU";
      // The field reuses content entry 2, the same text that the group row shows as the distance.
      poiGeoPoint.field = item.content.get(2);
      // Content entry 3 holds two comma-separated values, so "12.5,34.5" passes "12.5" and "34.5"
      // to the parser. It must contain a comma for index 1 to exist.
      GeoPoint geoPoint = GeoPoint.parseFromString(item.content.get(
          3).split(",")[0], item.content.get(3).split(",")[1]);
      poiGeoPoint.lat = geoPoint.getLat();
      poiGeoPoint.lng = geoPoint.getLng();
      // Items whose coordinates fail the GeoPoint validity check are dropped, so the list can be
      // shorter than the body.
      if (geoPoint.isValid()) {
        poiPointList.points.add(poiGeoPoint);
      }
    }
    return poiPointList;
  }

  /**
   * Tapping a child row does nothing.
   */
  @Override
  protected void onClickChildrenItem(ExpandableListView elv, View v, int groupPosition,
      int childPosition, long id) {
  }

  private class GroupViewHolder {
    TextView titleTextView;
    TextView subTitleTextView;
    TextView distanceTextView;
    TextView footerTextView;
    ImageView indicatorImageView;
    View dividerView;
    ImageView telView;
    ImageView naviView;
    ImageView shareView;
    View telLayout;
    View shareLayout;
    View naviLayout;
    View itemActionView;
    View bottomView;
  }

  private class ChildViewHolder {
    TextView subTitleTextView;
    TextView subContentTextView;

    View dividerView;
    View footerView;
  }
}
