/*
 * Startup screen with no layout of its own. It generates the device id and starts the system, then
 * opens the introduction screen on first install or the home screen otherwise, both through
 * IntentUtil URIs, and finishes itself. It reports page start and end to MobclickAgent, and on
 * restart it starts one location update when the shared flag asks for it.
 */
package com.torsazo.baiding.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torsazo.wenwen.core.manager.BaiduLocationManager;
import com.torsazo.wenwen.core.manager.DeviceManager;
import com.torsazo.wenwen.core.manager.SystemManager;
import com.torsazo.wenwen.core.util.IntentUtil;
import com.umeng.analytics.MobclickAgent;

public class LandingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The device id is generated before the first-install check reads DeviceManager.
        DeviceManager.generateDeviceId(this);
        SystemManager.startSystem();

        // A null DeviceManager instance falls through to the home screen.
        if (DeviceManager.getInstance() != null && DeviceManager.getInstance().isFirstInstall())
        {
            startIntroductionActivity();
        }
        else
        {
            startMainActivity();
        }
        // Finishing right after the target activity starts keeps this screen out of the back
        // stack.
        finish();
    }

    private void startIntroductionActivity() {
        Intent introductionIntent = IntentUtil.createDefault("torsazo://chumenwenwen/introduction");
        startActivity(introductionIntent);
    }

    private void startMainActivity() {
        Intent homeIntent = IntentUtil.createDefault("torsazo://chumenwenwen/new/home");
        startActivity(homeIntent);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(LandingActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(LandingActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (SystemManager.Variable.NeedToRefreshLocation) {
            BaiduLocationManager.getInstance().startLocationUpdate();
            // Clearing the flag after starting the update means later restarts don't repeat it
            // until something sets the flag again.
            SystemManager.Variable.NeedToRefreshLocation = false;
        }
    }
}
