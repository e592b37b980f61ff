/*
 * Fills a two-team score card from the first answer item, reading its content list by fixed
 * position: entries 0 and 1 are the home and away image URLs, 2 and 3 the scores, 4 to 6 the name
 * and session texts, 7 to 9 and 11 link URLs, and 10 the footer label. Every click ends in
 * goToWeb, which opens NormalWebActivity with the link. Before opening its link, the right button
 * checks connectivity, and on a connected non-Wi-Fi network it shows a confirm dialog first. The
 * layout resource and layout params come from the two overrides at the end.
 */
package com.torsazo.wenwen.ui.module;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.text.TextPaint;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.entity.ImageViewInfo;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.manager.ImageManager;
import com.torsazo.wenwen.core.util.StringUtil;
import com.torsazo.wenwen.ui.NormalWebActivity;

import java.util.List;

public class GameScoreTwoModuleView extends AbstractModuleView {
	/**
	 * Returned by getType to name this card kind.
	 */
	private static final String TYPE = "gamescore_two";

	@Override
	public String getType() {
		return TYPE;
	}

	
	@Override
	protected void constructLayout(RelativeLayout rl){
		TextView queryTextView = (TextView) rl.findViewById(R.id.title_textview);
		ImageView homeImageView = (ImageView) rl.findViewById(R.id.home_ImageView);
		TextView homeScoreTextView = (TextView) rl.findViewById(R.id.home_score_textview);
		TextView homeNameTextView = (TextView) rl.findViewById(R.id.home_name_textview);
		TextView gameSessionTextView = (TextView) rl.findViewById(R.id.time_textview);
		ImageView awayImageView= (ImageView) rl.findViewById(R.id.away_ImageView);
		TextView awayScoreTextView = (TextView) rl.findViewById(R.id.away_score_textview);
		TextView awayNameTextView = (TextView) rl.findViewById(R.id.away_name_textview);
		TextView leftButton = (TextView) rl.findViewById(R.id.left_textview);
		TextView middleButton = (TextView) rl.findViewById(R.id.middle_textview);
		TextView rightButton = (TextView) rl.findViewById(R.id.right_textview);
		TextView footerTitleTextView = (TextView) rl.findViewById(R.id.footer_title_textview);
		TextView footerItemTextView = (TextView) rl.findViewById(R.id.footer_item_textview);
		final View footerItemView = rl.findViewById(R.id.footer_item_container);
		TextView myQueryTextView = (TextView) rl.findViewById(R.id.query_textview);
		
		
		// Only the first body item is read, so body needs at least one item; content needs at
		// least 12 entries, since indexes 0 to 6 and 10 are read here and 7 to 9 and 11 on click,
		// and List.get throws IndexOutOfBoundsException past the end.
		AnswerItem item = answer.body.get(0);
		
		// Final so the click listeners below can capture it and read link entries when tapped.
		final List<String> contents = item.content;
		// The query text is parsed as HTML, so markup in it is rendered rather than shown
		// literally.
		myQueryTextView.setText(Html.fromHtml(answer.header.search_query));
		
		queryTextView.setText(item.title);
		
		// Each team image view gets a tag holding its URL and 0 before the image load is started
		// for the same URL.
		ImageViewInfo homeImageViewInfo = new ImageViewInfo(contents.get(0), 0);
		homeImageView.setTag(homeImageViewInfo);
		ImageManager.getInstance().displayImage(contents.get(0), activity, homeImageView);
		
		ImageViewInfo awayImageViewInfo=new ImageViewInfo(contents.get(1), 0);
		awayImageView.setTag(awayImageViewInfo);
		ImageManager.getInstance().displayImage(contents.get(1), activity, awayImageView);
						
		// A null or empty score shows as 0; for example an entry of "" gives "0", while "3" gives
		// "3".
		homeScoreTextView.setText(StringUtil.notNullOrEmpty(contents.get(2)) ? contents.get(2) : "0");
		awayScoreTextView.setText(StringUtil.notNullOrEmpty(contents.get(3)) ? contents.get(3) : "0");
		homeNameTextView.setText(contents.get(4));
		
		gameSessionTextView.setText(contents.get(5));
		awayNameTextView.setText(contents.get(6));
		
		leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goToWeb(contents.get(7));
			}
		});
		
		middleButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goToWeb(contents.get(8));
			}
		});
		
		rightButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With mobile data only, isNetConnected is true and isWiFiActive false, so the
				// dialog appears; on Wi-Fi, or with no connection at all, the link opens directly.
				if(isNetConnected() && !isWiFiActive()){
					showWifiDialog(contents.get(9));
				}else{
					goToWeb(contents.get(9));
				}
			}
		});
		// Falls back to a fixed default label when entry 10 is null or empty.
		footerItemTextView.setText(StringUtil.notNullOrEmpty(contents.get(10)) ? contents.get(10) : "点击查看");
		
		final TextPaint footerTitleTextViewPaint=footerTitleTextView.getPaint();
		// Fake bold makes the paint draw the footer title in bold without needing a bold typeface.
		footerTitleTextViewPaint.setFakeBoldText(true);
		
		footerItemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goToWeb(contents.get(11));
			}
		});
		
		
	}
	
	/**
	 * Null or empty links are ignored, so a tap on a card with a blank link entry does nothing;
	 * otherwise the URL goes to NormalWebActivity under the "webUrl" extra.
	 */
	private void goToWeb(String linkUrl){
		if(StringUtil.notNullOrEmpty(linkUrl)){
			Intent intent = new Intent();
			intent.setClass(activity, NormalWebActivity.class);
			intent.putExtra("webUrl", linkUrl);
			activity.startActivity(intent);
		}
	}
	   
	/** 
	 * 网络是否已连接 <br/> 
	 */ 
	private boolean isNetConnected() { 
	 // Returns true as soon as any listed network reports connected; returns false when the
	 // manager or the list is null or no network is connected.
	 ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE); 
	 if (manager != null) { 
		 NetworkInfo[] infos = manager.getAllNetworkInfo(); 
		 if (infos != null) { 
			 for (NetworkInfo info : infos) { //只要其中一个网络连接成功，就认为成功 
				 if (info.isConnected()) { 
				 	return true; 
				 } 
			} 
		} 
	 } 
	 return false; 
	} 
	   
	/** 
	 * WIFI是否已激活 <br/> 
	 */ 
	private boolean isWiFiActive() { 
		// Only the active network's type is checked; with no active network, info is null and the
		// result is false.
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE); 
	   
		if (connectivity != null) { 
		NetworkInfo networkInfo = connectivity.getActiveNetworkInfo(); 
		if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
	  } 
	  return false; 
	} 
	/**
	 * The positive button opens the link anyway through goToWeb; the negative button opens the
	 * system settings screen instead of the link; both then dismiss the dialog.
	 */
	private void showWifiDialog(final String url) {
		AlertDialog.Builder dialAlertDialog = new AlertDialog.Builder(activity);
		Resources res = activity.getResources();
		dialAlertDialog.setTitle(res.getString(R.string.tip));
		dialAlertDialog.setMessage(activity.getResources().getString(R.string.wifi_warning));
		dialAlertDialog
				.setPositiveButton(res.getString(R.string.positive),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								goToWeb(url);
								dialog.dismiss();
							}
						});
		dialAlertDialog.setNegativeButton(res.getString(R.string.open_wifi),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A plain settings action string opens the general settings screen.
						Intent intent = new Intent("android.settings.SETTINGS");
						activity.startActivity(intent);
						dialog.dismiss();
					}
				});
		dialAlertDialog.create().show();
	}

	@Override
	protected int getBaseReletiveLayoutRes() {
		return R.layout.card_gamescoretwo;
	}
	
	@Override
	protected RelativeLayout.LayoutParams getBaseLayoutParams() {
		// Full parent width, with height wrapping the card's content.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		return params;
	}

}
