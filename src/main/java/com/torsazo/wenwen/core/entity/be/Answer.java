/*
 * One answer block: a header plus an ordered list of items.
 */
package com.torsazo.wenwen.core.entity.be;

import java.util.ArrayList;
import java.util.List;

public class Answer {
	public Header header = new Header();
	public List<AnswerItem> body = new ArrayList<AnswerItem>();

}
