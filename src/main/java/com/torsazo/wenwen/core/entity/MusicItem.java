/*
 * Records the answer being played or paused; position defaults to -1 and query to empty.
 */
package com.torsazo.wenwen.core.entity;

import com.torsazo.wenwen.core.entity.be.AnswerItem;

public class MusicItem {

    // 暂停或播放的answer
    public AnswerItem answerItem;

    // 当前answer的位置
    public int position = -1;

    // 当前answer的query
    public String query = "";
}
