/*
 * Fills a question-and-answer card from the first answer item's content list, read by position: 0
 * title, 1 browse text, 2 question text, 3 best-answer title, 4 best-answer text, 5 useful label,
 * 6 useless label. The useful and useless buttons form a local toggle pair. Selecting one shows
 * its label with the count raised by one and resets the other to its original label, and tapping
 * the selected one again restores it. The selection lives only in the text views, compared against
 * entries 5 and 6.
 */
package com.torsazo.wenwen.ui.module;

import android.text.TextPaint;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.util.StringUtil;
import com.torsazo.wenwen.core.entity.be.AnswerItem;

import java.util.List;

public class WendaOneModuleView extends AbstractModuleView {

	private static final String TYPE = "wenda_one";

	@Override
	protected void constructLayout(RelativeLayout relativeLayout) {
		final TextView titleTextView = (TextView) relativeLayout.findViewById(R.id.title_textview);
		final TextView browseTextView = (TextView) relativeLayout.findViewById(R.id.browse_textview);
		final TextView contentTextView = (TextView) relativeLayout.findViewById(R.id.content_textview);
		final TextView bestTitleTextView = (TextView) relativeLayout.findViewById(R.id.best_title_textview);
		final TextView bestContentTextView = (TextView) relativeLayout.findViewById(R.id.best_content_textview);
		final View usefullView = (View) relativeLayout.findViewById(R.id.usefull_view);
		final View uselessView = (View) relativeLayout.findViewById(R.id.useless_view);
		final ImageView usefullIcon = (ImageView) relativeLayout.findViewById(R.id.usefull_icon);
		final ImageView uselessImageView = (ImageView) relativeLayout.findViewById(R.id.useless_icon);
		final TextView usefullTextView = (TextView) relativeLayout.findViewById(R.id.usefull_textview);
		final TextView uselessTextView = (TextView) relativeLayout.findViewById(R.id.useless_textview);

		AnswerItem item = answer.body.get(0);
		// contents must hold at least seven entries, or get throws.
		final List<String> contents = item.content;
		titleTextView.setText(contents.get(0));
		TextPaint tp = titleTextView.getPaint();
		tp.setFakeBoldText(true);
		browseTextView.setText(contents.get(1));
		// An empty or null question text shows '如题' instead.
		if(StringUtil.notNullOrEmpty(contents.get(2))){
			contentTextView.setText(contents.get(2));
		}else{
			contentTextView.setText("如题");
		}
		bestTitleTextView.setText(contents.get(3));
		TextPaint btp = bestTitleTextView.getPaint();
		btp.setFakeBoldText(true);
		bestContentTextView.setText(contents.get(4));
		usefullTextView.setText(contents.get(5));
		uselessTextView.setText(contents.get(6));

		usefullView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A label still equal to the original means this button is not selected.
				if (usefullTextView.getText().toString().equals(contents.get(5))) {
					usefullIcon.setImageResource(R.drawable.good_blue);
					usefullTextView.setText(getClickedString(contents.get(5)));
					uselessImageView.setImageResource(R.drawable.weak);
					// Selecting useful clears any useless selection, so both are never selected
					// together.
					uselessTextView.setText(contents.get(6));
				} else {
					usefullIcon.setImageResource(R.drawable.good_grey);
					usefullTextView.setText(contents.get(5));
				}
			}
		});

		uselessView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirrors the useful handler: selecting useless also resets useful to grey and its
				// original label.
				if (uselessTextView.getText().toString().equals(contents.get(6))) {
					uselessImageView.setImageResource(R.drawable.weak_blue);
					uselessTextView.setText(getClickedString(contents.get(6)));
					usefullIcon.setImageResource(R.drawable.good_grey);
					usefullTextView.setText(contents.get(5));
				} else {
					uselessImageView.setImageResource(R.drawable.weak);
					uselessTextView.setText(contents.get(6));
				}
			}
		});
	}
	
	/**
	 * Strips the prefix and ')' from a label such as '有用(12)', giving 12. A label with neither
	 * prefix gives Integer.MIN_VALUE as a marker. Any other non-digit text left over makes
	 * parseInt throw NumberFormatException.
	 */
	private int getClickedCount(String content){
		if(content.contains("有用(")){
			return Integer.parseInt(content.replace("有用(", "").replace(")", ""));
		}else if(content.contains("没用(")){
			return Integer.parseInt(content.replace("没用(", "").replace(")", ""));
		}
		return Integer.MIN_VALUE;
	}
	
	/**
	 * Returns the label with its count raised by one; for example, '没用(3)' becomes '没用(4)'. If the
	 * marker comes back, an empty string is returned and that text is shown on the button.
	 */
	private String getClickedString(String content){
		int clickedCount = getClickedCount(content);
		if(clickedCount!= Integer.MIN_VALUE){
			clickedCount++;
			if(content.contains("有用")){
				return "有用("+clickedCount+")";
			}else if(content.contains("没用")){
				return "没用("+clickedCount+")";
			}
		}
		return "";
	}

	@Override
	protected int getBaseReletiveLayoutRes() {
		return R.layout.card_wenda;
	}

	@Override
	protected RelativeLayout.LayoutParams getBaseLayoutParams() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		return params;
	}

	@Override
	public String getType() {
		return TYPE;
	}

}
