/*
 * Carries a MusicItem created with each instance, whose answer, position and query are filled from
 * the constructor arguments.
 */
package com.torsazo.wenwen.core.entity;

import com.torsazo.wenwen.core.entity.be.AnswerItem;

public class MediaPlayerParam {

    public MusicItem item = new MusicItem();
    
    public MediaPlayerParam(int position, AnswerItem answerItem, String query) {
        item.answerItem = answerItem;
        item.position = position;
        item.query = query;
    }
}
