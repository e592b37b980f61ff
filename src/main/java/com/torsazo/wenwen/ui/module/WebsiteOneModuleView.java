/*
 * Renders a single-row card with the first answer item's icon and title, and opens the item's link
 * in an external viewer. The link is opened as soon as the layout is built, and again each time
 * the row is tapped.
 */
package com.torsazo.wenwen.ui.module;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.entity.ImageViewInfo;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.manager.ImageManager;

public class WebsiteOneModuleView extends AbstractModuleView {

	private static final String TYPE = "website_one";

	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	protected void constructLayout(RelativeLayout curBaseReletiveLayout) {
		RelativeLayout website_relativelayout = (RelativeLayout) curBaseReletiveLayout
				.findViewById(R.id.website_relativelayout);
		ImageView website_icon_imageview = (ImageView) curBaseReletiveLayout
				.findViewById(R.id.website_icon_imageview);
		TextView website_title_textview = (TextView) curBaseReletiveLayout
				.findViewById(R.id.website_title_textview);
		AnswerItem item = answer.body.get(0);
		String title = item.title;
		String img_url = item.img_url;
		final String link_url = item.link_url;
		// Tags the icon view with its image URL and 0 before ImageManager is given the same URL
		// and view.
		ImageViewInfo ivi = new ImageViewInfo(img_url, 0);
		website_icon_imageview.setTag(ivi);
		ImageManager.getInstance().displayImage(img_url, activity,
				website_icon_imageview);
		website_title_textview.setText(title);
		website_relativelayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// link_url is final so the listener can capture it.
				startWeb(link_url);
			}
		});
		// Opens the link immediately during construction, without waiting for a tap.
		startWeb(link_url);
	}

	/**
	 * Sends ACTION_VIEW for the parsed URL. An exception from startActivity, such as no handler
	 * for the URL, propagates to the caller.
	 */
	private void startWeb(String link_url) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(link_url);
		intent.setData(content_url);
		activity.startActivity(intent);
	}

	@Override
	protected int getBaseReletiveLayoutRes() {
		return R.layout.answer_item_website_one;
	}

	@Override
	protected RelativeLayout.LayoutParams getBaseLayoutParams() {
		// Full width, with height wrapped to the single row.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		return params;
	}
}
