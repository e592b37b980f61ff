package com.torsazo.wenwen.ui.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.torsazo.streaming.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bitmaps of web images kept in memory and on disk. The files live in ImageManager's cache
 * directory under the same key that ImageManager.hasBitmapFromSmartCache looks for, so that
 * check sees what this cache has written. Reads and writes touch the disk, so call them off the
 * main thread.
 */
public class WebImageCache {
    private static final String TAG = "WebImageCache";

    /**
     * Soft references let the system reclaim bitmaps under memory pressure; the disk copy stays.
     */
    private static final ConcurrentHashMap<String, SoftReference<Bitmap>> memoryCache =
            new ConcurrentHashMap<String, SoftReference<Bitmap>>();

    private File cacheDir;

    public WebImageCache(Context context) {
        // Same choice as ImageManager: external storage when mounted, else the app cache.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = new File(Environment.getExternalStorageDirectory(), "wenwen/image");
        } else {
            cacheDir = context.getCacheDir();
        }
        if (!cacheDir.exists()) {
            boolean dirCreated = cacheDir.mkdirs();
            LogUtil.i(TAG, "cache dir create: " + dirCreated);
        }
    }

    /**
     * Memory first, then disk. Returns null when neither holds the url.
     */
    public Bitmap get(String url) {
        String key = getCacheKey(url);
        SoftReference<Bitmap> reference = memoryCache.get(key);
        Bitmap bitmap = reference == null ? null : reference.get();
        if (bitmap != null) {
            return bitmap;
        }

        File file = new File(cacheDir, key);
        if (file.exists()) {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap != null) {
                memoryCache.put(key, new SoftReference<Bitmap>(bitmap));
            }
        }
        return bitmap;
    }

    public void put(String url, Bitmap bitmap) {
        String key = getCacheKey(url);
        memoryCache.put(key, new SoftReference<Bitmap>(bitmap));

        File file = new File(cacheDir, key);
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        } catch (IOException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    LogUtil.e(TAG, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * The same key ImageManager builds for its smart cache: URL punctuation becomes "+", and runs
     * of "+" collapse to one.
     */
    private String getCacheKey(String url) {
        return url.replaceAll("[.:/,%?&=]", "+").replaceAll("[+]+", "+");
    }
}
