/*
 * Plain data holder for one push message. Its strings default to empty, params to an empty list
 * and time to -1, so a new instance has no null fields.
 */
package com.torsazo.wenwen.core.entity.push;

import com.torsazo.wenwen.core.entity.be.ParamItem;

import java.util.ArrayList;
import java.util.List;

public class PushMessage {

	public long id;
	public String title = "";
	public String content = "";
	public String img_url = "";
	public String task = "";
	public String link_url = "";
	public List<ParamItem> params = new ArrayList<ParamItem>();
	public boolean is_enter_message_center = true;
	public boolean hasRead = false;
	public long time = -1;
}
