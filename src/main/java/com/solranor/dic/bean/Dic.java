/*
 * xUtils table mapping for Dic rows: an integer _id key plus subject and trans text columns.
 * toString starts with the bare id, with no class name. For example, id 3, subject a and trans b
 * print as 3, subject='a', trans='b'}.
 */
package com.solranor.dic.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "Dic")
public class Dic {

    @Column(isId = true, name = "_id")
    private int id;
    @Column(name = "subject")
    private String subject;
    @Column(name = "trans")
    private String trans;

    @Override
    public String toString() {
        return "" +
                id +
                ", subject='" + subject + '\'' +
                ", trans='" + trans + '\'' +
                '}';
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTrans() {
        return trans;
    }

    public void setTrans(String trans) {
        this.trans = trans;
    }
}
