/*
 * Lets the user pick one of the installed map apps to show either a route or a place, then hands
 * off to that app and closes. onCreate calls initValue to copy the launching intent's extras into
 * fields. initValue picks navigation mode when an "endAddress" extra is present and place mode
 * otherwise. initView shows a row for each of the three known package names that
 * ThirdPartyMapManager reports as installed. A tap on a row saves that package as the default if
 * the checkbox is ticked, asks ThirdPartyMapManager for an intent that fits the mode, starts it
 * and finishes, even when building the intent failed.
 */
package com.torsazo.wenwen.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.torsazo.cmww2.R;
import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.manager.DeviceManager;
import com.torsazo.wenwen.core.manager.SystemManager;
import com.torsazo.wenwen.ui.thirdmap.ThirdPartyMapException;
import com.torsazo.wenwen.ui.thirdmap.ThirdPartyMapManager;
import com.umeng.analytics.MobclickAgent;

import java.net.URISyntaxException;
import java.util.ArrayList;

/***
 * 选择使用第三方地图地图
 * 
 */
public class ThirdPartyMapChooseActivity extends Activity {
   
    private final static String TAG = "ThirdPartyMapChooseActivity";

    /**
     * Values of chooseMode: NAVIGATION builds a route intent from the start and end extras, and
     * POI builds a place intent from the center address, coordinates and name.
     */
    private final static int NAVIGATION = 0;

    private final static int POI = 1;

    // end address
    private String endAddress;

    private String startCity;

    private String endCity;

    private String centerAddress;

    /**
     * Start coordinates in navigation mode and place coordinates in POI mode. They are kept as the
     * strings passed in the intent, and are null when the extra is absent.
     */
    private String lat;

    private String lng;

    private String endLat;

    private String endLng;

    /**
     * Set once in initValue and read by every click handler to choose between the route and the
     * place launch.
     */
    private int chooseMode;

    /**
     * Mirrors the default checkbox through its listener in initView, and is read by each click
     * handler before it launches.
     */
    private boolean isSetDefault = false;

