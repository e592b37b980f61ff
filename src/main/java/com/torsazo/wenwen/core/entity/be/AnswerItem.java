/*
 * A displayable answer entry with text, image, resource and link fields, its own action settings,
 * and child items of the same type for nesting.
 */
package com.torsazo.wenwen.core.entity.be;

import java.util.ArrayList;
import java.util.List;

public class AnswerItem {
	
	public String title = "";
	public String img_url = "";
	public String res_url = "";
	public String link_url = "";
	
	public List<String> content = new ArrayList<String>();
	public List<AnswerItem> children = new ArrayList<AnswerItem>();
	
	public Action action = new Action();
}
