/*
 * Holds the avatar, name and bainu_id of the user attached to a Translation. getAvatar replaces a
 * null or empty avatar with a fixed placeholder address and stores it in the field. After that,
 * later reads return the placeholder until setAvatar is called again.
 */
package com.solranor.dic.bean;

import android.text.TextUtils;

public class User {

    private String avatar;
    private String name;
    private long bainu_id;

    public String getAvatar() {
        if (TextUtils.isEmpty(avatar))
            avatar = "http://ic.jpg";
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getBainu_id() {
        return bainu_id;
    }

    public void setBainu_id(long bainu_id) {
        this.bainu_id = bainu_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
