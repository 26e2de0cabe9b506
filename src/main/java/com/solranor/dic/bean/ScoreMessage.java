package com.solranor.dic.bean;

/**
 * 积分排行的一页 (index/score_rank).
 */
public class ScoreMessage extends PageMessage<Score> {
}
