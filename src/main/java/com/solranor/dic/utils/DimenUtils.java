/*
 * Converts density-independent pixels to screen pixels using the display density.
 */
package com.solranor.dic.utils;

import android.content.Context;

public class DimenUtils {

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds half away from zero, because the int cast truncates toward zero: at density 1.5,
        // 3 dp gives 4.5 + 0.5 = 5 px and -3 dp gives -4.5 - 0.5 = -5 px.
        return (int) (dp * density + 0.5f * (dp >= 0 ? 1 : -1));
    }

}
