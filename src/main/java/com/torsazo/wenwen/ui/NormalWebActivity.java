/*
 * Hosts a full-screen WebView that opens the URL passed in the "webUrl" intent extra, with its own
 * back, forward, refresh and close buttons. initView configures the WebView and wires the
 * callbacks, then loads the page through showWebview. Every navigation callback calls
 * refreshNaviButtonImg, so the buttons always match the WebView history. The WebViewClient routes
 * tel: links to a call dialog and replaces failed pages with ERROR_PAGE. Downloads are handed to
 * an ACTION_VIEW intent, and a JavaScript bridge lets pages set reminders or open a training
 * detail screen. Cookie syncing is started in onResume and flushed in onPause and onDestroy.
 */
package com.torsazo.wenwen.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.torsazo.cmww2.R;
import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.manager.DeviceManager;
import com.torsazo.wenwen.core.util.RemindUtil;
import com.torsazo.wenwen.core.util.ViewUtil;
import com.torsazo.wenwen.ui.detail.TrainDetailActivity;
import com.umeng.analytics.MobclickAgent;

public class NormalWebActivity extends WenWenActvitity {

	private final static String TAG = "NormalWebActivity";
	/**
	 * Loaded by onReceivedError in place of a page that fails to load.
	 */
	private static final String ERROR_PAGE = "<html><body><h1>error: page not found!</h1></body></html>";

	private WebView webview;

	/**
	 * Given the progress bar at construction, so page-load progress is drawn by this client and
	 * not by this activity.
	 */
	private WenwenWebChromeClient wenwenWebChromeClient;

	private ProgressBar progressBar;

