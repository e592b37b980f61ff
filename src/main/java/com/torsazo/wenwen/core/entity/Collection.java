/*
 * Builds a record linking a user to an answer; create reads one timestamp and stores the same
 * millisecond value as both the id and the creation time.
 */
package com.torsazo.wenwen.core.entity;

import com.torsazo.wenwen.core.entity.be.Answer;

import java.util.Date;

public class Collection {
    public long id;
    public String userId;
    public long createAt;
    public Answer answer;

    public static Collection create(String userId, Answer answer) {
        Collection collection = new Collection();
        Date now = new Date();
        collection.id = now.getTime();
        collection.userId = userId;
        collection.createAt = now.getTime();
        collection.answer = answer;
        return collection;
    }
}
