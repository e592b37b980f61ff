/*
 * Renders an app card from the first answer item and keeps its action button in step with download
 * status. content holds size (0), description (1), subtitle (2), icon URL (3), download URL (5),
 * package name (6), version code (7) and the server's action (8). setActionView picks the button
 * label, colours it and binds its click. onItemStatusChange, reached through EventCenter, reruns
 * setActionView when a matching package's download status changes.
 */
package com.torsazo.wenwen.ui.module;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.util.StringUtil;
import com.torsazo.wenwen.core.WenwenApplication;
import com.torsazo.wenwen.core.entity.AppItem;
import com.torsazo.wenwen.core.entity.ImageViewInfo;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.event.Event;
import com.torsazo.wenwen.core.event.EventCenter;
import com.torsazo.wenwen.core.event.EventHandler;
import com.torsazo.wenwen.core.event.EventParam;
import com.torsazo.wenwen.core.manager.ApkDownloadStatusManager;
import com.torsazo.wenwen.core.manager.ImageManager;
import com.torsazo.wenwen.core.manager.InstalledAppManager;
import com.torsazo.wenwen.core.net.ApkHelper;
import com.torsazo.wenwen.core.util.ViewUtil;

import java.util.List;

public class AppTwoModuleView extends AbstractModuleView {
	
	private final static String TYPE = "app_two";
	
	/**
	 * Kept as a field so onItemStatusChange can redraw the button after the layout is built.
	 */
	private TextView actionTextView;

	@Override
	protected void constructLayout(RelativeLayout relativeLayout) {
		
		// The handler is bound by the method name string, so renaming onItemStatusChange breaks
		// updates for the app action status event.
		registerAppItemChangeEvent();
		
		TextView tip_textview = (TextView) relativeLayout.findViewById(R.id.tip_textview);
		ImageView icon_imageview = (ImageView)relativeLayout.findViewById(R.id.icon_imageview);
		TextView title_textview = (TextView) relativeLayout.findViewById(R.id.title_textview);
		TextView subtitle_textview = (TextView) relativeLayout.findViewById(R.id.subtitle_textview);
		actionTextView = (TextView)relativeLayout.findViewById(R.id.action_textview);
		TextView size_textview = (TextView)relativeLayout.findViewById(R.id.size_textview);
		TextView content_textview = (TextView)relativeLayout.findViewById(R.id.content_textview);
		
		AnswerItem answerItem = answer.body.get(0);
		List<String> contents = answerItem.content;
		
		//set image
		ImageViewInfo imageViewInfo = new ImageViewInfo(contents.get(3),0);
		icon_imageview.setTag(imageViewInfo);
		ImageManager.getInstance()
				.displayImage(contents.get(3), activity, icon_imageview);
		title_textview.setText(answerItem.title);
		subtitle_textview.setText(contents.get(2));
		size_textview.setText(contents.get(0));
		content_textview.setText(contents.get(1));
		//set action
		String action=contents.get(8);
		// The label is computed before the tip check, because the tip compares the final label.
		setActionView(actionTextView, answerItem, 0);
		
		// The tip is shown only when the server says open ("打开") but the device-side label came
		// out as download ("下载"), meaning the app is missing. The message suggests installing it
		// first; in every other case the tip is hidden.
		if(action.equals("打开")&&actionTextView.getText().toString().equals("下载")){
			tip_textview.setText("本机未安装“"+answerItem.title+"”，推荐你先安装");
		}else{
			tip_textview.setVisibility(View.GONE);
		}
		
		// The description line is hidden when content[1] is null or empty.
		ViewUtil.setViewVisibility(content_textview, StringUtil.notNullOrEmpty(contents.get(1)));
	}
	
