/*
 * Returns the text as a String, or the given default when the text is null or empty.
 */
package com.solranor.dic.utils;

import android.text.TextUtils;

public class StringUtils {

    public static String defaultIfEmpty(CharSequence cs, String defaultValue) {
        return TextUtils.isEmpty(cs) ? defaultValue : String.valueOf(cs);
    }

}
