/*
 * Starts the system installer or uninstaller for an app and downloads APK files through the
 * platform DownloadManager. downloadTheApk saves each file under the app's external Downloads
 * folder using the item's APK name. It then records the download id on the AppItem and registers
 * the item in ApkDownloadStatusManager by package name. installTheApk opens a file from that same
 * folder, so it should be given the same name the download used.
 */
package com.torsazo.wenwen.core.net;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.entity.AppItem;
import com.torsazo.wenwen.core.manager.ApkDownloadStatusManager;

import java.io.File;

public class ApkHelper {
    public static final String DOWNLOAD_FILE = "downloadFile";
    private Context context;
    private static final String TAG = "ApkHelper";

    public ApkHelper(Context context, String downloadUrl) {
        super();
        this.context = context;
    }

    public static void installTheApk(String filePath, Context context) {
        // The folder downloadTheApk saves into, whatever the package name.
        String fileName = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + filePath;
        LogUtil.e(TAG, fileName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the installer start from a context that is not an Activity, such as an
        // application or service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(fileName)),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static void uninstallTheApk(String packageName, Context context) {
        Uri packageURI = Uri.parse("package:" + packageName);
        Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    @SuppressLint("NewApi")
    public void downloadTheApk(String fileUrl,AppItem app) {
        Uri fileUri = Uri.parse(fileUrl);
        // Before Gingerbread there is no DownloadManager, so the URL is handed to whatever app
        // views it and nothing is tracked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            // 2.3以下
            Intent it = new Intent(Intent.ACTION_VIEW, fileUri);
            context.startActivity(it);
        } else {
            DownloadManager downloadManager;
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(fileUri);
            // The two flags are ORed, so the download may run over either mobile data or Wi-Fi.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE| DownloadManager.Request.NETWORK_WIFI);
            request.setVisibleInDownloadsUi(false);
            try {
                // If this throws, the exception is dropped and the request is still enqueued,
                // without this destination set.
                request.setDestinationInExternalFilesDir(context,
                        Environment.DIRECTORY_DOWNLOADS,app.getApkName());
            } catch (Exception e) {
            }
            // DownloadManager reports on a download by the id it returns here; storing it on the
            // item and indexing the item by pkgName lets status code find the item again.
            long answerDownloadId = downloadManager.enqueue(request);
            app.setDownloadId(answerDownloadId);
            ApkDownloadStatusManager.getInstance().getActivedAppItems()
                    .put(app.pkgName,app);
        }
    }
}
