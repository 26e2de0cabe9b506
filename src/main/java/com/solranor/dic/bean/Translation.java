/*
 * xUtils table mapping for Translation rows, plus fields kept only in memory. Seven annotated
 * columns are stored: the local _id key, trans_content, description, create_time, vote_count,
 * bainu_id and word_id. veto_count, user, vote, veto, more and subject have no @Column, so they
 * are not written to the table. A row read back from the database has 0, null or false in those
 * fields.
 */
package com.solranor.dic.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "Translation")
public class Translation {

    /**
     * Key of the local table only. It stays 0 until set or assigned by a save.
     */
    @Column(isId = true, name = "_id")
    private int id;     // 本地数据库使用
    @Column(name = "trans_content")
    private String trans_content;
    @Column(name = "description")
    private String description;
    @Column(name = "create_time")
    private long create_time;
    @Column(name = "vote_count")
    private int vote_count;
    @Column(name = "bainu_id")
    private long bainu_id;
    @Column(name = "word_id")
    private int word_id;

    // 本地不存储
    private int veto_count;
    /**
     * Null for any Translation loaded from the local table.
     */
    private User user;
    /**
     * vote and veto are separate booleans. Nothing here stops both from being true at once.
     */
    private boolean vote;
    private boolean veto;
    private boolean more;
    /**
     * Not stored here. Dic has its own subject column.
     */
    private String subject;

    public boolean isMore() {
        return more;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public boolean isVote() {
        return vote;
    }

    public void setVote(boolean vote) {
        this.vote = vote;
    }

    public boolean isVeto() {
        return veto;
    }

    public void setVeto(boolean veto) {
        this.veto = veto;
    }

    public int getWord_id() {
        return word_id;
    }

    public void setWord_id(int word_id) {
        this.word_id = word_id;
    }

    public int getVeto_count() {
        return veto_count;
    }

    public void setVeto_count(int veto_count) {
        this.veto_count = veto_count;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTrans_content() {
        return trans_content;
    }

    public void setTrans_content(String trans_content) {
        this.trans_content = trans_content;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public int getVote_count() {
        return vote_count;
    }

    public void setVote_count(int vote_count) {
        this.vote_count = vote_count;
    }

    public long getBainu_id() {
        return bainu_id;
    }

    public void setBainu_id(long bainu_id) {
        this.bainu_id = bainu_id;
    }

    /**
     * Lists only the stored columns. bainu_id is quoted although it is a number, so bainu_id 42
     * prints as bainu_id='42'.
     */
    @Override
    public String toString() {
        return "Translation{" +
                "id=" + id +
                ", trans_content='" + trans_content + '\'' +
                ", description='" + description + '\'' +
                ", create_time=" + create_time +
                ", vote_count=" + vote_count +
                ", bainu_id='" + bainu_id + '\'' +
                '}';
    }
}
