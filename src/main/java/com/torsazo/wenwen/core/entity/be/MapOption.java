/*
 * Map settings for an answer: four flags that start false, plus a list of answer items tied to the
 * map.
 */
package com.torsazo.wenwen.core.entity.be;

import java.util.ArrayList;
import java.util.List;

public class MapOption {
	public Boolean has_header_map = false; //列头部是否有地图
	public Boolean has_map_marker = false; //有地图点
	public Boolean enable_traffic = false; //是否启用交通路况
	
	public Boolean is_route = false;//是否是路线地图
	public List<AnswerItem> items = new ArrayList<AnswerItem>();
}
