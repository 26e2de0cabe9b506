package com.solranor.dic.bean;

/**
 * 捐赠列表 (donate/select).
 */
public class DonateMessage extends PageMessage<Donation> {
}
