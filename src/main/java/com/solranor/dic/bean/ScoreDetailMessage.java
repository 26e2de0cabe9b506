package com.solranor.dic.bean;

/**
 * 积分明细的一页 (user/score_detail).
 */
public class ScoreDetailMessage extends PageMessage<ScoreDetail> {
}
