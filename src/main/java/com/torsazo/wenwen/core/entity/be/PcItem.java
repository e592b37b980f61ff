/*
 * One selectable choice with a display name and the parameters tied to it.
 */
package com.torsazo.wenwen.core.entity.be;

import java.util.ArrayList;
import java.util.List;

public class PcItem {
	public String name = "";// 显示名称
	public List<ParamItem> params = new ArrayList<ParamItem>();
	public boolean is_selected = false;// 是否被选中

}
