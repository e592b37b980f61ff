/*
 * Recommendation reply with the same three id fields as RecommendAppRequest plus a list of apps.
 */
package com.torsazo.wenwen.core.entity.be;

import java.util.ArrayList;
import java.util.List;

public class RecommendAppResponse {
	public String version = "";
	public String device_id = "";
	public String user_id = "";
	public List<RecommendAppItem> apps = new ArrayList<RecommendAppItem>();
}
