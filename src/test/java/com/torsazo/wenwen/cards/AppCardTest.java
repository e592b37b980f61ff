/*
 * Tests the app cards' action buttons against packages installed in Robolectric's package manager.
 * install registers a package with a version and a MAIN/LAUNCHER activity, and app builds an item
 * in the nine-slot content layout. buttons collects every action_textview in layout order so the
 * tests can check the labels and click them. Each click is checked either by the activity started
 * next or by the DownloadManager requests its shadow recorded. Host.reset runs after each test to
 * drop the app's singletons.
 */
package com.torsazo.wenwen.cards;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.Host;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.ui.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.ArrayList;
import java.util.List;

import static com.torsazo.wenwen.cards.Answers.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppCardTest {
    @After
    public void tearDown() {
        Host.reset();
    }

    /**
     * The launcher activity and filter let a launch intent for the package resolve, and the first
     * test checks that opening starts an activity in that package.
     */
    private static void install(String pkg, String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addActivityIfNotPresent(main);
        shadowOf(pm).addIntentFilterForActivity(main, launcher);
    }

    // content: 0 size, 1 description, 2 subtitle, 3 icon, 4 -, 5 download link, 6 package, 7 version, 8 server action
    private static AnswerItem app(String name, String pkg, String version) {
        return item(name, "3M", "", "工具", "", "", "http://apk.example/" + pkg + ".apk", pkg, version, "下载");
    }

    private static List<TextView> buttons(View view, List<TextView> found) {
        // The search is depth-first, so buttons come out in row order, and a matching view is not
        // searched any further.
        if (view.getId() == R.id.action_textview) {
            found.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                buttons(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private static ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /**
     * app_one: "打开" for the installed package launches it, "下载" for another starts DownloadManager,
     * "卸载" (the server's action, installed) asks the system to remove it.
     */
    @Test
    public void installedAppOpensOtherDownloadsAndUninstalls() throws Exception {
        install("com.example.notes", "2.0");
        install("com.example.old", "1.0");
        AnswerItem old = app("旧应用", "com.example.old", "1.0");
        // Slot 8 is replaced so that this installed package carries the server's uninstall action
        // instead of the default 下载.
        old.content.set(8, "卸载");
        HomeActivity home = show(answer("listview", "app_one", "笔记应用",
                app("笔记", "com.example.notes", "2.0"), app("地图", "com.example.maps", "1.0"), old));
        // Indexes 0, 1 and 2 follow the three items' order: notes installed at the same 2.0, maps
        // not installed, and old carrying 卸载.
        List<TextView> actions = buttons(home.findViewById(R.id.answer_container), new ArrayList<TextView>());
        assertEquals("打开", actions.get(0).getText().toString());
        assertEquals("下载", actions.get(1).getText().toString());
        assertEquals("卸载", actions.get(2).getText().toString());

        // The delete intent is read from the application's shadow, while the open intent below is
        // read from the activity's shadow.
        actions.get(2).performClick();
        Intent uninstall = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.old", uninstall.getDataString());

        actions.get(0).performClick();
        assertEquals("com.example.notes", shadowOf(home).getNextStartedActivity().getComponent().getPackageName());

        actions.get(1).performClick();
        // Exactly one request shows that the tap on the uninstalled app queued a single download,
        // for the link in slot 5.
        assertEquals(1, downloads().getRequestCount());
        assertEquals("http://apk.example/com.example.maps.apk", shadowOf(downloads().getRequest(0)).getUri().toString());
    }

    /** app_two: an installed version older than the answer's reads "更新" (1.9 is older than 1.10). */
    @Test
    public void olderInstalledVersionReadsUpdate() throws Exception {
        // Read part by part as numbers, 1.9 against 1.10 compares 9 with 10, so the installed copy
        // is older. Compared as plain strings, 1.9 would sort after 1.10.
        install("com.example.notes", "1.9");
        HomeActivity home = show(answer("scrollview", "app_two", "笔记", app("笔记", "com.example.notes", "1.10")));
        TextView action = (TextView) home.findViewById(R.id.answer_container).findViewById(R.id.action_textview);
        assertEquals("更新", action.getText().toString());
        action.performClick();
        // The update action also queues one DownloadManager request.
        assertEquals(1, downloads().getRequestCount());
    }
}
