/*
 * Contract for adapters that can take an extra Answer into their data.
 */
package com.torsazo.wenwen.ui.adapter;

import com.torsazo.wenwen.core.entity.be.Answer;

/**
 * 提供添加数据的操作
 */

public interface IAppendAdapter {

    void append(Answer answer);
}
