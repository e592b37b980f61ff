/*
 * Sends analytics events through MobclickAgent, each carrying the device's last stored address and
 * device ID plus any key/value pairs the caller passes. logButtonOnUmeng builds a new map on every
 * call, fills the two common fields first through putNormalInfo, then adds the caller's values and
 * sends the map under the given event name.
 */
package com.torsazo.wenwen.core.util;

import android.content.Context;

import com.torsazo.wenwen.core.entity.NormalValue;
import com.torsazo.wenwen.core.manager.BaiduLocationManager;
import com.torsazo.wenwen.core.manager.DeviceManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class UmengUtil {
    public static final String PHONE_TYPE = "phone";
    public static final String NAME_TYPE = "name";
    public static final String TASK_NAME_TYPE = "task_name";
    public static final String CATEFORY_TYPE = "category";

    // task category
    public static final String HOTEL_CHECK_DETAIL = "hotel_check_detail";
    public static final String HOTEL_CHECK_ROOM = "hotel_check_room";
    public static final String HOTEL_BOOK_ROOM = "hotel_book_room";

    // home page
    public static final String MAIN_SPEECH_BUTTON = "main_speech_button";
    public static final String TEXT_TO_SEARCH_BUTTON = "text_to_search_button";
    public static final String HOME_HOTEL_BUTTON = "home_hotel_button";
    public static final String HOME_RESTAURANT_BUTTON = "home_restaurant_button";
    public static final String HOME_FLIGHT_BUTTON = "home_flight_button";
    public static final String HOME_TRAIN_BUTTON = "home_train_button";
    public static final String HOME_POI_BUTTON = "home_poi_button";
    public static final String HOME_NAV_BUTTON = "home_nav_button";
    public static final String HOME_UPDATE_MENU = "home_update_menu";
    public static final String HOME_SETTING_BUTTON = "home_setting_button";

    // setting page
    public static final String SETTING_SHARE_FRIENDS_BUTTON = "setting_share_friends_button";
    public static final String SETTING_SHARE_WEIXIN_BUTTON = "setting_share_weixin_button";
    public static final String SETTING_SHARE_WEIBO_BUTTON = "setting_share_weibo_button";
    public static final String SETTING_WEIXIN_PUBLIC_BUTTON = "setting_weixin_public_button";
    public static final String SETTING_CLOSE_EXAMPLE_BUTTON = "setting_close_example_button";
    public static final String SETTING_SHAKE_BUTTON = "setting_shake_button";

    // phone null button
    public static final String DETAIL_NO_PHONE_BUTTON = "detail_no_phone_button";

    /**
     * With no varargs, the event carries only the two common fields.
     */
    public static void logButtonOnUmeng(Context context, String umengButton, NormalValue... umengValues) {
        HashMap<String, String> umengValue = new HashMap<String, String>();
        putNormalInfo(umengValue);
        for (int i = 0; i < umengValues.length; i++) {
            NormalValue normalValue = umengValues[i];
            // Values that isNullOrEmpty treats as missing are skipped, so the key is left out
            // rather than sent empty; a caller key of "device_id" or "device_address" replaces the
            // common value because it is put later, and a null element throws.
            if (StringUtil.notNullOrEmpty(normalValue.value)) {
                umengValue.put(normalValue.key, normalValue.value);
            }
        }

        MobclickAgent.onEvent(context, umengButton, umengValue);
    }

    /**
     * Put normal info to Umeng user info dict
     *
     * @param value
     *            user info dict
     */
    private static void putNormalInfo(HashMap<String, String> value) {

        // Both fields are read on every call, so each event carries the location and ID stored at
        // the time it is logged.
        value.put("device_address", BaiduLocationManager.getInstance()
                .getBaiduLastUpdateLocation().getAddress());
        value.put("device_id", DeviceManager.getInstance().getDeviceId());
    }

}
