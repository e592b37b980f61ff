/*
 * Builds search history records stamped with the current user and device. Each factory reads the
 * current time once and uses it for both id and createAt. It then derives a short display string,
 * showQuery, from the request: QA uses the query, while PC joins the parameter values and the task
 * name. The typed factories serialize the request to JSON as content, and the generic factory
 * parses such JSON back into a request to compute the same text.
 */
package com.torsazo.wenwen.core.entity.history;

import com.torsazo.wenwen.core.entity.be.ParamItem;
import com.torsazo.wenwen.core.entity.be.PcRequest;
import com.torsazo.wenwen.core.entity.be.QaRequest;
import com.torsazo.wenwen.core.manager.UserManager;
import com.torsazo.wenwen.core.util.JSONUtil;

import java.util.Date;

public class History {
	public long id;
	public long createAt;
	public Type type;
	public String content;
	public String userId;
	public String deviceId;
	public String showQuery;

	public static History create(Type type, String content) {
		History history = new History();
		Date now = new Date();
		history.id = now.getTime();
		// Reads uid and device_id from the current user at creation time.
		history.userId = UserManager.getInstance().getUser().uid;
		history.deviceId = UserManager.getInstance().getUser().device_id;
		history.createAt = now.getTime();
		history.type = type;
		history.content = content;

		history.showQuery = getHistoryShowQuery(type, content);
		return history;
	}

	public static History create(QaRequest content) {
		History history = new History();
		Date now = new Date();
		history.id = now.getTime();
		history.userId = UserManager.getInstance().getUser().uid;
		history.deviceId = UserManager.getInstance().getUser().device_id;
		history.createAt = now.getTime();
		history.type = Type.QA;
		// This JSON is the form that create(Type, String) parses back with objectFromJSONString.
		history.content = JSONUtil.toJSONString(content);

		history.showQuery = getHistoryShowQuery(content);
		return history;
	}

	public static History create(PcRequest content) {
		History history = new History();
		Date now = new Date();
		history.id = now.getTime();
		history.userId = UserManager.getInstance().getUser().uid;
		history.deviceId = UserManager.getInstance().getUser().device_id;
		history.createAt = now.getTime();
		history.type = Type.PC;
		history.content = JSONUtil.toJSONString(content);

		history.showQuery = getHistoryShowQuery(content);
		return history;
	}

	/**
	 * Appends each param value followed by a space, then task_name; values "a" and "b" with
	 * task_name "t" give "a b t", and with no params the result is just task_name.
	 */
	private static String getHistoryShowQuery(PcRequest pcRequest) {
		String showQuery = "";
		for (ParamItem param : pcRequest.params) {
			showQuery += param.value + " ";
		}
		showQuery += pcRequest.task_name;
		return showQuery;
	}

	private static String getHistoryShowQuery(QaRequest qaRequest) {
		String showQuery = qaRequest.query;
		return showQuery;
	}

	/**
	 * Handles only PC and QA; a null type skips both branches and yields an empty string.
	 */
	private static String getHistoryShowQuery(Type type, String content) {
		String showQuery = "";
		if (type == Type.PC) {
			PcRequest pcRequest = JSONUtil.objectFromJSONString(content,
					PcRequest.class);
			showQuery = getHistoryShowQuery(pcRequest);
		} else if (type == Type.QA) {
			QaRequest qaRequest = JSONUtil.objectFromJSONString(content,
					QaRequest.class);
			showQuery = getHistoryShowQuery(qaRequest);
		}
		return showQuery;
	}
}
