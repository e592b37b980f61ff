/*
 * Fills a card with one row per child of the answer's first body item. Each row shows the child's
 * title and up to two content strings rendered as HTML, and hides any sub-line whose string is
 * null or empty.
 */
package com.torsazo.wenwen.ui.module;

import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.util.StringUtil;
import com.torsazo.wenwen.core.util.ViewUtil;

import java.util.List;

public class EavOneModuleView extends AbstractModuleView {
	private static final String TYPE = "eav_one";

	/**
	 * 获取当前模块的名字
	 */
	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	protected void constructLayout(RelativeLayout relativeLayout) {
		View view;
		LinearLayout linearLayout;
		TextView main_textview;
		TextView sub_textview;
		TextView sub_one_textview;
		linearLayout = (LinearLayout) relativeLayout.findViewById(R.id.eav_container);
		List<AnswerItem> items = answer.body.get(0).children;
		// Each row is inflated without a parent and appended to eav_container in child order.
		for (int i = 0; i < items.size(); i++) {
			view = (LinearLayout) activity.getLayoutInflater().inflate(
					R.layout.eav_one_item,
					null);
			main_textview = (TextView) view.findViewById(R.id.main_textview);
			main_textview.setText(items.get(i).title);
			sub_textview = (TextView) view.findViewById(R.id.sub_textview);
			sub_one_textview = (TextView) view.findViewById(R.id.sub_one_textview);
			// With no content both sub-lines are hidden; the second line is shown only when
			// exactly two strings exist, so a third or later string never appears.
			if (items.get(i).content.size() > 0) {
				ViewUtil.setViewVisibility(sub_textview,
						StringUtil.notNullOrEmpty(items.get(i).content.get(0)));
				sub_textview.setText(Html.fromHtml(items.get(i).content.get(0)));
				if (items.get(i).content.size()==2) {
					ViewUtil.setViewVisibility(sub_one_textview,
							StringUtil.notNullOrEmpty(items.get(i).content.get(1)));
					sub_one_textview.setText(Html.fromHtml(items.get(i).content.get(1)));
				}else {
					sub_one_textview.setVisibility(View.GONE);
				}
			} else {
				sub_textview.setVisibility(View.GONE);
				sub_one_textview.setVisibility(View.GONE);
			}
			linearLayout.addView(view);
		}
	}
	@Override
	protected int getBaseReletiveLayoutRes() {
		return R.layout.card_eavone;
	}
	@Override
	protected RelativeLayout.LayoutParams getBaseLayoutParams() {
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		return mLayoutParams;
	}
	
}
