/*
 * Error detail as three strings: a code, a description and exception text.
 */
package com.torsazo.wenwen.core.entity.be;

public class ErrorMsg {
	public String code = "";
	public String desc = "";
	public String exception = "";
}
