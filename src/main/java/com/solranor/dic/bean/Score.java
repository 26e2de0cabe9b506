/*
 * Extends User, so a rank row carries the user's fields plus a float score.
 */
package com.solranor.dic.bean;

/**
 * 积分排行中的一个用户 (bainu_id, avatar, name) 和其积分.
 */
public class Score extends User {

    private float score;

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }
}
