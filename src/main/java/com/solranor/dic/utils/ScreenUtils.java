/*
 * Both methods return DensityUtil's screen width and height unchanged, adding no conversion.
 */
package com.solranor.dic.utils;

import org.xutils.common.util.DensityUtil;

/**
 * 屏幕宽高 (px).
 */
public class ScreenUtils {

    public static int getScreenWidth() {
        return DensityUtil.getScreenWidth();
    }

    public static int getScreenHeight() {
        return DensityUtil.getScreenHeight();
    }
}
