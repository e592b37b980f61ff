// Stand-in for the WeChat SDK's "WeChat asks this app for content" request and its reply.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class GetMessageFromWX {

    public static class Req {
        public String transaction;

        /**
         * Reads the request WeChat put in the bundle.
         */
        public Req(Bundle bundle) {
            transaction = bundle.getString("_wxapi_basereq_transaction");
        }
    }

    public static class Resp {
        public String transaction;
        public WXMediaMessage message;
    }
}
