package com.solranor.dic.bean;

/**
 * 推送消息 (user/message).
 */
public class PushMessage extends PageMessage<Push> {
}
