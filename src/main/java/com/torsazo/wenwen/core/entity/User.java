/*
 * Holds a user's ids, phone and social-account profile fields, each defaulting to an empty string.
 * The has methods count a field as present only when StringUtil.notNullOrEmpty accepts it, and the
 * combined checks build on those methods.
 */
package com.torsazo.wenwen.core.entity;

import com.torsazo.wenwen.core.util.StringUtil;

public class User {

    // status
    public String status = "";

    // 用户的id
    public String uid = "";

    // 微博ID
    public String weibo_id = "";

    // 腾讯微博ID
    public String tencent_id = "";

    // 用户手机号
    public String phone = "";

    // 设备ID，没有uid时作为用户ID
    public String device_id = "";

    // 微博昵称
    public String weibo_nickname = "";

    // 微博头像
    public String weibo_thumbnail_url = "";

    // 腾讯昵称
    public String tencent_nickname = "";

    // 腾讯头像
    public String tencent_thumbnail_url = "";

    public boolean hasUid() {
        return StringUtil.notNullOrEmpty(uid);
    }

    public boolean hasWeiboId() {
        return StringUtil.notNullOrEmpty(weibo_id);
    }

    public boolean hasTencentId() {
        return StringUtil.notNullOrEmpty(tencent_id);
    }

    public boolean hasPhone() {
        return StringUtil.notNullOrEmpty(phone);
    }

    /**
     * Both the nickname and the avatar URL must be present; either one alone returns false.
     */
    public boolean hasWeiboInfo() {
        return StringUtil.notNullOrEmpty(weibo_nickname)
                && StringUtil.notNullOrEmpty(weibo_thumbnail_url);
    }

    public boolean hasTencentInfo() {
        return StringUtil.notNullOrEmpty(tencent_nickname)
                && StringUtil.notNullOrEmpty(tencent_thumbnail_url);
    }

    // 是否同时绑定了三方和手机
    public boolean hasSocialAndPhone() {
        return hasSocial() && hasPhone();
    }

    // 是否绑定了社交账号
    public boolean hasSocial() {
        // Either the weibo id or the tencent id is enough; profile info is not checked.
        return hasWeiboId() || hasTencentId();
    }

    /**
     * 获取可用的用户ID
     */
    public String getAvailableUid() {
        // 如果有uid, 使用uid, 如果没有使用device_id
        String uid = this.uid;
        if (!hasUid()) {
            uid = this.device_id;
        }
        return uid;
    }
}
