/*
 * A named log entry with a version and a list of key/value parameters.
 */
package com.torsazo.wenwen.core.entity.log;

import com.torsazo.wenwen.core.entity.be.ParamItem;

import java.util.ArrayList;
import java.util.List;

public class LogItem {
	public String version = "";
	public String name = "";
	public List<ParamItem> params = new ArrayList<ParamItem>();
}
