/*
 * Adapter base for answers drawn as one module view: a single row whose content ModuleViewFactory
 * builds from the whole answer and places in a container layout.
 */
package com.torsazo.wenwen.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.entity.ModuleVew;
import com.torsazo.wenwen.core.util.ViewUtil;
import com.torsazo.wenwen.ui.module.ModuleViewFactory;

public abstract class BaseSpecialAnswerAdapter extends BaseAnswerAdapter {

	/**
	 * Keeps the container and divider of the inflated row, so a reused view skips the lookups.
	 */
	private class ViewHolder {
		LinearLayout containerLayout;
		View dividerView;
	}

	/**
	 * One row: the module view shows the whole answer.
	 */
	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder itemHolder;
		if (convertView == null) {
			itemHolder = new ViewHolder();
			convertView = currentActivity.getLayoutInflater().inflate(
					R.layout.answer_item_normal, null);
			itemHolder.containerLayout = (LinearLayout) convertView
					.findViewById(R.id.container_linearlayout);
			itemHolder.dividerView = convertView.findViewById(R.id.divider_view);
	
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ViewHolder) convertView.getTag();
			// In card mode a reused row is returned unchanged, so its module view is built only
			// once; in list mode it is rebuilt on each call.
			if(showAsCard){
				return convertView;
			}
		}
		
		// Looked up by type: with isFromSub false a list schema would give ListModuleView again.
		ModuleVew view = ModuleViewFactory.getInstance()
				.createModuleView(answer, false,true).get(currentActivity, answer);
		view.relativeLayout.setBackgroundColor(currentActivity.getResources().getColor(R.color.white));
		view.relativeLayout.setPadding(0, 0, 0, 0);
		// Clears the previous module view so the container holds only the new one.
		itemHolder.containerLayout.removeAllViews();
		itemHolder.containerLayout.addView(view.relativeLayout,
				view.layoutParams);

		// With no more results in card mode this single row is the last one, so it gets the footer
		// background and no divider.
		if (!hasMore() && showAsCard) {
			ViewUtil.setViewVisibility(itemHolder.dividerView, false);
			convertView.setBackgroundResource(R.drawable.foot_bg);
		}
		
		setItemBackground(convertView);

		return convertView;
	}

}
