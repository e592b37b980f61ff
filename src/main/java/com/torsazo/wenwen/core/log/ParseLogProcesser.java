/*
 * Turns each LogItem into a Parse object named after the item, with one field per ParamItem key,
 * and queues it with saveEventually.
 */
package com.torsazo.wenwen.core.log;

import com.torsazo.wenwen.core.entity.be.ParamItem;
import com.torsazo.wenwen.core.entity.log.LogItem;
import com.parse.ParseObject;

public class ParseLogProcesser extends AbstractLogProcesser {

	@Override
	protected void process(LogItem logItem) {
		ParseObject parseObject = new ParseObject(logItem.name);
		for (ParamItem item : logItem.params) {
			parseObject.put(item.key, item.value);
		}
		parseObject.saveEventually();
	}

}
