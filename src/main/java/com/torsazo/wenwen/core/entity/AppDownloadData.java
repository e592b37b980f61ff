/*
 * Couples a File with an AppItem; both public fields may be null.
 */
package com.torsazo.wenwen.core.entity;

import java.io.File;

public class AppDownloadData {

    public File file = null;

    public AppItem appInfo = null;

    public AppDownloadData(File file, AppItem appInfo) {
        super();
        this.file = file;
        this.appInfo = appInfo;
    }
}
