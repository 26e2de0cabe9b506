/*
 * Maps one search-history entry to the xUtils table "History": an id key and the searched subject.
 */
package com.solranor.dic.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 搜索历史
 */
@Table(name = "History")
public class History {

    @Column(isId = true, name = "id")
    private int id;
    @Column(name = "subject")
    private String subject;
    /**
     * A new instance is stamped with the current time in milliseconds when it is constructed.
     */
    @Column(name = "create_time")
    private long create_time = System.currentTimeMillis();

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
