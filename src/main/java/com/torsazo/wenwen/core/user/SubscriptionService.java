/*
 * Sends subscription create, read, update and delete requests to one subscription endpoint, each
 * as an asynchronous task that the TaskManager singleton runs by invoking NetCaller's "call"
 * method with the chosen HTTP method. GET and DELETE carry the subscription as URL-encoded JSON in
 * a "data" parameter, while PUT and POST send it as a JSON body. Every result goes to the single
 * Callback given at construction, and the task name passed with each request lets that callback
 * tell the four kinds apart.
 */
package com.torsazo.wenwen.core.user;

import com.torsazo.wenwen.core.entity.sub.Subscription;
import com.torsazo.wenwen.core.manager.Callback;
import com.torsazo.wenwen.core.manager.TaskManager;
import com.torsazo.wenwen.core.manager.UserManager;
import com.torsazo.wenwen.core.net.NetCaller;
import com.torsazo.wenwen.core.util.JSONUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SubscriptionService {

	private static final String GET_SUBSCRIPTION = "get_subcription";
	private static final String PUT_SUBSCRIPTION = "put_subcription";
	private static final String POST_SUBSCRIPTION = "post_subscription";
	private static final String DELETE_SUBSCRIPTION = "delete_subscription";
	private static final String SUBSCRIPTION_URL = "https://subscription-center.example/api/v1";
	private Callback callback;

	public SubscriptionService(Callback callback) {
		this.callback = callback;
	}

	public void get(Subscription subscription) {
		NetCaller netCaller = new NetCaller(SUBSCRIPTION_URL);
		// UTF-8 is a charset every Java platform must support, so the catch block is not reached
		// in practice and the parameter is always added.
		try {
			netCaller.addParam("data",
					URLEncoder.encode(JSONUtil.toJSONString(subscription),
							"UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}
		TaskManager.getInstance().startAsynTask(GET_SUBSCRIPTION, false,
				callback, netCaller, "call", NetCaller.Method.GET);

	}

	public void put(Subscription subscription) {
		NetCaller netCaller = new NetCaller(SUBSCRIPTION_URL);
		netCaller.setJSONContent(JSONUtil.toJSONString(subscription));
		TaskManager.getInstance().startAsynTask(PUT_SUBSCRIPTION, false,
				callback, netCaller, "call", NetCaller.Method.PUT);
	}

	public void delete(Subscription subscription) {
		NetCaller netCaller = new NetCaller(SUBSCRIPTION_URL);
		try {
			netCaller.addParam("data",
					URLEncoder.encode(JSONUtil.toJSONString(subscription),
							"UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}
		TaskManager.getInstance().startAsynTask(DELETE_SUBSCRIPTION, false,
				callback, netCaller, "call", NetCaller.Method.DELETE);
	}

	public void post(Subscription subscription) {
		// Any uid already on the subscription is overwritten with the current user's available uid
		// before serializing, so the caller's object changes as well.
		subscription.uid = UserManager.getInstance().getUser()
				.getAvailableUid();
		NetCaller netCaller = new NetCaller(SUBSCRIPTION_URL);
		netCaller.setJSONContent(JSONUtil.toJSONString(subscription));
		TaskManager.getInstance().startAsynTask(POST_SUBSCRIPTION, false,
				callback, netCaller, "call", NetCaller.Method.POST);
	}
}
