/*
 * Fetches a Weibo user's profile: getUserInfo builds a GET request to the users/show endpoint with
 * the uid and access token given to the constructor. TaskManager then runs the request's call
 * method asynchronously under the "weibo_get_user_info" key and delivers the reply to the
 * Callback.
 */
package com.torsazo.wenwen.core.social;

import com.torsazo.wenwen.core.manager.Callback;
import com.torsazo.wenwen.core.manager.TaskManager;
import com.torsazo.wenwen.core.net.NetCaller;

public class WeiboService {
    
    private static final String USER_INFO = "weibo_get_user_info";
    
    private static final String WEIBO_USER_URL = "https://api.weibo.com/2/users/show.json";
    
    private String accessToken;
    
    private String uid;
    
    private Callback callback;
    
    public WeiboService(String uid, String accessToekn, Callback callback) {
        this.uid = uid;
        this.accessToken = accessToekn;
        this.callback = callback;
    }
    
    public void getUserInfo() {
        NetCaller caller = new NetCaller(WEIBO_USER_URL);
        caller.addParam("uid", uid);
        caller.addParam("access_token", accessToken);
        
        TaskManager.getInstance().startAsynTask(USER_INFO,
                false, callback, caller, "call",
                NetCaller.Method.GET);
    }
}
