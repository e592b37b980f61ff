/*
 * A single route step; icon and index default to -1, desc holds text.
 */
package com.torsazo.wenwen.core.entity.map;

public class RouteItem {
    public int icon = -1;
    public int index = -1;
    public String desc = "";
}
