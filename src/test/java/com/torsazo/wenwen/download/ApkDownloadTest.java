/*
 * Follows an app card's action label through a full download. The test builds AppOneAnswerAdapter
 * on a HomeActivity from a one-item answer, clicks the action and finds the DownloadManager
 * request through ApkDownloadStatusManager. It then sends the completion broadcast and checks the
 * install intent. Finally it installs and removes the package in the shadow package manager and
 * delivers the package broadcasts with deliver. The label goes 下载, 正在下载, 已下载, 打开, and
 * getFinalAction goes back to 下载 after removal.
 */
package com.torsazo.wenwen.download;

import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.Host;
import com.torsazo.wenwen.core.entity.be.Answer;
import com.torsazo.wenwen.core.manager.ApkDownloadStatusManager;
import com.torsazo.wenwen.core.manager.InstalledAppManager;
import com.torsazo.wenwen.core.util.JSONUtil;
import com.torsazo.wenwen.ui.HomeActivity;
import com.torsazo.wenwen.ui.adapter.AppOneAnswerAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApkDownloadTest {
    /**
     * One package name links the card's content, the download lookup and both package broadcasts.
     */
    private static final String PKG = "com.example.game";
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Host.reset();
    }

    /**
     * An app card's download button hands the apk to Android's DownloadManager; on completion the
     * installer is asked for that file; the install and the removal broadcasts move the label.
     */
    @Test
    public void cardDownloadsInstallsAndFollowsPackage() throws Exception {
        HomeActivity screen = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppOneAnswerAdapter card = new AppOneAnswerAdapter();
        card.setAdapterActivity(screen);
        // In the content array the apk URL sits at index 5, the package name at 6, the version 1.2
        // at 7 and the initial action 下载 at 8.
        card.setAdapterValue(JSONUtil.objectFromJSONString("{\"header\":{\"query\":\"游戏\"},\"body\":[{\"title\":\"游戏\","
                + "\"content\":[\"5M\",\"好玩\",\"休闲\",\"\",\"\",\"http://apk.example/game.apk\",\"" + PKG
                + "\",\"1.2\",\"下载\"]}]}", Answer.class));
        FrameLayout parent = new FrameLayout(screen);
        // The first call inflates the row; later calls pass it back as convertView so the same row
        // is re-bound and its label re-read.
        View row = card.getView(0, null, parent);
        assertEquals("下载", label(row));

        row.findViewById(R.id.action_textview).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // The download id is looked up by package among the active items that the click
        // registered.
        long id = ApkDownloadStatusManager.getInstance().getActivedAppItems().get(PKG).getDownloadId();
        DownloadManager.Request request = downloads.getRequest(id);
        assertEquals(Uri.parse("http://apk.example/game.apk"), shadowOf(request).getUri());
        assertEquals("正在下载", label(card.getView(0, row, parent)));

        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Runs pending work so the completion receiver has started the installer before the test
        // reads the started activity.
        Host.idleFor(0);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer is pointed at the file the download request wrote, with the apk MIME type.
        assertEquals(shadowOf(request).getDestination(), install.getData());
        assertEquals("已下载", label(card.getView(0, row, parent)));

        PackageInfo installed = new PackageInfo();
        installed.packageName = PKG;
        installed.versionName = "1.2";
        shadowOf(app.getPackageManager()).installPackage(installed);
        deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
        assertEquals("打开", label(card.getView(0, row, parent)));
        // The test expects 1.10 to count as newer than the installed 1.2, so versions are not
        // compared as plain strings.
        assertEquals("更新", InstalledAppManager.getInstance().getFinalAction("下载", PKG, "1.10"));

        shadowOf(app.getPackageManager()).deletePackage(PKG);
        deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + PKG)));
        // Once the package is deleted and the removal delivered, the action falls back to 下载 even
        // for the same version.
        assertEquals("下载", InstalledAppManager.getInstance().getFinalAction("下载", PKG, "1.2"));
    }

    /**
     * A package broadcast to the manifest receivers that take it. Robolectric registers manifest
     * receivers by action only, so a broadcast with package: data would reach none of them.
     */
    private void deliver(Intent intent) throws Exception {
        // Each matching manifest receiver is created by class name through its no-argument
        // constructor and called directly with this intent.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
        }
    }

    /**
     * Reads the current text of the row's action view, the label these tests follow.
     */
    private static String label(View row) {
        return ((TextView) row.findViewById(R.id.action_textview)).getText().toString();
    }
}
