/*
 * A simple string key-value pair; both fields start null.
 */
package com.torsazo.wenwen.core.entity;

public class NormalValue {

    // 当前Value的名称
    public String key;

    // 当前Value的值
    public String value;
}
