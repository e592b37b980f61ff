/*
 * Shows a card made of a single WebView that loads the first body item's link_url, with a progress
 * bar driven by a chrome client. Unlike the other cards, its layout params fill the parent in both
 * directions. Links clicked inside the page never navigate the WebView itself: phone links open a
 * call dialog, and every other URL opens the normal_web screen.
 */
package com.torsazo.wenwen.ui.module;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.ViewGroup;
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
public class WebOneModuleView extends AbstractModuleView {

    private static final String TAG = "WebOneModuleView";
    private static final String TYPE = "web_one";
    /**
     * Inline HTML loaded in place of a page that reports a load error.
     */
    private static final String ERROR_PAGE = "<html><body><h1>error: page not found!</h1></body></html>";

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    protected void constructLayout(RelativeLayout relativeLayout) {
        WebView webview = (WebView) relativeLayout.findViewById(R.id.webview);
        ProgressBar progressBar = (ProgressBar) relativeLayout.findViewById(R.id.progress_bar);
        WenwenWebChromeClient wenwenChromeClient = new WenwenWebChromeClient(progressBar);
        webview.setVerticalScrollBarEnabled(false); //垂直不显示
        webview.setHorizontalScrollBarEnabled(false);
        webview.requestFocus();
        // Needs a non-empty body list; the first item's link_url is the only data this card reads.
        webview.loadUrl(answer.body.get(0).link_url);
        WebSettings webSettings = webview.getSettings();
        // The new user agent is the existing one plus a space plus the device postfix; a null
        // default becomes the literal text "null".
        webSettings.setUserAgentString(new StringBuilder(String.valueOf(webSettings.getUserAgentString())).append(
                " ").append(DeviceManager.getInstance().getUserAgentPostfix()).toString());
        // Scripts, DOM storage, database and app cache are enabled with default caching, so the
        // page can run scripts and keep local storage.
        webSettings.setJavaScriptEnabled(true);  //设置支持javascript脚本
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        // Wide viewport with overview mode fits the page width to the view, and built-in zoom lets
        // the user zoom back in.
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
                // Default handling runs first, then the failing page is swapped for ERROR_PAGE.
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
                    try {
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        // A failed launch is logged as a warning and otherwise ignored, leaving
                        // the card on its current page.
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
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        return params;
    }

}
