package com.torsazo.wenwen;

import android.Manifest;

import com.torsazo.wenwen.core.WenwenApplication;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as the host installs it for the tests (robolectric.properties): a device grants the manifest's
 * normal permissions at install, Robolectric only on request; and the app is pointed at the replacement
 * server before it starts, since Parse takes its server address once per process in WenwenApplication.onCreate.
 */
public class HostApplication extends WenwenApplication {
    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        Host.server();
        super.onCreate();
        // Work an earlier test left running (log processers, image loads) can bring managers back
        // after its reset, on that test's Application; or its reset may not have finished.
        Host.reset();
    }
}
