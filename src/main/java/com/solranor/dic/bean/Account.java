/*
 * Maps a locally stored login account to the xUtils table "Account": Bainu id, password, avatar,
 * and an is_current flag marking which stored row is the logged-in account.
 */
package com.solranor.dic.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 账号, 本地数据库保存当前登录的账号.
 */
@Table(name = "Account")
public class Account {

    /**
     * isId makes id the table's primary key column.
     */
    @Column(isId = true, name = "id")
    private int id;
    @Column(name = "bainu_id")
    private long bainu_id;
    @Column(name = "password")
    private String password;
    @Column(name = "avatar")
    private String avatar;
    /**
     * setIsCurrent is the only accessor for this flag, which is stored as the is_current column.
     */
    @Column(name = "is_current")
    private boolean is_current;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getBainu_id() {
        return bainu_id;
    }

    public void setBainu_id(long bainu_id) {
        this.bainu_id = bainu_id;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setIsCurrent(boolean isCurrent) {
        this.is_current = isCurrent;
    }
}
