/*
 * Lays out every body item as a tile in a two-column grid. For each pair of items it inflates one
 * recommend_item row, then fills the left tile with the first item and the right tile with the
 * second, if there is one. Tapping either tile passes that tile's item to the inherited
 * requestRelevantAnswer. A tile loads its icon through ImageManager only when the item has an
 * image URL, and hides the icon otherwise.
 */
package com.torsazo.wenwen.ui.module;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.entity.ImageViewInfo;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.manager.ImageManager;
import com.torsazo.wenwen.core.util.StringUtil;
import com.torsazo.wenwen.core.util.ViewUtil;

import java.util.List;

public class RecommendThreeModuleView extends AbstractModuleView {
	private static final String TYPE = "recommend_three";

	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	protected void constructLayout(RelativeLayout layout) {
		LinearLayout recommendContainer = (LinearLayout) layout
				.findViewById(R.id.recommend_container);
		TextView recommendTextView = (TextView) layout
				.findViewById(R.id.recommend_textview);
		ViewUtil.setViewVisibility(recommendContainer, true);
		ViewUtil.setViewVisibility(recommendTextView, true);

		List<AnswerItem> body = answer.body;
		// Rounding up covers an odd count: 5 items give (5+1)/2 = 3 rows, which pair indexes 0/1
		// and 2/3 and leave 4 alone on the last row; an empty body gives no rows.
		for (int i = 0; i < (body.size()+1)/2; i++) {//考虑到body的size可能为奇数
			LinearLayout recommendContainerItem = (LinearLayout) activity
					.getLayoutInflater().inflate(R.layout.recommend_item, null);
			generateLeftView(body.get(i * 2), recommendContainerItem);
			// The right tile is filled only when the row's second index exists, which fails only
			// on the last row of an odd count.
			if (i * 2 + 1 < body.size()) {
				generateRightView(body.get(i * 2 + 1), recommendContainerItem);
			}
			
			recommendContainer.addView(recommendContainerItem);

		}
	}

	/**
	 * The right tile is set visible only here, so on a row without a second item it keeps whatever
	 * visibility the inflated layout gives it.
	 */
	private void generateRightView(final AnswerItem answerItem,
			LinearLayout recommendContainerItem) {
		RelativeLayout rightRecommendContainerView = (RelativeLayout) recommendContainerItem
				.findViewById(R.id.right_relativelayout);
		rightRecommendContainerView.setVisibility(View.VISIBLE);

		rightRecommendContainerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestRelevantAnswer(answerItem);
			}
		});

		ImageView rightImageView = (ImageView) recommendContainerItem
				.findViewById(R.id.right_icon_imageview);
		TextView rightTextView = (TextView) recommendContainerItem
				.findViewById(R.id.right_title_textview);
		TextView rightContentTextView = (TextView) recommendContainerItem
				.findViewById(R.id.right_content_textview);
		// Without an image URL the icon is removed from the layout, so the text takes its place;
		// the tag always records index 0, not the item's place in the body.
		if (StringUtil.notNullOrEmpty(answerItem.img_url)) {
			ImageViewInfo imageViewInfo = new ImageViewInfo(answerItem.img_url, 0);
			rightImageView.setTag(imageViewInfo);
			ImageManager.getInstance().displayImage(answerItem.img_url,
					activity, rightImageView);
		} else {
			rightImageView.setVisibility(View.GONE);
		}
		rightTextView.setText(answerItem.title);
		// Only the first content entry is shown, so each item needs a non-empty content list.
		rightContentTextView.setText(answerItem.content.get(0));
	}

	/**
	 * Mirrors generateRightView for the left half, except that it never changes the tile's
	 * visibility, because every row has a left item.
	 */
	private void generateLeftView(final AnswerItem answerItem,
			LinearLayout recommendContainerItem) {
		RelativeLayout leftRecommendContainerView = (RelativeLayout) recommendContainerItem
				.findViewById(R.id.left_relativelayout);
		leftRecommendContainerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				requestRelevantAnswer(answerItem);
			}
		});

		ImageView leftImageView = (ImageView) recommendContainerItem
				.findViewById(R.id.left_icon_imageview);
		TextView leftTextView = (TextView) recommendContainerItem
				.findViewById(R.id.left_title_textview);
		TextView leftcontentTextView = (TextView) recommendContainerItem
				.findViewById(R.id.left_content_textview);
		if (StringUtil.notNullOrEmpty(answerItem.img_url)) {
			ImageViewInfo imageViewInfo = new ImageViewInfo(answerItem.img_url, 0);
			leftImageView.setTag(imageViewInfo);
			ImageManager.getInstance().displayImage(answerItem.img_url,
					activity, leftImageView);
		} else {
			leftImageView.setVisibility(View.GONE);
		}
		leftTextView.setText(answerItem.title);
		leftcontentTextView.setText(answerItem.content.get(0));
	}

	@Override
	protected int getBaseReletiveLayoutRes() {
		return R.layout.card_recommend;
	}

	@Override
	protected RelativeLayout.LayoutParams getBaseLayoutParams() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		return params;
	}

}
