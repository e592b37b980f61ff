/*
 * Renders a calendar card from the first answer item. The title comes from the item, and
 * content[0] to content[7] fill the subtitle, month, date, year, lunar heading, lunar detail,
 * favourable line and unfavourable line, in that order. Month, year and both lunar lines are drawn
 * bold. Tapping the footer opens the item's link_url through goToWeb.
 */
package com.torsazo.wenwen.ui.module;

import android.content.Intent;
import android.text.TextPaint;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.util.StringUtil;
import com.torsazo.wenwen.ui.NormalWebActivity;

import java.util.List;

public class CalendarOneModuleView extends AbstractModuleView {
	
	private static final String TYPE = "calendar_one";
	
	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	protected void constructLayout(RelativeLayout relativeLayout) {
		
		TextView title_textview = (TextView) relativeLayout.findViewById(R.id.title_textview);
		TextView subtitle_textview = (TextView) relativeLayout.findViewById(R.id.subtitle_textview);
		
		TextView month_textview = (TextView) relativeLayout.findViewById(R.id.month_textview);
		TextView date_textview = (TextView) relativeLayout.findViewById(R.id.date_textview);
		TextView year_textview = (TextView) relativeLayout.findViewById(R.id.year_textview);
		TextView lunar_textview = (TextView) relativeLayout.findViewById(R.id.lunar_textview);
		TextView lunar_content_textview = (TextView) relativeLayout.findViewById(R.id.lunar_content_textview);
		TextView lunar_good_textview = (TextView) relativeLayout.findViewById(R.id.lunar_good_textview);
		TextView lunar_bad_textview = (TextView) relativeLayout.findViewById(R.id.lunar_bad_textview);
		
		View footer = (View) relativeLayout.findViewById(R.id.footer_container);
		
		// Declared final so the footer listener can capture it; link_url is read when the footer
		// is tapped, not when the card is built.
		final AnswerItem answerItem = answer.body.get(0);
		List<String> contents = answerItem.content;
		
		footer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goToWeb(answerItem.link_url);
			}
		});
		
		title_textview.setText(answerItem.title);
		subtitle_textview.setText(contents.get(0));
		month_textview.setText(contents.get(1));//月份
		// getPaint returns the paint this TextView draws with, so fake bold applies to this view's
		// text.
		TextPaint month_paint = month_textview.getPaint();
		month_paint.setFakeBoldText(true);
		date_textview.setText(contents.get(2));//日期
		year_textview.setText(contents.get(3));//年份
		
		TextPaint year_paint = year_textview.getPaint();
		year_paint.setFakeBoldText(true);
		lunar_textview.setText(contents.get(4));
		TextPaint lunar_paint = lunar_textview.getPaint();
		lunar_paint.setFakeBoldText(true);
		lunar_content_textview.setText(contents.get(5));
		TextPaint lunar_content_paint = lunar_content_textview.getPaint();
		lunar_content_paint.setFakeBoldText(true);
		lunar_good_textview.setText(contents.get(6));
		lunar_bad_textview.setText(contents.get(7));
		
	}

	/**
	 * Opens linkUrl in NormalWebActivity under the "webUrl" extra. A null or empty link does
	 * nothing, with no message to the user.
	 */
	private void goToWeb(String linkUrl) {
		if(StringUtil.notNullOrEmpty(linkUrl)){

			Intent intent = new Intent();

			intent.setClass(activity, NormalWebActivity.class);
		
			intent.putExtra("webUrl", linkUrl);

			activity.startActivity(intent);
		}
	}
	
	@Override
	protected int getBaseReletiveLayoutRes() {
		return R.layout.card_calendarone;
	}

	@Override
	protected RelativeLayout.LayoutParams getBaseLayoutParams() {
		// The card fills the parent's width and sizes its height to its content.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT ,RelativeLayout.LayoutParams.WRAP_CONTENT);
		return layoutParams;
	}
}
