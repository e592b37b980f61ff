package com.torsazo.wenwen.core.util;

import android.content.Context;

public class DisplayUtil {

    /**
     * Converts dp to px for the screen's density, rounded half up once the caller casts to int.
     */
    public static float dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return dipValue * scale + 0.5f;
    }
}
