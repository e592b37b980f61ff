// Stand-in for the Getui download module's listener: told of the current downloads (DownloadInfo) on every change.
package com.igexin.download;

import java.util.Collection;

public interface DownloadListener {

    void onDownloadsChanged(Collection downloads);
}
