/*
 * Shows a guide card from the first answer item, with its title and its first content entry as
 * text. Tapping the card builds a QA request from that entry with the source "guide" and passes it
 * to the hosting HomeActivity. Tapping the hide label collapses the card and logs a "guide_hide"
 * event carrying the same entry.
 */
package com.torsazo.wenwen.ui.module;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.entity.be.QaRequest;
import com.torsazo.wenwen.core.manager.LogManager;
import com.torsazo.wenwen.core.net.RequestFactory;
import com.torsazo.wenwen.ui.HomeActivity;

public class GuideOneModule extends AbstractModuleView {
	private static final String TYPE = "guide_one";
	
	@Override
	public String getType() {
		return TYPE;
	}
	
	/**
	 * rl is final so the hide listener can change the card's visibility.
	 */
	@Override
	protected void constructLayout(final RelativeLayout rl){
		
		TextView hideTextView = (TextView) rl.findViewById(R.id.hide_textview);
		TextView titleTextView = (TextView) rl.findViewById(R.id.title_textview);
		TextView contentTextView = (TextView) rl.findViewById(R.id.content_textview);
		final AnswerItem answerItem = answer.body.get(0);
		
		hideTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// GONE removes the card from layout so it no longer takes up space.
				rl.setVisibility(View.GONE);
				LogManager.getInstance().logEvent(activity, "guide_hide", answerItem.content.get(0));
			}
		});
		
		titleTextView.setText(answerItem.title);
		contentTextView.setText(answerItem.content.get(0));
		rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The module's activity must be a HomeActivity, since it is cast to one before the
				// query is launched.
				QaRequest request = RequestFactory.createQaRequest(answerItem.content.get(0), null, "guide");
				((HomeActivity) activity).launchQueryToBe(request);
			}
		});
	}

	@Override
	protected int getBaseReletiveLayoutRes() {
		return R.layout.card_guideone;
	}
	
	@Override
	protected RelativeLayout.LayoutParams getBaseLayoutParams() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		return params;
	}
}
