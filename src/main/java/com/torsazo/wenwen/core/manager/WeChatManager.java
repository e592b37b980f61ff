/*
 * Wraps one registered WeChat SDK client to share text, images and web links. The share methods
 * start a request from this app. Each sends to a chat session when isSecne is true, and otherwise
 * to the timeline if the installed client's API level allows it; if not, it falls back to a
 * session and shows a short toast. The FromWX methods instead answer a request WeChat made,
 * copying the transaction id from the incoming Bundle so the reply pairs with it. Thumbnails are
 * scaled from a given bitmap, a cached image or a badge, with the bundled logo as fallback.
 */
package com.torsazo.wenwen.core.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.Toast;

import com.torsazo.cmww2.R;
import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.WenwenApplication;
import com.torsazo.wenwen.core.entity.be.ShareOption;
import com.torsazo.wenwen.core.util.ViewUtil;
import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.ByteArrayOutputStream;

public class WeChatManager {
    private static WeChatManager instance = null;
    private static final String TAG = "WeiChatManager";
    /**
     * The same id is passed to createWXAPI and registerApp in the constructor.
     */
    private static final String WE_CHART_APPID = "YOUR_WECHAT_APP_ID";
    /**
     * THUMB_WIDTH sets both sides of the square thumbnail in getBitmapBytes; sharePic pairs it
     * with THUMB_HIGHT for an 80x150 thumbnail.
     */
    private static final int THUMB_WIDTH = 80;
    private static final int THUMB_HIGHT = 150;
    // lowest WeChat API level that supports sharing to the timeline
    private static final int TIMELINE_SUPPORTED_SDK_INT = 553779201;
    private Context context;
    private IWXAPI iwxapi;

    synchronized public static void initializeInstance(Context context) {
        if (instance == null) {
            LogUtil.i(TAG, "initialize wechat manager");
            instance = new WeChatManager(context);
        }
    }
    synchronized public static void destoryInstance() {
        // Logs even when there is no instance. The next getInstance creates and registers a new
        // client.
        LogUtil.i(TAG, "destory wechat manager");
        if (instance != null) {
            instance = null;
        }
    }

    private WeChatManager(Context context) {
        this.context = context;
        iwxapi = WXAPIFactory.createWXAPI(this.context,
                WE_CHART_APPID, true);
        iwxapi.registerApp(WE_CHART_APPID);
    }

    /**
     * Falls back to the application context, so no explicit initialization call is required.
     */
    public static WeChatManager getInstance() {
        if (instance == null) {
            initializeInstance(WenwenApplication.AppContext);
        }
        return instance;
    }

    public IWXAPI getIWXapi() {
        return iwxapi;
    }

