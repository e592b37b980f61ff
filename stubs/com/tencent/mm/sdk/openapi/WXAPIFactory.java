// Stand-in for the WeChat SDK's factory (no WeChat app here): its API reports WeChat as not installed (support
// level 0, sends return false) unless a test called setWXAppInstalled(true); then sends record the message
// (getLastMessage()) and return true.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    /** Support level of an installed WeChat: new enough for timeline shares. */
    private static final int INSTALLED_SUPPORT_API = 553779201;

    private static boolean wxAppInstalled;
    private static WXMediaMessage lastMessage;

    /**
     * Test hook: whether WeChat counts as installed.
     */
    public static synchronized void setWXAppInstalled(boolean installed) {
        wxAppInstalled = installed;
    }

    /**
     * Test hook: the message of the last request or reply sent while WeChat counted as installed,
     * or null.
     */
    public static synchronized WXMediaMessage getLastMessage() {
        return lastMessage;
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInWXAPI();
    }

    private static synchronized boolean send(WXMediaMessage message) {
        if (!wxAppInstalled) {
            return false;
        }
        lastMessage = message;
        return true;
    }

    private static synchronized boolean isInstalled() {
        return wxAppInstalled;
    }

    private static class StandInWXAPI implements IWXAPI {

        @Override
        public boolean registerApp(String appId) {
            return isInstalled();
        }

        @Override
        public int getWXAppSupportAPI() {
            return isInstalled() ? INSTALLED_SUPPORT_API : 0;
        }

        @Override
        public boolean sendReq(SendMessageToWX.Req req) {
            return send(req.message);
        }

        @Override
        public boolean sendResp(GetMessageFromWX.Resp resp) {
            return send(resp.message);
        }

        @Override
        public boolean openWXApp() {
            return isInstalled();
        }
    }
}
