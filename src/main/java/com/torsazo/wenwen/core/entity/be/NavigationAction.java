/*
 * Navigation from a start to an end, each given as a name and a point string; off by default but
 * visible.
 */
package com.torsazo.wenwen.core.entity.be;

public class NavigationAction {
	public Boolean is_enable = false;
	public Boolean is_visible = true;
	public String start = "";
	public String end = "";
	public String start_point = "";
	public String end_point = "";
	public String type = "驾车";
	public String coor_type = "BAIDU";
}
