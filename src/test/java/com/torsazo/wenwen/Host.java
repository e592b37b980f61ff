package com.torsazo.wenwen;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.nineoldandroids.animation.ValueAnimator;
import com.torsazo.replacement.ReplacementServer;
import com.torsazo.wenwen.core.event.EventCenter;
import com.torsazo.wenwen.core.manager.SystemManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests need of the host: one replacement server for the whole run (the app pointed at it),
 * the device's position, the main looper run while background work comes back, and the app's
 * singletons and event handlers dropped between tests (each test has a new Application).
 */
public final class Host {
    private static ReplacementServer server;

    private Host() {
    }

    public static synchronized ReplacementServer server() {
        if (server == null) {
            try {
                server = ReplacementServer.startForApp();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty(ReplacementServer.PROPERTY, server.getBaseUrl());
        return server;
    }

    /** Points the app at a port where no server listens; server() points it back. */
    public static void serverDown() {
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty(ReplacementServer.PROPERTY, "http://127.0.0.1:" + socket.getLocalPort());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The device's last known GPS position. */
    public static void locate(double lat, double lng) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(here);
    }

    /** The launcher's intent: the manifest's MAIN/LAUNCHER activity of this app. */
    public static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Starts the activity the intent resolves to through the manifest, as the system would. */
    public static Activity open(Intent intent) throws ClassNotFoundException {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /** Runs the main looper, its clock moving on with real time, until the condition holds; fails after ten seconds. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper for the given time, its clock with it, for work that leaves nothing to wait on. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts, as Android would, each service the app asked for (once pending broadcasts are delivered); returns their intents. */
    public static List<Intent> startServices() throws ClassNotFoundException {
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(type, intent).create().startCommand(0, started.size());
            started.add(intent);
        }
        return started;
    }

    /** Drops the app's singletons, which would otherwise keep the previous test's Application. */
    public static void reset() {
        SystemManager.stopSystem();
        // Animators still running: Robolectric empties the main looper between tests, and while
        // nineoldandroids' per-thread list is not empty, later animators get no more frames.
        ValueAnimator.clearAllAnimations();
        try {
            Field handlers = EventCenter.class.getDeclaredField("eventHandlerMap");
            handlers.setAccessible(true);
            ((Map<?, ?>) handlers.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
