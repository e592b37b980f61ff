/*
 * Request built from chosen parameters rather than free text; History stores it as JSON and builds
 * its display string from the param values and task_name.
 */
package com.torsazo.wenwen.core.entity.be;

import java.util.ArrayList;
import java.util.List;

public class PcRequest {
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
	public String task_name = "";

	public String device_model = "";

	public String method = "";

}
