/*
 * A titled list of PoiGeoPoint entries, starting as an empty ArrayList.
 */
package com.torsazo.wenwen.core.entity;

import java.util.ArrayList;
import java.util.List;

public class PoiPointList {
    // title 标题
    public String title = "";
    public List<PoiGeoPoint> points = new ArrayList<PoiGeoPoint>();
}
