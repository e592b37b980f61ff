/*
 * Issues user account requests to one accounts endpoint as asynchronous TaskManager tasks that run
 * NetCaller's "call" method, reporting each result to the Callback given at construction.
 * createUser posts the user as a JSON body and updateUser puts it. getUser sends it URL-encoded in
 * a "data" query parameter with GET. updateUser and getUser share the task name "bind_social",
 * while createUser has its own.
 */
package com.torsazo.wenwen.core.user;

import com.torsazo.wenwen.core.entity.User;
import com.torsazo.wenwen.core.manager.Callback;
import com.torsazo.wenwen.core.manager.TaskManager;
import com.torsazo.wenwen.core.net.NetCaller;
import com.torsazo.wenwen.core.util.JSONUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UserService {

	private static final String BIND_SICIAL = "bind_social";
	private static final String CREATE_USER = "create_user";
	private static final String USER_URL = "https://accounts.example/accounts.json";
	private Callback callback;

	public UserService(Callback callback) {
		this.callback = callback;
	}

	public void createUser(User user) {
		NetCaller netCaller = new NetCaller(USER_URL);
		// The body is the full JSON form of user as JSONUtil writes it, and it is not URL-encoded
		// because it travels in the request body rather than the query.
		netCaller.setJSONContent(JSONUtil.toJSONString(user));
		TaskManager.getInstance().startAsynTask(CREATE_USER, false, callback,
				netCaller, "call", NetCaller.Method.POST);
	}

	public void updateUser(User user) {
		NetCaller netCaller = new NetCaller(USER_URL);
		netCaller.setJSONContent(JSONUtil.toJSONString(user));
		TaskManager.getInstance().startAsynTask(BIND_SICIAL, false, callback,
				netCaller, "call", NetCaller.Method.PUT);
	}

	public void getUser(User user) {
		NetCaller netCaller = new NetCaller(USER_URL);
		try {
			// URL-encoded as in SubscriptionService.get: raw JSON is not a valid query string.
			netCaller.addParam("data", URLEncoder.encode(JSONUtil.toJSONString(user), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}
		TaskManager.getInstance().startAsynTask(BIND_SICIAL, false, callback,
				netCaller, "call", NetCaller.Method.GET);
	}

}
