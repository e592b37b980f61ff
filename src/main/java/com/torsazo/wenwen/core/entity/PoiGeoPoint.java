/*
 * A point of interest with text fields defaulting to empty and coordinates defaulting to 0.
 */
package com.torsazo.wenwen.core.entity;

public class PoiGeoPoint {
    public String title = "";
    // rating 评级
    public String rating = "";
    public String field = "";
    public double lat = 0;
    public double lng = 0;
    public String type = "";
    public String link_url = "";
}
