/*
 * Groups an item's interaction settings: a visibility flag, phone number, navigation and share
 * options.
 */
package com.torsazo.wenwen.core.entity.be;

public class Action {
	public Boolean is_show = false;
	public String phone = "";
	public NavigationAction navigation = new NavigationAction();
	public ShareOption share = new ShareOption();
}
