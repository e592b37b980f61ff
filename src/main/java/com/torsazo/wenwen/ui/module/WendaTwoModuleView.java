/*
 * Lists related answers under a heading. The first content string of item 0 is the heading, and
 * each of its children becomes a row inflated from card_wenda_item and appended in order. A
 * child's content is read by position: 0 title, 1 count, 2 URL, which opens in NormalWebActivity
 * when the row is tapped. A count of exactly "0" hides the icon and count.
 */
package com.torsazo.wenwen.ui.module;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.ui.NormalWebActivity;

import java.util.List;

public class WendaTwoModuleView extends AbstractModuleView {

	private static final String TYPE = "wenda_two";

	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	protected void constructLayout(RelativeLayout relativeLayout) {
		TextView otherTextView = (TextView) relativeLayout.findViewById(R.id.other_title_textview);
		LinearLayout otherAnswersContainer = (LinearLayout) relativeLayout.findViewById(R.id.other_answers_container);
		AnswerItem item = answer.body.get(0);
		otherTextView.setText(item.content.get(0));
		// With no children the container stays empty.
		for (int i = 0; i < item.children.size(); i++) {
			createItemView(otherAnswersContainer, item.children.get(i));
		}
	}

	private void createItemView(LinearLayout container, AnswerItem subItem) {
		// Inflated with no parent, so layout attributes on the row's root element are not applied;
		// addView then gives the row the container's default parameters.
		View itemContainer = activity.getLayoutInflater().inflate(R.layout.card_wenda_item, null);
		TextView otherTitleTextView = (TextView) itemContainer.findViewById(R.id.other_title_textview);
		ImageView usefullImageView = (ImageView) itemContainer.findViewById(R.id.usefull_icon);
		TextView countTextView = (TextView) itemContainer.findViewById(R.id.count_textview);
		final List<String> contents = subItem.content;
		otherTitleTextView.setText(contents.get(0));
		itemContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(activity, NormalWebActivity.class);
				// Entry 2 is read from the captured list at tap time.
				intent.putExtra("webUrl", contents.get(2));
				activity.startActivity(intent);
			}
		});
		// Only the exact string "0" hides the icon and count; "00" or " 0" still shows them.
		if (contents.get(1).equals("0")) {
			usefullImageView.setVisibility(View.GONE);
			countTextView.setVisibility(View.GONE);
		} else {
			countTextView.setText(contents.get(1));
		}
		container.addView(itemContainer);
	}

	@Override
	protected int getBaseReletiveLayoutRes() {
		// Uses the card_wenda_relative layout, which must contain the other_title_textview and
		// other_answers_container ids.
		return R.layout.card_wenda_relative;
	}

	@Override
	protected RelativeLayout.LayoutParams getBaseLayoutParams() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		return params;
	}

}
