/*
 * One recommended app entry: icon, name, description and link.
 */
package com.torsazo.wenwen.core.entity.be;

public class RecommendAppItem {
	public String icon = "";
	public String name = "";
	public String desc = "";
	public String link_url = "";

}
