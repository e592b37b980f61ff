/*
 * Exercises the settings, debug, feedback and recommended-app screens, mostly opened through the
 * app's own URIs, which screen() checks resolve to the intended activity. The server fields of
 * SystemManager.Variable are copied when each test instance is created and written back in
 * tearDown, because debugScreenSwitchesServers changes them. Clicks that launch screens go through
 * started(), which returns the intent the click started.
 */
package com.torsazo.wenwen.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torsazo.cmww2.R;
import com.torsazo.wenwen.Host;
import com.torsazo.wenwen.core.manager.CacheManager;
import com.torsazo.wenwen.core.manager.DeviceManager;
import com.torsazo.wenwen.core.manager.ImageManager;
import com.torsazo.wenwen.core.manager.SystemManager;
import com.torsazo.wenwen.core.manager.UserManager;
import com.torsazo.wenwen.core.util.IntentUtil;
import com.torsazo.wenwen.ui.AppRecommendActivity;
import com.torsazo.wenwen.ui.FeedbackActivity;
import com.torsazo.wenwen.ui.NormalWebActivity;
import com.torsazo.wenwen.ui.SettingActivity;
import com.torsazo.wenwen.ui.setting.DebugSettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, the debug server switch, feedback and recommended apps (jobs 15a-d). */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    /**
     * JUnit creates a new instance for each test, so these copies are taken before every test body
     * runs.
     */
    private final String server = SystemManager.Variable.CurrentServer;
    private final String voiceServer = SystemManager.Variable.CurrentVoiceServer;

    @After
    public void tearDown() {
        SystemManager.Variable.CurrentServer = server;
        SystemManager.Variable.CurrentVoiceServer = voiceServer;
        Host.server();
        Host.reset();
    }

    /** The app's own URI for a screen, checked to reach that screen. */
    private static Intent screen(String path, Class<? extends Activity> screen) {
        // resolveActivity checks that the manifest maps this URI to the expected screen. An
        // unresolved URI gives null, and the next line then fails.
        Intent intent = IntentUtil.createDefault("torsazo://chumenwenwen" + path);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(screen.getName(), info.activityInfo.name);
        return intent;
    }

    private static Intent started(Activity activity, int viewId) {
        // Returns null if the click started nothing.
        activity.findViewById(viewId).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void settingsClearCacheCheckVersionAndOpenTheirPages() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, screen("/setting", SettingActivity.class))
                .setup().get();
        // One entry goes into each cache so both sizes are above zero before the clear.
        CacheManager.getInstance().refreshCache("some_answer", new JSONObject());
        ImageManager.getInstance().savePic(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "pic");
        assertTrue(CacheManager.getInstance().getCacheSize() > 0 && ImageManager.getInstance().getCacheSize() > 0);
        setting.findViewById(R.id.cache_bar).performClick();
        // Both caches must reach zero. Host.until polls until they do.
        Host.until(() -> CacheManager.getInstance().getCacheSize() == 0 && ImageManager.getInstance().getCacheSize() == 0);

        setting.findViewById(R.id.check_version_bar).performClick();
        // Against the replacement server, the version check ends in the no_update toast.
        Host.until(() -> setting.getString(R.string.no_update).equals(ShadowToast.getTextOfLatestToast()));

        // The score row starts a plain view intent read by getDataString. The next two rows carry
        // webUrl extras instead.
        assertEquals("http://m.wandoujia.com/apps/com.torsazo.baiding", started(setting, R.id.score_bar).getDataString());
        assertEquals("http://app.example/howto.html", started(setting, R.id.follow_wechart_bar).getStringExtra("webUrl"));
        Intent features = started(setting, R.id.new_features_bar);
        assertEquals("http://app.example/web/guide.html", features.getStringExtra("webUrl"));
        // The new-features intent names no component here, so it is resolved to confirm it reaches
        // NormalWebActivity.
        assertEquals(NormalWebActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(features, 0).activityInfo.name);
        // A long click on the check-version row opens the debug screen.
        setting.findViewById(R.id.check_version_bar).performLongClick();
        assertEquals("torsazo://chumenwenwen/debug/setting", shadowOf(setting).getNextStartedActivity().getDataString());
    }

    @Test
    public void loginRowSignsInOrOut() {
        // Built without an intent and with no uid set, so the row offers login.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView row = (TextView) setting.findViewById(R.id.logout_textview);
        assertEquals(setting.getString(R.string.login), row.getText().toString());
        assertEquals("torsazo://chumenwenwen/login?type=all", started(setting, R.id.logout_textview).getDataString());

        // Setting a uid counts as signed in. A new activity is built because the row text is set
        // on setup.
        UserManager.getInstance().getUser().uid = "u-1";
        setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        row = (TextView) setting.findViewById(R.id.logout_textview);
        assertEquals(setting.getString(R.string.logout), row.getText().toString());
        // Tapping while signed in signs out in place: the text returns to login and the uid is
        // cleared.
        row.performClick();
        assertEquals(setting.getString(R.string.login), row.getText().toString());
        assertEquals("", UserManager.getInstance().getUser().uid);
    }

    @Test
    public void debugScreenSwitchesServers() {
        DebugSettingActivity debug = Robolectric.buildActivity(DebugSettingActivity.class,
                screen("/debug/setting", DebugSettingActivity.class)).setup().get();
        // The buttons are the children of the content view's first child. Button 0 sets both
        // servers, button 1 changes only the voice server, and button 2 sets both to the example
        // hosts.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) debug.findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(0).performClick();
        assertEquals("192.168.10.100:30000/mobvoibackendcontroller", SystemManager.Variable.CurrentServer);
        assertEquals("192.168.10.101:8080/streaming-server", SystemManager.Variable.CurrentVoiceServer);
        buttons.getChildAt(1).performClick();
        assertEquals("203.0.113.10:30000/mobvoibackendcontroller", SystemManager.Variable.CurrentVoiceServer);
        buttons.getChildAt(2).performClick();
        assertEquals("api.example", SystemManager.Variable.CurrentServer);
        assertEquals("voice.example", SystemManager.Variable.CurrentVoiceServer);
    }

    @Test
    public void feedbackNeedsTextAndReachesTheLogServer() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
                screen("/feedback", FeedbackActivity.class)).setup().get();
        // With no suggestion text the submit is refused with a toast and the activity stays open.
        feedback.onClickSubmit(null);
        assertEquals(feedback.getString(R.string.feedback_no_submit), ShadowToast.getTextOfLatestToast());
        assertTrue(!feedback.isFinishing());
        ((EditText) feedback.findViewById(R.id.sa_suggestion_edittext)).setText("Trains are missing");
        ((EditText) feedback.findViewById(R.id.sa_phone_number_edittext)).setText("13800000000");
        feedback.onClickSubmit(null);
        // A filled form finishes the activity. The feedback is then stored by the server under
        // "feedback" with its content and phone.
        assertTrue(feedback.isFinishing());
        Host.until(() -> Host.server().getParseObjects("feedback").stream()
                .anyMatch(saved -> "Trains are missing".equals(saved.getString("content"))
                        && "13800000000".equals(saved.getString("phone"))));
    }

    @Test
    public void recommendedAppsListAndOpenTheirPages() {
        // Set before the screen starts so the recommend request carries it as user_id.
        UserManager.getInstance().getUser().uid = "u15";
        Host.server().addRecommendedApp("http://apps.example/icon.png", "Maps", "Find your way", "http://apps.example/maps");
        AppRecommendActivity apps = Robolectric.buildActivity(AppRecommendActivity.class,
                screen("/apps", AppRecommendActivity.class)).setup().get();
        ListView list = (ListView) apps.findViewById(R.id.apps_listview);
        // Waits for the adapter to fill. populateItems then lays out rows so getChildAt(0) exists.
        Host.until(() -> list.getAdapter().getCount() > 0);
        shadowOf(list).populateItems();
        String deviceId = DeviceManager.getInstance().getDeviceId();
        assertTrue(Host.server().getRecommendRequests().stream().anyMatch(asked ->
                deviceId.equals(asked.getString("device_id")) && "u15".equals(asked.getString("user_id"))));
        assertEquals("Maps", ((TextView) list.getChildAt(0).findViewById(R.id.title_textview)).getText().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("http://apps.example/maps", shadowOf(apps).getNextStartedActivity().getStringExtra("webUrl"));
    }

    @Test
    public void recommendedAppsOfferSettingsWhenServerUnreachable() {
        Host.serverDown();
        AppRecommendActivity apps = Robolectric.buildActivity(AppRecommendActivity.class).setup().get();
        // The button is polled for because it appears only after the request to the stopped server
        // fails.
        Host.until(() -> apps.findViewById(R.id.check_internet_button) != null);
        assertEquals(Settings.ACTION_SETTINGS, started(apps, R.id.check_internet_button).getAction());
    }
}
