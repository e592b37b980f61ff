/*
 * One response entry: status, a direct answer, related answers and error detail.
 */
package com.torsazo.wenwen.core.entity.be;

import java.util.ArrayList;
import java.util.List;

public class Response {
	public String status = "";
	public Answer direct = new Answer();
	public List<Answer> relevant = new ArrayList<Answer>();
	public ErrorMsg error_msg = new ErrorMsg();

}