    private String naviMode;

    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_third_map_choose);
        DeviceManager.generateDeviceId(this);
        SystemManager.startSystem();
        initValue();
        // A NameNotFoundException from an icon lookup is only logged. Rows up to and including the
        // failing one stay visible, and the checks after it do not run.
        try {
            initView();
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * The mode depends only on whether an "endAddress" extra exists. With it, the route fields are
     * read and name stays null. Without it, only lat, lng and name are read and the end fields
     * stay null. centerAddress is read in both modes: it is the start address for routes and the
     * place text for POI.
     */
    private void initValue() {
        if (getIntent().hasExtra("endAddress")) {
            chooseMode = NAVIGATION;
            endAddress = getIntent().getStringExtra("endAddress");
            lat = getIntent().getStringExtra("lat");
            lng = getIntent().getStringExtra("lng");
            endLat = getIntent().getStringExtra("endLat");
            endLng = getIntent().getStringExtra("endLng");
            naviMode = getIntent().getStringExtra("mode");
            startCity = getIntent().getStringExtra("startCity");
            endCity = getIntent().getStringExtra("endCity");
        } else {
            chooseMode = POI;
            lat = getIntent().getStringExtra("lat");
            lng = getIntent().getStringExtra("lng");
            name = getIntent().getStringExtra("name");
        }
        centerAddress = getIntent().getStringExtra("centerAddress");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end, and resume and pause, are reported in matching pairs so the
        // analytics agent can time the visit to this screen.
        MobclickAgent.onPageStart(ThirdPartyMapChooseActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(ThirdPartyMapChooseActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }

    /**
     * The three click handlers differ only in the package name. Each saves the default first if
     * asked, launches for the current mode and finishes whether or not the launch succeeded.
     */
    public void onClickBaidu(View sender) {
        if (isSetDefault) {
            setDefaultMap("com.baidu.BaiduMap");
        }
        if (chooseMode == NAVIGATION) {
            LogUtil.d(TAG, lat + "," + lng);
            // lat + "" turns a missing extra into the four-letter string "null" instead of passing
            // a null reference on.
            startThirdPratyNaviMap(lat + "", lng + "", centerAddress, endAddress, "com.baidu.BaiduMap");
        } else if (chooseMode == POI) {
            startThirdPratyPOIMap(centerAddress, "com.baidu.BaiduMap");
        }
        finish();
    }

    public void onClickGaode(View sender) {
        if (isSetDefault) {
            setDefaultMap("com.autonavi.minimap");
        }
        if (chooseMode == NAVIGATION) {
            startThirdPratyNaviMap(lat + "", lng + "", centerAddress, endAddress, "com.autonavi.minimap");
        } else if (chooseMode == POI) {
            startThirdPratyPOIMap(centerAddress, "com.autonavi.minimap");
        }
        finish();
    }

    public void onClickGoogle(View sender) {
        if (isSetDefault) {
            setDefaultMap("com.google.android.apps.maps");
        }
        if (chooseMode == NAVIGATION) {
            startThirdPratyNaviMap(lat + "", lng + "", centerAddress, endAddress, "com.google.android.apps.maps");
        } else if (chooseMode == POI) {
            startThirdPratyPOIMap(centerAddress, "com.google.android.apps.maps");
        }
        finish();
    }

    /**
     * The start values and endAddress arrive as arguments, while the end coordinates, navigation
     * mode and cities are read straight from fields. If building the intent throws either checked
     * exception, it is logged and no activity is started.
     */
    private void startThirdPratyNaviMap(String startLat, String startLng, String startAddress, String endAddress,
            String mapPackageName) {
        try {
            Intent intent = ThirdPartyMapManager.getThirdPartyMapNaviIntent(startLat, startLng, startAddress,
                    endAddress, endLat, endLng, mapPackageName, naviMode, startCity, endCity);
            startActivity(intent);
        } catch (ThirdPartyMapException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        } catch (URISyntaxException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * The centerAddress parameter hides the field of the same name, and callers pass that field,
     * so both hold the same value. lat, lng and name come from fields.
     */
    private void startThirdPratyPOIMap(String centerAddress, String mapPackageName) {
        try {
            LogUtil.d(TAG, lat + "," + lng);
            Intent intent = ThirdPartyMapManager.getThirdPartyMapPOIIntent(centerAddress, mapPackageName, lat, lng,
                    name);
            startActivity(intent);
        } catch (ThirdPartyMapException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        } catch (URISyntaxException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Each call overwrites "defaultPOIMap", so the last app picked with the box ticked is the one
     * stored. commit writes synchronously before the handler goes on to launch.
     */
    private void setDefaultMap(String mapPackageName) {
        SharedPreferences sp = getSharedPreferences("setting", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("defaultPOIMap", mapPackageName);
        editor.commit();
    }

    /**
     * The menu key is consumed by returning true without calling super, so it does nothing on this
     * screen. Every other key gets the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_MENU:
            break;
        default:
            ret = super.onKeyDown(keyCode, event);
            break;
        }
        return ret;
    }

    private void initView() throws PackageManager.NameNotFoundException {
        ImageView baiduImageView = (ImageView) findViewById(R.id.baidu_imageview);
        ImageView gaodeImageView = (ImageView) findViewById(R.id.gaode_imageview);
        ImageView googleImageView = (ImageView) findViewById(R.id.google_imageview);
        View baiduView = findViewById(R.id.baidu_linearlayout);
        View gaodeView = findViewById(R.id.gaode_linearlayout);
        View googleView = findViewById(R.id.google_linearlayout);
        CheckBox defaultCheckBox = (CheckBox) findViewById(R.id.default_checkbox);
        // The listener only records the checkbox state; nothing is written to preferences until a
        // map row is tapped.
        defaultCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isSetDefault = isChecked;
            }

        });

        ArrayList<String> list = ThirdPartyMapManager.getInstallMaps();
        // With no map app installed, a toast is shown and finish is requested. The checks below
        // still run on the empty list and make no row visible.
        if (list.size() == 0) {
            Toast.makeText(this, R.string.no_map, Toast.LENGTH_SHORT).show();
            finish();
        }

        // A row becomes visible and gets the app's own icon only when its package name is in the
        // installed list. getApplicationIcon throws NameNotFoundException if the package cannot be
        // resolved, and that exception goes up to onCreate.
        if (list.contains("com.baidu.BaiduMap")) {
            baiduView.setVisibility(View.VISIBLE);
            baiduImageView.setImageDrawable(getPackageManager().getApplicationIcon("com.baidu.BaiduMap"));
        }
        if (list.contains("com.autonavi.minimap")) {
            gaodeView.setVisibility(View.VISIBLE);
            gaodeImageView.setImageDrawable(getPackageManager().getApplicationIcon("com.autonavi.minimap"));
        }
        if (list.contains("com.google.android.apps.maps")) {
            googleView.setVisibility(View.VISIBLE);
            googleImageView.setImageDrawable(getPackageManager().getApplicationIcon("com.google.android.apps.maps"));
        }
    }

}
