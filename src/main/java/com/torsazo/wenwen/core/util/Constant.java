package com.torsazo.wenwen.core.util;

import com.torsazo.cmww2.R;

public class Constant {

    public static class ResArray {
        /**
         * Drawer icons, in the order of R.array.setting_array: subscription, history, help,
         * setting.
         */
        public static int[] DRAW_ICON_RES = new int[] { R.drawable.drawer_subscription,
                R.drawable.drawer_history, R.drawable.drawer_help, R.drawable.drawer_setting };
    }
}
