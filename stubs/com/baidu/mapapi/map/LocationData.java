// Stand-in for the Baidu Map 2.x SDK: renderer not available here.
package com.baidu.mapapi.map;

public class LocationData {
    public double latitude;
    public double longitude;
    public float direction;
}
