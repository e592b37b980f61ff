// Stand-in for the Getui download module's download record: public state (AOSP Downloads status codes) that
// refresh() reloads from what the download thread last wrote.
package com.igexin.download;

public class DownloadInfo {

    static final int STATUS_PENDING = 190;
    static final int STATUS_RUNNING = 192;
    static final int STATUS_SUCCESS = 200;
    static final int STATUS_UNHANDLED_HTTP_CODE = 494;
    static final int STATUS_HTTP_DATA_ERROR = 495;

    public int id;
    public String url;
    public String title;
    public String filePath;
    public int status = STATUS_PENDING;
    /** 1 when the user paused it; the stand-in has no pause, so always 0. */
    public int control;
    /** Non-zero while paused; always 0 here. */
    public int pauseReason;
    public long totalBytes = -1;
    public long currentBytes;
    public boolean finalNotified;
    public boolean pauseHandled;

    volatile int liveStatus = STATUS_PENDING;
    volatile long liveTotalBytes = -1;
    volatile long liveCurrentBytes;
    volatile boolean removed;

    DownloadInfo(int id, String url, String title, String filePath) {
        this.id = id;
        this.url = url;
        this.title = title;
        this.filePath = filePath;
    }

    /**
     * Re-reads status and progress from the download thread.
     */
    public void refresh() {
        status = liveStatus;
        totalBytes = liveTotalBytes;
        currentBytes = liveCurrentBytes;
    }
}
