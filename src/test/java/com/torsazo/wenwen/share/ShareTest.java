/*
 * Drives the four share screens under Robolectric by clicking their channel views and checking
 * what each one hands off. The hand-off can be an SMS or email intent, the last message recorded
 * by WXAPIFactory, the parameters recorded by Tencent, or a plain ACTION_SEND intent. setUp
 * registers WeChat and QQ with the package manager for a plain-text send and marks both apps
 * installed, and tearDown clears those flags before Host.reset. itemShare builds the extras a
 * share dialog reads, and next waits for a screen that starts its intent asynchronously. The
 * server from Host expands short links, and one test takes it down to get the long-link path.
 */
package com.torsazo.wenwen.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.tencent.tauth.Tencent;
import com.torsazo.cmww2.R;
import com.torsazo.wenwen.Host;
import com.torsazo.wenwen.core.entity.be.ShareOption;
import com.torsazo.wenwen.core.util.JSONUtil;
import com.torsazo.wenwen.ui.SettingActivity;
import com.torsazo.wenwen.ui.share.ShareAppActivity;
import com.torsazo.wenwen.ui.share.ShareBadgeActivity;
import com.torsazo.wenwen.ui.share.ShareDialogActivity;
import com.torsazo.wenwen.ui.share.SharePicActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing an answer item, a screenshot, a badge and the app (jobs 14a-d). */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Before
    public void setUp() {
        // WeChat and QQ as the device lists them for a plain-text send.
        Intent send = new Intent(Intent.ACTION_SEND, null);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.setType("text/plain");
        // Each ResolveInfo is added for this send intent (ACTION_SEND, default category,
        // text/plain), so the shadow package manager returns the two targets for an intent that
        // matches it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(send, target("com.tencent.mm", "Send to Chat"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(send, target("com.tencent.mobileqq", "发送给好友"));
        // These install flags are set through static calls, so tearDown must turn them off again
        // or they carry into later tests in the same process.
        WXAPIFactory.setWXAppInstalled(true);
        Tencent.setQQInstalled(true);
    }

    @After
    public void tearDown() {
        WXAPIFactory.setWXAppInstalled(false);
        Tencent.setQQInstalled(false);
        Host.server();
        Host.reset();
    }

    /**
     * Builds the smallest ResolveInfo a chooser needs: the label goes in nonLocalizedLabel, so no
     * resources are looked up, and the activity and application share one package. For example,
     * target("com.tencent.mm", ...) names the activity com.tencent.mm.ShareActivity.
     */
    private static ResolveInfo target(String pkg, String label) {
        ResolveInfo info = new ResolveInfo();
        info.nonLocalizedLabel = label;
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".ShareActivity";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        return info;
    }

    /**
     * Each call returns a fresh intent that carries the ShareOption as JSON under "shareContent".
     * Every new dialog in a test therefore reads the same data. The link has two query parameters,
     * so the tests can check that it comes back unchanged.
     */
    private static Intent itemShare() {
        ShareOption option = new ShareOption();
        option.is_enable = true;
        option.title = "Weather today";
        option.content = "Sunny, 25 degrees";
        option.link_url = "http://m.server.example/answer?id=42&q=weather";
        option.download_url = "http://share.example/#download";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareDialogActivity.class);
        intent.putExtra("shareContent", JSONUtil.toJSONString(option));
        intent.putExtra("msgId", "msg-1");
        intent.putExtra("position", 0);
        return intent;
    }

    /**
     * peekNextStartedActivity only looks at the queue, so Host.until can poll it.
     * getNextStartedActivity then removes the intent, and a later call sees the following one.
     */
    private static Intent next(Activity activity) {
        Host.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void itemGoesBySmsWithShortLinkAndToWeChatQqAndChooser() {
        ShareDialogActivity activity = Robolectric.buildActivity(ShareDialogActivity.class, itemShare())
                .setup().get();
        // SMS waits on the short-link request, so the intent is fetched through next rather than
        // read at once.
        activity.findViewById(R.id.msg_view).performClick();
        Intent sms = next(activity);
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        String body = sms.getStringExtra("sms_body");
        // The short link is expected on the third line of the body, after the "更多详情：" prefix. For
        // example, a third line "更多详情：<base>/s/abc" leaves "<base>/s/abc".
        String link = body.split("\n")[2].substring("更多详情：".length());
        assertTrue(link, link.startsWith(Host.server().getBaseUrl() + "/s/"));
        // The code after the last '/' (for "<base>/s/abc" that is "abc") must map back, in the
        // server's short-link table, to the full answer URL with both parameters intact.
        assertEquals("http://m.server.example/answer?id=42&q=weather",
                Host.server().getShortLinks().get(link.substring(link.lastIndexOf('/') + 1)));
        assertTrue(activity.isFinishing());

        // The SMS choice finished the previous dialog, so every channel is tried on a newly built
        // activity.
        activity = Robolectric.buildActivity(ShareDialogActivity.class, itemShare()).setup().get();
        activity.findViewById(R.id.wechat_view).performClick();
        // No idling is done before this read, so the WeChat message must be recorded during the
        // click itself.
        WXMediaMessage message = WXAPIFactory.getLastMessage();
        assertEquals("Weather today", message.title);
        assertEquals("http://m.server.example/answer?id=42&q=weather",
                ((WXWebpageObject) message.mediaObject).webpageUrl);

        activity = Robolectric.buildActivity(ShareDialogActivity.class, itemShare()).setup().get();
        activity.findViewById(R.id.qq_view).performClick();
        // QQ is read only after 50 ms of idling, so its parameters are recorded after the click
        // returns.
        Host.idleFor(50);
        assertEquals("Weather today", Tencent.getLastShareParams().getString("title"));
        activity.findViewById(R.id.more_view).performClick();
        // The chooser path gets the answer's content as EXTRA_TEXT, not its title, and is read
        // without waiting.
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, more.getAction());
        assertEquals("Sunny, 25 degrees", more.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void emailCarriesLongLinkWhenShortenerUnreachable() {
        // The server is taken down before the dialog is built, so shortening fails from the first
        // request.
        Host.serverDown();
        ShareDialogActivity activity = Robolectric.buildActivity(ShareDialogActivity.class, itemShare())
                .setup().get();
        activity.findViewById(R.id.email_view).performClick();
        Intent email = next(activity);
        assertEquals(Uri.parse("mailto:"), email.getData());
        // Without the shortener, the long URL follows the same prefix and is still ended by a
        // newline.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT)
                .contains("更多详情：http://m.server.example/answer?id=42&q=weather\n"));
    }

    @Test
    public void screenshotGoesToWeChatAsImageOrToQq() {
        // A 200×300 ARGB bitmap is turned into bytes by Util.bmpToByteArray and sent as
        // "shareContent". The same intent is reused for both screens.
        Bitmap shot = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SharePicActivity.class);
        intent.putExtra("shareContent", Util.bmpToByteArray(shot, false));
        intent.putExtra("msgId", "msg-2");
        SharePicActivity activity = Robolectric.buildActivity(SharePicActivity.class, intent).setup().get();
        activity.findViewById(R.id.wechat_view).performClick();
        assertTrue(WXAPIFactory.getLastMessage().mediaObject instanceof com.tencent.mm.sdk.openapi.WXImageObject);

        activity = Robolectric.buildActivity(SharePicActivity.class, intent).setup().get();
        activity.findViewById(R.id.qq_view).performClick();
        // The QQ package checked here is the one registered in setUp, and the image travels as
        // EXTRA_STREAM.
        Intent qq = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", qq.getComponent().getPackageName());
        assertNotNull(qq.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void badgeGoesToWeChatTimeline() {
        // is_enable is left unset here, unlike in itemShare. The option goes under the screen's
        // own KEY_SHARE_OPTION key, not "shareContent".
        ShareOption option = new ShareOption();
        option.title = "My badge";
        option.content = "I earned a badge";
        option.link_url = "http://share.example/badge/1";
        option.img_url = "badge_1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareBadgeActivity.class);
        intent.putExtra(ShareBadgeActivity.KEY_SHARE_OPTION, JSONUtil.toJSONString(option));
        ShareBadgeActivity activity = Robolectric.buildActivity(ShareBadgeActivity.class, intent).setup().get();
        // The badge screen uses wechat_friend_view, not wechat_view, and the title and link reach
        // WeChat unchanged.
        activity.findViewById(R.id.wechat_friend_view).performClick();
        assertEquals("My badge", WXAPIFactory.getLastMessage().title);
        assertEquals("http://share.example/badge/1",
                ((WXWebpageObject) WXAPIFactory.getLastMessage().mediaObject).webpageUrl);
    }

    @Test
    public void appIsSharedFromSettings() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The settings bar only starts ShareAppActivity; that intent is replayed through a new
        // controller.
        setting.findViewById(R.id.share_bar).performClick();
        Intent intent = shadowOf(setting).getNextStartedActivity();
        ShareAppActivity activity = Robolectric.buildActivity(ShareAppActivity.class, intent).setup().get();
        activity.findViewById(R.id.wechat_view).performClick();
        // The app share carries this download URL and the app_name string as its title. This test
        // passes no ShareOption, so both come from the app itself.
        assertEquals("http://share.example/#download",
                ((WXWebpageObject) WXAPIFactory.getLastMessage().mediaObject).webpageUrl);
        assertEquals(activity.getString(R.string.app_name), WXAPIFactory.getLastMessage().title);
    }
}