    public void shareText(String shareContent, boolean isSecne) {
        WXTextObject textObj = new WXTextObject();
        textObj.text = shareContent;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = shareContent;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as a per-request transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // set share scene
        if (isSecne) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            // getWXAppSupportAPI reports the installed client's API level; below the constant, the
            // request goes to a chat session instead.
            if (iwxapi.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_SDK_INT) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            } else {
                req.scene = SendMessageToWX.Req.WXSceneSession;
                Toast.makeText(this.context, "抱歉，您的微信版本过低，无法分享到朋友圈",
                        Toast.LENGTH_SHORT).show();
            }
        }
        iwxapi.sendReq(req);
    }

    public void sharePic(Bitmap shareBitmap, boolean isSecne) {
        // A recycled bitmap makes this return without sending anything.
        if (!shareBitmap.isRecycled()) {
            WXImageObject imgObj = new WXImageObject(shareBitmap);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            // Scales to a fixed 80x150 whatever the source aspect, so a 300x300 image is stretched
            // vertically.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(shareBitmap,
                    THUMB_WIDTH, THUMB_HIGHT, true);
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            if (isSecne) {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            } else {
                if (iwxapi.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_SDK_INT) {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                } else {
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    Toast.makeText(this.context,
                            "抱歉，您的微信版本过低，无法分享到朋友圈", Toast.LENGTH_SHORT).show();
                }
            }
            iwxapi.sendReq(req);
        }
    }

    public void shareLink(ShareOption shareOption, boolean isSecne) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareOption.link_url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareOption.title;
        msg.description = shareOption.content;
        // Uses the cached bitmap for img_url when the image manager has it; otherwise the bundled
        // logo becomes the 108x108 thumbnail.
        if (ImageManager.getInstance().get(shareOption.img_url) != null) {
            Bitmap thumb = ImageManager.getInstance().get(shareOption.img_url).bitmap;
            Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 108, 108, true);
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
            // Integer division logs whole kilobytes, so 5000 bytes logs 4.
            LogUtil.d(TAG,
                    "msg.thumbData is " + msg.thumbData.length / 1024);
        } else {
            Bitmap thumbBmp = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.logo_26), 108, 108, true);
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        if (isSecne) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            if (iwxapi.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_SDK_INT) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            } else {
                req.scene = SendMessageToWX.Req.WXSceneSession;
                Toast.makeText(this.context, "抱歉，您的微信版本过低，无法分享到朋友圈",
                        Toast.LENGTH_SHORT).show();
            }
        }
        iwxapi.sendReq(req);
    }

    public void shareBadgeLink(ShareOption shareOption, boolean isSecne) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareOption.link_url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareOption.title;
        msg.description = shareOption.content;
        Bitmap thumb;
        // A result of -1 means no badge drawable matches img_url; any other value is decoded as
        // the resource id.
        if (ViewUtil.getBadgeRes(shareOption.img_url) != -1) {
            thumb = BitmapFactory.decodeResource(context.getResources(),
                    ViewUtil.getBadgeRes(shareOption.img_url));
            Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 108, 108, true);
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
        } else {
            thumb = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.logo_26);
            Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 108, 108, true);
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        if (isSecne) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            if (iwxapi.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_SDK_INT) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            } else {
                req.scene = SendMessageToWX.Req.WXSceneSession;
                Toast.makeText(this.context, "抱歉，您的微信版本过低，无法分享到朋友圈",
                        Toast.LENGTH_SHORT).show();
            }
        }
        iwxapi.sendReq(req);
    }

    public void shareTextFromWX(String shareContent, Bundle bundle) {
        WXTextObject textObj = new WXTextObject();
        textObj.text = shareContent;
        WXMediaMessage msg = new WXMediaMessage(textObj);
        msg.description = shareContent;
        // A response rather than a request, answering content that WeChat asked this app for.
        GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
        resp.transaction = getTransaction(bundle);
        resp.message = msg;
        iwxapi.sendResp(resp);
    }

    public void shareLinkFromWX(String title, String description, String url,
                                Bitmap sharePic, Bundle bundle) {
        WXWebpageObject webpage = new WXWebpageObject();
        // url must be non-null because equals is called on it; an empty string falls back to the
        // fixed default host.
        webpage.webpageUrl = url.equals("") ? "http://www.sharehost.example" : url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        // Adds a second line with a fixed prompt below the caller's description.
        msg.description = description + "\n" + "点击查看";
        // With no sharePic the message carries no thumbnail.
        if(sharePic!=null){
            msg.thumbData = this.getBitmapBytes(sharePic,false);
        }
        GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
        resp.transaction = this.getTransaction(bundle);
        resp.message = msg;
        iwxapi.sendResp(resp);
    }

    private byte[] getBitmapBytes(Bitmap bitmap,boolean needRecycle){

        // The 80x80 target uses RGB_565, which has no alpha channel.
        Bitmap localBitmap = Bitmap.createBitmap(THUMB_WIDTH, THUMB_WIDTH, Bitmap.Config.RGB_565);
        Canvas localCanvas = new Canvas(localBitmap);
        // crop a square from the top-left corner, sized by the shorter side
        int cropWidth;
        int cropHeight;
        // For 200x300 the crop is 200x200 and for 400x100 it is 100x100; either is then drawn
        // scaled into the 80x80 target.
        if (bitmap.getHeight() > bitmap.getWidth()) {
            cropWidth = bitmap.getWidth();
            cropHeight = bitmap.getWidth();
        } else {
            cropWidth = bitmap.getHeight();
            cropHeight = bitmap.getHeight();
        }
        // Returns on the first pass unless closing the stream throws; the catch logs, resets both
        // crop sides to the source height and draws again.
        while (true){
            localCanvas.drawBitmap(bitmap, new Rect(0, 0, cropWidth, cropHeight), new Rect(0, 0, THUMB_WIDTH, THUMB_WIDTH), null);
            // needRecycle lets the caller keep or free the source; shareLinkFromWX passes false,
            // so its sharePic stays usable.
            if (needRecycle)
                bitmap.recycle();
            ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
            // JPEG at quality 100; the bitmap is recycled right after because the bytes are
            // already in the stream.
            localBitmap.compress(Bitmap.CompressFormat.JPEG, 100, localByteArrayOutputStream);
            localBitmap.recycle();
            byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
            try{
                localByteArrayOutputStream.close();
                return arrayOfByte;
            }catch (Exception e){
                LogUtil.e(TAG, e.getMessage(),e);
                cropWidth = bitmap.getHeight();
                cropHeight = bitmap.getHeight();
            }
        }
    }

    public void shareWeatherLinkFromWX(String title, String description, String url,
                                       String taskName, Bundle bundle,Bitmap weatherBitmap) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url.equals("") ? "http://www.sharehost.example" : url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        Bitmap thumb = weatherBitmap;
        // The weather bitmap is used whole as the thumbnail, with no scaling or cropping.
        msg.thumbData = Util.bmpToByteArray(thumb, true);
        GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
        resp.transaction = getTransaction(bundle);
        resp.message = msg;
        iwxapi.sendResp(resp);
    }

    public void openWX() {
        iwxapi.openWXApp();
    }

    private String getTransaction(Bundle bundle) {
        // Parses the incoming bundle only to read the transaction id of WeChat's request.
        GetMessageFromWX.Req req = new GetMessageFromWX.Req(bundle);
        return req.transaction;
    }
}
