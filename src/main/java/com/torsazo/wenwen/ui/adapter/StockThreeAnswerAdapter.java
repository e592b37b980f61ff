/*
 * Renders each answer body entry as a row with a title and four HTML-formatted text fields. Rows
 * are reused through a view holder kept in the view's tag. getView reads the item at the given
 * position from the inherited answer and fills the fields. It then chooses the divider and
 * background so the last row of a finished card closes it, and finally lets the base class's
 * setItemBackground run. Tapping a row has no effect.
 */
package com.torsazo.wenwen.ui.adapter;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.util.ViewUtil;

import java.util.List;

public class StockThreeAnswerAdapter extends BaseAnswerAdapter {

  /**
   * getType returns this name to identify the layout among answer types.
   */
  private static final String TYPEY = "stock_three";

  @Override public View getView(int position, View convertView, ViewGroup parent) {

    ViewHolder viewHolder = null;
    // A null convertView means there is no recycled row, so the layout is inflated and its views
    // are looked up once and cached in the tag.
    if (convertView == null) {
      viewHolder = new ViewHolder();
      convertView =
          currentActivity.getLayoutInflater().inflate(R.layout.answer_item_stockthree, null);
      viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.title_textview);
      viewHolder.middleTextView = (TextView) convertView.findViewById(R.id.middle_textview);
      viewHolder.rightTextView = (TextView) convertView.findViewById(R.id.right_textview);
      viewHolder.contentTextView = (TextView) convertView.findViewById(R.id.content_textview);
      viewHolder.footerTextView = (TextView) convertView.findViewById(R.id.footer_textview);
      viewHolder.dividerView = convertView.findViewById(R.id.divider_view);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }
    AnswerItem answerItem = answer.body.get(position);
    // Each item's content list needs at least four strings, because indexes 0 to 3 fill the
    // middle, right, content and footer views. A shorter list throws IndexOutOfBoundsException.
    List<String> content = answerItem.content;
    viewHolder.titleTextView.setText(answerItem.title);
    viewHolder.middleTextView.setText(Html.fromHtml(content.get(0)));
    viewHolder.rightTextView.setText(Html.fromHtml(content.get(1)));
    viewHolder.contentTextView.setText(Html.fromHtml(content.get(2)));
    viewHolder.footerTextView.setText(Html.fromHtml(content.get(3)));

    // Only the final row of a card with no further pages hides its divider and uses the footer
    // background. For example, with 5 items, position 4 qualifies only when hasMore() is false.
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

  @Override
  public String getType() {
    return TYPEY;
  }

  @Override protected void onClickItem(AdapterView<?> parent, View view, int position, long id) {
  }

  private class ViewHolder {
    TextView titleTextView;
    TextView middleTextView;
    TextView rightTextView;
    TextView contentTextView;
    TextView footerTextView;
    View dividerView;
  }
}
