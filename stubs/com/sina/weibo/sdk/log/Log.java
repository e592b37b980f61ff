// Stand-in for the Weibo SDK's log helper: writes onto android.util.Log.
package com.sina.weibo.sdk.log;

public class Log {

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, String.valueOf(msg), tr);
    }
}
