/*
 * Plain data holder for a subscription request: client and device strings defaulting to empty, a
 * recommendation flag defaulting to false, and a task list.
 */
package com.torsazo.wenwen.core.entity.sub;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionRequest {

	public String appkey = "";
	public String address = "";
	public String output = "";
	public String user_id = "";
	public String device_id = "";
	public String version = "";
	public String device_model = "";
	public boolean need_recommend = false;
	public List<SubscriptionTask> tasks = new ArrayList<SubscriptionTask>();
	
}
