package com.solranor.dic.bean;

/**
 * 启动页广告 (index/launch_ad), 与轮播广告同样的字段.
 */
public class LaunchAd extends Advertisement {
}
