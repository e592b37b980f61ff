// Stand-in for the Baidu Location SDK's client options; the stand-in client keeps them but needs none of them.
package com.baidu.location;

public class LocationClientOption {

    boolean openGps;
    String addrType = "";
    String coorType = "";
    boolean disableCache;
    int scanSpan;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void disableCache(boolean disableCache) {
        this.disableCache = disableCache;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
