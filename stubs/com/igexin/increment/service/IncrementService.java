// Stand-in for the Getui increment service's shared state (no Getui service here): no database, no notification
// infos unless put in the map, and a success report that is only logged.
package com.igexin.increment.service;

import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class IncrementService {

    private static final String TAG = "IncrementService";

    /** Getui's own database; the stand-in opens none. */
    public static SQLiteOpenHelper basicDataHelper;
    /** Download id to NotificationInfo. */
    public static Map notificationInfoMap = new HashMap();

    public static void notifyDownloadSuccess(String reportInfo) {
        Log.i(TAG, "download success: " + reportInfo);
    }
}
