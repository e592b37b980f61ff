package com.torsazo.wenwen.core.util;

import android.content.Intent;
import android.net.Uri;

import com.torsazo.wenwen.core.WenwenApplication;

public class IntentUtil {

    /**
     * A VIEW intent for an in-app address such as "torsazo://chumenwenwen/setting". It is bound to
     * this app's package once the application context is known.
     */
    public static Intent createDefault(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (WenwenApplication.AppContext != null) {
            intent.setPackage(WenwenApplication.AppContext.getPackageName());
        }
        return intent;
    }
}
