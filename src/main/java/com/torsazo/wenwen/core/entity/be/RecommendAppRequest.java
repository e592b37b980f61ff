/*
 * Asks for app recommendations, identified by version, device id and user id.
 */
package com.torsazo.wenwen.core.entity.be;

public class RecommendAppRequest {
	public String version = "";
	public String device_id = "";
	public String user_id = "";
}
