package com.torsazo.wenwen.core;

import android.app.Application;
import android.content.Context;

import com.parse.Parse;

import org.json.JSONObject;

/**
 * Application object. It keeps the process-wide application context that the managers use
 * when they are created lazily, also from receivers and services that run before any activity.
 */
public class WenwenApplication extends Application {

    private static final String PARSE_APP_ID = "YOUR_PARSE_APP_ID";
    private static final String PARSE_CLIENT_KEY = "YOUR_PARSE_CLIENT_KEY";
    private static final String PARSE_SERVER = "https://api.parse.com/1/";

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
        initParse();
    }

    /**
     * Feedback is saved through Parse (ParseLogProcesser). The replacement-server setting
     * "wenwen.server" also takes Parse's requests when it is set.
     */
    private void initParse() {
        String server = System.getProperty("wenwen.server");
        try {
            Parse.initialize(new Parse.Configuration.Builder(this)
                    .applicationId(PARSE_APP_ID)
                    .clientKey(PARSE_CLIENT_KEY)
                    .server(server != null ? server + "/1/" : PARSE_SERVER)
                    .build());
        } catch (IllegalStateException e) {
            // Parse keeps static state: it is initialized once per process.
        }
    }
}
