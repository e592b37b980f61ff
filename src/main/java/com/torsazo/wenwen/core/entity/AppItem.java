/*
 * Tracks one app answer through the ready, downloading, installing and done states and turns the
 * current state into display text. The constructor reads the package name, the version and a raw
 * action from fixed positions in the answer content, and asks InstalledAppManager for the first
 * action to show. formatStatus maps the status plus that action to a label, and
 * notifyAppItemStatusChange broadcasts the item through EventCenter after a status change.
 */
package com.torsazo.wenwen.core.entity;

import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.event.Event;
import com.torsazo.wenwen.core.event.EventCenter;
import com.torsazo.wenwen.core.event.EventParam;
import com.torsazo.wenwen.core.manager.InstalledAppManager;

import java.util.List;

public class AppItem {

    public static final int STATUS_READY = 0;

    public static final int STATUS_DOWLOADING = 1;

    public static final int STATUS_INSTALLING = 2;

    public static final int STATUS_DONE = 3;

    public static final int STATUS_DONE_RECEIVED = 4;

    public AnswerItem answerItem;

    public String query;

    /**
     * One of the STATUS_ constants; formatStatus returns an empty string for any other value.
     */
    public int status = STATUS_READY;

    // 应用的包名
    public String pkgName;

    // 应用的版本
    public String versionName;

    private String firstAction = "";

    /**
     * Package name plus creation time in milliseconds plus .apk, so repeated items for one package
     * get different names.
     */
    private String apkName = "";

    public String receivedAction = "";

    /**
     * Long.MIN_VALUE until setDownloadId is called.
     */
    private long downloadId = Long.MIN_VALUE;

    public AppItem(AnswerItem answerItem, String query) {
        this.answerItem = answerItem;
        this.query = query;
        // content must hold at least nine entries, because indexes 6, 7 and 8 are read.
        List<String> contents = answerItem.content;
        pkgName = contents.get(6);
        versionName = contents.get(7);
        // The shown action comes from InstalledAppManager, computed from the raw action, the
        // package name and the version.
        firstAction = InstalledAppManager.getInstance().getFinalAction(
                contents.get(8), pkgName, versionName);
        apkName = pkgName + System.currentTimeMillis() + ".apk";
    }

    public String getApkName() {
        return apkName;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public long getDownloadId() {
        return downloadId;
    }

    /**
     * 根据当前状态返回显示的文字
     */
    public String formatStatus() {
        String result = "";
        // Cases without break fall through on purpose: downloading with an action other than the
        // two checked shows the installing text, and done with another action shows
        // receivedAction.
        switch (status) {
        case STATUS_READY:
            result = firstAction;
            break;

        case STATUS_DOWLOADING:
            if (firstAction.equals("更新")) {
                result = "正在更新";
                break;
            } else if (firstAction.equals("下载")) {
                result = "正在下载";
                break;
            }
            // 其他动作按安装中显示

        case STATUS_INSTALLING:
            result = "正在安装";
            break;

        case STATUS_DONE:
            if (firstAction.equals("更新")) {
                result = "已更新";
                break;
            } else if (firstAction.equals("下载")) {
                result = "已下载";
                break;
            }
            // 其他动作显示收到的动作

        case STATUS_DONE_RECEIVED:
            result = receivedAction;
            break;
        }
        return result;
    }

    /**
     * Items match on package name, query and version only, so status, action and download id are
     * ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        AppItem other = (AppItem) obj;
        if (pkgName == null) {
            if (other.pkgName != null)
                return false;
        } else if (!pkgName.equals(other.pkgName))
            return false;
        if (query == null) {
            if (other.query != null)
                return false;
        } else if (!query.equals(other.query))
            return false;
        if (versionName == null) {
            if (other.versionName != null)
                return false;
        } else if (!versionName.equals(other.versionName))
            return false;
        return true;
    }

    public void notifyAppItemStatusChange() {
        // Fires the app action status event with this item as both EventParam arguments.
        Event e = new Event(Event.EventID.APP_ACTION_STATUS_CHANGE);
        EventParam params = new EventParam(this, this);
        EventCenter.triggerEvent(e, params);
    }
}
