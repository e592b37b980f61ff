/*
 * Shows answer items as an expandable list: each body entry is a group row, and its children list
 * feeds the child rows. getGroupView styles the first group as a plain heading and later groups
 * with a green title and footer text. It wires the call, navigation and share controls through the
 * inherited handleItemActionView. It also sets the divider and background so the last group of a
 * finished card closes the card when collapsed. getChildView fills the subtitle and text from each
 * child and shows a footer only under the card's last child. Child taps do nothing.
 */
package com.torsazo.wenwen.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.entity.be.Action;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.util.StringUtil;
import com.torsazo.wenwen.core.util.ViewUtil;

import java.util.List;

/**
 * Type name: traffic_five
 * 
 */
public class TrafficFiveAnswerAdapter extends BaseExpandableAnswerAdapter {
  private static final String TYPE = "traffic_five";
  @Override
  public String getType() {
    return TYPE;
  }

  @Override public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
      View convertView, ViewGroup parent) {
    ChildViewHolder viewHolder = null;
    if (convertView == null) {
      viewHolder = new ChildViewHolder();
      // Child rows reuse the answer_subitem_trafficsix layout, which must contain
      // subcontent_textview, subtitle_textview and footer_view.
      convertView =
          currentActivity.getLayoutInflater().inflate(R.layout.answer_subitem_trafficsix, null);
      viewHolder.subContentTextView = (TextView) convertView.findViewById(R.id.subcontent_textview);
      viewHolder.subTitleTextView = (TextView) convertView.findViewById(R.id.subtitle_textview);
      viewHolder.footerView = convertView.findViewById(R.id.footer_view);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ChildViewHolder) convertView.getTag();
    }

    // Outside card mode the full-width background is applied. In card mode the row keeps the
    // background it was inflated or recycled with.
    if (!showAsCard) {
      convertView.setBackgroundResource(R.drawable.item_bg_full);
    }

    AnswerItem answerItem = answer.body.get(groupPosition).children.get(childPosition);
    viewHolder.subTitleTextView.setText(answerItem.title);
    // Each child needs at least one content string, because an empty list throws
    // IndexOutOfBoundsException here.
    viewHolder.subContentTextView.setText(answerItem.content.get(0));
    // The footer appears only under the last child of the last group when no more pages exist. For
    // example, with 3 groups, only the final child of group 2 shows it.
    ViewUtil.setViewVisibility(viewHolder.footerView,  
            isLastChild && !hasMore() && showAsCard
            && groupPosition == answer.body.size() - 1);
    
    return convertView;
  }

  @Override public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
      ViewGroup parent) {
    GroupViewHolder viewHolder = null;
    if (convertView == null) {
      viewHolder = new GroupViewHolder();
      convertView =
          currentActivity.getLayoutInflater().inflate(R.layout.answer_item_trafficfive, null);
      viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.title_textview);
      viewHolder.footerTextView = (TextView) convertView.findViewById(R.id.footer_textview);
      viewHolder.dividerView = convertView.findViewById(R.id.divider_view);
      viewHolder.telView = (ImageView) convertView.findViewById(R.id.tel_imageview);
      viewHolder.naviView = (ImageView) convertView.findViewById(R.id.navi_imageview);
      viewHolder.shareView = (ImageView) convertView.findViewById(R.id.share_imageview);
      viewHolder.telLayout = convertView.findViewById(R.id.tel_layout);
      viewHolder.shareLayout = convertView.findViewById(R.id.share_layout);
      viewHolder.naviLayout = convertView.findViewById(R.id.navi_layout);
      viewHolder.itemActionView = convertView.findViewById(R.id.item_action_view);
      viewHolder.indicatorImageView =
          (ImageView) convertView.findViewById(R.id.indicator_imageview);
      viewHolder.bottomView = convertView.findViewById(R.id.padding_bottom_view);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (GroupViewHolder) convertView.getTag();
    }

    AnswerItem item = answer.body.get(groupPosition);
    List<String> contents = item.content;
    // The child-count call at the end of the method sets the indicator again, and its result is
    // the one that remains.
    ViewUtil.setViewVisibilityNotGone(viewHolder.indicatorImageView, groupPosition != 0);
    viewHolder.indicatorImageView.setImageResource(isExpanded ? R.drawable.indicator_collapse
        : R.drawable.indicator__expand);
    // Only a non-empty title is written; otherwise the view keeps the text it already had.
    if (StringUtil.notNullOrEmpty(item.title)) {
      viewHolder.titleTextView.setText(item.title);
    }
    // Groups after the first get the highlight colour and their first content string as footer
    // text. Group 0 clears the footer and uses the main text colour.
    if (groupPosition != 0) {
      viewHolder.titleTextView.setTextColor(currentActivity.getResources().getColor(
          R.color.high_light_green));
      // Checking isEmpty first avoids an index error when a group has no content.
      if (!contents.isEmpty() && StringUtil.notNullOrEmpty(item.content.get(0))) {
        viewHolder.footerTextView.setText(item.content.get(0));
      }
    } else {
      viewHolder.footerTextView.setText("");
      viewHolder.titleTextView.setTextColor(currentActivity.getResources()
          .getColor(R.color.main_text));
    }

    Action action = item.action;
    // Hands the layouts and icons for call, navigation and share, the bottom padding view, the
    // item's action and title, its group position and the answer header's msg_id to the inherited
    // handler.
    handleItemActionView(viewHolder.itemActionView, viewHolder.telLayout, viewHolder.telView,
        viewHolder.naviLayout, viewHolder.naviView, viewHolder.shareLayout, viewHolder.shareView,
        viewHolder.bottomView, action, item.title, groupPosition, answer.header.msg_id);
    ViewUtil.setViewVisibility(viewHolder.dividerView, true);
    // For the last group of a finished card, an expanded group keeps the divider and middle
    // background because its children follow. A collapsed group takes the footer background to end
    // the card.
    if (!hasMore() && showAsCard && groupPosition == answer.body.size() - 1) {
      if (isExpanded) {
        ViewUtil.setViewVisibility(viewHolder.dividerView, true);
        convertView.setBackgroundResource(R.drawable.item_bg);
      } else {
        ViewUtil.setViewVisibility(viewHolder.dividerView, false);
        convertView.setBackgroundResource(R.drawable.foot_bg);
      }

    } else {
      ViewUtil.setViewVisibility(viewHolder.dividerView, true);
      convertView.setBackgroundResource(R.drawable.item_bg);
    }

    setItemBackground(convertView);
    // Indicator visibility finally depends on whether the group has children, replacing the
    // group-0 rule set earlier.
    ViewUtil.setViewVisibilityNotGone(viewHolder.indicatorImageView, getChildrenCount(groupPosition) != 0);
    return convertView;
  }

  @Override protected void onClickChildrenItem(ExpandableListView parent, View v, int groupPosition, int childPosition,
      long id) {
  }
  
  private class GroupViewHolder {
    TextView titleTextView;
    TextView footerTextView;
    ImageView telView;
    ImageView naviView;
    ImageView shareView;
    ImageView indicatorImageView;
    View telLayout;
    View shareLayout;
    View naviLayout;
    View itemActionView;
    View dividerView;
    View bottomView;
  }
  
  private class ChildViewHolder {
    TextView subTitleTextView;
    TextView subContentTextView;
    View footerView;
  }

}