	/**
	 * A tracked download for this package takes priority, shown through its formatStatus text.
	 * Otherwise InstalledAppManager derives the label from the server action, package and version.
	 * Download gets a blue background with white text; every other label shares the outlined
	 * style. Each call rebinds the click listener, replacing the earlier one.
	 */
	private void setActionView(TextView action_textview,
			final AnswerItem answerItem, int status) {
		
		List<String> contents = answerItem.content;
		String action = contents.get(8);
		String pkgName = contents.get(6);
		String versionCode = contents.get(7);
		
        // Active download items are keyed by package name.
        if (ApkDownloadStatusManager.getInstance().getActivedAppItems().containsKey(pkgName)) {

            action_textview.setText(((AppItem) ApkDownloadStatusManager.getInstance()
                    .getActivedAppItems().get(pkgName)).formatStatus());

        } else {
        	action_textview.setText(InstalledAppManager.getInstance().getFinalAction(action, pkgName, versionCode));
        }

		String finalAction = action_textview.getText().toString();
		Resources resources = activity.getResources();
		if (finalAction.equals("下载")) {
			action_textview.setBackgroundResource(R.drawable.app_action_bg_blue);
			action_textview.setTextColor(resources.getColor(R.color.white));
		} else if (finalAction.equals("打开")) {
			action_textview.setBackgroundResource(R.drawable.app_action_bg);
			action_textview
					.setTextColor(resources.getColor(R.color.high_light_new_blue));
		} else if (finalAction.equals("更新")) {// 需要更新
			action_textview.setBackgroundResource(R.drawable.app_action_bg);
			action_textview
					.setTextColor(resources.getColor(R.color.high_light_new_blue));
		} else {
			action_textview.setBackgroundResource(R.drawable.app_action_bg);
			action_textview
					.setTextColor(resources.getColor(R.color.high_light_new_blue));
		}
		
		handleTheActionClick(finalAction, action_textview, answerItem.content.get(5),answerItem.content.get(6),answerItem);
	}
	
	// 处理不同状态下的item 的 final action的点击事件
	private void handleTheActionClick(
			final String finalAction,
			TextView action_textview,
			final String drowloadUrl,
			final String appPackageName,
			final AnswerItem answerItem
	) {
		
		// Branches on the label captured at bind time. Open launches the package's launch intent,
		// and any exception shows a "not installed" toast. Uninstall ("卸载") hands the package to
		// ApkHelper. Any other label (download, update or a status text) builds an AppItem from
		// this answer and query, swaps in the tracked item when one exists so the manager sees the
		// current download state, and forwards the click.
		action_textview.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				
				if (finalAction.equals("打开")) {
					try {
						Intent intent = activity.getPackageManager()
								.getLaunchIntentForPackage(appPackageName);
						activity.startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(activity, "没有安装", Toast.LENGTH_LONG)
								.show();
					}
				} else if (finalAction.equals("卸载")) {
					ApkHelper.uninstallTheApk(appPackageName,WenwenApplication.AppContext);
				} else {
					AppItem appItem = new AppItem(answerItem, answer.header.query);
					if (ApkDownloadStatusManager.getInstance()
							.getActivedAppItems()
							.containsKey(appItem.pkgName)) {
						appItem = (AppItem) ApkDownloadStatusManager.getInstance()
								.getActivedAppItems().get(appItem.pkgName);
					}

					ApkDownloadStatusManager.getInstance()
							.onAppActionButtonClick(appItem);
				}
			}
		});
	}

	private void registerAppItemChangeEvent() {
		 // This instance is registered as a handler each time the layout is built.
		 Event event = new Event(Event.EventID.APP_ACTION_STATUS_CHANGE);
         EventHandler handler = new EventHandler(this, "onItemStatusChange");
         EventCenter.registerEvent(event, handler);
		
	}
	
	/**
	 * Called for the app action status event with an AppItem. The action label is refreshed when
	 * any item's index 6 equals that package name.
	 */
	public void onItemStatusChange(EventParam param) {
		boolean needHandle = false;
		AppItem appItem = (AppItem) param.data;

		appItem.query.equals(answer.header.query);
		List<AnswerItem> answerItems = answer.body;

		// The whole body is scanned, but only the first item's action is redrawn, since
		// actionTextView is bound to it. A match on item 1, for example, redraws item 0's button.
		for (int i = 0; i < answerItems.size(); i++) {
			if (answerItems.get(i).content.get(6).equals(appItem.pkgName)) {
				needHandle = true;
			}
		}

		if (needHandle) {

			AnswerItem answerItem = answer.body.get(0);
			setActionView(actionTextView, answerItem,
					0);

		} 
	}

	@Override
	protected int getBaseReletiveLayoutRes() {
		return R.layout.card_apptwo;
	}

	@Override
	protected RelativeLayout.LayoutParams getBaseLayoutParams() {
		// The card fills the parent's width and sizes its height to its content.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT ,RelativeLayout.LayoutParams.WRAP_CONTENT);
		return layoutParams;
	}

	@Override
	public String getType() {
		return TYPE;
	}
	
	

}
