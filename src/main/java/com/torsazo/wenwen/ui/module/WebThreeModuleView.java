/*
 * Builds a card with three tabbed web views, one for each of the first three items of answer.body.
 * Construction binds each tab's views into a WebViewHolder, configures its WebView, selects the
 * BAIDU tab and loads it, and tapping a tab button switches visibility and loads that tab. Loading
 * blanks the page, then hands getHtmlBody and onHtmlBodyCallback to TaskManager by name with the
 * holder as the request parameter. The callback renders the parsed HTML, or falls back to the
 * item's live link. A holder's isLoaded flag is set when a non-blank page finishes, and after that
 * the tab is not loaded again.
 */
package com.torsazo.wenwen.ui.module;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.torsazo.cmww2.R;
import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.html.HtmlParser;
import com.torsazo.wenwen.core.manager.Callback;
import com.torsazo.wenwen.core.manager.CallbackResult;
import com.torsazo.wenwen.core.manager.DeviceManager;
import com.torsazo.wenwen.core.manager.TaskManager;
import com.torsazo.wenwen.core.util.ViewUtil;
import com.torsazo.wenwen.ui.WenwenWebChromeClient;

/**
 * 类似搜索结果的问答卡片
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebThreeModuleView extends AbstractModuleView {

	private static final String TYPE = "web_three";
	/**
	 * Tab indices for showTabView; each one matches one holder and the same position in
	 * answer.body (BAIDU 0, SO 1, GOOGLE 2).
	 */
	private static final int BAIDU = 0;
	private static final int SO = 1;
	private static final int GOOGLE = 2;

	/**
	 * One holder per tab, bundling that tab's views, its answer item, the user agent used for
	 * parsing and its load state.
	 */
	private WebViewHolder baiduHolder = new WebViewHolder();
	private WebViewHolder soHolder = new WebViewHolder();
	private WebViewHolder googleHolder = new WebViewHolder();

	private static final String TAG = "WebThreeModuleView";
	/**
	 * Loaded in place of any page whose load reports an error.
	 */
	private static final String ERROR_PAGE = "<html><body><h1>error: page not found!</h1></body></html>";

	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	protected void constructLayout(RelativeLayout curBaseReletiveLayout) {
		// Holders must be filled before showTabView and the listeners below touch their views.
		// Only the first tab is loaded here; the other two load when their buttons are first
		// tapped.
		initBaiduWebViewHolder(curBaseReletiveLayout);
		initSoWebViewHolder(curBaseReletiveLayout);
		initGoogleWebViewHolder(curBaseReletiveLayout);
		showTabView(BAIDU);
		loadWebView(baiduHolder);

		// Each tap selects the tab again, but loadWebView returns at once if that tab already
		// finished a real page, so repeat taps do not reload.
		baiduHolder.button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showTabView(BAIDU);
				loadWebView(baiduHolder);
			}
		});

		soHolder.button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showTabView(SO);
				loadWebView(soHolder);
			}
		});

		googleHolder.button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showTabView(GOOGLE);
				loadWebView(googleHolder);
			}
		});
	}

	@Override
	protected int getBaseReletiveLayoutRes() {
		return R.layout.answer_item_webthree;
	}

	@Override
	protected RelativeLayout.LayoutParams getBaseLayoutParams() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		return params;
	}

	/**
	 * Called by name from the task started in loadWebView. Builds a new HtmlParser per call and
	 * returns its output for the holder's item and its saved user agent. Exceptions are declared
	 * rather than caught.
	 */
	public String getHtmlBody(WebViewHolder holder) throws Exception {
		HtmlParser htmlParser = new HtmlParser();
		return htmlParser.process(holder.answerItem, holder.userAgent);
	}

	public void onHtmlBodyCallback(CallbackResult result) {
		// The first request parameter is the holder that loadWebView passed to startAsynTask.
		WebViewHolder holder = (WebViewHolder) result.getRequestParameters()[0];
		String baseUrl = holder.answerItem.link_url.split("\\?")[0];
		if (result.getStatus() == CallbackResult.Status.SUCCESS) {
			holder.webView.loadDataWithBaseURL(baseUrl, result.getResult()
					.toString(), "text/html", "utf-8", null);
		} else {
			// On failure, the original link, query included, is loaded directly instead of the
			// parsed HTML.
			holder.webView.loadUrl(holder.answerItem.link_url);
		}
	}

	private void loadWebView(WebViewHolder holder) {
		// Blanking first clears the previous content while the HTML is fetched. The blank page
		// never sets isLoaded, because onPageFinished ignores about:blank.
		if (!holder.isLoaded) {
			holder.webView.loadUrl("about:blank");
			Callback callback = new Callback(this, "onHtmlBodyCallback");
			TaskManager.getInstance().startAsynTask("get_html_body", false,
					callback, this, "getHtmlBody", holder);
		}
	}

	/**
	 * Gives the chosen tab the main text color and highlighted underline and shows only its board,
	 * while the other two are greyed and hidden. An index other than 0, 1 or 2 changes nothing.
	 */
	private void showTabView(int type) {
		int color = activity.getResources().getColor(
				R.color.high_light_new_blue);
		int grey = activity.getResources().getColor(R.color.app_grey);
		int mainTextColor = activity.getResources().getColor(R.color.main_text);
		int searchTextColor = activity.getResources().getColor(
				R.color.normal_text);

		switch (type) {
		case BAIDU:
			baiduHolder.button.setTextColor(mainTextColor);
			baiduHolder.line.setBackgroundColor(color);
			baiduHolder.board.setVisibility(View.VISIBLE);

			googleHolder.button.setTextColor(searchTextColor);
			googleHolder.line.setBackgroundColor(grey);
			googleHolder.board.setVisibility(View.GONE);

			soHolder.button.setTextColor(searchTextColor);
			soHolder.line.setBackgroundColor(grey);
			soHolder.board.setVisibility(View.GONE);
			break;
		case SO:
			baiduHolder.button.setTextColor(searchTextColor);
			baiduHolder.line.setBackgroundColor(grey);
			baiduHolder.board.setVisibility(View.GONE);

			googleHolder.button.setTextColor(searchTextColor);
			googleHolder.line.setBackgroundColor(grey);
			googleHolder.board.setVisibility(View.GONE);

			soHolder.button.setTextColor(mainTextColor);
			soHolder.line.setBackgroundColor(color);
			soHolder.board.setVisibility(View.VISIBLE);
			break;
		case GOOGLE:
			baiduHolder.button.setTextColor(searchTextColor);
			baiduHolder.line.setBackgroundColor(grey);
			baiduHolder.board.setVisibility(View.GONE);

			googleHolder.button.setTextColor(mainTextColor);
			googleHolder.line.setBackgroundColor(color);
			googleHolder.board.setVisibility(View.VISIBLE);

			soHolder.button.setTextColor(searchTextColor);
			soHolder.line.setBackgroundColor(grey);
			soHolder.board.setVisibility(View.GONE);
			break;
		}
	}

	private void initBaiduWebViewHolder(RelativeLayout parentLayout) {
		baiduHolder.webView = (WebView) parentLayout
				.findViewById(R.id.baidu_webview);
		baiduHolder.progressBar = (ProgressBar) parentLayout
				.findViewById(R.id.baidu_progress_bar);
		baiduHolder.board = (RelativeLayout) parentLayout
				.findViewById(R.id.baidu_board);
		baiduHolder.button = (Button) parentLayout
				.findViewById(R.id.baidu_button);
		baiduHolder.line = (View) parentLayout
				.findViewById(R.id.baidu_line);
		// answer.body must hold at least three items, since the other two holders take items 1 and
		// 2.
		baiduHolder.answerItem = answer.body.get(0);
		baiduHolder.isLoaded = false;
		initWebView(baiduHolder);
	}

	private void initSoWebViewHolder(RelativeLayout parentLayout) {
		soHolder.webView = (WebView) parentLayout.findViewById(R.id.so_webview);
		soHolder.progressBar = (ProgressBar) parentLayout
				.findViewById(R.id.so_progress_bar);
		soHolder.board = (RelativeLayout) parentLayout
				.findViewById(R.id.so_board);
		soHolder.button = (Button) parentLayout.findViewById(R.id.so_button);
		soHolder.line = (View) parentLayout.findViewById(R.id.so_line);
		soHolder.answerItem = answer.body.get(1);
		soHolder.isLoaded = false;
		initWebView(soHolder);
	}

	private void initGoogleWebViewHolder(RelativeLayout parentLayout) {
		googleHolder.webView = (WebView) parentLayout
				.findViewById(R.id.google_webview);
		googleHolder.progressBar = (ProgressBar) parentLayout
				.findViewById(R.id.google_progress_bar);
		googleHolder.board = (RelativeLayout) parentLayout
				.findViewById(R.id.google_board);
		googleHolder.button = (Button) parentLayout
				.findViewById(R.id.google_button);
		googleHolder.line = (View) parentLayout
				.findViewById(R.id.google_line);
		googleHolder.answerItem = answer.body.get(2);
		googleHolder.isLoaded = false;
		initWebView(googleHolder);
	}

	/**
	 * The user agent is extended before it is read back into the holder, so getHtmlBody parses
	 * with the same string the WebView sends.
	 */
	private void initWebView(final WebViewHolder webviewHolder) {
		webviewHolder.webView.setVerticalScrollBarEnabled(false);
		webviewHolder.webView.setHorizontalScrollBarEnabled(false);
		WebSettings websettings = webviewHolder.webView.getSettings();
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
		webviewHolder.userAgent = websettings.getUserAgentString();// 把userAgent保存起来，后面解析HTML时使用

		webviewHolder.webView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				// The about:blank placeholder from loadWebView must not count as loaded, or the
				// real content would never be fetched.
				if (!url.equals("about:blank")) {
					webviewHolder.isLoaded = true;
				}
				super.onPageFinished(view, url);
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// The ERROR_PAGE load then finishes with a non-blank URL, so isLoaded is set and
				// later taps do not retry this tab.
				view.loadData(ERROR_PAGE, "text/html", "UTF-8");
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.d(TAG, url);
				// A tel: link opens the call dialog. Any URL starting with 'http', which includes
				// https, goes to an external viewer via ACTION_VIEW. Both cases return true, so
				// the WebView stays on its page; other schemes return false and load inside the
				// WebView.
				if (url.startsWith("tel:")) {
					ViewUtil.showCallDialog(url, activity);
				} else if (url.startsWith("http")) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					// Any exception from starting the activity, such as no app handling the URL,
					// is logged and swallowed.
					try {
						activity.startActivity(intent);
					} catch (Exception e) {
						LogUtil.w(TAG, e.getMessage(), e);
					}
				} else {
					return false;
				}
				return true;
			}
		});

		// Each tab's chrome client gets that tab's own progress bar.
		WenwenWebChromeClient wcc = new WenwenWebChromeClient(
				webviewHolder.progressBar);
		webviewHolder.webView.setWebChromeClient(wcc);
	}

	/**
	 * Per-tab state. isLoaded becomes true after the first non-blank page finishes, and only the
	 * init methods set it back to false.
	 */
	private class WebViewHolder {
		WebView webView;
		ProgressBar progressBar;
		AnswerItem answerItem;
		String userAgent;
		Button button;
		View line;
		RelativeLayout board;
		boolean isLoaded = false;
	}
}
