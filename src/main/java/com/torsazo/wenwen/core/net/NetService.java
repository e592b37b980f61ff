/*
 * Sends the app's search, weather, short-link, subscription, push-user and app-recommendation
 * requests. Each method builds a NetCaller, fills its JSON body or query params, and hands it to
 * TaskManager.startAsynTask with a tag, the shared Callback and a Method. The result arrives later
 * through the callback, never as a return value. Search URLs use the server field, which setServer
 * can change; the other services use fixed hosts.
 */
package com.torsazo.wenwen.core.net;

import com.torsazo.wenwen.core.entity.be.PageRequest;
import com.torsazo.wenwen.core.entity.be.PcRequest;
import com.torsazo.wenwen.core.entity.be.QaRequest;
import com.torsazo.wenwen.core.entity.be.RecommendAppRequest;
import com.torsazo.wenwen.core.entity.push.PushUser;
import com.torsazo.wenwen.core.entity.sub.Subscription;
import com.torsazo.wenwen.core.entity.sub.SubscriptionRequest;
import com.torsazo.wenwen.core.manager.Callback;
import com.torsazo.wenwen.core.manager.HistoryManager;
import com.torsazo.wenwen.core.manager.SystemManager;
import com.torsazo.wenwen.core.manager.TaskManager;
import com.torsazo.wenwen.core.net.NetCaller.Method;
import com.torsazo.wenwen.core.util.JSONUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NetService {
	
	private static final String CITY_SERVER_URL = "http://weather-api.example/public.weather/api/manage/search/weather/location";
	private static final String RECOMMEND_APP_URL = "http://apps.example/api/app/recommend";
	private static final String SHORT_SERVER_URL = "http://links.example/";
	private static final String PUSH_USER_URL = "http://notify.example/user/put";

    private static final String SHORT_URL = "short_url";
	/**
	 * Shared by the pc, page and qa searches, so this tag alone does not tell the callback which
	 * of them answered.
	 */
	private static final String TEXT = "text_query";
	private static final String CITY = "city";
    private static final String GET_SUBSCRIPTION_ANSWER = "get_subscription_answer";
	private static final String PUSH_USER = "push_user";
	private static final String GET_RECOMMEND_APP_STRING = "get_recommend_apps";

	/**
	 * Read once per instance, so a later change to CurrentServer does not reach an existing
	 * NetService.
	 */
	private String server = SystemManager.Variable.CurrentServer;
	private Callback callback;

	public NetService(Callback callback) {
		this.callback = callback;
	}

	public void setServer(String server) {
		this.server = server;
	}

    public void getShortUrlResponse(String url){
        NetCaller caller = new NetCaller(SHORT_SERVER_URL);
        try {
            caller.addParam("url", URLEncoder.encode(url, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
        }
        TaskManager.getInstance().startAsynTask(SHORT_URL, false,
                callback, caller, NetCaller.CALL_METHOD_NAME, Method.GET);
    }
	public void getPcResponse(PcRequest request) {
		String url = "http://" + this.server + "/search/pc";
		NetCaller caller = new NetCaller(url);
		caller.setJSONContent(JSONUtil.toJSONString(request));
		
		// The task is only started here; the history entry below is written at once, whatever the
		// request's outcome.
		TaskManager.getInstance().startAsynTask(TEXT, false,
				callback, caller, NetCaller.CALL_METHOD_NAME, Method.POST);
		// Help and market tasks are kept out of the PC history.
		if (!request.task.equals("public.help")&&!request.task.equals("public.market")) {
			HistoryManager.getInstance().addPCHistory(request);
		}
	}
	
	public void getPcResponse(PcRequest request,boolean history) {
		String url = "http://" + this.server + "/search/pc";
		NetCaller caller = new NetCaller(url);
		caller.setJSONContent(JSONUtil.toJSONString(request));
		
		TaskManager.getInstance().startAsynTask(TEXT, false,
				callback, caller, NetCaller.CALL_METHOD_NAME, Method.POST);
		// Lets the caller decide about history instead of the task-name rule in the other
		// overload.
		if (history) {
			HistoryManager.getInstance().addPCHistory(request);
		}
	}

	public void getPageResponse(PageRequest request) {
		String url = "http://" + this.server + "/search/page";
		NetCaller caller = new NetCaller(url);
		caller.setJSONContent(JSONUtil.toJSONString(request));
		
		TaskManager.getInstance().startAsynTask(TEXT, false,
				callback, caller, NetCaller.CALL_METHOD_NAME, Method.POST);
	}


	public void getTextResponse(QaRequest request) {
		String url = "http://" + this.server + "/search/qa";
		NetCaller caller = new NetCaller(url);
		caller.setJSONContent(JSONUtil.toJSONString(request));
		TaskManager.getInstance().startAsynTask(TEXT, false,
				callback, caller, NetCaller.CALL_METHOD_NAME, Method.POST);
		// Every QA request is recorded, with no exclusions.
		HistoryManager.getInstance().addQAHistory(request);
	}

	public void getTextResponse(String text, String cateId) {
		QaRequest request = RequestFactory.createQaRequest(text, cateId);
		getTextResponse(request);
	}

  public void getCityResponse(String text) {
		NetCaller caller = new NetCaller(CITY_SERVER_URL);
		// The word is passed unencoded; NetCaller only turns its spaces into %20.
		caller.addParam("word", text);
		TaskManager.getInstance().startAsynTask(CITY, false, callback,
				caller, NetCaller.CALL_METHOD_NAME, Method.GET);
	}
  
  public void getSubscriptionAnswers(Subscription sub) {
	  SubscriptionRequest request = RequestFactory.createSubscriptionRequest(sub);
	  String url = "http://"+this.server+"/search/subscription";
	  NetCaller caller = new NetCaller(url);
	  caller.setJSONContent(JSONUtil.toJSONString(request));
	  TaskManager.getInstance().startAsynTask(GET_SUBSCRIPTION_ANSWER, false, 
			  callback, caller, NetCaller.CALL_METHOD_NAME, Method.POST);
  }
  
  public void postPushUser(PushUser pushUser) {
	  NetCaller caller = new NetCaller(PUSH_USER_URL);
	  caller.setJSONContent(JSONUtil.toJSONString(pushUser));
	  // Within this class, only this method checks for a missing TaskManager; the others call it
	  // unconditionally.
	  if(TaskManager.getInstance() != null)
		  TaskManager.getInstance().startAsynTask(PUSH_USER, false, callback, 
			  caller, NetCaller.CALL_METHOD_NAME, Method.POST);
  }

    public void getRecommendApps(RecommendAppRequest request){
        NetCaller caller = new NetCaller(RECOMMEND_APP_URL);
        // A GET sends no body, so the request goes in the query.
        caller.addParam("version", request.version);
        caller.addParam("device_id", request.device_id);
        caller.addParam("user_id", request.user_id);
        TaskManager.getInstance().startAsynTask(GET_RECOMMEND_APP_STRING, false, callback,
                caller, NetCaller.CALL_METHOD_NAME, Method.GET);
    }

}
