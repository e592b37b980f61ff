// Stand-in for the Baidu Map 2.x SDK: renderer not available here.
package com.baidu.mapapi;

public interface MKGeneralListener {
    void onGetNetworkState(int iError);

    void onGetPermissionState(int iError);
}
