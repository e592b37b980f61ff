/*
 * Top-level response envelope holding a status string, a list of responses and error detail;
 * status defaults to "error".
 */
package com.torsazo.wenwen.core.entity.be;

import java.util.ArrayList;
import java.util.List;

public class BEResponse {
	public String status = "error";
	public List<Response> content = new ArrayList<Response>();
	public ErrorMsg error_msg = new ErrorMsg();
}
