/*
 * Maps one push message to the xUtils table "Push": a local id key, a separate push_id, the
 * subject with its trans_content, a creation time and a read flag. PushMessage carries a page of
 * these, and the same class serves as the stored row.
 */
package com.solranor.dic.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 推送消息, 本地数据库保存.
 */
@Table(name = "Push")
public class Push {

    /**
     * The table key is id, not push_id, so two rows may share a push_id.
     */
    @Column(isId = true, name = "id")
    private int id;
    @Column(name = "push_id")
    private int push_id;
    @Column(name = "subject")
    private String subject;
    @Column(name = "trans_content")
    private String trans_content;
    @Column(name = "create_time")
    private long create_time;
    /**
     * Only a setter is declared for is_read; its value is stored in the is_read column.
     */
    @Column(name = "is_read")
    private boolean is_read;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPush_id() {
        return push_id;
    }

    public void setPush_id(int push_id) {
        this.push_id = push_id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTrans_content() {
        return trans_content;
    }

    public void setTrans_content(String trans_content) {
        this.trans_content = trans_content;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setIs_read(boolean is_read) {
        this.is_read = is_read;
    }
}
