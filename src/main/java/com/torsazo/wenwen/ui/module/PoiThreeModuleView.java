/*
 * Builds a subscription card from the inherited answer and activity fields: a title from the
 * answer's task, an optional "more" link, and a vertical list of item rows. constructLayout fills
 * the base layout and adds one row per shown item through createItemView. Each row takes its text
 * from fixed positions in the item's content list and loads its picture through ImageManager.
 * Tapping the "more" link opens AnswerActivity with the whole answer as JSON, and tapping a row
 * opens that item's link_url in NormalWebActivity.
 */
package com.torsazo.wenwen.ui.module;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.entity.ImageViewInfo;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.manager.ImageManager;
import com.torsazo.wenwen.core.util.JSONUtil;
import com.torsazo.wenwen.core.util.MessageUtil;
import com.torsazo.wenwen.core.util.StringUtil;
import com.torsazo.wenwen.core.util.ViewUtil;
import com.torsazo.wenwen.ui.AnswerActivity;
import com.torsazo.wenwen.ui.NormalWebActivity;

import java.util.List;

public class PoiThreeModuleView extends AbstractModuleView {

	private static final String TAG = "poi_three";

	@Override
	public String getType() {
		return TAG;
	}

	@Override
	protected void constructLayout(RelativeLayout layout) {
		LinearLayout containerLinearLayout = (LinearLayout) layout
				.findViewById(R.id.container_linearlayout);

		TextView checkMoreTextView = (TextView) layout
				.findViewById(R.id.check_more_textview);
		TextView titleTextview = (TextView) layout
				.findViewById(R.id.title_textview);
		titleTextview.setText(MessageUtil.getSubscriptionTitle(answer.header.task));
		// The "more" link gets a listener only when is_need is set, and otherwise it is removed
		// from the layout; on click, only the action "jump" starts an activity and any other
		// action does nothing.
		if (answer.header.more.is_need) {
			checkMoreTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (answer.header.more.action.equals("jump")) {
						Intent intent = new Intent();
						intent.setClass(activity, AnswerActivity.class);
						// The whole answer travels as one JSON string under the key "answerObj",
						// so the receiving activity gets every body item, not just the shown ones.
						String content = JSONUtil.toJSONString(answer);
						intent.putExtra("answerObj", content);
						activity.startActivity(intent);
					}
				}
			});
		} else {
			checkMoreTextView.setVisibility(View.GONE);
		}

		// The row count comes from show_number, not from the body size, so the body must hold at
		// least show_number items; show_number 3 with a two-item body throws
		// IndexOutOfBoundsException at get(2).
		for (int i = 0; i < answer.header.more.show_number; i++) {
			containerLinearLayout.addView(createItemView(i, answer.body.get(i)));
		}
	}

	/**
	 * position is the item's index in answer.body; it is stored in the image tag and used again at
	 * click time to look up the link.
	 */
	private View createItemView(final int position, final AnswerItem answerItem) {
		RelativeLayout itemRelativeLayout = (RelativeLayout) activity
				.getLayoutInflater().inflate(R.layout.answer_item_poithree, null);
		final View container = itemRelativeLayout.findViewById(R.id.container);
		itemRelativeLayout.setBackgroundResource(R.color.transparent);
		
		ImageView contentImageView = (ImageView) itemRelativeLayout
				.findViewById(R.id.content_imageview);
		TextView titleTextView = (TextView) itemRelativeLayout
				.findViewById(R.id.title_textview);
		ImageView ratingImageView = (ImageView) itemRelativeLayout
				.findViewById(R.id.rating_imageview);
		TextView subTitleTextView = (TextView) itemRelativeLayout
				.findViewById(R.id.subtitle_textview);
		TextView subcontentTextView = (TextView) itemRelativeLayout
				.findViewById(R.id.subcontent_textview);
		TextView contentTextView = (TextView) itemRelativeLayout
				.findViewById(R.id.content_textview);
		TextView footerTextView = (TextView) itemRelativeLayout
				.findViewById(R.id.footer_textview);
		View dividerView = (View) itemRelativeLayout
				.findViewById(R.id.divider_view);

		container.setBackgroundResource(R.color.transparent);
		List<String> contents = answerItem.content;

		titleTextView.setText(answerItem.title);
		
		itemRelativeLayout.setBackgroundColor(activity.getResources().getColor(R.color.transparent));

		// The content list is read by position and needs at least five entries: index 0 is a
		// rating string that decides whether the rating icon shows and which drawable it uses, and
		// indexes 1 to 4 fill the subtitle, subcontent, content and footer.
		ViewUtil.setViewVisibility(ratingImageView, StringUtil.notNullOrEmpty(contents.get(0)));
		ratingImageView.setImageResource(ViewUtil
				.getRatingPicRes(contents.get(0)));
		subTitleTextView.setText(contents.get(1));
		subcontentTextView.setText(contents.get(2));
		contentTextView.setText(contents.get(3));
		footerTextView.setText(contents.get(4));

		// The launcher icon is set before the load so the image view has a picture even if no
		// image is delivered; the tag pairs the URL with this row's position.
		contentImageView.setImageResource(R.drawable.ic_launcher);
		ImageViewInfo imageViewInfo = new ImageViewInfo(answerItem.img_url, position);
		contentImageView.setTag(imageViewInfo);
		ImageManager.getInstance().displayImage(answerItem.img_url, activity, contentImageView);

		itemRelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.d(TAG, "click Item===>>>>" + position);
				Intent intent = new Intent();
				intent.setClass(activity, NormalWebActivity.class);
				// The link is read again from answer.body by position when the row is clicked, not
				// taken from the captured answerItem.
				String linkUrl = answer.body.get(position).link_url;
				LogUtil.d(TAG, linkUrl);
				intent.putExtra("webUrl", linkUrl);
				activity.startActivity(intent);
			}
		});

		// The divider is hidden only on the body's last item, and only when no "more" link
		// follows; with show_number 2 and a body of 3, no row matches size - 1, so every shown row
		// keeps its divider.
		if (!answer.header.more.is_need
				&& position == answer.body.size() - 1) {
			dividerView.setVisibility(View.INVISIBLE);
		}

		return itemRelativeLayout;
	}

	@Override
	protected int getBaseReletiveLayoutRes() {
		return R.layout.subscription_item_poithree;
	}

	@Override
	protected RelativeLayout.LayoutParams getBaseLayoutParams() {
		// Full width, and height follows the content.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		return params;
	}


}
