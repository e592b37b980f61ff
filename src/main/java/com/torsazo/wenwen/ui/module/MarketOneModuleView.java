/*
 * Shows a single promotional card from the first answer body item: its title, three content lines
 * as subtitle, body and footer, and an image loaded through ImageManager. Tapping anywhere on the
 * card marks the first message held by MessageCenterManager as read and saves that change. The tap
 * then passes index 0 to the inherited OnItemClickWebView.
 */
package com.torsazo.wenwen.ui.module;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.entity.ImageViewInfo;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.entity.push.PushMessage;
import com.torsazo.wenwen.core.manager.ImageManager;
import com.torsazo.wenwen.core.manager.MessageCenterManager;

import java.util.List;

public class MarketOneModuleView extends AbstractModuleView {

	private static final String TYPE = "market_one";

	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	protected void constructLayout(RelativeLayout layout) {

		TextView titleTextView = (TextView)layout.findViewById(R.id.title_textview);

		TextView subTitleTextView = (TextView)layout.findViewById(R.id.subtitle_textview);
		TextView contentTextView = (TextView)layout.findViewById(R.id.content_textview);
		ImageView contentImageView = (ImageView)layout.findViewById(R.id.content_imageview);
		TextView footerTextView = (TextView)layout.findViewById(R.id.footer_textview);

		AnswerItem mAnswerItem = answer.body.get(0);
		List<String> contents = mAnswerItem.content;
		titleTextView.setText(mAnswerItem.title);

		// Requires at least three content entries; with fewer, building the card throws an
		// IndexOutOfBoundsException.
		subTitleTextView.setText(contents.get(0));
		contentTextView.setText(contents.get(1));
		footerTextView.setText(contents.get(2));

		ImageViewInfo imageViewInfo = new ImageViewInfo(mAnswerItem.img_url, 0);
		// The ImageViewInfo tag is attached before displayImage is called, so it is already on the
		// view when the load starts.
		contentImageView.setTag(imageViewInfo);
		ImageManager.getInstance().displayImage(mAnswerItem.img_url, activity, contentImageView);

		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the whole message list and flags its first entry; an empty list throws
				// before OnItemClickWebView runs.
				List<PushMessage> messages = MessageCenterManager.getInstance().getAllMessage();
				messages.get(0).hasRead = true;
				MessageCenterManager.getInstance().updateMessage(messages.get(0));

				OnItemClickWebView(v, 0);
			}
		});


	}

	@Override
	protected int getBaseReletiveLayoutRes() {
		// The card_pushone layout must contain all five views looked up above.
		return R.layout.card_pushone;
	}

	@Override
	protected RelativeLayout.LayoutParams getBaseLayoutParams() {
		return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
	}

}
