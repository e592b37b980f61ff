/*
 * Fills a single weather-style card from the first body item. The item's title is the location,
 * fixed content positions give the date and the low and high temperatures, and the item's image is
 * loaded through ImageManager.
 */
package com.torsazo.wenwen.ui.module;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.entity.ImageViewInfo;
import com.torsazo.wenwen.core.manager.ImageManager;

import java.util.List;

class RecommendOneModuleView extends AbstractModuleView {

	public static final String TYPE = "recommend_one";

	@Override
	protected void constructLayout(RelativeLayout layout) {
		// The content must hold at least six entries: index 5 is the date, 2 the low and 1 the
		// high; the other indexes are not read here.
		List<String> contents = answer.body.get(0).content;

		View containerRelativelayout = layout
				.findViewById(R.id.container_relativelayout);

		TextView locationTextView = (TextView) layout
				.findViewById(R.id.location_textview);
		TextView dateTextView = (TextView) layout
				.findViewById(R.id.date_textview);
		TextView lowTextView = (TextView) layout
				.findViewById(R.id.low_textview);
		TextView highTextView = (TextView) layout
				.findViewById(R.id.high_textview);
		ImageView weatherImageView = (ImageView) layout
				.findViewById(R.id.weather_imageview);

		locationTextView.setText(answer.body.get(0).title);
		dateTextView.setText(contents.get(5));
		// Both temperatures go through the R.string.temperature format resource, with the raw
		// content string as its argument.
		lowTextView.setText(activity.getResources().getString(R.string.temperature,
				contents.get(2)));
		highTextView.setText(activity.getResources().getString(R.string.temperature,
				contents.get(1)));

		// The tag pairs the image URL with index 0, because this card shows only one item.
		ImageViewInfo imageViewInfo = new ImageViewInfo(answer.body.get(0).img_url, 0);
		weatherImageView.setTag(imageViewInfo);
		ImageManager.getInstance().displayImage(
				answer.body.get(0).img_url, activity, weatherImageView);

		containerRelativelayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	@Override
	protected int getBaseReletiveLayoutRes() {
		return R.layout.weather_module;
	}

	@Override
	protected RelativeLayout.LayoutParams getBaseLayoutParams() {
		// Full width, and height follows the content.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		return params;
	}

	@Override
	public String getType() {
		return TYPE;
	}

}
