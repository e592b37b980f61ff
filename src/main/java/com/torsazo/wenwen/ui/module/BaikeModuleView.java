/*
 * Renders a reference card from the first answer item. It shows the title, content[0] as a second
 * name line, optional HTML detail text (content[1]), a story (content[2]), a "more" line
 * (content[3]) and an optional image. The detail area, story, image and more line all share
 * onClick, which opens the item's link_url in NormalWebActivity or shows a toast when there is no
 * link.
 */
package com.torsazo.wenwen.ui.module;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.util.StringUtil;
import com.torsazo.wenwen.core.entity.ImageViewInfo;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.manager.ImageManager;
import com.torsazo.wenwen.ui.NormalWebActivity;

import java.util.List;

public class BaikeModuleView extends AbstractModuleView implements View.OnClickListener{
	private final static String TYPE = "baike_one";
	/**
	 * Set only in onClick and kept between clicks.
	 */
	private String linkUrl;
	private AnswerItem baikeItem;
	private List<String> content ;

	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	protected void constructLayout(RelativeLayout relativeLayout) {
		TextView author_name_cn_textview = (TextView) relativeLayout.findViewById(R.id.author_name_cn_textview);
		TextView author_name_usa_textview = (TextView) relativeLayout.findViewById(R.id.author_name_usa_textview);
		TextView author_detailed_textview = (TextView) relativeLayout.findViewById(R.id.author_detailed_textview);
		TextView author_story_textview = (TextView) relativeLayout.findViewById(R.id.author_story_textview);
		TextView author_mores_textview = (TextView) relativeLayout.findViewById(R.id.author_mores_textview);
		ImageView author_imageview = (ImageView) relativeLayout.findViewById(R.id.author_imageview);
		View divider_view = (View) relativeLayout.findViewById(R.id.divider_view);
		RelativeLayout rl_detail = (RelativeLayout) relativeLayout.findViewById(R.id.rl_detail);
		rl_detail.setOnClickListener(this);
		author_story_textview.setOnClickListener(this);
		author_imageview.setOnClickListener(this);
		baikeItem = answer.body.get(0);
		content = baikeItem.content;
		
		author_name_cn_textview.setText(baikeItem.title);
		author_name_usa_textview.setText(content.get(0));
		
		// The detail view stays in its layout-defined visibility unless content[1] has text.
		// Html.fromHtml renders any markup in it.
		if(StringUtil.notNullOrEmpty(content.get(1))){
			author_detailed_textview.setVisibility(View.VISIBLE);
			author_detailed_textview.setText(Html.fromHtml(content.get(1)));
		}
	
		author_story_textview.setText(content.get(2));
		author_mores_textview.setText(content.get(3));
		
		String url = baikeItem.img_url;
		if(StringUtil.notNullOrEmpty(url)){
			author_imageview.setVisibility(View.VISIBLE);
			ImageViewInfo imageViewInfo = new ImageViewInfo(url,0);
			author_imageview.setTag(imageViewInfo);
			ImageManager.getInstance()
			.displayImage(url, activity, author_imageview);
		}
		
		// A divider is shown when either the detail text or the image is present, for example an
		// image with empty detail text.
		if((StringUtil.notNullOrEmpty(content.get(1)))||StringUtil.notNullOrEmpty(url)){
			divider_view.setVisibility(View.VISIBLE);
		}
		
		
		author_mores_textview.setOnClickListener(this);
	}

	@Override
	protected int getBaseReletiveLayoutRes() {
		return R.layout.answer_item_baike;
	}

	@Override
	protected RelativeLayout.LayoutParams getBaseLayoutParams() {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT ,RelativeLayout.LayoutParams.WRAP_CONTENT);
		return layoutParams;
	}

	@Override
	public void onClick(View v) {
		
		// All four registered views resolve to the same link_url. Any other id leaves linkUrl at
		// its previous value, which is null before the first match.
		switch (v.getId()) {
		case R.id.rl_detail:
		case R.id.author_story_textview:
		case R.id.author_mores_textview:
		case R.id.author_imageview:
			linkUrl = baikeItem.link_url;
			break;
		default:
			break;
		}
		
		Intent intent = new Intent();

		intent.setClass(activity, NormalWebActivity.class);
		
		// A null or empty link shows a short toast saying there is no more material, instead of
		// opening the web page.
		if(StringUtil.notNullOrEmpty(linkUrl)){
			intent.putExtra("webUrl",linkUrl);

			activity.startActivity(intent);
		}else{
			
			Toast.makeText(activity, "O(∩_∩)O~,没有更多资料了", Toast.LENGTH_SHORT).show();
		}
		
		
	}

}
