/*
 * Paging window: start offset, length and total count, all zero by default.
 */
package com.torsazo.wenwen.core.entity.be;

public class Page {
	public int start = 0;
	public int length = 0;
	public int total = 0;
}
