package com.torsazo.wenwen.ui.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torsazo.streaming.util.LogUtil;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An ImageView that shows a web image by URL. The bitmap is looked up in WebImageCache and
 * otherwise downloaded, on a worker thread; the result is set on the main thread. A later
 * setImageUrl supersedes an earlier load that has not finished.
 */
public class SmartImageView extends ImageView {
    private static final String TAG = "SmartImageView";

    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 10000;

    private static final ExecutorService loadingPool = Executors.newFixedThreadPool(4);

    private static WebImageCache webImageCache;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Counts setImageUrl calls, so a finished load can tell whether it is still the latest one.
     */
    private int loadingId = 0;

    /**
     * Told on the main thread when a load ends; bitmap is null when it failed.
     */
    public interface OnCompleteListener {
        void onComplete(Bitmap bitmap);
    }

    public SmartImageView(Context context) {
        super(context);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageUrl(String url) {
        setImageUrl(url, null, null, null);
    }

    /**
     * loadingResource is shown while loading and fallbackResource when the image cannot be had;
     * either may be null to leave the view as it is.
     */
    public void setImageUrl(String url, final Integer fallbackResource, Integer loadingResource,
            final OnCompleteListener onCompleteListener) {
        if (loadingResource != null) {
            setImageResource(loadingResource);
        }
        if (webImageCache == null) {
            webImageCache = new WebImageCache(getContext().getApplicationContext());
        }

        final int currentId = ++loadingId;
        final SmartImage image = new WebImage(url);
        loadingPool.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = image.getBitmap(getContext());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (currentId != loadingId) {
                            return;
                        }
                        if (bitmap != null) {
                            setImageBitmap(bitmap);
                        } else if (fallbackResource != null) {
                            setImageResource(fallbackResource);
                        }
                        if (onCompleteListener != null) {
                            onCompleteListener.onComplete(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * A web image: the cached copy, else a download that is then cached. An empty or broken url
     * gives null.
     */
    private static class WebImage implements SmartImage {
        private String url;

        WebImage(String url) {
            this.url = url;
        }

        @Override
        public Bitmap getBitmap(Context context) {
            if (url == null || url.length() == 0) {
                return null;
            }
            Bitmap bitmap = webImageCache.get(url);
            if (bitmap == null) {
                bitmap = download(url);
                if (bitmap != null) {
                    webImageCache.put(url, bitmap);
                }
            }
            return bitmap;
        }

        private Bitmap download(String url) {
            Bitmap bitmap = null;
            InputStream inputStream = null;
            try {
                URLConnection connection = new URL(url).openConnection();
                connection.setConnectTimeout(CONNECT_TIMEOUT);
                connection.setReadTimeout(READ_TIMEOUT);
                inputStream = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                LogUtil.e(TAG, "load image failed: " + url, e);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        LogUtil.e(TAG, e.getMessage(), e);
                    }
                }
            }
            return bitmap;
        }
    }
}
