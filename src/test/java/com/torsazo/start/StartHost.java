package com.torsazo.start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.torsazo.wenwen.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: plays the Android host under Robolectric. Starts the replacement server and points the
 * app at it, starts the manifest's MAIN/LAUNCHER activity, follows each activity that one starts (and starts
 * the services the app asks for), prints each screen's visible texts and saves a PNG of each under
 * target/start/. It launches twice: a fresh install,
 * then a second run. With -Dask="question" the user's part is played too: past the introduction, a tap on the
 * search bar, the question typed and sent, so the run ends on the answer screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHost {
    private static final String ASK = System.getProperty("ask", "");
    private int screen;

    @Test
    public void start() throws Exception {
        // The host app (HostApplication) has started the replacement server and pointed the app at it.
        Host.server();
        // The device's last known position (Beijing), as a phone's GPS would give it.
        Host.locate(39.9087, 116.3975);
        for (int run = 1; run <= 2; run++) {
            System.out.println("== run " + run);
            Intent intent = Host.launcher();
            for (int step = 0; intent != null && step < 8; step++) {
                intent = show(intent);
            }
        }
    }

    /** Starts the activity the intent resolves to, shows it, plays the user's part, returns what it started. */
    private Intent show(Intent intent) throws Exception {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            System.out.println("nothing resolves " + intent);
            return null;
        }
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        print(activity);
        act(activity);
        settle();
        for (Intent service : Host.startServices()) {
            System.out.println("   started service " + service.getComponent().getClassName());
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The user's part, only when a question is given: past the introduction, to the search, and send. */
    private void act(Activity activity) {
        if (ASK.isEmpty()) {
            return;
        }
        View pager = find(activity, "pager");
        if (pager instanceof ViewPager) {
            ((ViewPager) pager).setCurrentItem(((ViewPager) pager).getAdapter().getCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View go = find(activity, "go_button");
        View searchBar = find(activity, "seachbar_view");
        View send = find(activity, "send_button");
        EditText field = (EditText) find(activity, "search_edittext");
        if (go != null) {
            go.performClick();
        } else if (searchBar != null) {
            searchBar.performClick();
        } else if (send != null && field != null && activity.getClass().getSimpleName().equals("ImportActivity")) {
            field.setText(ASK);
            send.performClick();
        }
    }

    private View find(Activity activity, String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        return id == 0 ? null : activity.findViewById(id);
    }

    /** Runs the main looper and its clock while background work (requests, location) comes back, for about three seconds. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void print(Activity activity) throws Exception {
        screen++;
        View root = activity.getWindow().getDecorView();
        System.out.println("-- screen " + screen + ": " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.print(texts);
        File dir = new File("target/start");
        dir.mkdirs();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   saved " + file);
        }
    }

    private void collect(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("   ").append(((TextView) view).getText()).append('\n');
        }
        // Robolectric draws no web page: a web card prints the page it loaded.
        if (view instanceof WebView) {
            texts.append("   [web] ").append(shadowOf((WebView) view).getLastLoadedUrl()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
