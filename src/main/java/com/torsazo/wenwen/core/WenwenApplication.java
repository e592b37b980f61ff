package com.torsazo.wenwen.core;

import android.app.Application;
import android.content.Context;

import org.json.JSONObject;

/**
 * Application object. It keeps the process-wide application context that the managers use
 * when they are created lazily, also from receivers and services that run before any activity.
 */
public class WenwenApplication extends Application {

    /**
     * The application context. Activities and services reassign it as well.
     */
    public static Context AppContext;

    /**
     * The last voice result, handed from NewHomeActivity to the answer screen.
     */
    public static JSONObject result;

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext = getApplicationContext();
    }
}
