// Stand-in for the WeChat SDK's API (made by WXAPIFactory).
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    boolean registerApp(String appId);

    int getWXAppSupportAPI();

    boolean sendReq(SendMessageToWX.Req req);

    boolean sendResp(GetMessageFromWX.Resp resp);

    boolean openWXApp();
}
