/*
 * Free-text question request carrying the query plus client identity fields; History uses its
 * query unchanged as the display text.
 */
package com.torsazo.wenwen.core.entity.be;

public class QaRequest {

	public String task = "";
	public String query = "";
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
