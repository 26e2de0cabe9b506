/*
 * Holds one score-history entry as id, subject, trans_content and an int score; unlike Score,
 * whose score is a float, this value is whole. ScoreDetailMessage pages these.
 */
package com.solranor.dic.bean;

/**
 * 积分明细中的一条.
 */
public class ScoreDetail {

    private int id;
    private String subject;
    private String trans_content;
    private int score;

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

    public String getTrans_content() {
        return trans_content;
    }

    public void setTrans_content(String trans_content) {
        this.trans_content = trans_content;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
