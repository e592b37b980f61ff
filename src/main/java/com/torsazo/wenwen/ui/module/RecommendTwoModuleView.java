/*
 * Shows one compact card from the first body item: an optional icon loaded through ImageManager,
 * the item's title, and its first content entry, all placed in the poi_module layout.
 */
package com.torsazo.wenwen.ui.module;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.entity.ImageViewInfo;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.manager.ImageManager;
import com.torsazo.wenwen.core.util.StringUtil;

class RecommendTwoModuleView extends AbstractModuleView {

	public static final String TYPE = "recommend_two";

	@Override
	protected void constructLayout(RelativeLayout layout) {
		AnswerItem item = answer.body.get(0);

		View containerRelativelayout = layout
				.findViewById(R.id.container_relativelayout);

		TextView titleTextView = (TextView) layout
				.findViewById(R.id.title_textview);
		TextView contentTextView = (TextView) layout
				.findViewById(R.id.content_textview);
		ImageView iconImageView = (ImageView) layout
				.findViewById(R.id.icon_imageview);

		// An empty or null image URL removes the icon view, so the title and content take up its
		// place.
		if (StringUtil.notNullOrEmpty(item.img_url)) {
			ImageViewInfo imageViewInfo = new ImageViewInfo(item.img_url, 0);
			ImageManager.getInstance().displayImage(item.img_url, activity,
					iconImageView);
			iconImageView.setTag(imageViewInfo);
		} else {
			iconImageView.setVisibility(View.GONE);
		}
		titleTextView.setText(item.title);
		// Only content index 0 is read, so the list needs at least one entry.
		contentTextView.setText(item.content.get(0));
		containerRelativelayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	@Override
	protected int getBaseReletiveLayoutRes() {
		return R.layout.poi_module;
	}

	@Override
	protected RelativeLayout.LayoutParams getBaseLayoutParams() {
		// Unlike the sibling modules, this card wraps its width and fills its parent's height.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		return params;
	}

	@Override
	public String getType() {
		return TYPE;
	}

}
