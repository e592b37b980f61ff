package com.torsazo.wenwen.core.util;

import android.content.Context;
import android.widget.Toast;

import com.torsazo.streaming.util.LogUtil;

public class MessageUtil {
    private static final String TAG = "MessageUtil";

    /**
     * Logs an error message and, when show is true, also toasts it.
     */
    public static void e(Context context, String message, boolean show) {
        LogUtil.e(TAG, message);
        if (show) {
            makeWenwenToast(context, message);
        }
    }

    public static void makeWenwenToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The Chinese title of a subscription task, as SubscriptionManager names the tasks. Other
     * tasks give an empty title.
     */
    public static String getSubscriptionTitle(String task) {
        if ("public.remind".equals(task)) {
            return "提醒";
        } else if ("public.weather".equals(task)) {
            return "天气";
        } else if ("public.constellation".equals(task)) {
            return "星座";
        } else if ("public.cinema".equals(task)) {
            return "电影";
        } else if ("public.localevent".equals(task)) {
            return "同城活动";
        }
        return "";
    }
}
