/*
 * Settings screen: a list of rows that clear the cache, share, rate, follow accounts, open guides
 * or feedback, check for updates, and log in or out. initView attaches this activity as the one
 * click listener, and onClick dispatches on the view id. Most rows log a button event through
 * LogManager before acting. The version check is asynchronous: forceUpdate starts it, and the
 * result arrives in updateListener, which onCreate registered. The login row holds state in its
 * own text. showAsLogined sets that text, and onClick reads it back to choose between login and
 * logout. onResume re-applies it, so returning from the login flow updates the row.
 */
package com.torsazo.wenwen.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.manager.AppInfoManager;
import com.torsazo.wenwen.core.manager.ClearCacheManager;
import com.torsazo.wenwen.core.manager.DeviceManager;
import com.torsazo.wenwen.core.manager.LogManager;
import com.torsazo.wenwen.core.manager.UserManager;
import com.torsazo.wenwen.core.util.IntentUtil;
import com.torsazo.wenwen.ui.share.ShareAppActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 设置界面
 */

public class SettingActivity extends WenWenActvitity implements View.OnClickListener {

	/**
	 * After a cache clear it shows "已清除" until the activity is recreated.
	 */
	private TextView cacheTextView;

	private TextView checkVersionTextView;

	/**
	 * Its text is the login state: onClick compares it with R.string.login, so it must only be set
	 * through showAsLogined.
	 */
	TextView logoutTextView;

	private String version;

