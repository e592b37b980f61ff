// Stand-in for the Getui download module's controller: really downloads a URL to a file (HttpURLConnection, one
// thread a download) and tells its listeners of the downloads on the main thread.
package com.igexin.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DownloadController {

    private static final String TAG = "DownloadController";
    private static final int TIMEOUT = 20000;
    /** Progress is reported at most this often (ms). */
    private static final long PROGRESS_INTERVAL = 500;

    private static DownloadController instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Integer, DownloadInfo> downloads = new LinkedHashMap<Integer, DownloadInfo>();
    private final List<DownloadListener> listeners = new ArrayList<DownloadListener>();
    private int nextId = 1;

    private DownloadController() {
    }

    public static synchronized DownloadController getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadController();
        }
        return instance;
    }

    public synchronized void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    /**
     * Starts downloading url into filePath and returns the download id.
     */
    public int startDownload(String url, String filePath, String title) {
        final DownloadInfo info;
        synchronized (this) {
            info = new DownloadInfo(nextId++, url, title, filePath);
            downloads.put(info.id, info);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(info);
            }
        }, TAG + "-" + info.id).start();
        return info.id;
    }

    /**
     * Forgets the download; one still running stops and its partial file is deleted. A finished
     * file stays.
     */
    public void removeDownload(int id) {
        DownloadInfo info;
        synchronized (this) {
            info = downloads.remove(id);
        }
        if (info != null) {
            info.removed = true;
        }
    }

    private void download(DownloadInfo info) {
        HttpURLConnection connection = null;
        File file = new File(info.filePath);
        try {
            connection = (HttpURLConnection) new URL(info.url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "download " + info.id + ": HTTP " + code);
                info.liveStatus = code >= 400 && code < 600 ? code : DownloadInfo.STATUS_UNHANDLED_HTTP_CODE;
                notifyChanged();
                return;
            }
            info.liveTotalBytes = connection.getContentLength();
            info.liveStatus = DownloadInfo.STATUS_RUNNING;
            notifyChanged();
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long lastReport = System.currentTimeMillis();
                int count;
                while ((count = in.read(buffer)) != -1) {
                    if (info.removed) {
                        break;
                    }
                    out.write(buffer, 0, count);
                    info.liveCurrentBytes += count;
                    if (System.currentTimeMillis() - lastReport >= PROGRESS_INTERVAL) {
                        lastReport = System.currentTimeMillis();
                        notifyChanged();
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (info.removed) {
                file.delete();
                return;
            }
            info.liveStatus = DownloadInfo.STATUS_SUCCESS;
            notifyChanged();
        } catch (IOException e) {
            Log.e(TAG, "download " + info.id + ": " + e.getMessage(), e);
            file.delete();
            info.liveStatus = DownloadInfo.STATUS_HTTP_DATA_ERROR;
            notifyChanged();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void notifyChanged() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<DownloadInfo> current;
                List<DownloadListener> currentListeners;
                synchronized (DownloadController.this) {
                    current = new ArrayList<DownloadInfo>(downloads.values());
                    currentListeners = new ArrayList<DownloadListener>(listeners);
                }
                if (current.isEmpty()) {
                    return;
                }
                for (DownloadListener listener : currentListeners) {
                    listener.onDownloadsChanged(current);
                }
            }
        });
    }
}
