/*
 * Drives a progress bar from a WebView's loading progress. onProgressChanged posts each value as a
 * message to a handler on the main looper, which sets the bar, hides it at 100, and shows it again
 * when a later load reports less.
 */
package com.torsazo.wenwen.ui;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

@SuppressLint("HandlerLeak")
public class WenwenWebChromeClient extends WebChromeClient {

    private ProgressBar progressBar;

    public WenwenWebChromeClient(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    private static final int PROGRESS_CHANGED = 0;

    /**
     * Bound to the main looper, so the ProgressBar is updated on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case PROGRESS_CHANGED:
                // msg.obj holds the boxed int passed to obtainMessage. For example, 40 sets the
                // bar to 40 and makes it visible if it was gone, while 100 sets it full and hides
                // it.
                int newProgress = (Integer) msg.obj;
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
                break;
            default:
                break;

            }
        }
    };

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        handler.sendMessage(handler.obtainMessage(PROGRESS_CHANGED, newProgress));
        super.onProgressChanged(view, newProgress);
    }

}
