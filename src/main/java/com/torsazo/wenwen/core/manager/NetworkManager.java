/*
 * Keeps one process-wide snapshot of whether the device has a usable network and what kind it is,
 * read from Android's ConnectivityManager. initializeInstance creates the singleton, stores the
 * system connectivity service and takes a first snapshot; getInstance does the same lazily with
 * the application context. isNetworkConnected and getConnectionType only return the cached fields,
 * so they stay as they were until updateConnectStatus runs again. destoryInstance drops the
 * singleton, so the next getInstance builds a fresh one.
 */
package com.torsazo.wenwen.core.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.WenwenApplication;

public class NetworkManager {
    /**
     * Reported when there is no connection, and for Ethernet, dummy and any type that has no label
     * of its own.
     */
    private static final String N_A = "N/A";
    public static final String WIFI = "WIFI";
    public static final String MOBILE_MMS = "MOBILE_MMS";
    public static final String MOBILE_SUPL = "MOBILE_SUPL";
    public static final String MOBILE_DUN = "MOBILE_DUN";
    public static final String MOBILE_HIPRI = "MOBILE_HIPRI";
    public static final String WIMAX = "WIMAX";
    public static final String MOBILE = "MOBILE";

    private boolean isConnected = false;
    private String connectionType;

    private ConnectivityManager connectivityManager = null;

    private static final String TAG = "NetworkManager";

    private static NetworkManager networkManager = null;

    public static synchronized void initializeInstance(Context context) {
        if (networkManager == null) {
            LogUtil.i(TAG, "initialize networkmanager");
            networkManager = new NetworkManager();
            networkManager.connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            networkManager.updateConnectStatus();
        }
    }

    public static synchronized void destoryInstance() {
        LogUtil.i(TAG, "destory networkmanager");
        if (networkManager != null) {
            networkManager.connectivityManager = null;
            networkManager = null;
        }
    }

    /**
     * The unlocked null check is repeated inside the synchronized initializeInstance, so
     * concurrent first callers still end up sharing one instance.
     */
    public static NetworkManager getInstance() {
        if (networkManager == null) {
            initializeInstance(WenwenApplication.AppContext);
        }
        return networkManager;
    }


    public Boolean isNetworkConnected() {
        LogUtil.i(TAG, "current connected : " + isConnected);
        return isConnected;
    }

    public String getConnectionType() {
        LogUtil.i(TAG, "current connection type: " + connectionType);
        return connectionType;
    }


    /**
     * Needs connectivityManager to be set: an instance kept after destoryInstance has it cleared
     * and cannot be refreshed.
     */
    public void updateConnectStatus() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        updateConnectStatus(networkInfo);
    }

    private void updateConnectStatus(NetworkInfo networkInfo) {
        // Counts as connected only when an active network exists and is both available and
        // connected; in every other case both fields are reset.
        if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
            isConnected = true;
            int netType = networkInfo.getType();
            switch (netType) {

                // Ethernet shares the default branch and so reads as "N/A"; for example TYPE_WIFI
                // maps to "WIFI" and TYPE_MOBILE to "MOBILE".
                case ConnectivityManager.TYPE_ETHERNET:
                default:
                    connectionType = N_A;
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    connectionType = MOBILE;
                    break;
                case ConnectivityManager.TYPE_MOBILE_MMS:
                    connectionType = MOBILE_MMS;
                    break;
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                    connectionType = MOBILE_SUPL;
                    break;
                case ConnectivityManager.TYPE_MOBILE_DUN:
                    connectionType = MOBILE_DUN;
                    break;
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    connectionType = MOBILE_HIPRI;
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    connectionType = WIFI;
                    break;
                case ConnectivityManager.TYPE_WIMAX:
                    connectionType = WIMAX;
                    break;
                case ConnectivityManager.TYPE_DUMMY:
                    connectionType = N_A;
                    break;
            }

        } else {
            isConnected = false;
            connectionType = N_A;
        }
        LogUtil.i(TAG, "updateConnectStatus: connected: " + isConnected + " connectionType: "
                + connectionType);
    }
}
