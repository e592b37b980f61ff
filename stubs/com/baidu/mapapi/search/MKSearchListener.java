// Stand-in for the Baidu Map 2.x SDK: renderer not available here.
package com.baidu.mapapi.search;

public interface MKSearchListener {
    void onGetWalkingRouteResult(MKWalkingRouteResult result, int iError);

    void onGetTransitRouteResult(MKTransitRouteResult result, int iError);

    void onGetDrivingRouteResult(MKDrivingRouteResult result, int iError);

    void onGetSuggestionResult(MKSuggestionResult result, int iError);

    void onGetShareUrlResult(MKShareUrlResult result, int type, int error);

    void onGetPoiResult(MKPoiResult result, int type, int iError);

    void onGetPoiDetailSearchResult(int type, int iError);

    void onGetBusDetailResult(MKBusLineResult result, int iError);

    void onGetAddrResult(MKAddrInfo result, int iError);
}
