/*
 * Plain holder of identifying strings for a push user, each defaulting to empty.
 */
package com.torsazo.wenwen.core.entity.push;

public class PushUser {

	public String uid = "";
	public String device_id = "";
	public String client_id = "";
	public String version = "";
	public String device_model = "";
	
}