	/**
	 * Local copies of the status codes passed to onUpdateReturned, from 0 for an available update
	 * to 4 for an update in progress.
	 */
	private static final int UPDATABLE = 0;
	private static final int NO_UPDATE = 1;
	private static final int NO_WIFI = 2;
	private static final int TIME_OUT = 3;
	private static final int UPDATING = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initView();
		// The listener is set on the agent itself, not on this instance, so results of forceUpdate
		// come back to updateListener.
		UmengUpdateAgent.setUpdateListener(updateListener);
	}

	@Override
	public void onClick(View v) {
		Intent intent;

		// Rows whose id has no case here fall to default and do nothing.
		switch (v.getId()) {
		case R.id.cache_bar:
			LogManager.getInstance().logGeneralButton(this, "setting_cache",
					getLocalClassName());

			// The label changes right after clear returns and does not show a size.
			ClearCacheManager.getInstance().clear();
			cacheTextView.setText("已清除");
			break;
		case R.id.share_bar:
			shareAppLaunch();
			break;
		case R.id.score_bar:
			LogManager.getInstance().logGeneralButton(this, "setting_score",
					getLocalClassName());

			launchToWebBrowser("http://m.wandoujia.com/apps/com.torsazo.baiding");
			break;
		case R.id.follow_wechart_bar:
			launchToWebView("http://app.example/howto.html");
			LogManager.getInstance().logGeneralButton(this,
					"setting_follow_wechat", getLocalClassName());
			break;
		case R.id.follow_weibo_bar:
			LogManager.getInstance().logGeneralButton(this,
					"setting_follow_weibo", getLocalClassName());

			launchToWebBrowser("http://weibo.com/exampleapp");
			break;
		case R.id.app_recommend_bar:
			LogManager.getInstance().logGeneralButton(this,
					"setting_app_recommend", getLocalClassName());

			// Deep-link style URIs are turned into intents by IntentUtil, so the target screen
			// depends on how that scheme is routed.
			intent = IntentUtil.createDefault("torsazo://chumenwenwen/apps");
			startActivity(intent);
			break;
		case R.id.new_features_bar:
			LogManager.getInstance().logGeneralButton(this,
					"setting_new_feature", getLocalClassName());

			launchToNormalWebActivity("http://app.example/web/guide.html");
			break;
		case R.id.feedback_bar:
			LogManager.getInstance().logGeneralButton(this, "setting_feedback",
					getLocalClassName());

			intent = IntentUtil.createDefault("torsazo://chumenwenwen/feedback");
			startActivity(intent);
			break;
		case R.id.check_version_bar:
			LogManager.getInstance().logGeneralButton(this, "setting_version",
					getLocalClassName());
			// Umeng sdk
			UmengUpdateAgent.forceUpdate(this); 
			// Re-reads the version name so the label is current while the check runs.
			setVersion();
			break;
		case R.id.logout_textview:
			// If the row reads "login", the login flow starts. Anything else means logged in, so
			// the user is logged out and the row flips to "login" at once.
			if (logoutTextView.getText().toString()
					.equals(getResources().getString(R.string.login))) {
				LogManager.getInstance().logGeneralButton(this,
						"setting_login", getLocalClassName());

				startActivity(IntentUtil
						.createDefault("torsazo://chumenwenwen/login?type=all"));
			} else {
				LogManager.getInstance().logGeneralButton(this,
						"setting_logout", getLocalClassName());

				UserManager.getInstance().logout();
				showAsLogined(false);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 注册UmengUpdateListener监听器用于接受检测最新版本结果的回调
	 */
	UmengUpdateListener updateListener = new UmengUpdateListener() {
		// Runs once per forceUpdate. It records the check time first, for every status, including
		// time-outs.
		@Override
		public void onUpdateReturned(int updateStatus,
				UpdateResponse updateResponse) {
			Context context = getApplicationContext();
			Resources resources = context.getResources();
			DeviceManager.getInstance().refreshLastVersionCheckTime();
			switch (updateStatus) {
			// Both UPDATABLE and NO_WIFI show the agent's update dialog with the response. The
			// other three show a toast, and an unlisted code does nothing.
			case UPDATABLE:
				UmengUpdateAgent.showUpdateDialog(SettingActivity.this,
						updateResponse);
				break;
			case NO_UPDATE:
				Toast.makeText(context, resources.getString(R.string.no_update),
						Toast.LENGTH_SHORT).show();
				break;
			case NO_WIFI:
				UmengUpdateAgent.showUpdateDialog(SettingActivity.this,
						updateResponse);
				break;
			case TIME_OUT:
				Toast.makeText(context, resources.getString(R.string.time_out),
						Toast.LENGTH_SHORT).show();
				break;
			case UPDATING:
				Toast.makeText(context, resources.getString(R.string.updating),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private void shareAppLaunch() {
		Intent intent = new Intent();
		intent.setClass(this, ShareAppActivity.class);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the uid, so the row flips to "logout" after a successful login in the activity
		// started from onClick.
		if (logoutTextView != null)
			showAsLogined(UserManager.getInstance().isUidValid());
		MobclickAgent.onPageStart(SettingActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(SettingActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
	}

	private void launchToWebBrowser(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	/**
	 * Routes through the deep-link scheme, while launchToWebView names NormalWebActivity directly.
	 * Both put the URL under "webUrl".
	 */
	private void launchToNormalWebActivity(String url) {
		Intent intent = IntentUtil.createDefault("torsazo://chumenwenwen/normal_web");
		intent.putExtra("webUrl", url);
		startActivity(intent);
	}
	private void launchToWebView(String url){
		Intent intent = new Intent();
		intent.setClass(this, NormalWebActivity.class);
		intent.putExtra("webUrl", url);
		startActivity(intent);
	}

	private void initView() {
		View cacheBarView = findViewById(R.id.cache_bar);
		cacheBarView.setOnClickListener(this);
		cacheTextView = (TextView) findViewById(R.id.cache_textview);
		View shareBarView = findViewById(R.id.share_bar);
		shareBarView.setOnClickListener(this);
		View scoreBarView = findViewById(R.id.score_bar);
		scoreBarView.setOnClickListener(this);
		View followWechartBarView = findViewById(R.id.follow_wechart_bar);
		followWechartBarView.setOnClickListener(this);
		View followWeiboBarView = findViewById(R.id.follow_weibo_bar);
		followWeiboBarView.setOnClickListener(this);
		View newFeaturesBarView = findViewById(R.id.new_features_bar);
		newFeaturesBarView.setOnClickListener(this);
		View feedbackBarView = findViewById(R.id.feedback_bar);
		feedbackBarView.setOnClickListener(this);
		View checkVersionBarView = findViewById(R.id.check_version_bar);
		checkVersionBarView.setOnClickListener(this);
		View appRecommendView = findViewById(R.id.app_recommend_bar);
		appRecommendView.setOnClickListener(this);
		checkVersionTextView = (TextView) findViewById(R.id.check_version_textview);
		// Fills the version label once views exist. setVersion would fail inside its try if called
		// before checkVersionTextView is found.
		setVersion();
		// A long press on the version row opens a debug settings screen by deep link.
		checkVersionBarView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				Intent intent = IntentUtil
						.createDefault("torsazo://chumenwenwen/debug/setting");
				startActivity(intent);
				return false;
			}
		});

		logoutTextView = (TextView) findViewById(R.id.logout_textview);
		logoutTextView.setOnClickListener(this);
		// Sets the initial login state. onResume repeats this on every return.
		showAsLogined(UserManager.getInstance().isUidValid());
	}

	/**
	 * Any exception from reading the version name is printed, and the label keeps its previous
	 * text.
	 */
	private void setVersion() {
		try {
			version = AppInfoManager.getInstance().getVersionName();
			checkVersionTextView.setText("当前版本:" + version);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets both the text and background, and the text is what onClick later reads as the state.
	 */
	private void showAsLogined(boolean isLogined) {
		if (isLogined) {
			logoutTextView.setBackgroundResource(R.drawable.selector_logout);
			logoutTextView.setText(R.string.logout);
		} else {
			logoutTextView.setBackgroundResource(R.drawable.selector_login);
			logoutTextView.setText(R.string.login);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		// The up arrow finishes the activity, and the item is still passed to super.
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
