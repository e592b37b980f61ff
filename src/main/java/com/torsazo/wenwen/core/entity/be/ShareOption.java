/*
 * Share settings for an item or header; sharing is disabled by default while screenshot mode
 * defaults on.
 */
package com.torsazo.wenwen.core.entity.be;

public class ShareOption {
	public Boolean is_enable = false;// 是否启用分享
	public Boolean is_screen = true; // 是否分享截屏
	public String title = ""; // 分享标题
	public String content = ""; // 分享内容
	public String link_url = ""; // 分享链接
	public String img_url = ""; 
	public String download_url = ""; 
	
}
