/*
 * Debug screen that switches the app's backend at runtime. Each click handler writes a pair of
 * server addresses into SystemManager.Variable's static fields and shows a toast. Because the
 * fields are static, the change applies across the process to whatever reads them afterwards.
 * Nothing here saves the choice.
 */
package com.torsazo.wenwen.ui.setting;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.manager.SystemManager;
import com.torsazo.wenwen.ui.WenWenActvitity;

public class DebugSettingActivity extends WenWenActvitity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout uses setting_activity, which is shared with another settings screen.
        setContentView(R.layout.setting_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    /**
     * Each handler takes a View and returns void, the signature an android:onClick layout
     * attribute requires.
     */
    public void onClickChangeToDev(View v) {
        SystemManager.Variable.CurrentServer = "192.168.10.100:30000/mobvoibackendcontroller";
        SystemManager.Variable.CurrentVoiceServer = "192.168.10.101:8080/streaming-server";
        Toast.makeText(this, "change to dev", Toast.LENGTH_SHORT).show();
    }

    /**
     * 更改为线上测试环境
     */
    public void onClickChangeToOnlineDev(View v) {
        // Both the main server and the voice server point at the same host and path.
        SystemManager.Variable.CurrentServer = "203.0.113.10:30000/mobvoibackendcontroller";
        SystemManager.Variable.CurrentVoiceServer = "203.0.113.10:30000/mobvoibackendcontroller";
        Toast.makeText(this, "change to online-dev", Toast.LENGTH_SHORT).show();
    }


    /**
     * 更改为线上正式环境
     */
    public void onClickChangeToReleaseDev(View v) {
        // Only host names are set, with no port or path, unlike the other two environments.
        SystemManager.Variable.CurrentServer = "api.example";
        SystemManager.Variable.CurrentVoiceServer = "voice.example";
        Toast.makeText(this, "change to release", Toast.LENGTH_SHORT).show();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Going back runs first, and the event is still passed on to super afterwards.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
