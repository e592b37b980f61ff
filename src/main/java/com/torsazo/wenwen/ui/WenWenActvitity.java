/*
 * Shared setup for screens built on this activity: it publishes the application context, applies
 * the action bar theme, starts the device and system managers, and on restart refreshes location
 * when a shared flag asks for it.
 */
package com.torsazo.wenwen.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.WenwenApplication;
import com.torsazo.wenwen.core.manager.BaiduLocationManager;
import com.torsazo.wenwen.core.manager.DeviceManager;
import com.torsazo.wenwen.core.manager.SystemManager;

public class WenWenActvitity extends ActionBarActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
	   WenwenApplication.AppContext = getApplicationContext();
	   
	    // The theme is set before super.onCreate so the window is created with it.
	    setTheme(R.style.CustomActionBarTheme);
	    super.onCreate(savedInstanceState);	
        DeviceManager.generateDeviceId(this);
        SystemManager.startSystem();
	}
	
	@Override
	protected void onRestart() {
	    super.onRestart();
	    if (SystemManager.Variable.NeedToRefreshLocation) {
	        BaiduLocationManager.getInstance().startLocationUpdate();
	        // Clearing the flag after starting updates means each request triggers only one
	        // refresh.
	        SystemManager.Variable.NeedToRefreshLocation = false;
	    }
	}
}
