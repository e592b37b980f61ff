/*
 * Shows a game score answer as a flat list in which each body item is either a date header or a
 * time-and-text line; the first content string decides which. Rows are reused through a view
 * holder. Clicks go through the link parsing of the base adapter.
 */
package com.torsazo.wenwen.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.util.StringUtil;
import com.torsazo.wenwen.core.util.ViewUtil;

import java.util.List;

public class GameScoreOneAnswerAdapter extends BaseAnswerAdapter {

	/**
	 * Type key returned by getType.
	 */
	private static final String TYPE = "gamescore_one";

	private class ViewHolder {		
		TextView contentTextView;
		TextView timeTextView;
		TextView dateTextView;
		View contentView;
		View dividerView;
		ImageView moreimageview;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder itemHolder;
		if (convertView == null) {
			itemHolder = new ViewHolder();
			convertView = currentActivity.getLayoutInflater().inflate(
					R.layout.answer_item_gamescoreone, null);
			itemHolder.dividerView = convertView.findViewById(R.id.divider_view);
			itemHolder.dateTextView = (TextView)convertView.findViewById(R.id.date_textview);
			itemHolder.contentView = convertView.findViewById(R.id.content_view);
			itemHolder.timeTextView = (TextView)convertView.findViewById(R.id.time_textview);
			itemHolder.contentTextView = (TextView)convertView.findViewById(R.id.content_textview);
			itemHolder.moreimageview = (ImageView)convertView.findViewById(R.id.more_imageview);
						
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ViewHolder) convertView.getTag();
		}

		AnswerItem item = answer.body.get(position);
		List<String> content = item.content;
		
		// A non-empty content[0] makes the row a date header: the date and divider are shown and
		// the time and text block is hidden. An empty one shows the time and text block, so the
		// item then needs at least three content strings.
		ViewUtil.setViewVisibility(itemHolder.dateTextView, StringUtil.notNullOrEmpty(content.get(0)));
		ViewUtil.setViewVisibility(itemHolder.contentView, !StringUtil.notNullOrEmpty(content.get(0)));
		ViewUtil.setViewVisibility(itemHolder.dividerView, StringUtil.notNullOrEmpty(content.get(0)));
		// The more arrow shows only for items that have a link.
		ViewUtil.setViewVisibility(itemHolder.moreimageview, StringUtil.notNullOrEmpty(answer.body.get(position).link_url));
		
		if(StringUtil.notNullOrEmpty(content.get(0))){
			itemHolder.dateTextView.setText(content.get(0));
		}else{
			// content[1] is the time and content[2] the text.
			itemHolder.timeTextView.setText(content.get(1));
			itemHolder.contentTextView.setText(content.get(2));
		}
			
			// Runs after the checks above, so it sets the divider's final visibility. The last
			// row, when there are no more results in card mode, hides the divider and uses the
			// footer background. Every other row shows the divider and uses the normal item
			// background.
			if (!hasMore() && showAsCard
					&& position == answer.body.size() - 1) {
				ViewUtil.setViewVisibility(itemHolder.dividerView, false);
				convertView.setBackgroundResource(R.drawable.foot_bg);
			} else {
				ViewUtil.setViewVisibility(itemHolder.dividerView, true);
				convertView.setBackgroundResource(R.drawable.item_bg);
			}
		
		setItemBackground(convertView);

		return convertView;
	}

	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	protected void onClickItem(AdapterView<?> parent, View view, int position,
			long id) {
		// Passes the click to clickItemUrlParser; its result is not used.
		clickItemUrlParser(parent, view, position, id);
	}

}
