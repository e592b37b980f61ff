/*
 * Shows a "traffic_three" answer as a flat list whose rows display the first four content entries
 * and a phone footer, and offers a call dialog when a row is tapped. getView reuses rows through a
 * tagged holder and shows the same content entry 4 that onClickItem dials. Each item's content
 * therefore needs at least five entries.
 */
package com.torsazo.wenwen.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.util.StringUtil;
import com.torsazo.wenwen.core.util.ViewUtil;

import java.util.List;

public class TrafficThreeAnswerAdapter extends BaseAnswerAdapter {
  private static final String TYPE = "traffic_three";

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    // A recycled row reuses the holder from its tag, which skips the view lookups.
    ViewHolder viewHolder = null;
    if (convertView == null) {
      viewHolder = new ViewHolder();
      convertView = currentActivity.getLayoutInflater().inflate(
          R.layout.answer_item_trafficthree, null);
      viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.title_textview);
      viewHolder.contentOneTextView = (TextView) convertView.findViewById(R.id.contentone_textview);
      viewHolder.contentTextView = (TextView) convertView.findViewById(R.id.content_textview);
      viewHolder.contentThreeTextView = (TextView) convertView.findViewById(
          R.id.contentthree_textview);
      viewHolder.footerTextView = (TextView) convertView.findViewById(R.id.footer_textview);
      viewHolder.dividerView = convertView.findViewById(R.id.divider_view);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }

    AnswerItem answerItem = answer.body.get(position);
    List<String> contents = answerItem.content;
    viewHolder.titleTextView.setText(contents.get(0));
    viewHolder.contentOneTextView.setText(contents.get(1));
    viewHolder.contentTextView.setText(contents.get(2));
    viewHolder.contentThreeTextView.setText(contents.get(3));
    // A null or empty entry 4 shows the no_phone string instead of a blank footer.
    if (StringUtil.notNullOrEmpty(contents.get(4))) {
      viewHolder.footerTextView.setText(contents.get(4));
    } else {
      viewHolder.footerTextView.setText(currentActivity.getString(R.string.no_phone));
    }

    // Rows keep the divider and the item background, except the last row of a card with no further
    // results, which gets the footer background and no divider.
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
  public String getType() {
    return TYPE;
  }

  @Override
  protected void onClickItem(AdapterView<?> av, View v, int position, long id) {
    // Only a non-empty entry 4 opens the call dialog; otherwise the tap is ignored, which matches
    // the placeholder shown in the footer.
    if (StringUtil.notNullOrEmpty(answer.body.get(position).content.get(4))) {
      ViewUtil.showCallDialog(answer.body.get(position).content.get(4), currentActivity);
    }
  }

  private class ViewHolder {
    TextView titleTextView;
    TextView contentOneTextView;
    TextView contentTextView;
    TextView contentThreeTextView;
    TextView footerTextView;
    View dividerView;
  }
}
