/*
 * The first test signs in with Weibo from the home screen, binds QQ from the bind screen and logs
 * out from settings. At each step it checks the name and avatar on home and the account the server
 * holds. The second test taps both sign-in buttons with no SDK account set and expects nothing to
 * change. Accounts are set as static state on the two SDK classes, so tearDown clears them before
 * Host.reset.
 */
package com.torsazo.wenwen.user;

import android.app.Activity;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.replacement.ReplacementServer;
import com.torsazo.wenwen.Host;
import com.torsazo.wenwen.core.entity.ImageViewInfo;
import com.torsazo.wenwen.core.manager.UserManager;
import com.torsazo.wenwen.core.util.IntentUtil;
import com.torsazo.wenwen.ui.NewHomeActivity;
import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.sso.SsoHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 12a: log in with Weibo from home, bind QQ, the user board follows, log out clears it. */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {

    @After
    public void tearDown() {
        // The SDK accounts are static, so unless they are cleared here the next test would sign in
        // with them.
        SsoHandler.setAccount(null, null, null);
        Tencent.setAccount(null, null, null, null);
        Host.reset();
    }

    @Test
    public void weiboLoginThenQQBindShowOnBoardAndLogoutClears() throws Exception {
        ReplacementServer server = Host.server();
        // The server answers the profile lookup for w12 with this name and avatar, which the user
        // board must then show.
        server.putWeiboProfile("w12", "微博名", "http://img.example/w.png");
        SsoHandler.setAccount("w12", "wtoken", "3600");
        ActivityController<NewHomeActivity> homeScreen = Robolectric.buildActivity(NewHomeActivity.class).setup();
        NewHomeActivity home = homeScreen.get();
        TextView name = (TextView) home.findViewById(R.id.login_top_textview);
        assertEquals("未登录", name.getText().toString());

        home.findViewById(R.id.user_login_button).performClick();
        // The login screen is the one home started when the login button was clicked.
        Activity login = Host.open(shadowOf(home).getNextStartedActivity());
        login.findViewById(R.id.weibo_login_button).performClick();
        Host.until(login::isFinishing);
        String uid = UserManager.getInstance().getUser().uid;
        // The account the server holds for the new uid must carry the Weibo id.
        assertEquals("w12", server.getAccounts().get(uid).getString("weibo_id"));
        assertEquals("微博名", name.getText().toString());
        // The avatar view carries its load info as its tag; the url must be the profile image.
        ImageViewInfo avatar = (ImageViewInfo) home.findViewById(R.id.user_thumbnail_imageview).getTag();
        assertEquals("http://img.example/w.png", avatar.url);

        Tencent.setAccount("q12", "qtoken", "QQ名", "http://img.example/q.png");
        Activity bind = Host.open(IntentUtil.createDefault("torsazo://chumenwenwen/bind_social"));
        bind.findViewById(R.id.tencent_login_button).performClick();
        // Binding QQ replaces the shown name with the QQ name. The test waits for that change,
        // then checks the server account and that the bind screen is finishing.
        Host.until(() -> "QQ名".equals(name.getText().toString()));
        assertEquals("q12", server.getAccounts().get(uid).getString("tencent_id"));
        assertTrue(bind.isFinishing());

        Activity setting = Host.open(IntentUtil.createDefault("torsazo://chumenwenwen/setting"));
        setting.findViewById(R.id.logout_textview).performClick();
        // The logged-out name is checked only after home has paused and resumed.
        homeScreen.pause().resume();
        assertEquals("未登录", name.getText().toString());
        assertFalse(UserManager.getInstance().isUidValid());
    }

    @Test
    public void signInWithoutAccountIsCancelledAndChangesNothing() throws Exception {
        ReplacementServer server = Host.server();
        // Account count before the attempt; neither sign-in may add an account.
        int accounts = server.getAccounts().size();
        Activity login = Host.open(IntentUtil.createDefault("torsazo://chumenwenwen/login?type=all"));
        login.findViewById(R.id.weibo_login_button).performClick();
        login.findViewById(R.id.tencent_login_button).performClick();
        Host.idleFor(300);
        // With no SDK account set both sign-ins are cancelled: the screen stays open and no uid
        // becomes valid.
        assertFalse(login.isFinishing());
        assertFalse(UserManager.getInstance().isUidValid());
        assertEquals(accounts, server.getAccounts().size());
    }
}
