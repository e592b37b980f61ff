/*
 * Fills a stock-quote card from the first body item of the inherited answer. constructLayout maps
 * twelve fixed positions of that item's content list onto text views, a refresh button and an
 * embedded WebView. Entries 1 to 3 are parsed as HTML, the rest are set as plain text, and entry
 * 11 is the URL the WebView loads. initWebView configures that WebView and sends each link the
 * page tries to open either to a call dialog or to a separate web screen. The inherited answer and
 * activity fields must be set before constructLayout runs, because it dereferences both.
 */
package com.torsazo.wenwen.ui.module;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.manager.DeviceManager;
import com.torsazo.wenwen.core.net.RequestFactory;
import com.torsazo.wenwen.core.util.IntentUtil;
import com.torsazo.wenwen.core.util.ViewUtil;
import com.torsazo.wenwen.ui.HomeActivity;
import com.torsazo.wenwen.ui.WenwenWebChromeClient;

import java.util.List;

public class StockOneModuleView extends AbstractModuleView {

    private static final String TAG = "StockOneModuleView";
    private static final String TYPE = "stock_one";
    /**
     * Inline HTML that replaces any page whose load reports an error.
     */
    private static final String ERROR_PAGE = "<html><body><h1>error: page not found!</h1></body></html>";

    @Override
    protected int getBaseReletiveLayoutRes() {
        return R.layout.card_stockone;
    }

    @Override
    protected RelativeLayout.LayoutParams getBaseLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        return params;
    }

    @Override
    protected void constructLayout(RelativeLayout relativeLayout) {
        //把控件fidview
        TextView timeTextView = (TextView) relativeLayout.findViewById(R.id.time_textview);
        TextView titleTextView = (TextView) relativeLayout.findViewById(R.id.title_textview);
        TextView currentPriceTextView =
                (TextView) relativeLayout.findViewById(R.id.current_price_textview);
        TextView subTitleTextView = (TextView) relativeLayout.findViewById(R.id.subtitle_textview);
        TextView subPriceTextView = (TextView) relativeLayout.findViewById(R.id.subprice_textview);
        TextView todayTextView = (TextView) relativeLayout.findViewById(R.id.today_textview);
        TextView yesterdayTextView = (TextView) relativeLayout.findViewById(R.id.yesterday_textview);
        TextView topTextView = (TextView) relativeLayout.findViewById(R.id.top_textview);
        TextView lessTextView = (TextView) relativeLayout.findViewById(R.id.less_textview);
        TextView longTopTextView = (TextView) relativeLayout.findViewById(R.id.longtop_textview);
        TextView longLessTextView = (TextView) relativeLayout.findViewById(R.id.longless_textview);
        Button refreshButton = (Button) relativeLayout.findViewById(R.id.refresh_button);
        TextView webTitleTextView = (TextView) relativeLayout.findViewById(R.id.web_title);
        // Only the first body item is read, and its content list must hold at least twelve entries
        // (indices 0 to 11); otherwise get throws IndexOutOfBoundsException.
        AnswerItem body = answer.body.get(0);
        List<String> content = body.content;
        //填充数据
        timeTextView.setText(content.get(0));
        titleTextView.setText(body.title);
        // Html.fromHtml turns markup in these three entries into styled text, so tags in the data
        // render instead of showing literally.
        currentPriceTextView.setText(Html.fromHtml(content.get(1)));
        subTitleTextView.setText(Html.fromHtml(content.get(2)));
        subPriceTextView.setText(Html.fromHtml(content.get(3)));
        todayTextView.setText(content.get(4));
        yesterdayTextView.setText(content.get(5));
        topTextView.setText(content.get(6));
        lessTextView.setText(content.get(7));
        longTopTextView.setText(content.get(8));
        longLessTextView.setText(content.get(9));
        // Refresh re-issues the answer's original query as a new QA request, with an empty string
        // as the second argument; the cast requires the hosting activity to be a HomeActivity.
        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ((HomeActivity) StockOneModuleView.this.activity).launchQueryToBe(RequestFactory
                        .createQaRequest(answer.header.query, ""));
            }
        });

        webTitleTextView.setText(content.get(10));
        // Entry 10 titles the web section and entry 11 is the address handed to the WebView.
        initWebView(relativeLayout, content.get(11));

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(RelativeLayout relativeLayout, String linkurl) {
        WebView webview = (WebView) relativeLayout.findViewById(R.id.content_webview);
        ProgressBar progressBar = (ProgressBar) relativeLayout.findViewById(R.id.progress_bar);
        WenwenWebChromeClient wenwenChromeClient = new WenwenWebChromeClient(progressBar);
        webview.setVerticalScrollBarEnabled(false); //垂直不显示
        webview.setHorizontalScrollBarEnabled(false);
        webview.requestFocus();
        webview.loadUrl(linkurl);
        WebSettings webSettings = webview.getSettings();
        // Appends a space and the device's postfix to the WebView's existing user agent;
        // String.valueOf writes a null default as the text "null" before the postfix.
        webSettings.setUserAgentString(new StringBuilder(String.valueOf(webSettings.getUserAgentString())).append(
                " ").append(DeviceManager.getInstance().getUserAgentPostfix()).toString());
        // JavaScript, DOM storage, database and app cache are enabled with the default cache
        // policy, so the loaded page can run scripts and keep local state.
        webSettings.setJavaScriptEnabled(true);  //设置支持javascript脚本
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        // Wide viewport plus overview mode lay the page out at its own width and zoom out to fit
        // the view, and built-in zoom lets the user zoom back in.
        webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setBuiltInZoomControls(true); //设置缩放图标
        webSettings.setSupportZoom(true);
        webview.setWebChromeClient(wenwenChromeClient);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Default handling runs first, then the failed page is swapped for ERROR_PAGE.
                view.loadData(ERROR_PAGE, "text/html", "UTF-8");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.d(TAG, url);
                if (url.startsWith("tel:")) {
                    ViewUtil.showCallDialog(url, activity);
                } else {
                    //打开外链，使用新的webview
                    //默认方式
                    Intent intent = IntentUtil.createDefault("torsazo://chumenwenwen/normal_web");
                    intent.putExtra("webUrl", url);
                    // If that screen cannot be started, for example because no activity matches
                    // the intent, the error is logged as a warning and dropped, and the card is
                    // left unchanged.
                    try {
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        LogUtil.w(TAG, e.getMessage(), e);
                    }
                }
                return true;
            }
        });
    }

    @Override
    public String getType() {
        return TYPE;
    }
}
