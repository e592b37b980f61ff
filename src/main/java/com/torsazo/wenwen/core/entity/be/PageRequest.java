/*
 * Asks for a page of results in a session, from start with length defaulting to 20, carrying task,
 * parameters and the same client fields as the other request types.
 */
package com.torsazo.wenwen.core.entity.be;

import java.util.ArrayList;
import java.util.List;

public class PageRequest {
	public String session_id = "";
	public int start = 0;
	public int length = 20;
	public String task = "";
	public List<ParamItem> params = new ArrayList<ParamItem>();
	public String user_id = "";
	public String device_id = "";
	public String address = "";
	public String output = "";
	public String version = "";
	public Boolean need_recommend = false;
	public String appkey = "";
	public String query_type = "";
	public String msg_id = "";

	public String device_model = "";

	
}
