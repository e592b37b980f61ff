// Stand-in for the Baidu Map 2.x SDK: renderer not available here.
package com.baidu.mapapi;

import android.content.Context;

/**
 * There is no key check and no network here: init always succeeds and the listener hears nothing.
 */
public class BMapManager {

    public BMapManager(Context context) {
    }

    public boolean init(String strKey, MKGeneralListener listener) {
        return true;
    }

    public void destroy() {
    }
}
