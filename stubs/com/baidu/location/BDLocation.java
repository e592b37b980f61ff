// Stand-in for the Baidu Location SDK's fix: a point, a time and a result code; there is no address lookup, so the
// address fields are empty.
package com.baidu.location;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final String time;
    private final int locType;

    BDLocation(double latitude, double longitude, String time, int locType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
        this.locType = locType;
    }

    public String getAddrStr() {
        return "";
    }

    public String getTime() {
        return time;
    }

    public int getLocType() {
        return locType;
    }

    public String getProvince() {
        return "";
    }

    public String getCity() {
        return "";
    }

    public String getDistrict() {
        return "";
    }

    public String getStreet() {
        return "";
    }

    public String getStreetNumber() {
        return "";
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
