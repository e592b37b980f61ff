/*
 * Plain data holder for a push notification that carries a list of PushMessage entries plus
 * display flags. Showing, alarm, vibration and clearing default to on, and forced start defaults
 * to off.
 */
package com.torsazo.wenwen.core.entity.push;

import java.util.ArrayList;
import java.util.List;

public class PushNotification {

	public String title = "";
	public String summary = "";
	public String img_url = "";
	public String action = "";
	public String link_url = "";
	public String answer = "";
	public String tip = "";
	public List<PushMessage> messages = new ArrayList<PushMessage>();
	public boolean is_show = true;
	public boolean is_alarm = true;
	public boolean is_vibrate = true;
	public boolean is_force_start = false;
	public boolean is_clear = true;

	/**
	 * String values meant for the action field; nothing in this class checks that action holds one
	 * of them.
	 */
	public static final String SHOW_MESSAGE_CENTER = "showMessageCenter";
	public static final String SHOW_ANSWER = "showAnswer";
	public static final String PC_REQUEST = "pcRequest";
	public static final String SHOW_WEBPAGE = "showWebPage";
	public static final String UPDATE = "update";

}
