/*
 * Shows a "traffic_two" answer as an expandable list. Each group row carries an image loaded from
 * the item's URL, the title and six content entries, and each child row shows a title and two
 * content entries. Both view methods recycle rows through holders kept in the view tag, and they
 * set the divider, footer and background so that the last visible row of a card closes it. Child
 * taps are handed to the base class's clickItemUrlParser.
 */
package com.torsazo.wenwen.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.entity.ImageViewInfo;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.manager.ImageManager;
import com.torsazo.wenwen.core.util.ViewUtil;

import java.util.List;

public class TrafficTwoAnswerAdapter extends BaseExpandableAnswerAdapter {
  private static final String TYPE = "traffic_two";

  @Override
  public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
      View convertView, ViewGroup parent) {

    ChildViewHolder viewHolder;
    if (convertView == null) {
      viewHolder = new ChildViewHolder();
      convertView = currentActivity.getLayoutInflater().inflate(
          R.layout.answer_subitem_traffictwo, null);
      viewHolder.classTextView = (TextView) convertView.findViewById(R.id.class_textview);
      viewHolder.subDiscountTextView = (TextView) convertView.findViewById(
          R.id.sub_discount_textview);
      viewHolder.subPriceTextView = (TextView) convertView.findViewById(R.id.sub_price_textview);

      viewHolder.container = convertView.findViewById(R.id.traffic_two_subitem_container);
      viewHolder.footerView = convertView.findViewById(R.id.footer_view);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ChildViewHolder) convertView.getTag();
    }

    // In list mode, the child container gets the light background colour; card mode leaves the
    // layout's own background.
    if (!showAsCard) {
      viewHolder.container.setBackgroundColor(
          currentActivity.getResources().getColor(R.color.light_background));
    }

    // Each child needs at least two content entries: entry 0 is shown as the discount and entry 1
    // as the price.
    AnswerItem answerItem = answer.body.get(groupPosition).children.get(childPosition);
    viewHolder.classTextView.setText(answerItem.title);
    viewHolder.subDiscountTextView.setText(answerItem.content.get(0));
    viewHolder.subPriceTextView.setText(answerItem.content.get(1));

    // The footer shows only on the very last child of the last group, and only when the card has
    // no further results.
    ViewUtil.setViewVisibility(viewHolder.footerView,
        isLastChild && !hasMore() && showAsCard && groupPosition == answer.body.size() - 1);
    return convertView;
  }

  @Override
  public View getGroupView(
      final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

    GroupViewHolder viewHolder;
    if (convertView == null) {
      viewHolder = new GroupViewHolder();
      convertView = currentActivity.getLayoutInflater().inflate(
          R.layout.answer_item_traffictwo, null);
      viewHolder.iconImageView = (ImageView) convertView.findViewById(R.id.icon_imageview);
      viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.title_textview);
      viewHolder.startTimeTextView = (TextView) convertView.findViewById(
          R.id.start_time_textview);
      viewHolder.startAirportTextView = (TextView) convertView.findViewById(
          R.id.start_airport_textview);
      viewHolder.priceTextView = (TextView) convertView.findViewById(R.id.price_textview);
      viewHolder.discountTextView = (TextView) convertView.findViewById(R.id.discount_textview);
      viewHolder.endTimeTextView = (TextView) convertView.findViewById(R.id.end_time_textview);
      viewHolder.endAirportTextView = (TextView) convertView.findViewById(
          R.id.end_airport_textview);
      viewHolder.dividerView = convertView.findViewById(R.id.divider_view);
      viewHolder.indicatorImageView = (ImageView) convertView.findViewById(R.id.indicator_imageview);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (GroupViewHolder) convertView.getTag();
    }

    AnswerItem answerItem = answer.body.get(groupPosition);
    List<String> contents = answerItem.content;
    // The default image is set before loading so that a recycled row does not keep the previous
    // group's picture while the new one loads. The tag records the URL and the group position on
    // the view.
    viewHolder.iconImageView.setImageResource(R.drawable.default_img);
    ImageViewInfo imageInfo =
        new ImageViewInfo(answerItem.img_url, groupPosition);
    viewHolder.iconImageView.setTag(imageInfo);
    ImageManager.getInstance().displayImage(answerItem.img_url,
        currentActivity, viewHolder.iconImageView);
    viewHolder.titleTextView.setText(answerItem.title);
    // Group rows need at least six content entries, read in order from 0 to 5.
    viewHolder.startTimeTextView.setText(contents.get(0));
    viewHolder.startAirportTextView.setText(contents.get(1));
    viewHolder.priceTextView.setText(contents.get(2));
    viewHolder.discountTextView.setText(contents.get(3));
    viewHolder.endTimeTextView.setText(contents.get(4));
    viewHolder.endAirportTextView.setText(contents.get(5));

    viewHolder.indicatorImageView
        .setImageResource(isExpanded ? R.drawable.indicator_collapse
            : R.drawable.indicator__expand);

    // The background and divider are first set for the common case, and the branch below then
    // decides their final state.
    convertView.setBackgroundResource(R.drawable.item_bg);
    ViewUtil.setViewVisibility(viewHolder.dividerView, true);

    // Only the last group of a card with no further results can close the card, and only while it
    // is collapsed. Once it is expanded, its children follow, and the footer of the last child
    // takes over.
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
    return convertView;
  }

  @Override
  public String getType() {
    return TYPE;
  }

  @Override
  protected void onClickChildrenItem(ExpandableListView elv, View v, int groupPosition,
      int childPosition,
      long id) {
    // The base class handles child taps through clickItemUrlParser with the same arguments.
    clickItemUrlParser(elv, v, groupPosition, childPosition, id);
  }

  private class GroupViewHolder {
    ImageView iconImageView;
    TextView titleTextView;
    TextView startTimeTextView;
    TextView startAirportTextView;
    TextView priceTextView;
    TextView discountTextView;
    TextView endTimeTextView;
    TextView endAirportTextView;
    ImageView indicatorImageView;
    View dividerView;
  }

  /**
   * Children inflate a separate layout and so keep their own holder type in the tag.
   */
  private class ChildViewHolder {
    TextView classTextView;
    TextView subDiscountTextView;
    TextView subPriceTextView;

    View container;
    View footerView;
  }

}