	private ImageButton backImageButton, forwardImageButton, refreshImageButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_normal_web);
		webview = (WebView) findViewById(R.id.webview_content);
		// getInstance in the lifecycle methods and in onPageFinished works only after this call,
		// and onCreate runs before all of them.
		CookieSyncManager.createInstance(this);
		progressBar = (ProgressBar) findViewById(R.id.webview_content_progress_bar);
		wenwenWebChromeClient = new WenwenWebChromeClient(progressBar);

		getSupportActionBar().hide();
		initView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		backImageButton = (ImageButton) findViewById(R.id.back_imagebutton);
		forwardImageButton = (ImageButton) findViewById(R.id.forward_imagebutton);
		refreshImageButton = (ImageButton) findViewById(R.id.refresh_imagebutton);
		ImageButton closeImageButton = (ImageButton) findViewById(R.id.close_imagebutton);

		webview.setLongClickable(false);
		webview.setVerticalScrollBarEnabled(false);
		webview.setHorizontalScrollBarEnabled(false);
		webview.requestFocus();
		WebSettings webSettings = webview.getSettings();

		// Every request then carries the stock user agent, then one space, then the DeviceManager
		// postfix.
		webSettings.setUserAgentString(webSettings.getUserAgentString() + " "
				+ DeviceManager.getInstance().getUserAgentPostfix());
		webSettings.setJavaScriptEnabled(true);

		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);

		// Gives the WebView databases a private "databases" directory under the app's data.
		String dir = this.getDir("databases", Context.MODE_PRIVATE).getPath();

		webSettings.setDatabasePath(dir);

		webSettings.setAppCacheEnabled(true);

		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);

		// The WebView does not download files itself; see WebViewDownLoadListener.
		webview.setDownloadListener(new WebViewDownLoadListener());

		webview.setWebChromeClient(wenwenWebChromeClient);

		webview.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// The error HTML replaces the failed page in the same WebView, so the user sees a
				// message instead of the system error page.
				view.loadData(ERROR_PAGE, "text/html", "UTF-8");
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading tel: URLs and shows a call dialog
				// instead. Any other scheme falls back to the default result, so the page loads in
				// place.
				if (url.startsWith("tel:")) {
					ViewUtil.showCallDialog(url, NormalWebActivity.this);
					return true;
				} else {
					return super.shouldOverrideUrlLoading(view, url);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Also called from onPageStarted and doUpdateVisitedHistory, so the buttons follow
				// history changes before, during and after a load. Syncing here saves cookies a
				// page set as soon as it finishes.
				refreshNaviButtonImg();
				CookieSyncManager.getInstance().sync();
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				refreshNaviButtonImg();
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void doUpdateVisitedHistory(WebView view, String url,
					boolean isReload) {
				refreshNaviButtonImg();
				super.doUpdateVisitedHistory(view, url, isReload);
			}
		});

		// for javascript callback
		webview.addJavascriptInterface(new WenwenJsOnClickHanddler(),
				"WenwenJsOnClickHanddler");
		closeImageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		backImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same guard as onBackPressed. The button is disabled anyway when there is no
				// history.
				if (webview.canGoBack())
					webview.goBack();
			}
		});

		forwardImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (webview.canGoForward())
					webview.goForward();
			}
		});

		refreshImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				webview.reload();
			}
		});
		// This key is what SettingActivity's launchToWebView and launchToNormalWebActivity put the
		// target URL under.
		String url = getIntent().getStringExtra("webUrl");
		showWebview(url);
	}

	/**
	 * Chooses each button's drawable and enabled state from canGoBack and canGoForward. With no
	 * back history the back button shows back_highlight and is disabled, and the forward button
	 * works the same way.
	 */
	private void refreshNaviButtonImg() {
		if (webview.canGoBack()) {
			backImageButton.setImageResource(R.drawable.back);
		} else {
			backImageButton.setImageResource(R.drawable.back_highlight);
		}
		backImageButton.setEnabled(webview.canGoBack());

		if (webview.canGoForward()) {
			forwardImageButton.setImageResource(R.drawable.forward);
		} else {
			forwardImageButton.setImageResource(R.drawable.forward_highlight);
		}
		forwardImageButton.setEnabled(webview.canGoForward());
	}

	@Override
	public void onBackPressed() {
		// The back key walks the page history first and leaves the activity only when none is
		// left.
		if (webview.canGoBack()) {
			webview.goBack();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Passes each download URL to ACTION_VIEW, so another app handles it. The user agent,
	 * disposition, MIME type and length are ignored.
	 */
	private class WebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {

			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	};

	/**
	 * Cookies are accepted before the first load, so a session set by the page persists.
	 */
	protected void showWebview(String url) {
		CookieManager.getInstance().setAcceptCookie(true);
		webview.loadUrl(url);
	}

	@Override
	public void onResume() {
		LogUtil.e(TAG, "onResume");

		// Pairs with stopSync in onPause, so cookies sync in the background only while the
		// activity is in the foreground.
		CookieSyncManager.getInstance().startSync();

		super.onResume();

		webview.onResume();
		MobclickAgent.onPageStart(NormalWebActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		LogUtil.e(TAG, "onPause");

		// Flushes before stopSync, so cookies set during this visit are written out before the
		// activity leaves the foreground.
		CookieSyncManager.getInstance().sync();
		CookieSyncManager.getInstance().stopSync();

		super.onPause();
		MobclickAgent.onPageEnd(NormalWebActivity.class.getSimpleName());
		MobclickAgent.onPause(this);

		webview.onPause();
	}

	@Override
	protected void onDestroy() {
		LogUtil.e(TAG, "onDestroy");
		CookieSyncManager.getInstance().sync();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the menu key, so no options menu opens here.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class WenwenJsOnClickHanddler {

		@JavascriptInterface
		public void onClickJumpToReminderEdit(final String param,
				final long time) {
			// The Handler is bound to the looper of the thread the page calls from. setRemind
			// therefore runs as a queued message, not inside the JavaScript call.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					redirect(param, time);
				}
			});
		}

		public void redirect(String param, long time) {
			RemindUtil.setRemind(param, time, NormalWebActivity.this);
		}

		@JavascriptInterface
		public void onClickJumpToTrainDetail(String answerItemString) {
			// The page's string is passed on unchanged as the "itemObj" extra for
			// TrainDetailActivity to parse.
			Intent intent = new Intent();
			intent.setClass(NormalWebActivity.this, TrainDetailActivity.class);
			intent.putExtra("itemObj", answerItemString);
			startActivity(intent);
		}
	}
}
