/*
 * Renders each item of a "traffic_one" answer as a list row built from fixed positions in the
 * item's content list, and opens a detail screen when a row is tapped. getView reuses rows through
 * a ViewHolder kept in the view's tag, fills the texts, and then picks the divider and background
 * so that the last row of a card closes it. onClickItem logs the tap, serializes the tapped item
 * to JSON and passes it to TrainOldDetailActivity. Both methods read the shared answer body by
 * position, so each content list must hold at least eight entries.
 */
package com.torsazo.wenwen.ui.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.manager.LogManager;
import com.torsazo.wenwen.core.util.JSONUtil;
import com.torsazo.wenwen.core.util.ViewUtil;
import com.torsazo.wenwen.ui.detail.TrainOldDetailActivity;

import java.util.List;

public class TrafficOneAnswerAdapter extends BaseAnswerAdapter {
  public static final String TYPE = "traffic_one";
  private static final String TAG = "TrafficOneAnswerAdapter";

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {

    // The holder caches the child view lookups, and a recycled convertView already carries one in
    // its tag, so findViewById runs only when a row is first inflated.
    ViewHolder viewHolder = null;
    if (convertView == null) {
      viewHolder = new ViewHolder();
      convertView = currentActivity.getLayoutInflater().inflate(
          R.layout.answer_item_trafficone, null);
      viewHolder.typeTextView = (TextView) convertView.findViewById(R.id.type_textview);
      viewHolder.numTextView = (TextView) convertView.findViewById(R.id.num_textview);
      viewHolder.leavingTextView = (TextView) convertView.findViewById(
          R.id.leaving_time_textview);
      viewHolder.startLocationTextView =
          (TextView) convertView.findViewById(R.id.start_location_textview);
      viewHolder.arriveTimeTextView =
          (TextView) convertView.findViewById(R.id.arrive_time_textview);
      viewHolder.endLocationTextView =
          (TextView) convertView.findViewById(R.id.end_location_textview);
      viewHolder.hourTextView = (TextView) convertView.findViewById(R.id.hour_textview);
      viewHolder.minuteTextView = (TextView) convertView.findViewById(R.id.minute_textview);
      viewHolder.dividerView = convertView.findViewById(R.id.divider_view);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }

    AnswerItem answerItem = answer.body.get(position);
    List<String> contents = answerItem.content;
    viewHolder.typeTextView.setText(contents.get(6));
    // Only the part before the first slash is shown: "A/B" shows "A", and a string with no slash
    // is shown whole.
    String[] num = contents.get(7).split("/");
    viewHolder.numTextView.setText(num[0]);
    viewHolder.leavingTextView.setText(contents.get(2));
    viewHolder.startLocationTextView.setText(contents.get(0));
    viewHolder.arriveTimeTextView.setText(contents.get(3));
    viewHolder.endLocationTextView.setText(contents.get(1));
    String timeval = contents.get(5);
    // The duration is rewritten as "hours,minutes" and then split, so "2小时30分" becomes "2,30",
    // giving 2 for the hour text and 30 for the minute text. The text must contain the hour marker
    // so that the split yields two parts for index 1.
    timeval = timeval.replace("小时", ",");
    timeval = timeval.replace("分", "");
    LogUtil.d(TAG, timeval);
    viewHolder.hourTextView.setText(timeval.split(",")[0]);
    viewHolder.minuteTextView.setText(timeval.split(",")[1]);

    // Every row shows a divider on the item background. The exception is the last row of a card
    // with no further results, which drops the divider and takes the footer background to close
    // the card.
    if (hasMore() || !showAsCard || position != answer.body.size() - 1) {
      ViewUtil.setViewVisibility(viewHolder.dividerView, true);
      convertView.setBackgroundResource(R.drawable.item_bg);
    } else {
      ViewUtil.setViewVisibility(viewHolder.dividerView, false);
      convertView.setBackgroundResource(R.drawable.foot_bg);
    }
    setItemBackground(convertView);

    return convertView;
  }

  @Override
  public void onClickItem(AdapterView<?> av, View v, int position, long id) {
    LogManager.getInstance().logOneboxButton("answer_item", currentActivity.getLocalClassName(),
        answer.header.msg_id,
        position);
    Intent intent = new Intent();
    intent.setClass(currentActivity, TrainOldDetailActivity.class);
    // The whole item travels as a JSON string under the "itemObj" key, so the detail screen must
    // read that key.
    String itemStr = JSONUtil.toJSONString(answer.body.get(position));
    intent.putExtra("itemObj", itemStr);
    currentActivity.startActivity(intent);
  }

  @Override
  public String getType() {
    return TYPE;
  }

  private class ViewHolder {
    TextView typeTextView;
    TextView numTextView;
    TextView leavingTextView;
    TextView startLocationTextView;
    TextView arriveTimeTextView;
    TextView endLocationTextView;
    TextView hourTextView;
    TextView minuteTextView;
    View dividerView;
  }
}
