/*
 * Shows the first answer item's title and first content entry. Tapping the card serializes the
 * item's share action to JSON and opens ShareBadgeActivity with it under the "keyShareOption"
 * extra.
 */
package com.torsazo.wenwen.ui.module;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.util.JSONUtil;
import com.torsazo.wenwen.ui.share.ShareBadgeActivity;

public class GuideTwoModule extends AbstractModuleView {
	private static final String TYPE = "guide_two";
	
	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	protected void constructLayout(RelativeLayout rl){
		final AnswerItem answerItem = answer.body.get(0);
		TextView titleTextView = (TextView) rl.findViewById(R.id.title_textview);
		TextView contentTextView = (TextView) rl.findViewById(R.id.content_textview);
		
		titleTextView.setText(answerItem.title);
		contentTextView.setText(answerItem.content.get(0));
		
		rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Serialized at click time, so the extra reflects the share object as it is when
				// tapped; the action must be present in the item.
				String shareOptionString = JSONUtil.toJSONString(answerItem.action.share);
				Intent intent = new Intent();
				intent.setClass(activity, ShareBadgeActivity.class);
				intent.putExtra("keyShareOption", shareOptionString);
				activity.startActivity(intent);
			}
		});
		
	}

	@Override
	protected int getBaseReletiveLayoutRes() {
		return R.layout.card_guidetwo;
	}
	
	@Override
	protected RelativeLayout.LayoutParams getBaseLayoutParams() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		return params;
	}
}
