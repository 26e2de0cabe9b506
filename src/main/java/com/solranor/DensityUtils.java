/*
 * Converts density-independent pixel values to physical pixels using the screen density.
 */
package com.solranor;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtils {

    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Adds ±0.5 before the int cast truncates, rounding half away from zero; e.g. 3dp at
        // density 1.5 gives 5px and -3dp gives -5px.
        return (int) ((dp >= 0 ? 1 : -1) * 0.5f + dp * displayMetrics.density);
    }

}
