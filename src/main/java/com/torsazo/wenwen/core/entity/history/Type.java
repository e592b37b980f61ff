/*
 * History record kinds: QA for free-text queries, PC for parameter-based requests.
 */
package com.torsazo.wenwen.core.entity.history;

public enum Type {
	QA,
	PC
}
