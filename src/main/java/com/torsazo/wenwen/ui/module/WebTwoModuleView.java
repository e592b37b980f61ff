/*
 * Shows one full-size WebView card that loads the link of the first answer item. The view's user
 * agent gets the device postfix, and JavaScript, storage, wide viewport and zoom are enabled,
 * while a chrome client drives the progress bar. Links are not followed in place: tel: links go to
 * the call dialog, and every other URL is passed to the normal_web screen through an intent. Load
 * errors swap in a fixed error page.
 */
package com.torsazo.wenwen.ui.module;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.torsazo.cmww2.R;
import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.manager.DeviceManager;
import com.torsazo.wenwen.core.util.IntentUtil;
import com.torsazo.wenwen.core.util.ViewUtil;
import com.torsazo.wenwen.ui.WenwenWebChromeClient;

@SuppressLint("SetJavaScriptEnabled")
public class WebTwoModuleView extends AbstractModuleView {

	private static final String TYPE = "web_two";
	private static final String TAG = "WebTwoModuleView";

	private static final String ERROR_PAGE = "<html><body><h1>error: page not found!</h1></body></html>";

	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	protected void constructLayout(RelativeLayout curBaseReletiveLayout) {
		// The layout must contain the webview and progress_bar ids, and only item 0 of answer.body
		// is used.
		WebView webView = (WebView) curBaseReletiveLayout
				.findViewById(R.id.webview);
		ProgressBar progressBar = (ProgressBar) curBaseReletiveLayout
				.findViewById(R.id.progress_bar);
		WenwenWebChromeClient wcc = new WenwenWebChromeClient(progressBar);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.requestFocus();
		webView.loadUrl(answer.body.get(0).link_url);
		WebSettings websettings = webView.getSettings();
		// Appends the device postfix to the current agent, separated by one space.
		websettings.setUserAgentString(websettings.getUserAgentString() + " "
				+ DeviceManager.getInstance().getUserAgentPostfix());
		websettings.setJavaScriptEnabled(true);
		websettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		websettings.setDatabaseEnabled(true);
		websettings.setDomStorageEnabled(true);
		websettings.setAppCacheEnabled(true);
		websettings.setUseWideViewPort(true);
		websettings.setLoadWithOverviewMode(true);
		websettings.setBuiltInZoomControls(true);
		websettings.setSupportZoom(true);
		webView.setWebChromeClient(wcc);
		webView.setWebViewClient(new WebViewClient() {
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// The failed page is replaced with the fixed error markup.
				view.loadData(ERROR_PAGE, "text/html", "UTF-8");
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.d(TAG, url);
				if (url.startsWith("tel:")) {
					ViewUtil.showCallDialog(url, activity);
				} else {
					Intent webIntent = IntentUtil
							.createDefault("torsazo://chumenwenwen/normal_web");
					webIntent.putExtra("webUrl", url);
					// Any exception from starting the screen is logged and swallowed.
					try {
						activity.startActivity(webIntent);
					} catch (Exception e) {
						LogUtil.w(TAG, e.getMessage(), e);
					}
				}
				return true;
			}
		});
	}

	@Override
	protected int getBaseReletiveLayoutRes() {
		return R.layout.answer_item_webone;
	}

	@Override
	protected RelativeLayout.LayoutParams getBaseLayoutParams() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		return params;
	}

}
