// Stand-in for the Baidu Location SDK's client (device stand-in): a fix is Android's LocationManager last known
// location (GPS, else network), delivered once on the main thread after start/requestLocation.
package com.baidu.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private static final int TYPE_GPS_LOCATION = 61;
    private static final int TYPE_CRITERIA_EXCEPTION = 62;
    private static final int TYPE_OFFLINE_LOCATION = 66;
    private static final int TYPE_NETWORK_LOCATION = 161;
    /** Result of a request made while the client is not started. */
    private static final int REQUEST_NOT_STARTED = 1;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    /** At most one delivery waits at a time, so start followed by requestLocation gives one fix. */
    private boolean deliveryPending;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    /**
     * The option is stored but never read, so scanSpan brings no repeated fixes and coorType no
     * conversion; the Baidu client follows both.
     */
    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        deliver(false);
    }

    public void stop() {
        started = false;
    }

    public int requestLocation() {
        if (!started) {
            return REQUEST_NOT_STARTED;
        }
        deliver(false);
        return 0;
    }

    public int requestOfflineLocation() {
        if (!started) {
            return REQUEST_NOT_STARTED;
        }
        deliver(true);
        return 0;
    }

    private void deliver(final boolean offline) {
        if (deliveryPending) {
            return;
        }
        deliveryPending = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                deliveryPending = false;
                // A stop before the delivery ran cancels it.
                if (!started) {
                    return;
                }
                BDLocation location = readLastKnownLocation(offline);
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    private BDLocation readLastKnownLocation(boolean offline) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        android.location.Location fix = null;
        int type = TYPE_CRITERIA_EXCEPTION;
        if (locationManager != null) {
            try {
                fix = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                type = TYPE_GPS_LOCATION;
                if (fix == null) {
                    fix = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    type = TYPE_NETWORK_LOCATION;
                }
            } catch (SecurityException e) {
                fix = null;
            }
        }
        if (fix == null) {
            return new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, now(), TYPE_CRITERIA_EXCEPTION);
        }
        // Android's WGS84 coordinates pass through unconverted, where the Baidu SDK returns the
        // gcj02 or bd09 ones named by coorType; offline only relabels the same fix.
        return new BDLocation(fix.getLatitude(), fix.getLongitude(), now(),
                offline ? TYPE_OFFLINE_LOCATION : type);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
